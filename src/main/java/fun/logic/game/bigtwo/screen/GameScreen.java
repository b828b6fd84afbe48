/*
 * Drives the table screen of a four-seat card game: it builds the table widgets once, sends the
 * local player's moves and table or event requests over the messaging channel, and redraws the
 * table from server responses. Responses reach onResponseArrived and are moved to the render
 * thread, where a chain of type checks routes each one to its handler. Move responses carry a
 * progress sequence. mProgressLog holds those applied in order, and its size is the next sequence
 * expected, so a response that skips ahead is parked in mProgressUnOrderLog while the server is
 * asked for the moves in between, which are then replayed in order. Timers watch each turn prompt
 * and fall back to a match resume when nothing follows it. initialize must run before start or any
 * handler because it creates every widget, and show and hide start and stop the background pollers
 * and the response listener.
 */
package fun.logic.game.bigtwo.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Timer;
import com.google.common.annotations.GwtIncompatible;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.adapter.FacebookAdapter;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Screen;
import fun.logic.common.libgdx.util.AsyncTask;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.util.ScreenshotFactory;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.log.Mon;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.messaging.ResponseListener;
import fun.logic.common.util.collection.Pair;
import fun.logic.common.util.concurrency.Executor;
import fun.logic.common.util.concurrency.Executors;
import fun.logic.common.util.io.FileUtils;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.Energy;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.analytic.Action;
import fun.logic.game.bigtwo.analytic.Category;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.Evaluator;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.model.Card;
import fun.logic.game.bigtwo.logic.model.CardDeck;
import fun.logic.game.bigtwo.logic.model.ChartRecord;
import fun.logic.game.bigtwo.logic.model.EventPlayerStatus;
import fun.logic.game.bigtwo.logic.model.Hand;
import fun.logic.game.bigtwo.logic.model.Match;
import fun.logic.game.bigtwo.logic.model.MatchPreference;
import fun.logic.game.bigtwo.logic.model.MatchScore;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.PlayerScore;
import fun.logic.game.bigtwo.logic.model.Reward;
import fun.logic.game.bigtwo.logic.model.SystemMessage;
import fun.logic.game.bigtwo.logic.request.RequestChangeDiamondThree;
import fun.logic.game.bigtwo.logic.request.RequestEventChart;
import fun.logic.game.bigtwo.logic.request.RequestEventJoin;
import fun.logic.game.bigtwo.logic.request.RequestEventLeave;
import fun.logic.game.bigtwo.logic.request.RequestEventPlayerCount;
import fun.logic.game.bigtwo.logic.request.RequestMatchMissingProgress;
import fun.logic.game.bigtwo.logic.request.RequestMatchResume;
import fun.logic.game.bigtwo.logic.request.RequestPlayGo;
import fun.logic.game.bigtwo.logic.request.RequestPlayPass;
import fun.logic.game.bigtwo.logic.request.RequestPostFacebookOG;
import fun.logic.game.bigtwo.logic.request.RequestTableLeave;
import fun.logic.game.bigtwo.logic.request.RequestTableReady;
import fun.logic.game.bigtwo.logic.response.ResponseAppRequestSent;
import fun.logic.game.bigtwo.logic.response.ResponseBailout;
import fun.logic.game.bigtwo.logic.response.ResponseBailoutTicket;
import fun.logic.game.bigtwo.logic.response.ResponseChangeDiamondThree;
import fun.logic.game.bigtwo.logic.response.ResponseEventChart;
import fun.logic.game.bigtwo.logic.response.ResponseEventJoin;
import fun.logic.game.bigtwo.logic.response.ResponseEventLeave;
import fun.logic.game.bigtwo.logic.response.ResponseEventPlayerCount;
import fun.logic.game.bigtwo.logic.response.ResponseMatchEnd;
import fun.logic.game.bigtwo.logic.response.ResponseMatchMissingProgress;
import fun.logic.game.bigtwo.logic.response.ResponseMatchResume;
import fun.logic.game.bigtwo.logic.response.ResponseMatchStart;
import fun.logic.game.bigtwo.logic.response.ResponseMatchStarting;
import fun.logic.game.bigtwo.logic.response.ResponsePlayGo;
import fun.logic.game.bigtwo.logic.response.ResponsePlayPass;
import fun.logic.game.bigtwo.logic.response.ResponsePostFacebookPicture;
import fun.logic.game.bigtwo.logic.response.ResponsePrompt;
import fun.logic.game.bigtwo.logic.response.ResponseRestoreEnergy;
import fun.logic.game.bigtwo.logic.response.ResponseRewards;
import fun.logic.game.bigtwo.logic.response.ResponseSystemMessage;
import fun.logic.game.bigtwo.logic.response.ResponseTableJoin;
import fun.logic.game.bigtwo.logic.response.ResponseTableLeave;
import fun.logic.game.bigtwo.logic.response.ResponseTableReady;
import fun.logic.game.bigtwo.preference.LastMatchPreference;
import fun.logic.game.bigtwo.widget.CardWidget;
import fun.logic.game.bigtwo.widget.ChangeDiamondThree;
import fun.logic.game.bigtwo.widget.ConfirmImageText;
import fun.logic.game.bigtwo.widget.DeckWidget;
import fun.logic.game.bigtwo.widget.EventPlayerProfile;
import fun.logic.game.bigtwo.widget.EventReadyScreen;
import fun.logic.game.bigtwo.widget.GameTotal;
import fun.logic.game.bigtwo.widget.HandDeck;
import fun.logic.game.bigtwo.widget.JoinTable;
import fun.logic.game.bigtwo.widget.LoadingLite;
import fun.logic.game.bigtwo.widget.MainMenuPlayerProfile;
import fun.logic.game.bigtwo.widget.NoEnergy;
import fun.logic.game.bigtwo.widget.OpponentProfile;
import fun.logic.game.bigtwo.widget.PlayerCountDownTimer;
import fun.logic.game.bigtwo.widget.PopupMessage;
import fun.logic.game.bigtwo.widget.PopupMessageContent;
import fun.logic.game.bigtwo.widget.PopupMessageWidget;
import fun.logic.game.bigtwo.widget.PossibleHand;
import fun.logic.game.bigtwo.widget.Ready;
import fun.logic.game.bigtwo.widget.RocketIndicator;
import fun.logic.game.bigtwo.widget.ScrollingText;
import fun.logic.game.bigtwo.widget.StealFromFriend;
import fun.logic.game.bigtwo.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * Listens both to its own widgets (local deck, possible-hand list, ready dialog, totals dialog,
 * join dialog and dialogs in general) and to the server, so the callbacks below can be fired by
 * user input or by network replies. They all change the same fields, and network responses are
 * posted to the render thread before any field is touched.
 */
public class GameScreen extends Screen implements DeckWidget.DeckListener, PossibleHand.Listener, ResponseListener, Ready.Listener, GameTotal.Listener, JoinTable.Listener, Dialog.Listener {
    private JoinTable mJoinTable = null;
    private GameTotal mGameTotal = null;
    private Button mPlay = null;
    private Button mPass = null;

    private MainMenuPlayerProfile mProfile = null;
    /**
     * Event variant of the local player's profile; cleanUp shows exactly one of the two, chosen by
     * whether mEvent is set.
     */
    private EventPlayerProfile mEventProfile = null;

    private Ready mReady = null;
    private PossibleHand mPossibleHand = null;

    /**
     * Per-seat widgets keyed by PlayerPosition. mOpponentProfile has no BOTTOM entry, so looking
     * up the local seat in it gives null, and callers check for that.
     */
    private Map<PlayerPosition, OpponentProfile> mOpponentProfile = null;
    private Map<PlayerPosition, HandDeck> mHandWidget = null;
    private Map<PlayerPosition, DeckWidget> mDeckWidget = null;
    private Map<PlayerPosition, PlayerCountDownTimer> mPlayerCountdown = null;
    private Image mGrowBG = null;
    private Map<PlayerPosition, Vector2> mGrowBGPosition = null;

    /**
     * Player ID to seat, rebuilt at each match start by rotating the seat order so the local
     * player is BOTTOM. Every handler that finds a widget by player ID goes through this map, so
     * it must be filled before moves are applied.
     */
    private Map<String, PlayerPosition> mPlayerPosition = new HashMap<>();
    /**
     * Player ID to the latest Player object seen at the table; it supplies names for the share
     * data, genders for the pass and last-card cues, and the player list given to the totals
     * dialog.
     */
    private Map<String, Player> mPlayers = new HashMap<>();

    /**
     * Cards currently selected in the local hand. isAllowToMakeMove replaces it on every selection
     * change, and the Play click resets it to an empty list after sending.
     */
    private List<Card> mSelectedCard = null;

    /**
     * The last hand played and who played it. When the mover is someone else, the next hand must
     * match its card count and beat its weight; null, as at a new lead or after match end, lets
     * any valid hand through.
     */
    private Hand mLastHand = null;
    private String mLastGoPlayer = null;

    /**
     * The latest turn prompt. Play, Pass and change requests are built from it, and CountDownCheck
     * compares its response ID to tell whether the turn it was timing has moved on.
     */
    private ResponsePrompt mResponsePrompt = null;

    private String mTableID = null;
    private String mMatchID = null;
    /**
     * Applied progress keyed by game progress sequence. Sequences start at 0 and are added in
     * order, so the size doubles as the next sequence expected: with 0 to 4 stored the size is 5,
     * so a response numbered 5 is in order and one numbered 7 is early.
     */
    private Map<Integer, Response> mProgressLog = new LinkedHashMap<>();
    /**
     * Early responses waiting for the moves before them. The TreeMap keeps them in ascending
     * sequence, so the replay in handleResponseMatchMissingProgress applies them in order.
     */
    private Map<Integer, Response> mProgressUnOrderLog = new TreeMap<>();
    /**
     * A prompt that arrived ahead of the log; it is replayed once the fetched progress brings the
     * log size up to its sequence.
     */
    private ResponsePrompt mUnOrderPrompt = null;

    /**
     * The last match-end response. It is kept for its table ID when the player continues to
     * another match through the join dialog, and onStart reads it for non-event lobbies.
     */
    private ResponseMatchEnd mLastMatchEnd = null;

    /**
     * Running rocket multiplier for the current match. It starts at 1 and doubles once per
     * configured factor step for each qualifying hand.
     */
    private int mSpecialX = 1;
    /**
     * Fireworks pool created with room for two effects; effects taken from it stay in
     * mPooledEffect until they finish drawing.
     */
    private ParticleEffectPool mEffectPool = null;
    private ArrayList<ParticleEffectPool.PooledEffect> mPooledEffect = new ArrayList<>();

    /**
     * True once the screen has done its first cleanUp since being shown; hide clears it so the
     * next entry wipes the previous table.
     */
    private boolean mStarted = false;

    private Image mNetIndicator = null;

    /**
     * Loop flag for the network indicator poller started in show; hide sets it false, so the
     * background loop ends after its current one-second sleep.
     */
    private boolean mUpdateNetIndicator = true;

    /**
     * True between a match start and its end. It keeps the ready dialog and the starting countdown
     * away while cards are in play, and it decides what the back button does.
     */
    private boolean mMatchStarted = false;

    private NoEnergy mNoEnergy = null;

    private StealFromFriend mStealFromFriend = null;

    /**
     * Shows the match deck's card when the deck holds exactly one; its associated card is the one
     * the change dialog offers and the one swapped into the local deck.
     */
    private CardWidget mCenterCard = null;

    private ChangeDiamondThree mChange3 = null;

    private RocketIndicator mRocketIndicator = null;

    /**
     * Player ID to display rank, kept across joins so that a player object arriving without a rank
     * gets back the last one seen; it also serves as the lock for table-join handling.
     */
    private final Map<String, Map<String, Integer>> mPlayerRank = new HashMap<>();

    /**
     * Scheduler created in show, then shut down and nulled in hide. It polls the event player
     * count and runs CountDownCheck and SendResumeMatch, which test it for null before scheduling
     * again.
     */
    private Executor mTimeoutDetector = null;

    /**
     * Event lobby for the current session, or null for an ordinary table; it chooses the profile,
     * the ready dialog, the leave request and the event refreshes.
     */
    private GameConfig.Lobby mEvent = null;
    private EventReadyScreen mEventReadyScreen = null;

    /**
     * Counts request timeouts since the last start, event join, resume or match end. The first one
     * in a run sends a detection event, and match end reports the run as Timeout.
     */
    private int mTimeoutCount = 0;

    /**
     * Set when the current match was restored through a resume, so that match end reports it as
     * Resumed when no timeout or skipped sequence happened.
     */
    private boolean mResume = false;

    /**
     * Counts requests for skipped sequences since the same resets as mTimeoutCount; the first one
     * sends a detection event, and match end reports the run as Missing.
     */
    private int mMissingMessageCount = 0;

    private Image mEventLogo = null;

    /**
     * Whether a timed-out resume request has already been sent again; a second timeout offers a
     * return to the main menu instead of another retry.
     */
    private boolean mRetryResume = false;

    private ScrollingText mScrollText = null;

    /**
     * Single-thread scheduler for the system-message ticker, started in initialize.
     */
    private Executor mScheduler = null;

    private Button mBackgroundMusic = null;
    private Button mSFX = null;

