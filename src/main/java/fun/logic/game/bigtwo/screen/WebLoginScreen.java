/*
 * Runs the login splash. It signs in through Facebook, connects to the game server and loads
 * configuration, player and match-resume data before moving to the main menu or into a resumed
 * game. show() registers this screen as a response listener and starts doFacebookLogin(), whose
 * success calls login() to connect on a worker thread. A status of 1 in onConnect sends
 * RequestGameConfig; each handler then sends the next request (player info, then match resume) or
 * switches screens. The mConnecting and mConnectedCalled flags stop repeated login starts and
 * repeated connect handling, and every callback is ignored unless this screen is current.
 */
package fun.logic.game.bigtwo.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.adapter.FacebookAdapter;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Screen;
import fun.logic.common.libgdx.util.AsyncTask;
import fun.logic.common.libgdx.widget.ProgressBar;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.messaging.ResponseListener;
import fun.logic.common.util.collection.Pair;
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
import fun.logic.game.bigtwo.widget.ConfirmImageText;
import fun.logic.game.bigtwo.widget.LoadingLite;
import fun.logic.game.bigtwo.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class WebLoginScreen extends Screen implements ResponseListener, ConnectionListener {

    /**
     * Set true when a Facebook login starts and cleared only when the Facebook login fails or the
     * connect status is not 1, so a later show() during a pending or successful connection does
     * not start a second login.
     */
    private boolean mConnecting = false;
    /**
     * Set true after a failed connect so later onConnect calls are ignored; a timeout of a
     * login-flow request clears it so the next connect is handled again.
     */
    private boolean mConnectedCalled = false;

    /**
     * Kept from login() so onConnect can put its login ID in the game-config request.
     */
    private LoginInfo mInfo = null;
    /**
     * Held so the runnable posted by switchToResumeGame can pass it to the game screen.
     */
    private ResponseMatchResume mResumeResponse = null;

    /**
     * Builds a fixed splash: the background centred, the logo 30 px above centre, a full progress
     * bar 30 px below the logo, the status label 50 px below the bar and a spinner to the bar's
     * left.
     */
    public WebLoginScreen() {

        Image background = new Image(Resources.getTexture(R.texture.mainmenu_background));
        background.setPosition((getWidth() - background.getWidth()) / 2, (getHeight() - background.getHeight()) / 2);
        addActor(background);

        // Loaded from an internal file instead of Resources; linear filtering smooths the logo
        // when it is scaled.
        Texture logo_texture = new Texture(Gdx.files.internal("background/funlogic_hdpi.png"));
        logo_texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image logo = new Image(logo_texture);
        logo.setPosition(getWidth() / 2 - logo.getWidth() / 2 , (getHeight() - logo.getHeight()) / 2 + 30);


        ProgressBar progress = new ProgressBar(Resources.getNinePatch(R.region.progressbar_white), Resources.getNinePatch(R.region.progressbar_blue));
        progress.setWidth(logo.getWidth());
        // Set to 100 so the bar shows full; nothing in this class changes it later.
        progress.setProgress(100);
        progress.setPosition(getWidth() / 2 - progress.getWidth() / 2, logo.getY() - 30);

        mStage.addActor(background);
        mStage.addActor(progress);
        mStage.addActor(logo);

        ImageLabel connectingToFacebook = new ImageLabel(Resources.getString(R.strings.connecting_server), 24);
        connectingToFacebook.pack();
        connectingToFacebook.setPosition((getWidth() - connectingToFacebook.getWidth()) / 2, progress.getY() - 50);

        addActor(connectingToFacebook);
        Image spinner = new Image(Resources.getDrawable(R.region.loading_spinner));
        spinner.setOrigin(spinner.getWidth() / 2, spinner.getHeight() / 2);
        spinner.clearActions();
        // Turns -20 degrees every 0.2 s, which is 100 degrees per second, so one full turn takes
        // 3.6 s, with no end.
        spinner.addAction(FunActions.forever(FunActions.rotateBy(-20, .2f)));
        spinner.pack();
        // Sits 10 px left of the bar with its bottom edge level with the bar's.
        spinner.setPosition(progress.getX() - spinner.getWidth() - 10, progress.getY());
        addActor(spinner);
    }

    private void doFacebookLogin() {
        if (!mConnecting) {
            mConnecting = true;
            // The listener's returned flag lets only the first callback act, so a duplicate
            // callback cannot start a second connect or show a second error.
            BigTwoGame.facebookLogin(new FacebookAdapter.LoginListener() {

                boolean returned = false;

                @Override
                public void onLoginReturn(LoginInfo loginInfo, String error) {
                    if (!returned) {
                        returned = true;
                        if (loginInfo != null) {
                            login(loginInfo);
                        } else {
                            BigTwoGame.trackEvent(Category.Error, Action.FBLogin, error);
                            Toast.show(mStage, error);
                            mConnecting = false;
                        }
                    }
                }
            });
        }
    }

    /**
     * The connect runs on the game's thread pool, and its outcome reaches onConnect because this
     * screen is passed as the ConnectionListener. The returned 1 is never used.
     */
    private void login(@NotNull final LoginInfo loginInfo) {
        new AsyncTask<LoginInfo, Integer, Integer>(BigTwoGame.getThreadPool()) {

            @Override
            protected Integer doInBackground(LoginInfo... params) {
                BigTwoGame.connect(params[0], WebLoginScreen.this);
                return 1;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                //Intentionally left blank
            }
        }.execute(loginInfo);
        mInfo = loginInfo;
    }

    /**
     * Status 1 means success here, as in the other handlers. A null match means nothing to resume,
     * so it goes to the main menu; otherwise the response is stored for the game screen.
     */
    protected void handleResponseMatchResume(ResponseMatchResume response) {

        if (response.getResponseStatus() == 1) {
            if (response.getResponseMatch() == null) {
                switchToMainMenu();
            } else {
                mResumeResponse = response;
                switchToResumeGame();
            }
        } else {
            showErrorMessage(response.getResponseStatus());
            // The error event uses the response class's simple name as its action and the status
            // as its label.
            BigTwoGame.trackEvent(Category.Error, response.getClass().getSimpleName(), "" + response.getResponseStatus());
        }
    }

    /**
     * Stores server day, year, week and the player. A non-null last match sends the resume
     * request, whose reply comes back through onResponseArrived to handleResponseMatchResume.
     */
    protected void handleResponsePlayerInfo(ResponsePlayerInfo response) {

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
     * Events are sorted by priority before being stored. The player-info request is sent before
     * notifications are scheduled.
     */
    protected void handleResponseGameConfig(ResponseGameConfig response) {
        if (response.getResponseStatus() == 1) {
            EventConfig eventConfig = response.getResponseGameEvents();
            eventConfig.sortPriority();

            BigTwoGame.setConfig(response.getResponseGameConfig());
            BigTwoGame.setEvent(eventConfig);
            BigTwoGame.setRankingConfig(response.getResponseRankConfig());
            BigTwoGame.setMissionConfig(response.getResponseMissionConfig());

            BigTwoGame.getMessagingChannel().submit(new RequestPlayerInfo(BigTwoGame.getLoginID()));

            for (GameConfig.Lobby event : eventConfig.getGameEvents()) {
                // For each lobby whose ID starts with "KingOfBigTwo", each time window starting
                // more than 15 minutes (900,000 ms) from now gets a notification at its start
                // time. The notification is keyed by lobby ID plus the map key. A window 20
                // minutes away is scheduled; one 10 minutes away is skipped.
                if (event.getLobbyID().startsWith("KingOfBigTwo")) {
                    for (Map.Entry<String, ArrayList<Pair<Date, Date>>> entry : event.getLobbyEventTime().entrySet()) {
                        for (Pair<Date, Date> date : entry.getValue()) {
                            if (date.first.getTime() > System.currentTimeMillis() + (15 * 60 * 1000)) {
                                BigTwoGame.scheduleNotification(date.first.getTime(), event.getLobbyID() + entry.getKey(),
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
     * postRunnable defers this work to the libGDX render thread. The game screen gets the stored
     * resume response, with true, before the screen change.
     */
    protected void switchToResumeGame() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                LoadingLite.hide();
                BigTwoGame.getGameScreen().handleResponseMatchResume(mResumeResponse, true);
                BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.GAME);
            }
        });
    }

    /**
     * Reads the player's ID, so setPlayer must already have run; both callers come after
     * handleResponsePlayerInfo. The loading overlay is hidden at once here, not inside the posted
     * runnable.
     */
    protected void switchToMainMenu() {
        LoadingLite.hide();

        BigTwoGame.trackUser(BigTwoGame.getPlayer().getPlayerID());

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.MAINMENU);
            }
        });
    }

    protected void showErrorMessage(int status) {
        Toast.show(mStage, BigTwoGame.getErrorMessage(status));
    }

    @Override
    public void show() {
        super.show();
        // Registered under the class name, the same key hide() removes, so responses stop arriving
        // once the screen is hidden.
        BigTwoGame.addResponseListener(WebLoginScreen.class.getName(), this);
        BigTwoGame.trackScreen(getScreenID());

        doFacebookLogin();
    }

    @Override
    public void hide() {
        BigTwoGame.removeResponseListener(WebLoginScreen.class.getName());
    }

    @Override
    public ScreenIdentifier getScreenID() {
        return BigTwoGame.ScreenIdentifiers.WEBLOGIN;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void handleRenderException(Exception exception) {

    }

    /**
     * Each response type goes to its own handler. Responses arriving while another screen is
     * current are dropped.
     */
    @Override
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

    @Override
    public void onRequestTimeout(Request request) {
        // Only the three login-flow requests matter here. The connection is reset and
        // mConnectedCalled cleared so a fresh connect is handled, but mConnecting stays unchanged.
        // Both dialog buttons do nothing.
        if ((request instanceof RequestPlayerInfo || request instanceof RequestGameConfig || request instanceof RequestMatchResume)
                && BigTwoGame.getCurrentScreen() == getScreenID()) {
            BigTwoGame.resetConnection();
            LoadingLite.hide();
            mConnectedCalled = false;
            BigTwoGame.trackEvent(Category.Timeout, Action.SendReceive, request.getClass().getSimpleName());
            ConfirmImageText.show(Resources.getString(R.strings.ERR_UPDATE_FAILED), mStage, new ConfirmImageText.Listener() {
                @Override
                public void onOk() {
                    // Intentionally left blank
                }

                @Override
                public void onCancel() {
                    // Intentionally left blank
                }
            });
        }
    }

    @Override
    public void onConnect(int status) {
        // Ignored off this screen or after a failed connect was already handled. Status 1 starts
        // the request chain with the game-config request; any other status clears mConnecting,
        // sets mConnectedCalled, shows the error and tracks it.
        if (BigTwoGame.getCurrentScreen() == getScreenID() && !mConnectedCalled) {
            if (status != 1) {
                mConnecting = false;
                mConnectedCalled = true;
                Toast.show(mStage, BigTwoGame.getErrorMessage(status));
                BigTwoGame.trackEvent(Category.Error, Action.AMQPLogin, "" + status);
            } else {
                BigTwoGame.getMessagingChannel().submit(new RequestGameConfig(mInfo.getLoginID()));
            }
        }
    }
}
