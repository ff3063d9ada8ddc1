/*
 * Response of the comment list call: the base response fields plus the profile's comments,
 * returned by getComments.
 */
package com.norrovel.dating.basic.model;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.ProfileCommentBean;

import java.util.List;

/**
 * The comments of a profile.
 */
public class ProfileCommentListBean extends BaseBean {
    private List<ProfileCommentBean> comments;

    public List<ProfileCommentBean> getComments() {
        return comments;
    }
}
