/*
 * Fills the picker grid with Instagram photos returned by InstagramImagePickerOauthActivity.
 * Nothing is listed until the user presses the connect button, which starts that screen and
 * forwards the host's "ImageSelectorCallFrom" extra. The result carries a JSON array under
 * "EXTRA_IMPORT_PHOTO_ALBUMS", parsed into ImportPhotoBean items. Each item's URL becomes an
 * ImageItem marked SOURCE_INSTAGRAM. Each successful return replaces the grid's contents.
 */
package com.norrovel.dating.imagepicker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.norrovel.dating.imagepicker.R;
import com.norrovel.dating.imagepicker.activity.InstagramImagePickerOauthActivity;
import com.norrovel.dating.imagepicker.bean.ImageItem;
import com.norrovel.dating.lib.bean.ImportPhotoBean;

import java.util.ArrayList;

/**
 * The photos of the user's Instagram account, imported through the Instagram log-in screen.
 */
public class InatagramImagePickerFragment extends BaseImagePickerFragment {
    private static final int REQUEST_INSTAGRAM = 1;

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        super.viewCreated(view, savedInstanceState);
        btnConnect.setText(R.string.label_connect_instagram);
        // Shown from the start, since no earlier log-in is checked here.
        btnConnect.setVisibility(View.VISIBLE);
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log-in screen hands back the extras it was started with, plus the photos.
                Intent intent = new Intent(mContext, InstagramImagePickerOauthActivity.class)
                        .putExtra("ImageSelectorCallFrom", getActivity().getIntent().getIntExtra("ImageSelectorCallFrom", 2));
                startActivityForResult(intent, REQUEST_INSTAGRAM);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a result without data leaves the button and grid unchanged.
        if (requestCode == REQUEST_INSTAGRAM && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<ImageItem> images = new ArrayList<>();
            for (ImportPhotoBean photo : JSON.parseArray(data.getStringExtra("EXTRA_IMPORT_PHOTO_ALBUMS"), ImportPhotoBean.class)) {
                ImageItem item = new ImageItem();
                item.path = photo.getUrl();
                item.sourceType = ImageItem.SOURCE_INSTAGRAM;
                images.add(item);
            }
            // Hides the connect button once photos have arrived; the grid has no camera tile.
            btnConnect.setVisibility(View.GONE);
            showImages(images, false);
        }
    }
}
