package com.norrovel.dating.sign.http;

import android.app.Activity;

import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.sign.R;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The backend calls of signing in and signing up.
 */
public class HttpApiClient {
    interface Api {
        @FormUrlEncoded
        @POST("user/login_fb")
        Call<UserBean> loginFB(@Field("facebook_id") String facebookId, @Field("facebook_token") String fbToken,
                               @Field("gps_latitude") String latitude, @Field("gps_longitude") String longitude);
    }

    private static Api api() {
        return RestClient.create(Api.class);
    }

    /**
     * Logs in the app account of this Facebook account: 109 when there is none, 107 when disabled.
     */
    public static Call<UserBean> loginFB(String facebookId, String fbToken, String latitude, String longitude) {
        return api().loginFB(facebookId, fbToken, latitude, longitude);
    }

    /**
     * The account was signed in on another device: tells the user, and forgets the stored session
     * so the next start asks for a login.
     */
    public static void loginConflict(Activity activity) {
        new CustomAlertDialog(activity).builder()
                .setTitle(R.string.mason_app_name)
                .setMsg(R.string.tips_login_conflict)
                .setPositiveButton(R.string.label_ok, null)
                .show();
        ACache.get(activity).put("acache_user", "");
    }
}
