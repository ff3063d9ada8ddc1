/*
 * Adds to the media fields it inherits a list of further media for carousels. The nested Images
 * and Resolution classes model the picture sizes, with the URL held in the standard resolution.
 */
package com.norrovel.dating.lib.bean.intstagram;

import java.util.List;

/**
 * One medium: an "image", or a "carousel" of several items.
 */
public class InsDataBean extends InsMediaBean {
    private List<InsMediaBean> carousel_media;

    public List<InsMediaBean> getCarousel_media() {
        return carousel_media;
    }

    public void setCarousel_media(List<InsMediaBean> carousel_media) {
        this.carousel_media = carousel_media;
    }

    /**
     * Holds only the standard resolution; no other size is modeled.
     */
    public static class Images {
        private Resolution standard_resolution;

        public Resolution getStandard_resolution() {
            return standard_resolution;
        }

        public void setStandard_resolution(Resolution standard_resolution) {
            this.standard_resolution = standard_resolution;
        }
    }

    public static class Resolution {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
