/*
 * Shows a profile-progress dialog whose image depends on the profile's "about" texts: the 40%
 * image when all five texts are empty, otherwise the 60% image. The layout is inflated, its
 * annotated views are injected, and the root is sized to 80% of the screen width. A tap anywhere
 * on the root dismisses the dialog and then notifies the optional listener.
 */
package com.norrovel.dating.basic.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.am.utility.utils.ViewUtil;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;

public class ProfileCompletionDialog extends Dialog{

    @BindViewById
    private LinearLayout lnlRootView;

    @BindViewById
    private ImageView ivProgress;

    @BindViewById
    private TextView btnGotIt;

    private Context mContext;
    private UserProfileBean userProfileBean;

    public interface GotItOnClickListener {
        void onClick();
    }

    private GotItOnClickListener mGotItOnClickListener;

    public void setGotItOnClickListener(GotItOnClickListener mGotItOnClickListener) {
        this.mGotItOnClickListener = mGotItOnClickListener;
    }

    public ProfileCompletionDialog(Context context, UserProfileBean userProfileBean) {
        super(context, R.style.AlertDialogStyle);
        this.mContext = context;
        this.userProfileBean = userProfileBean;
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_profile_completion, null);
        // Injection fills the annotated view fields, and lnlRootView and ivProgress are used right
        // after, so this must run before them.
        MasonViewUtils.getInstance(mContext).inject(this, contentView);
        setContentView(contentView);
        // The width is 80% of the display width, cast down to an int; on a 1080 px wide screen
        // that is 864 px, while the height wraps the content.
        lnlRootView.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (ViewUtil.getDisplayMetrics(mContext).widthPixels * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT));
        lnlRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener runs, so the callback always sees it
                // closed.
                ProfileCompletionDialog.this.dismiss();
                if (null != mGotItOnClickListener) {
                    mGotItOnClickListener.onClick();
                }
            }
        });
        //如果所有文本都没写，拿到的分数是40%。只要有一个文本输入，就算成60%。
        if (isShowFortyPercent()) {
            ivProgress.setImageResource(R.drawable.image_fourty_percent);
        } else {
            ivProgress.setImageResource(R.drawable.image_sixty_percent);
        }
    }

    /**
     * getAbout() is dereferenced for each of the five checks, so the bean must carry a non-null
     * about object. TextUtils.isEmpty treats both null and "" as empty, and a single filled field
     * makes this return false.
     */
    private boolean isShowFortyPercent() {
        if (TextUtils.isEmpty(userProfileBean.getAbout().getHeadline())
                && TextUtils.isEmpty(userProfileBean.getAbout().getAbout_me())
                && TextUtils.isEmpty(userProfileBean.getAbout().getAbout_my_match())
                && TextUtils.isEmpty(userProfileBean.getAbout().getFirstidea())
                && TextUtils.isEmpty(userProfileBean.getAbout().getMy_hobby())) {
            return true;
        } else {
            return false;
        }
    }

}
