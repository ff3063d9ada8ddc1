/*
 * Sends a feedback message from a form with an e-mail field and a text field. The intent's extras
 * set whether the e-mail is required and which topic number is sent. Pressing send checks the
 * fields in order, shows the first problem in the inline error line, and otherwise posts the
 * message. A success shows a toast and closes the page. A server error shows its message inline,
 * and a network failure shows a toast, so the user can edit and retry.
 */
package com.norrovel.dating.basic.feedback;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.EmailAutoCompleteTextView;

import retrofit2.Call;

/**
 * Sends a message to the app's team. "is_email_requested" makes the e-mail field required;
 * "feedback_topic" says what the message is about.
 */
@BindLayoutById(layoutId = "activity_feedback")
public class FeedbackActivity extends ToolbarActivity {
    @BindViewById
    private EmailAutoCompleteTextView et_email;
    @BindViewById
    private EditText et_content;
    @BindViewById
    private TextView tv_error;

    private boolean isEmailRequested;
    private int topic;

    @Override
    protected void initTopBar() {
        // Clears the toolbar's own title so only the centered title shows.
        mToolbar.setTitle("");
        setCenterTitle(R.string.title_feedback);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void getExtraData() {
        // A missing extra leaves the e-mail optional and the topic at 0.
        isEmailRequested = getIntent().getBooleanExtra("is_email_requested", false);
        topic = getIntent().getIntExtra("feedback_topic", 0);
    }

    @Override
    protected void initUI() {
        et_email.setCanAutoComplete(true);
    }

    @OnClickEvent(ids = {"bt_send"})
    public void onSendClick(View v) {
        String email = et_email.getText().toString().trim();
        String content = et_content.getText().toString().trim();
        // The e-mail check runs first, so when both fields are empty and the e-mail is required,
        // only the e-mail error shows.
        if (isEmailRequested && TextUtils.isEmpty(email)) {
            showError(getString(R.string.tips_email_request));
            return;
        } else if (TextUtils.isEmpty(content)) {
            showError(getString(R.string.tips_feedback_content_request));
            return;
        }
        // An e-mail left blank while not required is still sent, as an empty string. INVISIBLE
        // rather than GONE keeps the error line's space, so the form does not shift.
        tv_error.setVisibility(View.INVISIBLE);
        RestClient.sendFeedback(email, topic, content).enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean result) {
                ToastUtils.textToast(R.string.tips_feedback_sent);
                finish();
            }

            @Override
            public void onError(BaseBean error) {
                showError(error.getErrmsg());
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                // The page stays open after a failure, so the typed text is kept for another try.
                super.onFailure(call, t);
                ToastUtils.textToast(R.string.request_failed);
            }
        });
    }

    private void showError(String error) {
        tv_error.setText(error);
        tv_error.setVisibility(View.VISIBLE);
    }
}
