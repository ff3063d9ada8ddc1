/*
 * Holds the signed-in user as the server's JSON describes it, filled by Gson through field names.
 * It also holds values the app sets itself through the setters, such as the password, the Facebook
 * token, the IM token, the conflict flag and consent to the terms. RestClient's interceptor reads
 * session_id from the current user and sends it as a header on each request.
 */
package com.norrovel.dating.lib.bean.profile;

import com.norrovel.dating.lib.bean.BaseBean;

/**
 * The signed-in user as the server describes it, with what the app keeps beside it.
 */
public class UserBean extends BaseBean {
    private String usr_id;
    private String username;
    /**
     * Gson matches the JSON key real_username, not the accessor name, so renaming the field breaks
     * parsing. The same holds for facebook_id, facebook_token and agree_service_privacy.
     */
    private String real_username;
    private String password;
    private String gender;
    private String country_name;
    private String state_name;
    private String city;
    private String city_name;
    private String facebook_id;
    private String facebook_token;
    /**
     * When this is non-null, it goes out as the session_id header on every REST request.
     */
    private String session_id;
    private String im_token;
    private boolean golden;
    private boolean conflict;
    private boolean agree_service_privacy;
    /**
     * Starts as an empty albums object, so getComplete_profile_info never yields null for a
     * freshly made user.
     */
    private CompleteProfileInfoBean complete_profile_info = new CompleteProfileInfoBean();

    public String getUsr_id() {
        return usr_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRealUsername() {
        return real_username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGender() {
        return gender;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getState_name() {
        return state_name;
    }

    public String getCity() {
        return city;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getFacebookId() {
        return facebook_id;
    }

    public String getFacebookToken() {
        return facebook_token;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebook_token = facebookToken;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getIm_token() {
        return im_token;
    }

    public void setIm_token(String im_token) {
        this.im_token = im_token;
    }

    public boolean isGolden() {
        return golden;
    }

    public boolean isConflict() {
        return conflict;
    }

    public void setConflict(boolean conflict) {
        this.conflict = conflict;
    }

    public boolean isAgreeServiceAndPrivacy() {
        return agree_service_privacy;
    }

    public void setAgreeServiceAndPrivacy(boolean agree) {
        this.agree_service_privacy = agree;
    }

    public CompleteProfileInfoBean getComplete_profile_info() {
        return complete_profile_info;
    }
}
