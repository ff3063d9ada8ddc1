package com.norrovel.dating.lib.bean;

/**
 * Every server answer: an empty errcode means success, otherwise errmsg tells why.
 */
public class BaseBean {
    public String errcode;
    public String errmsg;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
