/*
 * Read-only record of one album picture: its id, URL, approval state in active, and place-holder
 * and deleted flags; no field has a setter.
 */
package com.norrovel.dating.lib.bean;

public class PictureBean {
    private String item_id;
    private String url;
    private int active;
    private boolean place_holder;
    private boolean deleted;

    public String getItem_id() {
        return item_id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 0 when approved.
     */
    public int getActive() {
        return active;
    }

    public boolean isPlaceHolder() {
        return place_holder;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
