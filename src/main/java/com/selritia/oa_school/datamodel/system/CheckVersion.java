/*
 * Holds two UserBean records, privacy and user, each with display texts (text, remark,
 * disagreeConfirm), lower and upper version bounds for Android and iOS, and a numeric ver. Both
 * outer fields stay null until their setters run. The class only stores and returns these values
 * and never compares the bounds with each other or with ver.
 */
package com.selritia.oa_school.datamodel.system;

public class CheckVersion {
    private UserBean privacy;
    private UserBean user;

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public UserBean getPrivacy() {
        return privacy;
    }

    public void setPrivacy(UserBean privacy) {
        this.privacy = privacy;
    }

    /**
     * Static nested, so it can be built without a CheckVersion; the same shape serves both the
     * privacy and the user field.
     */
    public static class UserBean {
        private String disagreeConfirm;
        private String remark;
        private String text;
        /**
         * The version bounds are raw strings, so any ordering between them depends on how a caller
         * parses them, while ver is a long that reads as 0 when never set.
         */
        private String androidMinVer;
        private String androidMaxVer;
        private String iosMinVer;
        private String iosMaxVer;
        private long ver;


        public long getVer() {
            return ver;
        }

        public void setVer(long ver) {
            this.ver = ver;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getDisagreeConfirm() {
            return disagreeConfirm;
        }

        public void setDisagreeConfirm(String disagreeConfirm) {
            this.disagreeConfirm = disagreeConfirm;
        }

        public String getAndroidMinVer() {
            return androidMinVer;
        }

        public void setAndroidMinVer(String androidMinVer) {
            this.androidMinVer = androidMinVer;
        }

        public String getAndroidMaxVer() {
            return androidMaxVer;
        }

        public void setAndroidMaxVer(String androidMaxVer) {
            this.androidMaxVer = androidMaxVer;
        }

        public String getIosMinVer() {
            return iosMinVer;
        }

        public void setIosMinVer(String iosMinVer) {
            this.iosMinVer = iosMinVer;
        }

        public String getIosMaxVer() {
            return iosMaxVer;
        }

        public void setIosMaxVer(String iosMaxVer) {
            this.iosMaxVer = iosMaxVer;
        }
    }
}
