/*
 * Plays back a recorded Big Two match on the game table. initialize builds the table widgets once.
 * replay takes a ResponseMatchReplay, resets the table, refills each player's starting hand from
 * the logged plays, and schedules the match start, each prompt, each logged move and the match end
 * as timed actions on the background image. The handle methods apply one event at a time and share
 * the seat map, the last hand played, the score multiplier and the progress log, whose size is the
 * next sequence number they accept. initialize must run before replay, and
 * handleResponseMatchStart must run before any prompt or move, because those look up the seats it
 * fills. After the end, the totals dialog can share a cropped screenshot, and the answer to that
 * upload comes back through onResponseArrived.
 */
package fun.logic.game.bigtwo.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ByteArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.google.common.annotations.GwtIncompatible;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.adapter.FacebookAdapter;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Screen;
import fun.logic.common.libgdx.util.AsyncTask;
import fun.logic.common.libgdx.util.ScreenshotFactory;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.log.Mon;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.messaging.ResponseListener;
import fun.logic.common.util.collection.Pair;
import fun.logic.common.util.io.FileUtils;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.Evaluator;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.model.Card;
import fun.logic.game.bigtwo.logic.model.CardDeck;
import fun.logic.game.bigtwo.logic.model.Hand;
import fun.logic.game.bigtwo.logic.model.Match;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.Player.Gender;
import fun.logic.game.bigtwo.logic.request.RequestChangeDiamondThree;
import fun.logic.game.bigtwo.logic.request.RequestPlayGo;
import fun.logic.game.bigtwo.logic.request.RequestPlayPass;
import fun.logic.game.bigtwo.logic.request.RequestPostFacebookPicture;
import fun.logic.game.bigtwo.logic.response.ResponseChangeDiamondThree;
import fun.logic.game.bigtwo.logic.response.ResponseMatchEnd;
import fun.logic.game.bigtwo.logic.response.ResponseMatchReplay;
import fun.logic.game.bigtwo.logic.response.ResponsePlayGo;
import fun.logic.game.bigtwo.logic.response.ResponsePlayPass;
import fun.logic.game.bigtwo.logic.response.ResponsePostFacebookPicture;
import fun.logic.game.bigtwo.logic.response.ResponsePrompt;
import fun.logic.game.bigtwo.screen.GameScreen.PlayerPosition;
import fun.logic.game.bigtwo.widget.CardWidget;
import fun.logic.game.bigtwo.widget.ChangeDiamondThree;
import fun.logic.game.bigtwo.widget.DeckWidget;
import fun.logic.game.bigtwo.widget.EventReadyScreen;
import fun.logic.game.bigtwo.widget.GameTotal;
import fun.logic.game.bigtwo.widget.HandDeck;
import fun.logic.game.bigtwo.widget.LoadingLite;
import fun.logic.game.bigtwo.widget.OpponentProfile;
import fun.logic.game.bigtwo.widget.PlayerCountDownTimer;
import fun.logic.game.bigtwo.widget.PossibleHand;
import fun.logic.game.bigtwo.widget.Ready;
import fun.logic.game.bigtwo.widget.ReplayPlayerProfile;
import fun.logic.game.bigtwo.widget.RocketIndicator;
import fun.logic.game.bigtwo.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

import static fun.logic.common.libgdx.actions.FunActions.delay;
import static fun.logic.common.libgdx.actions.FunActions.fadeIn;
import static fun.logic.common.libgdx.actions.FunActions.fadeOut;
import static fun.logic.common.libgdx.actions.FunActions.moveTo;
import static fun.logic.common.libgdx.actions.FunActions.sequence;

/**
 * Listens to its own deck, possible-hand, ready, totals and dialog widgets. While shown, it also
 * listens to responses from the messaging channel, registered in show and removed in hide.
 */
