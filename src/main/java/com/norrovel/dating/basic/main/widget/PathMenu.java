/*
 * Draws an upload button that fans two icons, gallery and camera, out along diagonal paths.
 * Tapping ivMenu opens or closes the fan, and tapping an icon closes it and forwards the choice to
 * the listener. Open shows the icons and animates each from a quarter of its offset out to the
 * full offset with a bounce while it fades in. Close runs the reverse and hides the icons at the
 * end. isMenuOpen changes only when an animation ends, so a tap during an animation acts on the
 * old state.
 */
package com.norrovel.dating.basic.main.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.main.listener.OnMenuClickListener;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PathMenu extends RelativeLayout {

    /**
     * List order sets each icon's angle: index 0 (gallery) uses 45° and index 1 (camera) uses
     * 135°.
     */
    private List<ImageView> pathMenuViewList = new ArrayList<>();

    /**
     * The radius is given in dp and converted to pixels with dip2px before use.
     */
    public static final int PATH_MENU_RADIUS = 120;//半径
    /**
     * The angle for icon i is PATH_MENU_DEGREE * i + PATH_MENU_DEGREE_OFFSET.
     */
    private static final int PATH_MENU_DEGREE = 90;//角度
    private static final int PATH_MENU_DEGREE_OFFSET = 45;//角度偏移

    /**
     * Changed only in the animation end callbacks of open and close.
     */
    private boolean isMenuOpen = false;

    @BindViewById
    private ImageView ivCamera;
    @BindViewById
    private ImageView ivGallery;
    @BindViewById
    private ImageView ivMenu;

    private Context mContext;

    public PathMenu(Context context) {
        super(context);
        initView(context);
    }

    public PathMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public boolean isMenuOpen() {
        return isMenuOpen;
    }

    private void initView(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.path_menu_upload_layout, this);
        MasonViewUtils.getInstance(context).inject(this, this);
        this.pathMenuViewList.add(ivGallery);
        this.pathMenuViewList.add(ivCamera);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @OnClickEvent(ids = {"ivMenu", "ivCamera", "ivGallery",})
    public void onClick(View v) {
        // Returns early when ViewUtils.isFastClick() reports true, so that tap is ignored.
        if (ViewUtils.isFastClick()) return;
        int id = v.getId();
        if (id == R.id.ivMenu) {
            if (!isMenuOpen) {
                open(PATH_MENU_RADIUS);
            } else {
                close(PATH_MENU_RADIUS);
            }
        } else if (id == R.id.ivCamera) {
            close(PATH_MENU_RADIUS);
            if (null != listener) {
                listener.onCameraClick();
            }
        } else if (id == R.id.ivGallery) {
            close(PATH_MENU_RADIUS);
            if (null != listener) {
                listener.onGalleryClick();
            }
        }
    }

    public void close(int radius) {
        for (int i = 0; i < pathMenuViewList.size(); i++) {
            AnimatorSet animatorSet = new AnimatorSet();
            // For i = 0 the angle is 45°, so cos and sin are both about 0.707. If dip2px turns 120
            // dp into 240 px, both offsets are about -169.7, which moves the icon up and left. For
            // i = 1 the angle is 135°, so cos is negative and translationX becomes about +169.7,
            // which moves the icon up and right.
            double degrees = Math.toRadians((PATH_MENU_DEGREE * i + PATH_MENU_DEGREE_OFFSET));
            double translationX = -Math.cos(degrees) * ScreenUtils.dip2px(mContext, radius);
            double translationY = -Math.sin(degrees) * ScreenUtils.dip2px(mContext, radius);
            // The icon moves from its full offset back to a quarter of it while fading out.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(pathMenuViewList.get(i), "translationX", (float) (translationX), (float) (translationX * 0.25)),
                    ObjectAnimator.ofFloat(pathMenuViewList.get(i), "translationY", (float) (translationY), (float) (translationY * 0.25)),
                    ObjectAnimator.ofFloat(pathMenuViewList.get(i), "alpha", 1f, 0f).setDuration(2000)
            );
            // setDuration on the set applies 500 ms to every child animation, including the alpha
            // one.
            animatorSet.setDuration(500);
            animatorSet.start();
            // The listener is added just after start(). Only its end callback does any work.
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Each icon's set fires this, and both set the same state.
                    isMenuOpen = false;
                    // Hiding the icons keeps them from taking taps while the menu is closed.
                    ivCamera.setVisibility(GONE);
                    ivGallery.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        ivMenu.setImageResource(R.drawable.ic_upload_photo_add);
        // rotation() animates to an absolute angle: the first open turns 0° to 90°, and after that
        // each toggle swings between 90° and -90°.
        ivMenu.animate().rotation(-90).setDuration(400);
    }

    public void open(int radius) {
        // The icons must be visible before animating, or their fade-in would not be seen.
        ivCamera.setVisibility(VISIBLE);
        ivGallery.setVisibility(VISIBLE);
        for (int i = 0; i < pathMenuViewList.size(); i++) {
            AnimatorSet animatorSet = new AnimatorSet();
            double degrees = Math.toRadians((PATH_MENU_DEGREE * i + PATH_MENU_DEGREE_OFFSET));
            double translationX = -Math.cos(degrees) * ScreenUtils.dip2px(mContext, radius);
            double translationY = -Math.sin(degrees) * ScreenUtils.dip2px(mContext, radius);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(pathMenuViewList.get(i), "translationX", (float) (translationX * 0.25), (float) (translationX)),
                    ObjectAnimator.ofFloat(pathMenuViewList.get(i), "translationY", (float) (translationY * 0.25), (float) (translationY)),
                    ObjectAnimator.ofFloat(pathMenuViewList.get(i), "alpha", 0f, 1f).setDuration(2000)
            );
            animatorSet.setInterpolator(new BounceInterpolator());
            // The 100 ms start delay lets the menu icon begin turning before the icons spread out.
            animatorSet.setDuration(500).setStartDelay(100);
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Set only when an open animation ends, so tapping ivMenu again during the
                    // bounce starts another open.
                    isMenuOpen = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        ivMenu.setImageResource(R.drawable.ic_upload_photo_close);
        ivMenu.animate().rotation(90).setDuration(400);
    }

    private OnMenuClickListener listener;

    /**
     * May be null; every call to the listener is guarded.
     */
    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

}
