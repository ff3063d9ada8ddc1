package com.norrovel.dating.lib.mustache.manager;

import android.support.v4.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.mustache.dialog.MustachePickDialog;
import com.norrovel.dating.lib.mustache.listener.OnMustacheDataPickedListener;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's dictionaries ("mustache" data): ordered key -> label entries, read from
 * res/raw/mustache.json.
 */
public class MustacheManager {
    private static MustacheManager instance;
    private final Map<String, LinkedHashMap<String, String>> mDictionaries;

    private MustacheManager() {
        mDictionaries = new Gson().fromJson(
                new InputStreamReader(App.getInstance().getResources().openRawResource(R.raw.mustache)),
                new TypeToken<LinkedHashMap<String, LinkedHashMap<String, String>>>() {
                }.getType());
    }

    public static synchronized MustacheManager getInstance() {
        if (instance == null) {
            instance = new MustacheManager();
        }
        return instance;
    }

    /**
     * The backend environments (base URL -> name), or null when none is listed.
     */
    public MustacheEnvironment getEnvironment() {
        LinkedHashMap<String, String> data = mDictionaries.get("environment");
        return data == null || data.isEmpty() ? null : new MustacheEnvironment(data);
    }

    /**
     * The genders (key -> name).
     */
    public MustacheGender getGender() {
        return new MustacheGender(mDictionaries.get("gender"));
    }

    /**
     * One dictionary and the key picked in it.
     */
    public static class MustacheData {
        protected final LinkedHashMap<String, String> mData;
        public String selected;

        MustacheData(LinkedHashMap<String, String> data) {
            this.mData = data;
        }

        public List<Map.Entry<String, String>> getCacheDataList() {
            return new ArrayList<>(mData.entrySet());
        }

        public String getData(String key) {
            return mData.get(key);
        }

        public void showDataPickDialog(FragmentManager fragmentManager, int titleRes, boolean isMultiple,
                                       OnMustacheDataPickedListener listener) {
            MustachePickDialog.newInstance(titleRes, getCacheDataList(), listener)
                    .show(fragmentManager, "MustachePickDialog");
        }
    }

    public static class MustacheGender extends MustacheData {
        MustacheGender(LinkedHashMap<String, String> data) {
            super(data);
        }

        /**
         * The name of this gender key, or the default for an unknown key.
         */
        public String getData(String key, String defaultValue) {
            String name = key == null ? null : mData.get(key);
            return name == null ? defaultValue : name;
        }
    }

    public static class MustacheEnvironment extends MustacheData {
        MustacheEnvironment(LinkedHashMap<String, String> data) {
            super(data);
        }
    }
}
