package com.norrovel.dating.lib.mustache.listener;

import java.util.Map;
import java.util.Set;

public interface OnMustacheDataPickedListener {
    /**
     * @param picked    the picked entries (key -> label)
     * @param keys      the picked key (several are joined by ",")
     * @param valueName the label of the picked key (several are joined by ",")
     * @param total     the position of the picked entry; of several, the sum of 1 << position
     */
    void onMustacheDataPicked(Set<Map.Entry<String, String>> picked, String keys, String valueName, int total);

    /**
     * The picker was closed without a pick.
     */
    void back();
}
