package com.norrovel.dating.lib.event;

/**
 * An import screen closed: 0 by the user, 4040 because the account has no photos.
 */
public class FbAndInsCloseActivityEvent {
    public final int code;

    public FbAndInsCloseActivityEvent(int code) {
        this.code = code;
    }
}
