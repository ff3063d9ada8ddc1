/*
 * An abstract base for one-field sign-up steps, built on a shared layout (getRegisterLayoutId)
 * whose views are bound by annotation. viewCreated fetches the shared RegisterBean and a progress
 * dialog, then calls the subclass's initUI. One click handler routes taps on the clear,
 * show-password, other, next, input and content views by id. Taps on next hide the error and the
 * keyboard before calling the subclass's bt_nextClick. setCanContinue, showTip and showError share
 * the next button, tip and error views: showError swaps the tip for the error and disables next.
 * The host activity is taken as the OnStepListener that subclasses call to move on.
 */
package com.norrovel.dating.sign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.EmailAutoCompleteTextView;
import com.norrovel.dating.lib.widget.FlowLayout;
import com.norrovel.dating.sign.R;
import com.norrovel.dating.sign.activity.SplashActivity;
import com.norrovel.dating.sign.listener.OnStepListener;
import com.norrovel.dating.sign.listener.SignModeListener;
import com.norrovel.dating.sign.model.RegisterBean;

public abstract class BaseSignRegisterFragment extends BaseFragment implements SignModeListener {

    protected static final String TAG = "BaseRegisterFragmentGemini";


    /**
     * Assigned in viewCreated from RegisterBean.getInstance(); each step writes its answer into
     * this object before calling callBack.OnContinueClick.
     */
    protected RegisterBean mRegisterBean;

    @BindViewById protected FlowLayout mFlowLayout;
    @BindViewById protected ImageView iv_clear;
    @BindViewById protected ImageView iv_see;
    @BindViewById protected ImageView iv_right;
    @BindViewById protected ImageView iv_location;
    @BindViewById protected ImageView iv_income_down;
    @BindViewById protected Button bt_next;
    @BindViewById protected LinearLayout ll_action;
    @BindViewById protected TextView tvContent;
    @BindViewById protected TextView tv_other;
    @BindViewById protected TextView tv_title;
    @BindViewById protected TextView tv_tip;
    @BindViewById protected TextView tv_error;
    @BindViewById protected LinearLayout cl_input;
    @BindViewById protected EmailAutoCompleteTextView et_input;
    @BindViewById protected RelativeLayout clear_rl;

    @BindViewById protected ConstraintLayout clSign;

    /**
     * Set in onAttach only if the host activity implements OnStepListener, otherwise it stays
     * null; subclasses call it without a null check.
     */
    protected OnStepListener callBack;
    protected CustomProgressDialog progressDialog;

