package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An input that, when allowed, offers the typed name completed with common e-mail domains.
 */
public class EmailAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    private static final String[] DOMAINS = {"@gmail.com", "@yahoo.com", "@hotmail.com", "@outlook.com"};
    private boolean mCanAutoComplete;

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
    }

    public void setCanAutoComplete(boolean canAutoComplete) {
        mCanAutoComplete = canAutoComplete;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!mCanAutoComplete) {
            return;
        }
        String typed = text.toString();
        int at = typed.indexOf('@');
        List<String> addresses = new ArrayList<>();
        for (String domain : DOMAINS) {
            String address = (at < 0 ? typed : typed.substring(0, at)) + domain;
            if (!typed.isEmpty() && address.startsWith(typed) && !address.equals(typed)) {
                addresses.add(address);
            }
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, addresses));
    }
}
