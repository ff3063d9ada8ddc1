/*
 * Registration step for choosing a location. The input field asks for fine and coarse location
 * permission and then opens a location picker, whether the permission is granted or denied.
 * LocationDialogManager reports the chosen LocationBean back; it is copied into the register bean,
 * shown as a short label and used to enable continue. isRegionNone is the shared flag that keeps
 * continue off and makes the picker open automatically whenever the page becomes visible without a
 * region.
 */
package com.norrovel.dating.sign.fragment;

import android.Manifest;
import android.text.TextUtils;
import android.view.View;

import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.app.BasePermissionListener;
import com.norrovel.dating.lib.baseenum.PermissionEnum;
import com.norrovel.dating.lib.bean.LocationBean;
import com.norrovel.dating.lib.dialog.LocationChooseDialog;
import com.norrovel.dating.lib.manager.LocationDialogManager;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.sign.R;
import com.norrovel.dating.sign.model.RegisterBean;

import java.util.List;

public class SignRegisterFragmentLocation extends BaseSignRegisterFragment {

    private LocationDialogManager locationDialogManager;
    private LocationChooseDialog locationChooseDialog;
    /**
     * True until a location with a country is chosen or continue is pressed. It drives both the
     * button state and the automatic picker launch.
     */
    private boolean isRegionNone = true;

    @Override
    protected void initUI() {
        iv_right.setVisibility(View.VISIBLE);
        iv_location.setVisibility(View.VISIBLE);

        tv_title.setText(R.string.tip_register_location);
        et_input.setHint("Click on the select");

        setCanContinue(!isRegionNone);
        setCanNotEdit();

        // The manager is built once; later initUI calls reuse it and its callback.
        if (null == locationDialogManager) {
            locationDialogManager = new LocationDialogManager(
                    mActivity, new LocationDialogManager.LocationDialogChooseItem() {
                        @Override
                        public void chooseItem(LocationBean locationBean) {
                            // Only a location with a country fills the bean. The zip code is
                            // copied only for countries that isHasZipCode accepts.
                            if (!TextUtils.isEmpty(locationBean.getCountry())) {
                                isRegionNone = false;
                                mRegisterBean.setCountry(locationBean.getCountry());
                                mRegisterBean.setCountryName(locationBean.getCountry_name());
                                mRegisterBean.setCountryShortName(locationBean.getCountry_short_name());
                                mRegisterBean.setState(locationBean.getState());
                                mRegisterBean.setStateName(locationBean.getState_name());
                                mRegisterBean.setStateShortName(locationBean.getState_short_name());
                                mRegisterBean.setCity(locationBean.getCity());
                                mRegisterBean.setCityName(locationBean.getCity_name());
                                String country=locationBean.getCountry();
                                if(LocationChooseDialog.isHasZipCode(country)){
                                    mRegisterBean.setGps_zip(locationBean.getZip_code());
                                }
                                mRegisterBean.setGps_lat(locationBean.getGps_latitude());
                                mRegisterBean.setGps_lon(locationBean.getGps_longitude());
                                showRegion(mRegisterBean);
                                setCanContinue(true);
                            }else{
                               if(TextUtils.isEmpty( mRegisterBean.getCountryName())){
                                   isRegionNone = true;
                               }
                            }
                        }
                    });
        }
    }

    @Override
    protected void onHiddenChanged() {
        super.onHiddenChanged();
        if (isVisible) {
            AnalyticsHelper.logEvent("Sign_Up_Sixth_Location_Stay_Time", true);
        } else {
            AnalyticsHelper.endTimedEvent("Sign_Up_Sixth_Location_Stay_Time");
        }
    }

    @Override
    protected void tv_other_click() {
        super.tv_other_click();
    }

    @Override
    public void backPress() {
        super.backPress();
    }
    /**
     * Builds the label. State is the short name if present, else the full name, and null when no
     * state name exists. With a country set, city "Austin" and short state "TX" give "Austin, TX".
     * A state with no city gives just the state, and no state gives the country name even if a
     * city exists. Without a country the text is empty.
     */
    private void showRegion(RegisterBean registerBean){
        String showContent="";
        String country,state,city;
        country=registerBean.getCountryName();
        if (registerBean.getStateName() != null) {
            if(TextUtils.isEmpty( registerBean.getStateShortName())){
                state=registerBean.getStateName();
            }else{
                state=registerBean.getStateShortName();
            }
        }else{
            state=null;
        }
        city=registerBean.getCityName();
        if(!TextUtils.isEmpty(country)){
            if(!TextUtils.isEmpty(state)&&!TextUtils.isEmpty(city)){
                showContent=city+", "+state;
            }else if(!TextUtils.isEmpty(state)&&TextUtils.isEmpty(city)){
                showContent=state;
            }else if(!TextUtils.isEmpty(state)){
                showContent="";
            }else{
                showContent=country;
            }
        }else{
            showContent="";
        }
        et_input.setText(showContent);
    }

    @Override
    protected void et_inputClick() {
        cl_inputClick();
    }

    @Override
    protected void bt_nextClick() {
        AnalyticsHelper.logEvent("Register_Sixth_Location_Successful");
        // Clearing the flag means a later return to this page neither disables continue nor
        // reopens the picker.
        isRegionNone = false;
        callBack.OnContinueClick();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible with no region, the picker opens at once through the
        // same path as a tap.
        if (isVisibleToUser){
            setCanContinue(!isRegionNone);
            if (isRegionNone){
                et_inputClick();
            }
        }
    }

    @Override
    protected void cl_inputClick() {
        // Permission requests need the hosting BaseActivity; when there is no activity, nothing
        // happens.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (null == baseActivity) {
            return;
        }
        baseActivity.requestRunTimePermission(
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new BasePermissionListener(getContext()) {
                    // Granted, denied and below-target outcomes all open the picker, so the user
                    // can always choose by hand. The list variant of onGranted does nothing.
                    @Override
                    public void onGranted(List<String> deniedList) {

                    }

                    @Override
                    public void onGranted() {
                        pickRegion();
                    }

                    @Override
                    public void onDenied(List<String> deniedList) {
                        pickRegion();
                    }

                    @Override
                    public void onLessTarget() {
                        pickRegion();
                    }
                }, PermissionEnum.LOCATION
        );
    }

    private void pickRegion() {
        // Reads the RegisterBean singleton. With a country already set, the picker dialog opens
        // and honours the limit_country_in_register flag; otherwise selectLocationByGPS is called
        // instead.
        if(!TextUtils.isEmpty(RegisterBean.getInstance().getCountry())){
            locationChooseDialog = locationDialogManager.selectLocation(true, false,
                    ViewUtils.getBoolean(R.bool.limit_country_in_register));
        }else{
            locationDialogManager.selectLocationByGPS();
        }
    }
}
