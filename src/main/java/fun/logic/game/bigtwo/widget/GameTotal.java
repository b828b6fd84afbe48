/*
 * Builds and drives the end-of-match results dialog: a dimmed backdrop, a title panel, the current
 * player's score panel, two opponent panels, share and continue buttons, and a circular countdown.
 * The constructor lays out every actor and records two target positions for each one it animates,
 * then parks them all at their off-screen positions. show() fills the panels from a
 * ResponseMatchEnd, decides whether the continue button acts as continue or return, and starts the
 * countdown. It then slides each actor to its on-screen position. hide() slides them back, and the
 * CountDownTimer callbacks update the ring and digit image until the finish callback turns
 * continue into return.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.CountDownTimer;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.util.TextureUtil;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.libgdx.widget.MaskPanel;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.libgdx.widget.ProgressBarCircle;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.EventPlayerStatus;
import fun.logic.game.bigtwo.logic.model.MatchScore;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.response.ResponseMatchEnd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Results dialog that reports button presses through its Listener and receives countdown ticks as
 * the CountDownTimer listener.
 */
public class GameTotal extends Dialog implements CountDownTimer.Listener {
    private final float mAnimationSpeed = 0.5f;

    private GameTotalPlayer mCurrentPlayer = null;
    private GameTotalOpponent mOpponents_2 = null;
    private GameTotalOpponent mOpponents_3 = null;
    private ProgressBarCircle mCountDown = null;
    private CountDownTimer mTimer = null;
    private Button mContinue = null;
    private Button mShare = null;

    /**
     * On-screen and off-screen target positions, keyed by actor, in this group's coordinates;
     * show() and hide() animate every key of the matching map. mPositionShow also serves as the
     * lock around layout and animation setup.
     */
    private final HashMap<Actor, Vector2> mPositionShow = new HashMap<Actor, Vector2>();
    private final HashMap<Actor, Vector2> mPositionHide = new HashMap<Actor, Vector2>();

    private ResponseMatchEnd mResponseMatchEnd = null;

    private GameTotal.Listener mListener = null;

    /**
     * Starts true, so the countdown reads as complete before the first show(); show() clears it
     * and stopTimer() or onFinish() set it again.
     */
    private boolean mCountdownComplete = true;

    private ImageLabel mDialogTitle = null;

    private Image mDim = null;
    private Image mText = null;
    /**
     * Countdown digit frames, indexed by whole seconds remaining in onTick.
     */
    private Array<TextureAtlas.AtlasRegion> mCDText = null;

