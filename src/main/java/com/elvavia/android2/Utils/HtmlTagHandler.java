/*
 * Html.TagHandler that logs the text built so far on each tag it receives, opening or closing,
 * without changing it.
 */
package com.elvavia.android2.Utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class HtmlTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        Logger.log(output.toString());
    }
}
