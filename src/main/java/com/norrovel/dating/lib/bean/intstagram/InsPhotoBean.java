/*
 * Maps Instagram's recent-media answer onto Java fields with Gson, by field name. meta carries the
 * status code, and data carries the media entries. A field stays null when its key is missing from
 * the JSON.
 */
package com.norrovel.dating.lib.bean.intstagram;

import java.util.List;

/**
 * Instagram's answer for the user's recent media: its status and the media.
 */
public class InsPhotoBean {
    private Meta meta;
    private List<InsDataBean> data;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public List<InsDataBean> getData() {
        return data;
    }

    public void setData(List<InsDataBean> data) {
        this.data = data;
    }

    /**
     * Holds only the status code, kept as the text that the JSON gives.
     */
    public static class Meta {
        private String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
