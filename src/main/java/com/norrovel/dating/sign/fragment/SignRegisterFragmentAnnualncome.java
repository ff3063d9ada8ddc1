/*
 * Annual income step, chosen from the income list in MustacheManager rather than typed. A pick
 * stores the item's key both as the list's selected value and in RegisterBean. showIncomeText then
 * shows the matching text and enables next only when a key is stored and the list exists. It runs
 * at init, after each pick and whenever the step is shown again.
 */
package com.norrovel.dating.sign.fragment;

import android.text.TextUtils;
import android.view.View;

import com.norrovel.dating.lib.mustache.listener.OnMustacheDataPickedListener;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.sign.R;
import com.norrovel.dating.sign.model.RegisterBean;

import java.util.Map;
import java.util.Set;

public class SignRegisterFragmentAnnualncome extends BaseSignRegisterFragment {

    private MustacheManager mMustacheManager = MustacheManager.getInstance();

    @Override
    protected void initUI() {
        setCanNotEdit();
        iv_income_down.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.tips_anuual_income);
        et_input.setHint(R.string.hint_click_to_select);
        showIncomeText();
    }

    @Override
    protected void bt_nextClick() {
        callBack.OnContinueClick();
    }

    @Override
    protected void cl_inputClick() {
            pickAnnualIncome();
    }

    @Override
    protected void et_inputClick() {
        pickAnnualIncome();
    }

    private void pickAnnualIncome() {
        // back() does nothing, so cancelling the picker keeps the earlier selection and button
        // state.
        mMustacheManager.getIncome().showDataPickDialog(getFragmentManager(), R.string.label_income, false, new OnMustacheDataPickedListener() {
            @Override
            public void onMustacheDataPicked(Set<Map.Entry<String, String>> item, String key, String valueName, int position) {
                mMustacheManager.getIncome().selected = key;
                RegisterBean.getInstance().setIncome(key);
                showIncomeText();
            }

            @Override
            public void back() {

            }
        }, false, false);
    }

    @Override
    protected void onHiddenChanged() {
        super.onHiddenChanged();
        if (isVisible) {
            showIncomeText();
        }
    }

    /**
     * An empty stored income or a null income list disables next; otherwise the stored key is
     * mapped to its display text.
     */
    private void showIncomeText() {
        if (TextUtils.isEmpty(RegisterBean.getInstance().getIncome())
                || mMustacheManager.getIncome() == null) {
            setCanContinue(false);
        } else {
            et_input.setText(mMustacheManager.getIncome().getData(mRegisterBean.getIncome()));
            setCanContinue(true);
        }
    }
}
