/*
 * Maps page names to class names through a JSON table and turns a name into an activity intent or
 * a new fragment. One shared instance keeps the table. The table is loaded from the bundled raw
 * resource on the first lookup, unless loadPages has already supplied one. getPageIntent and
 * openPage use the class name as an activity. getPage loads the class and builds it only when it
 * is a Fragment subclass. An unknown name, or a class that cannot be found, is logged and yields
 * null.
 */
package com.norrovel.dating.lib.corepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.utils.Flog;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens pages by name. The page table (res/raw/page_config.json) maps each name to an activity or
 * fragment class.
 */
public class CorePageManager {
    private static final String TAG = "CorePageManager";
    private static CorePageManager instance;
    private Map<String, String> mPages;

    public static synchronized CorePageManager getInstance() {
        if (instance == null) {
            instance = new CorePageManager();
        }
        return instance;
    }

    /**
     * Replaces the page table with the given JSON object of name -> class name.
     */
    public void loadPages(Reader json) {
        // Replaces the whole table; a name missing from the new JSON is no longer known.
        mPages = new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    private String getPageClassName(String pageName) {
        // Loads the bundled table lazily, the first time a lookup runs with no table yet.
        if (mPages == null) {
            loadPages(new InputStreamReader(App.getInstance().getResources().openRawResource(R.raw.page_config)));
        }
        String className = mPages.get(pageName);
        if (className == null) {
            Flog.d(TAG, "no page named " + pageName);
        }
        return className;
    }

    private Class<?> getPageClass(String pageName) {
        String className = getPageClassName(pageName);
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Flog.d(TAG, "page " + pageName + " has no class " + className);
            return null;
        }
    }

    /**
     * The intent that starts the activity of the page with the extras, or null for no such page.
     */
    public Intent getPageIntent(Context context, String pageName, Bundle extras) {
        // The class name is not checked here. A name that maps to a fragment still yields an
        // intent with that class.
        String page = getPageClassName(pageName);
        if (page == null) {
            return null;
        }
        Intent intent = new Intent().setClassName(context, page);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the Application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public void openPage(Context context, String pageName, Bundle extras) {
        Intent intent = getPageIntent(context, pageName, extras);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * A new instance of the fragment of the page, with the arguments.
     */
    public Fragment getPage(String pageName, Bundle args, boolean addToBackStack) {
        Class<?> page = getPageClass(pageName);
        // A name mapped to an activity class gets null here, because that class does not extend
        // Fragment.
        if (page == null || !Fragment.class.isAssignableFrom(page)) {
            return null;
        }
        try {
            // Needs a public no-argument constructor. Without one, newInstance throws and the
            // failure comes back as an IllegalStateException.
            Fragment fragment = (Fragment) page.newInstance();
            if (args != null) {
                fragment.setArguments(args);
            }
            return fragment;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
