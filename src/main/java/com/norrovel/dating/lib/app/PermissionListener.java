package com.norrovel.dating.lib.app;

import java.util.List;

public interface PermissionListener {
    /**
     * The platform grants at install time (below API 23).
     */
    void onLessTarget();

    void onGranted();

    void onGranted(List<String> grantedPermission);

    void onDenied(List<String> deniedPermission);
}
