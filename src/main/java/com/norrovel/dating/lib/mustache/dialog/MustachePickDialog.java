/*
 * Builds an AlertDialog picker over an ordered list of key -> label entries. In single mode a tap
 * reports that entry at once. In multiple mode a checked array follows the checkboxes and OK
 * reports every checked entry. Both paths go through pick, which clears mListener before
 * dismissing. A close without a pick reaches onCancel, which reports back() only while mListener
 * is still set.
 */
package com.norrovel.dating.lib.mustache.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.norrovel.dating.lib.mustache.listener.OnMustacheDataPickedListener;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists the entries of a dictionary; a tap picks one, or with several allowed OK picks the checked
 * ones. Closing without a pick calls back().
 */
public class MustachePickDialog extends DialogFragment {
    private int mTitleRes;
    private List<Map.Entry<String, String>> mEntries;
    private boolean mMultiple;
    /**
     * Matched against each entry key with contains, so it must be non-null; an empty list opens
     * with nothing checked.
     */
    private List<String> mCheckedKeys;
    private boolean mHasCancelButton;
    private boolean mCanceledOnTouchOutside;
    /**
     * Cleared by pick, which is how onCancel tells a finished pick from a plain close.
     */
    private OnMustacheDataPickedListener mListener;

    /**
     * @param checkedKeys the keys checked when the picker opens
     */
    public static MustachePickDialog newInstance(int titleRes, List<Map.Entry<String, String>> entries,
                                                 boolean isMultiple, List<String> checkedKeys,
                                                 boolean hasCancelButton, boolean canceledOnTouchOutside,
                                                 OnMustacheDataPickedListener listener) {
        MustachePickDialog dialog = new MustachePickDialog();
        dialog.mTitleRes = titleRes;
        dialog.mEntries = entries;
        dialog.mMultiple = isMultiple;
        dialog.mCheckedKeys = checkedKeys;
        dialog.mHasCancelButton = hasCancelButton;
        dialog.mCanceledOnTouchOutside = canceledOnTouchOutside;
        dialog.mListener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] labels = new String[mEntries.size()];
        final boolean[] checked = new boolean[labels.length];
        // The first checked position becomes the preselected radio item. With keys "4","2" over
        // entries "1","2","4", checked is false,true,true and checkedItem is 1. With no match it
        // stays -1, so no radio button is selected.
        int checkedItem = -1;
        for (int i = 0; i < labels.length; i++) {
            labels[i] = mEntries.get(i).getValue();
            checked[i] = mCheckedKeys.contains(mEntries.get(i).getKey());
            checkedItem = checked[i] && checkedItem < 0 ? i : checkedItem;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(mTitleRes);
        if (mMultiple) {
            builder.setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // This same array seeded the checkboxes, and the OK handler reads it rather
                    // than the list view.
                    checked[which] = isChecked;
                }
            }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The picked keys and labels are joined by ","; total has bit i set for entry i.
                    Set<Map.Entry<String, String>> picked = new LinkedHashSet<>();
                    StringBuilder keys = new StringBuilder();
                    StringBuilder names = new StringBuilder();
                    int total = 0;
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            Map.Entry<String, String> entry = mEntries.get(i);
                            picked.add(entry);
                            keys.append(keys.length() > 0 ? "," : "").append(entry.getKey());
                            names.append(names.length() > 0 ? "," : "").append(entry.getValue());
                            // Each checked position sets its own bit: entries 0 and 2 give 1 | 4 =
                            // 5.
                            total |= 1 << i;
                        }
                    }
                    pick(picked, keys.toString(), names.toString(), total);
                }
            });
        } else {
            builder.setSingleChoiceItems(labels, checkedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Map.Entry<String, String> entry = mEntries.get(which);
                    // Single mode passes the plain position as total, not a bit: position 2 gives
                    // 2, while in multiple mode the same entry gives 4.
                    pick(Collections.singleton(entry), entry.getKey(), entry.getValue(), which);
                }
            });
        }
        if (mHasCancelButton) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // cancel() rather than dismiss(), so onCancel runs and the listener gets
                    // back().
                    dialog.cancel();
                }
            });
        }
        AlertDialog dialog = builder.create();
        // Only outside taps are set here; whether back can close the picker is left to the
        // fragment's cancelable flag, set by the caller.
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        return dialog;
    }

    private void pick(Set<Map.Entry<String, String>> picked, String keys, String names, int total) {
        // The listener is kept in a local variable before the field is cleared. A cancel arriving
        // after the dismiss then finds null and does not also call back().
        OnMustacheDataPickedListener listener = mListener;
        mListener = null;
        dismissAllowingStateLoss();
        listener.onMustacheDataPicked(picked, keys, names, total);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached by back, by the Cancel button, or by an outside tap when that is allowed.
        if (mListener != null) {
            mListener.back();
        }
    }
}
