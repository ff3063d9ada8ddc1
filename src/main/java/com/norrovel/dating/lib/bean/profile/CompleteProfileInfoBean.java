/*
 * Holds the user's pictures in three groups: the public album, extra albums keyed by album type,
 * and private pictures. Each collection starts empty and is never replaced, so the getters never
 * return null for a fresh instance.
 */
package com.norrovel.dating.lib.bean.profile;

import com.norrovel.dating.lib.bean.PictureBean;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The user's albums: public pictures, extra albums by type, and private pictures.
 */
public class CompleteProfileInfoBean {
    private LinkedList<PictureBean> pictures = new LinkedList<>();
    /**
     * The key is the album type as text, and each value is that album's pictures in order.
     */
    private Map<String, List<PictureBean>> extra_pictures = new HashMap<>();
    private List<PictureBean> private_pictures = new LinkedList<>();

    /**
     * Returns the live list, not a copy, so callers change the album in place.
     */
    public LinkedList<PictureBean> getPictures() {
        return pictures;
    }

    public Map<String, List<PictureBean>> getExtra_pictures() {
        return extra_pictures;
    }

    public List<PictureBean> getPrivate_pictures() {
        return private_pictures;
    }
}