    /**
     * Decides the tv_other label and whether tv_other_click sets a result code before finishing.
     */
    protected boolean isFaceBookLogin = false;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getRegisterLayoutId(), container, false);
    }

    /**
     * tv_other may not be bound yet when this runs, so onHiddenChanged and onResume set the same
     * label again once the view exists and is showing.
     */
    @Override
    public void setFaceBookLogin(boolean isFaceBookLogin) {
        this.isFaceBookLogin = isFaceBookLogin;
        if (isFaceBookLogin && tv_other != null) {
            tv_other.setText("Register with your email");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isFaceBookLogin
                && tv_other != null) {
            tv_other.setText("Register with your email");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && isFaceBookLogin
                && tv_other != null) {
            tv_other.setText("Register with your email");
        }
    }

    /**
     * Autocomplete is switched off before initUI so a subclass can turn it back on there; the
     * editor listener is added after initUI.
     */
    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        mRegisterBean = RegisterBean.getInstance();
        progressDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
        if (et_input != null) {
            et_input.setCanAutoComplete(false);
        }
        initUI();
        if (et_input != null) {
            et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_GO ||
                            actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_NEXT) {
                        // Keyboard go, done and next actions are sent through the next button's
                        // click handler, so they run the same path as a tap, and only while the
                        // button can be tapped.
                        if (bt_next.isClickable()) {
                            bt_next.callOnClick();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * false sets alpha to 0.5 and makes next unclickable; true restores full alpha and swaps a
     * visible error back to the tip. false leaves tip and error as they are, so showError's state
     * survives.
     */
    protected void setCanContinue(boolean flag) {
         if (bt_next != null) {
             bt_next.setAlpha(flag ? 1.0f : 0.5f);
             bt_next.setClickable(flag);
         }
        if (flag) {
            if (tv_error != null) {
                tv_error.setVisibility(View.GONE);
            }
            if (tv_tip != null) {
                tv_tip.setVisibility(View.VISIBLE);
            }
        }
    }

    protected abstract void bt_nextClick();
    protected abstract void initUI();

    /**
     * Rapid repeat taps are dropped by ViewUtils.isFastClick before any dispatch, so one fast
     * double tap on next runs bt_nextClick once.
     */
    @OnClickEvent(ids = {"cl_input","iv_clear", "clear_rl", "iv_see","tv_other","bt_next","et_input","tvContent"})
    public void onClickEvent(View view){
        if (ViewUtils.isFastClick()){
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.cl_input) {
            cl_inputClick();
        } else if (viewId == R.id.iv_clear || viewId == R.id.clear_rl) {
            // Clearing empties the text, disables next and re-shows the current tip text, which
            // also hides any error.
            et_input.getText().clear();
            setCanContinue(false);
            showTip(tv_tip.getText().toString());
        } else if (viewId == R.id.iv_see) {
            // The selected state doubles as the visibility flag: selected shows the text plainly,
            // unselected masks it.
            iv_see.setSelected(!iv_see.isSelected());
            if (iv_see.isSelected()) {
                et_input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                et_input.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Changing the transformation method moves the cursor, so it is put back at the end of
            // the text.
            String str = et_input.getText().toString();
            if (!TextUtils.isEmpty(str)) //setSelection()中参数不能大于文本长度
                et_input.setSelection(str.length());
        } else if (viewId == R.id.tv_other) {
            tv_other_click();
        } else if (viewId == R.id.bt_next) {
            // The tip is restored before the subclass validates, so an error raised inside
            // bt_nextClick replaces it again.
            tv_error.setVisibility(View.GONE);
            tv_tip.setVisibility(View.VISIBLE);
            ScreenUtils.hideSoftKeyboardIfShow(getActivity());
            bt_nextClick();
        } else if (viewId == R.id.et_input) {
            et_inputClick();
        }else if (viewId == R.id.tvContent) {
            tvContentClick();
        }
    }

    protected void tvContentClick() {

    }

    protected void et_inputClick() {

    }

    protected void tv_other_click() {
        // Result code RESULT_CODE_FB is set only when this is not a Facebook login. The activity
        // finishes in both cases.
        if (!isFaceBookLogin) getActivity().setResult(SplashActivity.RESULT_CODE_FB);
        getActivity().finish();
    }

    public void backPress() {}

    /**
     * Also disables next; it stays disabled until something calls setCanContinue(true), for
     * example a text watcher after the user edits.
     */
    public void showError(String errorMsg) {
        if (tv_error != null) {
            tv_error.setText(errorMsg);
            tv_error.setVisibility(View.VISIBLE);
        }
        if (tv_tip != null) {
            tv_tip.setVisibility(View.GONE);
        }
        setCanContinue(false);
    }

    /**
     * The int is a string resource id, resolved through ViewUtils.getString.
     */
    public void showError(int errorMsg) {
        showError(ViewUtils.getString(errorMsg));
    }

    protected void showTip(int tipMsg) {
        showTip(ViewUtils.getString(tipMsg));
    }

    /**
     * Unlike showError, this does not change the next button, and it needs tv_tip and tv_error to
     * be bound since neither is null-checked.
     */
    protected void showTip(String tipMsg) {
        tv_tip.setVisibility(View.VISIBLE);
        tv_tip.setText(tipMsg);
        tv_error.setVisibility(View.GONE);
    }

    /**
     * Default: focus the field and open the keyboard. Picker steps override this to open a dialog
     * instead.
     */
    protected void cl_inputClick() {
        et_input.requestFocus();
        ScreenUtils.showSoftKeyboard(mContext);
    }



    /**
     * A ClassCastException is only printed, leaving callBack null when the activity is not an
     * OnStepListener.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try{
            callBack = (OnStepListener)activity;
        }catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    protected void showRequestFail(){
        ToastUtils.textToast(R.string.request_failed);
    }

    /**
     * The field stops taking focus or keyboard input, and the container becomes focusable, so taps
     * go to cl_input, which picker steps route to their dialogs.
     */
    public void setCanNotEdit(){
        et_input.setFocusable(false);
        et_input.setFocusableInTouchMode(false);
        et_input.setInputType(InputType.TYPE_NULL);
        cl_input.setFocusable(true);
        cl_input.setFocusableInTouchMode(true);
    }

    /**
     * 软键盘显示与隐藏
     *
     * @param isShow
     */
    public void onSoftKeyboardChange(boolean isShow) {

    }

    /**
     * Subclasses may return another layout, which needs the same view ids for binding and for the
     * click dispatch.
     */
    protected int getRegisterLayoutId(){
        return R.layout.fragment_sign_register_base;
    }
}
