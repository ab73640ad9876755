package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException (a type in the callback; the stand-in never
 * raises it).
 */
public class FacebookException extends RuntimeException {
}
