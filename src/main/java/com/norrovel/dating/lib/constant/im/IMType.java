package com.norrovel.dating.lib.constant.im;

/**
 * States of the chat (IM) login; they travel as their names.
 */
public class IMType {
    public enum IMLOGINTYPE {
        CONNECTION, SUCCESS, FAIL, OVERDUE, LOGOUT
    }
}
