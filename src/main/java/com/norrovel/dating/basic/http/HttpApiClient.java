package com.norrovel.dating.basic.http;

import com.norrovel.dating.basic.model.ProfileCommentListBean;
import com.norrovel.dating.basic.model.ProfileCommentsCountBean;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.http.RestClient;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend calls of profiles and their comments.
 */
public class HttpApiClient {
    interface Api {
        @GET("comments/list")
        Call<ProfileCommentListBean> getProfileComments(@Query("usr_id") String usrId);

        @FormUrlEncoded
        @POST("comments/vote")
        Call<ProfileCommentsCountBean> commentsVote(@Field("comment_id") String commentId);

        @FormUrlEncoded
        @POST("comments/delete")
        Call<BaseBean> deleteProfileComments(@Field("comment_id") String commentId);

        @FormUrlEncoded
        @POST("comments/hide")
        Call<BaseBean> hideProfileComment(@Field("comment_id") String commentId, @Field("hide") boolean hide);

        @FormUrlEncoded
        @POST("comments/reply")
        Call<BaseBean> replyProfileComment(@Field("usr_id") String usrId, @Field("text") String text,
                                           @Field("reply_to") String replyTo, @Field("replyToId") String replyToId);
    }

    private static Api api() {
        return RestClient.create(Api.class);
    }

    /**
     * The comments on this user's profile.
     */
    public static Call<ProfileCommentListBean> getProfileComments(String usrId) {
        return api().getProfileComments(usrId);
    }

    /**
     * Likes the comment, or takes the signed-in user's like back.
     */
    public static Call<ProfileCommentsCountBean> commentsVote(String commentId) {
        return api().commentsVote(commentId);
    }

    /**
     * Deletes a comment the signed-in user wrote.
     */
    public static Call<BaseBean> deleteProfileComments(String commentId) {
        return api().deleteProfileComments(commentId);
    }

    /**
     * Hides a comment on the signed-in user's profile, or restores it.
     */
    public static Call<BaseBean> hideProfileComment(String commentId, boolean hide) {
        return api().hideProfileComment(commentId, hide);
    }

    /**
     * Comments on this user's profile, addressed to the user named by replyTo; replyToId is the
     * comment answered, empty for none.
     */
    public static Call<BaseBean> replyProfileComment(String usrId, String text, String replyTo, String replyToId) {
        return api().replyProfileComment(usrId, text, replyTo, replyToId);
    }
}
