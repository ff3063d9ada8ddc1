package com.norrovel.dating.imagepicker.bean;

import java.io.Serializable;

/**
 * A picture offered by the picker: a local path or a URL, and where it comes from.
 */
public class ImageItem implements Serializable {
    public static final int SOURCE_LOCAL = 0;
    public static final int SOURCE_INSTAGRAM = 1;
    public static final int SOURCE_FACEBOOK = 2;

    public String path;
    public int sourceType;

    /**
     * Two items are the same picture when their paths are equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ImageItem && path != null && path.equals(((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
