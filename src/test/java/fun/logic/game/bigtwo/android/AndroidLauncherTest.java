/*
 * Exercises the Android-only jobs of the game through an AndroidLauncher that AndroidStart builds
 * before every test, with the game already created. The jobs covered are PNG text rendering, the
 * BIGTWO shared preferences, notifications, the install-referrer broadcast, the image picker,
 * sharing, the pop-up web view, the rate prompt, analytics and the version check. Notifications
 * are scheduled as alarms and shown by AndroidNotificationReceiver. Results are read through
 * Robolectric shadows: started intents, scheduled alarms, dialogs, posted notifications and log
 * lines under the analytics tag. Work posted to the main looper runs only when idle() drains it,
 * so most steps idle after acting. The alarm and the web view's close button arrive later, so
 * those waits poll with short sleeps.
 */
package fun.logic.game.bigtwo.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import fun.logic.common.libgdx.adapter.GameEventAdapter;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.analytic.Action;
import fun.logic.game.bigtwo.analytic.Category;
import fun.logic.game.bigtwo.analytic.SocialAction;
import fun.logic.game.bigtwo.analytic.SocialNetwork;
import fun.logic.game.bigtwo.preference.ReferralPreference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Android-only jobs, through AndroidLauncher (the game's GameEventAdapter and AnalyticAdapter)
 * and the app's receivers, with the game created on a 1280x720 screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android",
        qualifiers = "w1280dp-h720dp-land-mdpi")
public class AndroidLauncherTest {
    /**
     * The eight fixed bytes that begin every PNG file; decode checks a result's first bytes
     * against them before decoding it.
     */
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    private AndroidStart mStart;
    private AndroidLauncher mLauncher;

    /**
     * A fresh launcher per test, so settings, alarms and dialogs from one test are not seen by the
     * next.
     */
    @Before
    public void start() {
        mStart = AndroidStart.create();
        mLauncher = mStart.activity;
    }

    /**
     * Robolectric leaves work posted to the main looper pending until this drains it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap decode(byte[] png) {
        // A null result fails here. A result shorter than eight bytes would throw from arraycopy
        // instead of failing the signature check.
        assertNotNull(png);
        byte[] head = new byte[PNG_SIGNATURE.length];
        System.arraycopy(png, 0, head, 0, head.length);
        assertArrayEquals("a PNG", PNG_SIGNATURE, head);
        // Decoding only after the signature matches means the size checks below read a real
        // bitmap.
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void getTextRendersTheTextAsAPng() {
        Bitmap one = decode(mLauncher.getText("Big Two", 24, 0xFFFFFFFF, false, true));
        Bitmap longer = decode(mLauncher.getText("Big Two Big Two", 24, 0xFFFFFFFF, true, false));
        Bitmap twoLines = decode(mLauncher.getText("Big\nTwo", 24, 0xFFFFFFFF, false, false));

        // Both sides above 1 rule out an empty or 1x1 image.
        assertTrue(one.getWidth() > 1 && one.getHeight() > 1);
        assertTrue("longer text is wider", longer.getWidth() > one.getWidth());
        // The 2-pixel slack means that for a one-line height of 30, two lines need at least 58.
        assertTrue("each line adds its height", twoLines.getHeight() >= 2 * one.getHeight() - 2);
    }

    @Test
    public void settingsAreWrittenReadAndRemoved() {
        // An unset key reads as the empty string, not null, and removal returns it to that state.
        assertEquals("", mLauncher.readSetting("LAST_LOGIN"));
        mLauncher.writeSetting("LAST_LOGIN", "ig");
        assertEquals("ig", mLauncher.readSetting("LAST_LOGIN"));
        // writeSetting stores into the private "BIGTWO" shared preferences under the same key, so
        // other readers of that file see it.
        assertEquals("ig", mLauncher.getSharedPreferences("BIGTWO", Context.MODE_PRIVATE).getString("LAST_LOGIN", null));
        mLauncher.removeSetting("LAST_LOGIN");
        assertEquals("", mLauncher.readSetting("LAST_LOGIN"));
    }

    /**
     * Schedules through the game's adapter and waits for the alarm the background task sets.
     */
    private PendingIntent schedule(long when, String id, String title, String body) throws InterruptedException {
        // scheduleNotification returns before its alarm exists. The loop therefore polls the
        // shadow alarm manager up to 500 times, 10 ms apart (about five seconds), for an alarm
        // carrying this id.
        mLauncher.scheduleNotification(when, id, title, body);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mLauncher.getSystemService(Context.ALARM_SERVICE));
        for (int i = 0; i < 500; i++) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                Intent intent = shadowOf(alarm.operation).getSavedIntent();
                // Alarms are told apart by the ID_KEY extra of their saved broadcast intent, not
                // by trigger time or order.
                if (id.equals(intent.getStringExtra(AndroidNotificationReceiver.ID_KEY))) {
                    // The trigger time must equal the requested wall-clock time exactly, with type
                    // RTC, which does not wake the device.
                    assertEquals(when, alarm.getTriggerAtMs());
                    assertEquals(AlarmManager.RTC, alarm.getType());
                    // The PendingIntent is handed back so a test can send it as if the alarm had
                    // gone off.
                    return alarm.operation;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no alarm for " + id);
    }

