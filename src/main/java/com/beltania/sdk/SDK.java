/*
 * Provides the static entry points a game calls into this SDK, plus a small per-activity instance
 * that owns the login and top-up managers. onCreate(Application) must run first, because it stores
 * the context in StaticHolder and creates tracker2, which almost every other static method reads.
 * On startup it checks the network and builds the Google Analytics tracker. It then posts to the
 * top-up switch URL, and the response callback copies server configuration into CacheVariable,
 * where later calls such as toFanPage, checkMaintenance and the maintenance sliders read it. Login
 * and top-up flows launch IGHelperActivity for a result, with the mode carried in the intent
 * flags. The SDK instance's onActivityResult hands those results to the lazily created managers.
 * Local notifications are both scheduled with AlarmManager and recorded in Sqlite, so they can
 * later be found and cancelled by request code.
 */
package com.beltania.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ads.InterstitialAd;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.beltania.common.app.StaticHolder;
import com.beltania.common.notification.LocalNotification;
import com.beltania.common.util.CacheVariable;
import com.beltania.common.util.Console;
import com.beltania.common.util.HttpPostObject;
import com.beltania.common.util.Res;
import com.beltania.common.util.Sqlite;
import com.beltania.common.util.Util;
import com.beltania.sdk.badgers.ShortcutBadger;
import com.beltania.sdk.callback.IGAuthManagerCallback;
import com.beltania.sdk.callback.IGTopupManagerCallback;
import com.beltania.sdk.model.IGLogin;
import com.beltania.sdk.model.IGTopup;
import com.beltania.sdk.util.Properties;
import com.beltania.sdk.widget.IGAdsActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SDK {

    /**
     * Set to true by goToIngameContactUs and by the More Games button, set to false by
     * webImageSliderSDK, and only logged by startActivityForWebSlider.
     */
    public static boolean app_end = false;
	// status
	public static String TAG = "igi.sdk";
	/**
	 * Starts as true, but every SDK constructor overwrites it from the debuggable bit of the host
	 * app's ApplicationInfo flags, so the most recently constructed instance decides the value for
	 * all callers.
	 */
	public static boolean debug = true;
    /**
     * Holds the last name passed to analytic_screenStart; analytic_screenEnd sends a hit only when
     * its name equals this value.
     */
    private static String lastScreen = "";
    public static int adsPercentage = 0;
    public static boolean facebookAdsError = false;
    private static String language = null;
    /**
     * Passed to GameImageSlider by webImageSliderSDK; the in-game variant below is passed by the
     * More Games button instead.
     */
    private static String gameMaintenance = "System maintenance. Your friends are also playing:";
    private static String gameMaintenanceInGame = "Had fun? There's more! ";
    /**
     * Written only by onCreate's network check and never reset there, so once it is true it stays
     * true for the life of the process.
     */
    private static boolean adsOn = false;
    public static final String BROADCAST_PAYMENT_COMPLETE = "BROADCAST_PAYMENT_COMPLETE";

    public static Activity contextAds;
	public static Context context;
	/**
	 * Call this from the Application's onCreate. The context goes into StaticHolder first because
	 * the network check, the tracker and the HTTP request below all read it back through
	 * StaticHolder.getContext().
	 */
	public static void onCreate(Application context) {
		// call onCreate in your Application class

		StaticHolder.setContext(context);

        // Any exception thrown during the network check is swallowed, so adsOn keeps its previous
        // value and startup continues to the analytics setup.
        try {

            ConnectivityManager cm = (ConnectivityManager) StaticHolder.getContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Counts as connected only when an active network exists and is connected or in the
            // middle of connecting.
            boolean isConnected = activeNetwork != null
                    && activeNetwork.isConnectedOrConnecting();
            boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

            boolean isMobileData = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
            if (isConnected) {

                if (isWiFi) {


                    Console.d("is connected to WIFI");

                    // adsOn becomes true only when the matching setting flag is also true. For
                    // example, on Wi-Fi with wifiSetting false the test is true == false, so adsOn
                    // stays unchanged.
                    if (isWiFi == wifiSetting) {
                        adsOn = true;
                    }

                } else if (isMobileData) {

                    Console.d("is connected to MobileData");
                    // Same rule for mobile data, keyed on mDataSetting.
                    if (isMobileData == mDataSetting) {
                        adsOn = true;
                    }


                }
            }

        } catch (Exception ec) {


        }

        // tracker2 must be assigned before analytic_onStart runs, because that method does nothing
        // while tracker2 is null.
        tracker2 = GoogleAnalytics.getInstance(StaticHolder.getContext())
                .newTracker(Res.getString("ga_trackingId"));
        tracker2.enableExceptionReporting(true);
        Console.e("NEW JAR v3.2.2 (2016/6/17)");
        analytic_onStart(StaticHolder.getContext());
        GoogleAnalytics.getInstance(StaticHolder.getContext()).getLogger()
                .setLogLevel(0);
        // The cached expiry value is read here only for logging; nothing in this method acts on
        // it.
        long magicnum_exp = CacheVariable.getMagicNumberExp();
        Console.d("magic no is " + magicnum_exp);
        Console.d("The current time in milli seconds is " + System.currentTimeMillis());

        // Without a connection no request is made, and values cached on an earlier run stay in
        // effect.
        if (Util.hasConnection()) {


            // Runs when the HTTP response arrives. A null result is ignored, and the cache is
            // updated only when err_code is 1.
            HttpPostObject.HttpResponseCallback callback = new HttpPostObject.HttpResponseCallback() {
                @Override
                public void onHttpResponse(HttpPostObject postObject, String result, int status) {
                    if (result == null) {
                        return;
                    }
                    try {
                        JSONObject jso = new JSONObject(result);
                        // A missing err_code throws JSONException, which the catch below prints;
                        // nothing is cached in that case.
                        int err_code = jso.getInt("err_code");

                        if (err_code == 1) {


                            // The flag is cleared before AlternateFileChecking, which sets it back
                            // to true only for a default APK that already has a license folder.
                            CacheVariable.setBoolean(CacheVariable.KEY_ALTERNATE_FALSE_FILE_EXISTS, false);
                            AlternateFileChecking();
                            // These four keys are required. Writes happen in order, so if, say,
                            // splash_urls is missing, the version, magic number and splash
                            // interval are already stored when the JSONException is thrown.
                            CacheVariable.setVersionNumber(jso.getJSONObject("data").getInt("version_android"));
                            CacheVariable.setMagicNumber(jso.getJSONObject("data").getLong("value"));
                            CacheVariable.setSplashNumber(jso.getJSONObject("data").getInt("splash_interval"));
                            CacheVariable.setSplashUrlList(jso.getJSONObject("data").getString("splash_urls"));

                            // Each optional key below is guarded by has(), so a missing one leaves
                            // the previously cached value in place.
                            if (jso.getJSONObject("data").has("game_website_url")) {

                                CacheVariable.setString(CacheVariable.KEY_WEBSITE_URL, jso.getJSONObject("data").getString("game_website_url"));
                            }

                            if (jso.getJSONObject("data").has("game_facebook_login_switch")) {
                                Console.d("facebook kanat");
                                CacheVariable.setString(CacheVariable.KEY_FB_LOGIN_SWITCH, jso.getJSONObject("data").getString("game_facebook_login_switch"));
                            }
                            if (jso.getJSONObject("data").has("game_admob_id")) {
                                CacheVariable.setString(CacheVariable.KEY_ADMOB_ID, jso.getJSONObject("data").getString("game_admob_id"));
                            }
                            if (jso.getJSONObject("data").has("game_ads_fb_id")) {
                                CacheVariable.setString(CacheVariable.KEY_ADS_FB_ID, jso.getJSONObject("data").getString("game_ads_fb_id"));
                            }
                            // Stored as an int, so this key must hold a number in the JSON or
                            // getInt throws, skipping this key and any that follow.
                            if (jso.getJSONObject("data").has("game_ads_fb_switch_percentage")) {
                                CacheVariable.setInt(CacheVariable.KEY_ADS_FB_SWITCH_PERCENTAGE, jso.getJSONObject("data").getInt("game_ads_fb_switch_percentage"));
                            }
                        }

                    } catch (JSONException e1) {

                        e1.printStackTrace();
                    }
                }
            };


            String game = Properties.getGameID();
            String appVersion = Integer.toString(Properties.getAppVersion());


            // The request identifies the game, the app version and the APK variant. The ip
            // parameter can be null when getLocalIpAddress finds no non-loopback address.
            HttpPostObject post = new HttpPostObject(Properties.getAPITopupSwitchURL(), callback, "");
            post.putParam("game", game);
            post.putParam("ip", getLocalIpAddress());
            post.putParam("appVersion", appVersion);
            post.putParam("otherAPK", Properties.getOtherApk());

            // Sent through Util.httpPost; the callback above runs when the response comes back,
            // after onCreate has returned.
            Util.httpPost(post);
        }


    }

	/**
	 * Call this from the Application's onTerminate. Analytics is stopped before
	 * StaticHolder.onDestroy, because analytic_onStop is given the StaticHolder context.
	 */
	public static void onTerminate() {
		// call onTerminate in your Application class
		analytic_onStop(StaticHolder.getContext());
		StaticHolder.onDestroy();
	}
    /**
     * Returns true in every case except a default APK with no license folder. Only a default APK
     * with an existing folder writes KEY_ALTERNATE_FALSE_FILE_EXISTS, which onCreate's callback
     * resets to false just before calling this.
     */
    public static Boolean AlternateFileChecking() {
        // For an alternate APK the license folder is created if missing;
        // otherwise an existing license folder is flagged in the cache.

        String destination = StaticHolder.getContext().getFilesDir().getAbsolutePath() + File.separator + "license";
        File projDir = new File(destination);
        Boolean alternateFalse = false;

        if (Properties.getOtherApk() != "Default") {

            if (!projDir.exists()) {

                projDir.mkdir();
                alternateFalse = true;
            } else {

                alternateFalse = true;
            }

        } else {


            if (projDir.exists()) {

                alternateFalse = true;
                CacheVariable.setBoolean(CacheVariable.KEY_ALTERNATE_FALSE_FILE_EXISTS, true);
            } else {

                alternateFalse = false;
            }
        }
        return alternateFalse;

    }

    public static com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    public static InterstitialAd InterstitialAd;
    public static AdRequest adRequest;

	/**
	 * Ad setup and display are delegated to IGAdsActivity; showAdsFromActivity returns whatever
	 * IGAdsActivity.showInterstitial reports.
	 */
	public static void initAdsFromActivity(Activity context) {
		IGAdsActivity.initAds(context);

	}


	public static boolean showAdsFromActivity() {
		return IGAdsActivity.showInterstitial();
	}
    public static boolean logout() {
        return CacheVariable.clear();
    }



	/**
	 * Returns the last token cached by CacheVariable; hasSession tests the same value for null.
	 */
	public static String getSessionID() {
		return CacheVariable.getLastToken();
	}

	/**
	 * Builds and returns a new empty list on every call.
	 */
	public static ArrayList<String> getGoogleAccounts() {

		ArrayList<String> accounts = new ArrayList<String>();
		return accounts;
	}



	/**
	 * Each shorter overload funnels into the five-argument version: platform defaults to all, and
	 * account and account_info default to null.
	 */
	public static void startActivityForLogin(Activity context, int REQUEST_CODE) {
		startActivityForLogin(context, REQUEST_CODE, LOGIN_PLATFORM.all, null,
				null);
	}

	public static void startActivityForLogin(Activity context,
			int REQUEST_CODE, LOGIN_PLATFORM platform) {
		startActivityForLogin(context, REQUEST_CODE, platform, null, null);
	}

	public static void startActivityForLogin(Activity context,
			int REQUEST_CODE, LOGIN_PLATFORM platform, String account) {
		startActivityForLogin(context, REQUEST_CODE, platform, account, null);
	}

    /**
     * One-shot form. It passes repeat false, a 1000 ms interval and a count of 0, which still end
     * up in the intent extras and the Sqlite row but play no part in scheduling.
     */
    public static void scheduleNotification(Context context, long scheduleTime, int reqCode, String title, String message,String className) {
        Console.d("notificaiton - no repeat");
        scheduleNotification(context, scheduleTime, reqCode, title, message, className, false, 1000, 0);
    }


/**
 * Builds the broadcast intent for LocalNotification, records the notification in Sqlite, then arms
 * the alarm. reqCode is both the stored id and the PendingIntent request code, so scheduling again
 * with the same reqCode updates the extras through FLAG_UPDATE_CURRENT and replaces the earlier
 * alarm.
 */
public static void scheduleNotification(Context context, long scheduleTime, int reqCode, String title, String message, String className, Boolean repeat, long repeatTime, int times) {

        Intent intent = new Intent(context, LocalNotification.class);
        // Lets the broadcast reach the app even when it is in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        intent.putExtra("TITLE_KEY", title);
        String id = Integer.toString(reqCode);
        String repCount = Integer.toString(times);
        intent.putExtra("ID_KEY", id);
        // The extras use mixed types: TIMESTAMP_KEY, ID_KEY and REPEAT_COUNT are strings,
        // REPEAT_DURATION is a long and REPEATING is an int of 0 or 1. The receiver must read each
        // one with the matching type.
        intent.putExtra("TIMESTAMP_KEY", "" + scheduleTime);
        intent.putExtra("BODY_KEY", message);
        intent.putExtra("CLASS_NAME", className);
        intent.putExtra("REPEAT_DURATION", repeatTime);
        intent.putExtra("REPEAT_COUNT", repCount);
        int repeating = 0;
        // repeat is a boxed Boolean, and a null value throws NullPointerException when it is
        // unboxed here.
        if (repeat) {
            repeating = 1;
        }
        intent.putExtra("REPEATING", repeating);

        Sqlite sqlite = new Sqlite(context);
        sqlite.insertNotification(scheduleTime, id, title, message, Integer.toString(repeating), className, repCount, repeatTime);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (repeat) {
            Console.d("notification - repeat call");
            // RTC_WAKEUP treats scheduleTime as wall-clock milliseconds and wakes the device. For
            // example, now+60000 with repeatTime 3600000 fires in one minute and then every hour.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, scheduleTime, repeatTime, alarmIntent);
        } else {
            Console.d("notification - normal call");
            alarmMgr.set(AlarmManager.RTC_WAKEUP, scheduleTime, alarmIntent);
        }

    }

    /**
     * Acts only when Sqlite has a row for this id. The cancel intent carries no extras, but
     * PendingIntent matching ignores extras, so the same receiver class and request code are
     * enough to match and cancel the scheduled alarm.
     */
    public static void clearNotification(Context context,int reqCode){
        Sqlite sqlite = new Sqlite(context);


        String id = Integer.toString(reqCode);
        if(sqlite.isNotificationExist(id)){
            Intent intentstop = new Intent(StaticHolder.getContext(), LocalNotification.class);
            PendingIntent senderstop = PendingIntent.getBroadcast(StaticHolder.getContext(),reqCode, intentstop,0);
            AlarmManager alarmManagerstop =(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManagerstop.cancel(senderstop);
            // The row is deleted only after the alarm is cancelled, so an id that is not in Sqlite
            // is never cancelled here.
            sqlite.deleteNotification(id);
        }

    }

    /**
     * Cancels every stored notification through clearNotification, which also deletes each row. A
     * reqCode value that is not an integer throws NumberFormatException and stops the loop.
     */
    public static void clearAllNotifications(Context context) {

        Sqlite sqlite = new Sqlite(context);
        List<Map<String, String>> notifications = sqlite.getNotifications();
        for (Map<String, String> map : notifications) {
            String reqCode = map.get("reqCode");
            clearNotification(context, Integer.parseInt(reqCode));
        }
    }




	/**
	 * Packs the login options into IGLogin and starts IGHelperActivity for a result. The result
	 * arrives in the caller's onActivityResult with REQUEST_CODE, and the instance
	 * onActivityResult passes it on to the managers.
	 */
	public static void startActivityForLogin(Activity context,
			int REQUEST_CODE, LOGIN_PLATFORM platform, String account,
			String account_info) {

        Date date = new Date();
        Console.e("delay log startActivityForLogin " + new Timestamp(date.getTime()));

		IGLogin params = new IGLogin();
		params.platform = platform;
		params.account = account;
		params.account_info = account_info;

		Intent intent = new Intent(context, IGHelperActivity.class);
		// setFlags replaces every flag bit on the intent, so the login mode is the only value the
		// flags field carries.
		intent.setFlags(FLAGS.LOGIN);
		intent.putExtra("params", params);
		context.startActivityForResult(intent, REQUEST_CODE);
	}

	public static void startActivityForTopup(Activity context,
			int REQUEST_CODE, long magic_num, String itemcode, String txn_id ,String cert, String serverid) {
		Log.e("igsdk", "startActivityForTopup");
			// A null or empty txn_id is only logged; the top-up still starts.
			if (txn_id == null || "".equals(txn_id)){
				Log.e("igsdk","order id == null");
			}

			IGTopup params = new IGTopup();
			// The cert argument is stored in the character_id field.
			params.character_id = cert;
			params.magic_num = magic_num;
			params.serverid = serverid;
			params.txn_id = txn_id;
			params.itemcode = itemcode;
            // The checkout event is sent before the activity starts; analytic_event skips it while
            // tracker2 is null.
            analytic_event(context, "Sales", "IniitateCheckout", itemcode, 1);
			Intent intent = new Intent(context, IGHelperActivity.class);
			intent.setFlags(FLAGS.TOPUP);
			intent.putExtra("params", params);
			context.startActivityForResult(intent, REQUEST_CODE);

	}

	/**
	 * Retry and item-code listing carry no params extra; only the flag value tells
	 * IGHelperActivity which flow to run.
	 */
	public static void startActivityToProcessPendingTransaction(Activity context, int REQUEST_CODE){
		Intent intent = new Intent(context, IGHelperActivity.class);
		intent.setFlags(FLAGS.TOPUP_RETRY);
		context.startActivityForResult(intent, REQUEST_CODE);
	}

	public static void startActivityToGetItemcodes(Activity context, int REQUEST_CODE){
		Intent intent = new Intent(context, IGHelperActivity.class);
		intent.setFlags(FLAGS.TOPUP_ITEMCODE);
		context.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Same params as startActivityForTopup except that itemcode is left unset, since the item is
	 * chosen inside the started activity.
	 */
	public static void startActivityForItemcodesSelection(Activity context, int REQUEST_CODE, long magic_num, String txn_id ,String cert, String serverid){
		IGTopup params = new IGTopup();
		params.character_id = cert;
		params.magic_num = magic_num;
		params.serverid = serverid;
		params.txn_id = txn_id;
		Intent intent = new Intent(context, IGHelperActivity.class);
		intent.setFlags(FLAGS.TOPUP_ITEMCODE_SELECT);
		intent.putExtra("params", params);
		context.startActivityForResult(intent, REQUEST_CODE);
	}

	public static void startActivityFromInGameContactUs(
			Activity context, int REQUEST_CODE_GO_BACK_TO_GAME) {



		Intent intent = new Intent(context, InGameContactUs.class);
		context.startActivityForResult(intent, REQUEST_CODE_GO_BACK_TO_GAME);
	}
	/**
	 * app_end is only logged here; this method does not change it.
	 */
	public static void startActivityForWebSlider(Activity context, int REQUEST_CODE_CLOSE_GAME ) {
		Console.d("going from here"+app_end);
		Intent intent = new Intent(context, GameImageSlider.class);
		context.startActivityForResult(intent, REQUEST_CODE_CLOSE_GAME);

	}

	/**
	 * True whenever CacheVariable holds a non-null last token. The value is static cache, so it is
	 * the same for every SDK instance.
	 */
	public boolean hasSession() {

		boolean result = false;
		if (CacheVariable.getLastToken() != null)
			result = true;
		return result;

	}

	public String getLastSessionUUID() {
		return CacheVariable.getLastToken();
	}

	private IGAuthManager authManager = null;

	/**
	 * Creates the manager once per SDK instance from the weakly held activity; later calls only
	 * swap the callback. If the reference was cleared first, by onDestroy or garbage collection,
	 * the manager is built with a null activity.
	 */
	public IGTopupManager getTopupManager(IGTopupManagerCallback callback) {
		if (topupManager == null)
			topupManager = new IGTopupManager(mContext.get(), callback);
		else
			topupManager.setCallback(callback);
		return topupManager;
	}

	/**
	 * Same lazy pattern as getTopupManager, so both managers share the activity captured by the
	 * constructor.
	 */
	public IGAuthManager getAuthManager(IGAuthManagerCallback callback) {
		if (authManager == null)
			authManager = new IGAuthManager(mContext.get(), callback);
		else
			authManager.setCallback(callback);
		return authManager;
	}



	public static Tracker tracker2;

	public static enum LOGIN_PLATFORM {
		fb, google, email, device, all
	}

	public static enum SCREENS {
		SDK_LOGIN, SDK_TOPUP
	}

	/**
	 * These request codes run consecutively from 6254 to 6260; the host app's own request codes
	 * must avoid this range.
	 */
	public final static int REQUEST_CODE_LOGIN = 6254;
	public final static int REQUEST_CODE_TOPUP = 6255;
	public final static int REQUEST_CODE_TOPUP_ITMECODES = 6256;
	public final static int REQUEST_CODE_TOPUP_RETRY = 6257;
	public final static int REQUEST_CODE_TOPUP_ITMECODES_SELECT = 6258;
	public final static int REQUEST_CODE_GO_BACK_TO_GAME = 6259;
	public final static int REQUEST_CODE_CLOSE_GAME = 6260;

	/**
	 * Both managers receive every result, and no request-code filtering happens here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (topupManager != null)
			topupManager.onActivityResult(requestCode, resultCode, data);
		if (authManager != null)
			authManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only the top-up manager gets onDestroy, and the activity reference is cleared first.
	 */
	public void onDestroy() {
		mContext.clear();
		if (topupManager != null)
			topupManager.onDestroy();
	}

	private IGTopupManager topupManager = null;
	private WeakReference<Activity> mContext = null;

	private final String classname = getClass().getSimpleName();

	/**
	 * FLAG_DEBUGGABLE is bit 2. For example, flags 0x6 masked with 2 gives 2, so debug becomes
	 * true. The mask changes only the local copy of the flags.
	 */
	public SDK(Activity context) {

		int flags = context.getApplicationInfo().flags;

		debug = (flags &= 2) != 0;
		mContext = new WeakReference<Activity>(context);
		System.gc();
	}



    public static void toFanPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses the game_website_url cached by onCreate's callback, falling back to the default
        // URL. NEW_TASK is needed because the app-level context is not an activity.
        intent.setData(Uri.parse(CacheVariable.getString(CacheVariable.KEY_WEBSITE_URL, "http://www.gamesite.example")));
        StaticHolder.getContext().startActivity(intent);
    }
    public static void toPlayStore() {
        try {


            // The app-level context set in onCreate is an Application, so NEW_TASK is required to
            // start an activity from it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + StaticHolder.getContext().getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            StaticHolder.getContext().startActivity(intent);

        } catch (ActivityNotFoundException e) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + StaticHolder.getContext().getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            StaticHolder.getContext().startActivity(intent);
        }
    }

    /**
     * Persists the incremented count before updating the launcher badge. For example, a stored 3
     * becomes 4 and the badge shows 4.
     */
    public static void shortcutbadger() {

        int badgeCount1 = CacheVariable.getInt(CacheVariable.KEY_SHORTCUT_BADGE, 0);
        // Increase badge count
        badgeCount1++;
        CacheVariable.setInt(CacheVariable.KEY_SHORTCUT_BADGE, badgeCount1);

        ShortcutBadger.with(StaticHolder.getContext()).count(badgeCount1);

    }

    /**
     * Resets both the stored count and the visible badge to zero.
     */
    public static void clearshortcutBadger() {

        CacheVariable.setInt(CacheVariable.KEY_SHORTCUT_BADGE, 0);
        int myCount1 = 0;
        ShortcutBadger.with(StaticHolder.getContext()).count(myCount1);
    }

    /**
     * Returns the first non-loopback address in interface enumeration order, which may be IPv6.
     * Returns null when none is found or when enumeration throws.
     */
    public static String getLocalIpAddress() {

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {

                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }
        return null;
    }

    /**
     * Reports true only when the package manager resolves the package; NameNotFoundException means
     * not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    /**
     * The context argument is not read. Starts a new Analytics session with a Start screen view,
     * turns on advertising-ID collection and turns off automatic activity tracking.
     */
    public static void analytic_onStart(Context context) {



            if (tracker2 != null) {

                tracker2.enableAdvertisingIdCollection(true);
                tracker2.enableAutoActivityTracking(false);
                tracker2.setScreenName("Start");
                tracker2.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
            }

    }


    /**
     * Builds a tracker for the same ID without storing it, so tracker2 itself is left as it was.
     */
    public static void analytic_onStop(Context context) {

        GoogleAnalytics.getInstance(context).newTracker(Res.getString("ga_trackingId"));
    }

    /**
     * tracker2 is used without a null check, so onCreate must have run. The name is remembered for
     * analytic_screenEnd.
     */
    public static void analytic_screenStart(Activity context, String name) {


        tracker2.setScreenName(name);
        tracker2.send(new HitBuilders.ScreenViewBuilder().build());

        lastScreen = name;


    }

    public static void analytic_screenEnd(Activity context, String name) {
        // name must be non-null. A mismatch with the last started screen sends nothing.
        if (name.equals(lastScreen)) {

            tracker2.setScreenName(name);
            tracker2.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Deprecated
    public static void analytic_exception(Context context,String threadname,
                                          Exception e, boolean isFatal) {



        // The description joins the thread name and the exception's toString, separated by a
        // space; tracker2 must be set.
        tracker2.send(new HitBuilders.ExceptionBuilder()
                .setDescription(
                        threadname + " " + e)
                .setFatal(isFatal).build());
    }

    /**
     * Does nothing until onCreate has created tracker2; activity is not read.
     */
    public static void analytic_event(Activity activity, String category,
                                      String action, String label, long value) {
        if (tracker2 != null) {


            tracker2.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value).build());


        }

    }

    public static void analytic_timing(Activity activity, String category,
                                       long loadtime, String name, String label) {

        if (tracker2 != null) {
            tracker2.send(new HitBuilders.TimingBuilder()
                    .setCategory(category)
                    .setValue(loadtime).setVariable(name)
                    .setLabel(label).build());



        }


    }

    /**
     * Sends three hits for one purchase: a transaction, an item with quantity 1, and an
     * enhanced-ecommerce screen view. currency must be non-null whenever tracker2 exists, because
     * it is uppercased first.
     */
    public static void analytic_purchases(Activity activity, String orderid,
                                          String currency, String itemcode, double price, String affiliate) {


        if (tracker2 != null) {
            currency = currency.toUpperCase();

            tracker2.send(
                    new HitBuilders.TransactionBuilder()

                            .setTransactionId(orderid) // Transaction ID.
                            .setAffiliation(affiliate) // Affiliation
                            .setRevenue(price) // Revenue.
                            .setTax(0).setShipping(0).setCurrencyCode(currency)
                            .build());
            tracker2.send(new HitBuilders.ItemBuilder()
                    .setTransactionId(orderid).setName("Product: " + itemcode)
                    .setSku(itemcode).setCategory("Game").setPrice(price)
                    .setQuantity(1).setCurrencyCode(currency).build());


            Product myProduct = new Product().setId(itemcode).setQuantity(1);

            // Setup the purchase action for this product.
            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE).setTransactionId(orderid).setTransactionAffiliation(affiliate).setTransactionRevenue(price);

            // Add the product and product action to the screen view hit.
            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().addProduct(myProduct).setProductAction(productAction);
            // The screen name stays set on the tracker, so later hits without their own screen
            // name report transaction.
            tracker2.setScreenName("transaction");
            tracker2.send(builder.build());


        }else{
            Console.e("SDK");
        }



    }


    /**
     * The price is truncated to a long, so 4.99 is sent as 4. tracker2 is used without a null
     * check.
     */
    public static void analytic_purchase(String  itemcode, double price) {


        tracker2.send(new HitBuilders.EventBuilder()
                .setCategory("Sales").setAction("PurchaseCompleted").setLabel(itemcode).setValue( Double.valueOf(price).longValue()).build());

    }

    public static void analytic_purchase_wallet(Intent purchaseData, Bundle skuDetails) {

    }

    public static void analytic_purchase_show() {
    }

    /**
     * The event value is fixed at 1; price and error are not sent.
     */
    public static void analytic_purchase_cancelled(String  itemcode, double price, int error) {
        if (tracker2 != null) {


            tracker2.send(new HitBuilders.EventBuilder()

                    .setCategory("Sales").setAction("PURCHASE_CANCELLED").setLabel(itemcode).setValue(1).build());
        }

    }

    public static void analytic_purchase_initiated(String  itemcode, double price) {

        // price is boxed to a non-null Double and no parameters are given, so fb_event takes its
        // value-only branch.
        fb_event("purchase_initiated",price,null);

    }


    /**
     * Initialises the Facebook SDK on every call, then picks the logEvent overload from which of
     * value and parameters are null; the four branches cover every combination.
     */
    public static void fb_event(String eventName, Double value, Bundle parameters){
        FacebookSdk.sdkInitialize(StaticHolder.getContext());
        AppEventsLogger facebook_logger = AppEventsLogger.newLogger(StaticHolder.getContext(),Properties.getFacebookAppID());
        if (value == null && parameters == null) {
            facebook_logger.logEvent(eventName);
        } else if (value != null && parameters == null)  {
            facebook_logger.logEvent(eventName,value);
        } else if (value == null && parameters != null) {
            facebook_logger.logEvent(eventName,parameters);
        } else if (value != null && parameters != null) {
            facebook_logger.logEvent(eventName,value,parameters);

        }
    }

    /**
     * Holds the most recently shown slider; each call to a slider method replaces it.
     */
    private static GameImageSlider gameImageSlider;

    // asks before leaving; exits the process unless more games are chosen
    public static void webImageSliderInGame(Activity context) {

        // The dialog appears only when in-game maintenance is flagged and checkMaintenance finds
        // both cached values. Otherwise the process exits immediately.
        boolean isMaintenanceOn = CacheVariable.getBoolean("KEY_MAINTENANCE_IN_GAME", false);
        if (isMaintenanceOn &&checkMaintenance()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Wait, there's more!");
            builder.setMessage("Confirm leaving?");

            builder.setPositiveButton("More Games", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    // More Games acts only when KEY_MAINTENANCE_AD is also true. Otherwise the
                    // dialog closes and the app keeps running.
                    boolean isMaintenanceOn = CacheVariable.getBoolean("KEY_MAINTENANCE_AD", false);
                    if (isMaintenanceOn) {
                        app_end = true;
                        gameImageSlider = new GameImageSlider(context, gameMaintenanceInGame);
                        gameImageSlider.show(CacheVariable.getString("KEY_MAINTENANCE_AD_URL", null));
                        SDK.analytic_event(context,"InGameMaintenance",
                                "MoreGames","ClickedMoreGamesButton",1);

                    }

                }
            });

            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    SDK.analytic_event(context,"InGameMaintenance",
                            "Exit","ClickedExitButton",1);
                    // killProcess ends the process, and System.exit(1) follows in case control
                    // returns.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            });
            builder.show();
        } else {

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);

        }
    }

    // shows the maintenance slider when maintenance ads are enabled
    public static void webImageSliderSDK(Activity context) {
        // Shows the slider only when the ad flag is set and both maintenance strings are cached;
        // app_end is cleared first.
        boolean isMaintenanceOn = CacheVariable.getBoolean("KEY_MAINTENANCE_AD",false);
        if (isMaintenanceOn && checkMaintenance()) {
            app_end = false;
            Console.d("called slider");

            gameImageSlider = new GameImageSlider(context, gameMaintenance);
            gameImageSlider.show(CacheVariable.getString("KEY_MAINTENANCE_AD_URL", null));

        }

    }

    /**
     * The activity argument is not read. The screen starts from the app-level context, which
     * requires NEW_TASK.
     */
    public static void goToIngameContactUs(Activity context) {

        app_end = true;
        Intent intent = new Intent(StaticHolder.getContext(), InGameContactUs.class);


        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StaticHolder.getContext().startActivity(intent);

    }




    public static void goToFacebookFanPage(Activity context) {
        try {
            // Locale strings have the form language_COUNTRY; only in_ID selects the Indonesian
            // page id.
            String language = getDeviceLanguage();
            if (language.equals("in_ID")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + Res.getString(Res.ig_sdk_gmId_indo)));
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + Res.getString(Res.ig_sdk_gmId_global)));
                context.startActivity(intent);
            }

        } catch (Exception e) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana"));
            context.startActivity(intent);
        }

    }

    /**
     * Starts IGFBDeepLinkActivity from the app-level context in a new task.
     */
    public static void checkDeeplinkData() {

        Intent intent = new Intent(StaticHolder.getContext(), IGFBDeepLinkActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StaticHolder.getContext().startActivity(intent);


    }
    public static boolean checkMaintenance() {
        Boolean maintenance = true;
        // Returns false if either KEY_MAINTENANCE_AD_URL or KEY_MAINTENANCE_AD_INFO is empty. For
        // example, a set URL with an empty INFO gives false.
        if ((CacheVariable.getString("KEY_MAINTENANCE_AD_URL", "").equals(""))||(CacheVariable.getString("KEY_MAINTENANCE_AD_URL", "")== null) ||
                (CacheVariable.getString("KEY_MAINTENANCE_AD_INFO", "").equals("")) || (CacheVariable.getString("KEY_MAINTENANCE_AD_INFO", "")== null)) {
            maintenance = false;

        }
            return maintenance;

        }


    /**
     * Detects Google Play services by package name alone; a missing package is logged and reported
     * as false.
     */
    public static boolean isGooglePlayServicesInstalled() {
        boolean installed =  false;

        try {
            ApplicationInfo info = StaticHolder.getContext().getPackageManager().getApplicationInfo("com.google.android.gms",0);
            Console.d("The package is ins "+info);
            installed = true;
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Console.d("error gps"+e.getMessage());
        }

        return installed;
    }

    public static void messenger(Activity context, String  gmId) {

        Uri uri = Uri.parse("fb-messenger://user/");
        uri = ContentUris.withAppendedId(uri, Long.parseLong(gmId));

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {

            // Falls back to the Messenger Play Store page, and shows a toast if no activity can
            // open that either.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.orca")));
            } catch (ActivityNotFoundException e1) {

                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Replaced on each appRequest or sendGameRequest call. The host activity must pass its results
     * to this CallbackManager for the dialog callbacks to fire.
     */
    public static CallbackManager callbackManager;
    public static GameRequestDialog requestDialog;

    public static void appRequest(Activity context) {

       FacebookSdk.sdkInitialize(context);
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        callbackManager = CallbackManager.Factory.create();
        String AppURl = "https://fb.me/YOUR_APP_LINK_ID";
        String previewImageUrl = "https://cdn.example/preview.png";

        // When the invite dialog cannot be shown, the method does nothing and gives no callback.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(AppURl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            AppInviteDialog appInviteDialog = new AppInviteDialog(context);
            appInviteDialog.registerCallback(callbackManager,
                    new FacebookCallback<AppInviteDialog.Result>() {
                        @Override
                        public void onSuccess(AppInviteDialog.Result result) {
                            Log.d("Invitation", "Invitation Sent Successfully");
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException e) {
                            Log.d("Invitation", "Error Occured");

                        }
                    });
            appInviteDialog.show(content);
        }



    }

    /**
     * Opens a chooser for a mailto: address with a fixed subject and body.
     */
    public static void sendEmail(Activity context, final String emailId) {


        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",emailId, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Game .....");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "This is to inform you");
        context.startActivity(Intent.createChooser(emailIntent, "Send email..."));

    }

    public static void sendGameRequest(Activity context) {


        FacebookSdk.sdkInitialize(context);
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        callbackManager = CallbackManager.Factory.create();
        // requestDialog is kept in a static field together with the new callbackManager that its
        // callbacks are registered on.
        requestDialog = new GameRequestDialog(context);
        requestDialog.registerCallback(callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {

                        Console.d("invFr success");
                        String recipient = result.getRequestRecipients().get(0);
                        Log.d("Recep", recipient);
                    }

                    @Override
                    public void onCancel() {
                        Console.d("invFr cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Console.d("invFr error");
                    }

                });


        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage("Come play this level with me")
                .build();
        requestDialog.show(content);
    }



    public static String getDeviceLanguage() {
        // Returns the default locale's toString, such as en_US, which goToFacebookFanPage compares
        // against in_ID.
        String deviceLanguage = Locale.getDefault().toString();
        Console.d("the default language is " + deviceLanguage);
        return deviceLanguage;
    }

    /**
     * Only logs the display name of the default time zone and returns nothing.
     */
    public static void getDeviceTimeZone() {
        final String tz = TimeZone.getDefault().getDisplayName();
        Console.d(tz);

    }



    ///Notifications

    public static List<Map<String,String>> getAllNotifications(Context context){
        // Each map is one stored notification; clearAllNotifications reads its reqCode key from
        // these same maps.
        List<Map<String,String>> notifications;
        Sqlite sqlite = new Sqlite(context);
        notifications = sqlite.getNotifications();
        return notifications;
    }

    /**
     * Compared against the detected network type in onCreate to decide adsOn.
     */
    private static boolean wifiSetting;
    private static boolean mDataSetting;

    private static ProgressDialog loadData;
    private static String result = null;
}
