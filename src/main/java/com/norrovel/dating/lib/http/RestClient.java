package com.norrovel.dating.lib.http;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.NewAllPhotosBean;
import com.norrovel.dating.lib.bean.PpSaBean;
import com.norrovel.dating.lib.bean.profile.NoticeBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.bean.usercenter.TokenBean;
import com.norrovel.dating.lib.utils.ViewUtils;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The backend's REST calls. The base URL is the environment stored under "mason_env", else the
 * default_base_url resource. Requests carry the signed-in user's session; answers arrive on the
 * main thread.
 */
public class RestClient {
    private static final String IM_SERVICE = "com.norrovel.dating.message.service.IMConnectionService";
    private static final String IM_MANAGER = "com.norrovel.dating.message.im.IMManager";
    private static Retrofit retrofit;
    private static OkHttpClient okHttpClient;

    interface Api {
        @FormUrlEncoded
        @POST("user/login")
        Call<UserBean> login(@Field("username") String username, @Field("password") String password,
                             @Field("gps_latitude") String latitude, @Field("gps_longitude") String longitude);

        @FormUrlEncoded
        @POST("user/enable")
        Call<UserBean> enableAccount(@Field("username") String account, @Field("password") String password);

        @FormUrlEncoded
        @POST("user/service_privacy")
        Call<PpSaBean> checkServiceAndPrivacy(@Field("agree") boolean agree);

        @GET("user/profile")
        Call<UserProfileBean> getUserProfile();

        @FormUrlEncoded
        @POST("user/forgot_password")
        Call<BaseBean> forgotPassword(@Field("email") String email);

        @FormUrlEncoded
        @POST("feedback/send")
        Call<BaseBean> sendFeedback(@Field("email") String email, @Field("topic") int topic,
                                    @Field("content") String content);

        @FormUrlEncoded
        @POST("user/login_fb")
        Call<UserBean> loginFB(@Field("facebook_id") String facebookId, @Field("facebook_token") String fbToken,
                               @Field("gps_latitude") String latitude, @Field("gps_longitude") String longitude);

        @GET("notice/getNewMessages")
        Call<NoticeBean> getNewMessages();

        @POST("im/getSig")
        Call<TokenBean> getSig();

        @FormUrlEncoded
        @POST("photo/upload_url")
        Call<NewAllPhotosBean> uploadPhotoFromUrl(@Field("url") String url);

        @FormUrlEncoded
        @POST("photo/upload_url")
        Call<NewAllPhotosBean> uploadExtraPhotoFromUrl(@Field("album_type") int albumType, @Field("url") String url);

        @Multipart
        @POST("photo/upload")
        Call<NewAllPhotosBean> uploadPhoto(@Part MultipartBody.Part photo);

        @FormUrlEncoded
        @POST("photo/album_order")
        Call<BaseBean> setAlbumOrder(@Field("album_type") String albumType, @Field("item_ids") String itemIds);
    }

