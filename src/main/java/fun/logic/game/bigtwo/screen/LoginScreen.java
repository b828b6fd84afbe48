/*
 * Runs the login screen, which lets the player sign in either as a guest, with an account kept in
 * a local file, or through Facebook, with a cached token reused for up to seven days. On platforms
 * other than desktop the guest button is not added, and the Facebook-style login starts by itself
 * after a one-second delay. A login connects in the background, and onConnect then starts a chain
 * of server requests: game config, then player info, then match resume when the player has a last
 * match. Each step's response arrives through onResponseArrived. Leaving the screen needs two
 * flags set, one per path: isLoadingComplete, set by preRenderScreen once assets finish loading,
 * and isLoginComplete, set by the switch methods. Whichever path finishes last moves the game to
 * the main menu or back into the resumed match.
 */
package fun.logic.game.bigtwo.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.libgdx.adapter.FacebookAdapter;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Screen;
import fun.logic.common.libgdx.util.AsyncTask;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.messaging.ResponseListener;
import fun.logic.common.util.collection.Pair;
import fun.logic.common.util.io.Encoder;
import fun.logic.common.util.io.FileUtils;
import fun.logic.common.util.io.Serializer;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.analytic.Action;
import fun.logic.game.bigtwo.analytic.Category;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.client.messaging.ConnectionListener;
import fun.logic.game.bigtwo.logic.EventConfig;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.request.RequestGameConfig;
import fun.logic.game.bigtwo.logic.request.RequestMatchResume;
import fun.logic.game.bigtwo.logic.request.RequestPlayerInfo;
import fun.logic.game.bigtwo.logic.response.ResponseGameConfig;
import fun.logic.game.bigtwo.logic.response.ResponseMatchResume;
import fun.logic.game.bigtwo.logic.response.ResponsePlayerInfo;
import fun.logic.game.bigtwo.preference.CommonPreference;
import fun.logic.game.bigtwo.widget.ConfirmImageText;
import fun.logic.game.bigtwo.widget.LoadingLite;
import fun.logic.game.bigtwo.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class LoginScreen
    extends Screen
    implements ResponseListener, ConnectionListener {

    private static final Logger logger = LoggerFactory.getLogger(LoginScreen.class);
    /**
     * Preference key under which a successful Facebook LoginInfo is stored as JSON; an empty
     * string marks that nothing is cached.
     */
    private static final String CACHED_FBTOKEN = "FBTOKEN";

    private Button mGuestLogin = null;
    private Button mFacebookLogin = null;
    /**
     * Shared press-highlight overlay that is moved over whichever login button is pressed.
     */
    private Image mDim = null;

    /**
     * The LoginInfo most recently passed to login; onConnect reads its type and ID to decide token
     * caching and which ID the config request carries.
     */
    protected LoginInfo mInfo = null;
    /**
     * Keeps onConnect from running the success path twice; it is cleared again on a request
     * timeout so a new connection can resend the config request.
     */
    protected boolean mConnectedCalled = false;
    /**
     * Ensures BigTwoGame.initGame is called only once, after the screen has been shown for more
     * than one second.
     */
    private boolean initGame = false;
    /**
     * Set by preRenderScreen when the asset manager finishes. The background tasks poll it before
     * calling Facebook, and the switch methods check it before changing screen.
     */
    private boolean isLoadingComplete = false;
    /**
     * Set as soon as the server side of the login has decided between main menu and resume, even
     * if assets are still loading.
     */
    private boolean isLoginComplete = false;
    /**
     * Stops preRenderScreen from driving the screen change again once it has done so.
     */
    private boolean isDone = false;
    /**
     * Holds a resume response that has a match, so the switch can be replayed from preRenderScreen
     * after loading; null means go to the main menu.
     */
    private ResponseMatchResume mResumeResponse = null;
    /**
     * Seconds accumulated from render deltas since the screen began rendering.
     */
    private float mTime = 0;

    public LoginScreen() {
        super();
        Image background = new Image(Resources.getTexture(R.texture.ig_sdk_res_background));
        // Centres the background, which may be larger than the screen. For example, a 1280-wide
        // screen with a 1400-wide image gives x = (1280 - 1400) / 2 = -60.
        background.setPosition((getWidth() - background.getWidth()) / 2
            , (getHeight() - background.getHeight()) / 2);


        Texture bannerTexture = Resources.getTexture(R.texture.loginpagelogo);
        bannerTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image banner = new Image(Resources.getTexture(R.texture.loginpagelogo));
        banner.setPosition(R.getPixel(30), R.getPixel(100));

        mDim = new Image(Resources.getDrawable(R.region.login_dim));
        // The overlay starts hidden and ignores touches, so it never swallows the press meant for
        // the button under it.
        mDim.setVisible(false);
        mDim.setTouchable(Touchable.disabled);

        mGuestLogin = new Button(Resources.getDrawable(R.region.login_guest));
        mGuestLogin.addListener(new ClickListener() {
            public void clicked(InputEvent event
                , float x
                , float y) {
                // A click is ignored while the button is disabled or a loading indicator is up,
                // which blocks a second login from starting during one already in progress.
                if (!mGuestLogin.isDisabled()
                    && !LoadingLite.isShow()) {
                    doGuestLogin();
                }
            }

            public boolean touchDown(InputEvent event
                , float x
                , float y
                , int pointer
                , int button) {
                if (!mGuestLogin.isDisabled()) {
                    // Pressing moves the overlay onto the button to show a pressed state; touchUp
                    // hides it again.
                    mDim.setPosition(mGuestLogin.getX(), mGuestLogin.getY());
                    mDim.setVisible(true);
                }
                return super.touchDown(event, x, y, pointer, button);
            }

            public void touchUp(InputEvent event
                , float x
                , float y
                , int pointer
                , int button) {
                if (!mGuestLogin.isDisabled()) {
                    mDim.setVisible(false);
                }
                super.touchUp(event, x, y, pointer, button);
            }
        });
        mFacebookLogin = new Button(Resources.getDrawable(R.region.login_facebook));
        mFacebookLogin.addListener(new ClickListener() {
            public void clicked(InputEvent event
                , float x
                , float y) {
                if (!mFacebookLogin.isDisabled()
                    && !LoadingLite.isShow()) {
                    BigTwoGame.playSound(R.sound.button, 1, 0);
                    // Both checks must pass; each one shows its own dialog when it fails, so
                    // nothing more happens here in that case.
                    if (checkMaintenance()
                        && checkClientVersion()) {
                        LoadingLite.show(mStage);
                        boolean callFacebook = true;
                        // The button stays disabled until the Facebook callback returns or login
                        // re-enables it through error and timeout paths.
                        mFacebookLogin.setDisabled(true);
                        String json = CommonPreference.readSetting(CACHED_FBTOKEN);
                        if (json != null && !"".equals(json)) {
                            LoginInfo info = Encoder.jsonDecode(json, LoginInfo.class);
                            // A cached token is reused only if it was saved less than seven days
                            // ago: 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in
                            // an int. Older or undecodable entries are cleared so the next attempt
                            // goes to Facebook.
                            if (info != null && info.getLoginRequestedDate().getTime() + 7 * 24 * 60 * 60 * 1000 > System.currentTimeMillis()) {
                                login(info);
                                callFacebook = false;
                            } else {
                                CommonPreference.writeSetting(CACHED_FBTOKEN, "");
                            }
                        }
                        if (callFacebook) {
                            // Waits in the background, checking every 200 ms, until asset loading
                            // has finished, and only then asks Facebook to log in.
                            new AsyncTask<Boolean, Boolean, Boolean>(BigTwoGame.getThreadPool()) {
                                protected Boolean doInBackground(Boolean... voids) {
                                    while (!isLoadingComplete) {
                                        try {
                                            Thread.sleep(200);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    return super.doInBackground(voids);
                                }

                                @Override
                                protected void onPostExecute(Boolean aBoolean) {
                                    BigTwoGame.facebookLogin(new FacebookAdapter.LoginListener() {
                                        // Only the first callback logs in or shows an error. Later
                                        // callbacks merely re-enable the button.
                                        boolean returned = false;

                                        public void onLoginReturn(LoginInfo loginInfo, String error) {
                                            if (!returned) {
                                                LoadingLite.hide();
                                                if (loginInfo != null) {
                                                    login(loginInfo);
                                                } else {
                                                    BigTwoGame.trackEvent(Category.Error, Action.FBLogin, error);
                                                    Toast.show(mStage, error);
                                                }
                                                returned = true;
                                            }
                                            mFacebookLogin.setDisabled(false);
                                        }
                                    });
                                }

                            }.execute();
                        }
                    }
                }
            }

            public boolean touchDown(InputEvent event
                , float x
                , float y
                , int pointer
                , int button) {
                if (!mFacebookLogin.isDisabled()) {
                    mDim.setPosition(mFacebookLogin.getX(), mFacebookLogin.getY());
                    mDim.setVisible(true);
                }
                return super.touchDown(event, x, y, pointer, button);
            }

            public void touchUp(InputEvent event
                , float x
                , float y
                , int pointer
                , int button) {
                if (!mFacebookLogin.isDisabled()) {
                    mDim.setVisible(false);
                }
                super.touchUp(event, x, y, pointer, button);
            }
        });

        Button fanPage = new Button(Resources.getDrawable(R.region.setting_fanpage), Resources.getDrawable(R.region.setting_fanpage_dim));
        // Anchors the fan-page button 65 px from the right edge and 30 px from the bottom; the
        // settings button is laid out relative to it.
        fanPage.setPosition(getWidth() - fanPage.getWidth() - R.getPixel(65), R.getPixel(30));
        fanPage.addListener(new ClickListener() {
            public void clicked(InputEvent event
                , float x
                , float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0);
                BigTwoGame.openURL(BigTwoGame.getFanPageUrl());
            }
        });

        Button setting = new Button(Resources.getDrawable(R.region.login_setting), Resources.getDrawable(R.region.login_setting_down));
        // Sits to the left of the fan-page button with a 20 px gap, on the same baseline.
        setting.setPosition(fanPage.getX() - setting.getWidth() - R.getPixel(20), fanPage.getY());
        setting.addListener(new ClickListener() {
            public void clicked(InputEvent event
                , float x
                , float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0);
                BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.SETTING);
            }
        });

        // The Facebook button is anchored to the right side. The guest button is stacked directly
        // beneath it, because y grows upward in scene2d and so y minus height places it below.
        mFacebookLogin.setPosition(getWidth() - mFacebookLogin.getWidth() - R.getPixel(50), R.getPixel(530));
        mGuestLogin.setPosition(mFacebookLogin.getX(), mFacebookLogin.getY() - mGuestLogin.getHeight());

        ImageLabel guest = new ImageLabel(Resources.getString(R.strings.guest_login), 32, Color.WHITE.toIntBits(), true, false);
        guest.setTouchable(Touchable.disabled);
        // Right-aligns the caption inside its button with a 50 px inset and centres it vertically.
        // The captions ignore touches so presses reach the button behind them.
        guest.setPosition(mGuestLogin.getX() + mGuestLogin.getWidth() - guest.getWidth() - R.getPixel(50), mGuestLogin.getY() + (mGuestLogin.getHeight() - guest.getHeight()) / 2);
        ImageLabel facebook = new ImageLabel(Resources.getString(R.strings.facebook_login), 32, Color.WHITE.toIntBits(), false, false);
        facebook.setTouchable(Touchable.disabled);
        facebook.setPosition(mFacebookLogin.getX() + mFacebookLogin.getWidth() - facebook.getWidth() - R.getPixel(50), mFacebookLogin.getY() + (mFacebookLogin.getHeight() - facebook.getHeight()) / 2);

        // Actors draw in the order they are added, so the overlay, added last, is drawn over both
        // buttons.
        addActor(background);
        // The guest button and its caption exist only on desktop. Other platforms get the
        // automatic delayed login instead.
        if(Gdx.app.getType() == Application.ApplicationType.Desktop){
            addActor(mGuestLogin);
            addActor(guest);
        }else{
            delayTriggerIGLogin();
        }
        addActor(banner);
        addActor(fanPage);
        addActor(setting);
        addActor(mFacebookLogin);
        addActor(facebook);
        addActor(mDim);
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
        }

        com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle style = new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle();
        style.font = new BitmapFont();
        // A small version label drawn with libGDX's default font in the bottom-left corner.
        com.badlogic.gdx.scenes.scene2d.ui.Label versionNote = new Label(BigTwoGame.getPlatformAdapter().getGameVersion(), style);
        versionNote.setPosition(R.getPixel(10), R.getPixel(10));
        mStage.addActor(versionNote);



    }

    /**
     * Shows the loading indicator at once, sleeps one second on the thread pool, then runs
     * triggerIGLogin from onPostExecute.
     */
    private void delayTriggerIGLogin() {

        new AsyncTask<Boolean, Boolean, Boolean>(BigTwoGame.getThreadPool()) {
            @Override
            protected void onPreExecute() {
                LoadingLite.show(mStage);
                super.onPreExecute();
            }

            protected Boolean doInBackground(Boolean... voids) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return super.doInBackground(voids);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                triggerIGLogin();
            }

        }.execute();
    }

    /**
     * Follows the same steps as the Facebook button's click handler. It also hides the loading
     * indicator when a check fails, because delayTriggerIGLogin already showed it.
     */
    private void triggerIGLogin() {
        System.err.println("triggerIGLogin");
        BigTwoGame.playSound(R.sound.button, 1, 0);
        if (checkMaintenance()
            && checkClientVersion()) {
            LoadingLite.show(mStage);
            boolean callFacebook = true;
            mFacebookLogin.setDisabled(true);
            String json = CommonPreference.readSetting(CACHED_FBTOKEN);
            if (json != null && !"".equals(json)) {
                LoginInfo info = Encoder.jsonDecode(json, LoginInfo.class);
                // Same seven-day freshness rule as the click handler: a cached entry saved less
                // than 604,800,000 ms ago is used directly, and anything else is cleared.
                if (info != null && info.getLoginRequestedDate().getTime() + 7 * 24 * 60 * 60 * 1000 > System.currentTimeMillis()) {
                    login(info);
                    callFacebook = false;
                } else {
                    CommonPreference.writeSetting(CACHED_FBTOKEN, "");
                }
            }
            if (callFacebook) {
                // Waits until assets have loaded before calling Facebook, polling every 200 ms.
                new AsyncTask<Boolean, Boolean, Boolean>(BigTwoGame.getThreadPool()) {
                    protected Boolean doInBackground(Boolean... voids) {
                        while (!isLoadingComplete) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        return super.doInBackground(voids);
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        BigTwoGame.facebookLogin(new FacebookAdapter.LoginListener() {
                            boolean returned = false;

                            public void onLoginReturn(LoginInfo loginInfo, String error) {
                                if (!returned) {
                                    LoadingLite.hide();
                                    if (loginInfo != null) {
                                        login(loginInfo);
                                    } else {
                                        BigTwoGame.trackEvent(Category.Error, Action.FBLogin, error);
                                        Toast.show(mStage, error);
                                    }
                                    returned = true;
                                }
                                mFacebookLogin.setDisabled(false);
                            }
                        });
                    }

                }.execute();
            }
        } else {
            LoadingLite.hide();
        }
    }

    /**
     * Reuses the guest account stored in the GUESTACCOUNT file if it can be read. Otherwise it
     * creates and saves a new one, and then logs in with it.
     */
    private void doGuestLogin() {
        BigTwoGame.playSound(R.sound.button, 1, 0);
        if (checkMaintenance()
            && checkClientVersion()) {
            mGuestLogin.setDisabled(true);
            File accountData = new File(BigTwoGame.getWorkingDirectory() + "GUESTACCOUNT");
            LoginInfo info = null;
            if (accountData.exists()) {
                try {
                    info = Serializer.deserialize(FileUtils.readFileToByteArray(accountData), LoginInfo.class);
                    if (info != null) {
                        // Only the stored username and password are kept; the LoginInfo is rebuilt
                        // with the current device name and the Guest type.
                        info = new LoginInfo(info.getLoginUsername(), info.getLoginPassword(), BigTwoGame.getDeviceName(), LoginInfo.Type.Guest);
                    }
                } catch (Exception e) {
                    // A corrupt or unreadable file leaves info null, which falls through to
                    // creating a fresh account below.
                    BigTwoGame.trackException(getScreenID().toString() + ".doGuestLogin-1", e);
                }
            }
            if (info == null) {
                accountData.getParentFile().mkdirs();
                // A random UUID serves as both username and password for a new guest.
                String username = UUID.randomUUID().toString();
                info = new LoginInfo(username, username, BigTwoGame.getDeviceName(), LoginInfo.Type.Guest);

                try {
                    FileUtils.writeByteArrayToFile(accountData, Serializer.serialize(info));
                } catch (IOException e) {
                    // Login still proceeds with the new account even if it could not be saved, but
                    // the next guest login would then create another one.
                    logger.warn("Unable to save guest account", e);
                    BigTwoGame.trackException(getScreenID().toString() + ".doGuestLogin-2", e);
                }
            }
            login(info);
            // Re-enabled right after the login task is started; login's own onPreExecute disables
            // both buttons again while connecting.
            mGuestLogin.setDisabled(false);
        }
    }

    /**
     * Returns true when there is no maintenance message, meaning login may go ahead. Otherwise it
     * shows the message in a dialog whose buttons do nothing, and returns false.
     */
    protected boolean checkMaintenance() {
        boolean kick;
        if (BigTwoGame.getMaintenanceMessage() != null
            && !"".equals(BigTwoGame.getMaintenanceMessage())) {
            ConfirmImageText.show(BigTwoGame.getMaintenanceMessage(), mStage, new ConfirmImageText.Listener() {
                public void onOk() {
                }

                public void onCancel() {
                }
            });
            kick = false;
        } else {
            kick = true;
        }
        return kick;
    }

    /**
     * Returns true when the client version is accepted, or always on WebGL. Otherwise it offers an
     * update dialog whose OK starts BigTwoGame.clientUpdate, and returns false.
     */
    private boolean checkClientVersion() {
        boolean kick;
        if (!BigTwoGame.checkClientVersion()
            && Gdx.app.getType() != Application.ApplicationType.WebGL) {
            ConfirmImageText.show(Resources.getString(R.strings.update_available),
                mStage,
                new ConfirmImageText.Listener() {

                    public void onOk() {
                        BigTwoGame.clientUpdate();
                    }

                    public void onCancel() {
                    }
                });
            kick = false;
        } else {
            kick = true;
        }
        return kick;
    }

    /**
     * Starts the connection on the thread pool and passes this screen as the ConnectionListener,
     * so the result arrives later through onConnect. Both buttons are disabled and a loading
     * indicator is shown while it runs.
     */
    private void login(@NotNull LoginInfo info) {
        System.out.println("DO LOGIN");
        new AsyncTask<LoginInfo, Integer, Integer>(BigTwoGame.getThreadPool()) {
            @Override
            protected void onPreExecute() {
                LoadingLite.show(mStage);
                mGuestLogin.setDisabled(true);
                mFacebookLogin.setDisabled(true);
            }

            @Override
            protected Integer doInBackground(LoginInfo... voids) {
                BigTwoGame.connect(voids[0], LoginScreen.this);
                System.out.println("CONNECT");
                return 1;
            }

            @Override
            protected void onPostExecute(Integer o) {
            }
        }.execute(info);

        mInfo = info;
    }

    /**
     * Undoes the in-progress UI state by hiding the loader and re-enabling the buttons, then shows
     * the server status code as a readable message.
     */
    protected void showErrorMessage(int errorMessage) {
        if (LoadingLite.isShow()) {
            LoadingLite.hide();
        }
        if (mGuestLogin != null) {
            mGuestLogin.setDisabled(false);
        }
        if (mFacebookLogin != null) {
            mFacebookLogin.setDisabled(false);
        }
        Toast.show(mStage, BigTwoGame.getErrorMessage(errorMessage));
    }

    /**
     * If assets are not ready yet, only the flag is set. preRenderScreen calls this again once
     * loading ends, using the stored mResumeResponse.
     */
    protected void switchToResumeGame() {
        isLoginComplete = true;
        if (isLoadingComplete) {
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    LoadingLite.hide();
                    // Hands the stored resume response to the game screen before switching to it,
                    // so the match state is in place when that screen appears.
                    BigTwoGame.getGameScreen().handleResponseMatchResume(mResumeResponse, true);
                    BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.GAME);

                }
            });
        }
    }

    /**
     * Marks login complete. The main-menu switch happens now if assets are loaded, otherwise
     * preRenderScreen triggers it later.
     */
    protected void switchToMainMenu() {
        System.out.println("switchToMainMenu:" + isLoadingComplete);
        isLoginComplete = true;
        if (isLoadingComplete) {
            LoadingLite.hide();
            BigTwoGame.trackUser(BigTwoGame.getPlayer().getPlayerID());
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.MAINMENU);
                }
            });
        }
    }

    protected void handleResponseMatchResume(ResponseMatchResume response) {
        System.out.println("handleResponseMatchResume");
        // Status 1 is success. A success without a match means there is nothing to resume, so the
        // player goes to the main menu.
        if (response.getResponseStatus() == 1) {
            if (response.getResponseMatch() == null) {
                switchToMainMenu();
            } else {
                mResumeResponse = response;
                switchToResumeGame();
            }
        } else {
            showErrorMessage(response.getResponseStatus());
            BigTwoGame.trackEvent(Category.Error, response.getClass().getSimpleName(), "" + response.getResponseStatus());
        }
    }

    /**
     * Stores the server's day, week and year and the player object, then requests a match resume
     * only when the player has a last match.
     */
    protected void handleResponsePlayerInfo(ResponsePlayerInfo response) {
        System.out.println("handleResponsePlayerInfo");
        if (response.getResponseStatus() == 1) {
            BigTwoGame.setServerDayOfYear(response.getResponseServerDay());
            BigTwoGame.setServerYear(response.getResponseServerYear());
            BigTwoGame.setServerWeekOfYear(response.getResponseServerWeek());
            BigTwoGame.setPlayer(response.getResponsePlayer());
            if (BigTwoGame.getPlayer().getPlayerLastMatch() != null) {
                BigTwoGame.getMessagingChannel().submit(new RequestMatchResume(BigTwoGame.getLoginID()));
            } else {
                switchToMainMenu();
            }

        } else {
            showErrorMessage(response.getResponseStatus());
            BigTwoGame.trackEvent(Category.Error, response.getClass().getSimpleName(), "" + response.getResponseStatus());
        }
    }

    /**
     * Sorts events by priority before storing them, saves all config parts, and then requests
     * player info as the next step of the chain.
     */
    protected void handleResponseGameConfig(ResponseGameConfig response) {
        System.out.println("handleResponseGameConfig");
        if (response.getResponseStatus() == 1) {

            EventConfig eventConfig = response.getResponseGameEvents();
            eventConfig.sortPriority();
            BigTwoGame.setConfig(response.getResponseGameConfig());
            BigTwoGame.setEvent(eventConfig);
            BigTwoGame.setRankingConfig(response.getResponseRankConfig());
            BigTwoGame.setMissionConfig(response.getResponseMissionConfig());
            BigTwoGame.getMessagingChannel().submit(new RequestPlayerInfo(BigTwoGame.getLoginID()));
            for (GameConfig.Lobby event : eventConfig.getGameEvents()) {
                // For every KingOfBigTwo lobby, schedules a notification for each event start more
                // than 15 minutes (1000 * 60 * 15 = 900,000 ms) in the future. Each notification
                // is keyed by lobby ID plus the map key.
                if (event.getLobbyID().startsWith("KingOfBigTwo")) {
                    for (Map.Entry<String, ArrayList<Pair<Date, Date>>> dates : event.getLobbyEventTime()
                        .entrySet()) {
                        for (Pair<Date, Date> date : dates.getValue()) {
                            if (date.first.getTime() > System.currentTimeMillis() + 1000 * 60 * 15) {
                                BigTwoGame.scheduleNotification(date.first.getTime(),
                                    event.getLobbyID() + dates.getKey(),
                                    Resources.getString(R.strings.title_notification),
                                    Resources.getString(R.strings.notification_king));
                            }
                        }
                    }

                }
            }
        } else {
            showErrorMessage(response.getResponseStatus());
            BigTwoGame.trackEvent(Category.Error, response.getClass().getSimpleName(), "" + response.getResponseStatus());
        }
    }

    /**
     * After the app resumes, blocks until every queued asset has been loaded.
     */
    @Override
    public void resume() {
        super.resume();
        BigTwoGame.getAssetManager().finishLoading();
    }

    /**
     * Registers this screen for server responses under its class name; hide removes the same key.
     */
    public void show() {
        System.gc();
        System.out.println("SHOW");
        BigTwoGame.addResponseListener(LoginScreen.class.getName(), this);
        super.show();

        BigTwoGame.trackScreen(getScreenID());
        BigTwoGame.startGameBgMusic();
    }

    public void hide() {
        System.out.println("HIDE");
        BigTwoGame.removeResponseListener(LoginScreen.class.getName());
        super.hide();
    }

    public void handleRenderException(Exception e) {
        BigTwoGame.trackException(getScreenID().toString() + ".render", e);
    }

    public Screen.ScreenIdentifier getScreenID() {
        return BigTwoGame.ScreenIdentifiers.LOGIN;
    }

    /**
     * Back on the login screen exits the game and reports the press as handled.
     */
    public boolean onBackPressed() {
        BigTwoGame.exit();
        return true;
    }

    /**
     * Responses are acted on only while this screen is current, so late replies after a screen
     * change are ignored.
     */
    public void onResponseArrived(Response response) {
        if (BigTwoGame.getCurrentScreen() == getScreenID()) {
            if (response instanceof ResponseGameConfig) {
                handleResponseGameConfig((ResponseGameConfig) response);
            }

            if (response instanceof ResponsePlayerInfo) {
                handleResponsePlayerInfo((ResponsePlayerInfo) response);
            }

            if (response instanceof ResponseMatchResume) {
                handleResponseMatchResume((ResponseMatchResume) response);
            }
        }
    }

    /**
     * A timeout on any of the three login-chain requests resets the connection and restores the
     * buttons. It also clears mConnectedCalled so a fresh connect can restart the chain, then
     * tells the player the update failed.
     */
    public void onRequestTimeout(Request request) {
        if (
            request instanceof RequestPlayerInfo
                || request instanceof RequestGameConfig
                || request instanceof RequestMatchResume) {
            if (BigTwoGame.getCurrentScreen() == getScreenID()) {
                BigTwoGame.resetConnection();
                LoadingLite.hide();
                mGuestLogin.setDisabled(false);
                mFacebookLogin.setDisabled(false);
                mConnectedCalled = false;
                BigTwoGame.trackEvent(Category.Timeout, Action.SendReceive, request.getClass().getSimpleName());
                ConfirmImageText.show(Resources.getString(R.strings.ERR_UPDATE_FAILED), mStage, new ConfirmImageText.Listener() {
                    public void onOk() {
                    }

                    public void onCancel() {
                    }
                });
            }
        }
    }

    /**
     * May be called off the render thread, so all work is posted to it. The listener is registered
     * again before acting, in case the screen was hidden and shown in the meantime.
     */
    public void onConnect(final int status) {
        System.out.println("CONNECTED:" + status + "," + mConnectedCalled);
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                BigTwoGame.addResponseListener(LoginScreen.class.getName(), LoginScreen.this);
                System.out.println("onConnect:" + BigTwoGame.getCurrentScreen() + "," + getScreenID());
                if (BigTwoGame.getCurrentScreen() == getScreenID()) {
                    if (!mConnectedCalled) {
                        if (status != 1) {
                            // A failed connect with status -60000 on a Facebook login drops the
                            // cached token, so the next attempt asks Facebook again instead of
                            // reusing it.
                            if (status == -60000
                                && mInfo.getLoginType() == LoginInfo.Type.Facebook) {
                                CommonPreference.removeSetting(CACHED_FBTOKEN);
                            }
                            LoadingLite.hide();
                            mGuestLogin.setDisabled(false);
                            mFacebookLogin.setDisabled(false);
                            Toast.show(mStage, BigTwoGame.getErrorMessage(status));
                            BigTwoGame.trackEvent(Category.Error, Action.AMQPLogin, "" + status);
                        } else {
                            // A Facebook login is cached only when nothing is cached yet.
                            // updateDate stamps the time that the seven-day reuse check later
                            // compares against.
                            if (mInfo.getLoginType() == LoginInfo.Type.Facebook) {
                                String json = CommonPreference.readSetting(CACHED_FBTOKEN);
                                if (json == null || "".equals(json)) {
                                    mInfo.updateDate();
                                    CommonPreference.writeSetting(CACHED_FBTOKEN, Encoder.jsonEncode(mInfo));
                                }
                            }
                            // Set before the config request is sent, so a repeated onConnect for
                            // the same connection does not send it twice.
                            mConnectedCalled = true;
                            System.out.println("SEND GET CONFIG");
                            BigTwoGame.getMessagingChannel()
                                .submit(new RequestGameConfig(mInfo.getLoginID()));
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs every frame until the screen change has been triggered. It starts game init after one
     * second, steps the asset manager, and completes the login switch once both loading and login
     * are done.
     */
    public void preRenderScreen(final float delta) {
        if(!isDone) {
            if (!initGame && mTime > 1) {
                initGame = true;
                BigTwoGame.initGame();
            }
            if (!isLoadingComplete) {
                // Loading counts as complete only after initGame has run, even if the asset
                // manager reports done earlier.
                if (BigTwoGame.getAssetManager().update() && initGame) {
                    isLoadingComplete = true;
                    // From here Texture uses the shared Resources instance as its asset manager.
                    Texture.setAssetManager(Resources.getInstance());
                }
            } else if (isLoginComplete) {
                if (mResumeResponse == null) {
                    switchToMainMenu();
                } else {
                    switchToResumeGame();
                }
                isDone = true;
            }
        }
        // Added after the checks, so init happens on the first frame after the running total
        // passes one second.
        mTime += delta;
    }

}
