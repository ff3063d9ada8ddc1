/*
 * Decodes the chosen photo at no more than 1080 pixels on its longest side, shows its centered
 * square crop, and on "use" either hands both bitmaps to the sign-up as an event or uploads the
 * crop as a JPEG. getExtraData must run before initUI, which BaseActivity's order guarantees,
 * since initUI reads the path. Upload outcomes are posted as events and close the screen, except
 * the too-small error, which keeps it open.
 */
package com.norrovel.dating.lib.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.NewAllPhotosBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.event.ImageClipEvent;
import com.norrovel.dating.lib.event.ImageUploadFailedEvent;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

import java.io.ByteArrayOutputStream;

import retrofit2.Call;

/**
 * The crop screen: shows the square middle of the photo at "extra_image_file_uri". During the
 * sign-up ("UploadPhotoFrom" = "upload_photo_from_without_session") the photo and its crop go
 * back as an {@link ImageClipEvent}; otherwise the crop is uploaded to the user's album.
 */
@BindLayoutById(layoutId = "activity_image_selector")
public class ImageSelectorActivity extends BaseActivity {
    /** Longest side the photo is decoded at. */
    private static final int MAX_SIDE = 1080;

    @BindViewById
    private ImageView ivSelectorPhoto;

    private String mImagePath;
    /**
     * True only when the caller marked the sign-up flow; any other or missing value leads to the
     * upload.
     */
    private boolean mWithoutSession;
    /**
     * The whole decoded photo, sent along with the crop during sign-up.
     */
    private Bitmap mBitmap;
    /**
     * The square shown on screen, which is also what gets uploaded.
     */
    private Bitmap mCropBitmap;

    @Override
    protected void getExtraData() {
        mImagePath = getIntent().getStringExtra("extra_image_file_uri");
        mWithoutSession = "upload_photo_from_without_session".equals(getIntent().getStringExtra("UploadPhotoFrom"));
    }

    @Override
    protected void initUI() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mImagePath, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits in MAX_SIDE; a 4000x3000 photo goes
        // 1, 2, 4 and decodes at about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        mBitmap = BitmapFactory.decodeFile(mImagePath, options);
        // The crop side is the shorter edge; for 1000x750 the square is 750 wide and starts at x
        // 125 and y 0, which keeps it centered.
        int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        mCropBitmap = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2, (mBitmap.getHeight() - side) / 2, side, side);
        ivSelectorPhoto.setImageBitmap(mCropBitmap);
    }

    @OnClickEvent(ids = {"tvSelectorCancel", "tvSelectorUse"})
    public void onClickEvent(View view) {
        if (view.getId() == R.id.tvSelectorCancel) {
            finish();
        } else if (mWithoutSession) {
            // Without an account yet, the sign-up keeps the photo and uploads it later.
            EventUtils.post(new ImageClipEvent(mImagePath, new ImageClipEvent.ClipData(mBitmap, mCropBitmap)));
            finish();
        } else {
            upload();
        }
    }

    /**
     * Adds the crop to the user's album. An image too small (122) is told in a dialog; any other
     * failure goes back to the picker as {@link ImageUploadFailedEvent}.
     */
    private void upload() {
        final CustomProgressDialog dialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
        dialog.show();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG at quality 90; these bytes are the body of the upload.
        mCropBitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        RestClient.uploadPhoto(jpeg.toByteArray()).enqueue(new CustomCallBack<NewAllPhotosBean>() {
            @Override
            public void onSuccess(Call<NewAllPhotosBean> call, NewAllPhotosBean bean) {
                // Appends the new pictures to the signed-in user's list and persists the user, so
                // the stored copy includes them.
                App.getCurrentUser().getComplete_profile_info().getPictures().addAll(bean.getPicture());
                App.saveUser();
                // True only when at least one picture came back and the first has active 0; an
                // empty list gives false.
                boolean approval = bean.getPicture().size() > 0 && bean.getPicture().get(0).getActive() == 0;
                EventUtils.post(new PhotoUploadSuccessEvent(approval));
                EventUtils.post(new AvatarUpdatedEvent(true));
                finish();
            }

            @Override
            public void onError(BaseBean error) {
                // On 122 the dialog shows and the screen stays open, so the user can cancel or try
                // again.
                if ("122".equals(error.getErrcode())) {
                    new CustomAlertDialog(mContext).builder()
                            .setMsg(R.string.image_selector_small)
                            .setPositiveButton(R.string.label_ok, null)
                            .show();
                } else {
                    EventUtils.post(new ImageUploadFailedEvent());
                    finish();
                }
            }

            @Override
            public void onFailure(Call<NewAllPhotosBean> call, Throwable t) {
                // Lets the base callback handle the failure first, then reports it like any other
                // failed upload.
                super.onFailure(call, t);
                EventUtils.post(new ImageUploadFailedEvent());
                finish();
            }

            @Override
            public void onFinish(Call<NewAllPhotosBean> call) {
                // Closes the progress dialog that upload opened at its start.
                dialog.dismiss();
            }
        });
    }
}
