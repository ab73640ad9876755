/*
 * Builds a log tag from a fixed prefix and the object's runtime class.
 */
package com.elvavia.android2.Utils;

public class TagUtils {

    public static String tag(Object object) {
        return "TagUtils "+object.getClass().toString();
    }
    
}
