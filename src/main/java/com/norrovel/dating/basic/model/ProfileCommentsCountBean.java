package com.norrovel.dating.basic.model;

import com.norrovel.dating.lib.bean.BaseBean;

/**
 * The answer to a comment vote.
 */
public class ProfileCommentsCountBean extends BaseBean {
}