    /**
     * The alarm goes off: its broadcast reaches AndroidNotificationReceiver.
     */
    private static void fire(PendingIntent alarm) throws Exception {
        // send() delivers the saved broadcast; the idle that follows lets the receiver run before
        // notifications are read.
        alarm.send();
        idle();
    }

    /**
     * Every notification posted through the application's notification manager, in posting order.
     */
    private static List<Notification> shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void aScheduledNotificationIsShownWhenItsAlarmGoesOff() throws Exception {
        // One minute ahead keeps the alarm in the future; the test fires it directly instead of
        // waiting.
        long when = System.currentTimeMillis() + 60000;
        PendingIntent alarm = schedule(when, "ENERGY", "Energy full", "Come back and play");
        // The alarm names AndroidNotificationReceiver as its explicit component.
        assertEquals(AndroidNotificationReceiver.class.getName(), shadowOf(alarm).getSavedIntent().getComponent().getClassName());

        fire(alarm);

        List<Notification> notifications = shown();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Energy full", shadowOf(notification).getContentTitle().toString());
        assertEquals("Come back and play", shadowOf(notification).getContentText().toString());
        assertNotNull(notification.contentIntent);

        // shown once: the id left the list
        fire(alarm);
        // Sending the same alarm again posts nothing new, so the count stays at 1.
        assertEquals(1, shown().size());
    }

    @Test
    public void aCancelledNotificationIsNotShown() throws Exception {
        PendingIntent alarm = schedule(System.currentTimeMillis() + 60000, "DAILY", "Daily sign-in", "Your reward is waiting");
        // Cancelling by id after the alarm is set is enough: the alarm still fires, but the
        // receiver posts nothing for it.
        mLauncher.cancelNotification("DAILY");

        fire(alarm);

        assertTrue(shown().isEmpty());
    }

    private static void referrer(String referrer) {
        // The install-referrer broadcast, addressed to this package, carries the referrer as a
        // URL-encoded extra.
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("referrer", referrer);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The receiver only runs once the main looper is idled.
        idle();
    }

    @Test
    public void theInstallReferrerKeepsAReferralCode() {
        // The encoded referrer reads utm_source=referral&utm_content=FRIEND42; with a referral
        // source, the utm_content value becomes the stored code.
        referrer("utm_source%3Dreferral%26utm_content%3DFRIEND42");

        assertEquals("FRIEND42", ReferralPreference.getReferralCode());
        // The still-encoded referrer is also logged to analytics as the campaign.
        assertTrue(logged(GoogleAnalytics.TAG, "campaign utm_source%3Dreferral%26utm_content%3DFRIEND42"));
    }

    @Test
    public void anInstallReferrerFromAnotherSourceKeepsNoCode() {
        // A non-referral source and then an empty referrer both leave the stored code null.
        referrer("utm_source%3Dgoogle%26utm_content%3DADS");
        referrer("");

        assertNull(ReferralPreference.getReferralCode());
    }

    /**
     * What the game's image picker listener got.
     */
    private static class Picked implements GameEventAdapter.ImagePickerListener {
        /**
         * Stays null unless an image was delivered; code and message hold the status that came
         * with the callback.
         */
        byte[] bytes;
        int code;
        String message;

        @Override
        public void onImagePicked(byte[] bytes, int code, String message) {
            this.bytes = bytes;
            this.code = code;
            this.message = message;
        }
    }

