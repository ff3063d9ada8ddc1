package com.norrovel.dating.lib.http;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.NewAllPhotosBean;
import com.norrovel.dating.lib.bean.profile.NoticeBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.usercenter.TokenBean;
import com.norrovel.dating.lib.utils.ViewUtils;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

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
                    UserBean user = App.getUser_2();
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
        return create(Api.class).loginFB(facebookId, fbToken, "", "");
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

    public static Call<NewAllPhotosBean> uploadPhotoFromUrl(String url) {
        return create(Api.class).uploadPhotoFromUrl(url);
    }
}
