package com.norrovel.dating.lib.bean.facebook;

/**
 * The Facebook albums an import returns.
 */
public class FbAlbumsBean {
}