    private Intent browse(Picked picked) {
        // The requested size of 128 travels on the pick intent as both the outputX and outputY
        // extras.
        mLauncher.browse(picked, 128);
        // The pick is started for a result, so receiveResult can later answer that same intent.
        Intent pick = shadowOf(mLauncher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertEquals(128, pick.getIntExtra("outputX", 0));
        assertEquals(128, pick.getIntExtra("outputY", 0));
        return pick;
    }

    @Test
    public void aPickedImageReachesTheGameAsAPng() {
        Picked picked = new Picked();
        Intent pick = browse(picked);

        // A 128x128 bitmap in the "data" extra plays the cropped image the picker returns.
        Bitmap cropped = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xFF2E8B57);
        shadowOf(mLauncher).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // A delivered image comes with code 1 and an empty message; the bytes are the bitmap
        // re-encoded as a PNG of the same size.
        assertEquals(1, picked.code);
        assertEquals("", picked.message);
        Bitmap avatar = decode(picked.bytes);
        assertEquals(128, avatar.getWidth());
        assertEquals(128, avatar.getHeight());
    }

    @Test
    public void aCancelledOrUnreadablePickGivesNoImage() {
        Picked cancelled = new Picked();
        shadowOf(mLauncher).receiveResult(browse(cancelled), Activity.RESULT_CANCELED, null);
        assertNull(cancelled.bytes);
        // Cancelling gives code 2 and no bytes.
        assertEquals(2, cancelled.code);

        Picked unreadable = new Picked();
        // An OK result carrying no bitmap is reported differently from a cancel: no bytes, code
        // -90000 and a readable message.
        shadowOf(mLauncher).receiveResult(browse(unreadable), Activity.RESULT_OK, new Intent());
        assertNull(unreadable.bytes);
        assertEquals(-90000, unreadable.code);
        assertEquals("Unable to read the image.", unreadable.message);
    }

    @Test
    public void aReferralIsSharedAsText() {
        // The shared text is the message, " -> ", then the site with /big2/p/?code= and the code.
        // The same call logs an analytics event with action Share.
        mLauncher.sendReferralMessage("http://site.example", "Join me in Big Two", "FRIEND42");

        Intent share = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Join me in Big Two -> http://site.example/big2/p/?code=FRIEND42", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(logged(GoogleAnalytics.TAG, "&ea=Share"));
    }

