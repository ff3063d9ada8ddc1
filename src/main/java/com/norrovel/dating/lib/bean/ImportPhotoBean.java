package com.norrovel.dating.lib.bean;

/**
 * A photo found in an imported account.
 */
public class ImportPhotoBean {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
