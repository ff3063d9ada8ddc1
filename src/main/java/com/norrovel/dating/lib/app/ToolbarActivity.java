/*
 * Replaces the base layout step: it sets a shared toolbar layout, inflates the screen's own layout
 * into its content area, then lets the subclass adjust the bar. This runs inside
 * BaseActivity.onCreate before injection, so injected views are found in the inflated content.
 */
package com.norrovel.dating.lib.app;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * A screen whose layout sits under a toolbar with a centered title and a divider.
 */
public abstract class ToolbarActivity extends BaseActivity {
    protected Toolbar mToolbar;
    private TextView mCenterTitle;
    private View mDivider;

    @Override
    protected void setLayout(int layoutResId) {
        setContentView(R.layout.activity_toolbar_base);
        mToolbar = findViewById(R.id.toolbar);
        mCenterTitle = findViewById(R.id.toolbar_center_title);
        mDivider = findViewById(R.id.toolbar_divider);
        // Attaches the screen's layout as a child of the content area, below the toolbar.
        getLayoutInflater().inflate(layoutResId, findViewById(R.id.toolbar_content), true);
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        // Runs after the toolbar and its title are found, so the hook can use them.
        initTopBar();
    }

    protected void initTopBar() {
    }

    public void setCenterTitle(int resId) {
        mCenterTitle.setText(resId);
    }

    public void showDivider(boolean show) {
        mDivider.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setShowToolbar() {
        mToolbar.setVisibility(View.VISIBLE);
    }
}
