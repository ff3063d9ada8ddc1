package com.norrovel.dating.lib.event;

/**
 * Posted when a chat login cycle ends, with its state (an IMType.IMLOGINTYPE name).
 */
public class IMLoginStateEvent {
    public final String state;

    public IMLoginStateEvent(String state) {
        this.state = state;
    }
}