    public static String getBaseUrl() {
        String env = ACache.get(App.getInstance()).getAsString("mason_env");
        return TextUtils.isEmpty(env) ? ViewUtils.getString(R.string.default_base_url) : env;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request.Builder request = chain.request().newBuilder();
                    UserBean user = App.getCurrentUser();
                    if (user != null && user.getSession_id() != null) {
                        request.header("session_id", user.getSession_id());
                    }
                    return chain.proceed(request.build());
                }
            }).build();
        }
        return okHttpClient;
    }

    /**
     * The service of these calls at the current base URL.
     */
    public static synchronized <T> T create(Class<T> service) {
        String baseUrl = getBaseUrl();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(getOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            App.getHandler().post(command);
                        }
                    })
                    .build();
        }
        return retrofit.create(service);
    }

    /**
     * Logs in by username or e-mail, with the GPS position ("" when there is no fix).
     */
    public static Call<UserBean> login(String username, String password, String latitude, String longitude) {
        return create(Api.class).login(username, password, latitude, longitude);
    }

    /**
     * Logs in again without a position (the session has expired).
     */
    public static Call<UserBean> login(String username, String password) {
        return login(username, password, "", "");
    }

    /**
     * Logs in again by the Facebook account (the session has expired).
     */
    public static Call<UserBean> loginFB(String facebookId, String fbToken) {
        return loginFB(facebookId, fbToken, "", "");
    }

    /**
     * Logs in the app account of this Facebook account: 109 when there is none, 107 when disabled.
     */
    public static Call<UserBean> loginFB(String facebookId, String fbToken, String latitude, String longitude) {
        return create(Api.class).loginFB(facebookId, fbToken, latitude, longitude);
    }

    /**
     * The new messages; the chat service uses it to learn whether the session is still valid.
     */
    public static Call<NoticeBean> getNewMessages() {
        return create(Api.class).getNewMessages();
    }

    /**
     * A new IM token, the user's password on the chat server.
     */
    public static Call<TokenBean> getSig() {
        return create(Api.class).getSig();
    }

    /**
     * Closes the chat connection (the message module's IMManager, by class name) off the main
     * thread; the next chat login makes a new one.
     */
    public static void closeIMConnection() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> manager = Class.forName(IM_MANAGER);
                    manager.getMethod("closeConnection", boolean.class)
                            .invoke(manager.getMethod("getInstance").invoke(null), true);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }).start();
    }

    /**
     * Starts the chat connection service (message module) for this reason, a
     * {@link com.norrovel.dating.lib.service.StartServiceType.TYPE} name.
     */
    public static void login(String startType) {
        Context context = App.getInstance();
        Intent intent = new Intent().setClassName(context, IM_SERVICE)
                .putExtra("EXTRA_START_LOGIN_SERVICE_TYPE", (CharSequence) startType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Restores a disabled account with its password and logs it in.
     */
    public static Call<UserBean> enableAccount(String account, String password) {
        return create(Api.class).enableAccount(account, password);
    }

    /**
     * Tells the server whether the user agrees to the service agreement and privacy policy.
     */
    public static Call<PpSaBean> checkServiceAndPrivacy(boolean agree) {
        return create(Api.class).checkServiceAndPrivacy(agree);
    }

    /**
     * The signed-in user's own profile.
     */
    public static Call<UserProfileBean> getUserProfile() {
        return create(Api.class).getUserProfile();
    }

    /**
     * Asks for a password reset e-mail to the address of an account.
     */
    public static Call<BaseBean> forgotPassword(String email) {
        return create(Api.class).forgotPassword(email);
    }

    public static Call<BaseBean> sendFeedback(String email, int topic, String content) {
        return create(Api.class).sendFeedback(email, topic, content);
    }

    public static Call<NewAllPhotosBean> uploadPhotoFromUrl(String url) {
        return create(Api.class).uploadPhotoFromUrl(url);
    }

    /**
     * Adds the photo at the URL to an extra album: 9 the extra pictures, 11 the private ones.
     */
    public static Call<NewAllPhotosBean> uploadExtraPhotoFromUrl(int albumType, String url) {
        return create(Api.class).uploadExtraPhotoFromUrl(albumType, url);
    }

    /**
     * Adds the JPEG photo to the user's album.
     */
    public static Call<NewAllPhotosBean> uploadPhoto(byte[] jpeg) {
        RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), jpeg);
        return create(Api.class).uploadPhoto(MultipartBody.Part.createFormData("photo", "photo.jpg", body));
    }

    /**
     * Puts the album's pictures in this order; albumType "" is the public album.
     */
    public static Call<BaseBean> setAlbumOrder(String albumType, String[] itemIds) {
        return create(Api.class).setAlbumOrder(albumType, TextUtils.join(",", itemIds));
    }

    /**
     * The recent media of the Instagram account of the token. Instagram's API is reached under
     * the chosen environment, at "instagram/".
     */
    public static okhttp3.Call getInsPhotos(String token) {
        HttpUrl url = HttpUrl.get(getBaseUrl() + "instagram/v1/users/self/media/recent")
                .newBuilder().addQueryParameter("access_token", token).build();
        return getOkHttpClient().newCall(new Request.Builder().url(url).build());
    }
}
