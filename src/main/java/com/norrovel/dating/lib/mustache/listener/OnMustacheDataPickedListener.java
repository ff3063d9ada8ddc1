package com.norrovel.dating.lib.mustache.listener;

import java.util.Map;
import java.util.Set;

public interface OnMustacheDataPickedListener {
    /**
     * @param picked    the picked entries (key -> label)
     * @param keys      the picked key
     * @param valueName the label of the picked key
     * @param total     the position of the picked entry
     */
    void onMustacheDataPicked(Set<Map.Entry<String, String>> picked, String keys, String valueName, int total);

    /**
     * The picker was closed without a pick.
     */
    void back();
}
