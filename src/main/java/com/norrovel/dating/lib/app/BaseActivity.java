/*
 * Builds every screen in a fixed order: the layout named by the annotation, view injection over
 * the whole window, then getExtraData and initUI, so initUI can use both the injected views and
 * the intent extras. It also opens pages through CorePageManager, shows an OK dialog only while
 * the screen is alive, and runs runtime permission requests, keeping each listener under its
 * request code until the result arrives.
 */
package com.norrovel.dating.lib.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.norrovel.dating.lib.baseenum.PermissionEnum;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base screen: shows the layout named by {@link BindLayoutById}, injects the views, then calls
 * {@link #getExtraData()} and {@link #initUI()}.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected Activity mActivity;
    /**
     * Pending permission listeners by request code; a new request of the same kind replaces the
     * listener of the earlier one.
     */
    private final Map<Integer, PermissionListener> mPermissionListeners = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        BindLayoutById layout = getClass().getAnnotation(BindLayoutById.class);
        // Resolves the layout name to a resource id; a screen without the annotation sets no
        // layout here.
        if (layout != null) {
            // Goes through setLayout so subclasses such as ToolbarActivity can wrap the content.
            setLayout(MasonViewUtils.getInstance(this).getIdentifier(layout.layoutId(), "layout"));
        }
        // Runs after setLayout so the views to inject are already in the decor view.
        MasonViewUtils.getInstance(this).inject(this, getWindow().getDecorView());
        getExtraData();
        initUI();
    }

    /**
     * Shows the layout; subclasses may wrap it.
     */
    protected void setLayout(int layoutResId) {
        setContentView(layoutResId);
    }

    protected void getExtraData() {
    }

    protected abstract void initUI();

    @Override
    public void onClick(View v) {
    }

    public void openPage(String pageName) {
        openPage(pageName, null);
    }

    public void openPage(String pageName, Bundle extras) {
        CorePageManager.getInstance().openPage(this, pageName, extras);
    }

    public void saveUser(UserBean user) {
        App.saveUser(user);
    }

    public boolean isFinished() {
        // True from the moment finish is called, not only after destruction.
        return isFinishing() || isDestroyed();
    }

    public void showUsernameChangedDialog(String title, String msg, View.OnClickListener onOk) {
        // A closing screen shows no dialog, and onOk never runs.
        if (isFinished()) {
            return;
        }
        new CustomAlertDialog(this).builder()
                .setTitle(title)
                .setMsg(msg)
                .setPositiveButton(android.R.string.ok, onOk)
                .show();
    }

    /**
     * Asks for the permissions not granted yet; the listener hears the outcome.
     */
    public void requestRunTimePermission(String[] permissions, PermissionListener listener, PermissionEnum kind) {
        // Below API 23 permissions are granted at install, so only onLessTarget is called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onLessTarget();
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When all are already granted, the listener hears onGranted at once and no system dialog
        // appears.
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        mPermissionListeners.put(kind.getRequestCode(), listener);
        // Asks only for the missing permissions; the answer returns to onRequestPermissionsResult
        // under the same code.
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), kind.getRequestCode());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Removed so that each listener hears a request once; codes without a listener are
        // ignored.
        PermissionListener listener = mPermissionListeners.remove(requestCode);
        if (listener == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Sorts each permission by its matching grant result; both arrays share the same order.
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        // A full grant gives onGranted(); a partial one gives onGranted(list) and then onDenied; a
        // full denial gives only onDenied.
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            if (!granted.isEmpty()) {
                listener.onGranted(granted);
            }
            listener.onDenied(denied);
        }
    }
}
