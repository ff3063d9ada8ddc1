package com.norrovel.dating.lib.bean.profile;

/**
 * The short profile of a user shown beside what they wrote.
 */
public class UserProfileItemBean {
    private String username;
    private String age;
    private String gender;
    private String city;
    private String state;
    private String country;
    /** "0" for a member, "1" for a guest. */
    private String isGuest;
    /** 1 when the user keeps the profile hidden in comments. */
    private int isProfileHiddenInProfileComments;
    private int profileHidden;
    private Picture picture;

    public String getUsername() {
        return username;
    }

    public String getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getIsGuest() {
        return isGuest;
    }

    public int getIsProfileHiddenInProfileComments() {
        return isProfileHiddenInProfileComments;
    }

    public int getProfileHidden() {
        return profileHidden;
    }

    public Picture getPicture() {
        return picture;
    }

    /** The user's main photo. */
    public static class Picture {
        private String icon;

        public String getIcon() {
            return icon;
        }
    }
}