public class ReplayScreen extends Screen
        implements DeckWidget.DeckListener,
        PossibleHand.Listener,
        Ready.Listener,
        GameTotal.Listener,
        Dialog.Listener,
        ResponseListener {

    //============================================================================================//
    // Fields
    //============================================================================================//

    private GameTotal mGameTotal = null;

    /**
     * Go and Pass buttons. Each builds its request from mResponsePrompt, and showLoading disables
     * both until hideLoading runs.
     */
    private Button mPlay = null;
    private Button mPass = null;
    /**
     * Profile of the signed-in player at the bottom of the table. cleanUp initializes it once, and
     * showProfile and hideProfile slide it onto or off the screen.
     */
    private ReplayPlayerProfile mProfile = null;
    private Ready mReady = null;
    private PossibleHand mPossibleHand = null;
    /**
     * Only LEFT, TOP and RIGHT get an opponent profile, so a lookup by BOTTOM returns null and
     * callers check for that.
     */
    private Map<PlayerPosition, OpponentProfile> mOpponentProfile = null;
    private Map<PlayerPosition, HandDeck> mHandWidget = null;
    private Map<PlayerPosition, DeckWidget> mDeckWidget = null;
    private Map<PlayerPosition, PlayerCountDownTimer> mPlayerCountdown = null;

    private Image mGrowBG = null;
    /**
     * Where the turn glow is placed for each seat. Some points lie partly off screen: x is
     * negative for TOP and y is negative for BOTTOM.
     */
    private Map<PlayerPosition, Vector2> mGrowBGPosition = null;
    /**
     * Player ID to seat, rebuilt by handleResponseMatchStart. Every handler that takes a player ID
     * finds the seat here, so an ID missing from this map yields a null seat.
     */
    private Map<String, PlayerPosition> mPlayerPosition = new HashMap<>();
    private Map<String, Player> mPlayers = new HashMap<>();

    /**
     * Cards selected in the bottom deck. checkAllowToMakeMove stores them, and the Go button sends
     * them.
     */
    private List<Card> mSelectedCard = null;
    /**
     * Last hand played and the player who played it. When both are null the next player leads;
     * cleanUp and handleResponseMatchEnd clear them.
     */
    private Hand mLastHand = null;
    private String mLastGoPlayer = null;
    /**
     * Latest prompt handled. The Go, Pass and diamond-three requests are all built from it.
     */
    private ResponsePrompt mResponsePrompt = null;
    /**
     * Moves applied in order, keyed by progress sequence. Its size is the only sequence a handler
     * accepts next: with sequences 0 to 4 applied, size is 5, so only sequence 5 is applied.
     */
    private Map<Integer, Response> mProgressLog = new HashMap<>();
    /**
     * Moves whose sequence differed from the expected one, as parked by the handlers.
     */
    private Map<Integer, Response> mProgressUnOrderLog = new TreeMap<>();
    private ResponsePrompt mUnOrderPrompt = null;

    /**
     * Score multiplier shown by mRocketIndicator. It starts at 1 and is multiplied by each special
     * hand in handleResponsePlayGo.
     */
    private int mSpecialX = 1;

    /**
     * Pool for the fireworks effect. mPooledEffect holds the effects being drawn by drawEffect
     * until each completes.
     */
    private ParticleEffectPool mEffectPool = null;
    private ArrayList<ParticleEffectPool.PooledEffect> mPooledEffect = new ArrayList<>();

    private boolean mStarted = false;
    private boolean mMatchStarted = false;

    private CardWidget mCenterCard = null;
    private ChangeDiamondThree mChange3 = null;

    private RocketIndicator mRocketIndicator = null;
    /**
     * Known ranks by player ID. cleanUp does not reset this map, so a rank seen in one match fills
     * in a later player entry that carries no rank.
     */
    private final Map<String, Integer> mPlayerRank = new HashMap<>();

    private Date mLastMatchProgress = new Date();

    /**
     * Lobby of a match of type 2, otherwise null. It decides which ready dialog showReadyDialog
     * opens.
     */
    private GameConfig.Lobby mEvent = null;

    private EventReadyScreen mEventReadyScreen = null;
    private Image mEventLogo = null;

    /**
     * The signed-in player as listed in the replay. replay sets it, and it keeps its old value
     * when no listed player matches.
     */
    Player currentPlayer = null;
    /**
     * Table background. It also carries every timed replay action queued by addAction.
     */
    Image mBackground = null;

    //============================================================================================//
    // Methods
    //============================================================================================//
    public void initialize() {
        // mProfile is assigned near the end of the try block, so later calls return here. If an
        // exception is thrown before that assignment, the next call builds everything again.
        if (mProfile != null) {
            return;
        }

        // The timer tag is stopped in finally, so timing ends even when building throws. Failures
        // are printed and tracked but not rethrown.
        String lTag = Mon.startTimer(ReplayScreen.class, "initialize");
        try {
            mEventReadyScreen = new EventReadyScreen(this);
            mEventReadyScreen.hideRankingStats();

            // load key component
            mGrowBG = new Image(Resources.getTexture(R.texture.background_glow));
            // Stays hidden until showGrowBackground marks a seat's turn.
            mGrowBG.setVisible(false);

            mCenterCard = new CardWidget(null, null);
            // The center card starts fully transparent. handleResponseMatchStart and showProfile
            // fade it in.
            mCenterCard.getColor().a = 0f;
            mCenterCard.setScale(0.8f, 0.8f);

            mBackground = new Image(Resources.getTexture(R.texture.mainmenu_background));
            // Centers the image on the screen. Example: a screen 1280 wide and an image 1400 wide
            // give x = (1280 - 1400) / 2 = -60, so the image overflows evenly on both sides.
            mBackground.setPosition((getWidth() - mBackground.getWidth()) / 2, (getHeight() - mBackground.getHeight()) / 2);

            mGameTotal = new GameTotal(this);
            mGameTotal.setDialogListener(this);

            mReady = new Ready(this, 3);
            mReady.setDialogListener(this);

            mOpponentProfile = new HashMap<>();
            mOpponentProfile.put(PlayerPosition.LEFT, new OpponentProfile(
                    new Vector2(R.getPixel(468), R.getPixel(650)),
                    new Vector2(R.getPixel(468), getHeight()),
                    PlayerPosition.TOP));
            mOpponentProfile.put(PlayerPosition.TOP, new OpponentProfile(
                    new Vector2(R.getPixel(10), R.getPixel(650)),
                    new Vector2(R.getPixel(10), getHeight()),
                    PlayerPosition.LEFT));
            mOpponentProfile.put(PlayerPosition.RIGHT, new OpponentProfile(
                    new Vector2(R.getPixel(886), R.getPixel(650)),
                    new Vector2(R.getPixel(886), getHeight()),
                    PlayerPosition.RIGHT));

            // One countdown per seat, placed near that seat's cards. Only the BOTTOM timer is
            // marked with setCurrentPlayer.
            mPlayerCountdown = new HashMap<>();
            mPlayerCountdown.put(PlayerPosition.LEFT, new PlayerCountDownTimer(
                    Resources.getDrawable(R.region.gametable_countdown_top_base),
                    Resources.getRegion(R.region.gametable_countdown_top),
                    getWidth() / 2 + R.getPixel(100),
                    getHeight() - (CardWidget.getCardHeight() / 2f) - R.getPixel(120)));
            mPlayerCountdown.put(PlayerPosition.RIGHT, new PlayerCountDownTimer(
                    Resources.getDrawable(R.region.gametable_countdown_left_base),
                    Resources.getRegion(R.region.gametable_countdown_left),
                    getWidth() - (CardWidget.getCardHeight() / 2f) - R.getPixel(85),
                    (getHeight() / 2) + R.getPixel(144)));
            mPlayerCountdown.put(PlayerPosition.TOP, new PlayerCountDownTimer(
                    Resources.getDrawable(R.region.gametable_countdown_right_base),
                    Resources.getRegion(R.region.gametable_countdown_right),
                    (CardWidget.getCardHeight() / 2f) + R.getPixel(20),
                    (getHeight() / 2) + R.getPixel(144)));
            mPlayerCountdown.put(PlayerPosition.BOTTOM, new PlayerCountDownTimer(
                    Resources.getDrawable(R.region.gametable_countdown_bottom_base),
                    Resources.getRegion(R.region.gametable_countdown_bottom),
                    (getWidth() / 2) - R.getPixel(44),
                    CardWidget.getCardHeight() + R.getPixel(170)));
            mPlayerCountdown.get(PlayerPosition.BOTTOM).setCurrentPlayer();

            mGrowBGPosition = new HashMap<>();
            mGrowBGPosition.put(PlayerPosition.LEFT, new Vector2(
                    (getWidth() - mGrowBG.getWidth()) / 2,
                    getHeight() - mGrowBG.getHeight() + R.getPixel(270)));
            mGrowBGPosition.put(PlayerPosition.RIGHT, new Vector2(
                    getWidth() - mGrowBG.getWidth() + R.getPixel(300),
                    (getHeight() - mGrowBG.getHeight()) / 2 + R.getPixel(80)));
            mGrowBGPosition.put(PlayerPosition.TOP, new Vector2(
                    -R.getPixel(300),
                    (getHeight() - mGrowBG.getHeight()) / 2 + R.getPixel(80)));
            mGrowBGPosition.put(PlayerPosition.BOTTOM, new Vector2(
                    (getWidth() - mGrowBG.getWidth()) / 2,
                    -R.getPixel(150)));

            mDeckWidget = new HashMap<>();
            mDeckWidget.put(PlayerPosition.LEFT, new DeckWidget(R.getPixel(400), this));
            mDeckWidget.get(PlayerPosition.LEFT).setPosition(
                    (getWidth() - R.getPixel(400)) / 2,
                    getHeight() - (CardWidget.getCardHeight() / 2f),
                    R.getPixel(200),
                    CardWidget.getCardHeight() / 2f, 180);
            mDeckWidget.put(PlayerPosition.RIGHT, new DeckWidget(R.getPixel(400), this));
            mDeckWidget.get(PlayerPosition.RIGHT).setPosition(
                    getWidth() - R.getPixel(170),
                    R.getPixel(460),
                    R.getPixel(200),
                    CardWidget.getCardHeight() / 2f, 90);
            mDeckWidget.put(PlayerPosition.TOP, new DeckWidget(R.getPixel(400), this));
            mDeckWidget.get(PlayerPosition.TOP).setPosition(
                    -R.getPixel(250),
                    R.getPixel(440),
                    R.getPixel(220),
                    CardWidget.getCardHeight() / 2f,
                    270);
            // The bottom deck spans the screen width less 100 scaled pixels, while each of the
            // other three seats gets 400.
            mDeckWidget.put(PlayerPosition.BOTTOM, new DeckWidget(getWidth() - R.getPixel(100), this));
            mDeckWidget.get(PlayerPosition.BOTTOM).setPosition(
                    R.getPixel(50),
                    R.getPixel(170),
                    0, 0, 0);

            mHandWidget = new HashMap<>();
            mHandWidget.put(PlayerPosition.LEFT, new HandDeck());
            mHandWidget.get(PlayerPosition.LEFT).setPosition(
                    getWidth() / 2,
                    getHeight() - CardWidget.getCardHeight() - R.getPixel(30),
                    0,
                    0,
                    180);
            mHandWidget.put(PlayerPosition.RIGHT, new HandDeck());
            mHandWidget.get(PlayerPosition.RIGHT).setPosition(
                    getWidth() - CardWidget.getCardHeight() - R.getPixel(20),
                    R.getPixel(480), 0, 0, 90);
            mHandWidget.put(PlayerPosition.TOP, new HandDeck());
            mHandWidget.get(PlayerPosition.TOP).setPosition(
                    CardWidget.getCardHeight() + R.getPixel(20),
                    R.getPixel(480), 0, 0, 270);
            mHandWidget.put(PlayerPosition.BOTTOM, new HandDeck());
            mHandWidget.get(PlayerPosition.BOTTOM).setPosition(
                    getWidth() / 2,
                    CardWidget.getCardHeight() * 1.5f + R.getPixel(200),
                    0,
                    0,
                    0);
            mPossibleHand = new PossibleHand(this);

            mPlay = new Button(Resources.getDrawable(R.region.gametable_btn_go),
                    Resources.getDrawable(R.region.gametable_btn_go_down));
            // The disabled state reuses the pressed image, so a disabled button looks held down.
            mPlay.getStyle().disabled = mPlay.getStyle().down;
            mPlay.setPosition((getWidth() - mPlay.getWidth()) / 2 + R.getPixel(240),
                    (getHeight() - mPlay.getHeight()) / 2 + R.getPixel(30));
            mPlay.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Clicks are ignored while the button is disabled or not visible. Because
                    // showLoading disables it, a second tap before the answer arrives sends
                    // nothing.
                    if (mPlay.isDisabled() || !mPlay.isVisible()) {
                        return;
                    }
                    BigTwoGame.playSound(R.sound.button, 1, 0L);

                    // checkAllowToMakeMove stores the same list again and sets Play's state. The
                    // request goes out only when that check enables Play.
                    Hand lHand = new Hand(Evaluator.getInstance().validate(mSelectedCard), mSelectedCard);
                    if (checkAllowToMakeMove(mSelectedCard)) {
                        showLoading();
                        RequestPlayGo lMove = new RequestPlayGo(mResponsePrompt, lHand);
                        BigTwoGame.getMessagingChannel().submit(lMove);
                        // The selection is reset to an empty list, so when showActionButton next
                        // rechecks it, Play starts disabled until new cards are picked.
                        mSelectedCard = new ArrayList<>();
                        mPossibleHand.highLightAllPossibleHand(false);

                    }
                }
            });

            mPass = new Button(Resources.getDrawable(R.region.gametable_btn_pass),
                    Resources.getDrawable(R.region.gametable_btn_pass_down));
            mPass.getStyle().disabled = mPass.getStyle().down;
            mPass.setPosition((getWidth() - mPass.getWidth()) / 2 - R.getPixel(240),
                    (getHeight() - mPass.getHeight()) / 2 + R.getPixel(30));
            mPass.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (mPass.isDisabled() || !mPass.isVisible()) {
                        return;
                    }
                    BigTwoGame.playSound(R.sound.button, 1, 0L);

                    // Pass needs no card check. It answers whichever prompt arrived last.
                    showLoading();
                    RequestPlayPass lPass = new RequestPlayPass(mResponsePrompt);
                    BigTwoGame.getMessagingChannel().submit(lPass);
                }
            });

            mProfile = new ReplayPlayerProfile();
            // With a maximum of 2, the pool keeps at most two freed effects for reuse; obtain
            // creates new ones when none are free.
            ParticleEffect effect = Resources.getParticle(R.praticle.fireworks);
            mEffectPool = new ParticleEffectPool(effect, 2, 2);
            // add background to stage
            mStage.addActor(mBackground);
            mStage.addActor(mGrowBG);

            // add player hand deck & deck
            for (PlayerPosition lPosition : PlayerPosition.values()) {
                mStage.addActor(mHandWidget.get(lPosition));
                mStage.addActor(mDeckWidget.get(lPosition));
                mStage.addActor(mPlayerCountdown.get(lPosition));
                // BOTTOM has no opponent profile, hence the null check.
                if (mOpponentProfile.get(lPosition) != null) {
                    mStage.addActor(mOpponentProfile.get(lPosition));
                }
            }

            // Declining the swap shows the action buttons with Pass disabled. Accepting sends the
            // swap request, but only while the prompt is the first of the match (sequence 0). In
            // both cases the widget hides.
            mChange3 = new ChangeDiamondThree(new ChangeDiamondThree.Listener() {
                @Override
                public void onChange(boolean isSwapping) {
                    if (!isSwapping) {
                        showActionButton(true);
                    } else {
                        if (mResponsePrompt.getResponseGameProgressSequence() == 0) {
                            showLoading();
                            RequestChangeDiamondThree lRequest = new RequestChangeDiamondThree(mResponsePrompt);
                            BigTwoGame.getMessagingChannel().submit(lRequest);
                        }
                    }
                    mChange3.hide();
                }
            });

            mRocketIndicator = new RocketIndicator();
            // The center card sits just right of the rocket indicator, and the event trophy just
            // left of it.
            mCenterCard.setPosition(mRocketIndicator.getX() + mRocketIndicator.getWidth() - R.getPixel(15), mRocketIndicator.getY() + R.getPixel(35));

            mEventLogo = new Image(Resources.getDrawable(R.region.gametable_king_trophy));
            mEventLogo.setPosition(mRocketIndicator.getX() - mEventLogo.getWidth() + R.getPixel(15), mRocketIndicator.getY() + R.getPixel(20));
            mEventLogo.setVisible(false);

            mStage.addActor(mPossibleHand);
            mStage.addActor(mPlay);
            mStage.addActor(mPass);
            mStage.addActor(mProfile);
            mStage.addActor(mCenterCard);
            mStage.addActor(mEventLogo);
            mStage.addActor(mRocketIndicator);
            mStage.addActor(mChange3);

            // Raises the bottom seat's widgets and the possible-hand bar above the actors added
            // before them.
            mHandWidget.get(PlayerPosition.BOTTOM).toFront();
            mDeckWidget.get(PlayerPosition.BOTTOM).toFront();
            mPlayerCountdown.get(PlayerPosition.BOTTOM).toFront();
            mPossibleHand.toFront();

        } catch (Exception e) {
            e.printStackTrace();
            BigTwoGame.trackException(getScreenID().toString() + ".initialize", e);
        } finally {
            Mon.stopTimer(lTag);
        }
    }

    //============================================================================================//
    // Replay
    //============================================================================================//

    public void replay(final ResponseMatchReplay response) {
        // Marks the screen as playing a replay. hide resets this flag.
        mStarted = true;

        // Only a match of type 2 keeps its lobby, which shows the trophy and may pick the event
        // ready screen.
        if (response.getResponseMatch().getMatchType() == 2) {
            mEvent = response.getResponseMatch().getMatchLobby();
            mEventLogo.setVisible(true);
        } else {
            mEvent = null;
            mEventLogo.setVisible(false);
        }

        // Finds the signed-in player among the replay's players. If none matches, currentPlayer
        // keeps its previous value, and a null value would fail in handleResponseMatchStart.
        for (Player player : response.getResponsePlayers()) {
            if (player.getPlayerID().equals(BigTwoGame.getPlayer().getPlayerID())) {
                currentPlayer = player;
            }
        }

        // Resets widgets, seat maps, logs and the multiplier before any new state is built.
        cleanUp(currentPlayer);

        for (Player player : response.getResponsePlayers()) {

            if (!mReady.contains(player.getPlayerID()) && mPlayers.containsKey(player.getPlayerID())) {
                mReady.addPlayer(mPlayers.get(player.getPlayerID()));
            }
            mReady.setReady(player.getPlayerID());
        }
        // Opens either the event ready screen or the normal ready dialog, as showReadyDialog
        // decides from mEvent.
        showReadyDialog();

        // put the played cards back into each player's deck
        for (Pair<String, Response> logs : response.getResponseMatch().getMatchProgressLog()) {
            // Adding back the cards of every logged Go means the decks dealt at match start hold
            // each card that a replayed Go later removes.
            if (logs.second instanceof ResponsePlayGo) {
                ResponsePlayGo lActualGo = (ResponsePlayGo) logs.second;
                for (Card lCard : lActualGo.getResponseHand().getHandCards()) {
                    // Each Go's player ID must be a key of the match's player map, or this lookup
                    // returns null.
                    CardDeck lPlayerDeck = response.getResponseMatch().getMatchPlayers().get(lActualGo.getResponsePlayerID());
                    lPlayerDeck.add(lCard);
                }
            }
        }

        // Added cards were appended, so each deck is sorted by weight again before it is dealt.
        for (CardDeck deck : response.getResponseMatch().getMatchPlayers().values()) {
            deck.sortDeckByWeight();
        }

        // Timeline: the match starts 3 seconds after this call, and the moves are scheduled 2
        // seconds after that. Each addAction counts its delay from the moment it is called.
        addAction(3, new Action() {
            @Override
            public boolean act(float delta) {
                // match start
                handleResponseMatchStart(response.getResponseMatch(), response.getResponsePlayers(), true, currentPlayer);
                addAction(2, new Action() {
                    @Override
                    public boolean act(float delta) {
                        // match progress
                        float delay = 3;
                        Integer index = 0;
                        ArrayList<ResponsePrompt> prompts = new ArrayList<>();
                        // Prompts are paired with moves by position, in the order
                        // getMatchPromptLog().values() yields them. There must be at least as many
                        // prompts as moves, or get below throws.
                        for (Pair<String, ResponsePrompt> prompt : response.getResponseMatch().getMatchPromptLog().values()) {
                            prompts.add(prompt.second);
                        }

                        for (final Pair<String, Response> progress : response.getResponseMatch().getMatchProgressLog()) {
                            final ResponsePrompt prompt = prompts.get(index++);
                            addAction(delay - 3, new Action() {
                                @Override
                                public boolean act(float delta) {
                                    handleResponsePrompt(prompt);
                                    return true;
                                }
                            });
                            // Only these three response types have a handler. Any other logged
                            // entry still gets its prompt and a 3 second slot.
                            if (progress.second instanceof ResponseChangeDiamondThree) {
                                addAction(delay, new Action() {
                                    @Override
                                    public boolean act(float delta) {
                                        handleResponseChangeDiamondThree((ResponseChangeDiamondThree) progress.second);
                                        // Writes the move under its own sequence whether or not
                                        // the handler accepted it as in order.
                                        mProgressLog.put(((ResponseChangeDiamondThree) progress.second).getResponseGameProgressSequence(), progress.second);
                                        return true;
                                    }
                                });
                            }
                            if (progress.second instanceof ResponsePlayPass) {
                                addAction(delay, new Action() {
                                    @Override
                                    public boolean act(float delta) {
                                        // Replay always animates moves, which also keeps card
                                        // counts and possible hands up to date.
                                        handleResponsePlayPass((ResponsePlayPass) progress.second, true);
                                        mProgressLog.put(((ResponsePlayPass) progress.second).getResponseGameProgressSequence(), progress.second);
                                        return true;
                                    }
                                });
                            }
                            if (progress.second instanceof ResponsePlayGo) {
                                addAction(delay, new Action() {
                                    @Override
                                    public boolean act(float delta) {
                                        handleResponsePlayGo((ResponsePlayGo) progress.second, true);
                                        mProgressLog.put(((ResponsePlayGo) progress.second).getResponseGameProgressSequence(), progress.second);
                                        return true;
                                    }
                                });
                            }
                            delay += 3;
                        }

                        // The end uses the same Match whose decks were refilled above.
                        addAction(delay, new Action() {
                            @Override
                            public boolean act(float delta) {
                                handleResponseMatchEnd(new ResponseMatchEnd(response.getResponseMatch(), response.getResponsePlayers()));
                                return true;
                            }
                        });
                        return true;
                    }
                });
                return true;
            }
        });

        hideGrowBackground();
    }

    /**
     * Each call adds an independent sequence to mBackground, so several scheduled actions run side
     * by side. They advance only while mBackground is on the stage and acting.
     */
    private void addAction(float delay, final Action action) {
        mBackground.addAction(sequence(delay(delay), action));
    }

    //============================================================================================//
    // Handler
    //============================================================================================//

    private boolean checkAllowToMakeMove(List<Card> cards) {
        // Stores the selection, then sets Play's disabled state. Play is disabled for no cards or
        // a FAULT hand and enabled when the player leads. When following another player's hand, it
        // is enabled only for a hand whose type count matches and whose weight is greater.
        mSelectedCard = cards;
        if ((cards != null) && (cards.size() > 0)) { // Case when player selected cards not empty.
            Hand lHand = new Hand(Evaluator.getInstance().validate(cards), cards);
            if (lHand.getHandType() == Hand.Type.FAULT) {
                mPlay.setDisabled(true);
            } else {
                // NON FIRST MOVE
                if ((mLastHand != null) && (mLastGoPlayer != null) && !mLastGoPlayer.equals(BigTwoGame.getPlayer().getPlayerID())) {
                    if ((mLastHand != null)  && (mLastHand.getHandType().getCount() == lHand.getHandType().getCount()) && (lHand.getHandWeight() > mLastHand.getHandWeight())) {
                        mPlay.setDisabled(false);
                    } else {
                        mPlay.setDisabled(true);
                    }
                } else { // FIRST MOVE
                    mPlay.setDisabled(false);
                }
            }
        } else { // Case when player does not select any cards.
            mPlay.setDisabled(true);
        }
        // The result mirrors the button, so callers and the button always agree.
        return !mPlay.isDisabled();
    }

    private void cleanUp(Player player) {
        // The profile is initialized only once and starts just below the screen, so showProfile's
        // moveTo(0, 0) slides it up.
        if (!mProfile.isInitialize()) {
            mProfile.initialize(player);
            mProfile.updatePlayer(player);
            mProfile.setPosition(0f, -mProfile.getHeight());
        }
        mProfile.setVisible(true);

        hideActionButton();
        hideLoading();
        hideReadyDialog();
        hideGameTotal();
        hidePossibleHand();
        hideProfile();
        // A null seat hides every countdown.
        showCoundown(null, 0);

        // Clears per-match state: players, ready list, seats and both progress logs.
        mPlayers = new HashMap<>();

        mReady.removeAllPlayer();
        mPlayerPosition = new HashMap<>();

        mProgressLog = new HashMap<>();
        mProgressUnOrderLog = new HashMap<>();

        mLastHand = null;
        mLastGoPlayer = null;

        // The multiplier goes back to 1 and the indicator shows it.
        mSpecialX = 1;
        mRocketIndicator.update(mSpecialX);

        for (Map.Entry<PlayerPosition, HandDeck> handDeckEntry : mHandWidget.entrySet()) {
            handDeckEntry.getValue().reset();
        }

        for (Map.Entry<PlayerPosition, DeckWidget> deckWidgetEntry : mDeckWidget.entrySet()) {
            deckWidgetEntry.getValue().reset();
        }

        // Only a hint to the JVM to collect the discarded maps and widgets.
        System.gc();
    }

    private void handleResponseMatchStart(@NotNull Match match, List<Player> players, boolean animation, Player currentPlayer) {
        hideReadyDialog();

        // Rebuilds the ready list from the match's players, all marked ready.
        mReady.removeAllPlayer();
        for (Player player : players) {
            // A positive rank is remembered. A missing rank (0 or less) is filled from mPlayerRank
            // when one is known for that ID.
            if (player.getPlayerRank() > 0) {
                mPlayerRank.put(player.getPlayerID(), player.getPlayerRank());
            } else {
                if (mPlayerRank.containsKey(player.getPlayerID())) {
                    player.setPlayerRank(mPlayerRank.get(player.getPlayerID()));
                }
            }

            mPlayers.put(player.getPlayerID(), player);
            mReady.addPlayer(player);
            mReady.setReady(player.getPlayerID());
        }

        mProgressLog = new HashMap<>();
        mProgressUnOrderLog = new HashMap<>();
        mSpecialX = 1;

        mRocketIndicator.update(mSpecialX);
        mMatchStarted = true;

        // The center card is shown only when the match's full deck holds exactly one card.
        if (match.getMatchFullDeck().size() == 1) {
            mCenterCard.setDim(false);
            mCenterCard.changeCard(match.getMatchFullDeck().getCardList().get(0));
            mCenterCard.clearActions();
            mCenterCard.addAction(sequence(FunActions.show(), fadeIn(0.5f)));
        }

        ArrayList<String> playerList = new ArrayList<>(match.getMatchPlayers().keySet());
        // Rotate the list so the current player comes first.
        int currentPlayerIndex = playerList.indexOf(currentPlayer.getPlayerID());
        // Rotation example: players [A, B, C, D] with current player C at index 2 move the head
        // twice, giving [C, D, A, B]. If the current player is absent, indexOf gives -1 and no
        // rotation happens.
        for (int i = 0; i < currentPlayerIndex; i++) {
            playerList.add(playerList.remove(0));
        }

        mPlayerPosition = new HashMap<>();
        LinkedHashMap<PlayerPosition, String> sortPlayerList = new LinkedHashMap<>();
        // The i-th rotated player gets the i-th PlayerPosition constant. Fewer players leave later
        // seats empty, and more players than constants would make values()[i] throw.
        for (int i = 0; i < playerList.size(); i++) {
            mPlayerPosition.put(playerList.get(i), PlayerPosition.values()[i]);
            sortPlayerList.put(PlayerPosition.values()[i], playerList.get(i));
        }

        // The bottom seat's deck is sorted by type or by weight, following the possible-hand sort
        // setting, before it is dealt.
        if (mPossibleHand.isSortByFlush()) {
            match.getMatchPlayers().get(sortPlayerList.get(PlayerPosition.BOTTOM)).sortDeckByType();
        } else {
            match.getMatchPlayers().get(sortPlayerList.get(PlayerPosition.BOTTOM)).sortDeckByWeight();
        }

        mPossibleHand.updatePossibleHand(match.getMatchPlayers().get(sortPlayerList.get(PlayerPosition.BOTTOM)).getCardList(), mDeckWidget.get(PlayerPosition.BOTTOM).isSortByFlush());

        // Deals each occupied seat its deck, including the exchange cards, and fills the opponent
        // profile with name and card count.
        for (PlayerPosition position : PlayerPosition.values()) {
            // skip empty player.
            if (sortPlayerList.get(position) == null) {
                continue;
            }
            CardDeck lDeck = match.getMatchPlayers().get(sortPlayerList.get(position));
            mDeckWidget.get(position).updateDeck(lDeck.getCardList(), lDeck.getDeckOriginalCardToExchange(), lDeck.getDeckFinalExchangeCards(), animation);

            OpponentProfile lPlayerProfile = mOpponentProfile.get(position);
            if (lPlayerProfile != null) {
                lPlayerProfile.setPlayerInfo(mPlayers.get(sortPlayerList.get(position)));
                lPlayerProfile.updateCardCount(match.getMatchPlayers().get(sortPlayerList.get(position)).size());
            }
        }

        // Without animation, the ready dialog, profiles and possible hands keep their current
        // state.
        if (animation) {
            hideReadyDialog();
            showProfile();
            showPossibleHand();
        }

    }

    private void handleResponsePrompt(@NotNull ResponsePrompt response) {
        // This value is passed to the prompted seat's countdown.
        long delay = 15000L;

        hideGrowBackground();

        mResponsePrompt = response;

        // The prompted player must already have a seat from handleResponseMatchStart. Otherwise
        // the glow lookup gets a null seat and fails.
        PlayerPosition promptPosition = mPlayerPosition.get(response.getResponsePlayerID());
        showCoundown(promptPosition, delay);
        showGrowBackground(promptPosition);

        if (response.getResponsePlayerID().equals(BigTwoGame.getPlayer().getPlayerID())) {
            // On the very first move (sequence 0), when the bottom deck holds the card with ID 31,
            // the swap widget is offered instead of the action buttons.
            if (response.getResponseGameProgressSequence() == 0 && mDeckWidget.get(PlayerPosition.BOTTOM).contains(new Card(31))) {
                mChange3.update(mCenterCard.getAssociatedCard());
                mChange3.show();
            } else {
                // Pass is disabled when this player leads, since nobody has played yet or everyone
                // passed back to them.
                showActionButton((mLastGoPlayer == null) ? true : mLastGoPlayer.equals(response.getResponsePlayerID()));
            }
            // When leading, no hand is highlighted; otherwise the possible hands that may beat
            // mLastHand are highlighted.
            if (mLastGoPlayer == null || mLastGoPlayer.equals(response.getResponsePlayerID())) {
                mPossibleHand.highLightAllPossibleHand(false);
            } else {
                mPossibleHand.highLightPossibleHand(mLastHand);
            }
        } else {
            hideActionButton();
        }

        // Clears the prompted seat's last-card and pass marks from its previous turn.
        mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).hideLastCard();
        mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).hidePass();
    }

    private void handleResponseChangeDiamondThree(ResponseChangeDiamondThree response) {
        // Applied only when in order. Example: with three moves logged, only sequence 3 is
        // accepted and anything else is parked.
        if (response.getResponseGameProgressSequence() == mProgressLog.size()) {
            mCenterCard.setDim(true);
            mChange3.hide();
            if (response.getResponsePlayerID().equals(BigTwoGame.getPlayer().getPlayerID())) {
                // Only the signed-in player's deck swaps in the center card, and the possible
                // hands are recomputed from that deck.
                mDeckWidget.get(PlayerPosition.BOTTOM).changeDiamondThree(mCenterCard.getAssociatedCard());
                mPossibleHand.updatePossibleHand(
                        mDeckWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).getCards(),
                        mDeckWidget.get(PlayerPosition.BOTTOM).isSortByFlush());
            }

            mProgressLog.put(response.getResponseGameProgressSequence(), response);
        } else {
            mProgressUnOrderLog.put(response.getResponseGameProgressSequence(), response);
        }
    }

    private void handleResponsePlayGo(@NotNull ResponsePlayGo response, boolean animation) {

        // Out-of-order moves are parked instead of applied; see mProgressLog.
        if (response.getResponseGameProgressSequence() == mProgressLog.size()) {
            if (response.getResponsePlayerID().equals(BigTwoGame.getPlayer().getPlayerID())) {
                hideActionButton();
            }

            // The played hand moves from the seat's deck into its hand widget on the table.
            mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).addHand(response.getResponseHand());
            mDeckWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).removeCards(response.getResponseHand().getHandCards(), animation);

            OpponentProfile lPlayerProfile = mOpponentProfile.get(mPlayerPosition.get(response.getResponsePlayerID()));
            // Card counts on opponent profiles change only when animated.
            if (lPlayerProfile != null && animation) {
                lPlayerProfile.updateCardCount(mDeckWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).cardCount());
            }

            // When the mover is down to one card, a last-card warning shows on the hand widget of
            // the latest prompt's player. The voice gender comes from the mover, defaulting to
            // Female when unknown.
            if (mDeckWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).cardCount() == 1 && mResponsePrompt != null) {
                Gender lGender = Gender.Female;
                if (mPlayers.get(response.getResponsePlayerID()) != null) {
                    lGender = mPlayers.get(response.getResponsePlayerID()).getPlayerGender();
                }
                mHandWidget.get(mPlayerPosition.get(mResponsePrompt.getResponsePlayerID())).showLastCard(animation, lGender);
            }

            if (response.getResponseGameProgressSequence() == 0) {
                mChange3.hide();
            }
            mLastGoPlayer = response.getResponsePlayerID();
            mLastHand = response.getResponseHand();

            int lParticleOffsetX = R.getPixel(85);
            int lParticleOffsetY = R.getPixel(120);

            // Special hands multiply mSpecialX, add a rocket to the mover's hand and start a
            // fireworks effect at the indicator: ×8 for a straight flush, ×4 for four of a kind,
            // ×2 for a full house or triple. Example: from 1, a full house and then four of a kind
            // give 1 × 2 × 4 = 8.
            switch (mLastHand.getHandType()) {
                case STRAIGHTFLUSH: {
                    BigTwoGame.playSound(R.sound.coin, 1, 0L);
                    // increase multiplier
                    mSpecialX = mSpecialX * 8;
                    mRocketIndicator.update(mSpecialX);

                    // rocket
                    PooledEffect lExplosionEffect = mEffectPool.obtain();
                    lExplosionEffect.setPosition(mRocketIndicator.getX() + lParticleOffsetX, mRocketIndicator.getY() + lParticleOffsetY);
                    mPooledEffect.add(lExplosionEffect);
                    mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).addRocket(8);
                }
                break;
                case FOUROFAKIND: {
                    BigTwoGame.playSound(R.sound.coin, 1, 0L);
                    mSpecialX = mSpecialX * 4;
                    mRocketIndicator.update(mSpecialX);

                    // rocket
                    PooledEffect lExplosionEffect = mEffectPool.obtain();
                    lExplosionEffect.setPosition(mRocketIndicator.getX() + lParticleOffsetX, mRocketIndicator.getY() + lParticleOffsetY);
                    mPooledEffect.add(lExplosionEffect);
                    mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).addRocket(4);
                }
                break;
                case FULLHOUSE: {
                    BigTwoGame.playSound(R.sound.coin, 1, 0L);
                    // increase multiplier
                    mSpecialX = mSpecialX * 2;
                    mRocketIndicator.update(mSpecialX);

                    // rocket
                    PooledEffect lExplosionEffect = mEffectPool.obtain();
                    lExplosionEffect.setPosition(mRocketIndicator.getX() + lParticleOffsetX, mRocketIndicator.getY() + lParticleOffsetY);
                    mPooledEffect.add(lExplosionEffect);
                    mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).addRocket(2);
                }
                break;
                case PAIR: {

                    // A pair counts as special only when its first card ID is in one of two sets
                    // of four IDs. Each set gives ×2, and the two checks are independent.
                    if (mLastHand.getHandCards().get(0).getCardID() == 21 ||
                            mLastHand.getHandCards().get(0).getCardID() == 22 ||
                            mLastHand.getHandCards().get(0).getCardID() == 23 ||
                            mLastHand.getHandCards().get(0).getCardID() == 24) {

                        BigTwoGame.playSound(R.sound.coin, 1, 0L);
                        // increase multiplier
                        mSpecialX = mSpecialX * 2;
                        mRocketIndicator.update(mSpecialX);

                        // rocket
                        PooledEffect lExplosionEffect = mEffectPool.obtain();
                        lExplosionEffect.setPosition(mRocketIndicator.getX() + lParticleOffsetX, mRocketIndicator.getY() + lParticleOffsetY);
                        mPooledEffect.add(lExplosionEffect);
                        mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).addRocket(2);
                    }

                    if (mLastHand.getHandCards().get(0).getCardID() == 141 ||
                            mLastHand.getHandCards().get(0).getCardID() == 142 ||
                            mLastHand.getHandCards().get(0).getCardID() == 143 ||
                            mLastHand.getHandCards().get(0).getCardID() == 144) {
                        BigTwoGame.playSound(R.sound.coin, 1, 0L);

                        // increase multiplier
                        mSpecialX = mSpecialX * 2;
                        mRocketIndicator.update(mSpecialX);

                        // rocket
                        PooledEffect lExplosionEffect = mEffectPool.obtain();
                        lExplosionEffect.setPosition(mRocketIndicator.getX() + lParticleOffsetX, mRocketIndicator.getY() + lParticleOffsetY);
                        mPooledEffect.add(lExplosionEffect);
                        mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).addRocket(2);
                    }
                }
                break;
                case TRIPLE: {
                    BigTwoGame.playSound(R.sound.coin, 1, 0L);
                    // increase multiplier
                    mSpecialX = mSpecialX * 2;
                    mRocketIndicator.update(mSpecialX);

                    // rocket
                    PooledEffect lExplosionEffect = mEffectPool.obtain();
                    lExplosionEffect.setPosition(mRocketIndicator.getX() + lParticleOffsetX, mRocketIndicator.getY() + lParticleOffsetY);
                    mPooledEffect.add(lExplosionEffect);
                    mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).addRocket(2);
                }
                break;
            }

            // update player pocket hand deck
            if (response.getResponsePlayerID().equals(currentPlayer.getPlayerID()) && animation) {
                mPossibleHand.updatePossibleHand(
                        mDeckWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).getCards(),
                        mDeckWidget.get(PlayerPosition.BOTTOM).isSortByFlush());
            }
            mProgressLog.put(response.getResponseGameProgressSequence(), response);
        } else {
            mProgressUnOrderLog.put(response.getResponseGameProgressSequence(), response);
        }
    }

    private void handleResponsePlayPass(ResponsePlayPass response, boolean animation) {
        if (response.getResponseGameProgressSequence() == mProgressLog.size()) {
            if (response.getResponsePlayerID().equals(BigTwoGame.getPlayer().getPlayerID())) {
                hideActionButton();
            }
            Gender lGender = Gender.Female;
            if (mPlayers.get(response.getResponsePlayerID()) != null) {
                lGender = mPlayers.get(response.getResponsePlayerID()).getPlayerGender();
            }
            mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).hideLastCard();
            mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).showPass(animation, lGender);
            // mProgressLog.size() equals the response's sequence here, because of the check above.
            mProgressLog.put(mProgressLog.size(), response);
        } else {
            mProgressUnOrderLog.put(response.getResponseGameProgressSequence(), response);
        }
    }

    private void handleResponseMatchEnd(ResponseMatchEnd response) {
        showCoundown(null, 0);
        hideLoading();
        hidePossibleHand();
        hideActionButton();
        hideGrowBackground();

        // Reveals every seat's remaining cards except BOTTOM, using the decks of the match passed
        // in.
        for (Map.Entry<String, PlayerPosition> playerPositionEntry : mPlayerPosition.entrySet()) {
            DeckWidget lDeckWidget = mDeckWidget.get(playerPositionEntry.getValue());
            if (lDeckWidget != null && playerPositionEntry.getValue() != PlayerPosition.BOTTOM) {
                lDeckWidget.showCard(response.getResponseMatch().getMatchPlayers().get(playerPositionEntry.getKey()));
            }
        }

        mLastHand = null;
        mLastGoPlayer = null;

        showGameTotal(response);
        // Moves the ready list to its end-of-match state, then shows the totals dialog on top.
        mReady.matchEnd();
        mPossibleHand.hide();
        mMatchStarted = false;
    }

    //========================================================================//
    // Show / Hide
    //========================================================================//

    private void showActionButton(boolean disablePass) {
        // The argument disables only Pass. Play's state comes from rechecking the current
        // selection below.
        mPass.clearActions();
        mPass.setDisabled(disablePass);
        mPass.addAction(sequence(FunActions.show(), fadeIn(0.2f)));

        mPlay.clearActions();
        mPlay.addAction(sequence(FunActions.show(), fadeIn(0.2f)));

        // Re-runs checkAllowToMakeMove so Play reflects the cards already selected.
        onSelectedCardChange(mSelectedCard);

    }

    /**
     * The buttons fade out, then hide, after which their click guards reject taps.
     */
    private void hideActionButton() {
        mPass.clearActions();
        mPass.addAction(sequence(fadeOut(0.2f), FunActions.hide()));

        mPlay.clearActions();
        mPlay.addAction(sequence(fadeOut(0.2f), FunActions.hide()));
    }

    private void hideGrowBackground() {
        mGrowBG.setVisible(false);
    }

    private void showGrowBackground(PlayerPosition lPlayer) {
        mGrowBG.setPosition(mGrowBGPosition.get(lPlayer).x, mGrowBGPosition.get(lPlayer).y);
        mGrowBG.setVisible(true);
    }

    /**
     * Shows the countdown only for the given seat and hides all others. A null seat hides them
     * all.
     */
    private void showCoundown(PlayerPosition position, long countdow) {
        for (Map.Entry<PlayerPosition, PlayerCountDownTimer> countdownEntry : mPlayerCountdown.entrySet()) {
            if (position != null && position == countdownEntry.getKey()) {
                mPlayerCountdown.get(position).show(countdow);
            } else {
                countdownEntry.getValue().hide();
            }
        }
    }

    /**
     * Removes the loading overlay and re-enables both buttons. showActionButton or
     * hideActionButton then decides what the player can use.
     */
    private void hideLoading() {
        LoadingLite.hide();

        mPlay.setDisabled(false);
        mPass.setDisabled(false);
    }

    /**
     * Disabling both buttons while loading stops duplicate requests until hideLoading.
     */
    private void showLoading() {
        LoadingLite.show(mStage);

        mPlay.setDisabled(true);
        mPass.setDisabled(true);
    }

    private void hideReadyDialog() {
        mEventReadyScreen.hide();
        mReady.hide();
    }

    private void showReadyDialog() {
        // An event lobby gets the event ready screen; otherwise the normal ready dialog opens.
        if (mEvent != null && mEvent.isLobbyEvent()) {
            mEventReadyScreen.show(mStage, mEvent);
        } else {
            mReady.show(mStage);
        }
    }

    private void hideGameTotal() {
        mGameTotal.hide();
    }

    private void showGameTotal(ResponseMatchEnd response) {
        mGameTotal.show(mStage, response, mPlayers, currentPlayer);
        // Keeps the player profile drawn above the totals dialog.
        mProfile.toFront();
    }

    private void hidePossibleHand() {
        mPossibleHand.hide();
    }

    private void showPossibleHand() {
        mPossibleHand.show();
    }

    /**
     * Adding each profile again places it last in the stage's draw order before it hides.
     */
    private void hideProfile() {
        for (Map.Entry<PlayerPosition, OpponentProfile> profileEntry : mOpponentProfile.entrySet()) {
            mStage.addActor(profileEntry.getValue());
            profileEntry.getValue().hide();
        }

        // Slides the player profile 400 scaled pixels further below the bottom edge.
        mProfile.addAction(moveTo(0, -mProfile.getHeight() - R.getPixel(400)));

        mCenterCard.clearActions();
        mCenterCard.addAction(sequence(fadeOut(0.5f), FunActions.hide()));
        mRocketIndicator.hide();
    }

    private void showProfile() {
        for (Map.Entry<PlayerPosition, OpponentProfile> profileEntry : mOpponentProfile.entrySet()) {
            // Every opponent profile except the one keyed LEFT is shown.
            if (profileEntry.getKey() != PlayerPosition.LEFT) {
                mStage.addActor(profileEntry.getValue());
                profileEntry.getValue().show();
            }
        }

        mProfile.addAction(moveTo(0, 0));

        mCenterCard.clearActions();
        mCenterCard.addAction(sequence(FunActions.show(), fadeIn(0.5f)));
        mRocketIndicator.show();
    }

    private void backToMainMenu() {
        BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.MAINMENU);
    }

    @Override
    public void resume() {
        super.resume();
        // Blocks until all queued assets are loaded, so drawing after resume finds its textures.
        BigTwoGame.getAssetManager().finishLoading();
    }

    @Override
    public void show() {
        mLastMatchProgress = new Date();
        BigTwoGame.trackScreen(getScreenID());
        // Registers under the class name, the same key hide removes, so only one listener of this
        // screen is kept.
        BigTwoGame.addResponseListener(ReplayScreen.class.getName(), this);
        super.show();
    }

    @Override
    public void hide() {
        mStarted = false;
        BigTwoGame.removeResponseListener(ReplayScreen.class.getName());
        super.hide();
    }

    /**
     * The answer to the shared picture ends the share, as after a match: the server posts a
     * Facebook player's picture, the others post it through the platform.
     */
    @Override
    public void onResponseArrived(final Response response) {
        // Only picture-share answers are handled, and only while this screen is current.
        if (response instanceof ResponsePostFacebookPicture && BigTwoGame.getCurrentScreen() == getScreenID()) {
            // postRunnable moves the work onto the render thread, where the stage and the toasts
            // may be changed.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    final ResponsePostFacebookPicture picture = (ResponsePostFacebookPicture) response;
                    if (picture.getResponseStatus() != 1 || BigTwoGame.getPlayer().getPlayerType() == LoginInfo.Type.Facebook) {
                        onShared(picture.getResponseStatus(), BigTwoGame.getErrorMessage(picture.getResponseStatus()));
                    } else {
                        BigTwoGame.publishFeed("", "", picture.getResponseUserMessage(), picture.getResponseLink(), picture.getResponseImage(),
                                new FacebookAdapter.AppRequestListener() {
                                    @Override
                                    public void onAppRequestComplete(List<String> requestID, int status, String errorMessage) {
                                        onShared(status, errorMessage);
                                    }
                                });
                    }
                }
            });
        }
    }

    private void onShared(int status, String errorMessage) {
        LoadingLite.hide();
        // Status 1 means shared. Any other status shows its error message, unless that message is
        // null or empty.
        if (status == 1) {
            Toast.show(mStage, Resources.getString(R.strings.message_shared));
        } else if (errorMessage != null && !"".equals(errorMessage)) {
            Toast.show(mStage, errorMessage);
        }
    }

    @Override
    public void onRequestTimeout(Request request) {
    }

    @Override
    public void handleRenderException(Exception e) {
        BigTwoGame.trackException(getScreenID().toString() + ".render", e);
    }

    @Override
    public ScreenIdentifier getScreenID() {
        return BigTwoGame.ScreenIdentifiers.REPLAY;
    }

    //============================================================================================//
    // Render
    //============================================================================================//

    @Override
    public void postRenderScreen(float delta) {
        Batch lBatch = mStage.getBatch();
        // The effects are drawn with the stage's batch. begin and end run only when the batch is
        // not already drawing, since calling begin on a batch that is already drawing throws.
        if (lBatch.isDrawing()) {
            drawEffect(lBatch, delta);
        } else {
            lBatch.begin();
            drawEffect(lBatch, delta);
            lBatch.end();
        }
    }

    private void drawEffect(Batch batch, float delta) {
        Iterator<ParticleEffectPool.PooledEffect> it = mPooledEffect.iterator();
        while (it.hasNext()) {
            PooledEffect effect = it.next();
            effect.draw(batch, delta);
            // A finished effect goes back to the pool. Removing it through the iterator avoids a
            // ConcurrentModificationException.
            if (effect.isComplete()) {
                effect.free();
                it.remove();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        backToMainMenu();
        return true;
    }

    //============================================================================================//
    /// Event
    //============================================================================================//

    @Override
    public void onSelectedCardChange(List<Card> card) {
        // Each selection change rechecks whether Play may be used.
        checkAllowToMakeMove(card);
    }

    @Override
    public void onHandSelected(Hand.Type type, Hand hand) {
        // Choosing a suggested hand selects its cards in the bottom deck.
        mDeckWidget.get(PlayerPosition.BOTTOM).setSelectedCard(hand.getHandCards());
    }

    @Override
    public void onSortMethodChanged(boolean flush) {
        // Re-sorts only the bottom deck, by type or by weight.
        if (flush) {
            mDeckWidget.get(PlayerPosition.BOTTOM).sortDeckByType();
        } else {
            mDeckWidget.get(PlayerPosition.BOTTOM).sortDeckByWeight();
        }
    }

    @Override
    public void onReadyExit() {
        // do nothing
    }

    @Override
    public void onGameTotalExit(boolean countDownComplete) {
        mProfile.updatePlayer(BigTwoGame.getPlayer(), true);
        // Both branches end in backToMainMenu, since onBackPressed calls it too.
        if (!countDownComplete) {
            onBackPressed();
        } else {
            backToMainMenu();
        }
    }

    @Override
    public void onGameTotalContinue(ResponseMatchEnd responseMatchEnd) {
        backToMainMenu();
    }

    @Override
    public void onGameTotalShare() {
        // The profile is hidden for the 50 ms pause so it is not in the screenshot, and is shown
        // again right after the capture.
        mProfile.setVisible(false);
        new AsyncTask<Boolean, Boolean, Boolean>(BigTwoGame.getThreadPool()) {
            @Override
            protected Boolean doInBackground(Boolean... params) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            @GwtIncompatible("")
            protected void onPostExecute(Boolean aBoolean) {
                Pixmap pixmap = ScreenshotFactory.getScreenshot(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
                mProfile.setVisible(true);

                // The loading overlay stays up through the upload until onShared or the failure
                // branch below hides it.
                LoadingLite.show(mStage);
                new AsyncTask<Pixmap, ByteArray, ByteArray>(BigTwoGame.getThreadPool()) {

                    @Override
                    @GwtIncompatible("")
                    protected ByteArray doInBackground(Pixmap... params) {
                        ByteArray lResult = null;
                        try {
                            String lFileName = BigTwoGame.getWorkingDirectory() + "screenshot.png";

                            // Write an empty file first
                            FileUtils.writeByteArrayToFile(new File(lFileName), "".getBytes());
                            // Rows at and below the totals dialog's y are cut off. Example: a
                            // 1280×720 screenshot with the dialog at y = 120 gives a 1280×600
                            // image of pixmap rows 0 to 599.
                            int offset = (int) mGameTotal.getY();

                            Pixmap lOriginalScreenshot = params[0];
                            Pixmap lBG = new Pixmap(Gdx.files.internal(R.texture.mainmenu_background.getPath()));
                            Pixmap lCroppedPixmap = new Pixmap(lOriginalScreenshot.getWidth(), lOriginalScreenshot.getHeight() - offset, Pixmap.Format.RGBA8888);
                            // The menu background goes down first, so any transparent pixels of
                            // the screenshot show it.
                            lCroppedPixmap.drawPixmap(lBG, 0, 0, lOriginalScreenshot.getWidth(), lOriginalScreenshot.getHeight() - offset, 0, 0, lOriginalScreenshot.getWidth(), lOriginalScreenshot.getHeight() - offset);
                            lCroppedPixmap.drawPixmap(lOriginalScreenshot, 0, 0, lOriginalScreenshot.getWidth(), lOriginalScreenshot.getHeight() - offset, 0, 0, lOriginalScreenshot.getWidth(), lOriginalScreenshot.getHeight() - offset);
                            lBG.dispose();
                            lOriginalScreenshot.dispose();

                            FileHandle file = new FileHandle(lFileName);
                            try {
                                PixmapIO.PNG png = new PixmapIO.PNG((int) (lCroppedPixmap.getWidth() * lCroppedPixmap.getHeight() * 1.5f)); // Guess at deflated size.
                                try {
                                    png.setFlipY(false);
                                    png.write(file, lCroppedPixmap);
                                } finally {
                                    png.dispose();
                                }
                            } catch (IOException ex) {
                                throw new GdxRuntimeException("Error writing PNG: " + file, ex);
                            }

                            // The platform adapter converts the saved PNG into JPEG bytes, which
                            // are copied into a ByteArray for the request.
                            byte[] lJPGByte = BigTwoGame.getPlatformAdapter().getPngToJpgBytes(lFileName);

                            lResult = new ByteArray();
                            lResult.addAll( lJPGByte );
                            lCroppedPixmap.dispose();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Stays null when any step throws, which sends the code to the failure
                        // branch of onPostExecute.
                        return lResult;
                    }

                    @Override
                    protected void onPostExecute(ByteArray aBoolean) {
                        // On success, the picture request is sent, and its answer arrives in
                        // onResponseArrived.
                        if (aBoolean != null) {
                            BigTwoGame.getMessagingChannel().submit(
                                    new RequestPostFacebookPicture(BigTwoGame.getPlayer().getPlayerID(), aBoolean.toArray(), ""));
                        } else {
                            // On failure, an error toast is shown and the loading overlay removed.
                            Toast.show(mStage, BigTwoGame.getErrorMessage(-90000));
                            LoadingLite.hide();
                        }
                    }
                }.execute(pixmap);
            }
        }.execute();
    }

    //============================================================================================//
    // Dialog Listener.
    //============================================================================================//

    @Override
    public void onDialogHide(@NotNull Dialog dialog) {
        // When a dialog closes, screen tracking goes back to this screen's ID.
        BigTwoGame.trackScreen(getScreenID());
    }

    @Override
    public void onDialogShow(@NotNull Dialog dialog) {
        // While a dialog is open, its name is tracked as the screen.
        BigTwoGame.trackScreen(dialog.getName());
    }
}
