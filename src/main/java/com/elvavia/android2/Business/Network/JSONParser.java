/*
 * Turns a response string into an Observable of JSONObject, wrapping a top-level array under an
 * "elements" key so subscribers always receive an object; a parse failure reaches them as a
 * Throwable wrapping the JSONException.
 */
package com.elvavia.android2.Business.Network;

import android.util.Log;

import com.elvavia.android2.Utils.TagUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class JSONParser {

    public static Observable<JSONObject> create(final String jsonString) {

        return Observable.create(new Observable.OnSubscribe<JSONObject>() {

            @Override
            public void call(Subscriber<? super JSONObject> subscriber) {
                String finalJSONString = jsonString;
                try {
                    // Only a string whose first character is "[" is wrapped, so "[1,2]" becomes {
                    // "elements" : [1,2]}; leading whitespace before the bracket skips the wrap
                    // and the parse fails.
                    if (jsonString.startsWith("[")){
                        finalJSONString = "{ \"elements\" : " + jsonString + "}";
                    }
                    Log.d(TagUtils.tag(this), finalJSONString);
                    JSONObject jObject = new JSONObject(finalJSONString);
                    if (jObject != null) {
                        subscriber.onNext(jObject);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new Throwable("Error while parsing JSON"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new Throwable(e));
                }
            }
        });
    }
}
