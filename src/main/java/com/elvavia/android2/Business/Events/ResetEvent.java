package com.elvavia.android2.Business.Events;

/**
 * Posted on the EventBus after a login that must reset the home screen.
 */
public class ResetEvent {
}
