package com.norrovel.dating.lib.mustache.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.norrovel.dating.lib.mustache.listener.OnMustacheDataPickedListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Lists the entries of a dictionary; a tap picks one, closing without a tap calls back().
 */
public class MustachePickDialog extends DialogFragment {
    private int mTitleRes;
    private List<Map.Entry<String, String>> mEntries;
    private OnMustacheDataPickedListener mListener;

    public static MustachePickDialog newInstance(int titleRes, List<Map.Entry<String, String>> entries,
                                                 OnMustacheDataPickedListener listener) {
        MustachePickDialog dialog = new MustachePickDialog();
        dialog.mTitleRes = titleRes;
        dialog.mEntries = entries;
        dialog.mListener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] labels = new String[mEntries.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = mEntries.get(i).getValue();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitleRes)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map.Entry<String, String> entry = mEntries.get(which);
                        OnMustacheDataPickedListener listener = mListener;
                        mListener = null;
                        dismissAllowingStateLoss();
                        listener.onMustacheDataPicked(Collections.singleton(entry), entry.getKey(), entry.getValue(), which);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.back();
        }
    }
}
