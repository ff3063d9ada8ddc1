package com.norrovel.dating.sign.http;

import android.app.Activity;
import android.graphics.Bitmap;

import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.sign.R;
import com.norrovel.dating.sign.model.RegisterBean;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * The backend calls of signing in and signing up.
 */
public class HttpApiClient {
    interface Api {
        @FormUrlEncoded
        @POST("user/check_email")
        Call<BaseBean> checkEmail(@Field("email") String email);

        @FormUrlEncoded
        @POST("user/check_username")
        Call<BaseBean> checkNickname(@Field("username") String username);

        @Multipart
        @POST("user/register")
        Call<UserBean> register(@PartMap Map<String, RequestBody> fields, @Part MultipartBody.Part photo);
    }

    private static Api api() {
        return RestClient.create(Api.class);
    }

    /**
     * Logs in the app account of this Facebook account: 109 when there is none, 107 when disabled.
     */
    public static Call<UserBean> loginFB(String facebookId, String fbToken, String latitude, String longitude) {
        return RestClient.loginFB(facebookId, fbToken, latitude, longitude);
    }

    /**
     * Whether the address may sign up: 118 when it already has an account.
     */
    public static Call<BaseBean> checkEmail(String email) {
        return api().checkEmail(email);
    }

    /**
     * Whether the username is free; a taken one answers an error with its message.
     */
    public static Call<BaseBean> checkNickname(String username) {
        return api().checkNickname(username);
    }

    /**
     * Creates the account from the sign-up answers, with the cropped photo as a JPEG file or else
     * the picked photo's URL, linking the Facebook account of a Facebook sign-up (else null);
     * answers the new user with a session.
     */
    public static Call<UserBean> register(RegisterBean bean, FacebookBean facebook) {
        String[][] values = {{"email", bean.getEmail()}, {"password", bean.getPassword()},
                {"username", bean.getNickname()}, {"age", String.valueOf(bean.getAge())},
                {"age_year", bean.getAge_year()}, {"age_month", bean.getAge_month()}, {"age_day", bean.getAge_day()},
                {"gender", String.valueOf(bean.getGender())}, {"lookingfor", String.valueOf(bean.getLookingfor())},
                {"income", bean.getIncome()}, {"live_with", String.valueOf(bean.liveWithTotal)},
                {"country", bean.getCountry()}, {"country_name", bean.getCountryName()},
                {"country_short_name", bean.getCountryShortName()}, {"state", bean.getState()},
                {"state_name", bean.getStateName()}, {"state_short_name", bean.getStateShortName()},
                {"city", bean.getCity()}, {"city_name", bean.getCityName()}, {"gps_zip", bean.getGps_zip()},
                {"gps_latitude", bean.getGps_lat()}, {"gps_longitude", bean.getGps_lon()},
                {"picture_url", bean.getPicture_url()},
                {"facebook_id", facebook == null ? null : facebook.getFacebook_id()},
                {"facebook_token", facebook == null ? null : facebook.getFacebook_token()}};
        Map<String, RequestBody> fields = new LinkedHashMap<>();
        for (String[] value : values) {
            if (value[1] != null) {
                fields.put(value[0], RequestBody.create(MediaType.parse("text/plain"), value[1]));
            }
        }
        MultipartBody.Part photo = null;
        if (bean.getPhotoBitmap() != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bean.getPhotoBitmap().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            photo = MultipartBody.Part.createFormData("photo", "photo.jpg",
                    RequestBody.create(MediaType.parse("image/jpeg"), jpeg.toByteArray()));
        }
        return api().register(fields, photo);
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
