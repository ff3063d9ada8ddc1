package com.norrovel.dating.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.norrovel.dating.imagepicker.bean.ImageItem;
import com.norrovel.dating.imagepicker.loader.BitmapImageLoader;
import com.norrovel.dating.imagepicker.loader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker's shared state: the pictures picked, who listens to the picks, the camera's file.
 */
public class ImagePicker {
    private static ImagePicker instance;

    private final ArrayList<ImageItem> mSelectedImages = new ArrayList<>();
    private final List<OnImageSelectedListener> mImageSelectedListeners = new ArrayList<>();
    private final ImageLoader imageLoader = new BitmapImageLoader();
    /** Picked photos go through the crop screen before they are used. */
    private final boolean crop = true;
    private File takeImageFile;

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public boolean isCrop() {
        return crop;
    }

    /**
     * The file the camera wrote the last photo to, or null.
     */
    public File getTakeImageFile() {
        return takeImageFile;
    }

    /**
     * The live list of picked pictures.
     */
    public ArrayList<ImageItem> getSelectedImages() {
        return mSelectedImages;
    }

    public void clearSelectedImages() {
        mSelectedImages.clear();
    }

    /**
     * Forgets the picks, the listeners and the camera's file.
     */
    public void clear() {
        mSelectedImages.clear();
        mImageSelectedListeners.clear();
        takeImageFile = null;
    }

    public void addOnImageSelectedListener(OnImageSelectedListener listener) {
        mImageSelectedListeners.add(listener);
    }

    public void removeOnImageSelectedListener(OnImageSelectedListener listener) {
        mImageSelectedListeners.remove(listener);
    }

    /**
     * Adds a pick without telling the listeners.
     */
    public void addImages(ImageItem item) {
        mSelectedImages.add(item);
    }

    /**
     * Adds or removes a pick and tells the listeners.
     */
    public void addSelectedImageItem(int position, ImageItem item, boolean isAdd) {
        if (isAdd) {
            mSelectedImages.add(item);
        } else {
            mSelectedImages.remove(item);
        }
        for (OnImageSelectedListener listener : new ArrayList<>(mImageSelectedListeners)) {
            listener.onImageSelected(position, item, isAdd);
        }
    }

    /**
     * Asks the camera for a photo, written to a new take-image file shared through the app's
     * file provider; the result comes to the activity with this request code.
     */
    public void takePicture(Activity activity, int requestCode) {
        File dir = new File(activity.getFilesDir(), "camera");
        dir.mkdirs();
        takeImageFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", takeImageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public interface OnImageSelectedListener {
        void onImageSelected(int position, ImageItem item, boolean isAdd);
    }
}
