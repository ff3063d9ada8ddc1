package com.norrovel.dating.lib.event;

/**
 * Posted after the chat service logged the user in again by itself (true), or got no IM token to
 * log in to the chat server with (false).
 */
public class ReLoginEvent {
    public final boolean success;

    public ReLoginEvent(boolean success) {
        this.success = success;
    }
}
