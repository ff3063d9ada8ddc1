package com.norrovel.dating.basic.model;

/**
 * Posted when a profile comment has been deleted.
 */
public class DeleteCommentEvent {
    private final String commentId;

    public DeleteCommentEvent(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentId() {
        return commentId;
    }
}
