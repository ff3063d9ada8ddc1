/*
 * Registration step that lets the user pick one gender, either from a grid backed by GenderAdapter
 * or, when the sign_up_gender_more_than_three flag is set, from tag views inflated into the
 * inherited flow layout. Both pickers write the chosen key into selectedGender and enable the
 * continue button. The flow tags also record their key in selectDataSet so a repeat tap on the
 * current pick can be recognised. On continue the key is parsed into the register bean. Unless a
 * default looking-for gender is configured, the other value is then stored as looking-for and an
 * analytics event is logged.
 */
package com.norrovel.dating.sign.fragment;

import android.support.constraint.ConstraintSet;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.sign.R;
import com.norrovel.dating.sign.adapter.GenderAdapter;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SignRegisterFragmentGender extends BaseSignRegisterFragment {

    @BindViewById
    private GridView gvGender;
    @BindViewById
    private LinearLayout ll_gender;

    /**
     * Key of the chosen option. Empty means nothing is picked, which keeps continue disabled and
     * makes bt_nextClick show an error.
     */
    private String selectedGender = "";
    private MustacheManager mustacheManager;
    /**
     * Key/label pairs from the gender mustache cache. Keys are parsed as integers in bt_nextClick,
     * and values are shown as the tag text.
     */
    private List<Map.Entry<String, String>> mData;

    /**
     * Holds at most one key, because onClick clears it before adding a new one.
     */
    private Set<String> selectDataSet = new LinkedHashSet<>();

    @Override
    protected void initUI() {
        tv_title.setText(R.string.title_choose_gender);
        boolean isMoreThanThree = ViewUtils.getBoolean(R.bool.sign_up_gender_more_than_three);
        mustacheManager = MustacheManager.getInstance();
        cl_input.setVisibility(View.GONE);
        // Continue stays off until a pick is made in either picker.
        setCanContinue(false);
        mData = mustacheManager.getGender().getCacheDataList();
        if(isMoreThanThree){
            mFlowLayout.setVisibility(View.VISIBLE);
            ll_gender.setVisibility(View.GONE);
            // Re-anchors the top of the next button to the bottom of the flow layout so the button
            // sits beneath the tags.
            ConstraintSet set = new ConstraintSet();
            set.clone(clSign);
            set.connect(bt_next.getId(), ConstraintSet.TOP,mFlowLayout.getId(), ConstraintSet.BOTTOM);
            set.applyTo(clSign);
            makeFlowLayout(onClickListener);
        }else{
            ll_gender.setVisibility(View.VISIBLE);
        }
        // One column per option, so all entries share a single row; for example, 2 entries give 2
        // columns.
        gvGender.setNumColumns(mData.size());
        // The adapter receives the initial empty selection. The listener below updates this
        // fragment's field, then notifyDataSetChanged redraws the grid.
        final GenderAdapter adapter = new GenderAdapter(mContext, selectedGender);
        adapter.setOnItemClickListener(new GenderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String selectedGender) {
                SignRegisterFragmentGender.this.selectedGender = selectedGender;
                adapter.notifyDataSetChanged();
                setCanContinue(true);
            }
        });
        gvGender.setAdapter(adapter);

    }
    /**
     * Inflates one tag per mData entry and stores its key and label as view tags under
     * tagKey/tagValue, so the shared click listener can recover which option was tapped. Every tag
     * starts unchecked.
     */
    private void makeFlowLayout(final View.OnClickListener onClickListener){
        for (Map.Entry<String, String> item : mData) {
            LinearLayout rootLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_gender_tag, null,false);
            TextView textView = (TextView) ViewUtils.findViewById(rootLayout, R.id.tvOption);
            textView.setText(item.getValue());
            rootLayout.setTag(R.id.tagKey, item.getKey());
            rootLayout.setTag(R.id.tagValue, item.getValue());
            if (onClickListener != null) {
                rootLayout.setOnClickListener(onClickListener);
            }
            setChecked(textView, false);
            mFlowLayout.addView(rootLayout, null);
        }

    }

    /**
     * Only the background drawable switches between the selected and normal shapes; the text
     * colour is white in both states.
     */
    private void setChecked(TextView textView, boolean isChecked) {
        if (isChecked) {
            textView.setBackgroundResource(R.drawable.shape_gender_selected);
            textView.setTextColor(ViewUtils.getColor(R.color.white));
        } else {
            textView.setBackgroundResource(R.drawable.shape_gender_normal);
            textView.setTextColor(ViewUtils.getColor(R.color.white));
        }
    }


    /**
     * Single-choice handler for the flow tags. Tapping the tag already chosen returns early, so a
     * pick can be changed but not cleared. Tapping another tag clears the set, unchecks every tag
     * through resetAllTag, then checks this one and stores its key.
     */
    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = (String) v.getTag(R.id.tagKey);
            if(selectDataSet.contains(key)){
                return;
            }
            TextView textView = (TextView) ViewUtils.findViewById(v, R.id.tvOption);
            if (selectDataSet.contains(key)) {
                selectDataSet.remove(key);
                setChecked(textView, false);
                SignRegisterFragmentGender.this.selectedGender ="";
                setCanContinue(false);
            } else {
                selectDataSet.clear();
                resetAllTag();
                selectDataSet.add(key);
                setChecked(textView, true);
                SignRegisterFragmentGender.this.selectedGender =key;
                setCanContinue(true);
            }
        }
    };

    /**
     * Unchecks the tvOption text of every child of the flow layout. Children without that view are
     * skipped, and a null layout is a no-op.
     */
    private void resetAllTag() {
        if(mFlowLayout==null) return;
        int childCount = mFlowLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView textView = (TextView) ViewUtils.findViewById(mFlowLayout.getChildAt(i), R.id.tvOption);
            if(textView!=null){
                setChecked(textView, false);
            }
        }
    }

    @Override
    protected void bt_nextClick() {
        // An empty selection blocks progress with an error instead of continuing.
        if (TextUtils.isEmpty(selectedGender)) {
            showError("Please choose gender");
        } else {
            // parseInt needs the key to be a decimal integer; otherwise it throws
            // NumberFormatException.
            mRegisterBean.setGender(Integer.parseInt(selectedGender));
            String gender;
            // Without a configured default, gender 1 gives looking-for 2. Any other gender, for
            // example 2, gives looking-for 1 and logs "woman".
            if(!ViewUtils.getBoolean(R.bool.register_has_default_looking_for_gender)){
                // 1 = man, 2 = woman
                if(mRegisterBean.getGender() == 1) {
                    mRegisterBean.setLookingfor(2);
                    gender = "man";
                } else {
                    mRegisterBean.setLookingfor(1);
                    gender = "woman";
                }
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("Register_Fifth_Gender", gender);
                AnalyticsHelper.logEvent("Register_Fifth_Gender_Successful", eventMap);
            }else{
                // With a default configured, looking-for comes from a resource integer and no
                // gender event is logged here.
                mRegisterBean.setLookingfor(ViewUtils.getInteger(R.integer.register_looking_for_default_gender));
            }

            // Only reached with a non-empty selection.
            callBack.OnContinueClick();
        }
    }

    @Override
    public void backPress() {
        super.backPress();
    }

    @Override
    protected void onHiddenChanged() {
        super.onHiddenChanged();
        // On becoming visible, the button state is restored from selectedGender and a timed stay
        // event starts; hiding ends that same event.
        if (isVisible) {
            setCanContinue(!TextUtils.isEmpty(selectedGender));
            AnalyticsHelper.logEvent("Sign_Up_Fifth_Gender_Stay_Time", true);
        } else {
            AnalyticsHelper.endTimedEvent("Sign_Up_Fifth_Gender_Stay_Time");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
