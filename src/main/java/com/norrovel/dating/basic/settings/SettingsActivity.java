/*
 * Shows one legal text under a centered title, chosen from the intent's "target_tab" extra, and
 * the toolbar's navigation button closes the page.
 */
package com.norrovel.dating.basic.settings;

import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;

/**
 * The Settings page as the legal links open it: "target_tab" 272 shows the service agreement,
 * 273 the privacy policy.
 */
@BindLayoutById(layoutId = "activity_settings")
public class SettingsActivity extends ToolbarActivity {
    private static final int TAB_SERVICE_AGREEMENT = 272;

    @BindViewById
    private TextView tv_settings_content;

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initUI() {
        // Only 272 selects the service agreement. Any other value, including a missing extra read
        // as 0, shows the privacy policy.
        boolean isServiceAgreement = getIntent().getIntExtra("target_tab", 0) == TAB_SERVICE_AGREEMENT;
        setCenterTitle(isServiceAgreement ? R.string.label_service_agreement : R.string.label_privacy_policy);
        tv_settings_content.setText(isServiceAgreement ? R.string.service_agreement_content : R.string.privacy_policy_content);
    }
}
