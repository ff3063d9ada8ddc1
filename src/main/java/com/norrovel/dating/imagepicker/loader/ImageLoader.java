package com.norrovel.dating.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Shows a picture (a local path or a URL; "Camera" is the camera tile) in an image view.
 */
public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
