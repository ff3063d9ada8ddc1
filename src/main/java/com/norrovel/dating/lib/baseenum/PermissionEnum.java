package com.norrovel.dating.lib.baseenum;

/**
 * The kinds of runtime permission request; each has its own request code.
 */
public enum PermissionEnum {
    LOCATION, CAMERA, STORAGE;

    public int getRequestCode() {
        return 0x100 + ordinal();
    }
}
