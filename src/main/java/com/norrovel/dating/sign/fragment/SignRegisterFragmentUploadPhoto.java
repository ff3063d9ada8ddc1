/*
 * Runs the photo step of registration: it lets the user pick a photo and keeps either its path or
 * a cropped bitmap in mRegisterBean. initUI registers for EventBus, shows a gender-based default
 * icon hidden at first, and routes bt_next and add_fl to the image picker page. The picker's
 * result arrives as an ImageClipEvent on the main thread. A plain path is loaded by PhotoLoader,
 * while a crop is masked into a circle by bitmapRound for the preview. Either result sets the
 * button label to reg_continue, and clickToNext reads that label to choose between advancing and
 * reopening the picker.
 */
package com.norrovel.dating.sign.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.event.ImageClipEvent;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.Flog;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.sign.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignRegisterFragmentUploadPhoto extends BaseSignRegisterFragment {

    @BindViewById
    private SimpleDraweeView ivUploadPhoto;
    /**
     * This holds the last cropped bitmap, which is the same object later stored in mRegisterBean.
     */
    private Bitmap photoBitmap;

    @BindViewById
    private ImageView imgAdd;
    @BindViewById
    private RelativeLayout rl_add;
    @BindViewById
    private View add_fl;

    /**
     * The failure drawable is only the starting value; getDefaultIcon overwrites it with the
     * gender-specific image.
     */
    private int defaultIcon = R.drawable.complete_profile_fail;

    private static final String TAG = "RegisterFragmentUploadPhotoGemini";

    @Override
    protected void initUI() {
        EventUtils.registerEventBus(this);
        if (getUser() != null) {
            // 设置默认的图片
            ivUploadPhoto.setImageResource(getDefaultIcon());
            ivUploadPhoto.setVisibility(View.GONE);
        }
        isFaceBookLogin = !TextUtils.isEmpty(getUser().getFacebookId());
        bt_next.setText(R.string.reg_btn_upload_photo);

        // This listener replaces any earlier one on bt_next, so its clicks go to clickToNext
        // rather than straight to bt_nextClick.
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToNext();
            }
        });

        add_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPickPhotoPage();
            }
        });
    }


    @Override
    protected void bt_nextClick() {
        callBack.OnContinueClick();
    }

    @Override
    protected int getRegisterLayoutId() {
        return R.layout.fragment_sign_register_upload_photo;

    }

    /**
     * 根据性别获取默认图片资源
     */
    private int getDefaultIcon() {
        // The gender check is delegated to MustacheManager using the current user's gender value.
        if (MustacheManager.getInstance().getGender().isFemale(getUser().getGender())) {
            defaultIcon = R.drawable.complete_profile_women;
        } else {
            defaultIcon = R.drawable.complete_profile_man;
        }
        return defaultIcon;
    }


    @Override
    public void onDetach() {
        // The bus is unregistered here and again in onDestroy, so whichever runs first ends event
        // delivery.
        EventUtils.unregisterEventBus(this);
        super.onDetach();
    }

    /**
     * 点击了下一步
     */
    private void clickToNext() {
        // The button label acts as the state. It reads reg_continue only after a photo event has
        // been handled; before that, a click opens the picker.
        if (TextUtils.equals(bt_next.getText().toString(), ViewUtils.getString(R.string.reg_continue))) {
            mRegisterBean.getPhotoBitmap();
            callBack.OnContinueClick();
            AnalyticsHelper.logEvent("Register_Seventh_Upload photo_Successful");
        } else {
            startPickPhotoPage();
        }
    }

    @Override
    protected void onHiddenChanged() {
        super.onHiddenChanged();
        if (isVisible) {
            AnalyticsHelper.logEvent("Sign_Up_Seventh_Upload_Stay_Time", true);
        } else {
            AnalyticsHelper.endTimedEvent("Sign_Up_Seventh_Upload_Stay_Time");
        }
    }

    /**
     * 跳转到上传图片界面
     */
    private void startPickPhotoPage() {
        Bundle bundle = new Bundle();
        // The flag in the bundle marks the picker as opened from registration.
        bundle.putBoolean("from_register_page", true);
        openPage("ImageGridActivity", bundle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoSelectEvent(ImageClipEvent event) {
        // Events with an empty path are ignored, even when they carry clip data.
        if (event != null && !TextUtils.isEmpty(event.getImagePath())) {
            Flog.d(TAG, "onPhotoUploadSuccessEvent event:" + event.getImagePath());
            // Without clip data the photo is shown from its path, and the path replaces any stored
            // bitmap.
            if (event.getClipData() == null) {

                PhotoLoader.setUserAvatarWithTag(ivUploadPhoto, getUser().getGender(), event.getImagePath(), 500,
                        false, "", false);

                bt_next.setText(R.string.reg_continue);
                mRegisterBean.setPicture_url(event.getImagePath());
                // Setting one source always clears the other, so mRegisterBean keeps either a URL
                // or a bitmap, never both.
                mRegisterBean.setPhotoBitmap(null);
                ivUploadPhoto.setVisibility(View.VISIBLE);
            } else {
                if (event.getClipData() != null && event.getClipData().getBitmap() != null) {
                    // The guard tests getBitmap, but both the preview and the stored value use
                    // getCropBitmap.
                    photoBitmap = event.getClipData().getCropBitmap();
                    ivUploadPhoto.setVisibility(View.VISIBLE);
                    rl_add.setVisibility(View.GONE);
                    // 展示圆形头像
                    // The radius is half the width. For a 400×400 crop the radius is 200, which
                    // yields a circle.
                    Bitmap bt = bitmapRound(photoBitmap, photoBitmap.getWidth() / 2);
                    ivUploadPhoto.setImageBitmap(bt);
                    bt_next.setText(R.string.reg_continue);
                    // The unrounded crop is stored; the circular version is used only for the
                    // preview.
                    mRegisterBean.setPhotoBitmap(photoBitmap);
                    mRegisterBean.setPicture_url(null);
                }
            }
        }
    }

    /**
     * 将图片变成圆形
     *
     * @param roundSize 圆角的大小
     */
    private Bitmap bitmapRound(Bitmap bitmap, float roundSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Flog.d(TAG, "bitmapRound width:" + width + " height:" + height + " roundSize:" + roundSize);

        // 创建圆角bitmap
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

        // 使用画布绘制圆角
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        // The canvas is cleared to fully transparent first, so only the rounded rectangle has
        // alpha to mask against.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundSize, roundSize, paint);

        // With SRC_IN, the source bitmap is drawn only where the rounded rectangle already left
        // opaque pixels, which clips it to that shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    @Override
    public void onDestroy() {
        EventUtils.unregisterEventBus(this);
        super.onDestroy();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void showError(String errorReason) {

    }

    @Override
    public void backPress() {
        super.backPress();
    }
}
