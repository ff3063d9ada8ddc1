/*
 * Plain holder for a place: latitude and longitude as strings, country, state and city each in
 * several name fields, and a zip code. There are only getters, so apart from the position set by
 * the two-argument constructor, the code here never fills the fields.
 */
package com.norrovel.dating.lib.bean;

/**
 * A place: GPS position and, where known, its country, state and city.
 */
public class LocationBean {
    private String gps_latitude;
    private String gps_longitude;
    private String country;
    private String country_name;
    private String country_short_name;
    private String state;
    private String state_name;
    private String state_short_name;
    private String city;
    private String city_name;
    private String zip_code;

    public LocationBean() {
    }

    /**
     * Sets only the position; every other field stays null.
     */
    public LocationBean(String gps_latitude, String gps_longitude) {
        this.gps_latitude = gps_latitude;
        this.gps_longitude = gps_longitude;
    }

    public String getGps_latitude() {
        return gps_latitude;
    }

    public String getGps_longitude() {
        return gps_longitude;
    }

    public String getCountry() {
        return country;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getCountry_short_name() {
        return country_short_name;
    }

    public String getState() {
        return state;
    }

    public String getState_name() {
        return state_name;
    }

    public String getState_short_name() {
        return state_short_name;
    }

    public String getCity() {
        return city;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getZip_code() {
        return zip_code;
    }
}
