/*
 * Builds a bottom sheet from a layout: a title, a list of rows and a cancel button. The setters
 * return this so calls can be chained, ending with showMenu. Each row reports its position to the
 * listener read at tap time, so setItemClickListener may come before or after addItems.
 */
package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * A menu sliding up from the bottom: a title, one row per item and a cancel button.
 */
public class ActionSheetDialog {
    private final Dialog mDialog;
    private final TextView mTitle;
    private final TextView mCancel;
    private final LinearLayout mItems;
    private MenuItemClickListener mListener;

    public interface MenuItemClickListener {
        void onItemClick(int position);
    }

    public ActionSheetDialog(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_action_sheet, null);
        mTitle = root.findViewById(R.id.tvSheetTitle);
        mItems = root.findViewById(R.id.llSheetItems);
        mCancel = root.findViewById(R.id.tvSheetCancel);
        // The window is pinned to the bottom and sized full width and content height. These calls
        // come after setContentView so they apply to the window that holds the content.
        mDialog = new Dialog(context, R.style.AlertDialogStyle);
        mDialog.setContentView(root);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    public ActionSheetDialog setCancelableOnTouchMenuOutside(boolean cancelable) {
        mDialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public ActionSheetDialog setCancelButtonTitle(String title) {
        mCancel.setText(title);
        return this;
    }

    public ActionSheetDialog setNeedTitle(boolean needTitle) {
        mTitle.setVisibility(needTitle ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Adds a row per item; a tap closes the sheet and reports the item's position.
     */
    public ActionSheetDialog addItems(String... items) {
        for (String item : items) {
            // The position is the child count before the row is added, so rows keep numbering from
            // 0 across calls. For example, addItems("A","B") and then addItems("C") gives C
            // position 2.
            final int position = mItems.getChildCount();
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params. addView below attaches it.
            TextView row = (TextView) LayoutInflater.from(mDialog.getContext())
                    .inflate(R.layout.item_action_sheet, mItems, false);
            row.setText(item);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the sheet before reporting the tap. With no listener set, a tap only
                    // closes it.
                    mDialog.dismiss();
                    if (mListener != null) {
                        mListener.onItemClick(position);
                    }
                }
            });
            mItems.addView(row);
        }
        return this;
    }

    public ActionSheetDialog setItemClickListener(MenuItemClickListener listener) {
        mListener = listener;
        return this;
    }

    public void showMenu() {
        mDialog.show();
    }
}
