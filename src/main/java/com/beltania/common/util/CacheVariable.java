/*
 * A static key-value cache over one SharedPreferences file named PREFERENCE. The file is fetched
 * from StaticHolder's context on every call, so that context must be set before any getter or
 * setter runs. Typed getters return the caller's default for absent keys, and setters commit
 * synchronously. The named accessors fix the key and default for each stored item. The magic
 * number, the item code list and the server list each have an expiry key, which their setters
 * stamp with the current time plus CACHE_TIME for comparison with the clock.
 */
package com.beltania.common.util;

import android.content.SharedPreferences;
import android.os.Build;

import com.beltania.common.app.StaticHolder;

public class CacheVariable {

    /**
     * Stored entries are found by these string values, not by the constant names. Changing a value
     * strands anything already saved under the old one.
     */
    public final static String PREFERENCE = "com.goplayplay.sdk";

    private static String KEY_LAST_USE_EMAIL = "KEY_LAST_USE_EMAIL";
    private static String KEY_LASTUID_TYPE = "KEY_LASTUID_TYPE";
    private static String KEY_TOKEN= "KEY_TOKEN";
    private static String KEY_LASTUID_INFO = "KEY_LASTUID_INFO";
    private static String KEY_SERVERLIST = "KEY_SERVERLIST";
    private static String KEY_SERVERLIST_EXP = "KEY_SERVERLIST_EXP";
    private static String KEY_MAGICNUMBER = "KEY_MAGICNUMBER";
    private static String KEY_VERSIONCNUMBER = "KEY_VERSIONCNUMBER";
    private static String KEY_MAGICNUMBER_EXP = "KEY_MAGICNUMBER_EXP";
    private static String KEY_ITEMCODELIST = "KEY_ITEMCODELIST";
    private static String KEY_ITEMCODELIST_EXP = "KEY_ITEMCODELIST_EXP";

    private static String KEY_LAST_ACCOUNT = "KEY_LAST_ACCOUNT";
    private static String KEY_HAS_TIE = "KEY_HAS_TIE";
    private static String KEY_HAS_GUEST_ACCOUNT = "KEY_HAS_GUEST_ACCOUNT";

    private static String KEY_LOGIN_COUNT= "KEY_LOGIN_COUNT";

    private static String KEY_SPLASH_MAGIC_NUMBER = "KEY_SPLASH_MAGIC_NUMBER";
    private static String KEY_SPLASH_URLS = "KEY_SPLASH_URLS";


    private static String KEY_GCM_RECIPIENT_ID = "KEY_GCM_RECIPIENT_ID";
    private static String KEY_GCM_RECIPIENT_VERSION = "KEY_GCM_RECIPIENT_VERSION";
    //keys for help, website and apk urls
    public static String KEY_HELP_URL="KEY_HELP_URL";
    public static String KEY_WEBSITE_URL="KEY_WEBSITE_URL";
    public static String KEY_APK_URL="KEY_APK_URL";
    //keys for facebook login permissions
    public static String KEY_FB_READ_PERMISSION="KEY_FB_READ_PERMISSION";
    public static String KEY_FB_WRITE_PERMISSION_TOKEN="KEY_FB_WRITE_PERMISSION_TOKEN";
    public static String KEY_FB_WRITE_PERMISSION_TOKEN_EXP="KEY_FB_WRITE_PERMISSION_TOKEN_EXP";
    //keys for mqtt
    public static String KEY_MQTT_CLIENTID="KEY_MQTT_CLIENTID";
    //key to hold the value of false alternate file state
    public static String KEY_ALTERNATE_FALSE_FILE_EXISTS ="KEY_ALTERNATE_FALSE_FILE_EXISTS";
    //key to hold the value of source of installation
    public static String KEY_SOURCE="KEY_SOURCE";
    //key to check whether shortcut badge required or not
    public static String KEY_SHORTCUT_BADGE="KEY_SHORTCUT_BADGE";
    //key to store admob id
    public static String KEY_ADMOB_ID = "KEY_ADMOB_ID";
    //key to store state of sim
    public static String KEY_SIM_STATE="KEY_SIM_STATE";
    //key to store facebook login switch
    public static String KEY_FB_LOGIN_SWITCH="KEY_FB_LOGIN_SWITCH";
    //key to store facebook AdsId
    public static String KEY_ADS_FB_ID="KEY_ADS_FB_ID";
    //key to store facebook ads percentage value
    public static String KEY_ADS_FB_SWITCH_PERCENTAGE ="KEY_ADS_FB_SWITCH_PERCENTAGE";
    //key for facebook ads timmer
    public static String KEY_FACEBOOK_ADS_TIMMER = "KEY_FACEBOOK_ADS_TIMMER";
    //key for checking network is wifi or not
    public static String KEY_NETWORK_WIFI= "KEY_NETWORK_WIFI";
    //key for checking network is 4G or not
    public static String KEY_NETWORK_4G= "KEY_NETWORK_4G";
    //key for admob ads timmer
    public static String KEY_NETWORK_WIFI_TIMMER = "KEY_NETWORK_WIFI_TIMMER";
    //key for admob ads timmer of 4g user
    public static String KEY_NETWORK_4G_TIMMER = "KEY_NETWORK_4GTIMMER";
    //key for facebook contact us id
    public static String KEY_CONTACT_US_FACEBOOK_ID = "KEY_FACEBOOK_CONTACT_US_ID";
    //key for email id in contact us
    public static String KEY_CONTACT_US_EMAIL = "KEY_CONTACT_US_EMAIL";
    //key to store boolean for ads active true or not. should ads show or not.
    public static String KEY_ADS_ACTIVE = "KEY_ADS_ACTIVE";
    //key to store boolean for facebook ads active. true or not.
    public static String  KEY_FB_ADS_ACTIVE = "KEY_FB_ADS_ACTIVE";
    //key to store for maintenance ad Image. so that if not connected to internet then show the image just cached.
    public static String KEY_MAINTENANCE_AD = "KEY_MAINTENANCE_AD";
    //key to store url for maintenance ad. where the ad is redirected.
    public static String KEY_MAINTENANCE_AD_URL = "KEY_MAINTENANCE_AD_URL";
    //key to store whether the advertisement is active or not
    public static String KEY_MAINTENANCE_AD_INFO = "KEY_MAINTENANCE_AD_INFO";
    //key to store whether to show advertisement or not in game
    public static String KEY_MAINTENANCE_IN_GAME = "KEY_MAINTENANCE_IN_GAME";