    public GameTotal(Listener listener) {
        synchronized (mPositionShow) {
            setName(GameTotal.class.getSimpleName());

            mListener = listener;

            // One-second interval, so onTick fires about once per second while a countdown runs.
            mTimer = new CountDownTimer(1000L, this);

            mDim = new Image(Resources.getTexture(R.texture.dim));
            mDim.getColor().a = 0f;
            mDim.setVisible(false);
            addActor(mDim);

            Image dialogTitleBg = new Image(Resources.getNinePatch(R.region.dialog_purple_penal));
            dialogTitleBg.setWidth(R.getPixel(1080));
            // Pins the title bar so its top edge sits at 643 pixels, the height given to the
            // background below.
            dialogTitleBg.setPosition(0f, R.getPixel(643) - dialogTitleBg.getHeight());

            mDialogTitle = new ImageLabel(Resources.getString(R.strings.label_you_win), 32);
            mDialogTitle.setAlignment(Align.center);
            // Centres the title label inside the title bar on both axes.
            mDialogTitle.setPosition(dialogTitleBg.getX() + (dialogTitleBg.getWidth() - mDialogTitle.getWidth()) / 2f, dialogTitleBg.getY() + (dialogTitleBg.getHeight() - mDialogTitle.getHeight()) / 2f);

            Image dialogBg = new Image(Resources.getTexture(R.texture.gametotal_background));
            dialogBg.setSize(R.getPixel(1080), R.getPixel(643));

            Button dialogClose = new Button(Resources.getDrawable(R.region.dialog_close),
                    Resources.getDrawable(R.region.dialog_purple_close_down));
            dialogClose.setPosition(dialogTitleBg.getWidth() - dialogClose.getWidth(), dialogTitleBg.getY());
            dialogClose.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    BigTwoGame.playSound(R.sound.button, 1, 0L);

                    if (mListener != null) {
                        // Passes whether continue is disabled, so closing after the countdown or
                        // event has ended is reported the same way as pressing return.
                        mListener.onGameTotalExit(mContinue.isDisabled());
                    }
                }
            });

            PanelLayout dialog = new PanelLayout();
            dialog.addActor(dialogBg);
            dialog.addActor(dialogTitleBg);
            dialog.addActor(dialogClose);
            dialog.addActor(mDialogTitle);
            dialog.pack();
            addActor(dialog);
            mPositionShow.put(dialog, new Vector2(dialog.getX(), dialog.getY()));
            // The dialog hides by sliding down until its top is 400 pixels below the group's
            // origin.
            mPositionHide.put(dialog, new Vector2(dialog.getX(), -R.getPixel(400) - dialog.getHeight()));

            Image logo = new Image(Resources.getTexture(R.texture.gametotal_catch2_logo));
            logo.setPosition(dialog.getX(), dialog.getY() + dialog.getHeight() - logo.getHeight());
            mPositionShow.put(logo, new Vector2(logo.getX(), logo.getY()));
            // The logo hides 1000 pixels above its shown position, so it drops in from the top
            // while the dialog rises from below.
            mPositionHide.put(logo, new Vector2(logo.getX(), logo.getY() + R.getPixel(1000)));

            mOpponents_2 = new GameTotalOpponent();
            mOpponents_2.setPosition(dialog.getWidth() - mOpponents_2.getWidth() - R.getPixel(30),
                    dialogTitleBg.getY() - mOpponents_2.getHeight() - R.getPixel(20));
            // Extra 10-pixel nudge to the right after the first placement, applied only to the
            // upper opponent panel.
            mOpponents_2.setX(mOpponents_2.getX() + R.getPixel(10));
            addActor(mOpponents_2);
            mPositionShow.put(mOpponents_2, new Vector2(mOpponents_2.getX(), mOpponents_2.getY()));
            // Both opponent panels hide at x = 1400 pixels, off to the right, and keep their own
            // y.
            mPositionHide.put(mOpponents_2, new Vector2(R.getPixel(1400), mOpponents_2.getY()));
            mOpponents_3 = new GameTotalOpponent();
            // Stacks the second opponent panel below the first, overlapping it by 35 pixels.
            mOpponents_3.setPosition(mOpponents_2.getX(), mOpponents_2.getY() - mOpponents_2.getHeight() + R.getPixel(35));
            addActor(mOpponents_3);
            mPositionShow.put(mOpponents_3, new Vector2(mOpponents_3.getX(), mOpponents_3.getY()));
            mPositionHide.put(mOpponents_3, new Vector2(R.getPixel(1400), mOpponents_3.getY()));

            mCurrentPlayer = new GameTotalPlayer();
            mCurrentPlayer.setPosition(0f, dialogTitleBg.getY() - mCurrentPlayer.getHeight() - R.getPixel(10));
            addActor(mCurrentPlayer);
            mPositionShow.put(mCurrentPlayer, new Vector2(mCurrentPlayer.getX(), mCurrentPlayer.getY()));
            // The player panel hides 400 pixels past its own width to the left of the origin.
            mPositionHide.put(mCurrentPlayer, new Vector2(-R.getPixel(400) - mCurrentPlayer.getWidth(), mCurrentPlayer.getY()));

            PanelLayout sharePanel = new PanelLayout();
            mShare = new Button(Resources.getDrawable(R.region.total_btn_share),
                    Resources.getDrawable(R.region.total_btn_share_down));
            // Shows the pressed image while disabled, so after one share the button looks held
            // down until enableShare() or the next show().
            mShare.getStyle().disabled = mShare.getStyle().down;
            mShare.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (!mShare.isDisabled()) {
                        BigTwoGame.playSound(R.sound.button, 1, 0L);

                        if (mListener != null) {
                            mListener.onGameTotalShare();
                        }

                        mShare.setDisabled(true);
                    }
                }
            });
            sharePanel.pack();
            sharePanel.setPosition(mOpponents_2.getX(), mCurrentPlayer.getY() + R.getPixel(25));
            sharePanel.addActor(mShare);
            MaskPanel shareEffect = new MaskPanel();
            Image shareImage = new Image(Resources.getDrawable(R.region.shine));
            // Endless shine sweep: it appears, jumps left of the panel by its own width, glides
            // right in half a second, hides, and waits one second before repeating.
            shareImage.addAction(FunActions.forever(FunActions.sequence(FunActions.show(),
                    FunActions.moveTo(-shareImage.getWidth(), -50f),
                    FunActions.moveTo(shareImage.getWidth(), 0f, 0.5f),
                    FunActions.hide(), FunActions.delay(1f))));
            shareEffect.addActor(shareImage);
            // Limits the shine to the button face so the sweep does not paint outside the share
            // button.
            shareEffect.setMask(R.getPixel(new float[]
                    {0, 1,
                            0, 72,
                            171, 72,
                            0, 1,
                            171, 72,
                            171, 1}));
            sharePanel.addActor(shareEffect);

            // On WebGL the share panel is never added or given positions, so it is neither shown
            // nor animated there.
            if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
                addActor(sharePanel);
                mPositionShow.put(sharePanel, new Vector2(sharePanel.getX(), sharePanel.getY()));
                mPositionHide.put(sharePanel, new Vector2(sharePanel.getX(), -R.getPixel(400) - sharePanel.getHeight()));
            }

            PanelLayout continuePanel = new PanelLayout();
            // Continue button whose setDisabled also swaps all three images. Disabled turns it
            // into a return button and hides the countdown ring; enabled restores the continue
            // images and shows the ring. Because it touches mCountDown, it must not be called
            // before mCountDown is assigned further down.
            mContinue = new Button(Resources.getDrawable(R.region.total_btn_continue),
                    Resources.getDrawable(R.region.total_btn_continue_dim)) {
                @Override
                public void setDisabled(boolean disabled) {
                    super.setDisabled(disabled);

                    if (disabled) {
                        mContinue.getStyle().up = Resources.getDrawable(R.region.total_btn_return);
                        mContinue.getStyle().down = Resources.getDrawable(R.region.total_btn_return_dim);
                        mContinue.getStyle().disabled = Resources.getDrawable(R.region.total_btn_return);

                        mCountDown.setVisible(false);
                    } else {
                        mContinue.getStyle().up = Resources.getDrawable(R.region.total_btn_continue);
                        mContinue.getStyle().down = Resources.getDrawable(R.region.total_btn_continue_dim);
                        mContinue.getStyle().disabled = Resources.getDrawable(R.region.total_btn_continue_dim);

                        mCountDown.setVisible(true);
                    }
                }
            };
            // Until setDisabled is first called, the disabled image is the dimmed continue image.
            mContinue.getStyle().disabled = mContinue.getStyle().down;
            mContinue.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    BigTwoGame.playSound(R.sound.button, 1, 0L);

                    // While disabled the button acts as return and reports an exit with true; the
                    // click sound plays in both cases.
                    if (!mContinue.isDisabled()) {
                        if (mListener != null) {
                            mListener.onGameTotalContinue(mResponseMatchEnd);
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onGameTotalExit(true);
                        }
                    }
                }
            });
            continuePanel.addActor(mContinue);
            continuePanel.pack();
            MaskPanel continueEffect = new MaskPanel();
            Image image = new Image(Resources.getDrawable(R.region.shine));
            image.addAction(FunActions.forever(FunActions.sequence(FunActions.show(),
                    FunActions.moveTo(-image.getWidth(), -50f),
                    FunActions.moveTo(image.getWidth(), 0f, 0.5f),
                    FunActions.hide(), FunActions.delay(1f))));
            continueEffect.addActor(image);
            continueEffect.setMask(R.getPixel(new float[]
                    {0, 1,
                            0, 72,
                            277, 72,
                            0, 1,
                            277, 72,
                            277, 1}));
            continuePanel.addActor(continueEffect);

            continuePanel.setPosition(dialog.getWidth() - mContinue.getWidth() - R.getPixel(30), mCurrentPlayer.getY() + R.getPixel(25));
            addActor(continuePanel);
            mPositionShow.put(continuePanel, new Vector2(continuePanel.getX(), continuePanel.getY()));
            mPositionHide.put(continuePanel, new Vector2(continuePanel.getX(), -R.getPixel(400) - continuePanel.getHeight()));

            mCountDown = new ProgressBarCircle(Resources.getDrawable(R.region.loading_base),
                    Resources.getRegion(R.region.loading), null);
            mCountDown.setVisible(true);
            // Places the ring at the left edge of the continue panel, vertically centred on it.
            mCountDown.setPosition(continuePanel.getX(), continuePanel.getY()
                    + (continuePanel.getHeight() - mCountDown.getHeight()) / 2f);
            addActor(mCountDown);
            mPositionShow.put(mCountDown, new Vector2(mCountDown.getX(), mCountDown.getY()));
            mPositionHide.put(mCountDown, new Vector2(mCountDown.getX(), -R.getPixel(400) - mCountDown.getHeight()));

            mCDText = Resources.getRegions(R.regions.cd);
            mText = new Image(TextureUtil.atlasRegionToDrawable(mCDText.first()));
            // Centres the digit image inside the ring; it is added as the ring's child, so it
            // moves and fades with the ring.
            mText.setPosition((mCountDown.getWidth() - mText.getWidth()) / 2f, (mCountDown.getHeight() - mText.getHeight()) / 2f);
            mCountDown.addActor(mText);

            // Moves the ring to the top of the draw order, above the continue panel.
            mCountDown.toFront();

            // Sizes the group to its children before it is centred. The logo is added only after
            // this, so it does not count toward that size.
            pack();
            // Centres the dialog on the game screen, raised by 45 pixels.
            setPosition((Game.getWidth() - dialog.getWidth()) / 2f, (Game.getHeight() - dialog.getHeight()) / 2f + R.getPixel(45));
            // The dim image is a child, so its position is in group coordinates. Subtracting the
            // group's own x and y centres it on the screen rather than on the dialog.
            mDim.setPosition((Game.getWidth() - mDim.getWidth()) / 2f - getX(),
                    (Game.getHeight() - mDim.getHeight()) / 2f - getY());
            addActor(logo);

            // Starts every registered actor at its hidden position so the first show() slides it
            // in.
            for (Map.Entry<Actor, Vector2> entity : mPositionHide.entrySet()) {
                entity.getKey().setPosition(entity.getValue().x, entity.getValue().y);
            }
        }
    }

    public boolean isCountdownComplete() {
        return mCountdownComplete;
    }

    public void enableShare() {
        mShare.setDisabled(false);
    }

    public void show(Stage stage, ResponseMatchEnd responseMatchEnd, Map<String, Player> playerList) {
        show(stage, responseMatchEnd, playerList, BigTwoGame.getPlayer());
    }

    /**
     * Assigns scores and titles, chooses the continue or return state, adds the dialog to the
     * stage, and animates it in. With a null responseMatchEnd only the sound, the share reset and
     * the animation run, reusing the panel contents from the previous call.
     */
    public void show(Stage stage, ResponseMatchEnd responseMatchEnd, Map<String, Player> playerList, Player currentPlayer) {
        BigTwoGame.playSound(R.sound.win, 1, 0L);

        mShare.setDisabled(false);

        // Marks a countdown as pending; in an event lobby no timer is started, so it stays false
        // until stopTimer().
        mCountdownComplete = false;

        if (responseMatchEnd != null) {
            mResponseMatchEnd = responseMatchEnd;
            MatchScore score = responseMatchEnd.getResponseMatch().getMatchScore();
            Player player = null;
            long countDown = responseMatchEnd.getResponseReadyCountDown();
            // Indexes event statuses by player id; when the response has none, each panel gets a
            // null status.
            Map<String, EventPlayerStatus> playerStatusMap = new HashMap<>();
            if (responseMatchEnd.getResponseEventStatus() != null) {
                for (EventPlayerStatus status : responseMatchEnd.getResponseEventStatus()) {
                    playerStatusMap.put(status.getEventPlayerID(), status);
                }
            }
            List<Player> players = responseMatchEnd.getResponsePlayers();

            stage.addActor(this);
            toFront();

            List<GameTotalOpponent> opponents = new ArrayList<>();
            opponents.add(mOpponents_2);
            opponents.add(mOpponents_3);
            int index = 0;
            // The entry matching currentPlayer fills the player panel and picks the win or lose
            // title. Every other player fills the opponent slots in list order. Each player id
            // must be present in the score map, and each opponent id must be present in
            // playerList.
            for (Iterator<Player> iterator = players.iterator(); iterator.hasNext(); ) {
                player = iterator.next();
                if (player.getPlayerID().equals(currentPlayer.getPlayerID())) {
                    mCurrentPlayer.setPlayerScore(player, score.getScorePlayers().get(player.getPlayerID()),
                            playerStatusMap.get(player.getPlayerID()));
                    if (score.getScorePlayers().get(player.getPlayerID()).isScorePlayerWinner()) {
                        mDialogTitle.setText(Resources.getString(R.strings.label_you_win));
                    } else {
                        mDialogTitle.setText(Resources.getString(R.strings.label_you_lose));
                    }
                } else {
                    opponents.get(index).setPlayerScore(player, score.getScorePlayers().get(player.getPlayerID()),
                            playerStatusMap.get(player.getPlayerID()), playerList.get(player.getPlayerID()).getFinalDisplayRank());
                    index += 1;
                }
            }

            // Event lobbies get no countdown: the digit is hidden and continue is enabled only
            // while the event runs and the current player has more chips than the lobby's minimum
            // entry. For example, 1000 chips against a minimum of 1000 disables it, making it a
            // return button.
            if (responseMatchEnd.getResponseMatch().getMatchLobby().isLobbyEvent()) {
                mText.setVisible(false);
                if (responseMatchEnd.getResponseMatch().getMatchLobby().isEventOnGoing()) {
                    EventPlayerStatus currentEventPlayerStatus = null;
                    for (EventPlayerStatus status : responseMatchEnd.getResponseEventStatus()) {
                        if (status != null) {
                            if (status.getEventPlayerID().equals(currentPlayer.getPlayerID())) {
                                currentEventPlayerStatus = status;
                            }
                        }
                    }
                    if (currentEventPlayerStatus == null) {
                        mContinue.setDisabled(true);
                    } else if (currentEventPlayerStatus.getEventChip() > responseMatchEnd.getResponseMatch()
                            .getMatchLobby().getLobbyChipMinEnter()) {
                        mContinue.setDisabled(false);
                    } else {
                        mContinue.setDisabled(true);
                    }
                } else {
                    mContinue.setDisabled(true);
                }
                // A zero-alpha ring is skipped by the show animation below, so it stays at its
                // hidden position.
                mCountDown.getColor().a = 0f;
            } else {
                // Outside events, continue starts enabled and the timer runs for the countdown
                // given by the response.
                mContinue.setDisabled(false);
                mText.setVisible(true);
                mTimer.start(countDown);
                mCountDown.getColor().a = 1f;
            }
        }

        synchronized (mPositionShow) {
            // Each actor starts 0.1 s after the previous one. HashMap iteration order is not
            // fixed, so which actor moves first is not fixed either.
            float delay = 0.1f;
            mDim.clearActions();
            // Clears earlier actions so a hide() still in progress cannot finish after this and
            // hide the dim again.
            mDim.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(0.5f)));
            for (Map.Entry<Actor, Vector2> entity : mPositionShow.entrySet()) {
                if (entity.getKey().equals(mCountDown) && entity.getKey().getColor().a == 0f) {
                    continue;
                }
                // Clears any running hide so its trailing hide action cannot run after the actor
                // has slid in.
                entity.getKey().clearActions();
                entity.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(),
                        FunActions.moveTo(entity.getValue().x, entity.getValue().y, 0.5f, Interpolation.exp5))));
                delay += 0.1f;
            }

            super.show();
        }
    }

    /**
     * Mirrors show(): fades the dim out and slides each actor to its hidden position with the same
     * 0.1 s stagger, hiding it once it arrives.
     */
    @Override
    public void hide() {
        synchronized (mPositionShow) {
            float delay = 0.1f;
            mDim.clearActions();
            mDim.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));
            for (Map.Entry<Actor, Vector2> entity : mPositionHide.entrySet()) {
                entity.getKey().clearActions();
                entity.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.moveTo(entity.getValue().x, entity.getValue().y, 0.5f, Interpolation.exp5), FunActions.hide())));
                delay += 0.1f;
            }

            super.hide();
        }
    }

    /**
     * Ends the countdown early with the same result as onFinish: continue becomes return and the
     * ring is hidden. It also sets the ring's progress with equal total and remaining values.
     */
    public synchronized void stopTimer() {
        mContinue.setDisabled(true);
        mCountdownComplete = true;
        mTimer.stop();
        mCountDown.setTimeProgress(1, 1);
    }

    @Override
    public synchronized void onTick(final CountDownTimer timer) {
        // Scene actors are changed on the render thread by posting this work through
        // Gdx.app.postRunnable.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Rounds the remaining time up to seconds and clamps it to the frame range. With
                // five frames, a result of 9 shows frame 4 and a negative result shows frame 0.
                int index = (int) Math.ceil(timer.getRemainingTime() / 1000L);
                index = Math.max(0, index);
                index = Math.min(index, mCDText.size - 1);

                mCountDown.setTimeProgress(timer.getCountDownTime(), timer.getRemainingTime());
                mText.setDrawable(TextureUtil.atlasRegionToDrawable(mCDText.get(index)));
            }
        });
    }

    /**
     * Disabling continue turns it into return and hides the ring through the override above, and
     * isCountdownComplete() then reports true.
     */
    @Override
    public synchronized void onFinish(CountDownTimer timer) {
        mContinue.setDisabled(true);
        mCountdownComplete = true;
    }

    /**
     * Callbacks for the dialog's three actions. onGameTotalContinue receives the response stored
     * by the last show() that had one.
     */
    public interface Listener {
        void onGameTotalExit(boolean isEventComplete);

        void onGameTotalContinue(ResponseMatchEnd responseMatchEnd);

        void onGameTotalShare();
    }
}
