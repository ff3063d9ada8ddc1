package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.norrovel.dating.lib.R;

/**
 * A text field that, once {@link #setCanAutoComplete(boolean)} is on, offers the typed name with
 * each domain of the email_domains resource ("ann" or "ann@g" offers "ann@gmail.com").
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {
    private boolean mCanAutoComplete = false;
    private ArrayAdapter<String> mAdapter;

    public EmailAutoCompleteTextView(Context context) {
        super(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanAutoComplete(boolean canAutoComplete) {
        mCanAutoComplete = canAutoComplete;
        if (canAutoComplete && mAdapter == null) {
            mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line);
            setThreshold(1);
            setAdapter(mAdapter);
        }
    }

    /**
     * Fills the suggestions with the name before '@' and every domain, then filters them by the
     * text.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (!mCanAutoComplete) {
            return;
        }
        String name = text.toString();
        int at = name.indexOf('@');
        if (at >= 0) {
            name = name.substring(0, at);
        }
        mAdapter.clear();
        if (!name.isEmpty()) {
            for (String domain : getResources().getStringArray(R.array.email_domains)) {
                mAdapter.add(name + "@" + domain);
            }
        }
        super.performFiltering(text, keyCode);
    }
}
