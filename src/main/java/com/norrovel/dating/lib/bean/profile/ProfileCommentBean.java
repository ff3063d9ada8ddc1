package com.norrovel.dating.lib.bean.profile;

/**
 * A comment on a user's profile. active "2" is hidden by the profile's owner, "0" is not yet
 * public; a reply names the user it answers in reply_to and the comment in replyToId.
 */
public class ProfileCommentBean {
    private String comment_id;
    /** The user whose profile holds the comment. */
    private String usr_id;
    /** The user who wrote it. */
    private String poster_id;
    private String text;
    private String active;
    private String reply_to;
    private String replyToId;
    private int vote_count;
    /** 1 when the signed-in user likes the comment. */
    private int voted;
    private UserProfileItemBean user_item;

    public String getComment_id() {
        return comment_id;
    }

    public String getUsr_id() {
        return usr_id;
    }

    public String getPoster_id() {
        return poster_id;
    }

    public String getText() {
        return text;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getReply_to() {
        return reply_to;
    }

    public String getReplyToId() {
        return replyToId;
    }

    public int getVote_count() {
        return vote_count;
    }

    public void setVote_count(int vote_count) {
        this.vote_count = vote_count;
    }

    public int getVoted() {
        return voted;
    }

    public void setVoted(int voted) {
        this.voted = voted;
    }

    public UserProfileItemBean getUser_item() {
        return user_item;
    }
}
