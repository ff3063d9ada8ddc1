package com.norrovel.dating.lib.bean.usercenter;

import com.norrovel.dating.lib.bean.BaseBean;

/**
 * A new IM token: the password of the user on the chat server.
 */
public class TokenBean extends BaseBean {
    private String sig;

    public String getSig() {
        return sig;
    }
}