    @Test
    public void anUrlOpensInThePopUpWebView() throws Exception {
        mLauncher.openWebURL("http://127.0.0.1/help.html");
        // openWebURL posts its work, so the dialog exists only after the idle.
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AndroidPopupWebView);
        assertTrue(dialog.isShowing());
        // The web view is child 0 and the close button child 2 of the first view in the dialog's
        // content; reordering the pop-up's layout breaks these lookups.
        ViewGroup layout = (ViewGroup) dialog.findViewById(android.R.id.content);
        ViewGroup frame = (ViewGroup) layout.getChildAt(0);
        WebView web = (WebView) frame.getChildAt(0);
        assertEquals("http://127.0.0.1/help.html", shadowOf(web).getLastLoadedUrl());
        // Pages load with JavaScript enabled.
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // the close button shows after three seconds, and closes the pop-up
        ImageView close = (ImageView) frame.getChildAt(2);
        assertEquals(View.GONE, close.getVisibility());
        // Polls up to 600 times, 10 ms apart (about six seconds), idling each time so the posted
        // show of the button can run.
        for (int i = 0; i < 600 && close.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(dialog.isShowing());

        // the same pop-up shows the next page
        mLauncher.openWebURL("http://127.0.0.1/news.html");
        idle();
        // A second URL reshows the closed dialog instead of creating one, and loads into the same
        // web view.
        assertTrue(ShadowDialog.getLatestDialog() == dialog && dialog.isShowing());
        assertEquals("http://127.0.0.1/news.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theRatePromptComesAtTheTenthLaunchThenOpensTheStorePage() {
        // the launcher's own start was the first launch
        mLauncher.showRateThisApp();
        idle();
        // Before the launch count reaches LAUNCH_TIMES, showRateThisApp shows no dialog.
        assertNull("not at the first launch", ShadowAlertDialog.getLatestAlertDialog());

        // Launches 2 to LAUNCH_TIMES are added here, so onStart runs LAUNCH_TIMES - 1 times and
        // the count reaches LAUNCH_TIMES.
        for (int launch = 2; launch <= AndroidRate.LAUNCH_TIMES; launch++) {
            AndroidRate.onStart(mLauncher);
        }
        mLauncher.showRateThisApp();
        idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Rate this app", shadowOf(dialog).getTitle().toString());
        // Accepting opens the store page for the ig package and marks the app as rated.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=fun.logic.game.bigtwo.android.ig", store.getDataString());

        // rated: never asked again
        ShadowAlertDialog.reset();
        // A further launch after rating still shows nothing, so the reset dialog record stays
        // null.
        AndroidRate.onStart(mLauncher);
        mLauncher.showRateThisApp();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * True when any log line under the tag contains the text; the tests read the analytics and
     * app-events layers this way.
     */
    private static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Analytics hits are the lines under the analytics tag that start with "hit ", in sending
     * order; other lines under the tag are skipped.
     */
    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GoogleAnalytics.TAG)) {
            if (item.msg.startsWith("hit ")) {
                hits.add(item.msg);
            }
        }
        return hits;
    }

    @Test
    public void analyticsCallsReachTheAnalyticsService() {
        // Clearing the log first means only these three calls' hits are counted.
        ShadowLog.clear();
        BigTwoGame.trackEvent(Category.Referral, Action.Share, "FRIEND42");
        BigTwoGame.trackScreen("Shop");
        BigTwoGame.trackSocial(SocialNetwork.Facebook, SocialAction.Share, "Game");

        List<String> hits = hits();
        assertEquals(3, hits.size());
        // the tracker of res/xml/global_tracker, with the version on categories and networks
        assertTrue(hits.get(0), hits.get(0).contains("&ec=Referral_1.4.32") && hits.get(0).contains("&ea=Share")
                && hits.get(0).contains("&el=FRIEND42") && hits.get(0).contains("&tid=UA-00000000-1"));
        // The screen name is sent as given, without the version suffix.
        assertTrue(hits.get(1), hits.get(1).contains("&cd=Shop") && hits.get(1).contains("&t=screenview"));
        assertTrue(hits.get(2), hits.get(2).contains("&sn=Facebook_1.4.32") && hits.get(2).contains("&t=social"));
    }

    @Test
    public void exceptionsAreReportedOncePerMethodAndPurchasesLoggedOncePerOrder() {
        ShadowLog.clear();
        // Two exceptions from the same method send one hit, and that hit reports the first
        // exception with its method, class and message.
        BigTwoGame.trackException("LoginScreen.render", new IllegalStateException("first"));
        BigTwoGame.trackException("LoginScreen.render", new IllegalStateException("second"));
        assertEquals(1, hits().size());
        assertTrue(hits().get(0).contains("&exd=LoginScreen.render:java.lang.IllegalStateException: first"));

        ShadowLog.clear();
        // Both calls for the same order id send an analytics hit. The "purchase 4.99 USD" line
        // under AppEvents appears once, so revenue logging is keyed on the order.
        BigTwoGame.trackProductPurchase("diamond_100", "GPA.1234", 4.99);
        BigTwoGame.trackProductPurchase("diamond_100", "GPA.1234", 4.99);
        assertEquals("each purchase hit is sent", 2, hits().size());
        assertTrue(hits().get(0).contains("&pa=purchase") && hits().get(0).contains("&ti=GPA.1234"));
        int purchases = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEvents")) {
            if (item.msg.equals("purchase 4.99 USD")) purchases++;
        }
        assertEquals("the order's revenue is logged once", 1, purchases);
    }

    @Test
    public void theVersionIsCheckedAndTheUpdateOpensTheStore() {
        assertEquals("1.4.32", mLauncher.getGameVersion());
        // Server versions of 49 and 48 pass and 50 fails, so the boundary lies between 49 and 50.
        assertTrue(mLauncher.checkGameVersion(49, ""));
        assertTrue(mLauncher.checkGameVersion(48, ""));
        assertFalse("a newer version on the server", mLauncher.checkGameVersion(50, ""));

        // clientUpdate opens the same store page as the rate prompt.
        mLauncher.clientUpdate();
        Intent update = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("market://details?id=fun.logic.game.bigtwo.android.ig", update.getDataString());
    }
}
