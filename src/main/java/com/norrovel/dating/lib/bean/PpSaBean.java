package com.norrovel.dating.lib.bean;

/**
 * Answer to the service agreement and privacy policy consent.
 */
public class PpSaBean extends BaseBean {
}