    /**
     * This is 15 minutes in milliseconds (1000 * 60 * 15 = 900000), the lifetime added to each
     * expiry stamp.
     */
    private static long CACHE_TIME = 1000 * 60 * 15;

    /**
     * The preferences are looked up on each call rather than held in a field. The mode flag is 4
     * when SDK_INT is above 8 and 0 otherwise.
     */
    private static SharedPreferences getSharePreferences() {
        int s = 0;
        if (Build.VERSION.SDK_INT > 8)
            s = 4;
        return StaticHolder.getContext().getSharedPreferences(PREFERENCE, s);
    }

    /**
     * Removes every key in this preference file, including the login, token and cache-expiry
     * entries, and returns whether the commit succeeded.
     */
    public static boolean clear() {
        SharedPreferences prefs = getSharePreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * The typed getters return defValue when the key is absent. Reading a key that was stored as
     * another type throws ClassCastException from SharedPreferences.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prefs = getSharePreferences();
        return prefs.getBoolean(key, defValue);
    }

    /**
     * commit() writes to storage before it returns, and its success result is discarded here.
     */
    public static void setBoolean(String key, boolean value) {
        SharedPreferences prefs = getSharePreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static int getInt(String key, int defValue) {
        SharedPreferences prefs = getSharePreferences();
        return prefs.getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        SharedPreferences prefs = getSharePreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static long getLong(String key, long defValue) {
        SharedPreferences prefs = getSharePreferences();
        return prefs.getLong(key, defValue);
    }

    public static void setLong(String key, long value) {
        SharedPreferences prefs = getSharePreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static String getString(String key, String defValue) {
        SharedPreferences prefs = getSharePreferences();
        return prefs.getString(key, defValue);
    }

    /**
     * A null value is skipped rather than stored, so passing null leaves the previous string in
     * place. Within this class, only clear() removes a string.
     */
    public static void setString(String key, String value) {
        if (value != null) {
            SharedPreferences prefs = getSharePreferences();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }


    //GCM API;
    public static int getGCMRecipientVersion() {
        return getInt(KEY_GCM_RECIPIENT_VERSION, 0);
    }

    public static void setGCMRecipientVersion(int num) {
        setInt(KEY_GCM_RECIPIENT_VERSION, num);
    }

    public static String getGCMRecipientID() {
        // Returns an empty string rather than null when unset, unlike the account, token and list
        // getters.
        return getString(KEY_GCM_RECIPIENT_ID, "");
    }

    public static void setGCMRecipientID(String id) {
        setString(KEY_GCM_RECIPIENT_ID, id);
    }



    public static String getLastUseEmail() {
        return getString(KEY_LAST_USE_EMAIL, "");
    }

    public static void setLastUseEmail(String pLastUseEmail) {
        setString(KEY_LAST_USE_EMAIL, pLastUseEmail);
    }

    public static boolean getHasGuestAccount() {
        return getBoolean(KEY_HAS_GUEST_ACCOUNT, false);
    }

    /**
     * Takes no argument and only ever stores true. Within this class the flag goes back to false
     * only through clear().
     */
    public static void setHasGuestAccount() {
        setBoolean(KEY_HAS_GUEST_ACCOUNT, true);
    }

    /**
     * Returns null when nothing has been saved; the string is stored as given, without parsing.
     */
    public static String getSplashUrlList() {
        return getString(KEY_SPLASH_URLS, null);
    }

    public static void setSplashUrlList(String pJason) {
        setString(KEY_SPLASH_URLS, pJason);
    }

    public static int getSplashNumber() {
        return getInt(KEY_SPLASH_MAGIC_NUMBER, 0);
    }

    public static void setSplashNumber(int pSplash) {
        setInt(KEY_SPLASH_MAGIC_NUMBER, pSplash);
    }

    public static int getLoginCount() {
        return getInt(KEY_LOGIN_COUNT, 0);
    }

    /**
     * Increments rather than sets: it reads the stored count (0 if absent) and writes it back plus
     * one, so three calls on a fresh store leave 3.
     */
    public static void setLoginCount() {
        int pLoginCount =getLoginCount();
        pLoginCount++;
        setInt(KEY_LOGIN_COUNT, pLoginCount);
    }

    public static int getVersionNumber() {
        return getInt(KEY_VERSIONCNUMBER, 0);
    }

    public static void setVersionNumber(int pVersionNumber) {
        setInt(KEY_VERSIONCNUMBER, pVersionNumber);
    }

    public static boolean getHasTie() {
        return getBoolean(KEY_HAS_TIE, false);
    }

    public static void setHasTie() {
        setBoolean(KEY_HAS_TIE, true);
    }

    /**
     * Returns 0 when never stamped, which is earlier than any current time.
     */
    public static long getMagicNumberExp() {
        return getLong(KEY_MAGICNUMBER_EXP, 0);
    }

    /**
     * This setter is private, so the expiry is written only as a side effect of setMagicNumber.
     */
    private static void setMagicNumberExp(long pExp) {
        setLong(KEY_MAGICNUMBER_EXP, pExp);
    }

    public static long getMagicNumber() {
        return getLong(KEY_MAGICNUMBER, 0);
    }

    /**
     * Stores the value and stamps a new expiry. For example, a call at 1,000,000 ms sets the
     * expiry to 1,900,000.
     */
    public static void setMagicNumber(long pMagicNumber) {
        setLong(KEY_MAGICNUMBER, pMagicNumber);
        setMagicNumberExp(System.currentTimeMillis() + CACHE_TIME);
    }

    public static long getItemCodeListExp() {
        return getLong(KEY_ITEMCODELIST_EXP, 0);
    }

    /**
     * This setter is private, like the magic-number expiry, so it is stamped only through
     * setItemCodeList.
     */
    private static void setItemCodeListExp(long pExp) {
        setLong(KEY_ITEMCODELIST_EXP, pExp);
    }

    public static long getServerListExp() {
        return getLong(KEY_SERVERLIST_EXP, 0);
    }

    /**
     * This setter is public, unlike the other expiry setters, so a caller can set the server-list
     * expiry apart from setServerList.
     */
    public static void setServerListExp(long pExp) {
        setLong(KEY_SERVERLIST_EXP, pExp);
    }

    public static String getItemCodeList() {
        return getString(KEY_ITEMCODELIST, null);
    }

    /**
     * setString skips a null list, but the expiry is still stamped again, so the old list counts
     * as fresh for another CACHE_TIME.
     */
    public static void setItemCodeList(String pJason) {
        setString(KEY_ITEMCODELIST, pJason);
        setItemCodeListExp(System.currentTimeMillis() + CACHE_TIME);
    }

    public static String getServerList() {
        return getString(KEY_SERVERLIST, null);
    }

    /**
     * The order matches setItemCodeList: the value is written first, then the expiry at now plus
     * CACHE_TIME. The expiry is stamped even when a null value is skipped.
     */
    public static void setServerList(String pJason) {
        setString(KEY_SERVERLIST, pJason);
        setServerListExp(System.currentTimeMillis() + CACHE_TIME);
    }

    /**
     * The last-used account, type, info and token are stored under separate keys and read back
     * independently. Their getters return null when unset.
     */
    public static void setLastUseUIDAccount(String pAccount) {
        setString(KEY_LAST_ACCOUNT, pAccount);
    }

    public static void setLastUseUIDType(String pType) {
        setString(KEY_LASTUID_TYPE, pType);
    }

    public static void setLastUseUIDInfo(String pInfo) {
        setString(KEY_LASTUID_INFO, pInfo);
    }

    public static void setCacheToken(String pToken) {
        setString(KEY_TOKEN, pToken);
    }

    public static String getLastUseUIDAccount() {
        return getString(KEY_LAST_ACCOUNT, null);
    }

    public  static String getLastToken(){
        return getString(KEY_TOKEN,null);
    }

    public static String getLastUseUIDType() {
        return getString(KEY_LASTUID_TYPE, null);
    }

    public static String getLastUseUIDInfo() {
        return getString(KEY_LASTUID_INFO, null);
    }

    /**
     * This backs the contact-us Facebook id; getFacebookGmId returns null until a non-null value
     * has been saved here.
     */
    public static void setFacebookGmId(String dummy){
        setString(KEY_CONTACT_US_FACEBOOK_ID, dummy);
    }
    public static String getFacebookGmId(){
        return getString(KEY_CONTACT_US_FACEBOOK_ID,null);
    }

    /**
     * Null is ignored here as in setString, and getContactusEmail returns null until a value has
     * been saved.
     */
    public static void setContactusEmail(String email){
        setString(KEY_CONTACT_US_EMAIL, email);
    }
    public static String getContactusEmail(){
        return getString(KEY_CONTACT_US_EMAIL,null);
    }

}
