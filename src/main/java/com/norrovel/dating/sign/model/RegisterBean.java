/*
 * Holds the sign-up answers in one process-wide instance while the steps run;
 * HttpApiClient.register reads them through the getters and sends each non-null string as a form
 * part. Every field starts as null or 0, and clear puts all of them back to that state. Without a
 * call to clear, answers from an earlier sign-up stay in the shared instance.
 */
package com.norrovel.dating.sign.model;

import android.graphics.Bitmap;

/**
 * The answers of the sign-up steps, gathered until the account is created.
 */
public class RegisterBean {
    /**
     * Created eagerly once per process, so every step and register share the same answers.
     */
    private static final RegisterBean instance = new RegisterBean();

    private String email;
    private String password;
    private String nickname;
    /**
     * age is always sent, as a number; age_year, age_month and age_day are sent as strings and
     * left out of the request while null.
     */
    private int age;
    private String age_year;
    private String age_month;
    private String age_day;
    /**
     * gender and lookingfor are sent as their int values; since ints are never skipped, the 0 left
     * by clear is sent as well.
     */
    private int gender;
    private int lookingfor;
    private String income;
    /**
     * Public and written directly rather than through a setter; sent as live_with.
     */
    public int liveWithTotal;
    private String country;
    private String countryName;
    private String countryShortName;
    private String state;
    private String stateName;
    private String stateShortName;
    private String city;
    private String cityName;
    private String gps_zip;
    private String gps_lat;
    private String gps_lon;
    /**
     * picture_url is sent as a field whenever non-null, and a non-null photoBitmap is sent as a
     * JPEG part; both can go in one request.
     */
    private String picture_url;
    /**
     * The whole bitmap stays in memory until clear or a new set drops the reference.
     */
    private Bitmap photoBitmap;

    public static RegisterBean getInstance() {
        return instance;
    }

    public void clear() {
        // Chained assignment sets each listed field to null; after clear, for example, getEmail
        // returns null and register leaves email out of the form.
        email = password = nickname = age_year = age_month = age_day = income = null;
        country = countryName = countryShortName = state = stateName = stateShortName = null;
        city = cityName = gps_zip = gps_lat = gps_lon = picture_url = null;
        // The ints go back to 0, which register still sends; gender, for example, is sent as "0".
        age = gender = lookingfor = liveWithTotal = 0;
        photoBitmap = null;
    }

    /**
     * The username is the nickname chosen in its step.
     */
    public String getUsername() {
        // Same value as getNickname; register itself uses getNickname for the username field.
        return nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * The birth date parts are kept as strings and passed through unchanged.
     */
    public String getAge_year() {
        return age_year;
    }

    public void setAge_year(String age_year) {
        this.age_year = age_year;
    }

    public String getAge_month() {
        return age_month;
    }

    public void setAge_month(String age_month) {
        this.age_month = age_month;
    }

    public String getAge_day() {
        return age_day;
    }

    public void setAge_day(String age_day) {
        this.age_day = age_day;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getLookingfor() {
        return lookingfor;
    }

    public void setLookingfor(int lookingfor) {
        this.lookingfor = lookingfor;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryShortName() {
        return countryShortName;
    }

    public void setCountryShortName(String countryShortName) {
        this.countryShortName = countryShortName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getStateShortName() {
        return stateShortName;
    }

    public void setStateShortName(String stateShortName) {
        this.stateShortName = stateShortName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getGps_zip() {
        return gps_zip;
    }

    public void setGps_zip(String gps_zip) {
        this.gps_zip = gps_zip;
    }

    public String getGps_lat() {
        return gps_lat;
    }

    public void setGps_lat(String gps_lat) {
        this.gps_lat = gps_lat;
    }

    public String getGps_lon() {
        return gps_lon;
    }

    public void setGps_lon(String gps_lon) {
        this.gps_lon = gps_lon;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public Bitmap getPhotoBitmap() {
        return photoBitmap;
    }

    public void setPhotoBitmap(Bitmap photoBitmap) {
        this.photoBitmap = photoBitmap;
    }
}
