/*
 * Runs the card game's application shell on libGDX. Process-wide state (server configs, the
 * logged-in player, the messaging channel, settings, friend lists, server date values) lives in
 * static fields, and the static helpers reach instance data through the single object stored at
 * construction. Startup goes through the constructor, which picks a density suffix and a virtual
 * size, then create, which opens the loading screen, then the thread-pool and asset-manager
 * overrides, then preInitGame, which queues assets and runs initConfig on a worker. initConfig
 * reads the bundled or cached config, builds a RabbitMQ or Socket.IO channel, pre-connects it and
 * downloads a fresh config. Server replies enter through onResponseArrived, which updates the
 * shared state and then passes each reply on the render thread to every listener registered by
 * key. The same object also serves as a file cache keyed by the SHA-1 of an id, and that cache is
 * disabled on WebGL.
 */
package fun.logic.game.bigtwo;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.AtomicQueue;
import com.badlogic.gdx.utils.ByteArray;
import com.badlogic.gdx.utils.I18NBundle;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.libgdx.adapter.AnalyticAdapter;
import fun.logic.common.libgdx.adapter.FacebookAdapter;
import fun.logic.common.libgdx.adapter.GameEventAdapter;
import fun.logic.common.libgdx.asset.ResourceKey;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.base.Screen;
import fun.logic.common.libgdx.util.AsyncTask;
import fun.logic.common.libgdx.util.PixmapUtil;
import fun.logic.common.libgdx.util.TextureUtil;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.messaging.ResponseListener;
import fun.logic.common.messaging.client.RabbitMQConfig;
import fun.logic.common.util.cache.Cache;
import fun.logic.common.util.concurrency.Executor;
import fun.logic.common.util.concurrency.Executors;
import fun.logic.common.util.io.Encoder;
import fun.logic.common.util.io.FileUtils;
import fun.logic.common.util.io.Http;
import fun.logic.common.util.io.Serializer;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;
import fun.logic.game.bigtwo.analytic.Action;
import fun.logic.game.bigtwo.analytic.Category;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.client.messaging.ConnectionListener;
import fun.logic.game.bigtwo.client.messaging.MessagingChannelClient;
import fun.logic.game.bigtwo.client.messaging.MessagingChannelRabbitMQ;
import fun.logic.game.bigtwo.client.messaging.MessagingChannelSocketIO;
import fun.logic.game.bigtwo.client.messaging.PingEventListener;
import fun.logic.game.bigtwo.logic.Evaluator;
import fun.logic.game.bigtwo.logic.EventConfig;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.MissionConfig;
import fun.logic.game.bigtwo.logic.RankingConfig;
import fun.logic.game.bigtwo.logic.model.EventPlayerStatus;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.SystemMessage;
import fun.logic.game.bigtwo.logic.request.RequestCheckSession;
import fun.logic.game.bigtwo.logic.request.RequestGameConfig;
import fun.logic.game.bigtwo.logic.response.ResponseCheckSession;
import fun.logic.game.bigtwo.logic.response.ResponseEventPlayerStatus;
import fun.logic.game.bigtwo.logic.response.ResponseGameConfig;
import fun.logic.game.bigtwo.logic.response.ResponseMatchEnd;
import fun.logic.game.bigtwo.logic.response.ResponseSystemMessage;
import fun.logic.game.bigtwo.screen.AchievementScreen;
import fun.logic.game.bigtwo.screen.FriendScreen;
import fun.logic.game.bigtwo.screen.GameScreen;
import fun.logic.game.bigtwo.screen.HelpScreen;
import fun.logic.game.bigtwo.screen.LoadingScreen;
import fun.logic.game.bigtwo.screen.LoginScreen;
import fun.logic.game.bigtwo.screen.MailScreen;
import fun.logic.game.bigtwo.screen.MainMenuScreen;
import fun.logic.game.bigtwo.screen.ProfileScreen;
import fun.logic.game.bigtwo.screen.RankingScreen;
import fun.logic.game.bigtwo.screen.ReplayScreen;
import fun.logic.game.bigtwo.screen.SettingScreen;
import fun.logic.game.bigtwo.screen.TestUIScreen;
import fun.logic.game.bigtwo.screen.WebLoginScreen;
import fun.logic.game.bigtwo.widget.CardWidget;
import fun.logic.game.bigtwo.widget.ConfirmImageText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Most public helpers are static and dereference mInstance or the static adapters, so they can
 * only be used after the constructor has run. Several of them also need the configs or settings
 * that are loaded later.
 */
public class BigTwoGame extends Game implements Resources.Listener, Cache, ResponseListener, PingEventListener {
    private static final Logger logger = LoggerFactory.getLogger(BigTwoGame.class);

    private static RankingConfig mRankingConfig = null;
    private static MissionConfig mMissionConfig = null;
    private static GameConfig mConfig = null;
    private static EventConfig mEvent = null;
    private static RabbitMQConfig mRabbitMQConfig = null;
    private static String mWorkingDirectory = null;
    /**
     * Starts as null and is created once, either by initConfig (off WebGL) or by connect. Once
     * set, it is reused and never replaced.
     */
    private static MessagingChannelClient mMessagingChannel = null;
    /**
     * The key identifies the subscriber, so registering twice under the same key replaces the
     * earlier listener instead of adding a second one. The map is read on the render thread when
     * responses and timeouts are forwarded.
     */
    private static Map<String, ResponseListener> mListener = new HashMap<>();
    private static Player mPlayer = null;
    private static FacebookAdapter mFacebookAdapter = null;
    private static Screen.ScreenIdentifier mCurrentScreen = null;
    private static BigTwoGame mInstance = null;
    private static GameEventAdapter mPlatformAdapter = null;
    private static String mDeviceName = null;
    private static String mLastLoginID = null;
    /**
     * Guards initGame so that only one queue worker is ever started, even though initGame can be
     * reached both from preInitGame on WebGL and from elsewhere.
     */
    public static boolean initGameCalled = false;
    private static SettingScreen.Setting mSetting = null;
    private static List<String> mRawFriendList = new ArrayList<>();
    private static List<FacebookAdapter.FacebookFriend> mInvitableList = new ArrayList<>();
    private static List<Player> mFriendList = new ArrayList<>();
    private static int mServerDayOfYear = 0;
    private static int mServerWeekOfYear = 0;
    private static int mServerYear = 0;
    private static Config mClientConfig = null;
    /**
     * Becomes true once downloadConfig has finished its attempt, whether or not anything was
     * downloaded. On WebGL it becomes true as soon as initConfig runs, because no download takes
     * place there.
     */
    private static boolean mConfigUpdated = false;
    private static String mPlatform = null;
    public static String mSessionID = null;
    /**
     * Chooses the transport when a channel is built. It is false until initConfig copies the flag
     * from the client config.
     */
    private static boolean mSocketIO = false;
    /**
     * Holds up to 512 runnables that background code hands over for the render thread. The worker
     * started by initGame drains the queue.
     */
    private static AtomicQueue<Runnable> mQueue = new AtomicQueue<>(512);
    /**
     * The constructor overwrites this with the path carried by the chosen flavor. initConfig and
     * downloadConfig both read the file again on every call.
     */
    private static String CONFIG_JSON = "data/config.json";
    /**
     * The flavor passed to the constructor. facebookLogin compares against it to decide which
     * publish permissions to request.
     */
    private static FLAVORS F = null;
    private String mMaintenanceMessage = null;
    /**
     * The minimum Android and iOS client versions. These defaults stay in effect until initConfig
     * copies the configured minimums over them.
     */
    private int mAndroidVersion = 1;
    private String mIOSVersion = "1.0.0";
    /**
     * Starts with three read permissions. initConfig replaces the whole list with the configured
     * one when the config loads.
     */
    private ArrayList<String> mFacebookReadPermissions = new ArrayList<>();
    private AnalyticAdapter mAnalyticAdapter = null;
    /**
     * A single-thread executor used only to run downloadConfig. dispose shuts it down.
     */
    private Executor mConfigDownloader = null;
    private Music mSoundGameBG = null;
    private String mFanPageUrl = "https://www.facebook.com/examplefanpage";
    /**
     * The game and replay screens are cached here so a return to them reuses the initialized
     * instance instead of building a new one.
     */
    private GameScreen mLastGameScreen = null;
    private ReplayScreen mLastReplayScreen = null;
    private Locale mLocale = null;
    /**
     * The constructor replaces this with a version-specific name, so each client version gets its
     * own working directory and cache.
     */
    private String mDirectoryName = ".bigtwo/";
    /**
     * Maps an event name to the current player's status. Entries come from event-status responses,
     * match-end responses and setEventPlayerStatus.
     */
    private Map<String, EventPlayerStatus> mPlayerEventStatus = new HashMap<>();
    /**
     * Created on the first switch to the main menu and kept afterwards. changeScreen2 never
     * disposes it.
     */
    private MainMenuScreen mainMenuScreen = null;
    private Executor mQueueWorker = null;
    /**
     * Every read and write synchronizes on this list itself, because responses arrive off the
     * render thread.
     */
    private final List<SystemMessage> mSystemMessage = new ArrayList<>();

