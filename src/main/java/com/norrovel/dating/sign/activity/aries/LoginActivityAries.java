/*
 * Customizes the login toolbar: it blanks the toolbar's own title in favor of a centered title
 * string, hides the divider, and installs a tinted back arrow whose taps go through the normal
 * back handling.
 */
package com.norrovel.dating.sign.activity.aries;

import android.graphics.PorterDuff;
import android.view.View;

import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.sign.R;
import com.norrovel.dating.sign.activity.LoginActivity;

public class LoginActivityAries extends LoginActivity {

    @Override
    protected void initTopBar() {
        mToolbar.setTitle("");
        setCenterTitle(R.string.reactive_dialog_title);
        showDivider(false);
        mToolbar.setNavigationIcon(R.drawable.back_button_white);
        // SRC_IN keeps the icon's shape but replaces its colors with the navigation color.
        mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.color_nav_activity),
                PorterDuff.Mode.SRC_IN);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
