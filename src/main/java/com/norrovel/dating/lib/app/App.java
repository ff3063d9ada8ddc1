/*
 * Sets up shared state when the process starts: a main-thread handler that background code posts
 * to, debug flags read from resources, and Fresco. It tracks open activities through lifecycle
 * callbacks, ordered so the last entry is the most recently resumed one. It also holds the
 * signed-in user, loaded lazily from ACache as JSON and written back by saveUser.
 */
package com.norrovel.dating.lib.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.am.utility.cache.ACache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: main-thread handler, the open activities, and the signed-in user, which is kept
 * in the ACache under "acache_user".
 */
public class App extends Application {
    public static boolean IS_DEBUG = false;
    public static boolean IS_SUPPORT_CHANGE_ENV = false;

    private static final String KEY_USER = "acache_user";
    private static App instance;
    private static Handler handler;
    private static UserBean user;
    /**
     * Ordered oldest to newest by creation or last resume; entries leave on destroy.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        // Cleared so that the first getCurrentUser reads the stored copy.
        user = null;
        IS_DEBUG = getResources().getBoolean(R.bool.app_is_debug);
        IS_SUPPORT_CHANGE_ENV = getResources().getBoolean(R.bool.app_is_support_change_env);
        Fresco.initialize(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The resumed activity becomes the current one.
                activities.remove(activity);
                activities.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public static App getInstance() {
        return instance;
    }

    public static Handler getHandler() {
        return handler;
    }

    public Activity currentActivity() {
        // Null when no activity is open.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Finishes every open activity.
     */
    public static void appExit() {
        // Iterates a copy so that removals made by the destroy callback cannot disturb the loop.
        for (Activity activity : new ArrayList<>(instance.activities)) {
            activity.finish();
        }
    }

    public void showFailureToast() {
        ToastUtils.textToast(R.string.request_failed);
    }

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public static UserBean getCurrentUser() {
        if (user == null) {
            String json = ACache.get(instance).getAsString(KEY_USER);
            // An empty string is what saveUser stores for no user, so it means nobody is signed
            // in; a parsed user stays cached in memory after this.
            if (json != null && json.length() > 0) {
                user = new Gson().fromJson(json, UserBean.class);
            }
        }
        return user;
    }

    public static void saveUser(UserBean bean) {
        user = bean;
        saveUser();
    }

    /**
     * Stores the current user; with none, the stored one is removed.
     */
    public static void saveUser() {
        // Writes the in-memory user as it stands, so callers change that object first, as
        // ImageSelectorActivity does with the picture list.
        ACache.get(instance).put(KEY_USER, user == null ? "" : new Gson().toJson(user));
    }
}
