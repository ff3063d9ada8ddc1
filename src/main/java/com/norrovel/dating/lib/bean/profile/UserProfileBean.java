package com.norrovel.dating.lib.bean.profile;

import com.norrovel.dating.lib.bean.BaseBean;

/**
 * A user's profile as the server describes it: the about texts.
 */
public class UserProfileBean extends BaseBean {
    private AboutBean about = new AboutBean();

    public AboutBean getAbout() {
        return about;
    }

    /** The five texts the user writes about themself. */
    public static class AboutBean {
        private String headline;
        private String about_me;
        private String about_my_match;
        private String firstidea;
        private String my_hobby;

        public String getHeadline() {
            return headline;
        }

        public String getAbout_me() {
            return about_me;
        }

        public String getAbout_my_match() {
            return about_my_match;
        }

        public String getFirstidea() {
            return firstidea;
        }

        public String getMy_hobby() {
            return my_hobby;
        }
    }
}
