package com.norrovel.dating.lib.bean.profile;

import com.norrovel.dating.lib.bean.BaseBean;

/**
 * The answer of the new-messages call; the chat service reads only its errcode, as a session probe
 * (empty: the session is valid, "100": it has expired).
 */
public class NoticeBean extends BaseBean {
}
