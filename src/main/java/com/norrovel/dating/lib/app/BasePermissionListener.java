package com.norrovel.dating.lib.app;

import android.content.Context;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.utils.ToastUtils;

import java.util.List;

/**
 * A listener that treats install-time permissions as granted and tells the user about a denial.
 */
public abstract class BasePermissionListener implements PermissionListener {
    protected Context mContext;

    public BasePermissionListener(Context context) {
        this.mContext = context;
    }

    @Override
    public void onLessTarget() {
        onGranted();
    }

    @Override
    public void onGranted(List<String> grantedPermission) {
    }

    @Override
    public void onDenied(List<String> deniedPermission) {
        ToastUtils.textToast(mContext, R.string.tips_permission_denied);
    }
}
