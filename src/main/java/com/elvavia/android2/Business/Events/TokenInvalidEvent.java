package com.elvavia.android2.Business.Events;

/**
 * Posted on the EventBus when the server rejects the user's token.
 */
public class TokenInvalidEvent {
}
