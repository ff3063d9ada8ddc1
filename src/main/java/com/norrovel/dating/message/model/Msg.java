package com.norrovel.dating.message.model;

/**
 * A chat message as the app keeps it.
 */
public class Msg {
    /** The id the app gave the message, else the stanza's id. */
    public String msgId;
    /** Usernames (JID local parts) of the sender and the receiver. */
    public String fromUser;
    public String toUser;
    public String content;
    public long time;
    /** 0, or the error code of a message the server could not deliver. */
    public int sendState;
}
