/*
 * Fills the picker grid with photos from the user's Facebook account through the Graph API.
 * loadPhotos runs when the view is created and again after a successful return from
 * FbOauthActivity. Without a current access token, it shows the connect button and stops. With a
 * token, it asks for "me/photos" and turns each photo into an ImageItem marked SOURCE_FACEBOOK.
 * The grid is shown without the camera tile.
 */
package com.norrovel.dating.imagepicker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.norrovel.dating.imagepicker.R;
import com.norrovel.dating.imagepicker.bean.ImageItem;
import com.norrovel.dating.lib.activity.FbOauthActivity;
import com.norrovel.dating.lib.utils.ToastUtils;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The photos of the user's Facebook account, read through the Graph API once the user is
 * logged in with Facebook.
 */
public class FaceBookImagePickerFragment extends BaseImagePickerFragment {
    private static final int REQUEST_FACEBOOK_LOGIN = 1;

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        super.viewCreated(view, savedInstanceState);
        btnConnect.setText(R.string.label_connect_facebook);
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, FbOauthActivity.class), REQUEST_FACEBOOK_LOGIN);
            }
        });
        // Loads at once, so a user already logged in sees photos without pressing connect.
        loadPhotos();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled log-in leaves the connect button showing.
        if (requestCode == REQUEST_FACEBOOK_LOGIN && resultCode == Activity.RESULT_OK) {
            loadPhotos();
        }
    }

    /**
     * Lists the account's uploaded photos, each by its largest image; without a Facebook log-in
     * the connect button shows instead.
     */
    private void loadPhotos() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Set on every call, so the button hides once a log-in has produced a token.
        btnConnect.setVisibility(token == null ? View.VISIBLE : View.GONE);
        if (token == null) {
            return;
        }
        Bundle parameters = new Bundle();
        // Asks only for uploaded photos, and only for their images field, which the loop reads.
        parameters.putString("type", "uploaded");
        parameters.putString("fields", "images");
        new GraphRequest(token, "me/photos", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // The response can arrive after the fragment has been detached; skipping it then
                // keeps showImages from touching views that are gone.
                if (!isAdded()) {
                    return;
                }
                // On an error the grid keeps whatever it showed before.
                if (response.getError() != null) {
                    ToastUtils.textToast(R.string.tips_facebook_photos_failed);
                    return;
                }
                ArrayList<ImageItem> images = new ArrayList<>();
                JSONArray data = response.getJSONObject().optJSONArray("data");
                // A response without "data" gives an empty list, so the grid is emptied.
                for (int i = 0; data != null && i < data.length(); i++) {
                    ImageItem item = new ImageItem();
                    // Takes the "source" URL of the first entry in each photo's images array.
                    item.path = data.optJSONObject(i).optJSONArray("images").optJSONObject(0).optString("source");
                    item.sourceType = ImageItem.SOURCE_FACEBOOK;
                    images.add(item);
                }
                showImages(images, false);
            }
        }).executeAsync();
    }
}
