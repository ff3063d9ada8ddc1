package com.norrovel.dating.basic.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.norrovel.dating.basic.main.dialog.ProfileCompletionDialog;
import com.norrovel.dating.basic.main.dialog.ServicePrivacyDialog;
import com.norrovel.dating.basic.main.listener.OnMenuClickListener;
import com.norrovel.dating.basic.main.widget.PathMenu;
import com.norrovel.dating.imagepicker.ImagePicker;
import com.norrovel.dating.lib.activity.ImageSelectorActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.app.BasePermissionListener;
import com.norrovel.dating.lib.baseenum.PermissionEnum;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;

import retrofit2.Call;

/**
 * The landing page after login: asks for the service and privacy consent the user has not given,
 * then shows how complete the user's profile is while its about texts are not all written.
 */
@BindLayoutById(layoutId = "activity_main")
public class MainActivity extends BaseActivity implements OnMenuClickListener {
    private static final int REQUEST_CAMERA = 1001;
    @BindViewById
    private PathMenu pathMenu;

    @Override
    protected void initUI() {
        pathMenu.setOnMenuClickListener(this);
        if (App.getUser_2().isAgreeServiceAndPrivacy()) {
            loadProfile();
        } else {
            ServicePrivacyDialog dialog = new ServicePrivacyDialog(this);
            // Agreeing closes the dialog; the profile check follows.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    loadProfile();
                }
            });
            dialog.show();
        }
    }

    private void loadProfile() {
        RestClient.getUserProfile().enqueue(new CustomCallBack<UserProfileBean>() {
            @Override
            public void onSuccess(Call<UserProfileBean> call, UserProfileBean result) {
                if (!isFinished() && !isAboutComplete(result.getAbout())) {
                    new ProfileCompletionDialog(mContext, result).show();
                }
            }

            @Override
            public void onError(BaseBean error) {
            }
        });
    }

    private static boolean isAboutComplete(UserProfileBean.AboutBean about) {
        return !TextUtils.isEmpty(about.getHeadline()) && !TextUtils.isEmpty(about.getAbout_me())
                && !TextUtils.isEmpty(about.getAbout_my_match()) && !TextUtils.isEmpty(about.getFirstidea())
                && !TextUtils.isEmpty(about.getMy_hobby());
    }

    @Override
    public void onGalleryClick() {
        openPage("ImageGridActivity");
    }

    /**
     * Takes a photo (after the camera permission) and hands it to the crop screen, which uploads it.
     */
    @Override
    public void onCameraClick() {
        requestRunTimePermission(new String[]{Manifest.permission.CAMERA}, new BasePermissionListener(mContext) {
            @Override
            public void onGranted() {
                ImagePicker.getInstance().takePicture(mActivity, REQUEST_CAMERA);
            }
        }, PermissionEnum.CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            startActivity(new Intent(this, ImageSelectorActivity.class)
                    .putExtra("extra_image_file_uri", ImagePicker.getInstance().getTakeImageFile().getAbsolutePath()));
        }
    }
}
