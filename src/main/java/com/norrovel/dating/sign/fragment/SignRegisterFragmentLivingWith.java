/*
 * Registration step whose only input is a read-only text field that opens a data-pick dialog over
 * the mustache manager's disability data. Either the text field or the input container opens the
 * dialog. A pick records the selected keys on that data object, fills the text with its
 * single-line summary, stores the total on the register bean and enables continue. Continue then
 * just advances the flow.
 */
package com.norrovel.dating.sign.fragment;

import android.view.View;

import com.norrovel.dating.lib.mustache.listener.OnMustacheDataPickedListener;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.sign.R;

import java.util.Map;
import java.util.Set;

public class SignRegisterFragmentLivingWith extends BaseSignRegisterFragment {

    private MustacheManager mMustacheManager = MustacheManager.getInstance();

    @Override
    protected void initUI() {
        tv_title.setText(R.string.label_living_with_title);
        tvContent.setHint(ViewUtils.getString(R.string.label_living_with));
        tvContent.setVisibility(View.VISIBLE);
        et_input.setVisibility(View.GONE);
        // Text can only be filled through the picker, and continue stays off until the first pick.
        setCanNotEdit();
        setCanContinue(false);
    }

    @Override
    protected void bt_nextClick() {
        callBack.OnContinueClick();
    }

    @Override
    protected void tvContentClick(){
        pickLivingWith();
    }

    private void pickLivingWith() {
        mMustacheManager.getDisability().showDataPickDialog(getFragmentManager(), R.string.label_living_with,
                false, true, new OnMustacheDataPickedListener() {
                    @Override
                    public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectItem, String selectedkeys,
                                                     String selectedValue, int livingWithTotal) {
                        mMustacheManager.getDisability().selected = selectedkeys;
                        // A selection equal to exactly "1003" shows an extra success toast; any
                        // other key string does not.
                        if ("1003".equals(selectedkeys)) {
                            ToastUtils.textToast(getContext(), R.string.tips_display_living_with, ToastUtils.TOAST_LEVEL_SUCCESS);
                        }
                        // The summary is built from livingWithTotal with ";" as the separator,
                        // then passed through liveWithNoParenthese before display.
                        String dataShow = mMustacheManager.getDisability().getAllMustacheDataSingleLine(livingWithTotal, ";", "");
                        tvContent.setText(StringUtils.liveWithNoParenthese(dataShow));
                        mRegisterBean.liveWithTotal=livingWithTotal;
                        // Continue is enabled on any pick, and bt_nextClick does no further
                        // checks.
                        setCanContinue(true);
                    }
                    @Override
                    public void back() {

                    }
                }, false, false, true);
    }

    @Override
    protected void cl_inputClick() {
        pickLivingWith();
    }

    @Override
    public void backPress() {
        super.backPress();
    }
}
