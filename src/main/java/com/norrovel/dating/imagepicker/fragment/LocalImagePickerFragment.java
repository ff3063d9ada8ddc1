/*
 * Lists the device's images for the picker. When the view is created, it asks the host activity
 * for the storage permission, which requires the host to be a BaseActivity. On a grant, it queries
 * MediaStore for image file paths, shows them after the camera tile, and reports true to the
 * listener. On a denial, it reports false and shows no grid.
 */
package com.norrovel.dating.imagepicker.fragment;

import android.Manifest;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.norrovel.dating.imagepicker.bean.ImageItem;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.app.PermissionListener;
import com.norrovel.dating.lib.baseenum.PermissionEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's photos, newest first, after the camera tile. Reading them needs the storage
 * permission; the listener hears whether it was given.
 */
public class LocalImagePickerFragment extends BaseImagePickerFragment {
    private PermissionResultListener mPermissionResultListener;

    /**
     * Must be set before the view is created to hear the first permission result.
     */
    public void setPermissionOkListener(PermissionResultListener listener) {
        mPermissionResultListener = listener;
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        super.viewCreated(view, savedInstanceState);
        ((BaseActivity) getActivity()).requestRunTimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionListener() {
            @Override
            public void onLessTarget() {
                // onLessTarget is handled exactly as a grant.
                onGranted();
            }

            @Override
            public void onGranted() {
                showImages(queryImages(), true);
                onPermission(true);
            }

            // Left empty; the no-argument onGranted does the loading.
            @Override
            public void onGranted(List<String> grantedPermission) {
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                onPermission(false);
            }
        }, PermissionEnum.STORAGE);
    }

    private void onPermission(boolean granted) {
        // With no listener set, the result is simply not reported.
        if (mPermissionResultListener != null) {
            mPermissionResultListener.onPermission(granted);
        }
    }

    private ArrayList<ImageItem> queryImages() {
        ArrayList<ImageItem> images = new ArrayList<>();
        // The only projected column is DATA, so each row's path is read at index 0.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor gives an empty list rather than an error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = cursor.getString(0);
                item.sourceType = ImageItem.SOURCE_LOCAL;
                images.add(item);
            }
            cursor.close();
        }
        return images;
    }

    public interface PermissionResultListener {
        void onPermission(boolean granted);
    }
}