    /**
     * Builds every widget once; the null check on mProfile makes later calls do nothing. Actors
     * are added to the stage in paint order, so the bottom seat's hand, deck and countdown and the
     * possible-hand list are raised to the front at the end. Any exception is printed and tracked
     * rather than thrown, which can leave the later widgets unset.
     */
    public void initialize() {
        if (mProfile == null) {
            final String timer = Mon.startTimer(GameScreen.class, "initialize");
            try {
                mEventReadyScreen = new EventReadyScreen(this);

                mGrowBG = new Image(Resources.getTexture(R.texture.background_glow));
                mGrowBG.setVisible(false);

                // The center card starts fully transparent and is revealed only when the match
                // deck holds a single card.
                mCenterCard = new CardWidget(null, null);
                mCenterCard.getColor().a = 0;
                mCenterCard.setScale(0.8f, 0.8f);

                Image mBackground = new Image(Resources.getTexture(R.texture.mainmenu_background));
                mBackground.setPosition((getWidth() - mBackground.getWidth()) / 2, (getHeight() - mBackground.getHeight()) / 2);

                mGameTotal = new GameTotal(this);
                mGameTotal.setDialogListener(this);

                mReady = new Ready(this, 3);
                mReady.setDialogListener(this);

                mOpponentProfile = new HashMap<>();
                mOpponentProfile.put(PlayerPosition.LEFT, new OpponentProfile(new Vector2(R.getPixel(468), R.getPixel(650)), new Vector2(R.getPixel(468), getHeight()), PlayerPosition.TOP));
                mOpponentProfile.put(PlayerPosition.TOP, new OpponentProfile(new Vector2(R.getPixel(10), R.getPixel(650)), new Vector2(R.getPixel(10), getHeight()), PlayerPosition.LEFT));
                mOpponentProfile.put(PlayerPosition.RIGHT, new OpponentProfile(new Vector2(R.getPixel(886), R.getPixel(650)), new Vector2(R.getPixel(886), getHeight()), PlayerPosition.RIGHT));

                mPlayerCountdown = new HashMap<>();
                // One turn timer per seat. Only the BOTTOM one is marked as the current player's,
                // and showCountDown shows at most one at a time.
                mPlayerCountdown.put(PlayerPosition.LEFT, new PlayerCountDownTimer(Resources.getDrawable(R.region.gametable_countdown_top_base), Resources.getRegion(R.region.gametable_countdown_top), (getWidth() / 2  + R.getPixel(100)), (getHeight() - CardWidget.getCardHeight() / 2 - R.getPixel(120))));
                mPlayerCountdown.put(PlayerPosition.RIGHT, new PlayerCountDownTimer(Resources.getDrawable(R.region.gametable_countdown_left_base), Resources.getRegion(R.region.gametable_countdown_left),
                        (getWidth() - CardWidget.getCardHeight() / 2 - R.getPixel(85)), (getHeight() / 2 + R.getPixel(144))));
                mPlayerCountdown.put(PlayerPosition.TOP, new PlayerCountDownTimer(Resources.getDrawable(R.region.gametable_countdown_right_base), Resources.getRegion(R.region.gametable_countdown_right), (CardWidget.getCardHeight() / 2 + R.getPixel(20)),
                        (getHeight() / 2 + R.getPixel(144))));
                mPlayerCountdown.put(PlayerPosition.BOTTOM, new PlayerCountDownTimer(Resources.getDrawable(R.region.gametable_countdown_bottom_base), Resources.getRegion(R.region.gametable_countdown_bottom),
                        (getWidth() / 2 - R.getPixel(44)), (CardWidget.getCardHeight() + R.getPixel(170))));
                mPlayerCountdown.get(PlayerPosition.BOTTOM).setCurrentPlayer();

                // Where the glow image sits behind each seat's turn. showGrowBackground reads this
                // map, so every PlayerPosition has an entry.
                mGrowBGPosition = new HashMap<>();
                mGrowBGPosition.put(PlayerPosition.LEFT, new Vector2((getWidth() - mGrowBG.getWidth()) / 2, getHeight() - mGrowBG.getHeight() + R.getPixel(270)));
                mGrowBGPosition.put(PlayerPosition.RIGHT, new Vector2(getWidth() - mGrowBG.getWidth() + R.getPixel(300), (getHeight() - mGrowBG.getHeight()) / 2 + R.getPixel(80)));
                mGrowBGPosition.put(PlayerPosition.TOP, new Vector2(-R.getPixel(300), (getHeight() - mGrowBG.getHeight()) / 2 + R.getPixel(80)));
                mGrowBGPosition.put(PlayerPosition.BOTTOM, new Vector2((getWidth() - mGrowBG.getWidth()) / 2, -R.getPixel(150)));

                // Only the BOTTOM deck gets this screen as its listener, so card selection
                // callbacks come from the local hand alone; the other decks are narrower and
                // rotated toward their seats.
                mDeckWidget = new HashMap<>();
                mDeckWidget.put(PlayerPosition.LEFT, new DeckWidget(R.getPixel(400), null));
                mDeckWidget.get(PlayerPosition.LEFT).setPosition((getWidth() - R.getPixel(400)) / 2, getHeight() - CardWidget.getCardHeight() / 2, R.getPixel(200), CardWidget.getCardHeight() / 2, 180f);

                mDeckWidget.put(PlayerPosition.RIGHT, new DeckWidget(R.getPixel(400), null));
                mDeckWidget.get(PlayerPosition.RIGHT).setPosition(getWidth() - R.getPixel(170), R.getPixel(460), R.getPixel(200), CardWidget.getCardHeight() / 2, 90f);

                mDeckWidget.put(PlayerPosition.TOP, new DeckWidget(R.getPixel(400), null));
                mDeckWidget.get(PlayerPosition.TOP).setPosition(-R.getPixel(250), R.getPixel(440), R.getPixel(220), CardWidget.getCardHeight() / 2, 270f);

                mDeckWidget.put(PlayerPosition.BOTTOM, new DeckWidget(getWidth() - R.getPixel(100), this));
                mDeckWidget.get(PlayerPosition.BOTTOM).setPosition(R.getPixel(50), R.getPixel(170), 0f, 0f, 0);

                // Each seat's play area, where played cards, pass marks, last-card cues and rocket
                // badges appear.
                mHandWidget = new HashMap<>();
                mHandWidget.put(PlayerPosition.LEFT, new HandDeck());
                mHandWidget.get(PlayerPosition.LEFT).setPosition((getWidth() / 2), (getHeight() - CardWidget.getCardHeight() - R.getPixel(30)), 0f, 0f, 180f);

                mHandWidget.put(PlayerPosition.RIGHT, new HandDeck());
                mHandWidget.get(PlayerPosition.RIGHT).setPosition((getWidth() - CardWidget.getCardHeight() - R.getPixel(20)), R.getPixel(480), 0f, 0f, 90f);

                mHandWidget.put(PlayerPosition.TOP, new HandDeck());
                mHandWidget.get(PlayerPosition.TOP).setPosition((CardWidget.getCardHeight() + R.getPixel(20)), R.getPixel(480), 0f, 0f, 270f);

                mHandWidget.put(PlayerPosition.BOTTOM, new HandDeck());
                mHandWidget.get(PlayerPosition.BOTTOM).setPosition((getWidth() / 2), (CardWidget.getCardHeight() * 1.5f + R.getPixel(200)), 0f, 0f, 0f);

                mPossibleHand = new PossibleHand(this);

                mPlay = new Button(Resources.getDrawable(R.region.gametable_btn_go), Resources.getDrawable(R.region.gametable_btn_go_down));
                // Using the pressed drawable as the disabled look makes a disabled button appear
                // held down.
                mPlay.getStyle().disabled = mPlay.getStyle().down;
                mPlay.setPosition(((getWidth() - mPlay.getWidth()) / 2) + R.getPixel(240), ((getHeight() - mPlay.getHeight()) / 2) + R.getPixel(30));
                // Plays only when the button is enabled and visible. isAllowToMakeMove rechecks
                // the selection against the last hand before sending; on success the loading state
                // disables both buttons until a reply or a timeout, and the selection and
                // highlights are cleared.
                mPlay.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if (mPlay.isDisabled() == false && mPlay.isVisible()) {
                            BigTwoGame.playSound(R.sound.button, 1, 0L);
                            Hand gameHand = new Hand(Evaluator.getInstance().validate(mSelectedCard), mSelectedCard);
                            if (isAllowToMakeMove(mSelectedCard) == true) {
                                showLoading();
                                RequestPlayGo requestPlayGo = new RequestPlayGo(mResponsePrompt, gameHand);
                                BigTwoGame.getMessagingChannel().submit(requestPlayGo);
                                mSelectedCard = new ArrayList<>();
                                mPossibleHand.highLightAllPossibleHand(false);
                            }
                        }
                    }
                });

