/*
 * One shared, changeable holder for the profile from the latest Facebook log-in, read and written
 * through getInstance. Fields are set one by one and wiped together by clear; birthday, gender and
 * avator have setters but no getters.
 */
package com.norrovel.dating.lib.bean.facebook;

/**
 * The Facebook profile of the last Facebook login, kept for sign-up.
 */
public class FacebookBean {
    /**
     * Created along with the class, so getInstance never returns null.
     */
    private static final FacebookBean instance = new FacebookBean();
    private String facebook_id;
    private String name;
    private String email;
    private String birthday;
    private String gender;
    private String avator;
    private String facebook_token;

    public static FacebookBean getInstance() {
        return instance;
    }

    /**
     * Resets all seven fields to null in one chained assignment; the shared instance itself stays
     * the same.
     */
    public void clear() {
        facebook_id = name = email = birthday = gender = avator = facebook_token = null;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getFacebook_token() {
        return facebook_token;
    }

    public void setFacebook_token(String facebook_token) {
        this.facebook_token = facebook_token;
    }
}
