package com.norrovel.dating.basic.main.listener;

/**
 * The choices of the Main page's PathMenu.
 */
public interface OnMenuClickListener {
    void onCameraClick();

    void onGalleryClick();
}
