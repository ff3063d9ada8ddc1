/*
 * Holds one carousel item from Instagram's media answer: its type and its images, in the same
 * Images shape that InsDataBean uses.
 */
package com.norrovel.dating.lib.bean.intstagram;

/**
 * One item of a carousel.
 */
public class InsMediaBean {
    private String type;
    private InsDataBean.Images images;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public InsDataBean.Images getImages() {
        return images;
    }

    public void setImages(InsDataBean.Images images) {
        this.images = images;
    }
}
