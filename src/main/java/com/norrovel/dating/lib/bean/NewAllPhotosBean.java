package com.norrovel.dating.lib.bean;

import java.util.List;

/**
 * The pictures an upload added.
 */
public class NewAllPhotosBean extends BaseBean {
    private List<PictureBean> picture;

    public List<PictureBean> getPicture() {
        return picture;
    }
}
