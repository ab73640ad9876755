package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse (a type in the callback).
 */
public class GraphResponse {

    GraphResponse() {
    }
}
