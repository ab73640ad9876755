package com.elvavia.android2.Business.Events;

/**
 * Posted on the EventBus when connectivity changes: 0 none, 1 wifi, 2 mobile.
 */
public class NetworkStateEvent {
    private int state;

    public NetworkStateEvent(int state) {
        this.state = state;
    }

    public int getState() { return state; }
}
