package com.norrovel.dating.lib.event;

import android.graphics.Bitmap;

/**
 * A photo picked and cropped for the sign-up: its path, and the crop when there is one.
 */
public class ImageClipEvent {
    private final String imagePath;
    private final ClipData clipData;

    public ImageClipEvent(String imagePath, ClipData clipData) {
        this.imagePath = imagePath;
        this.clipData = clipData;
    }

    public String getImagePath() {
        return imagePath;
    }

    public ClipData getClipData() {
        return clipData;
    }

    /**
     * The whole photo and its square crop.
     */
    public static class ClipData {
        private final Bitmap bitmap;
        private final Bitmap cropBitmap;

        public ClipData(Bitmap bitmap, Bitmap cropBitmap) {
            this.bitmap = bitmap;
            this.cropBitmap = cropBitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Bitmap getCropBitmap() {
            return cropBitmap;
        }
    }
}