    public static RankingConfig getRankingConfig() {
        return mRankingConfig;
    }

    public static void setRankingConfig(RankingConfig config) {
        mRankingConfig = config;
    }

    public static MissionConfig getMissionConfig() {
        return mMissionConfig;
    }

    public static void setMissionConfig(MissionConfig config) {
        mMissionConfig = config;
    }

    public static GameConfig getConfig() {
        return mConfig;
    }

    public static void setConfig(GameConfig config) {
        mConfig = config;
    }

    public static EventConfig getEvent() {
        return mEvent;
    }

    public static void setEvent(EventConfig event) {
        mEvent = event;
    }

    public static String getWorkingDirectory() {
        return mWorkingDirectory;
    }

    /**
     * Returns null until initConfig or connect has built a channel.
     */
    public static MessagingChannelClient getMessagingChannel() {
        return mMessagingChannel;
    }

    public static Player getPlayer() {
        return mPlayer;
    }

    public static Screen.ScreenIdentifier getCurrentScreen() {
        return mCurrentScreen;
    }

    /**
     * Returns null until a BigTwoGame has been constructed, and nearly every static helper here
     * depends on it.
     */
    public static BigTwoGame getInstance() {
        return mInstance;
    }

    public static GameEventAdapter getPlatformAdapter() {
        return mPlatformAdapter;
    }

    public static String getDeviceName() {
        return mDeviceName;
    }

    public static void setLastLoginID(String id) {
        mLastLoginID = id;
    }

    /**
     * Publishes the adapters and this instance through the static fields, so it must run before
     * any static helper. It also derives the working-directory name from the version; for example,
     * version "3" gives ".bigtwo3/".
     */
    public BigTwoGame(
        String platform,
        String deviceName,
        FacebookAdapter facebookAdapter,
        GameEventAdapter gameEventAdapter,
        AnalyticAdapter analyticAdapter,
        Locale locale,
        int width,
        int height,
        String version,
        FLAVORS flavors
    ) {
        mPlatform = platform;
        mDirectoryName = ".bigtwo" + version + "/";
        mFacebookAdapter = facebookAdapter;
        mPlatformAdapter = gameEventAdapter;
        mAnalyticAdapter = analyticAdapter;
        mDeviceName = deviceName;
        mInstance = this;
        mLocale = locale;
        CONFIG_JSON = flavors.path;
        F = flavors;
        mFacebookReadPermissions.addAll(Arrays.asList("email", "public_profile", "user_friends"));

        // Picks the asset density suffix from the screen width. A width of 1200 gives "_xdpi", 900
        // gives "_hdpi", and 640 gives "_mdpi".
        if (width >= 1000) {
            mDPI = "_xdpi";
        } else if (width >= 800) {
            mDPI = "_hdpi";
        } else {
            mDPI = "_mdpi";
        }

        // When both dimensions are -1, the width check above would fall through to "_mdpi". This
        // step forces the largest density for that case instead.
        if (width == -1 && height == -1) {
            mDPI = "_xdpi";
        }

        // Fixes the virtual screen size for each density, and the three sizes share roughly the
        // same aspect ratio. "_ldpi" is never produced by the branches above, so it has no case
        // here.
        switch (mDPI) {
            case "_xdpi":
                WIDTH = 1200;
                HEIGHT = 760;
                break;

            case "_hdpi":
                WIDTH = 900;
                HEIGHT = 570;
                break;

            case "_mdpi":
                WIDTH = 600;
                HEIGHT = 380;
                break;
        }
    }

    public static SettingScreen.Setting getSetting() {
        return mSetting;
    }

    public static List<String> getRawFriendList() {
        return mRawFriendList;
    }

    public static List<FacebookAdapter.FacebookFriend> getInvitableList() {
        return mInvitableList;
    }

    public static List<Player> getFriendList() {
        return mFriendList;
    }

    public static int getServerDayOfYear() {
        return mServerDayOfYear;
    }

    public static void setServerDayOfYear(int day) {
        mServerDayOfYear = day;
    }

    public static int getServerWeekOfYear() {
        return mServerWeekOfYear;
    }

    public static void setServerWeekOfYear(int week) {
        mServerWeekOfYear = week;
    }

    public static int getServerYear() {
        return mServerYear;
    }

    public static void setServerYear(int year) {
        mServerYear = year;
    }

    public static Config getClientConfig() {
        return mClientConfig;
    }

    public static boolean isConfigUpdated() {
        return mConfigUpdated;
    }

    public static String getSessionID() {
        return mSessionID;
    }

    public static void setSessionID(String sessionID) {
        mSessionID = sessionID;
    }

    public static AtomicQueue<Runnable> getQueue() {
        return mQueue;
    }

    /**
     * Copies the list while holding its lock, so callers can iterate over the snapshot while
     * onResponseArrived replaces the contents. It needs mInstance to be set.
     */
    public static List<SystemMessage> getSystemMessage() {
        synchronized (mInstance.mSystemMessage) {
            List<SystemMessage> msg = new ArrayList<>();
            msg.addAll(mInstance.mSystemMessage);
            return msg;
        }
    }

    public static void shareScreenshot(String screenshot) {
        mFacebookAdapter.shareScreenshot(screenshot);
    }

    /**
     * Renders text to a drawable through the platform adapter. The font size is first scaled down
     * for lower densities, and the result never drops below 1.
     */
    public static Drawable getText(String text, int size, int color, boolean bold, boolean shadow) {
        // Scaling works like this: a size of 40 becomes 30 on "_hdpi", 20 on "_mdpi" and 10 on
        // "_ldpi", and stays 40 on "_xdpi". A size of 1 on "_mdpi" gives 0.5, which Math.max
        // raises to 1.
        int newSize = size;
        switch (getDPI()) {
            case "_ldpi":
                newSize = (int) Math.max(1, size * 0.25f);
                break;
            case "_mdpi":
                newSize = (int) Math.max(1, size * 0.5f);
                break;
            case "_hdpi":
                newSize = (int) Math.max(1, size * 0.75f);
                break;
        }

        Drawable drawable;
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            // Off WebGL, the adapter returns encoded image bytes that are decoded into a Pixmap
            // here. If decoding yields null, the close-button region is returned instead of text.
            byte[] raw = mPlatformAdapter.getText(text, newSize, color, bold, shadow);
            Pixmap pixmap = PixmapUtil.getPixmapFromByteArray(raw);
            if (pixmap != null) {
                try {
                    drawable = TextureUtil.textureToDrawable(new Texture(pixmap));
                } finally {
                    pixmap.dispose();
                }
            } else {
                drawable = Resources.getDrawable(R.region.dialog_close);
            }
        } else {
            // On WebGL the adapter returns a Pixmap directly, so no decoding step is needed.
            Pixmap pixmap = mPlatformAdapter.getTextGwt(text, newSize, color, bold, shadow);
            try {
                drawable = TextureUtil.textureToDrawable(new Texture(pixmap));
            } finally {
                pixmap.dispose();
            }
        }

