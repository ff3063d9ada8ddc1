package com.norrovel.dating.lib.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;

import java.io.File;

/**
 * Shows users' photos (Fresco).
 */
public class PhotoLoader {
    /**
     * Shows the user's photo; without one, a placeholder of the gender, and for a hidden profile
     * (profileHidden 1) the hidden placeholder alone.
     */
    public static void setUserAvatar(SimpleDraweeView view, String gender, String iconUrl, int profileHidden) {
        boolean hidden = profileHidden == 1;
        view.getHierarchy().setPlaceholderImage(hidden ? R.drawable.avatar_hidden
                : MustacheManager.getInstance().getGender().isFemale(gender) ? R.drawable.avatar_woman : R.drawable.avatar_man);
        view.setImageURI(hidden || TextUtils.isEmpty(iconUrl) ? null : iconUrl);
    }

    /**
     * Shows the photo at a local path or URL decoded at about size pixels, or the placeholder of
     * the gender when there is none or the profile is hidden; the tag is kept on the view.
     */
    public static void setUserAvatarWithTag(SimpleDraweeView view, String gender, String pathOrUrl, int size,
                                            boolean isProfileHidden, String tag, boolean isCircle) {
        view.setTag(tag);
        view.getHierarchy().setRoundingParams(isCircle ? RoundingParams.asCircle() : null);
        if (isProfileHidden || TextUtils.isEmpty(pathOrUrl)) {
            view.setImageResource(MustacheManager.getInstance().getGender().isFemale(gender)
                    ? R.drawable.complete_profile_women : R.drawable.complete_profile_man);
            return;
        }
        Uri uri = pathOrUrl.contains("://") ? Uri.parse(pathOrUrl) : Uri.fromFile(new File(pathOrUrl));
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(size, size)).build())
                .build());
    }
}
