/*
 * Registration step for the genders the user wants to match, built like the gender step but backed
 * by the match-gender mustache data. The flow-layout tags act as a multi-select toggle and the
 * grid is single choice. Both feed the chosen keys into selectDataSet, whose size drives the
 * continue button. When a default looking-for gender is configured, continue stores the sum of the
 * selected keys on the register bean; otherwise this step leaves the bean's looking-for value
 * alone.
 */
package com.norrovel.dating.sign.fragment;

import android.support.constraint.ConstraintSet;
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

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SignRegisterFragmentLookingFor extends BaseSignRegisterFragment {

    @BindViewById
    private GridView gvGender;
    @BindViewById
    private LinearLayout ll_gender;

    private String selectedGender = "";
    private MustacheManager mustacheManager;
    private List<Map.Entry<String, String>> mData;

    /**
     * Selected option keys. Because this is a set, a second tap on a tag toggles it off rather
     * than counting the key twice.
     */
    private Set<String> selectDataSet = new LinkedHashSet<>();

    @Override
    protected void initUI() {
        tv_title.setText(R.string.title_looking_for);
        boolean isMoreThanThree = ViewUtils.getBoolean(R.bool.sign_up_gender_more_than_three);
        mustacheManager = MustacheManager.getInstance();
        cl_input.setVisibility(View.GONE);
        setCanContinue(false);
        // Keys are parsed as integers in bt_nextClick, so each must be a decimal number or
        // parseInt throws.
        mData = mustacheManager.getMatchGender().getCacheDataList();
        if(isMoreThanThree){
            mFlowLayout.setVisibility(View.VISIBLE);
            ll_gender.setVisibility(View.GONE);
            ConstraintSet set = new ConstraintSet();
            set.clone(clSign);
            set.connect(bt_next.getId(), ConstraintSet.TOP,mFlowLayout.getId(), ConstraintSet.BOTTOM);
            set.applyTo(clSign);
            makeFlowLayout(onClickListener);
        }else{
            ll_gender.setVisibility(View.VISIBLE);
        }
        // One grid column per option; for example, 3 entries give 3 columns in one row.
        gvGender.setNumColumns(mData.size());
        final GenderAdapter adapter = new GenderAdapter(mContext, selectedGender);
        adapter.setOnItemClickListener(new GenderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String selectedGender) {
                SignRegisterFragmentLookingFor.this.selectedGender = selectedGender;
                // The grid is single choice; its pick is the one key that bt_nextClick sums.
                selectDataSet.clear();
                selectDataSet.add(selectedGender);
                adapter.notifyDataSetChanged();
                setCanContinue(true);
            }
        });
        gvGender.setAdapter(adapter);

    }
    /**
     * Each tag carries its key under tagKey, which the toggle listener reads back to update
     * selectDataSet.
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
     * Only the background changes between states; the text stays white either way.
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
     * Multi-select toggle. A selected tag is removed and unchecked when tapped; otherwise it is
     * added and checked. Continue stays enabled while at least one key remains.
     */
    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = (String) v.getTag(R.id.tagKey);
            TextView textView = (TextView) ViewUtils.findViewById(v, R.id.tvOption);
            if (selectDataSet.contains(key)) {
                selectDataSet.remove(key);
                setChecked(textView, false);
            } else {
                selectDataSet.add(key);
                setChecked(textView, true);
            }
            setCanContinue(selectDataSet.size() > 0);
        }
    };

    /**
     * Unchecks every tag's text view and skips children without tvOption; does nothing without a
     * flow layout.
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
        // For example, selected keys "1" and "4" give looking-for 5. Without the flag nothing is
        // written here; in that case the gender step is what sets looking-for.
        if(ViewUtils.getBoolean(R.bool.register_has_default_looking_for_gender)) {
            // the looking-for value is the sum of the selected gender keys
            int sum = 0;
            for (String data : selectDataSet) {
                sum += Integer.parseInt(data);
            }
            // An empty set would give 0, but continue is disabled while the set is empty.
            mRegisterBean.setLookingfor(sum);
        }
        callBack.OnContinueClick();
    }

    @Override
    public void backPress() {
        super.backPress();
    }

    @Override
    protected void onHiddenChanged() {
        super.onHiddenChanged();
        // Becoming visible again restores the button from the set size. The timed event has the
        // same name as the gender step's.
        if (isVisible) {
            setCanContinue(selectDataSet.size() > 0);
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
