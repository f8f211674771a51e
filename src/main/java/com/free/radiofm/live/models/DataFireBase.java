/*
 * Holds a configuration record made of an integer version and two nested groups. Each group has
 * three string values: banners, interstitials and a native entry. An instance can be built whole
 * with the three-argument constructor, or built empty and then filled through the setters. The
 * nested groups are static classes, so each can be created on its own without an enclosing
 * DataFireBase.
 */
package com.free.radiofm.live.models;

public class DataFireBase {
    /**
     * These fields are package-private, so classes in the same package can read and write them
     * directly without going through the setters.
     */
    int version;
    FacebookAds facebook;
    AdmobAds admob;



    /**
     * Leaves version at 0 and both groups null until setters run, so callers of getFacebook or
     * getAdmob must be ready for null.
     */
    public DataFireBase() {}

    /**
     * The third argument is stored in the field admob. All three arguments are kept by reference,
     * so later changes to the passed group objects show through this instance.
     */
    public DataFireBase(int version, FacebookAds facebook, AdmobAds admobAds) {
        this.version = version;
        this.facebook = facebook;
        this.admob = admobAds;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public FacebookAds getFacebook() {
        return facebook;
    }

    public void setFacebook(FacebookAds facebook) {
        this.facebook = facebook;
    }

    public AdmobAds getAdmob() {
        return admob;
    }

    public void setAdmob(AdmobAds admob) {
        this.admob = admob;
    }

    public static class FacebookAds{
        /**
         * Three fields are declared in one statement, and each stays null when the empty
         * constructor is used.
         */
        String banners, interstitials, native_Advanced;

        public FacebookAds() {
        }

        public FacebookAds(String banners, String interstitials, String native_Advanced) {
            this.banners = banners;
            this.interstitials = interstitials;
            this.native_Advanced = native_Advanced;
        }

        public String getBanners() {
            return banners;
        }

        public void setBanners(String banners) {
            this.banners = banners;
        }

        public String getInterstitials() {
            return interstitials;
        }

        public void setInterstitials(String interstitials) {
            this.interstitials = interstitials;
        }

        public String getNative_Advanced() {
            return native_Advanced;
        }

        public void setNative_Advanced(String native_Advanced) {
            this.native_Advanced = native_Advanced;
        }
    }

    public static class AdmobAds{

        /**
         * Same shape as FacebookAds, but the third value is named nativeads, so its getter name
         * differs from the one in the other group.
         */
        String banners, interstitials, nativeads;

        public AdmobAds() {
        }

        public AdmobAds(String banners, String interstitials, String nativeads) {
            this.banners = banners;
            this.interstitials = interstitials;
            this.nativeads = nativeads;
        }

        public String getBanners() {
            return banners;
        }

        public void setBanners(String banners) {
            this.banners = banners;
        }

        public String getInterstitials() {
            return interstitials;
        }

        public void setInterstitials(String interstitials) {
            this.interstitials = interstitials;
        }

        public String getNativeads() {
            return nativeads;
        }

        public void setNativeads(String nativeads) {
            this.nativeads = nativeads;
        }
    }
}