                mPass = new Button(Resources.getDrawable(R.region.gametable_btn_pass), Resources.getDrawable(R.region.gametable_btn_pass_down));
                mPass.getStyle().disabled = mPass.getStyle().down;
                mPass.setPosition(((getWidth() - mPass.getWidth()) / 2) - R.getPixel(240), ((getHeight() - mPass.getHeight()) / 2) + R.getPixel(30));
                // Sends a pass for the current prompt. Leading turns reach showActionButton with
                // Pass disabled, and the loading state disables it again once a pass is sent.
                mPass.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if (mPass.isDisabled() == false && mPass.isVisible()) {
                            BigTwoGame.playSound(R.sound.button, 1, 0L);
                            showLoading();
                            RequestPlayPass requestPlayPass = new RequestPlayPass(mResponsePrompt);
                            BigTwoGame.getMessagingChannel().submit(requestPlayPass);
                        }
                    }
                });

                mEventProfile = new EventPlayerProfile();

                mProfile = new MainMenuPlayerProfile(null);

                mJoinTable = new JoinTable(this);
                mJoinTable.setDialogListener(this);

                mNetIndicator = new Image(Resources.getDrawable(R.region.game_signal_grey));
                mNetIndicator.setPosition(getWidth() - R.getPixel(50), R.getPixel(120));
                mNetIndicator.getColor().a = 0;

                ParticleEffect effect = Resources.getParticle(R.praticle.fireworks);
                mEffectPool = new ParticleEffectPool(effect, 2, 2);

                // Choosing to steal energy from a friend swaps the no-energy dialog for the steal
                // dialog and raises it above the rest.
                mNoEnergy = new NoEnergy(new NoEnergy.Listener() {
                    @Override
                    public void onStealEnergy() {
                        mNoEnergy.hide();
                        mStealFromFriend.toFront();
                        mStealFromFriend.show();
                    }
                });
                mNoEnergy.setDialogListener(this);

                mStealFromFriend = new StealFromFriend();
                mStealFromFriend.setDialogListener(this);

                mStage.addActor(mBackground);
                mStage.addActor(mGrowBG);

                // Per-seat widgets are added seat by seat; the opponent-profile lookup is null for
                // BOTTOM, hence the check.
                for (PlayerPosition position : PlayerPosition.values()) {
                    mStage.addActor(mHandWidget.get(position));
                    mStage.addActor(mDeckWidget.get(position));
                    mStage.addActor(mPlayerCountdown.get(position));
                    if (mOpponentProfile.get(position) != null) {
                        mStage.addActor(mOpponentProfile.get(position));
                    }
                }

                // Answer to the change offer at the first turn. Declining shows the action buttons
                // with Pass disabled; accepting sends the change request only while the prompt is
                // still at sequence 0. The dialog closes either way.
                mChange3 = new ChangeDiamondThree(new ChangeDiamondThree.Listener() {
                    @Override
                    public void onChange(boolean change) {
                        if (change == false) {
                            showActionButton(true);
                        } else {
                            if (mResponsePrompt.getResponseGameProgressSequence() == 0) {
                                showLoading();
                                RequestChangeDiamondThree requestChangeDiamondThree = new RequestChangeDiamondThree(mResponsePrompt);
                                BigTwoGame.getMessagingChannel().submit(requestChangeDiamondThree);
                            }
                        }
                        mChange3.hide();
                    }
                });

                mRocketIndicator = new RocketIndicator();

                // The center card and the event trophy are placed relative to the rocket
                // indicator, so it has to exist first.
                mCenterCard.setPosition(mRocketIndicator.getX() + mRocketIndicator.getWidth() - R.getPixel(15), mRocketIndicator.getY() + R.getPixel(35));

                mEventLogo = new Image(Resources.getDrawable(R.region.gametable_king_trophy));
                mEventLogo.setPosition(mRocketIndicator.getX() - mEventLogo.getWidth() + R.getPixel(15), mRocketIndicator.getY() + R.getPixel(20));
                mEventLogo.setVisible(false);

                mStage.addActor(mPossibleHand);
                mStage.addActor(mPlay);
                mStage.addActor(mPass);

                // The network indicator is kept off the stage on WebGL, in line with show, which
                // starts its poller only off WebGL.
                if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
                    mStage.addActor(mNetIndicator);
                }
                mStage.addActor(mEventProfile);
                mStage.addActor(mProfile);
                mStage.addActor(mJoinTable);
                mStage.addActor(mNoEnergy);
                mStage.addActor(mStealFromFriend);
                mStage.addActor(mCenterCard);
                mStage.addActor(mEventLogo);
                mStage.addActor(mRocketIndicator);
                mStage.addActor(mChange3);

                // The music and effect toggles start transparent and fade in with the profile.
                // Each click flips its setting, swaps the drawable to match and saves the setting.
                mBackgroundMusic = new Button(Resources.getDrawable(R.region.game_music));
                mBackgroundMusic.setPosition(mNetIndicator.getX(), mNetIndicator.getY() + mNetIndicator.getHeight());
                mBackgroundMusic.getColor().a = 0;
                if (BigTwoGame.getSetting().isBackgroundSound() == false) {
                    mBackgroundMusic.getStyle().up = Resources.getDrawable(R.region.game_mute);
                }

                mBackgroundMusic.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        BigTwoGame.playSound(R.sound.button, 1, 0L);
                        if (BigTwoGame.getSetting().isBackgroundSound()) {
                            BigTwoGame.getSetting().setBackgroundSound(false);
                            mBackgroundMusic.getStyle().up = Resources.getDrawable(R.region.game_mute);
                        } else {
                            BigTwoGame.getSetting().setBackgroundSound(true);
                            mBackgroundMusic.getStyle().up = Resources.getDrawable(R.region.game_music);
                        }
                        BigTwoGame.updateSetting(BigTwoGame.getSetting());
                    }
                });

                mSFX = new Button(Resources.getDrawable(R.region.game_sfx));
                mSFX.setPosition(mNetIndicator.getX(), mBackgroundMusic.getY() + mBackgroundMusic.getHeight());
                mSFX.getColor().a = 0;
                if (BigTwoGame.getSetting().isEffectSound() == false) {
                    mSFX.getStyle().up = Resources.getDrawable(R.region.game_sfx_mute);
                }

                mSFX.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        BigTwoGame.playSound(R.sound.button, 1, 0L);
                        if (BigTwoGame.getSetting().isEffectSound()) {
                            BigTwoGame.getSetting().setEffectSound(false);
                            mSFX.getStyle().up = Resources.getDrawable(R.region.game_sfx_mute);
                        } else {
                            BigTwoGame.getSetting().setEffectSound(true);
                            mSFX.getStyle().up = Resources.getDrawable(R.region.game_sfx);
                        }
                        BigTwoGame.updateSetting(BigTwoGame.getSetting());
                    }
                });

                addActor(mBackgroundMusic);
                addActor(mSFX);

                // The ticker's outline vertices are scaled through R.getPixel, like every other
                // size here.
                float[] vet = R.getPixel(new float[]{20f, 0, 20f, 60f, 600f, 60f, 20f, 0, 600f, 60f, 600f, 0});
                mScrollText = new ScrollingText(vet, R.getPixel(620), R.getPixel(60), 5);
                mScrollText.setBackground(new Image(Resources.getNinePatch(R.region.dialog_message_borderless)));

                mScrollText.setPosition((getWidth() - R.getPixel(620)) / 2, R.getPixel(660));

                addActor(mScrollText);

                // System messages are first pulled after 10 s and then every 10 minutes. Only
                // looping messages are scrolled. The labels are textures, so they are made on the
                // render thread, as in MainMenuScreen.
                mScheduler = Executors.newSingleThreadScheduledExecutor();
                mScheduler.scheduleAtFixedRate(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                List<ImageLabel> label = new ArrayList<>();
                                                for (SystemMessage message : BigTwoGame.getSystemMessage()) {
                                                    if (message.isMessageLoop()) {
                                                        label.add(new ImageLabel(message.getMessage(BigTwoGame.getLocale()), 24));
                                                    }
                                                }
                                                mScrollText.addMessages(label, 1);
                                            }
                                        });
                                    }
                                }, 10 * 1000, 10 * 60 * 1000);

                // Raising these after every other actor keeps the local hand, its countdown and
                // the hand suggestions above every actor added before this point.
                mHandWidget.get(PlayerPosition.BOTTOM).toFront();
                mDeckWidget.get(PlayerPosition.BOTTOM).toFront();
                mPlayerCountdown.get(PlayerPosition.BOTTOM).toFront();
                mPossibleHand.toFront();
            }catch(Exception e) {
                e.printStackTrace();
                BigTwoGame.trackException(getScreenID().toString() + ".initialize", e);
            } finally {
                Mon.stopTimer(timer);
            }
        }
    }

    /**
     * Entry point after joining a table. It resets the per-session counters and event state, wipes
     * the table on the first call since the screen was shown, and then applies the join; a call
     * while already started only applies the join.
     */
    public void start(ResponseTableJoin response) {
        mTimeoutCount = 0;
        mMissingMessageCount = 0;
        mEvent = null;
        mEventLogo.setVisible(false);
        if (mStarted == false) {
            mStarted = true;
            cleanUp();
            handleResponseTableJoin(response);
        } else {
            handleResponseTableJoin(response);
        }
    }

    /**
     * Stores the selection, then sets Play's enabled state and returns it. Empty or invalid
     * (FAULT) selections disable Play. Against another player's hand the selection needs the same
     * card count and a higher weight: with a pair weighing 40 on the table, a pair weighing 52
     * enables Play, while a triple or a pair weighing 30 does not. A fresh lead, or the local
     * player's own last hand, allows any valid hand.
     */
    private boolean isAllowToMakeMove(List<Card> cards) {
        mSelectedCard = cards;
        if (cards != null && cards.size() > 0) {
            Hand gameHand = new Hand(Evaluator.getInstance().validate(cards), cards);
            if (gameHand.getHandType() == Hand.Type.FAULT) {
                mPlay.setDisabled(true);
            } else if (mLastHand != null && mLastGoPlayer != null && mLastGoPlayer.equals(BigTwoGame.getPlayer().getPlayerID()) == false) {
                // Another player led the last hand, so it has to be beaten with the same card count
                if (mLastHand.getHandType().getCount() == gameHand.getHandType().getCount() && gameHand.getHandWeight() > mLastHand.getHandWeight()) {
                    mPlay.setDisabled(false);
                } else {
                    mPlay.setDisabled(true);
                }
            } else {
                mPlay.setDisabled(false);
            }
        } else {
            mPlay.setDisabled(true);
        }

        return !mPlay.isDisabled();
    }

    /**
     * Returns the screen to an empty table. It sets up both profiles once below the screen edge,
     * shows the one matching event mode, hides every overlay and timer, and clears players, seats,
     * logs, last hand, IDs and the multiplier. initialize must have run, and mEvent must already
     * hold the wanted mode, since the profile is picked from it.
     */
    private void cleanUp() {
        if (mEventProfile.isInitialize() == false) {
            mEventProfile.initialize(BigTwoGame.getPlayer());
            mEventProfile.updatePlayer(BigTwoGame.getPlayer());
            mEventProfile.setPosition(0, -mEventProfile.getHeight());
        }
        if (mProfile.isInitialize() == false) {
            mProfile.initialize(BigTwoGame.getPlayer());
            mProfile.updatePlayer(BigTwoGame.getPlayer());
            mProfile.setPosition(0, -mProfile.getHeight());
        }
        if (mEvent != null) {
            mProfile.setVisible(false);
            mEventProfile.setVisible(true);
            mEventProfile.updateEventStatus(BigTwoGame.getEventPlayerStatus(mEvent.getEventID(System.currentTimeMillis())), mEvent);
        } else {
            mEventProfile.setVisible(false);
            mProfile.setVisible(true);
        }
        hideActionButton();
        hideLoading();
        hideReadyDialog();
        hideGameTotal();
        hidePossibleHand();
        hideProfile();
        hideJoinTable();
        // A null seat hides every countdown.
        showCountDown(null, 0);

        mPlayers = new HashMap<>();
        mReady.removeAllPlayer();

        mPlayerPosition = new HashMap<>();
        // The logs are replaced with fresh maps of the same kinds built at declaration.
        mProgressLog = new LinkedHashMap<>();
        mProgressUnOrderLog = new TreeMap<>();
        mLastHand = null;
        mLastGoPlayer = null;
        mTableID = null;
        mMatchID = null;
        mLastMatchEnd = null;
        mSpecialX = 1;
        mRocketIndicator.update(mSpecialX);

        mNetIndicator.clearActions();
        mNetIndicator.addAction(FunActions.fadeOut(0.5f));

        for (Map.Entry<PlayerPosition, HandDeck> entry : mHandWidget.entrySet()) {
            entry.getValue().reset();
        }
        for (Map.Entry<PlayerPosition, DeckWidget> entry : mDeckWidget.entrySet()) {
            entry.getValue().reset();
        }

        System.gc();
    }

    /**
     * Asks the server for each sequence from 0 up to latestSequence that is in neither log, unless
     * latestSequence is already applied. With 0 to 2 applied and 4 parked, a call for 4 requests
     * only 3; a prompt at 5 with 0 to 2 applied requests 3, 4 and 5. The first request since the
     * counters were reset sends a detection event with the network status.
     */
    private void getMissingProgress(int latestSequence) {
        if (mProgressLog.containsKey(latestSequence) == false) {
            mMissingMessageCount++;
            if (mMissingMessageCount == 1) {
                String s = BigTwoGame.getNetworkStatus() == null ? "Unknown" : BigTwoGame.getNetworkStatus().status.toString();
                BigTwoGame.trackEvent(Category.Match, Action.Missing, "Detected [" + s + "]");
            }

            ArrayList<Integer> missingProgress = new ArrayList<>();
            for (int i = 0; i <= latestSequence; i++) {
                if (!mProgressLog.containsKey(i) && !mProgressUnOrderLog.containsKey(i)) {
                    missingProgress.add(i);
                }
            }
            // The light loading overlay stays up until the reply arrives; while it shows,
            // CountDownCheck reschedules itself instead of starting a reconnect.
            LoadingLite.show(mStage);
            BigTwoGame.getMessagingChannel().submit(new RequestMatchMissingProgress(mTableID, mMatchID, BigTwoGame.getPlayer().getPlayerID(), missingProgress));
        }
    }

    /**
     * Splits the rewards into pages of three and shows one popup per page, so seven rewards give
     * pages of 3, 3 and 1. Only the last page has a dismiss listener, which stores the given
     * player as the current one and refreshes the profile for the current mode. An empty list
     * shows nothing and never updates the player.
     */
    private void showPopupReward(List<Reward> rewardList, Player player, String title) {
        List<List<Reward>> rewards = new ArrayList<>();
        List<Reward> container = new ArrayList<>();
        for (Reward reward : rewardList) {
            container.add(reward);
            if (container.size() == 3) {
                rewards.add(container);
                container = new ArrayList<>();
            }
        }
        if (container.size() > 0) {
            rewards.add(container);
        }

        Iterator<List<Reward>> it = rewards.iterator();
        while (it.hasNext()) {
            List<Reward> list = it.next();
            if (it.hasNext()) {
                PopupMessage.show(mStage, new PopupMessageContent(title, list), null);
            } else {
                PopupMessage.show(mStage, new PopupMessageContent(title, list), new PopupMessage.Listener<Player>(player) {
                    @Override
                    public void onDialogDismiss() {
                        BigTwoGame.setPlayer(mReference);
                        if (mEvent == null) {
                            mProfile.updatePlayer(mReference);
                        } else {
                            mEventProfile.updatePlayer(mReference);
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds the looping system messages to the ticker, unless the response asks to clear previous
     * messages, in which case nothing is added here.
     */
    private void handleResponseSystemMessage(ResponseSystemMessage response) {
        List<ImageLabel> label = new ArrayList<>();
        if (response.isResponseClearPrevious() == false) {
            for (SystemMessage message : response.getResponseSystemMessage()) {
                if (message.isMessageLoop()) {
                    label.add(new ImageLabel(message.getMessage(BigTwoGame.getLocale()), 24));
                }
            }
            mScrollText.addMessages(label, 1);
        }
    }

    /**
     * Rebuilds a running match from the server's snapshot. It sets event mode from the match type,
     * wipes the table, replays the start without animation, and applies every logged change, pass
     * and play with the same sequence checks as live play. Then it applies the last prompt using
     * the resume time, so the countdown counts time already spent. showEffect decides whether
     * replayed special hands show fireworks.
     */
    public void handleResponseMatchResume(ResponseMatchResume response, boolean showEffect) {
        mResume = true;
        mRetryResume = false;
        mTimeoutCount = 0;
        mMissingMessageCount = 0;
        PopupMessageWidget.hide();
        // Match type 2 is treated as an event match, with the match's lobby used as the event.
        if (response.getResponseMatch().getMatchType() == 2) {
            mEvent = response.getResponseMatch().getMatchLobby();
            mEventLogo.setVisible(true);
        } else {
            mEvent = null;
            mEventLogo.setVisible(false);
        }

        mStarted = true;
        cleanUp();
        handleResponseMatchStart(response.getResponseMatch(), response.getResponseTableID(), response.getResponsePlayers(), false, false);

        for (Pair<String, Response> progress : response.getResponseMatch().getMatchProgressLog()) {
            if (progress.second instanceof ResponseChangeDiamondThree) {
                handleResponseChangeDiamondThree((ResponseChangeDiamondThree)progress.second, false);
                mProgressLog.put(((ResponseChangeDiamondThree)progress.second).getResponseGameProgressSequence(), progress.second);
            }
            if (progress.second instanceof ResponsePlayPass) {
                handleResponsePlayPass((ResponsePlayPass)progress.second, false, false);
                mProgressLog.put(((ResponsePlayPass)progress.second).getResponseGameProgressSequence(), progress.second);
            }
            if (progress.second instanceof ResponsePlayGo) {
                handleResponsePlayGo((ResponsePlayGo)progress.second, false, false, showEffect);
                mProgressLog.put(((ResponsePlayGo)progress.second).getResponseGameProgressSequence(), progress.second);
            }
        }

        // Only the last prompt the values yield is kept, and it becomes the prompt to act on.
        for (Pair<String, ResponsePrompt> pair : response.getResponseMatch().getMatchPromptLog().values()) {
            mResponsePrompt = pair.second;
        }

        // Passing the resume time as the server time subtracts the time since the prompt was
        // issued: a 15000 ms countdown issued 4000 ms before the resume response shows 11000 ms.
        if (mResponsePrompt != null) {
            handleResponsePrompt(mResponsePrompt, response.getResponseTime(), false);
        }

        hideGrowBackground();
        showProfile();
        showPossibleHand();
    }

    /**
     * Enters an event lobby: the trophy shows and a top-five chip chart is requested for the
     * current event ID, while a null event hides the trophy. The table is wiped only if the screen
     * has not started yet; then the ready dialog opens, in its event form for event lobbies.
     */
    public void handleResponseEventJoin(ResponseEventJoin response) {
        mTimeoutCount = 0;
        mMissingMessageCount = 0;
        mEvent = response.getResponseEvent();
        if (mEvent != null) {
            mEventLogo.setVisible(true);
            RequestEventChart requestEventChart = new RequestEventChart(BigTwoGame.getPlayer().getPlayerID(), mEvent.getEventID(System.currentTimeMillis()), ChartRecord.Type.Chip, 5);
            BigTwoGame.getMessagingChannel().submit(requestEventChart);
        } else {
            mEventLogo.setVisible(false);
        }
        if (mStarted == false) {
            mStarted = true;
            cleanUp();
        }
        showReadyDialog();
    }

    /**
     * Handles the reply to friend requests. It closes the steal dialog and stores and shows the
     * updated player. Energy rewards are added locally before they are shown; with no rewards, it
     * only confirms that the request was sent.
     */
    private void handleResponseAppRequestSent(ResponseAppRequestSent response) {
        mStealFromFriend.hide();
        BigTwoGame.setPlayer(response.getResponsePlayer());
        if (mEvent == null) {
            mProfile.updatePlayer(BigTwoGame.getPlayer(), true);
        } else {
            mEventProfile.updatePlayer(BigTwoGame.getPlayer(), true);
        }

        if (response.getResponseRewards() != null && response.getResponseRewards().size() > 0) {
            for (Reward reward : response.getResponseRewards()) {
                if (reward.getRewardType() == Reward.Type.ENERGY) {
                    Energy.incrementEnergy(reward.getRewardValue());
                }
            }
            PopupMessage.show(mStage, new PopupMessageContent(Resources.getString(R.strings.congratulations), response.getResponseRewards()), null);
        } else {
            ConfirmImageText.show(Resources.getString(R.strings.request_sent), mStage, new ConfirmImageText.Listener() {
                @Override
                public void onOk() {
                    ConfirmImageText.hide();
                }

                @Override
                public void onCancel() {
                    ConfirmImageText.hide();
                }
            }, false, true, false);
        }
    }

    /**
     * Adds the passes and plays from the server's reply to the parked log, then drains that log in
     * ascending sequence with the missing-progress flag, so sequences already applied are skipped
     * and the rest are applied without the in-order test. Change responses parked earlier are
     * replayed too, though the reply itself only adds passes and plays. Afterwards the parked
     * prompt is applied if the log has caught up to it.
     */
    private void handleResponseMatchMissingProgress(@NotNull ResponseMatchMissingProgress response) {
        if (response.getResponseMissingProgress() != null) {
            for (Response progress : response.getResponseMissingProgress()) {
                if (progress instanceof ResponsePlayPass) {
                    mProgressUnOrderLog.put(((ResponsePlayPass) progress).getResponseGameProgressSequence(), progress);
                }
                if (progress instanceof ResponsePlayGo) {
                    mProgressUnOrderLog.put(((ResponsePlayGo) progress).getResponseGameProgressSequence(), progress);
                }
            }

            for (Iterator<Map.Entry<Integer, Response>> it = mProgressUnOrderLog.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Integer, Response> entry = it.next();
                if (entry.getValue() instanceof ResponseChangeDiamondThree) {
                    handleResponseChangeDiamondThree((ResponseChangeDiamondThree)entry.getValue(), true);
                }
                if (entry.getValue() instanceof ResponsePlayPass) {
                    handleResponsePlayPass((ResponsePlayPass)entry.getValue(), false, true);
                }
                if (entry.getValue() instanceof ResponsePlayGo) {
                    handleResponsePlayGo((ResponsePlayGo)entry.getValue(), true, true, true);
                }
                // Each entry leaves the parked log once handled, so an empty parked log means no
                // earlier move is awaited.
                it.remove();
            }

            // The prompt is replayed only when the log size equals its sequence, that is, when
            // every earlier move has been applied.
            if (mUnOrderPrompt != null && mUnOrderPrompt.getResponseGameProgressSequence() == mProgressLog.size()) {
                handleResponsePrompt(mUnOrderPrompt, response.getResponseTime(), true);
            }
        }
    }

    /**
     * Records the table and fills the ready dialog. A join that lists every player rebuilds the
     * dialog from that map and marks those flagged ready; a single-player join adds just that
     * player. Either way, a player with a display rank updates the rank cache, and one without
     * gets the cached rank back. The ready dialog opens only when the joiner is the local player
     * and no match is running.
     */
    private void handleResponseTableJoin(@NotNull ResponseTableJoin response) {
        synchronized (mPlayerRank) {
            mTableID = response.getResponseTableID();

            if (response.getResponsePlayers() != null && response.getResponsePlayers().size() > 0) {
                mReady.removeAllPlayer();
                for (Map.Entry<String, Pair<Player, Boolean>> entry : response.getResponsePlayers().entrySet()) {
                    Player player = entry.getValue().first;
                    if (player.getFinalDisplayRank() != null && player.getFinalDisplayRank().size() > 0) {
                        mPlayerRank.put(player.getPlayerID(), player.getFinalDisplayRank());
                    } else {
                        if (mPlayerRank.containsKey(player.getPlayerID())) {
                            player.setPlayerRanking(mPlayerRank.get(player.getPlayerID()));
                        }
                    }
                    mPlayers.put(player.getPlayerID(), player);
                    mReady.addPlayer(player);
                    if (entry.getValue().second) {
                        mReady.setReady(player.getPlayerID());
                    }
                }
            } else {
                mReady.addPlayer(response.getResponsePlayer());
                if (response.isResponseReady()) {
                    mReady.setReady(response.getResponsePlayer().getPlayerID());
                } else {
                    mReady.setNotReady(response.getResponsePlayer().getPlayerID());
                }
                if (response.getResponsePlayer().getFinalDisplayRank() != null && response.getResponsePlayer().getFinalDisplayRank().size() > 0) {
                    mPlayerRank.put(response.getResponsePlayer().getPlayerID(), response.getResponsePlayer().getFinalDisplayRank());
                } else {
                    if (mPlayerRank.containsKey(response.getResponsePlayer().getPlayerID())) {
                        response.getResponsePlayer().setPlayerRanking(mPlayerRank.get(response.getResponsePlayer().getPlayerID()));
                    }
                }
                mPlayers.put(response.getResponsePlayer().getPlayerID(), response.getResponsePlayer());
            }

            if (response.getResponsePlayer().getPlayerID().equals(BigTwoGame.getPlayer().getPlayerID()) && mMatchStarted == false) {
                showReadyDialog();
            }
        }
    }

    /**
     * Marks a player ready, first adding them to the dialog if they are a known table player it
     * does not show yet; an unknown ID is only marked.
     */
    private void handleResponseTableReady(@NotNull ResponseTableReady response) {
        if (mReady.contains(response.getResponsePlayerID()) == false && mPlayers.containsKey(response.getResponsePlayerID())) {
            mReady.addPlayer(mPlayers.get(response.getResponsePlayerID()));
        }
        mReady.setReady(response.getResponsePlayerID());
    }

    /**
     * Starts the pre-match countdown on the event screen or on the ready dialog and shows that
     * dialog; it does nothing while a match is running.
     */
    private void handleResponseMatchStarting(@NotNull ResponseMatchStarting response) {
        if (mMatchStarted == false) {
            if (mEvent != null) {
                mEventReadyScreen.startCountDown(response.getResponseCountDown(), true);
            } else {
                mReady.startCountDown(response.getResponseCountDown(), true);
            }

            showReadyDialog();
        }
    }

    /**
     * Lays out a new match. It refreshes players and ranks, resets the logs and the multiplier,
     * seats players so the local one is BOTTOM, sorts and deals the decks, and fills the opponent
     * profiles. animate is true for a live start, where energy is charged in the background and
     * the ready dialog gives way to the table; a resume passes false and shows the table itself.
     */
    private void handleResponseMatchStart(@NotNull Match match, @NotNull String tableID, List<Player> players, boolean animate, boolean bot) {
        PopupMessageWidget.hide();
        mTableID = tableID;
        mReady.removeAllPlayer();
        mRetryResume = false;

        for (Player player : players) {
            if (player.getFinalDisplayRank() != null && player.getFinalDisplayRank().size() > 0) {
                mPlayerRank.put(player.getPlayerID(), player.getFinalDisplayRank());
            } else {
                if (mPlayerRank.containsKey(player.getPlayerID())) {
                    player.setPlayerRanking(mPlayerRank.get(player.getPlayerID()));
                }
            }
            mPlayers.put(player.getPlayerID(), player);
            mReady.addPlayer(player);
            mReady.setReady(player.getPlayerID());
        }

        // Energy is charged only on live starts, and the profile refresh runs after the background
        // step has finished.
        if (animate) {
            new AsyncTask<Boolean, Boolean, Boolean>(BigTwoGame.getThreadPool()) {
                @Override
                protected Boolean doInBackground(Boolean... params) {
                    if (bot == false) {
                        Energy.incrementEnergy(-BigTwoGame.getConfig().getGameMatchEnergyCost());
                    } else {
                        Energy.incrementEnergy(-BigTwoGame.getConfig().getGameMatchEnergyCost());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (mEvent == null) {
                        mProfile.updatePlayer(BigTwoGame.getPlayer(), true);
                    } else {
                        mEventProfile.updatePlayer(BigTwoGame.getPlayer(), true);
                        mEventProfile.updateEventStatus(BigTwoGame.getEventPlayerStatus(mEvent.getEventID(System.currentTimeMillis())), mEvent);
                    }
                }
            }.execute();
        }

        mMatchID = match.getMatchID();
        // New logs for each match, so sequence 0 of this match is the next one expected.
        mProgressLog = new LinkedHashMap<>();
        mProgressUnOrderLog = new TreeMap<>();

        mSpecialX = 1;
        mRocketIndicator.update(mSpecialX);

        mNetIndicator.clearActions();
        mNetIndicator.addAction(FunActions.fadeIn(0.5f));

        mMatchStarted = true;

        // A full deck of exactly one card is shown as the center card, undimmed until a change
        // response dims it.
        if (match.getMatchFullDeck().size() == 1) {
            mCenterCard.setDim(false);
            mCenterCard.changeCard(match.getMatchFullDeck().getCardList().get(0));
            mCenterCard.clearActions();
            mCenterCard.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(0.5f)));
        }

        // Rotates the player list left until the local player is first, then assigns seats in
        // PlayerPosition order. With players [A, B, C, D] and the local player C at index 2, two
        // rotations give [C, D, A, B]: C is BOTTOM, D RIGHT, A TOP and B LEFT. If the local player
        // is absent, indexOf returns -1 and no rotation happens.
        ArrayList<String> playerList = new ArrayList<>(match.getMatchPlayers().keySet());
        int currentPlayerIndex = playerList.indexOf(BigTwoGame.getPlayer().getPlayerID());
        for (int i = 0; i < currentPlayerIndex; i++) {
            playerList.add(playerList.remove(0));
        }
        mPlayerPosition = new HashMap<>();
        LinkedHashMap<PlayerPosition, String> sortPlayerList = new LinkedHashMap<>();
        for (int i = 0; i < playerList.size(); i++) {
            mPlayerPosition.put(playerList.get(i), PlayerPosition.values()[i]);
            sortPlayerList.put(PlayerPosition.values()[i], playerList.get(i));
        }

        // The local deck is sorted to fit the chosen sort before the possible hands are computed
        // from its card list.
        if (mPossibleHand.isSortByFlush()) {
            match.getMatchPlayers().get(sortPlayerList.get(PlayerPosition.BOTTOM)).sortDeckByType();
        } else {
            match.getMatchPlayers().get(sortPlayerList.get(PlayerPosition.BOTTOM)).sortDeckByWeight();
        }
        mPossibleHand.updatePossibleHand(match.getMatchPlayers().get(sortPlayerList.get(PlayerPosition.BOTTOM)).getCardList(), mDeckWidget.get(PlayerPosition.BOTTOM).isSortByFlush());

        // Seats without a player are skipped, so a table of fewer than four leaves the last seats
        // empty.
        for (PlayerPosition position : PlayerPosition.values()) {
            if (sortPlayerList.get(position) != null) {
                CardDeck deck = match.getMatchPlayers().get(sortPlayerList.get(position));
                mDeckWidget.get(position).updateDeck(deck.getCardList(), deck.getDeckOriginalCardToExchange(), deck.getDeckFinalExchangeCards(), animate);
                OpponentProfile opponentProfile = mOpponentProfile.get(position);
                if (opponentProfile != null) {
                    opponentProfile.setPlayerInfo(mPlayers.get(sortPlayerList.get(position)));
                    opponentProfile.updateCardCount(match.getMatchPlayers().get(sortPlayerList.get(position)).size());
                }
            }
        }

        if (animate) {
            hideReadyDialog();
            showProfile();
            showPossibleHand();
        }
    }

    /**
     * Starts a turn. A live prompt whose sequence differs from the log size is parked and triggers
     * a fetch of the skipped moves; a replayed prompt that is already applied is ignored.
     * Otherwise it shows the glow and the countdown at the mover's seat and, for the local player,
     * either the first-turn change dialog or the action buttons with highlights, then arms a
     * reconnect check.
     */
    private void handleResponsePrompt(@NotNull ResponsePrompt response, @NotNull Date serverTimestamp, boolean isMissingProgress) {
        PopupMessageWidget.hide();
        if (isMissingProgress && mProgressLog.containsKey(response.getResponseGameProgressSequence())) {
            ; // Do Nothing
        } else {
            if (isMissingProgress == false && response.getResponseGameProgressSequence() != mProgressLog.size()) {
                mUnOrderPrompt = response;
                getMissingProgress(response.getResponseGameProgressSequence());
            } else {
                // The local player gets the full countdown, while opponents' timers use the
                // display value. Time elapsed between the prompt and serverTimestamp is
                // subtracted, which is zero for a live prompt, since both times are then the same.
                long cd = response.getResponsePlayerID().equals(BigTwoGame.getPlayer().getPlayerID()) ? response.getResponseCountDown() : response.getResponseCountDownDisplay();
                long countDownDuration = cd - (serverTimestamp.getTime() - response.getResponseTime().getTime());

                hideGrowBackground();
                mResponsePrompt = response;
                PlayerPosition position = mPlayerPosition.get(response.getResponsePlayerID());
                showCountDown(position, countDownDuration);
                showGrowBackground(position);
                if (response.getResponsePlayerID().equals(BigTwoGame.getPlayer().getPlayerID())) {
                    if (response.getResponseGameProgressSequence() == 0 &&
                            mDeckWidget.get(PlayerPosition.BOTTOM).contains(new Card(31))) {
                        mChange3.update(mCenterCard.getAssociatedCard());
                        mChange3.show();
                    } else {
                        // Pass is disabled when leading, that is, when no one has played yet or
                        // when the last hand was the local player's own and everyone else passed.
                        showActionButton(mLastGoPlayer == null || mLastGoPlayer.equals(response.getResponsePlayerID()));
                    }
                    // When leading, every possible hand stays unmarked; otherwise only the hands
                    // that can beat the last one are highlighted.
                    if (mLastGoPlayer == null || mLastGoPlayer.equals(response.getResponsePlayerID())) {
                        mPossibleHand.highLightAllPossibleHand(false);
                    } else {
                        mPossibleHand.highLightPossibleHand(mLastHand);
                    }
                } else {
                    hideActionButton();
                }
                mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).hideLastCard();
                mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).hidePass();
                // The check fires 3000 ms after the full countdown: for a 15000 ms countdown it
                // runs at 18000 ms and starts a reconnect if the prompt has not changed by then.
                if (mTimeoutDetector != null) {
                    mTimeoutDetector.schedule(new CountDownCheck(mResponsePrompt.getResponseID()), (int) cd + 3000);
                }
            }
        }
    }

    /**
     * Applies a card change. It dims the center card and, for the local player, swaps the center
     * card into the bottom deck and recomputes the possible hands. The sequence rules are the same
     * as in the other progress handlers, and the response is logged under its sequence.
     */
    private void handleResponseChangeDiamondThree(ResponseChangeDiamondThree response, boolean isMissingProgress) {
        if (isMissingProgress && mProgressLog.containsKey(response.getResponseGameProgressSequence())) {
            ; // Do Nothing
        } else {
            if (isMissingProgress == false && response.getResponseGameProgressSequence() != mProgressLog.size()) {
                mProgressUnOrderLog.put(response.getResponseGameProgressSequence(), response);
                getMissingProgress(response.getResponseGameProgressSequence());
            } else {
                mCenterCard.setDim(true);
                if (response.getResponsePlayerID().equals(BigTwoGame.getPlayer().getPlayerID())) {
                    mDeckWidget.get(PlayerPosition.BOTTOM).changeDiamondThree(mCenterCard.getAssociatedCard());
                    mPossibleHand.updatePossibleHand(mDeckWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).getCards(), mDeckWidget.get(PlayerPosition.BOTTOM).isSortByFlush());
                }
                mProgressLog.put(response.getResponseGameProgressSequence(), response);
            }
        }
    }

    /**
     * Applies a played hand. It moves the cards from the mover's deck to their play area, updates
     * the opponent card count and the last-card cue, closes the change dialog at sequence 0,
     * records the last hand and mover, applies rocket multipliers and logs the sequence. animate
     * animates the card removal and the counts; showEffect adds sound, fireworks and rocket
     * badges.
     */
    private void handleResponsePlayGo(@NotNull ResponsePlayGo response, boolean animate, boolean isMissingProgress, boolean showEffect) {
        if (isMissingProgress && mProgressLog.containsKey(response.getResponseGameProgressSequence())) {
            ; // Do Nothing
        } else if (isMissingProgress == false && response.getResponseGameProgressSequence() != mProgressLog.size()) {
            mProgressUnOrderLog.put(response.getResponseGameProgressSequence(), response);
            getMissingProgress(response.getResponseGameProgressSequence());
        } else {
            if (response.getResponsePlayerID().equals(BigTwoGame.getPlayer().getPlayerID())) {
                hideActionButton();
            }
            mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).addHand(response.getResponseHand());
            mDeckWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).removeCards(response.getResponseHand().getHandCards(), animate);
            OpponentProfile opponentProfile = mOpponentProfile.get(mPlayerPosition.get(response.getResponsePlayerID()));
            if (opponentProfile != null && animate) {
                opponentProfile.updateCardCount(mDeckWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).cardCount());
            }
            // One card left triggers the last-card cue, voiced for the mover's gender, or female
            // when the player is unknown; it needs a current prompt.
            if (mDeckWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).cardCount() == 1) {
                if (mResponsePrompt != null) {
                    Player.Gender gender = Player.Gender.Female;
                    if (mPlayers.get(response.getResponsePlayerID()) != null) {
                        gender = mPlayers.get(response.getResponsePlayerID()).getPlayerGender();
                    }
                    mHandWidget.get(mPlayerPosition.get(mResponsePrompt.getResponsePlayerID())).showLastCard(animate, gender);
                }
            }
            // Any play at sequence 0 closes the change offer.
            if (response.getResponseGameProgressSequence() == 0) {
                mChange3.hide();
            }
            mLastGoPlayer = response.getResponsePlayerID();
            mLastHand = response.getResponseHand();

            int offsetX = R.getPixel(85);
            int offsetY = R.getPixel(120);
            // rocketConfig maps a combo name to a doubling count, and a hand type without an entry
            // leaves the multiplier unchanged. Each step doubles both mSpecialX and rockets, so a
            // factor of 2 turns a multiplier of 2 into 8 and shows 4 rockets for this hand.
            HashMap<String, Integer> rocketConfig = BigTwoGame.getConfig().getGameComboRocket();
            int rockets = 1;
            switch (mLastHand.getHandType()) {
                case FULLHOUSE:
                    if (rocketConfig.containsKey(Hand.RocketComboType.FULLHOUSE.toString())) {
                        int factor = rocketConfig.get(Hand.RocketComboType.FULLHOUSE.toString());
                        for (int i = 0; i < factor; i++) {
                            mSpecialX *= 2;
                            rockets *= 2;
                        }
                        mRocketIndicator.update(mSpecialX);
                        if (showEffect) {
                            BigTwoGame.playSound(R.sound.coin, 1, 0L);
                            // Effects taken here are drawn, and freed when complete, in
                            // postRenderScreen.
                            ParticleEffectPool.PooledEffect effect1 = mEffectPool.obtain();
                            effect1.setPosition(mRocketIndicator.getX() + offsetX, mRocketIndicator.getY() + offsetY);
                            mPooledEffect.add(effect1);
                            mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).addRocket(rockets);
                        }
                    }
                    break;
                case FOUROFAKIND:
                    if (rocketConfig.containsKey(Hand.RocketComboType.FOUROFAKIND.toString())) {
                        int factor = rocketConfig.get(Hand.RocketComboType.FOUROFAKIND.toString());
                        for (int i = 0; i < factor; i++) {
                            mSpecialX *= 2;
                            rockets *= 2;
                        }
                        mRocketIndicator.update(mSpecialX);
                        if (showEffect) {
                            BigTwoGame.playSound(R.sound.coin, 1, 0L);
                            ParticleEffectPool.PooledEffect effect1 = mEffectPool.obtain();
                            effect1.setPosition(mRocketIndicator.getX() + offsetX, mRocketIndicator.getY() + offsetY);
                            mPooledEffect.add(effect1);
                            mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).addRocket(rockets);
                        }
                        break;
                    }
                case STRAIGHTFLUSH:
                    if (rocketConfig.containsKey(Hand.RocketComboType.STRAIGHTFLUSH.toString())) {
                        int factor = rocketConfig.get(Hand.RocketComboType.STRAIGHTFLUSH.toString());
                        for (int i = 0; i < factor; i++) {
                            mSpecialX *= 2;
                            rockets *= 2;
                        }
                        mRocketIndicator.update(mSpecialX);
                        if (showEffect) {
                            BigTwoGame.playSound(R.sound.coin, 1, 0L);
                            ParticleEffectPool.PooledEffect effect1 = mEffectPool.obtain();
                            effect1.setPosition(mRocketIndicator.getX() + offsetX, mRocketIndicator.getY() + offsetY);
                            mPooledEffect.add(effect1);
                            mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).addRocket(rockets);
                        }
                    }
                    break;
                // Only the first card's ID is tested, and at most one of the two branches can
                // match because the ID ranges do not overlap.
                case PAIR:
                    // Card IDs 21-24 are the deuces, 141-144 the aces
                    if (mLastHand.getHandCards().get(0).getCardID() == 21 ||
                            mLastHand.getHandCards().get(0).getCardID() == 22 ||
                            mLastHand.getHandCards().get(0).getCardID() == 23 ||
                            mLastHand.getHandCards().get(0).getCardID() == 24) {
                        if (rocketConfig.containsKey(Hand.RocketComboType.PAIRDEUCE.toString())) {
                            int factor = rocketConfig.get(Hand.RocketComboType.PAIRDEUCE.toString());
                            for (int i = 0; i < factor; i++) {
                                mSpecialX *= 2;
                                rockets *= 2;
                            }
                            mRocketIndicator.update(mSpecialX);
                            if (showEffect) {
                                BigTwoGame.playSound(R.sound.coin, 1, 0L);
                                ParticleEffectPool.PooledEffect effect1 = mEffectPool.obtain();
                                effect1.setPosition(mRocketIndicator.getX() + offsetX, mRocketIndicator.getY() + offsetY);
                                mPooledEffect.add(effect1);
                                mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).addRocket(rockets);
                            }
                        }
                    }
                    if (mLastHand.getHandCards().get(0).getCardID() == 141 ||
                            mLastHand.getHandCards().get(0).getCardID() == 142 ||
                            mLastHand.getHandCards().get(0).getCardID() == 143 ||
                            mLastHand.getHandCards().get(0).getCardID() == 144) {
                        if (rocketConfig.containsKey(Hand.RocketComboType.PAIRACE.toString())) {
                            int factor = rocketConfig.get(Hand.RocketComboType.PAIRACE.toString());
                            for (int i = 0; i < factor; i++) {
                                mSpecialX *= 2;
                                rockets *= 2;
                            }
                            mRocketIndicator.update(mSpecialX);
                            if (showEffect) {
                                BigTwoGame.playSound(R.sound.coin, 1, 0L);
                                ParticleEffectPool.PooledEffect effect1 = mEffectPool.obtain();
                                effect1.setPosition(mRocketIndicator.getX() + offsetX, mRocketIndicator.getY() + offsetY);
                                mPooledEffect.add(effect1);
                                mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).addRocket(rockets);
                            }
                        }
                    }
                    break;
                case TRIPLE:
                    if (rocketConfig.containsKey(Hand.RocketComboType.TRIPLE.toString())) {
                        int factor = rocketConfig.get(Hand.RocketComboType.TRIPLE.toString());
                        for (int i = 0; i < factor; i++) {
                            mSpecialX *= 2;
                            rockets *= 2;
                        }
                        mRocketIndicator.update(mSpecialX);
                        if (showEffect) {
                            BigTwoGame.playSound(R.sound.coin, 1, 0L);
                            ParticleEffectPool.PooledEffect effect1 = mEffectPool.obtain();
                            effect1.setPosition(mRocketIndicator.getX() + offsetX, mRocketIndicator.getY() + offsetY);
                            mPooledEffect.add(effect1);
                            mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).addRocket(rockets);
                        }
                    }
                    break;
            }

            // Possible hands are recomputed only for the local player's own animated plays;
            // replays without animation leave them as they are.
            if (response.getResponsePlayerID().equals(BigTwoGame.getPlayer().getPlayerID()) && animate) {
                mPossibleHand.updatePossibleHand(mDeckWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).getCards(), mDeckWidget.get(PlayerPosition.BOTTOM).isSortByFlush());
            }

            // Logging last raises the log size to the next expected sequence.
            mProgressLog.put(response.getResponseGameProgressSequence(), response);
        }
    }

    /**
     * Applies a pass under the same sequence rules. It hides the mover's last-card cue and shows
     * their pass mark, with sound when playSound is set, voiced for their gender.
     */
    private void handleResponsePlayPass(ResponsePlayPass response, boolean playSound, boolean isMissingProgress) {
        if (isMissingProgress && mProgressLog.containsKey(response.getResponseGameProgressSequence())) {
            ; // Do Nothing
        } else {
            if (isMissingProgress == false && response.getResponseGameProgressSequence() != mProgressLog.size()) {
                mProgressUnOrderLog.put(response.getResponseGameProgressSequence(), response);
                getMissingProgress(response.getResponseGameProgressSequence());
            } else {
                if (response.getResponsePlayerID().equals(BigTwoGame.getPlayer().getPlayerID())) {
                    hideActionButton();
                }
                Player.Gender gender = Player.Gender.Female;
                if (mPlayers.get(response.getResponsePlayerID()) != null) {
                    gender = mPlayers.get(response.getResponsePlayerID()).getPlayerGender();
                }
                mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).hideLastCard();
                mHandWidget.get(mPlayerPosition.get(response.getResponsePlayerID())).showPass(playSound, gender);
                mProgressLog.put(response.getResponseGameProgressSequence(), response);
            }
        }
    }

    /**
     * Closes a match. It refreshes the event chart, reports timeouts, skipped sequences or a
     * resume to analytics, hides the turn controls, reveals opponents' cards and each seat's
     * losing points, clears the last hand and schedules the totals dialog. It also stores the
     * local player and event status from the response, refreshes the profile later and may post
     * story updates.
     */
    private void handleResponseMatchEnd(ResponseMatchEnd response) {
        if (mEvent != null) {
            RequestEventChart requestEventChart = new RequestEventChart(BigTwoGame.getPlayer().getPlayerID(), mEvent.getEventID(System.currentTimeMillis()), ChartRecord.Type.Chip, 5);
            BigTwoGame.getMessagingChannel().submit(requestEventChart);
        }
        String netStatus;
        if (BigTwoGame.getNetworkStatus() == null) {
            netStatus = "Unknown";
        } else {
            netStatus = BigTwoGame.getNetworkStatus().status.toString();
        }
        if (mTimeoutCount > 0) {
            BigTwoGame.trackEvent(Category.Match, Action.Timeout, "Match End [" + netStatus + "]");
        }
        if (mMissingMessageCount > 0) {
            BigTwoGame.trackEvent(Category.Match, Action.Missing, "Match End [" + netStatus + "]");
        }
        // One End event per match, chosen in this order: both problems, timeouts only, skipped
        // sequences only, resumed, otherwise smooth.
        if (mTimeoutCount > 0 && mMissingMessageCount > 0) {
            BigTwoGame.trackEvent(Category.Match, Action.End, "Timeout & Missing [" + netStatus + "]");
        } else if (mTimeoutCount > 0){
            BigTwoGame.trackEvent(Category.Match, Action.End, "Timeout [" + netStatus + "]");
        } else if (mMissingMessageCount > 0) {
            BigTwoGame.trackEvent(Category.Match, Action.End, "Missing [" + netStatus + "]");
        } else if (mResume) {
            BigTwoGame.trackEvent(Category.Match, Action.End, "Resumed");
        } else {
            BigTwoGame.trackEvent(Category.Match, Action.End, "Smooth");
        }

        mTimeoutCount = 0;
        mMissingMessageCount = 0;
        mResume = false;

        showCountDown(null, 0);
        hideLoading();
        hidePossibleHand();
        hideActionButton();
        hideGrowBackground();
        MatchScore ms = response.getResponseMatch().getMatchScore();
        // Opponents' remaining cards are revealed while the local deck is left as it is; losing
        // points are shown for each seated player that has a score entry.
        for (Map.Entry<String, PlayerPosition> entry : mPlayerPosition.entrySet()) {
            DeckWidget deckWidget = mDeckWidget.get(entry.getValue());
            if (deckWidget != null && entry.getValue() != PlayerPosition.BOTTOM) {
                deckWidget.showCard(response.getResponseMatch().getMatchPlayers().get(entry.getKey()));
            }
            if (deckWidget != null && ms != null) {
                PlayerScore p = ms.getScorePlayers().get(entry.getKey());
                if (p != null) {
                    deckWidget.showLosePoint(p.getScoreCardCount());
                }
            }
        }
        mLastHand = null;
        mLastGoPlayer = null;
        showGameTotal(response);
        mReady.matchEnd();
        mPossibleHand.hide();
        mMatchStarted = false;

        // Only the local player's entries are stored, so other players' data in the response never
        // replaces the current player.
        for (Player player : response.getResponsePlayers()) {
            if (player != null && player.getPlayerID().equals(BigTwoGame.getPlayer().getPlayerID())) {
                BigTwoGame.setPlayer(player);
            }
        }

        for (EventPlayerStatus eventPlayerStatus : response.getResponseEventStatus()) {
            if (eventPlayerStatus != null && eventPlayerStatus.getEventPlayerID().equals(BigTwoGame.getPlayer().getPlayerID())) {
                BigTwoGame.setEventPlayerStatus(eventPlayerStatus.getEventID(), eventPlayerStatus);
            }
        }

        // Waits 2 s so the profile refresh lands after the end-of-match display has started. The
        // refresh makes textures, so it runs on the render thread.
        AsyncTask.delay(BigTwoGame.getThreadPool(), 2000, new Runnable() {
            @Override
            public void run() {
                System.gc();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (mEvent != null) {
                            mEventProfile.updatePlayer(BigTwoGame.getPlayer(), true);
                            mEventProfile.updateEventStatus(BigTwoGame.getEventPlayerStatus(mEvent.getEventID(System.currentTimeMillis())), mEvent);
                        } else {
                            mProfile.updatePlayer(BigTwoGame.getPlayer(), true);
                        }
                    }
                });
            }
        });

        // Posts only when the score has an entry for the local player and the setting allows
        // posting.
        if (response.getResponseMatch() != null &&
                response.getResponseMatch().getMatchScore() != null &&
                response.getResponseMatch().getMatchScore().getScorePlayers() != null &&
                response.getResponseMatch().getMatchScore().getScorePlayers().get(BigTwoGame.getPlayer().getPlayerID()) != null &&
                BigTwoGame.getSetting().isPostOpenGraph()) {
            PlayerScore score = response.getResponseMatch().getMatchScore().getScorePlayers().get(BigTwoGame.getPlayer().getPlayerID());
            Map<String, String> data = new HashMap<>();
            data.put("{player}", BigTwoGame.getPlayer().getPlayerName());
            data.put("{chip}", NumberFormat.format(score.getScoreTotalScore()));
            data.put("{rocket}", NumberFormat.format(score.getScoreSpecialX()));
            data.put("{rocket_count}", "" + score.getScoreSpecialX());
            String count = "";
            // The first other player fills {opponent}; each later one writes {opponent2},
            // replacing the one before it.
            for (Map.Entry<String, Player> player : mPlayers.entrySet()) {
                if (player.getKey().equals(BigTwoGame.getPlayer().getPlayerID()) == false) {
                    data.put("{opponent" + count + "}", player.getValue().getPlayerName());
                    count = "2";
                }
            }

            // The big hand, no-deuce, bankrupt and rocket stories need first place; bankrupt2
            // replaces bankrupt when the kill was double, and the rocket story needs a multiplier
            // of at least 128. The all-deuce and straight-flush posts do not need first place.
            if (score.isScore1st()) {
                if (score.isScoreBigHand()) {
                    BigTwoGame.getMessagingChannel().submit(new RequestPostFacebookOG(BigTwoGame.getPlayer().getPlayerID(), "big_hand", Resources.getString(R.strings.lang_folder), data));
                }
                if (score.isScorePlayerNoDeuce()) {
                    BigTwoGame.getMessagingChannel().submit(new RequestPostFacebookOG(BigTwoGame.getPlayer().getPlayerID(), "deuce", Resources.getString(R.strings.lang_folder), data));
                }
                if (score.isScorePlayerKill()) {
                    if (score.isScorePlayerDoubleKill()) {
                        BigTwoGame.getMessagingChannel().submit(new RequestPostFacebookOG(BigTwoGame.getPlayer().getPlayerID(), "bankrupt2", Resources.getString(R.strings.lang_folder), data));
                    } else {
                        BigTwoGame.getMessagingChannel().submit(new RequestPostFacebookOG(BigTwoGame.getPlayer().getPlayerID(), "bankrupt", Resources.getString(R.strings.lang_folder), data));
                    }
                }
                if (score.getScoreSpecialX() >= 128) {
                    BigTwoGame.getMessagingChannel().submit(new RequestPostFacebookOG(BigTwoGame.getPlayer().getPlayerID(), "rocket", Resources.getString(R.strings.lang_folder), data));
                }
            }
            if (score.isScorePlayer4Deuce()) {
                BigTwoGame.getMessagingChannel().submit(new RequestPostFacebookOG(BigTwoGame.getPlayer().getPlayerID(), "all_deuce", Resources.getString(R.strings.lang_folder), data));
            }
            if (score.isScorePlayerStraightFlush()) {
                BigTwoGame.getMessagingChannel().submit(new RequestPostFacebookOG(BigTwoGame.getPlayer().getPlayerID(), "straight_flush", Resources.getString(R.strings.lang_folder), data));
            }
        }
    }

    /**
     * Shows the reward popups after two seconds on a libGDX Timer, once the end-of-match display
     * has started.
     */
    private void handleResponseRewards(final ResponseRewards response) {
        Timer timer = new Timer();
        timer.scheduleTask(
                new Timer.Task() {
                    @Override
                    public void run() {
                        showPopupReward(response.getResponseRewards(), response.getResponsePlayer(), response.getResponseTitle());
                    }
                }, 2.0f);

        timer.start();
    }

    /**
     * Status 1 is a normal leave: for the local player it returns to the menu unless the leave was
     * automated, and it drops the table and match IDs; anyone else is removed from the ready
     * dialog. The two listed error statuses clear the IDs and stop the totals countdown for the
     * local player without leaving the screen.
     */
    private void handleResponseTableLeave(ResponseTableLeave response) {
        if (response.getResponseStatus() == 1) {
            if (BigTwoGame.getPlayer().getPlayerID().equals(response.getResponsePlayerID())) { // Current Player
                if (response.isResponseAutomated() == false) {
                    backToMainMenu();
                }
                mTableID = null;
                mMatchID = null;
            } else { // Other Player
                mReady.removePlayer(response.getResponsePlayerID());
            }
        } else if (response.getResponseStatus() == -30004 || response.getResponseStatus() == -30008) {
            if (BigTwoGame.getPlayer().getPlayerID().equals(response.getResponsePlayerID())) { // Current Player
                mTableID = null;
                mMatchID = null;
                mGameTotal.stopTimer();
            } else { // Other Player
                mReady.removePlayer(response.getResponsePlayerID());
            }
        }
    }

    /**
     * Fills the event screen's top five and the local record, adding the win streak from the
     * stored event status. mEvent must be set, since its event ID is read. Without a best match,
     * the name is empty and the score is 0.
     */
    private void handleResponseEventChart(ResponseEventChart response) {
        ChartRecord my = response.getResponseCurrentRecord();
        EventPlayerStatus playerStatus = BigTwoGame.getEventPlayerStatus(mEvent.getEventID(System.currentTimeMillis()));
        if (playerStatus != null) {
            my.setChartMaxWinStreak(playerStatus.getEventWiningStreak());
        }
        mEventReadyScreen.setTop5(response.getResponsePlayers(), response.getResponseRecords());

        String bestMatchPlayer = "";
        double bestMatchScore = 0;
        if (response.getResponseBestMatchPlayer() != null && response.getResponseBestMatch() != null) {
            bestMatchPlayer = response.getResponseBestMatchPlayer().getPlayerName();
            bestMatchScore = response.getResponseBestMatch().getChartBestMatch();
        }
        mEventReadyScreen.setCurrentPlayer(my, bestMatchPlayer, bestMatchScore);
    }

    /**
     * Closes the no-energy dialog and shows the restored reward as a single popup page; dismissing
     * it stores the returned player.
     */
    private void handleResponseRestoreEnergy(ResponseRestoreEnergy response) {
        mNoEnergy.hide();
        showPopupReward(Collections.singletonList(response.getResponseReward()), response.getResponsePlayer(), Resources.getString(R.strings.energy_restored));
    }

    /**
     * Updates the waiting and playing counts that the event-screen poll in show asks for every 5
     * seconds.
     */
    private void handleResponseEventPlayerCount(ResponseEventPlayerCount response) {
        mEventReadyScreen.updatePlayerCount(response.getResponsePlayerWaiting(), response.getResponsePlayerPlaying());
    }

    /**
     * For Facebook logins the server has already posted, so only a confirmation shows. Other
     * logins publish the feed here: status 1 confirms, an error message is shown as a toast, and
     * otherwise sharing is enabled again on the totals dialog.
     */
    private void handleResponsePostFacebookPicture(ResponsePostFacebookPicture response) {
        if (BigTwoGame.getPlayer().getPlayerType() == LoginInfo.Type.Facebook) {
            LoadingLite.hide();
            ConfirmImageText.show(Resources.getString(R.strings.message_shared), mStage, new ConfirmImageText.Listener() {
                @Override
                public void onOk() {
                    ConfirmImageText.hide();
                }

                @Override
                public void onCancel() {
                    ConfirmImageText.hide();
                }
            }, false, true, false);
        } else {
            BigTwoGame.publishFeed("", "", response.getResponseUserMessage(), response.getResponseLink(), response.getResponseImage(), new FacebookAdapter.AppRequestListener() {
                @Override
                public void onAppRequestComplete(List<String> requestID, int status, String errorMessage) {
                    LoadingLite.hide();
                    if (status == 1) {
                        ConfirmImageText.show(Resources.getString(R.strings.message_shared), mStage, new ConfirmImageText.Listener() {
                            @Override
                            public void onOk() {
                                ConfirmImageText.hide();
                            }

                            @Override
                            public void onCancel() {
                                ConfirmImageText.hide();
                            }
                        }, false, true, false);
                    } else if (errorMessage != null && !"".equals(errorMessage)) {
                        Toast.show(mStage, errorMessage);
                    } else {
                        mGameTotal.enableShare();
                    }
                }
            });
        }
    }

    private void hideJoinTable() {
        mJoinTable.hide();
    }

    /**
     * Fades both buttons in and sets Pass from disablePass, then reruns the selection check so
     * that Play's enabled state fits the current selection and last hand.
     */
    private void showActionButton(boolean disablePass) {
        mPass.clearActions();
        mPass.setDisabled(disablePass);
        mPass.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(0.2f)));

        mPlay.clearActions();
        mPlay.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(0.2f)));
        onSelectedCardChange(mSelectedCard);
    }

    /**
     * Fades both buttons out and hides them; clearing first stops any fade-in still running.
     */
    private void hideActionButton() {
        mPass.clearActions();
        mPass.addAction(FunActions.sequence(FunActions.fadeOut(0.2f), FunActions.hide()));

        mPlay.clearActions();
        mPlay.addAction(FunActions.sequence(FunActions.fadeOut(0.2f), FunActions.hide()));
    }

    private void hideGrowBackground() {
        mGrowBG.setVisible(false);
    }

    /**
     * position must be one of the seats in mGrowBGPosition, since its coordinates are read
     * directly.
     */
    private void showGrowBackground(PlayerPosition position) {
        mGrowBG.setPosition(mGrowBGPosition.get(position).x, mGrowBGPosition.get(position).y);
        mGrowBG.setVisible(true);
    }

    /**
     * Shows the timer of the given seat with the remaining time and hides all the others; a null
     * seat hides every timer.
     */
    private void showCountDown(PlayerPosition position, long countdown) {
        for (Map.Entry<PlayerPosition, PlayerCountDownTimer> entry : mPlayerCountdown.entrySet()) {
            if (position != null && position == entry.getKey()) {
                mPlayerCountdown.get(position).show(countdown);
            } else {
                entry.getValue().hide();
            }
        }
    }

    /**
     * Hiding the loading overlay re-enables both Play and Pass, whatever state they had before
     * loading began.
     */
    private void hideLoading() {
        LoadingLite.hide();
        mPlay.setDisabled(false);
        mPass.setDisabled(false);
    }

    /**
     * Showing loading disables Play and Pass, so a move cannot be sent twice while a reply is
     * pending.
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

    /**
     * Event lobbies use the event screen; anything else, including a null event, uses the table
     * ready dialog. The network, music and effect controls fade out while either one is up.
     */
    private void showReadyDialog() {
        if (mEvent != null && mEvent.isLobbyEvent()) {
            mEventReadyScreen.show(mStage, mEvent);
        } else {
            mReady.show(mStage);
        }
        mNetIndicator.clearActions();
        mNetIndicator.addAction(FunActions.fadeOut(0.5f));
        mBackgroundMusic.clearActions();
        mBackgroundMusic.addAction(FunActions.fadeOut(0.5f));
        mSFX.clearActions();
        mSFX.addAction(FunActions.fadeOut(0.5f));
    }

    private void hideGameTotal() {
        mGameTotal.hide();
    }

    /**
     * Opens the totals dialog after 3 seconds, or after 8 when a popup is already up, then raises
     * the active profile above it. Math.max keeps the delay at one second or more.
     */
    private void showGameTotal(final ResponseMatchEnd response) {
        int delay = 3000;
        if (PopupMessage.isShow()) {
            delay += 5000;
        }
        Timer timer = new Timer();
        timer.scheduleTask(
                new Timer.Task() {
                    @Override
                    public void run() {
                        mGameTotal.show(mStage, response, mPlayers);
                        if (mEvent == null) {
                            mProfile.toFront();
                        } else {
                            mEventProfile.toFront();
                        }
                    }
                }, Math.max(1.0f, delay/1000f));
        timer.start();
    }

    private void hidePossibleHand() {
        mPossibleHand.hide();
    }

    private void showPossibleHand() {
        mPossibleHand.show();
    }

    /**
     * Opponent profiles are brought to the front of the stage before hiding.
     */
    private void hideProfile() {
        for (Map.Entry<PlayerPosition, OpponentProfile> entry : mOpponentProfile.entrySet()) {
            entry.getValue().toFront();
            entry.getValue().hide();
        }
        // The active profile slides below the screen edge rather than being hidden, so showProfile
        // can slide it back to the origin.
        if (mEvent == null) {
            mProfile.clearActions();
            mProfile.addAction(FunActions.moveTo(0, -mProfile.getHeight() - R.getPixel(400)));
        } else {
            mEventProfile.clearActions();
            mEventProfile.addAction(FunActions.moveTo(0, -mProfile.getHeight() - R.getPixel(400)));
        }
        mCenterCard.clearActions();
        mCenterCard.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));
        mRocketIndicator.hide();
    }

    /**
     * Raises and shows every opponent profile except the LEFT entry, slides the active profile
     * back to the origin, and brings back the side controls, the center card and the rocket
     * indicator.
     */
    private void showProfile() {
        for (Map.Entry<PlayerPosition, OpponentProfile> entry : mOpponentProfile.entrySet()) {
            if (entry.getKey() != PlayerPosition.LEFT) {
                entry.getValue().toFront();
                entry.getValue().show();
            }
        }
        if (mEvent == null) {
            mProfile.clearActions();
            mProfile.addAction(FunActions.moveTo(0, 0));
        } else {
            mEventProfile.clearActions();
            mEventProfile.addAction(FunActions.moveTo(0, 0));
        }
        mSFX.clearActions();
        mSFX.addAction(FunActions.fadeIn(0.5f));
        mBackgroundMusic.clearActions();
        mBackgroundMusic.addAction(FunActions.fadeIn(0.5f));
        mNetIndicator.clearActions();
        mNetIndicator.addAction(FunActions.fadeIn(0.5f));
        mCenterCard.clearActions();
        mCenterCard.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(0.5f)));
        mRocketIndicator.show();
    }

    private void backToMainMenu() {
        BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.MAINMENU);
    }

    /**
     * Changes to the main menu after the given milliseconds, but no sooner than one second; 3000
     * waits three seconds.
     */
    private void delayBackToMainMenu(long delay) {
        Timer timer = new Timer();
        timer.scheduleTask(
                new Timer.Task() {
                    @Override
                    public void run() {
                        BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.MAINMENU);
                    }
                }, Math.max(1.0f, delay/1000f));
        timer.start();
    }

    /**
     * Leaves the event when one is set, otherwise the current table, and shows loading until the
     * reply arrives.
     */
    private void sendLeaveTableRequest() {
        if (mEvent != null) {
            RequestEventLeave requestEventLeave = new RequestEventLeave(BigTwoGame.getPlayer().getPlayerID(), mEvent.getEventID(System.currentTimeMillis()));
            BigTwoGame.getMessagingChannel().submit(requestEventLeave);
        } else {
            RequestTableLeave requestTableLeave = new RequestTableLeave(BigTwoGame.getPlayer().getPlayerID(), mTableID, false);
            BigTwoGame.getMessagingChannel().submit(requestTableLeave);
        }
        showLoading();
    }

    @Override
    public void resume() {
        super.resume();
        // Blocks until the asset manager has loaded everything queued, so the screen draws with
        // its assets after resuming.
        BigTwoGame.getAssetManager().finishLoading();
    }

    /**
     * Starts the per-visit services: a four-thread scheduler that polls the event player count
     * every 5 seconds while the event screen is up and, off WebGL, a background loop that
     * refreshes the network indicator every second. The response listener is registered before
     * super.show.
     */
    @Override
    public void show() {
        mTimeoutDetector = Executors.newScheduledThreadPool(4);
        mTimeoutDetector.scheduleAtFixedRate(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mEventReadyScreen.isShow()) {
                            RequestEventPlayerCount requestEventPlayerCount = new RequestEventPlayerCount(BigTwoGame.getPlayer().getPlayerID(), mEvent.getEventID(System.currentTimeMillis()));
                            BigTwoGame.getMessagingChannel().submit(requestEventPlayerCount);
                        }
                    }
                }, 5 * 1000, 5 * 1000);

        BigTwoGame.trackScreen(getScreenID());

        mUpdateNetIndicator = true;

        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            new AsyncTask<Boolean, Boolean, Boolean>(BigTwoGame.getThreadPool()) {
                @Override
                protected Boolean doInBackground(Boolean... params) {
                    // Runs until hide clears the flag. Each pass posts the drawable change to the
                    // render thread, because it touches an actor, and then sleeps for a second.
                    while (mUpdateNetIndicator) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (BigTwoGame.getNetworkStatus() == null) {
                                    mNetIndicator.setDrawable(Resources.getDrawable(R.region.game_signal_grey));
                                    return;
                                }
                                switch (BigTwoGame.getNetworkStatus().status) {
                                    case GOOD:
                                        mNetIndicator.setDrawable(Resources.getDrawable(R.region.game_signal_org));
                                        break;
                                    case BAD:
                                        mNetIndicator.setDrawable(Resources.getDrawable(R.region.game_signal_red));
                                        break;
                                    case EXCELLENT:
                                        mNetIndicator.setDrawable(Resources.getDrawable(R.region.game_signal_green));
                                        break;
                                    default:
                                        mNetIndicator.setDrawable(Resources.getDrawable(R.region.game_signal_grey));
                                }
                            }
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            }.execute();
        }
        BigTwoGame.addResponseListener(GameScreen.class.getName(), this);
        super.show();
    }

    /**
     * Stops the scheduler, the indicator loop and response delivery, and clears mStarted so the
     * next entry wipes the table. Callbacks that run after this find the scheduler null.
     */
    @Override
    public void hide() {
        mTimeoutDetector.shutdown();
        mTimeoutDetector = null;
        mUpdateNetIndicator = false;
        mStarted = false;
        BigTwoGame.removeResponseListener(GameScreen.class.getName());
        super.hide();
    }

    @Override
    public void handleRenderException(Exception e) {
        BigTwoGame.trackException(getScreenID().toString() + ".render", e);
    }

    @Override
    public ScreenIdentifier getScreenID() {
        return BigTwoGame.ScreenIdentifiers.GAME;
    }

    /**
     * Draws the active fireworks after the stage, opening the stage batch only when it is not
     * already drawing.
     */
    @Override
    public void postRenderScreen(float delta) {
        Batch batch = mStage.getBatch();
        if (batch.isDrawing()) {
            drawEffect(batch, delta);
        } else {
            batch.begin();
            drawEffect(batch, delta);
            batch.end();
        }
    }

    /**
     * Draws each pooled effect for this frame and returns finished ones to the pool, removing them
     * through the iterator so the list can shrink during the loop.
     */
    private void drawEffect(Batch batch, float delta) {
        for (Iterator<ParticleEffectPool.PooledEffect> it = mPooledEffect.iterator(); it.hasNext(); ) {
            ParticleEffectPool.PooledEffect effect = it.next();
            effect.draw(batch, delta);
            if (effect.isComplete()) {
                effect.free();
                it.remove();
            }
        }
    }

    /**
     * Chooses the back action by state. With no table it goes to the menu. With the totals dialog
     * up, it goes to the menu once the countdown has finished and otherwise leaves the table.
     * Outside the ready dialogs it closes an energy dialog or, between matches, toggles a
     * confirmation, and back during a match does nothing. While a ready dialog is up it leaves. It
     * returns true in every case, so the system never handles back itself.
     */
    @Override
    public boolean onBackPressed() {
        if (mTableID == null) {
            backToMainMenu();
        } else if (mGameTotal.isShow()) {
            if (mGameTotal.isCountdownComplete()) {
                backToMainMenu();
            } else {
                sendLeaveTableRequest();
            }
        } else if (!mReady.isShow() && !mEventReadyScreen.isShow()) {
            if (mNoEnergy.isShow()) {
                mNoEnergy.hide();
            } else if (mStealFromFriend.isShow()) {
                mStealFromFriend.hide();
            } else if (mMatchStarted == false) {
                if (!ConfirmImageText.isShow()) {
                    // Confirming sends a leave unless the totals countdown has finished, then goes
                    // to the menu without waiting for the reply.
                    ConfirmImageText.show(Resources.getString(R.strings.message_return_mainmenu), mStage, new ConfirmImageText.Listener() {
                        @Override
                        public void onOk() {
                            if (mGameTotal.isCountdownComplete() == false) {
                                sendLeaveTableRequest();
                            }
                            BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.MAINMENU);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    ConfirmImageText.hide();
                }
            }
        } else {
            sendLeaveTableRequest();
        }
        return true;
    }

    @Override
    public void onSelectedCardChange(List<Card> card) {
        // Rechecks the new selection so that Play is enabled only for a legal hand.
        isAllowToMakeMove(card);
    }

    @Override
    public void onHandSelected(Hand.Type type, Hand hand) {
        // Choosing a suggested hand selects its cards in the local deck.
        mDeckWidget.get(PlayerPosition.BOTTOM).setSelectedCard(hand.getHandCards());
    }

    @Override
    public void onSortMethodChanged(boolean flush) {
        // The sort choice reorders only the local deck; opponent decks are left alone.
        if (flush) {
            mDeckWidget.get(PlayerPosition.BOTTOM).sortDeckByType();
        } else {
            mDeckWidget.get(PlayerPosition.BOTTOM).sortDeckByWeight();
        }
    }

    /**
     * Ignores responses unless this screen is the current one, then handles them on the render
     * thread. Status 1 hides loading and routes the response by type. A failure hides loading and
     * sends table-leave errors to their handler; any other failure is tracked and shown, and setup
     * or match lifecycle failures also return to the menu after 3 seconds.
     */
    @Override
    public void onResponseArrived(final Response response) {
        if (BigTwoGame.getCurrentScreen() == getScreenID()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (response.getResponseStatus() == 1) {
                        hideLoading();
                        if (response instanceof ResponseMatchMissingProgress) {
                            handleResponseMatchMissingProgress((ResponseMatchMissingProgress)response);
                        } else if (response instanceof ResponseTableReady) {
                            handleResponseTableReady((ResponseTableReady)response);
                        } else if (response instanceof ResponseTableJoin) {
                            handleResponseTableJoin((ResponseTableJoin)response);
                        } else if (response instanceof ResponseMatchStarting) {
                            handleResponseMatchStarting((ResponseMatchStarting)response);
                        } else if (response instanceof ResponseMatchStart) {
                            ResponseMatchStart responseMatchStart = (ResponseMatchStart)response;
                            handleResponseMatchStart(responseMatchStart.getResponseMatch(), responseMatchStart.getResponseTableID(), responseMatchStart.getResponsePlayers(), true, ((ResponseMatchStart) response).isResponseUseBot());
                        } else if (response instanceof ResponsePrompt) {
                            handleResponsePrompt((ResponsePrompt)response, response.getResponseTime(), false);
                        } else if (response instanceof ResponsePlayGo) {
                            handleResponsePlayGo((ResponsePlayGo)response, true, false, true);
                        } else if (response instanceof ResponseChangeDiamondThree) {
                            handleResponseChangeDiamondThree((ResponseChangeDiamondThree)response, false);
                        } else if (response instanceof ResponsePlayPass) {
                            handleResponsePlayPass((ResponsePlayPass)response, true, false);
                        } else if (response instanceof ResponseTableLeave) {
                            handleResponseTableLeave((ResponseTableLeave)response);
                        } else if (response instanceof ResponseRewards) {
                            handleResponseRewards((ResponseRewards)response);
                        } else if (response instanceof ResponseAppRequestSent) {
                            handleResponseAppRequestSent((ResponseAppRequestSent)response);
                        } else if (response instanceof ResponseMatchEnd) {
                            handleResponseMatchEnd((ResponseMatchEnd) response);
                        } else if (response instanceof ResponseEventChart) {
                            handleResponseEventChart((ResponseEventChart) response);
                        } else if (response instanceof ResponseRestoreEnergy) {
                            handleResponseRestoreEnergy((ResponseRestoreEnergy) response);
                        } else if (response instanceof ResponseEventPlayerCount) {
                            handleResponseEventPlayerCount((ResponseEventPlayerCount) response);
                        } else if (response instanceof ResponsePostFacebookPicture) {
                            handleResponsePostFacebookPicture((ResponsePostFacebookPicture) response);
                        } else if (response instanceof ResponseEventLeave) {
                            backToMainMenu();
                        } else if (response instanceof ResponseMatchResume) {
                            ResponseMatchResume responseMatchResume = (ResponseMatchResume) response;
                            PopupMessageWidget.hide();
                            // A resume without a match means the match is over, so the player is
                            // offered only a return to the menu.
                            if (responseMatchResume.getResponseMatch() == null) {
                                ConfirmImageText.show(Resources.getString(R.strings.message_match_finished), mStage, new ConfirmImageText.Listener() {
                                    @Override
                                    public void onOk() {
                                        backToMainMenu();
                                        ConfirmImageText.hide();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }, false, true, false);
                            } else {
                                handleResponseMatchResume(responseMatchResume, false);
                            }
                        } else if (response instanceof ResponseSystemMessage) {
                            handleResponseSystemMessage((ResponseSystemMessage)response);
                        }
                    } else {
                        LoadingLite.hide();
                        if (response.getResponseStatus() == -30007) {
                            Toast.show(mStage, "Player has unfinished match, \nTODO: reconnect and continue to unfinished match");
                        } else if (response.getResponseStatus() == -30004 && response instanceof ResponseTableLeave) {
                            handleResponseTableLeave((ResponseTableLeave) response);
                        } else if (response.getResponseStatus() == -30008 && response instanceof ResponseTableLeave) {
                            handleResponseTableLeave((ResponseTableLeave) response);
                        } else {
                            BigTwoGame.trackEvent(Category.Error, response.getClass().getSimpleName(), "" + response.getResponseStatus());
                            // These two statuses are tracked but not shown to the player.
                            if (response.getResponseStatus() != -40001 && response.getResponseStatus() != -20001) {
                                Toast.show(mStage, BigTwoGame.getErrorMessage(response.getResponseStatus()));
                            }
                            if (response instanceof ResponseTableJoin || response instanceof ResponseTableReady || response instanceof ResponseMatchStart || response instanceof ResponseMatchEnd ||
                                    response instanceof ResponseBailoutTicket || response instanceof ResponseBailout || response instanceof ResponseMatchResume) {
                                // Failed join or ready requests make the join dialog touchable
                                // again before the screen leaves.
                                if (response instanceof ResponseTableJoin || response instanceof ResponseTableReady) {
                                    mJoinTable.setTouchable(Touchable.enabled);
                                }
                                delayBackToMainMenu(3000);
                            }
                            // A failed move hides loading again, which re-enables both buttons so
                            // the player can retry.
                            if (response instanceof ResponsePlayGo || response instanceof ResponsePlayPass) {
                                hideLoading();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Restores what a timed-out request had locked: the action buttons for a move, the change
     * dialog for a change at the first turn, or a single resend of a resume request. Every timeout
     * then shows a toast and hides loading.
     */
    @Override
    public void onRequestTimeout(Request request) {
        mTimeoutCount++;
        // Only the first timeout after a reset is tracked as a detection, labelled with the
        // network status, or Unknown when there is none.
        if (mTimeoutCount == 1) {
            String s = BigTwoGame.getNetworkStatus() == null ? "Unknown" : BigTwoGame.getNetworkStatus().status.toString();
            BigTwoGame.trackEvent(Category.Match, Action.Timeout, "Detected [" + s + "]");
        }
        if (request instanceof RequestPlayGo || request instanceof RequestPlayPass) {
            if (mResponsePrompt != null && mResponsePrompt.getResponsePlayerID().equals(BigTwoGame.getPlayer().getPlayerID())) {
                // Pass stays disabled when the local player leads, as in handleResponsePrompt.
                showActionButton(mLastGoPlayer == null || mLastGoPlayer.equals(mResponsePrompt.getResponsePlayerID()) ? true : false);
            }
        } else if (request instanceof RequestChangeDiamondThree) {
            if (mResponsePrompt != null &&
                    mResponsePrompt.getResponsePlayerID().equals(BigTwoGame.getPlayer().getPlayerID()) &&
                    mResponsePrompt.getResponseGameProgressSequence() == 0 &&
                    mDeckWidget.get(PlayerPosition.BOTTOM).contains(new Card(31))) {
                mChange3.update(mCenterCard.getAssociatedCard());
                mChange3.show();
            }
        } else if (request instanceof RequestMatchResume) {
            if (mRetryResume == false) {
                mRetryResume = true;
                BigTwoGame.getMessagingChannel().submit(request);
            } else {
                ConfirmImageText.show(Resources.getString(R.strings.message_unable_reconnect), mStage, new ConfirmImageText.Listener() {
                    @Override
                    public void onOk() {
                        backToMainMenu();
                        ConfirmImageText.hide();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, false, true, false);
            }
        }
        Toast.show(mStage, Resources.getString(R.strings.request_timeout));
        hideLoading();
    }

    /**
     * Leaving from the ready dialog sends an event leave, or a table leave with loading, or goes
     * straight to the menu when there is no table.
     */
    @Override
    public void onReadyExit() {
        if (mEvent != null) {
            RequestEventLeave requestEventLeave = new RequestEventLeave(BigTwoGame.getPlayer().getPlayerID(), mEvent.getEventID(System.currentTimeMillis()));
            BigTwoGame.getMessagingChannel().submit(requestEventLeave);
        } else if (mTableID != null) {
            sendLeaveTableRequest();
        } else {
            backToMainMenu();
        }
    }

    /**
     * Refreshes both profiles and leaves the event if in one. It then goes to the menu if the
     * totals countdown has finished, and otherwise runs the back-button logic.
     */
    @Override
    public void onGameTotalExit(boolean countDownComplete) {
        mProfile.updatePlayer(BigTwoGame.getPlayer(), true);
        mEventProfile.updatePlayer(BigTwoGame.getPlayer(), true);
        if (mEvent != null) {
            RequestEventLeave requestEventLeave = new RequestEventLeave(BigTwoGame.getPlayer().getPlayerID(), mEvent.getEventID(System.currentTimeMillis()));
            BigTwoGame.getMessagingChannel().submit(requestEventLeave);
            mEventProfile.updateEventStatus(BigTwoGame.getEventPlayerStatus(mEvent.getEventID(System.currentTimeMillis())), mEvent);
        }

        if (countDownComplete == false) {
            onBackPressed();
        } else {
            backToMainMenu();
        }
    }

    /**
     * Continuing needs at least one energy. It keeps the match end for onStart and opens the join
     * dialog with the lobby's last saved preference; with no energy, the no-energy dialog opens
     * instead.
     */
    @Override
    public void onGameTotalContinue(ResponseMatchEnd responseMatchEnd) {
        if (Energy.getEnergyLevel() > 0) {
            mLastMatchEnd = responseMatchEnd;
            GameConfig.Lobby lobby = responseMatchEnd.getResponseMatch().getMatchLobby();
            mJoinTable.setTouchable(Touchable.enabled);
            mJoinTable.show(responseMatchEnd.getResponseMatch().getMatchLobby(), LastMatchPreference.getMatchPreference(lobby));
        } else {
            mNoEnergy.toFront();
            mNoEnergy.show();
        }
    }

    /**
     * Hides the player profile and waits 50 ms so a frame renders without it, captures the screen
     * and restores the profile. It then composes and writes the image in the background and hands
     * the path to the share call. A failed write yields null and a generic error toast.
     */
    @Override
    public void onGameTotalShare() {
        mProfile.setVisible(false);
        mEventProfile.setVisible(false);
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
                if (mEvent == null) {
                    mProfile.setVisible(true);
                } else {
                    mEventProfile.setVisible(true);
                }
                LoadingLite.show(mStage);
                new AsyncTask<Pixmap, String, String>(BigTwoGame.getThreadPool()) {
                    @Override
                    @GwtIncompatible("")
                    protected String doInBackground(Pixmap... params) {
                        String s;
                        try {
                            s = BigTwoGame.getWorkingDirectory() + "screenshot.png";
                            FileUtils.writeByteArrayToFile(new File(s), "".getBytes());
                            // The saved image keeps the capture's height minus the totals dialog's
                            // y, drawn over the menu background: with a 720-pixel-high capture and
                            // the dialog at y 100, it is 620 pixels high.
                            int yOffset = (int) mGameTotal.getY();
                            Pixmap screenshot = params[0];
                            Pixmap background = new Pixmap(Gdx.files.internal(R.texture.mainmenu_background.getPath()));
                            Pixmap pixmap = new Pixmap(screenshot.getWidth(), screenshot.getHeight() - yOffset, Pixmap.Format.RGBA8888);
                            pixmap.drawPixmap(background, 0, 0, screenshot.getWidth(), screenshot.getHeight() - yOffset, 0, 0, screenshot.getWidth(), screenshot.getHeight() - yOffset);
                            pixmap.drawPixmap(screenshot, 0, 0, screenshot.getWidth(), screenshot.getHeight() - yOffset, 0, 0, screenshot.getWidth(), screenshot.getHeight() - yOffset);
                            background.dispose();
                            screenshot.dispose();
                            FileHandle fh = new FileHandle(s);
                            try {
                                // The PNG writer's buffer is sized at one and a half bytes per
                                // pixel of the composed image.
                                PixmapIO.PNG writer = new PixmapIO.PNG((int)(pixmap.getWidth() * pixmap.getHeight() * 1.5f));
                                try {
                                    writer.setFlipY(false);
                                    writer.write(fh, pixmap);
                                } finally {
                                    writer.dispose();
                                }
                            } catch (IOException ex) {
                                BigTwoGame.trackException(getScreenID().toString() + ".share-1", ex);
                                throw new GdxRuntimeException("Error writing PNG: " + fh, ex);
                            }
                            pixmap.dispose();
                        }
                        catch (Exception e) {
                            BigTwoGame.trackException(getScreenID().toString() + ".share-2", e);
                            e.printStackTrace();
                            s = null;
                        }
                        return s;
                    }

                    @Override
                    protected void onPostExecute(String aBoolean) {
                        if (aBoolean != null) {
                            BigTwoGame.shareScreenshot(aBoolean);
                        } else {
                            Toast.show(mStage, BigTwoGame.getErrorMessage(-90000));
                        }
                        LoadingLite.hide();
                    }
                }.execute(pixmap);
            }
        }.execute();
    }

    /**
     * Starts the next match from the join dialog. It saves the preference, joins the event or
     * readies at the last match's table, then resets the table widgets and shows the ready dialog
     * under loading. Non-event lobbies need onGameTotalContinue to have stored mLastMatchEnd
     * first.
     */
    @Override
    public void onStart(MatchPreference preference) {
        mTimeoutCount = 0;
        mMissingMessageCount = 0;
        LastMatchPreference.setMatchPreference(preference);
        GameConfig.Lobby lobby = preference.getPreferenceLobby();
        if (lobby.isLobbyEvent()) {
            RequestEventJoin requestEventJoin = new RequestEventJoin(BigTwoGame.getPlayer().getPlayerID(), lobby.getEventID(System.currentTimeMillis()), preference);
            BigTwoGame.getMessagingChannel().submit(requestEventJoin);
        } else {
            RequestTableReady requestTableReady = new RequestTableReady(BigTwoGame.getPlayer().getPlayerID(), mLastMatchEnd.getResponseTableID(), preference);
            BigTwoGame.getMessagingChannel().submit(requestTableReady);
        }
        showLoading();
        hideActionButton();
        showReadyDialog();
        hideGameTotal();
        hideJoinTable();
        hideProfile();
        mRocketIndicator.update(mSpecialX);

        for (Map.Entry<PlayerPosition, HandDeck> entry : mHandWidget.entrySet()) {
            entry.getValue().reset();
        }
        for (Map.Entry<PlayerPosition, DeckWidget> entry : mDeckWidget.entrySet()) {
            entry.getValue().reset();
        }

        for (Map.Entry<PlayerPosition, OpponentProfile> entry : mOpponentProfile.entrySet()) {
            entry.getValue().toFront();
            entry.getValue().hide();
        }

        mProfile.updatePlayer(BigTwoGame.getPlayer());
        mEventProfile.updatePlayer(BigTwoGame.getPlayer());
    }

    /**
     * Closing the join dialog reports the totals dialog as the screen while that dialog is still
     * up; closing any other dialog reports this screen.
     */
    @Override
    public void onDialogHide(@NotNull Dialog dialog) {
        if (dialog.equals(mJoinTable)) {
            if (mGameTotal.isShow()) {
                BigTwoGame.trackScreen(mGameTotal.getName());
            }
        } else {
            BigTwoGame.trackScreen(getScreenID());
        }
    }

    @Override
    public void onDialogShow(@NotNull Dialog dialog) {
        BigTwoGame.trackScreen(dialog.getName());
    }

    /**
     * Declaration order is the seating order: handleResponseMatchStart gives index 0, BOTTOM, to
     * the local player and RIGHT, TOP and LEFT to the next players in turn, so reordering the
     * constants moves players between seats.
     */
    public enum PlayerPosition {
        BOTTOM, RIGHT, TOP, LEFT
    }

    /**
     * Sends a resume request once the connection is up and resets the retry flag, so a timeout on
     * it can be retried once. While the connection is down, it tries again every second for as
     * long as the prompt it was started for is still current.
     */
    public class SendResumeMatch implements Runnable {
        String mID = null;

        public SendResumeMatch(String id) {
            mID = id;
        }

        @Override
        public void run() {
            if (BigTwoGame.isConnectionOK()) {
                RequestMatchResume requestMatchResume = new RequestMatchResume(BigTwoGame.getLoginID());
                BigTwoGame.getMessagingChannel().submit(requestMatchResume);
                mRetryResume = false;
            } else {
                if (mID != null && mResponsePrompt != null && mID.equals(mResponsePrompt.getResponseID())) {
                    mTimeoutDetector.schedule(new SendResumeMatch(mID), 1000);
                }
            }
        }
    }

    /**
     * Runs after a turn's countdown plus a grace period. If the prompt it was made for is still
     * current and no popup, loading overlay, ready dialog, totals dialog or event screen is up, it
     * shows a reconnect popup and starts a resume on the render thread. While loading shows, it
     * checks again a second later. Exceptions are printed rather than passed to the scheduler.
     */
    public class CountDownCheck implements Runnable {

        String mID = null;

        public CountDownCheck(String id) {
            mID = id;
        }

        @Override
        public void run() {
            try {
                if (mID != null && mResponsePrompt != null && mID.equals(mResponsePrompt.getResponseID())) {
                    if (PopupMessageWidget.isShow() == false && LoadingLite.isShow() == false && mReady.isShow() == false && mGameTotal.isShow() == false && mEventReadyScreen.isShow() == false) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // hide may have shut the scheduler down between posting this
                                // runnable and running it.
                                if (mTimeoutDetector == null) {
                                    return;
                                }
                                PopupMessageWidget.show(Resources.getString(R.strings.message_reconnect), mStage, true, -R.getPixel(10), R.getPixel(6));
                                mTimeoutDetector.execute(new SendResumeMatch(mID));
                            }
                        });
                    } else {
                        if (LoadingLite.isShow() && mTimeoutDetector != null) {
                            mTimeoutDetector.schedule(new CountDownCheck(mID), 1000);
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
