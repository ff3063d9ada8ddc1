package com.norrovel.dating.lib.manager;

import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.lib.R;

/**
 * Shows users' photos in Fresco views.
 */
public class PhotoLoader {
    /**
     * Shows the user's photo; without one, a placeholder of the gender ("2" is a woman), and for a
     * hidden profile (profileHidden 1) the hidden placeholder alone.
     */
    public static void setUserAvatar(SimpleDraweeView view, String gender, String iconUrl, int profileHidden) {
        boolean hidden = profileHidden == 1;
        view.getHierarchy().setPlaceholderImage(hidden ? R.drawable.avatar_hidden
                : "2".equals(gender) ? R.drawable.avatar_woman : R.drawable.avatar_man);
        view.setImageURI(hidden || TextUtils.isEmpty(iconUrl) ? null : iconUrl);
    }
}