        return drawable;
    }

    public static void showFPS() {
        mShowFPS = true;
    }

    public static String getDPI() {
        return mDPI;
    }

    /**
     * Notifies the platform adapter and starts the music fade-out. Nothing happens when no adapter
     * was supplied.
     */
    public static void exit() {
        if (mPlatformAdapter != null) {
            mPlatformAdapter.onGameEnded();
            stopGameBgMusic();
        }
    }

    /**
     * A connection counts as usable only when a channel exists, is running, and is not
     * reconnecting. A Socket.IO channel that is not reconnecting falls through to the final true.
     */
    public static boolean isConnectionOK() {
        if (mMessagingChannel == null) {
            return false;
        } else if (!mMessagingChannel.isRunning()) {
            return false;
        } else if (mMessagingChannel instanceof MessagingChannelSocketIO) {
            if (((MessagingChannelSocketIO) mMessagingChannel).isReconnecting()) {
                return false;
            }
        } else if (mMessagingChannel instanceof MessagingChannelRabbitMQ) {
            return !((MessagingChannelRabbitMQ) mMessagingChannel).isReconnecting();
        }
        return true;
    }

    public static String getFanPageUrl() {
        return Resources.getString(R.strings.fan_page_url);
    }

    /**
     * Stores the setting, saves it, and applies its effects right away. mSetting is assigned first
     * so that the music and notification helpers called below read the new values.
     */
    public static void updateSetting(SettingScreen.Setting setting) {
        mSetting = setting;

        // Off WebGL, the setting is saved in serialized binary form to "SETTING" in the working
        // directory. On WebGL it is saved as JSON through the HTML5 storage helper.
        // initAssetManager reads it back the same way on each platform.
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            File lastSetting = new File(getWorkingDirectory() + "SETTING");

            if (!lastSetting.exists()) {
                // Creates the working directory on the first save, since the directory may not
                // exist yet.
                lastSetting.getParentFile().mkdirs();
            }

            try {
                FileUtils.writeByteArrayToFile(lastSetting, Serializer.serialize(mSetting));
            } catch (IOException e) {
                // A failed save is only logged, and the in-memory setting still takes effect.
                logger.warn("Unable to save setting", e);
            }
        } else {
            String settingJson = Encoder.jsonEncode(mSetting);
            FileUtils.html5WriteString("SETTING", settingJson);
        }

        if (mSetting.isBackgroundSound()) {
            startGameBgMusic();
        } else {
            stopGameBgMusic();
        }

        // Card designs 0 to 2 select one of three region sets. Any other value leaves the current
        // design unchanged. The cover switch below follows the same rule.
        switch (setting.getCardDesign()) {
            case 0:
                CardWidget.changeCardDesign(R.regions.simple2__card);
                break;
            case 1:
                CardWidget.changeCardDesign(R.regions.simple__card);
                break;
            case 2:
                CardWidget.changeCardDesign(R.regions.simple3__card);
                break;
        }

        switch (setting.getCardCover()) {
            case 0:
                CardWidget.changeCoverDesign(R.region.cover_a);
                break;
            case 1:
                CardWidget.changeCoverDesign(R.region.cover_b);
                break;
            case 2:
                CardWidget.changeCoverDesign(R.region.cover_c);
                break;
        }

        if (!setting.isNotification()) {
            // Runs after mSetting has been replaced, so cancelNotification sees notifications as
            // off and passes the "ENERGY" cancel through to the platform.
            cancelNotification("ENERGY");
        }
    }

    public static String getPlatform() {
        return mPlatform;
    }

    public static String getLocale() {
        return Resources.getString(R.strings.lang_folder);
    }

    /**
     * Chooses the background folder from the language folder string, and any unlisted language
     * falls back to the en_US folder. The two atlas helpers below use the same mapping and
     * fallback.
     */
    public static String getLocaleBackgroundPath() {
        String s;
        switch (Resources.getString(R.strings.lang_folder)) {
            case "zh_TW": s = "lang/zh_TW/background/"; break;
            case "zh_CN": s = "lang/zh_CN/background/"; break;
            case "en_US": s = "lang/en_US/background/"; break;
            case "in_ID": s = "lang/in_ID/background/"; break;
            case "ms_MY": s = "lang/ms_MY/background/"; break;
            default: s = "lang/en_US/background/"; break;
        }
        return s;
    }

    public static ResourceKey.Atlas getLocalePAtlas() {
        R.atlas pAtlas;
        switch (Resources.getString(R.strings.lang_folder)) {
            case "zh_TW": pAtlas = R.atlas.ptexture_zh_TW; break;
            case "zh_CN": pAtlas = R.atlas.ptexture_zh_CN; break;
            case "en_US": pAtlas = R.atlas.ptexture_en_US; break;
            case "in_ID": pAtlas = R.atlas.ptexture_in_ID; break;
            case "ms_MY": pAtlas = R.atlas.ptexture_ms_MY; break;
            default: pAtlas = R.atlas.ptexture_en_US; break;
        }
        return pAtlas;
    }

    public static ResourceKey.Atlas getLocaleAtlas() {
        R.atlas atlas;
        switch (Resources.getString(R.strings.lang_folder)) {
            case "zh_TW": atlas = R.atlas.texture_zh_TW; break;
            case "zh_CN": atlas = R.atlas.texture_zh_CN; break;
            case "ms_MY": atlas = R.atlas.texture_ms_MY; break;
            case "en_US": atlas = R.atlas.texture_en_US; break;
            case "in_ID": atlas = R.atlas.texture_in_ID; break;
            default: atlas = R.atlas.texture_en_US; break;
        }
        return atlas;
    }

    /**
     * Passing -1 as the repeat index makes libGDX play the pattern once. Nothing happens when
     * vibration is turned off, and the setting must already be loaded.
     */
    public static void vibrate(long[] pattern) {
        if (getSetting().isVibrate()) {
            Gdx.input.vibrate(pattern, -1);
        }
    }

    public static Executor getThreadPool() {
        return mInstance.mThreadPool;
    }

    public static void openURL(@NotNull String url) {
        mPlatformAdapter.openWebURL(url);
    }

    /**
     * Fades the background music out on the general pool and then stops it. The volume is left at
     * 0, which is the condition startGameBgMusic checks before starting playback again.
     */
    public static void stopGameBgMusic() {
        if (mInstance.mSoundGameBG != null) {
            new AsyncTask<Boolean, Boolean, Boolean>(getThreadPool()) {
                @Override
                protected Boolean doInBackground(Boolean... params) {
                    if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
                        // Ten steps, 100 ms apart, lower the volume from 0.3 at step 0 to 0.03 at
                        // step 9, so the fade lasts about one second. WebGL skips the fade and
                        // stops at once.
                        for (float i = 0; i < 10; i++) {
                            mInstance.mSoundGameBG.setVolume(0.3f - i / 10.0f * 0.3f);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    mInstance.mSoundGameBG.stop();
                    mInstance.mSoundGameBG.setVolume(0);
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Creates the looping track lazily at volume 0. It starts a fade-in only when the volume is 0,
     * so repeated calls while music is audible do nothing.
     */
    public static void startGameBgMusic() {
        if (getSetting().isBackgroundSound()) {
            if (mInstance.mSoundGameBG == null) {
                mInstance.mSoundGameBG = Gdx.audio.newMusic(Gdx.files.internal("music/game_bg.mp3"));
                mInstance.mSoundGameBG.setLooping(true);
                mInstance.mSoundGameBG.setVolume(0);
            }

            if (mInstance.mSoundGameBG.getVolume() == 0) {
                // The fade-in runs on the sound pool instead of the general pool, so it does not
                // wait behind the loading tasks that run there.
                new AsyncTask<Boolean, Boolean, Boolean>(getInstance().mSoundThreadPool) {
                    @Override
                    protected Boolean doInBackground(Boolean... params) {
                        if (!mInstance.mSoundGameBG.isPlaying()) {
                            mInstance.mSoundGameBG.setVolume(0);
                            mInstance.mSoundGameBG.play();
                        }
                        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
                            // Off WebGL, the volume rises from 0 at step 0 to 0.27 at step 9, one
                            // step every 100 ms. On WebGL it jumps straight to 1.
                            for (float i = 0; i < 10; i++) {
                                mInstance.mSoundGameBG.setVolume(i / 10.0f * 0.3f);
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            mInstance.mSoundGameBG.setVolume(1);
                        }
                        return null;
                    }
                }.execute();
            }
        }
    }

    /**
     * Fills the {name} and {code} placeholders in the localized referral text with the current
     * player's values, so a player must be set.
     */
    public static void sendReferralMessage() {
        String message = Resources.getString(R.strings.message_referral);
        message = message.replace("{name}", getPlayer().getPlayerName());
        message = message.replace("{code}", getPlayer().getPlayerReferralCode());
        mPlatformAdapter.sendReferralMessage("", message, getPlayer().getPlayerReferralCode());
    }

    public static void cancelNotification(String id) {
        // Ids other than "ENERGY" are always passed on. "ENERGY" is cancelled only when
        // notifications are switched off, and the setting must already be loaded.
        if (!"ENERGY".equals(id) || !mSetting.isNotification()) {
            mPlatformAdapter.cancelNotification(id);
        }
    }

    public static void scheduleNotification(long timestamp, String id, String title, String body) {
        mPlatformAdapter.scheduleNotification(timestamp, id, title, body);
    }

    public static void showRateThisApp() {
        mPlatformAdapter.showRateThisApp();
    }

    public static void trackProductClick(String productID, String screenID) {
        mInstance.mAnalyticAdapter.trackProductClick(productID, screenID);
    }

    public static void trackProductCheckOut(String method, int step) {
        mInstance.mAnalyticAdapter.trackProductCheckOut(method, step);
    }

    public static void trackProductPurchase(String price, String productName, double TWD) {
        mInstance.mAnalyticAdapter.trackProductPurchase(price, productName, TWD);
    }

    public static void trackException(String message, Exception e) {
        mInstance.mAnalyticAdapter.trackException(message, e);
    }

    public static void trackScreen(String screen) {
        mInstance.mAnalyticAdapter.trackScreen(screen);
    }

    public static void trackScreen(Screen.ScreenIdentifier screen) {
        mInstance.mAnalyticAdapter.trackScreen(screen);
    }

    public static void trackUser(String userID) {
        mInstance.mAnalyticAdapter.trackUser(userID);
    }

    public static void trackTiming(AnalyticAdapter.Category category,
                                   AnalyticAdapter.Variable name,
                                   String label,
                                   long value) {
        mInstance.mAnalyticAdapter.trackTiming(category, name, label, value);
    }

    public static void trackEvent(AnalyticAdapter.Category category,
                                  AnalyticAdapter.Action action,
                                  String label, long value) {
        mInstance.mAnalyticAdapter.trackEvent(category, action, label, value);
    }

    public static void trackEvent(AnalyticAdapter.Category category,
                                  AnalyticAdapter.Action action,
                                  String label) {
        mInstance.mAnalyticAdapter.trackEvent(category, action, label);
    }

    public static void trackEvent(AnalyticAdapter.Category category,
                                  String action,
                                  String label) {
        mInstance.mAnalyticAdapter.trackEvent(category, action, label);
    }

    public static void trackSocial(AnalyticAdapter.SocialNetwork facebook,
                                   AnalyticAdapter.SocialAction like,
                                   String url) {
        mInstance.mAnalyticAdapter.trackSocial(facebook, like, url);
    }

    /**
     * Shows a restart prompt on the current screen's stage, where OK ends the game through exit
     * and cancel does nothing. Nothing is shown when there is no screen.
     */
    public static void showRestartAppMessage() {
        Screen screen = (Screen) mInstance.getScreen();
        if (screen != null) {
            ConfirmImageText.show(
                    Resources.getString(R.strings.message_restart_app),
                    screen.getStage(),
                    new ConfirmImageText.Listener() {
                        @Override
                        public void onOk() {
                            exit();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, false, true, false
            );
        }
    }

    public static void playSound(
            final ResourceKey.Sound key,
            final int count,
            final long delay
    ) {
        // The effect sound plays on the sound pool only when effect sounds are enabled. The button
        // vibration below is checked separately, against the vibration setting.
        if (getSetting().isEffectSound()) {
            new AsyncTask<Boolean, Boolean, Boolean>(getInstance().mSoundThreadPool) {
                @Override
                protected Boolean doInBackground(Boolean... params) {
                    Resources.playSound(key, count, delay);
                    return null;
                }
            }.execute();
        }

        if (key == R.sound.button) {
            // Button presses add a 10 ms vibration with no initial delay.
            vibrate(new long[]{0, 10});
        }
    }

    public static String getMaintenanceMessage() {
        return mInstance.mMaintenanceMessage;
    }

    public static boolean checkClientVersion() {
        // Passes the configured minimum versions, copied by initConfig, to the platform's own
        // version check.
        return mPlatformAdapter.checkGameVersion(mInstance.mAndroidVersion, mInstance.mIOSVersion);
    }

    public static Resources getAssetManager() {
        return mInstance.mResources;
    }

    public static void clientUpdate() {
        mPlatformAdapter.clientUpdate();
    }

    public static void topup(
            String productCode,
            String itemID,
            GameEventAdapter.TopupListener listener,
            String redirect
    ) {
        mPlatformAdapter.topup(productCode, itemID, listener, redirect);
    }

    public static void consume(String product) {
        mPlatformAdapter.consume(product);
    }

    public static void browse(@NotNull GameEventAdapter.ImagePickerListener base64, int callbackId) {
        mPlatformAdapter.browse(base64, callbackId);
    }

    /**
     * Creates and initializes the replay screen only once and then reuses it. changeScreen2 relies
     * on the same cached instance.
     */
    public static ReplayScreen getReplayScreen() {
        if (mInstance.mLastReplayScreen == null) {
            mInstance.mLastReplayScreen = new ReplayScreen();
            mInstance.mLastReplayScreen.initialize();
        }
        return mInstance.mLastReplayScreen;
    }

    /**
     * The game screen is also built lazily and cached. changeScreen2 clears the cache when it
     * disposes a GameScreen, and the next call then builds a fresh one.
     */
    public static GameScreen getGameScreen() {
        if (mInstance.mLastGameScreen == null) {
            mInstance.mLastGameScreen = new GameScreen();
            mInstance.mLastGameScreen.initialize();
        }
        return mInstance.mLastGameScreen;
    }

    public static void resetConnection() {
        // Requires that a channel has already been built.
        mMessagingChannel.reset();
    }

    /**
     * Opens the server session with the given login info. The listener receives a status code,
     * which comes either from the channel or from this method.
     */
    public static void connect(LoginInfo info, final ConnectionListener listener) {
        // An already running channel is reported with status 1 at once, and no new connection is
        // attempted.
        if (mMessagingChannel != null && mMessagingChannel.isRunning()) {
            listener.onConnect(1);
        } else {
            if (mMessagingChannel == null) {
                // Builds the channel the same way initConfig does. This requires mClientConfig to
                // be loaded, and for RabbitMQ the ping URL list must have at least one entry.
                if (!mSocketIO) {
                    mMessagingChannel = new MessagingChannelRabbitMQ(
                            mRabbitMQConfig, mInstance, mInstance,
                            mClientConfig.getClientPingUrl().get(0),
                            mClientConfig.getClientHttpServer()
                    );
                } else {
                    List<String> url = mClientConfig.getClientSocketServers();
                    // If there is no Socket.IO server list, the single-server setting becomes a
                    // one-element list.
                    if (url == null || url.size() == 0) {
                        url = new ArrayList<>();
                        url.add(mClientConfig.getClientSocketServer());
                    }
                    mMessagingChannel = new MessagingChannelSocketIO(mInstance, mInstance, url);
                }
            }

            // The game version and platform are stamped onto the login info before it is encoded,
            // so both travel with the credentials.
            info.setLoginVersion(mPlatformAdapter.getGameVersion());
            info.setLoginPlatform(mPlatform);

            // The JSON form of the login info is sent as the second argument, and its SHA-1 as the
            // first. If encoding fails, the listener gets -10004, which getErrorMessage maps to
            // the JSON-decode error text.
            String password = Encoder.jsonEncode(info);
            if (password != null) {
                mMessagingChannel.connect(Encoder.sha1(password), password, new ConnectionListener() {
                    @Override
                    public void onConnect(int status) {
                        listener.onConnect(status);
                    }
                });
            } else {
                listener.onConnect(-10004);
            }
        }
    }

    /**
     * Queues the startup assets with the resource manager and then starts initConfig on the
     * general pool. Directory listing for backgrounds, animations and atlases is pushed onto
     * worker tasks.
     */
    public static void preInitGame() {
        // The login logo is queued first, using the density suffix, for example
        // "background/loginpagelogo_hdpi.png".
        Resources.getInstance().load("background/loginpagelogo" + getDPI() + ".png", Texture.class);

        final String localeTexture = "lang/" + Resources.getString(R.strings.lang_folder) + "/texture";
        final String localepTexture = "lang/"+Resources.getString(R.strings.lang_folder)+"/ptexture";

        String[] directory = new String[]{"texture", "sound",
                localeTexture, localepTexture};
        // These four folders are listed synchronously. From them, only atlases whose names start
        // with "ptexture" and contain the current suffix are queued, plus every mp3 as a Sound.
        // The remaining atlases are picked up by the directory2 loop below.
        for (String dir : directory) {
            FileHandle[] fileHandles = Gdx.files.internal(dir).list();
            for (FileHandle fileHandle : fileHandles) {
                if (fileHandle.extension().equals("atlas") && fileHandle.name().contains(getDPI()) && fileHandle.name().startsWith("ptexture")) {
                    Resources.getInstance().load(dir + "/" + fileHandle.name(), TextureAtlas.class);
                }
                if (fileHandle.extension().equals("mp3")) {
                    Resources.getInstance().load(dir + "/" + fileHandle.name(), Sound.class);
                }
            }
        }

        final String localeBackground = "lang/"+Resources.getString(R.strings.lang_folder)+"/background";
        final String locale2Texture = "lang/"+Resources.getString(R.strings.lang_folder)+"/texture";

        directory = new String[]{"animation", "background", localeBackground};
        final String[] directory2 = new String[]{"texture", locale2Texture};

        // Each density has its own bitmap-font sizes, and "_mdpi" and "_ldpi" have only three. On
        // "_hdpi", for example, the files tried are font/font_number-36.fnt, -27, -18 and -12.
        int[] fontSize = null;
        switch (getDPI()) {
            case "_xdpi":
                fontSize = new int[]{
                        48,
                        32,
                        24,
                        18
                };
                break;

            case "_hdpi":
                fontSize = new int[]{
                        36,
                        27,
                        18,
                        12
                };
                break;

            case "_mdpi":
                fontSize = new int[]{
                        24,
                        18,
                        12
                };
                break;

            case "_ldpi":
                fontSize = new int[]{
                        12,
                        9,
                        9
                };
                break;
        }

        if (fontSize != null) {
            for (int size : fontSize) {
                String filename = "font/font_number-" + size + ".fnt";
                // A font size is queued only if its .fnt file exists, so a missing size is skipped
                // instead of failing the load.
                if (Gdx.files.internal(filename).exists()) {
                    Resources.getInstance().load(filename, BitmapFont.class);
                }
            }
        }

        // Each folder is listed on the pool. Density-matching jpg and png files are queued as
        // textures only from the shared or localized background folder, while mp3 files from any
        // of these folders are queued as sounds.
        for (final String dir : directory) {
            new AsyncTask<String, List<FileHandle>, List<FileHandle>>(getThreadPool()) {
                @Override
                protected List<FileHandle> doInBackground(String... params) {
                    return Arrays.asList(Gdx.files.internal(dir).list());
                }

                @Override
                protected void onPostExecute(List<FileHandle> fileHandles) {
                    super.onPostExecute(fileHandles);
                    for (FileHandle fileHandle : fileHandles) {
                        if (fileHandle.extension().equals("jpg") && dir.equals("background") && fileHandle.name().contains(getDPI())) {
                            Resources.getInstance().load(dir + "/" + fileHandle.name(), Texture.class);
                        }
                        if (fileHandle.extension().equals("png") && dir.equals("background") && fileHandle.name().contains(getDPI())) {
                            Resources.getInstance().load(dir + "/" + fileHandle.name(), Texture.class);
                        }
                        if (fileHandle.extension().equals("jpg") && dir.equals(localeBackground) && fileHandle.name().contains(getDPI())) {
                            Resources.getInstance().load(dir + "/" + fileHandle.name(), Texture.class);
                        }
                        if (fileHandle.extension().equals("png") && dir.equals(localeBackground) && fileHandle.name().contains(getDPI())) {
                            Resources.getInstance().load(dir + "/" + fileHandle.name(), Texture.class);
                        }
                        if (fileHandle.extension().equals("mp3")) {
                            Resources.getInstance().load(dir + "/" + fileHandle.name(), Sound.class);
                        }
                    }
                }
            }.execute();
        }

        // Every atlas in the shared and localized texture folders whose name contains the current
        // suffix is queued here.
        for (final String dir : directory2) {
            new AsyncTask<String, List<FileHandle>, List<FileHandle>>(getThreadPool()) {
                @Override
                protected List<FileHandle> doInBackground(String... params) {
                    return Arrays.asList(Gdx.files.internal(dir).list());
                }

                @Override
                protected void onPostExecute(List<FileHandle> fileHandles) {
                    for (FileHandle fileHandle : fileHandles) {
                        if (
                                fileHandle.extension().equals("atlas") &&
                                fileHandle.name().contains(getDPI())
                        ) {
                            Resources.getInstance().load(dir + "/" + fileHandle.name(), TextureAtlas.class);
                        }
                    }
                }
            }.execute();
        }

        // On WebGL, every texture, sound and raw entry in R is queued by its path as well.
        if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
            for (R.texture t : R.texture.values()) {
                Resources.getInstance().load(t.getPath(), Texture.class);
            }
            for (R.sound t : R.sound.values()) {
                Resources.getInstance().load(t.getPath(), Sound.class);
            }
            for (R.raw t : R.raw.values()) {
                Resources.getInstance().load(t.getPath(), ByteArray.class);
            }
        }

        // WebGL starts the runnable-queue worker here, during preloading.
        if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
            initGame();
        }

        // initConfig runs off the calling thread, and any exception it throws is only printed.
        new AsyncTask<Boolean, Boolean, Boolean>(getThreadPool()) {
            @Override
            protected Boolean doInBackground(Boolean... params) {
                try {
                    initConfig();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.doInBackground(params);
            }
        }.execute();
    }

    /**
     * Starts the one worker that moves runnables from mQueue to the render thread through
     * postRunnable. The initGameCalled flag makes any later call do nothing.
     */
    public static void initGame() {
        if (!initGameCalled) {
            mInstance.mQueueWorker = Executors.newScheduledThreadPool(1);

            // Queued runnables are handed over to the render thread
            if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
                // On WebGL the task runs every 500 ms after a 500 ms initial delay and moves at
                // most one runnable per run. That allows about two hand-overs per second.
                mInstance.mQueueWorker.scheduleAtFixedRate(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Runnable runnable = mQueue.poll();
                                    if (runnable != null) {
                                        Gdx.app.postRunnable(runnable);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500, 500
                );
            } else {
                // Elsewhere a loop runs while mInstance is non-null. It sleeps 5 ms after each
                // hand-over and 1000 ms when the queue is empty. Ten queued runnables therefore
                // pass in about 50 ms, while one added to an idle queue can wait about a second.
                mInstance.mQueueWorker.execute(new Runnable() {
                    @Override
                    public void run() {
                        while (mInstance != null) {
                            try {
                                Runnable runnable = mQueue.poll();
                                if (runnable != null) {
                                    Gdx.app.postRunnable(runnable);
                                    Thread.sleep(5);
                                } else {
                                    Thread.sleep(1000);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            initGameCalled = true;
        }
    }

    /**
     * Loads the client config and connection settings, then prepares the channel and starts the
     * config download. Cached copies from an earlier download take precedence over the bundled
     * files.
     */
    public static void initConfig() {
        // The bundled file is first read as a ClientConfig only to get the remote config address,
        // which also serves as the cache id.
        ClientConfig configURL = Encoder.jsonDecode(Gdx.files.internal(CONFIG_JSON).readString(), ClientConfig.class);
        Config config = null;
        if (configURL != null) {
            // If a cached copy exists, it is decoded. If that copy is empty or does not decode,
            // config stays null and the else branch below falls back to the bundled file.
            if (mInstance.isCacheExists(configURL.getClientConfig())) {
                byte[] data = getInstance().getCache(configURL.getClientConfig());
                if (data != null && data.length > 0) {
                    config = Encoder.jsonDecode(new String(data), Config.class);
                }
            } else {
                // Without a cached copy, the same bundled file is decoded a second time, now as
                // the full Config.
                config = Encoder.jsonDecode(Gdx.files.internal(CONFIG_JSON).readString(), Config.class);
            }

            boolean loaded = false;

            if (config != null) {
                try {
                    mClientConfig = config;
                    // Copies the maintenance text, minimum versions, Facebook permissions, fan
                    // page address and iOS product codes from the config. An exception anywhere in
                    // this block leaves loaded false.
                    mInstance.mMaintenanceMessage = config.getClientMaintenanceMessage();
                    mInstance.mAndroidVersion = config.getClientMinAndroidGameVersion();
                    mInstance.mIOSVersion = config.getClientMinIOSGameVersion();
                    mInstance.mFacebookReadPermissions = config.getClientFacebookReadPermissions();
                    mInstance.mFanPageUrl = config.getClientFanPageUrl();
                    mPlatformAdapter.initProductCodes(config.getClientIOSProductCode());

                    RabbitMQConfig rabbitConfig = null;
                    // The cached RabbitMQ settings, keyed by the address the config gives, are
                    // used if present. Otherwise the bundled data/connection.json is used.
                    if (mInstance.isCacheExists(config.getClientRabbitMQ())) {
                        byte[] data = getInstance().getCache(config.getClientRabbitMQ());
                        if (data != null && data.length > 0) {
                            rabbitConfig = Encoder.jsonDecode(new String(data), RabbitMQConfig.class);
                        }
                    }

                    if (rabbitConfig != null) {
                        mRabbitMQConfig = rabbitConfig;
                    } else {
                        mRabbitMQConfig = Encoder.jsonDecode(Gdx.files.internal("data/connection.json").readString(), RabbitMQConfig.class);
                    }
                    loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    trackException("BitTwoGame.initConfig-1", e);
                }
            } else {
                config = Encoder.jsonDecode(Gdx.files.internal(CONFIG_JSON).readString(), Config.class);
                mClientConfig = config;
            }

            // When the config block failed or config was null, the bundled connection settings are
            // read again so mRabbitMQConfig still gets a value.
            if (!loaded) {
                try {
                    mRabbitMQConfig = Encoder.jsonDecode(Gdx.files.internal("data/connection.json").readString(), RabbitMQConfig.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    trackException("BitTwoGame.initConfig-2", e);
                }
            }

            // mClientConfig must be non-null at this point, since the transport flag is read from
            // it.
            mSocketIO = mClientConfig.isClientUseSocketIO();

            // Off WebGL, the channel is built here if connect has not already built one. It is
            // then pre-connected on the pool, and a fresh config is fetched on a dedicated
            // executor.
            if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
                if (mMessagingChannel == null) {
                    if (!mSocketIO) {
                        mMessagingChannel = new MessagingChannelRabbitMQ(
                                mRabbitMQConfig, mInstance, mInstance,
                                mClientConfig.getClientPingUrl().get(0),
                                mClientConfig.getClientHttpServer()
                        );
                    } else {
                        List<String> url = mClientConfig.getClientSocketServers();
                        if (url == null || url.size() == 0) {
                            url = new ArrayList<>();
                            url.add(mClientConfig.getClientSocketServer());
                        }
                        mMessagingChannel = new MessagingChannelSocketIO(mInstance, mInstance, url);
                    }
                }

                new AsyncTask<Boolean, Boolean, Boolean>(getThreadPool()) {
                    @Override
                    protected Boolean doInBackground(Boolean... params) {
                        try {
                            if (mMessagingChannel instanceof MessagingChannelSocketIO) {
                                ((MessagingChannelSocketIO) mMessagingChannel).preConnect();
                            } else {
                                ((MessagingChannelRabbitMQ) mMessagingChannel).preConnect();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return super.doInBackground(params);
                    }
                }.execute();

                // A new single-thread executor is created on each run, and dispose shuts down the
                // one stored last.
                mInstance.mConfigDownloader = Executors.newSingleThreadScheduledExecutor();
                mInstance.mConfigDownloader.execute(new Runnable() {
                    @Override
                    public void run() {
                        downloadConfig();
                    }
                });
            } else {
                mConfigUpdated = true;
            }
        } else {
            // When the bundled file cannot be read as a ClientConfig, nothing is configured and
            // only an exception is tracked.
            trackException("initConfig", new IllegalStateException("Config not initialize,configURL=null"));
        }
    }

    /**
     * Downloads the remote config and replaces mClientConfig with it when it decodes, caching the
     * raw text under its address. The RabbitMQ settings it refers to are only cached, so a later
     * initConfig run picks them up from the cache.
     */
    private static void downloadConfig() {
        ClientConfig configURL = Encoder.jsonDecode(Gdx.files.internal(CONFIG_JSON).readString(), ClientConfig.class);
        if (configURL != null) {
            String data = Http.downloadString(configURL.getClientConfig());
            // The flag is set before the result is checked, so anything waiting on isConfigUpdated
            // continues even after a failed or empty download.
            mConfigUpdated = true;
            if (data != null && data.length() > 0) {
                Config config = Encoder.jsonDecode(data, Config.class);
                if (config != null) {
                    mClientConfig = config;
                    mInstance.setCache(configURL.getClientConfig(), data.getBytes());
                    String data2 = Http.downloadString(config.getClientRabbitMQ());
                    if (data2 != null && data2.length() > 0) {
                        RabbitMQConfig rabbitConfig = Encoder.jsonDecode(data2, RabbitMQConfig.class);
                        if (rabbitConfig != null) {
                            // The RabbitMQ text is cached only when it decodes, which keeps
                            // unreadable data out of the cache that initConfig reads.
                            mInstance.setCache(config.getClientRabbitMQ(), data2.getBytes());
                        }
                    }
                }
            }
        }
    }

    public static void publishFeed(
            String name,
            String caption,
            String description,
            String link,
            String picture,
            FacebookAdapter.AppRequestListener listener
    ) {
        // This Facebook helper and the ones below do nothing when no Facebook adapter was
        // supplied.
        if (mFacebookAdapter != null) {
            mFacebookAdapter.publishFeed(name, caption, description, link, picture, listener);
        }
    }

    public static void facebookLogin(FacebookAdapter.LoginListener listener) {
        if (mFacebookAdapter != null) {
            // Copies the configured read permissions into a new list before calling the adapter.
            List<String> read = new ArrayList<>();
            for (String r : mInstance.mFacebookReadPermissions) {
                read.add(r);
            }
            // The tw flavor asks for no publish permissions, and every other flavor asks for
            // "publish_actions".
            if (F == FLAVORS.tw) {
                mFacebookAdapter.login(read, new ArrayList<String>(), listener);
            } else {
                mFacebookAdapter.login(read, new ArrayList<>(Collections.singletonList("publish_actions")), listener);
            }
        }
    }

    public static void request(
            String to,
            String title,
            String message,
            String objectID,
            String actionType,
            String data,
            FacebookAdapter.AppRequestListener listener
    ) {
        if (mFacebookAdapter != null) {
            mFacebookAdapter.request(to, title, message, objectID, actionType, data, listener);
        }
    }

    public static void facebookFriendList(FacebookAdapter.GetFriendListListener listener) {
        if (mFacebookAdapter != null) {
            mFacebookAdapter.getFriendList(listener);
        }
    }

    public static void facebookInviteList(FacebookAdapter.GetFriendListListener listener) {
        if (mFacebookAdapter != null) {
            mFacebookAdapter.getInviteFriendList(listener);
        }
    }

    public static EventPlayerStatus getEventPlayerStatus(String eventID) {
        return mInstance.mPlayerEventStatus.get(eventID);
    }

    public static void setEventPlayerStatus(String eventID, EventPlayerStatus status) {
        mInstance.mPlayerEventStatus.put(eventID, status);
    }

    /**
     * Replaces the current player, keeps the previous ranking data when the new record has none,
     * and feeds the energy values to Energy. getConfig must already be set, or the energy step
     * fails.
     */
    public static void setPlayer(@NotNull Player player) {
        try {
            // Requests the game config again when the new record's league ID equals the previous
            // one. Any exception here, such as a missing channel or league ID, is printed and the
            // update continues.
            if (mPlayer != null && mPlayer.getPlayerLeagueID().equals(player.getPlayerLeagueID())) {
                RequestGameConfig request = new RequestGameConfig(getLoginID());
                getMessagingChannel().submit(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new record with a null or empty ranking map gets a copy of the previous non-empty map,
        // so an update without rankings does not clear them.
        if (mPlayer != null && mPlayer.getPlayerRanking() != null && mPlayer.getPlayerRanking().size() > 0) {
            if (player.getPlayerRanking() == null || player.getPlayerRanking().size() == 0) {
                player.setPlayerRanking(new HashMap<>(mPlayer.getPlayerRanking()));
            }
        }

        mPlayer = player;

        // The cap is the larger of the player's cap and the configured limit. A player cap of 30
        // with a limit of 50, for example, gives a cap of 50.
        int cap = Math.max(player.getPlayerEnergyCap(), getConfig().getGameEnergyLimit());
        Energy.updateEnergy(player.getPlayerEnergy(), cap, getConfig().getGameEnergyRecoverValue(),
                getConfig().getGameEnergyRecoverInterval());
    }

    public static String getLoginID() {
        return mLastLoginID;
    }

    /**
     * Listeners stay registered until removed by the same key, and onResponseArrived and
     * onRequestTimeout reach each of them.
     */
    public static void addResponseListener(String key, ResponseListener responseListener) {
        mListener.put(key, responseListener);
    }

    public static void removeResponseListener(String key) {
        mListener.remove(key);
    }

    /**
     * Maps a server status code to a localized message. Codes 3 and 4 give the maintenance and
     * busy texts, and most negative codes have their own error string.
     */
    public static String getErrorMessage(int status) {
        String message;
        switch (status) {
            case 4:
                message = Resources.getString(R.strings.BUSY);
                break;

            case -40005:
                message = Resources.getString(R.strings.ERR_ALREADY_LINKED);
                break;

            case -40003:
                message = Resources.getString(R.strings.ERR_FACEBOOK_ACCOUNT_EXISTS);
                break;

            case -90000:
                message = Resources.getString(R.strings.ERR_UNKNOWN);
                break;

            case -10003:
                message = Resources.getString(R.strings.ERR_UPLOAD_FAILED);
                break;

            case -10001:
                message = Resources.getString(R.strings.ERR_UPDATE_FAILED);
                break;

            case -10004:
                message = Resources.getString(R.strings.ERR_UNABLE_TO_DECODE_JSON);
                break;

            case -40001:
                message = Resources.getString(R.strings.ERR_UNAUTHORIZED_REQUEST);
                break;

            case -10002:
                message = Resources.getString(R.strings.ERR_GAME_LOGIC_FLOW_INCOMPLETE);
                break;

            case -40002:
                message = Resources.getString(R.strings.ERR_UNAUTHORIZED_TOKEN);
                break;

            case -40004:
                message = Resources.getString(R.strings.ERR_NOT_GUEST_ACCOUNT);
                break;

            case -30004:
                message = Resources.getString(R.strings.ERR_READY_TIMEOUT);
                break;

            case -20000:
                message = Resources.getString(R.strings.ERR_TABLE_NOT_FOUND);
                break;

            case -20001:
                message = Resources.getString(R.strings.ERR_DATA_NOT_FOUND);
                break;

            case -30005:
                message = Resources.getString(R.strings.ERR_GAME_PROGRESS_NOT_FOUND);
                break;

            case -30000:
                message = Resources.getString(R.strings.ERR_MATCH_NOT_FOUND);
                break;

            case -20002:
                message = Resources.getString(R.strings.ERR_ACHIEVEMENT_NOT_FOUND);
                break;

            case -21001:
                message = Resources.getString(R.strings.ERR_REDEMPTION_CODE_DEPLETED);
                break;

            case -22001:
                message = Resources.getString(R.strings.ERR_REFERRAL_EXISTS);
                break;

            case -22002:
                message = Resources.getString(R.strings.ERR_REFERRAL_CANNOT_CLAIM_OWN_CODE);
                break;

            case -22003:
                message = Resources.getString(R.strings.ERR_REFERRAL_REFERRED);
                break;

            case -21002:
                message = Resources.getString(R.strings.ERR_REDEMPTION_CODE_EXPIRED);
                break;

            case -21004:
                message = Resources.getString(R.strings.ERR_REDEMPTION_CODE_CLAIMED);
                break;

            case -21003:
                message = Resources.getString(R.strings.ERR_REDEMPTION_CODE_NOT_FOUND);
                break;

            case -30003:
                message = Resources.getString(R.strings.ERR_MATCH_IN_PROGRESS);
                break;

            case -30001:
                message = Resources.getString(R.strings.ERR_WRONG_MATCH_ID);
                break;

            case -30002:
                message = Resources.getString(R.strings.ERR_WRONG_GAME_PROGRESS_SEQUENCE);
                break;

            case -30012:
                message = Resources.getString(R.strings.ERR_NO_DIAMOND_THREE);
                break;

            case -50000:
                message = Resources.getString(R.strings.ERR_WRONG_HAND_TYPE);
                break;

            case -50001:
                message = Resources.getString(R.strings.ERR_WRONG_HAND_WEIGHT);
                break;

            case -50002:
                message = Resources.getString(R.strings.ERR_HAND_CARD_NOT_IN_DECK);
                break;

            case -60001:
                message = Resources.getString(R.strings.ERR_CONNECTION_FAILED);
                break;

            case -30007:
                message = Resources.getString(R.strings.ERR_UNFINISHED_MATCH);
                break;

            case -10000:
                message = Resources.getString(R.strings.ERR_LOCK_UNABLE_TO_LOCK);
                break;

            case -20003:
                message = Resources.getString(R.strings.ERR_ACHIEVEMENT_UNCLAIMABLE);
                break;

            case -20004:
                message = Resources.getString(R.strings.ERR_ACHIEVEMENT_NA);
                break;

            case -30008:
                message = Resources.getString(R.strings.ERR_NOT_ENOUGH_CHIP);
                break;

            case -30010:
                message = Resources.getString(R.strings.ERR_NOT_ENOUGH_GEMS);
                break;

            case -60000:
                message = Resources.getString(R.strings.ERR_INVALID_USERNAME_OR_PASSWORD);
                break;

            case 3:
                message = Resources.getString(R.strings.message_maintenance);
                break;

            case -30011:
                message = Resources.getString(R.strings.ERR_CANNOT_CHANGE_CARD_SEQUENCE);
                break;

            case -30006:
                message = Resources.getString(R.strings.ERR_INVALID_GAME_PROGRESS);
                break;

            case -40000:
                message = Resources.getString(R.strings.ERR_PLAYER_NOT_FOUND);
                break;

            case -30013:
                message = Resources.getString(R.strings.ERR_CANNOT_SKIP_LOBBY);
                break;

            case -70000:
                message = Resources.getString(R.strings.ERR_TRANSACTION_NOT_FOUND);
                break;

            case -70001:
                message = Resources.getString(R.strings.ERR_PAYMENT_CHANNEL_NOT_READY);
                break;

            default:
                // An unmapped code gives the generic unknown-error text with the code appended, so
                // -12345 becomes that text followed by " <-12345>".
                message = Resources.getString(R.strings.ERR_UNKNOWN) + " <" + status + ">";
                break;
        }

        return message;
    }

    /**
     * The base dispose runs first. After that the player is cleared, the background music is
     * released, and the config download executor is shut down.
     */
    @Override
    public void dispose() {
        super.dispose();
        mPlayer = null;
        if (mInstance.mSoundGameBG != null) {
            mInstance.mSoundGameBG.dispose();
        }
        if (mConfigDownloader != null) {
            mConfigDownloader.shutdown();
            mConfigDownloader = null;
        }
    }

    @Override
    public long getLastModifyDate(@NotNull String id) {
        // Cache files live in "temp/" under the working directory and are named by Encoder.sha1 of
        // the id, so a long URL id still maps to a fixed-length file name. A missing file reports
        // 0.
        File file = new File(getWorkingDirectory() + "temp/" + Encoder.sha1(id));
        return file.exists() ? file.lastModified() : 0;
    }

    /**
     * Always false on WebGL, which makes initConfig fall back to the bundled files there. The
     * cache methods are synchronized on this object, so a read and a write cannot overlap.
     */
    @Override
    public synchronized boolean isCacheExists(@NotNull String id) {
        return Gdx.app.getType() != Application.ApplicationType.WebGL &&
               new File(getWorkingDirectory() + "temp/" + Encoder.sha1(id)).exists();
    }

    /**
     * Returns null on WebGL or when the read fails, and the failure is only logged.
     */
    @Override
    public synchronized byte[] getCache(@NotNull String id) {
        byte[] bytes = null;
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            try {
                bytes = FileUtils.readFileToByteArray(
                    new File(getWorkingDirectory() + "temp/" + Encoder.sha1(id))
                );
            } catch (IOException e) {
                logger.warn("Read cache failed", e);
            }
        }

        return bytes;
    }

    /**
     * Writes the bytes to the hashed path and overwrites any earlier entry. Nothing is stored on
     * WebGL, and write errors are only logged.
     */
    @Override
    public synchronized void setCache(@NotNull String id, @NotNull byte[] bytes) {
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            try {
                FileUtils.writeByteArrayToFile(
                    new File(getWorkingDirectory() + "temp/" + Encoder.sha1(id)),
                    bytes
                );
            } catch (IOException e) {
                logger.warn("Save cache failed", e);
            }
        }
    }

    /**
     * Returns true only when the file existed and was deleted. WebGL always returns false.
     */
    @Override
    public synchronized boolean removeCache(@NotNull String id) {
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            File file = new File(getWorkingDirectory() + "temp/" + Encoder.sha1(id));
            if (file.exists()) {
                return file.delete();
            }
        }
        return false;
    }

    /**
     * Each flavor carries the config file path that the constructor copies into CONFIG_JSON.
     */
    public enum FLAVORS {
        global(null),
        tw("data/config-tw.json"),
        local("data/config-local.json"),
        ig("data/config-ig.json");

        private String path = "data/config.json";

        /**
         * A null path keeps the default "data/config.json", which is how global gets its file.
         */
        FLAVORS(String path) {
            if (path != null) {
                this.path = path;
            }
        }
    }

    /**
     * Once assets finish loading, the Evaluator is initialized on the pool from the bundled
     * combination JSON. The initialized check keeps a second load from doing the work again.
     */
    @Override
    public void onAssetLoadComplete(Resources resources) {
        new AsyncTask<String, String, String>(getThreadPool()) {
            @Override
            protected String doInBackground(String... params) {
                if (!Evaluator.initialized()) {
                    Evaluator.initialize(Encoder.jsonDecode(Gdx.files.internal(R.raw.combination.getPath()).readString(), Evaluator.class));
                }
                return null;
            }
        }.execute();
    }

    @Override
    public void onAssetLoadError(AssetDescriptor asset, Throwable throwable) {
    }

    /**
     * changeScreen2 casts every identifier to this enum. The four chart identifiers all open a
     * RankingScreen, which receives the identifier to choose its view.
     */
    public enum ScreenIdentifiers implements Screen.ScreenIdentifier {
        LOADING,
        MAINMENU,
        GAME,
        TEST,
        LOGIN,
        CHART,
        PROFILE,
        HELP,
        FRIENDCHART,
        SETTING,
        WEBLOGIN,
        ACHIEVEMENT,
        CHART_WEEKLY,
        CHART_DAILY,
        CHART_BIG2KING,
        REPLAY,
        MAIL
    }

    @Override
    public void create() {
        // Runs the base setup first and then opens the loading screen through the normal switching
        // path.
        super.create();
        changeScreen(ScreenIdentifiers.LOADING);
    }

    @Override
    protected void initThreadPool() {
        // The general pool has 32 threads for loading and network tasks. The sound pool has 4, so
        // sound and fade tasks do not queue behind loading work.
        mThreadPool = Executors.newScheduledThreadPool(32);
        mSoundThreadPool = Executors.newScheduledThreadPool(4);
    }

    @Override
    protected void initAssetManager() {
        // The working directory sits under external storage with the version-specific folder name,
        // and the settings file and the cache both resolve against it.
        mWorkingDirectory = Gdx.files.getExternalStoragePath() + mDirectoryName;
        FileHandle baseFileHandle = Gdx.files.internal("lang/strings");
        // The strings bundle is chosen from lang/strings using the locale given to the
        // constructor, and the locale helpers later read the language folder from it.
        I18NBundle languagePack = I18NBundle.createBundle(baseFileHandle, mLocale);
        mResources = Resources.initialize(this, languagePack);
        // Registering the asset manager with Texture lets libGDX reload managed textures through
        // it after a graphics context loss.
        Texture.setAssetManager(mResources);

        // The main atlas is loaded synchronously and registered before anything else, so the
        // loading screen can draw from it at once.
        TextureAtlas textureAtlas = new TextureAtlas(Gdx.files.internal(R.atlas.main.getPath()));
        Resources.set(R.atlas.main, textureAtlas);

        // Settings load on the pool, so getSetting returns null until this task finishes. A
        // missing or unreadable file leaves the defaults in place, and the card design and cover
        // are applied from the loaded values.
        new AsyncTask<Boolean, Boolean, Boolean>(getThreadPool()) {
            @Override
            protected Boolean doInBackground(Boolean... params) {
                if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
                    File lastSetting = new File(getWorkingDirectory() + "SETTING");

                    if (lastSetting.exists()) {
                        try {
                            mSetting = Serializer.deserialize(
                                    FileUtils.readFileToByteArray(lastSetting),
                                    SettingScreen.Setting.class
                            );
                        } catch (Exception e) {
                            trackException("BitTwoGame.initAssetManager", e);
                        }
                    }
                } else {
                    String jsonSetting = FileUtils.html5ReadString("SETTING");
                    if (jsonSetting != null) {
                        mSetting = Encoder.jsonDecode(jsonSetting, SettingScreen.Setting.class);
                    }
                }

                if (mSetting == null) {
                    mSetting = new SettingScreen.Setting();
                }

                switch (mSetting.getCardDesign()) {
                    case 0:
                        CardWidget.changeCardDesign(R.regions.simple2__card);
                        break;
                    case 1:
                        CardWidget.changeCardDesign(R.regions.simple__card);
                        break;
                    case 2:
                        CardWidget.changeCardDesign(R.regions.simple3__card);
                        break;
                }

                switch (mSetting.getCardCover()) {
                    case 0:
                        CardWidget.changeCoverDesign(R.region.cover_a);
                        break;
                    case 1:
                        CardWidget.changeCoverDesign(R.region.cover_b);
                        break;
                    case 2:
                        CardWidget.changeCoverDesign(R.region.cover_c);
                        break;
                }

                return super.doInBackground(params);
            }
        }.execute();

        // The platform is told the game has started once the asset manager has been set up.
        if (mPlatformAdapter != null) {
            mPlatformAdapter.onGameStarted();
        }
    }

    /**
     * Static entry point that forwards to the instance. mInstance must be set.
     */
    public static void changeScreen(Screen.ScreenIdentifier screenID) {
        mInstance.changeScreen2(screenID);
    }

    /**
     * Switches screens unless the requested identifier is already current. The previous transient
     * screen is disposed before the new one is shown.
     */
    protected void changeScreen2(Screen.ScreenIdentifier screenID) {
        if (mCurrentScreen == null || !mCurrentScreen.equals(screenID)) {
            // Only screens stored in mLastScreen are disposed. The main menu, game and replay
            // screens are never assigned to it, so they survive a switch and are reused.
            if (mLastScreen != null) {
                if (mLastScreen instanceof GameScreen) {
                    mLastGameScreen = null;
                }
                mLastScreen.dispose();
                mLastScreen = null;
            }

            // The current identifier is updated before the new screen is created, so code that
            // runs during construction already sees the new value.
            mCurrentScreen = screenID;

            switch ((ScreenIdentifiers) screenID) {
                case TEST:
                    mLastScreen = new TestUIScreen();
                    setScreen(mLastScreen);
                    break;
                case LOADING:
                    mLastScreen = new LoadingScreen();
                    setScreen(mLastScreen);
                    break;
                case LOGIN:
                    mLastScreen = new LoginScreen();
                    setScreen(mLastScreen);
                    break;

                case WEBLOGIN:
                    mLastScreen = new WebLoginScreen();
                    setScreen(mLastScreen);
                    break;

                case MAINMENU:
                    if (mainMenuScreen == null) {
                        mainMenuScreen = new MainMenuScreen();
                    }
                    setScreen(mainMenuScreen);
                    break;
                case CHART_BIG2KING:
                case CHART_WEEKLY:
                case CHART_DAILY:
                case CHART:
                    mLastScreen = new RankingScreen((ScreenIdentifiers) screenID);
                    setScreen(mLastScreen);
                    break;
                case GAME:
                    if (mLastGameScreen == null) {
                        mLastGameScreen = new GameScreen();
                        mLastGameScreen.initialize();
                    }
                    setScreen(mLastGameScreen);
                    break;
                case PROFILE:
                    mLastScreen = new ProfileScreen();
                    setScreen(mLastScreen);
                    break;
                case FRIENDCHART:
                    mLastScreen = new FriendScreen();
                    setScreen(mLastScreen);
                    break;
                case SETTING:
                    mLastScreen = new SettingScreen();
                    setScreen(mLastScreen);
                    break;
                case HELP:
                    mLastScreen = new HelpScreen();
                    setScreen(mLastScreen);
                    break;
                case ACHIEVEMENT:
                    mLastScreen = new AchievementScreen();
                    setScreen(mLastScreen);
                    break;
                case MAIL:
                    mLastScreen = new MailScreen();
                    setScreen(mLastScreen);
                    break;
                case REPLAY:
                    if (mLastReplayScreen == null) {
                        mLastReplayScreen = new ReplayScreen();
                        mLastReplayScreen.initialize();
                    }
                    setScreen(mLastReplayScreen);
                    break;
            }
        }
    }

    /**
     * Updates shared state from certain reply types on the calling thread, then forwards the reply
     * to every registered listener on the render thread. Listeners therefore always see the state
     * already updated.
     */
    @Override
    public void onResponseArrived(final Response response) {
        // For status -40001 while a player is set, any other reply triggers a session check. If
        // the session check itself comes back with that status, the channel reconnects.
        if (response.getResponseStatus() == -40001 &&
            getPlayer() != null) {
            if (!(response instanceof ResponseCheckSession)) {
                RequestCheckSession checkSession = new RequestCheckSession(getPlayer().getPlayerID());
                getMessagingChannel().submit(checkSession);
            } else {
                mMessagingChannel.reconnect();
            }
        }

        if (response instanceof ResponseSystemMessage) {
            // The system messages are replaced only when the reply carries a list and asks to
            // clear the previous one. Entries that are equal to one already added are skipped.
            if (((ResponseSystemMessage) response).getResponseSystemMessage() != null &&
                ((ResponseSystemMessage) response).isResponseClearPrevious()) {
                synchronized (mSystemMessage) {
                    mSystemMessage.clear();
                    for (SystemMessage systemMessage : ((ResponseSystemMessage) response).getResponseSystemMessage()) {
                        if (!mSystemMessage.contains(systemMessage)) {
                            mSystemMessage.add(systemMessage);
                        }
                    }
                }
            }
        }

        if (response instanceof ResponseEventPlayerStatus) {
            // The event status is stored under its event name, replacing any earlier status for
            // that event.
            mInstance.mPlayerEventStatus.put(
                    ((ResponseEventPlayerStatus) response).getResponsePlayerStatus().getEventName(),
                    ((ResponseEventPlayerStatus) response).getResponsePlayerStatus()
            );
        }

        if (response instanceof ResponseGameConfig) {
            // The four configs are replaced only on status 1, so a failed config reply keeps the
            // current values.
            if (response.getResponseStatus() == 1) {
                setConfig(((ResponseGameConfig) response).getResponseGameConfig());
                setRankingConfig(((ResponseGameConfig) response).getResponseRankConfig());
                setMissionConfig(((ResponseGameConfig) response).getResponseMissionConfig());
                setEvent(((ResponseGameConfig) response).getResponseGameEvents());
            }
        }

        if (response instanceof ResponseMatchEnd) {
            if (((ResponseMatchEnd) response).getResponseEventStatus() != null &&
                ((ResponseMatchEnd) response).getResponseEventStatus().size() > 0) {
                for (EventPlayerStatus playerStatus : ((ResponseMatchEnd) response).getResponseEventStatus()) {
                    // Only the current player's entries are kept from a match end, so getPlayer
                    // must be non-null when such a reply arrives.
                    if (playerStatus != null && playerStatus.getEventPlayerID().equals(getPlayer().getPlayerID())) {
                        setEventPlayerStatus(playerStatus.getEventName(), playerStatus);
                    }
                }
            }
        }

        // Listeners are called on the render thread through postRunnable, so they can change the
        // UI directly.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    for (ResponseListener listener : mListener.values()) {
                        if (listener != null) {
                            listener.onResponseArrived(response);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRequestTimeout(final Request request) {
        // Every timeout is tracked together with the last network grade, or "Unknown" before any
        // ping has filled it in.
        if (mNetStat != null) {
            trackEvent(Category.Session, Action.Timeout, mNetStat.status.toString());
        } else {
            trackEvent(Category.Session, Action.Timeout, "Unknown");
        }

        // A session check that times out is submitted again, so it keeps retrying for as long as
        // it keeps timing out.
        if (request instanceof RequestCheckSession) {
            mMessagingChannel.submit(request);
        }

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    for (ResponseListener listener : mListener.values()) {
                        if (listener != null) {
                            listener.onRequestTimeout(request);
                        }
                    }
                }
            }
        });
    }

    /**
     * Grades the link from the ping figures. It starts at EXCELLENT, latency above 300 ms lowers
     * it to GOOD, latency above 500 ms makes it BAD, and any lost packet makes it BAD.
     */
    @Override
    public void onPingResult(int latency, int jitter, int lost) {
        mNetStat.status = NetStat.Grade.EXCELLENT;
        mNetStat.jitter = jitter;
        mNetStat.latency = latency;
        mNetStat.lost = lost;

        // For example, 350 ms with no loss gives GOOD, exactly 300 ms stays EXCELLENT, and 120 ms
        // with one lost packet gives BAD because the loss check runs last.
        if (latency > 500) {
            mNetStat.status = NetStat.Grade.BAD;
        } else if (latency > 300) {
            mNetStat.status = NetStat.Grade.GOOD;
        }

        if (lost > 0) {
            mNetStat.status = NetStat.Grade.BAD;
        }
    }

    @Override
    public void onPingTimeout() {
        // A ping that gets no answer at all counts as BAD, and the earlier latency figures stay as
        // they were.
        mNetStat.status = NetStat.Grade.BAD;
    }
}
