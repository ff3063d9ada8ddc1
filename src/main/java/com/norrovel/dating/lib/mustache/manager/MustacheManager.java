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
import java.util.Arrays;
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
    private final MustacheGender mGender;
    private final MustacheGender mMatchGender;
    private final MustacheData mIncome;
    private final MustacheData mDisability;

    private MustacheManager() {
        mDictionaries = new Gson().fromJson(
                new InputStreamReader(App.getInstance().getResources().openRawResource(R.raw.mustache)),
                new TypeToken<LinkedHashMap<String, LinkedHashMap<String, String>>>() {
                }.getType());
        mGender = new MustacheGender(mDictionaries.get("gender"));
        mMatchGender = new MustacheGender(mDictionaries.get("match_gender"));
        mIncome = new MustacheData(mDictionaries.get("income"));
        mDisability = new MustacheData(mDictionaries.get("living_with"));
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
     * The user's own gender; the keys are flags: "1" man, "2" woman, "4" couple.
     */
    public MustacheGender getGender() {
        return mGender;
    }

    /**
     * The genders a user may look for, with the keys of {@link #getGender()}.
     */
    public MustacheGender getMatchGender() {
        return mMatchGender;
    }

    public MustacheData getIncome() {
        return mIncome;
    }

    /**
     * Whom the user lives with (several may be picked).
     */
    public MustacheData getDisability() {
        return mDisability;
    }

    /**
     * One dictionary and the key(s) picked in it, comma-separated.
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
            showDataPickDialog(fragmentManager, titleRes, false, isMultiple, listener, false, true, false);
        }

        public void showDataPickDialog(FragmentManager fragmentManager, int titleRes, boolean isMultiple,
                                       OnMustacheDataPickedListener listener, boolean hasCancelButton,
                                       boolean canceledOnTouchOutside) {
            showDataPickDialog(fragmentManager, titleRes, false, isMultiple, listener, hasCancelButton,
                    canceledOnTouchOutside, false);
        }

        /**
         * Opens the picker of this dictionary.
         *
         * @param isRequired     the picker can't be closed without a pick
         * @param isShowSelected the picker opens with {@link #selected} checked
         */
        public void showDataPickDialog(FragmentManager fragmentManager, int titleRes, boolean isRequired,
                                       boolean isMultiple, OnMustacheDataPickedListener listener,
                                       boolean hasCancelButton, boolean canceledOnTouchOutside,
                                       boolean isShowSelected) {
            List<String> checked = isShowSelected && selected != null ? Arrays.asList(selected.split(","))
                    : new ArrayList<String>();
            MustachePickDialog dialog = MustachePickDialog.newInstance(titleRes, getCacheDataList(), isMultiple,
                    checked, hasCancelButton, canceledOnTouchOutside, listener);
            dialog.setCancelable(!isRequired);
            dialog.show(fragmentManager, "MustachePickDialog");
        }

        /**
         * The labels of the entries picked in total (see {@link OnMustacheDataPickedListener}),
         * joined by the separator; the default when none is.
         */
        public String getAllMustacheDataSingleLine(int total, String separator, String defaultValue) {
            StringBuilder line = new StringBuilder();
            List<Map.Entry<String, String>> entries = getCacheDataList();
            for (int i = 0; i < entries.size(); i++) {
                if ((total & (1 << i)) != 0) {
                    line.append(line.length() > 0 ? separator : "").append(entries.get(i).getValue());
                }
            }
            return line.length() > 0 ? line.toString() : defaultValue;
        }
    }

    public static class MustacheGender extends MustacheData {
        MustacheGender(LinkedHashMap<String, String> data) {
            super(data);
        }

        public boolean isMale(String key) {
            return "1".equals(key);
        }

        public boolean isFemale(String key) {
            return "2".equals(key);
        }

        public boolean isCouple(String key) {
            return "4".equals(key);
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
