/*
 * Runs the Big Two game as an Android activity and acts as its platform adapter for purchases,
 * image picking, text rendering, settings, local notifications and file housekeeping. onCreate
 * picks a flavor from the package name, builds the game, registers the Facebook callback and binds
 * the Play billing service. Results from every launched activity come back through
 * onActivityResult, which routes them by request code to the stored topup, image or login
 * listener. Purchase records live in an in-memory map, and scheduled notification ids live in a
 * map mirrored to a file; the instance lock guards both. Pausing arms a five-minute exit, and a
 * later resume disarms it by changing the session id.
 */
package fun.logic.game.bigtwo.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.android.vending.billing.IInAppBillingService;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.Pixmap;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.beltania.sdk.SDK;
import com.beltania.sdk.model.IGLoginResult;
import com.beltania.sdk.model.IGTopupResult;

import fun.logic.common.libgdx.adapter.GameEventAdapter;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.util.AsyncTask;
import fun.logic.common.util.io.Encoder;
import fun.logic.common.util.io.FileUtils;
import fun.logic.common.util.io.Serializer;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.analytic.Action;
import fun.logic.game.bigtwo.analytic.Category;
import fun.logic.game.bigtwo.asset.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidLauncher extends AndroidApplication implements GameEventAdapter {
    public static final String TOPUP_CACHE_FILE = "TOPUP";
    private static final Logger logger = LoggerFactory.getLogger(AndroidLauncher.class);
    /**
     * Identifies the current foreground period; onResume replaces it, so any KillApp task created
     * with an older value finds a mismatch and does nothing.
     */
    private static String mSession = UUID.randomUUID().toString();
    /**
     * File name under the working directory's data folder where the notification map is
     * serialized.
     */
    public static final String NOTIFICATION_CACHE_FILE = "NOTIFY";
    /**
     * Set when the billing service connects and cleared on disconnect; consume calls through it to
     * consume purchases.
     */
    private IInAppBillingService mService = null;
    private ServiceConnection mServiceConn = null;
    /**
     * Listener of the most recent topup; onActivityResult reports each outcome to it with status 1
     * on success, -90000 on failure, and 2 when the Play result is not OK or is incomplete.
     */
    private TopupListener mLastTopupListener = null;
    private ImagePickerListener mImagePickerListener = null;
    private boolean mPaused = false;
    /**
     * Single thread that runs the delayed KillApp tasks scheduled from onPause.
     */
    private ScheduledExecutorService mInactiveDetector = Executors.newSingleThreadScheduledExecutor();
    private CallbackManager mFBCallbackManager = null;
    /**
     * Purchase records keyed by developer payload, each holding a PurchaseInfo as JSON until
     * consume removes it; onGameStarted replaces the map with an empty one.
     */
    private Map<String , String> mTopupCache = new HashMap<>();
    /**
     * Scheduled notification ids; stays null until onGameStarted loads it from disk or a set or
     * remove call creates it empty.
     */
    private Map<String , String> mNotificationCache = null;
    private AndroidPopupWebView mPopupWebView = null;
    private Analytic mAnalytics = null;
    private AndroidFacebookAdapter mFBAdapter = null;

    /**
     * Always returns true; synchronized like the other cache accessors, so background consume
     * tasks and the UI thread never touch the map at the same time.
     */
    private synchronized boolean removeTopupLog(final String key){
        mTopupCache.remove(key);
        return true;
    }

    private synchronized String getTopupLog(final String key){
        return mTopupCache.get(key);
    }

    /**
     * Stores the JSON-encoded purchase under its key, replacing any earlier entry for the same
     * key, and always returns true.
     */
    private synchronized boolean setTopupLog(final String key , final String encoded){
        mTopupCache.put(key , encoded);
        return true;
    }

    /**
     * Adds the id and rewrites the whole map to the data file, so after a successful call the file
     * mirrors memory; returns false if the write fails, and the in-memory entry is kept either
     * way.
     */
    private synchronized boolean setNotificationLog(final String key , final String encoded){
        if (mNotificationCache == null){
            mNotificationCache = new HashMap<>();
        }
        mNotificationCache.put(key , encoded);
        boolean success;
        // This is the same path onGameStarted reads from, so entries survive a process restart.
        File file = new File(BigTwoGame.getWorkingDirectory() + "data/" + NOTIFICATION_CACHE_FILE);
        try {
            FileUtils.writeByteArrayToFile(file , Serializer.serialize(mNotificationCache));
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Creates an empty map first if the cache was never loaded, so a remove before onGameStarted
     * finishes still writes a valid file; returns false only when the write fails.
     */
    private synchronized boolean removeNotificationLog(final String key){
        if (mNotificationCache == null){
            mNotificationCache = new HashMap<>();
        }
        mNotificationCache.remove(key);
        File file = new File(BigTwoGame.getWorkingDirectory() + "data/" + NOTIFICATION_CACHE_FILE);
        boolean success;
        try {
            FileUtils.writeByteArrayToFile(file , Serializer.serialize(mNotificationCache));
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialized before the callback manager and login callback are
        // created from it.
        FacebookSdk.sdkInitialize(getApplicationContext());

        mFBCallbackManager = CallbackManager.Factory.create();

        mAnalytics = new Analytic(this , getGameVersion());

        mFBAdapter = new AndroidFacebookAdapter(this , mFBCallbackManager);
        LoginManager.getInstance().registerCallback(mFBCallbackManager, mFBAdapter);


        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Requests four-sample multisampling for smoother edges.
        config.numSamples = 4;

        // The locale is passed to the game so it can choose its language.
        Locale current = getResources().getConfiguration().locale;
        Log.e("BIGTWO" , current.toString());
        final BigTwoGame.FLAVORS flavor;
        String dpi = "";
        // The flavor comes from the package name: "android.tw" selects tw with suffix "-tw",
        // "android.ig" selects ig with "-ig", and anything else is global with an empty suffix.
        if (getPackageName().contains("android.tw")) {
            flavor = BigTwoGame.FLAVORS.tw;
            dpi = "-tw";
        }
        else if (getPackageName().contains("android.ig")) {
            flavor = BigTwoGame.FLAVORS.ig;
            dpi = "-ig";
        }
        else {
            flavor = BigTwoGame.FLAVORS.global;
        }
        // Kept static so onActivityResult can route login results by flavor.
        FLAVORS_2 = flavor;
        Log.e("BIGTWO" , getPackageName() + flavor.toString());
        // Passes the longer screen side as width and the shorter as height, so a 1080x1920
        // portrait reading still gives 1920 by 1080.
        initialize(new BigTwoGame("android", Build.MODEL, mFBAdapter, this , mAnalytics, current , Math.max(metrics.widthPixels, metrics.heightPixels), Math.min(metrics.widthPixels, metrics.heightPixels) , dpi , flavor), config);
        // The billing interface becomes usable only after onServiceConnected runs asynchronously,
        // so mService can still be null right after onCreate.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };

        // The explicit package ties the bind intent to the Play Store app, and BIND_AUTO_CREATE
        // creates the service while the binding exists.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AndroidRate.onStart(this);
    }

    /**
     * Deletes children before the directory itself, because File.delete fails on a non-empty
     * directory; results are ignored, so anything that can't be removed stays without notice.
     */
    void delete(File f) {
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            // listFiles returns null on an I/O error or for an unreadable directory, and that case
            // is skipped.
            if (files != null) {
                for (File c : files)
                    delete(c);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        f.delete();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        mPaused = true;
        // The task captures the session at pause time; if no resume happens within five minutes
        // the ids still match and the game exits, while any resume in between changes mSession and
        // voids the task.
        mInactiveDetector.schedule(new KillApp(mSession), 5, TimeUnit.MINUTES);
    }

    public static class KillApp implements Runnable{

        private String mTargetSession = null;

        public KillApp (final String session){
            mTargetSession = session;
        }

        @Override
        public void run() {
            // Comparing with the static current session is what cancels stale tasks; the executor
            // itself never cancels them.
            if (mTargetSession != null && mTargetSession.equals(mSession)) {
                BigTwoGame.exit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        // A fresh id invalidates every KillApp scheduled by earlier pauses.
        mSession = UUID.randomUUID().toString();
        if (mPaused){
            if (BigTwoGame.getAssetManager() != null){
                // Blocks the UI thread, polling every 100 ms, until update reports that every
                // queued asset has finished loading.
                while (!BigTwoGame.getAssetManager().update()){
                    logger.info("asset manager !updated");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                logger.info("asset manager = null");
            }

        }
        else {
            logger.info("not resume from pause");
        }
        mPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.info("onDestroy");
        // Unbinds only while the service is connected; onGameEnded then exits and kills the
        // process, so nothing runs after it.
        if (mService != null){
            unbindService(mServiceConn);
        }
        onGameEnded();
    }

    public static BigTwoGame.FLAVORS FLAVORS_2 = null;
    private String mProduct = null;
    private String mTrans = null;
    private String mUserID = null;
    /**
     * Request codes for the payment SDK's three screens: item-code lookup, payment and login.
     */
    private static final int SDK_GET_ITEMCODES = 6256;
    private static final int SDK_PAY_ITEMCODE = 6255;
    private static final int SDK_GET_LOGIN = 6254;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Second step of a topup: once the item-code screen returns, whatever its result, the
        // payment screen starts with the product, transaction and user that topup stored.
        if (requestCode == SDK_GET_ITEMCODES){
            SDK.startActivityForTopup(this, SDK_PAY_ITEMCODE, 100,mProduct, mTrans, mUserID, "");
        }
        else if (requestCode == SDK_PAY_ITEMCODE) {

            boolean xdone = false;

            // Success needs the extra to be an ArrayList of results; each entry with status 1 is
            // reported separately, so a list with two successful entries calls the listener twice.
            if (data != null && (data.getSerializableExtra("result") instanceof ArrayList)) {
                ArrayList<IGTopupResult> result = (ArrayList<IGTopupResult>) data.getSerializableExtra("result");
                for (IGTopupResult x : result) {
                    if (x.status == 1) {
                        String transID = x.trans_token;
                        String developerPayload = x.txn_id;
                        String productID = x.itemcode;
                        xdone = true;
                        // The transaction token fills both the purchase data and signature fields,
                        // and the SDK's txn_id serves as developer payload.
                        PurchaseInfo purchaseInfo = new PurchaseInfo(transID , transID, productID, developerPayload);
                        //  react to data true means complete
                        if (mLastTopupListener != null) {
                            mLastTopupListener.onTopupComplete(purchaseInfo, 1 ,  "");
                        }

                    }
                }
                // Failure is reported only when no entry had status 1, which includes an empty
                // list.
                if (!xdone) {
                    //  fail
                    if (mLastTopupListener != null) {
                        mLastTopupListener.onTopupComplete(null, -90000, "");
                    }
                }
            }
            else {
                //  fail
                if (mLastTopupListener != null) {
                    mLastTopupListener.onTopupComplete(null, -90000, "");
                }

            }

        }
        else if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK && responseCode == 0 && purchaseData != null && dataSignature != null) {
                try {

                    JSONObject jo = new JSONObject(purchaseData);                       // decode json data
                    if (mLastTopupListener != null) {
                        PurchaseInfo purchaseInfo = new PurchaseInfo(purchaseData , dataSignature , jo.getString("productId") , jo.getString("developerPayload"));
                        // The purchase is logged under its developer payload before the listener
                        // hears of it, so consume can later find the purchase token by that key.
                        if (setTopupLog(jo.getString("developerPayload") ,Encoder.jsonEncode(purchaseInfo))){
                            //  react to data true means complete
                            mLastTopupListener.onTopupComplete(purchaseInfo , 1 ,  "");
                        }


                    }

                }
                catch (JSONException e) {
                    // Malformed purchase JSON or a missing key lands here and reports -90000 with
                    // a localized message.
                    logger.error("Error decoding response from playstore", e);
                    if (mLastTopupListener != null) {
                        mLastTopupListener.onTopupComplete(null , -90000 , Resources.getString(R.strings.wallet_response_error));
                    }
                }


            }
            else {
                //  fail
                if (mLastTopupListener != null) {
                    mLastTopupListener.onTopupComplete(null , 2, "");
                }
            }

        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK){
                Bundle extras = data.getExtras();
                byte[] bytes;
                if (extras != null && extras.getParcelable("data") != null) {
                    //get the cropped bitmap
                    final Bitmap bmp = extras.getParcelable("data");
                    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Re-encoded as lossless PNG, and the bitmap is recycled right after because
                    // only the bytes are passed on.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    bytes = stream.toByteArray();
                    bmp.recycle();
                    if (mImagePickerListener != null){
                        mImagePickerListener.onImagePicked(bytes , 1 , "");
                    }
                }
                else {
                    if (mImagePickerListener != null){
                        mImagePickerListener.onImagePicked(null , -90000 , Resources.getString(R.strings.unable_to_read_image));
                    }
                }
            }
            else {
                if (mImagePickerListener != null){
                    mImagePickerListener.onImagePicked(null , 2 , "");
                }
            }

        } else {
            // Any other request code goes to Facebook unless the flavor is ig; for ig only the SDK
            // login code is handled and other codes are dropped.
            if (FLAVORS_2 != BigTwoGame.FLAVORS.ig){
                mFBCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
            else {
                if (requestCode == SDK_GET_LOGIN) {
                    if (data != null){
                        // A null intent still notifies the adapter with a null result, so the
                        // login flow ends either way.
                        IGLoginResult loginResult = (IGLoginResult) data.getSerializableExtra("result");

                        mFBAdapter.igLoginResult(loginResult);
                    }
                    else {
                        mFBAdapter.igLoginResult(null);
                    }
                }
            }

        }
    }

    private SharedPreferences getSharePreferences(){
        // MODE_MULTI_PROCESS is used above API level 8 so that separate processes reading the same
        // "BIGTWO" file see fresh values; older versions fall back to private mode.
        return getSharedPreferences("BIGTWO", (Build.VERSION.SDK_INT > 8) ? MODE_MULTI_PROCESS : MODE_PRIVATE);
    }

    @Override
    public void initProductCodes(List<String> productCodes) {

    }

    @Override
    public void sendReferralMessage(String url, String message ,String code) {
        BigTwoGame.trackEvent(Category.Referral, Action.Share, code);

        String installLink = "http://site.example/big2/p/?code=" + code;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message + " -> " + installLink);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }



    @Override
    public void removeSetting(String key) {
        // Stores an empty string rather than deleting the key, and readSetting cannot tell that
        // apart from a key that was never written.
        writeSetting(key , "");
    }

    @Override
    public String readSetting(String key){
        // Missing keys read as an empty string.
        return getSharePreferences().getString(key , "");
    }

    @Override
    public void writeSetting(String key, String value) {
        SharedPreferences preferences = getSharePreferences();
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        // apply writes to disk asynchronously while the in-memory preferences update at once.
        edit.apply();
    }

    @Override
    public void showRateThisApp() {
        // The rating dialog has to be shown on the UI thread, so the call is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AndroidRate.showRateDialogIfNeeded(AndroidLauncher.this);
            }
        });
    }

    @Override
    public byte[] getPngToJpgBytes(String filePath) {
        // Decodes the image file and re-encodes it as JPEG at quality 80; any failure, including
        // decodeFile returning null for an unreadable file, makes the method return null.
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bao);
            byte[] data = bao.toByteArray();
            bao.close();
            bitmap.recycle();
            return data;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] getText(String text, int fontSize, int color, boolean fontBold, boolean shadow) {
        try {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(color);
            paint.setTextSize(fontSize);
            paint.setFakeBoldText(fontBold);
            // The shadow offset is 2 px, reduced to 1 px for the mdpi asset set.
            float offset = 2f;

            if (BigTwoGame.getDPI().equals("_mdpi")) {
                offset = 1f;
            }

            if (shadow){
                paint.setShadowLayer(1, offset, offset, Color.BLACK);
            }
            Rect bound = new Rect();

            // Bounds of the whole text set the line height: with top -20 and bottom 5, height is 5
            // + 25 + 3 = 33, and the bitmap gets 33 px per line.
            paint.getTextBounds(text, 0, text.length(), bound);
            String[] lines = text.split("\n");

            float width = 0;
            float height = bound.bottom + bound.height() + 3;
            // Width is the widest line's left plus width plus 3 px of padding; a single line is
            // measured directly from the whole text.
            if (lines.length == 1){
                width = bound.left + bound.width() + 3;
            }
            else {
                for (String line : lines){
                    paint.getTextBounds(line, 0, line.length(), bound);
                    width = Math.max(bound.left + bound.width() + 3, width);
                }
            }
            // Clamped to at least 1 px because createBitmap rejects zero sizes, as for an empty
            // string.
            height = Math.max(height, 1);
            Bitmap bitmap = Bitmap.createBitmap((int) Math.max(width, 1), (int) height * lines.length, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            // The first baseline sits at the height of the last measured bounds, and each later
            // line moves down by descent minus ascent, the font's full line spacing.
            int y = bound.height();
            for (String line : text.split("\n")){
                canvas.drawText(line, 0, y, paint);
                y += paint.descent() - paint.ascent();
            }
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
            byte[] data = bao.toByteArray();
            bitmap.recycle();
            return data;
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // On any failure a blank 1x1 PNG is returned, so callers always get decodable bytes.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
        byte[] data = bao.toByteArray();
        bitmap.recycle();
        return data;

    }

    @Override
    public Pixmap getTextGwt(String text, int fontSize, int color, boolean fontBold, boolean shadow) {
        return null;
    }

    @Override
    public void cancelNotification(final String id) {
        // Removes the id from the persisted notification log.
        removeNotificationLog(id);
    }

    @Override
    public void scheduleNotification(final long timestamp, final String id, final String title, final String body) {
        // Runs on the game's thread pool, keeping the alarm and file work off the calling thread.
        new AsyncTask<Boolean, Boolean, Boolean>(BigTwoGame.getThreadPool()) {

            @Override
            protected Boolean doInBackground(Boolean... params) {
                AlarmManager alarmMgr = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
                Intent intent = new Intent(AndroidLauncher.this, AndroidNotificationReceiver.class);
                intent.putExtra("TITLE_KEY", title);
                intent.putExtra("ID_KEY", id);
                intent.putExtra("BODY_KEY", body);
                // Using the id as both data URI and action gives each id's intent its own identity
                // for PendingIntent matching, and id.hashCode() as request code keeps both lookups
                // below consistent.
                intent.setData(Uri.parse("custom://" + id));
                intent.setAction(id);
                // FLAG_NO_CREATE only checks for an existing pending intent; null means none is
                // registered for this id yet, so the id is logged just that first time.
                final PendingIntent scheduled = PendingIntent.getBroadcast(AndroidLauncher.this, id.hashCode(), intent,
                        PendingIntent.FLAG_NO_CREATE);
                if (scheduled == null){
                    setNotificationLog(id , id);
                }
                // FLAG_UPDATE_CURRENT reuses an existing pending intent and replaces its extras,
                // so rescheduling an id updates its title and body instead of adding a second
                // alarm.
                final PendingIntent alarmIntent = PendingIntent.getBroadcast(AndroidLauncher.this, id.hashCode(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // RTC fires at the wall-clock timestamp in milliseconds but does not wake a
                // sleeping device.
                alarmMgr.set(AlarmManager.RTC, timestamp, alarmIntent);

                System.err.println("NOTIFICATION SCHEDULED");

                return null;
            }
        }.execute();


    }

    @Override
    public void onGameStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The notification cache loads in a platform AsyncTask posted from the UI thread.
                new android.os.AsyncTask<Boolean, Boolean, Boolean>(){

                    @Override
                    protected Boolean doInBackground(Boolean... params) {
                        logger.info("Game Started");
                        // Each game starts with an empty topup map.
                        mTopupCache = new HashMap<>();
                        File file = new File(BigTwoGame.getWorkingDirectory() + "data/" + NOTIFICATION_CACHE_FILE);
                        if (file.exists()){
                            try {
                                byte[] data = FileUtils.readFileToByteArray(file);
                                mNotificationCache = Serializer.deserialize(data , HashMap.class);

                            } catch (Exception e) {
                                e.printStackTrace();
                                mNotificationCache = new HashMap<>();
                                try {
                                    FileUtils.writeByteArrayToFile(file, Serializer.serialize(mNotificationCache));
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        else {
                            //  empty, just create new one
                            mNotificationCache = new HashMap<>();
                        }
                        return null;
                    }
                }.execute();
            }
        });


        // Housekeeping of the working directory runs in parallel with the cache load.
        new android.os.AsyncTask<Boolean, Boolean, Boolean>(){

            @Override
            protected Boolean doInBackground(Boolean... params) {
                try {
                    File file = new File(BigTwoGame.getWorkingDirectory());

                    //  delete all other folder if any
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            // Each subdirectory other than temp and data is deleted recursively;
                            // plain files at the top level are left in place.
                            if (f.isDirectory() && !f.getName().equals("temp") && !f.getName().equals("data")) {
                                delete(f);
                            }
                            else if (f.isDirectory() && f.getName().equals("temp")){
                                //  purge temp older than 1 week
                                File[] temp_files = f.listFiles();
                                if (temp_files != null) {
                                    for (File tf : temp_files) {
                                        long diff = System.currentTimeMillis() - tf.lastModified();
                                        // Seven days is 604,800,000 ms, which fits in an int, so
                                        // the constant does not overflow.
                                        if (diff > 7 * 24 * 60 * 60 * 1000) {
                                            tf.delete();
                                        }
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();


    }

    @Override
    public void onGameEnded() {
        logger.info("Game Ended");
        // Exits libGDX and then kills the process outright, so no later lifecycle callbacks run.
        Gdx.app.exit();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void browse(@NotNull final ImagePickerListener listener, final int size) {
        mImagePickerListener = listener;
        // Asks the picker to crop to a square of size by size and return the bitmap inline; the
        // result arrives in onActivityResult under request code 1002.
        Intent intent = new Intent(Intent.ACTION_PICK , MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 1002);
    }

    @Override
    public void openWebURL(@NotNull final String url) {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // The web view is created lazily on the UI thread and reused for later URLs.
                if (mPopupWebView == null){
                    mPopupWebView = new AndroidPopupWebView(AndroidLauncher.this);
                }

                mPopupWebView.show(url);
            }
        });
    }

    @Override
    public void topup(@NotNull String diamond, @NotNull String product, @NotNull final TopupListener listener, @NotNull String userID) {
        Log.e("BIG" , "SDK.startActivityForTopup" );
        // Starts the item-code lookup; product, user and diamond value are kept in fields because
        // onActivityResult needs them to launch the payment screen once this screen returns.
        final int requestX = SDK_GET_ITEMCODES;
        mProduct = product;
        mUserID = userID;
        mTrans = diamond;
        SDK.startActivityToGetItemcodes(AndroidLauncher.this, requestX);

        mLastTopupListener = listener;
        Log.e("BIG" , "SDK.startActivityForTopup.End" );
    }

    @Override
    public void consume(@NotNull final String transactionID) {
        // Only purchases logged by the Play billing path can be found here; an unknown id does
        // nothing.
        String encoded = getTopupLog(transactionID);
        final PurchaseInfo purchaseInfo;
        if (encoded != null) {
            purchaseInfo = Encoder.jsonDecode(encoded , PurchaseInfo.class);
        }
        else {
            purchaseInfo = null;
        }
        if (purchaseInfo != null) {
            new AsyncTask<PurchaseInfo, Boolean, Boolean>(BigTwoGame.getThreadPool()) {

                @Override
                protected Boolean doInBackground(PurchaseInfo... params) {

                    for (PurchaseInfo purchaseInfo : params) {
                        if (purchaseInfo != null) {
                            try {

                                // The purchase token comes from the stored Play purchase JSON; 3
                                // is the billing API version passed to consumePurchase.
                                JSONObject jo = new JSONObject(purchaseInfo.purchaseData);

                                String purchaseToken = jo.getString("purchaseToken");

                                mService.consumePurchase(3, getPackageName(), purchaseToken);
                                // The entry is removed only after consumePurchase returns without
                                // throwing, so a JSON or remote error leaves it in the log.
                                removeTopupLog(purchaseInfo.purchaseTransactionID);
                             }
                            catch (JSONException e) {
                                logger.error("Error decoding in app billing response from playstore", e);
                            } catch (RemoteException e) {
                                logger.error("Error while trying to consume item", e);
                            }
                        }
                    }

                    return true;
                }
            }.execute(purchaseInfo);
        }

    }

    @Override
    public boolean checkGameVersion(int androidVersion, @NotNull String iosVersion) {
        try {
            final PackageInfo appInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            final int app_version = appInfo.versionCode;

            // Returns false only when the required Android version code exceeds the installed one,
            // so required 42 with installed 40 gives false; a failed package lookup counts as up
            // to date.
            if (androidVersion > app_version) {
                return false;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public String getGameVersion() {
        String version = "";
        try {
            final PackageInfo appInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Version name from the manifest; it stays empty if the package lookup fails.
            version = appInfo.versionName;

        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void clientUpdate() {
        // The market scheme opens this app's page in the store.
        final Intent update_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        startActivity(update_intent);
    }

}
