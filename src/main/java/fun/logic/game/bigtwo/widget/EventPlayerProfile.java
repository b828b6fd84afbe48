/*
 * Builds and drives a profile bar for an event lobby: a background, the player thumbnail, level
 * and name, a row of chips, gems and energy, and an event countdown timer. initialize must run
 * before any other update method, because it creates every child widget those methods touch.
 * updateEventStatus sets the chip target and updatePlayer sets the gem target. When a target
 * differs from the shown value, a floating +/- label is spawned and draw then steps the shown
 * value toward the target on each frame. The energy row's own countdown calls checkEnergy again
 * when it finishes, so the energy display refreshes itself after each interval.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.util.AsyncTask;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.Energy;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.model.EventPlayerStatus;
import fun.logic.game.bigtwo.logic.model.Player;

import org.jetbrains.annotations.NotNull;

public class EventPlayerProfile extends PanelLayout {

    /**
     * Static, so it is shared by every instance and reassigned on each initialize call; the last
     * call wins.
     */
    private static Array<TextureAtlas.AtlasRegion> mCountDownNumbers = null;

    private ThumbnailWidget mThumbnail = null;
    private ImageLabel mLevel = null;
    private ImageLabel mName = null;
    /**
     * Player from the most recent updatePlayer call. Animated updates of both chips and gems use
     * it as the starting value.
     */
    private Player mLastPlayerInfo = null;
    /**
     * The target fields are where draw stops; the current fields are what is shown and are stepped
     * toward the targets in draw.
     */
    private double mTargetChip = 0;
    private long mTargetGems = 0;
    private double mCurrentChip = 0;
    private long mCurrentGems = 0;
    /**
     * Seconds spent animating since updatePlayer last reset it to zero; draw scales each step by
     * it.
     */
    private float mAnimateTime = 0;
    private EventPlayerProfile.Row mChip2 = null;
    private EventPlayerProfile.Row mGems2 = null;
    private ProgressRow mEnergy2 = null;
    private HorizontalGroup mHorizontalGroup = null;

    private CountDownWidget mCountDownTimer = null;
    private ImageLabel mTimerLabel = null;
    private GameConfig.Lobby mEvent = null;

    /**
     * Becomes true only at the end of initialize, so callers can tell whether the child widgets
     * exist yet.
     */
    private boolean mInitialize = false;

    public boolean isInitialize() {
        return mInitialize;
    }

    /**
     * Creates and positions all child actors and then refreshes the energy row. It must complete
     * before checkEnergy, updateEventStatus or updatePlayer is called, since those read fields
     * that start as null.
     */
    public void initialize( final Player aPlayer ) {
        mCountDownNumbers = Resources.getRegions(R.regions.event_profile_no);
        Image bg = new Image(Resources.getNinePatch(R.region.mainmenu_bottombar));
        bg.setSize(R.getPixel(1600), R.getPixel(90));
        // Centres the 1600-pixel bar horizontally on the screen width.
        bg.setX((Game.getWidth() - R.getPixel(1600)) / 2);
        Image frame = new Image(Resources.getDrawable(R.region.mainmenu_frame));
        frame.setPosition(R.getPixel(18), R.getPixel(18));
        mThumbnail = new ThumbnailWidget(Resources.getDrawable(R.region.mainmenu_thumbnail), Resources
                .getDrawable(R.region.mainmenu_female_thumbnail));
        // Centres the thumbnail inside the frame, so a thumbnail smaller than the frame shows an
        // equal border on each side.
        mThumbnail.setPosition(frame.getX() + (frame.getWidth() - mThumbnail.getWidth()) / 2.0f, frame.getY()
                + (frame.getHeight() - mThumbnail.getHeight()) / 2.0f);
        mLevel = new ImageLabel("1", 24, Color.BLACK.toIntBits(), false, false);
        mLevel.pack();
        mLevel.setAlignment(Align.center);
        mLevel.setPosition(R.getPixel(120) + (R.getPixel(37) - mLevel.getWidth()) / 2.0f, R.getPixel(29));

        mName = new ImageLabel(aPlayer.getPlayerName(), 36, Color.WHITE.toIntBits(), false, true);
        mName.setTouchable(Touchable.disabled);
        mName.setPosition(R.getPixel(185), R.getPixel(90));

        // Order of addActor sets draw order: the frame is added after the thumbnail so it is drawn
        // over the thumbnail's edges.
        addActor(bg);
        addActor(mThumbnail);
        addActor(frame);
        addActor(mLevel);
        addActor(mName);

        mHorizontalGroup = new HorizontalGroup();
        mChip2 = new Row(Resources.getDrawable(R.region.mainmenu_gold_chips), Resources.getNinePatch(R.region.mainmenu_newbar), R.getPixel(240), R.getPixel(55), R
                .getPixel(10), 0, false, new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked( InputEvent event, float x, float y ) {
                Toast.show(getStage(), Resources.getString(R.strings.label_chips));
            }
        }, null);
        mHorizontalGroup.addActor(mChip2);
        mGems2 = new Row(Resources.getDrawable(R.region.mainmenu_gems), Resources.getNinePatch(R.region.mainmenu_newbar), R.getPixel(200), R.getPixel(55), R
                .getPixel(10), 0, false, new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked( InputEvent event, float x, float y ) {
                Toast.show(getStage(), Resources.getString(R.strings.label_gems));
            }
        }, null);
        mHorizontalGroup.addActor(mGems2);

        mEnergy2 = new ProgressRow(Resources.getDrawable(R.region.mainmenu_fullenergy), Resources.getNinePatch(R.region.mainmenu_newbar), Resources.getNinePatch(R.region.mainmenu_energybar), R
                .getPixel(125), R.getPixel(55), 0, 0, new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked( InputEvent event, float x, float y ) {
                Toast.show(getStage(), Resources.getString(R.strings.label_current_energy));
            }
        });
        mHorizontalGroup.addActor(mEnergy2);
        mHorizontalGroup.pack();
        // Puts the stat row 10 pixels right of the frame and centres it vertically within the
        // background bar.
        mHorizontalGroup.setPosition(R.getPixel(10) + frame.getX() + frame.getWidth(), (bg.getHeight() - mHorizontalGroup.getHeight()) / 2.0f);
        addActor(mHorizontalGroup);
        pack();

        mCountDownTimer = new CountDownWidget(Resources.getRegions(R.regions.event_profile_no), Resources.getDrawable(R.region.event_profile_date_bg), 24, R.getPixel(16), R.getPixel(6), Color.WHITE.toIntBits());
        mCountDownTimer.pack();
        // Right-aligns the event timer 24 pixels from the screen's right edge, slightly above the
        // stat row's base.
        mCountDownTimer.setPosition(Game.getWidth() - mCountDownTimer.getWidth() - R.getPixel(24), mHorizontalGroup.getY() + R.getPixel(12));
        mTimerLabel = new ImageLabel(Resources.getString(R.strings.label_timer_on), 18);
        mTimerLabel.setPosition(mCountDownTimer.getX(), mCountDownTimer.getY() + mCountDownTimer.getHeight() - R.getPixel(10));
        addActor(mTimerLabel);
        addActor(mCountDownTimer);

        // Needs mEnergy2, which is why it runs only after the energy row has been built.
        checkEnergy();
        mInitialize = true;
    }

    public void checkEnergy() {
        // Unlimited energy counts as active while the current time has not passed its stored time.
        // In that case the bar is full, the label shows "--" and the countdown runs to the expiry.
        if (BigTwoGame.getPlayer().getPlayerUnlimitedEnergy() != null && System.currentTimeMillis() <= BigTwoGame.getPlayer().getPlayerUnlimitedEnergy().getTime()) {
            mEnergy2.updateIcon(Resources.getDrawable(R.region.mainmenu_fullenergy));
            mEnergy2.updateProgress(100.0f);
            mEnergy2.update("--");
            final long interval = BigTwoGame.getPlayer().getPlayerUnlimitedEnergy().getTime() - System.currentTimeMillis();
            // The countdown is set and started after a 100 ms delay on the game thread pool. The
            // remaining time is measured before that delay.
            AsyncTask.delay(BigTwoGame.getThreadPool(), 100, new Runnable() {
                @Override
                public void run() {
                    mEnergy2.getCountDown().setTimeLeft(interval);
                    mEnergy2.getCountDown().startCountDown();
                }
            });
        } else {
            // With normal energy, a countdown runs only when getNextEnergyInterval reports a
            // positive wait; otherwise the countdown text is left untouched.
            final long interval = Energy.getNextEnergyInterval();
            if (interval > 0) {
                AsyncTask.delay(BigTwoGame.getThreadPool(), 100, new Runnable() {
                    @Override
                    public void run() {
                        mEnergy2.getCountDown().setTimeLeft(interval);
                        mEnergy2.getCountDown().startCountDown();
                    }
                });
            }
            // The bar's scale uses the larger of the two caps, but the label text at the end shows
            // Energy.getEnergyCap. The two can differ when the player's cap is higher.
            float baseMaxEnergy = Math.max(Energy.getEnergyCap(), BigTwoGame.getPlayer().getPlayerEnergyCap());
            float baseCurrentEnergy = Energy.getEnergyLevel();

            float percentage = ((float) baseCurrentEnergy / baseMaxEnergy) * 100.0f;
            // Thresholds are strict. For example, 9 of 10 gives exactly 90 percent, so it shows
            // the half icon, and 3 of 10 gives 30 percent, so it shows the red icon.
            if (percentage > 90) {
                mEnergy2.updateIcon(Resources.getDrawable(R.region.mainmenu_fullenergy));
            } else if (percentage > 30) {
                mEnergy2.updateIcon(Resources.getDrawable(R.region.mainmenu_halfenergy));
            } else {
                mEnergy2.updateIcon(Resources.getDrawable(R.region.mainmenu_redenergy));
            }

            mEnergy2.updateProgress(percentage);
            mEnergy2.update(Energy.getEnergyLevel() + "/" + Energy.getEnergyCap());

        }
    }

    public void updateEventStatus( EventPlayerStatus aEventPlayerState, GameConfig.Lobby event ) {
        updateEventStatus(aEventPlayerState, event, false);
    }

    /**
     * A null event leaves the timer as it was. A null status is replaced by an empty one for the
     * local player ID.
     */
    public void updateEventStatus( EventPlayerStatus aEventPlayerState, GameConfig.Lobby event, boolean animate ) {
        mEvent = event;
        if (mEvent != null) {
            mCountDownTimer.setTimeLeft(event.getCountDownTime());
            mCountDownTimer.startCountDown();
        }
        if (aEventPlayerState == null) aEventPlayerState = new EventPlayerStatus("", BigTwoGame.getPlayer().getPlayerID());
        mTargetChip = aEventPlayerState.getEventChip();
        // When animating after a previous updatePlayer, counting starts from that player's chip
        // value. Otherwise the new chip value is shown at once and no floating label appears.
        if (animate && mLastPlayerInfo != null) {
            mCurrentChip = mLastPlayerInfo.getPlayerChip();
        } else {
            mCurrentChip = aEventPlayerState.getEventChip();
        }
        setChip(mCurrentChip);
        if (mTargetChip != mCurrentChip) {
            String str;
            if (mTargetChip > mCurrentChip) {
                // For example, current 1000 and target 1500 give "+" followed by the formatted
                // 500, drawn in green.
                str = "+" + NumberFormat.format(mTargetChip - mCurrentChip);
            } else {
                str = "-" + NumberFormat.format(mCurrentChip - mTargetChip);
            }
            Color cl = mTargetChip > mCurrentChip ? Color.GREEN : Color.RED;

            ImageLabel lb = new ImageLabel(str, 32, cl.toIntBits(), true, true);
            lb.pack();
            // The label is a child of this panel, not of the row group, so the group's X is added
            // to the row's X. The label is then centred over the chip row and shifted 30 pixels
            // right.
            lb.setPosition(30.0f + mHorizontalGroup.getX() + mChip2.getX() + (mChip2.getWidth() - lb.getWidth()) / 2.0f, mChip2.getY() + (mChip2.getHeight() - lb.getHeight()) / 2);
            addActor(lb);
            lb.clearActions();
            // The label rises 150 pixels over 1.5 seconds while fading over 3 seconds. The removal
            // step runs only after both of these finish, so the label removes itself.
            lb.addAction(
                    FunActions.sequence(
                            FunActions.parallel(
                                    FunActions.moveTo(lb.getX(), lb.getY() + R.getPixel(150), 1.5f),
                                    FunActions.fadeOut(3.0f)
                            ),
                            FunActions.removeActor()
                    )
            );
        }
    }

    public void updatePlayer( Player aPlayer ) {
        updatePlayer(aPlayer, false);
    }

    /**
     * Re-checks energy on each call, then sets the gem target, the name, the level and the
     * thumbnail.
     */
    public void updatePlayer( final Player aPlayer, boolean animate ) {
        checkEnergy();
        mTargetGems = aPlayer.getPlayerGems();
        // Same start rule as for chips: animate from the last player's gems, or jump straight to
        // the new value.
        if (animate && mLastPlayerInfo != null) {
            mCurrentGems = mLastPlayerInfo.getPlayerGems();
        } else {
            mCurrentGems = aPlayer.getPlayerGems();
        }

        if (aPlayer.getPlayerID().equals(BigTwoGame.getPlayer().getPlayerID())) {
            // Only the local player's pending name, when one is set, is shown in place of the
            // stored name.
            mName.setText(aPlayer.getPlayerNamePending() == null ? aPlayer.getPlayerName() : aPlayer.getPlayerNamePending());
        } else {
            mName.setText(aPlayer.getPlayerName());
        }
        mLevel.setText("" + aPlayer.getPlayerLevel());
        setGems(mCurrentGems);

        if (aPlayer.getPlayerID().equals(BigTwoGame.getPlayer().getPlayerID())) {
            // The flag passed to the thumbnail is true only when the given player is the local
            // player.
            mThumbnail.update(aPlayer, true);
        } else {
            mThumbnail.update(aPlayer, false);
        }
        if (mTargetGems != mCurrentGems) {
            String str;
            if (mTargetGems > mCurrentGems) {
                str = "+" + NumberFormat.format(mTargetGems - mCurrentGems);
            } else {
                str = "-" + NumberFormat.format(mCurrentGems - mTargetGems);
            }
            Color cl = mTargetGems > mCurrentGems ? Color.GREEN : Color.RED;

            ImageLabel lb = new ImageLabel(str, 32, cl.toIntBits(), true, true);
            lb.pack();
            lb.setPosition(30.0f + mHorizontalGroup.getX() + mGems2.getX() + (mGems2.getWidth() - lb.getWidth()) / 2.0f, mGems2.getY() + (mGems2.getHeight() - lb.getHeight()) / 2);
            addActor(lb);
            lb.clearActions();
            lb.addAction(
                    FunActions.sequence(
                            FunActions.parallel(
                                    FunActions.moveTo(lb.getX(), lb.getY() + R.getPixel(150), 1.5f),
                                    FunActions.fadeOut(3.0f)
                            ),
                            FunActions.removeActor()
                    )
            );
        }
        // Restarts the animation clock that draw uses, and remembers this player as the start
        // point for the next animated update.
        mAnimateTime = 0;
        mLastPlayerInfo = aPlayer;
    }

    private void setChip( double chip ) {
        mChip2.update(NumberFormat.format(chip));
    }

    private void setGems( long gems ) {
        mGems2.update(NumberFormat.format(gems));
    }

    @Override
    public void draw( Batch batch, float parentAlpha ) {
        // Step the shown chip and gem counts toward their targets
        if (mTargetChip != mCurrentChip || mTargetGems != mCurrentGems) {
            // Length of the animation in seconds. Once mAnimateTime reaches it, a step covers the
            // whole remaining gap.
            int ANIMATE_DURATION = 3;
            long inc;
            if (mTargetChip != mCurrentChip) {
                // The step is the remaining gap times elapsed seconds over 3, truncated to a whole
                // number. For example, gap 300 after 0.5 s gives a step of 300 × 0.5 / 3 = 50. The
                // gap shrinks while the time grows, so steps speed up toward the end.
                inc = (long) ((float) (mTargetChip - mCurrentChip) * mAnimateTime / ANIMATE_DURATION);
                double newValue = mCurrentChip + inc;
                if (mTargetChip > mCurrentChip) {
                    // On the first frame the time is zero, and small gaps truncate to zero, so at
                    // least one unit is forced; otherwise the value could stall.
                    if (inc == 0) newValue += 1;
                    // Clamping to the target means the value never overshoots, and it stops the
                    // animation when the two become equal.
                    mCurrentChip = (newValue > mTargetChip) ? mTargetChip : newValue;
                } else {
                    if (inc == 0) newValue -= 1;
                    mCurrentChip = (newValue < mTargetChip) ? mTargetChip : newValue;
                }
                setChip(mCurrentChip);
            }
            if (mTargetGems != mCurrentGems) {
                // Same stepping rule as chips, done in long arithmetic for gems.
                inc = (long) ((float) (mTargetGems - mCurrentGems) * mAnimateTime / ANIMATE_DURATION);
                long newValue = mCurrentGems + inc;
                if (mTargetGems > mCurrentGems) {
                    if (inc == 0) newValue += 1;
                    mCurrentGems = (newValue > mTargetGems) ? mTargetGems : newValue;
                } else {
                    if (inc == 0) newValue -= 1;
                    mCurrentGems = (newValue < mTargetGems) ? mTargetGems : newValue;
                }
                setGems(mCurrentGems);
            }
            // Unscaled seconds since the last frame; the clock advances only while some value is
            // still animating.
            mAnimateTime += Gdx.graphics.getRawDeltaTime();
        }

        // Children are drawn after the values are stepped, so the labels show this frame's
        // numbers.
        super.draw(batch, parentAlpha);
    }

    /**
     * A stat row: an icon overlapping the left end of a nine-patch bar, with a centred numeric
     * label and an optional add button at the right end.
     */
    public class Row extends PanelLayout {
        public Image mIcon = null;
        public Label mLabel = null;

        public Row( @NotNull Drawable icon, @NotNull NinePatch background, int width, int height, int labelXOffset, int labelYOffset, boolean showButton, ClickListener aIconListener, ClickListener aButtonListener ) {
            mIcon = new Image(icon);
            mIcon.addListener(aIconListener);
            Image bg = new Image(background);
            bg.setWidth(width);
            bg.setHeight(height);
            // The bar starts at half the icon's width, so the icon covers the bar's left end, and
            // it is centred vertically on the icon.
            bg.setPosition(mIcon.getWidth() / 2.0f, (mIcon.getHeight() - bg.getHeight()) / 2.0f);
            mLabel = new Label("0", Resources.getLableStyle(R.bitmapFont.font_number_24, Color.WHITE));
            mLabel.pack();
            mLabel.setAlignment(Align.center);
            // Centres the label in the bar and then applies the given offsets. The label's packed
            // size comes from the text "0", so longer text is placed from that first size.
            mLabel.setPosition(labelXOffset + bg.getX() + (bg.getWidth() - mLabel.getWidth()) / 2.0f, labelYOffset + bg.getY() + (bg.getHeight() - mLabel.getHeight()) / 2.0f);

            addActor(bg);
            addActor(mIcon);
            addActor(mLabel);

            // With a button, the label is re-centred in the width left of the button. For example,
            // a 240-pixel bar, a 40-pixel button and a 60-pixel label put the label 70 pixels past
            // the bar's start, plus the offset.
            if (showButton) {
                Button btn = new Button(Resources.getDrawable(R.region.mainmenu_btn_unitbar_add), Resources.getDrawable(R.region.mainmenu_btn_unitbar_add_down));
                btn.setPosition(bg.getX() + bg.getWidth() - btn.getWidth(), bg.getY());
                btn.addListener(aButtonListener);
                addActor(btn);
                mLabel.setPosition(labelXOffset + bg.getX() + (bg.getWidth() - btn.getWidth() - mLabel.getWidth()) / 2.0f, labelYOffset + bg.getY() + (bg.getHeight() - mLabel.getHeight()) / 2.0f);
            }
            pack();
        }

        public void update( String text ) {
            mLabel.setText(text);
        }
    }

    /**
     * An energy row: an icon, a background bar, a fill image whose width follows a percentage, a
     * value label, and a countdown text shown above the bar.
     */
    public class ProgressRow extends PanelLayout {
        public Image mIcon = null;
        public Label mLabel = null;
        public Image mSurface = null;
        /**
         * Full width of the fill at 100 percent, taken from the width passed in.
         */
        public int mBGWidth = 0;
        public CountDownTextWidget mCountDown = null;

        public ProgressRow( @NotNull Drawable icon, @NotNull NinePatch background, @NotNull NinePatch surface, int width, int height, int labelXOffset, int labelYOffset, ClickListener aIconListener ) {
            mIcon = new Image(icon);
            mIcon.addListener(aIconListener);
            mBGWidth = width;

            // An empty image of the given height, centred vertically on the icon, that sets the
            // row's vertical extent.
            Image pl = new Image();
            pl.setHeight(height);
            pl.setPosition(0, (mIcon.getHeight() - height) / 2.0f);
            addActor(pl);

            Image bg = new Image(background);
            bg.setWidth(width);
            bg.setHeight(R.getPixel(30));
            // The bar is a fixed 30 pixels tall, sits 10 pixels up, and starts at half the icon's
            // width like Row.
            bg.setPosition(mIcon.getWidth() / 2.0f, R.getPixel(10));

            mLabel = new Label("0", Resources.getLableStyle(R.bitmapFont.font_number_24, Color.WHITE));
            mLabel.pack();
            mLabel.setAlignment(Align.center);
            mLabel.setPosition(labelXOffset + bg.getX() + (bg.getWidth() - mLabel.getWidth()) / 2.0f, labelYOffset + bg.getY() + (bg.getHeight() - mLabel.getHeight()) / 2.0f);

            addActor(bg);
            // The fill is drawn over the bar at the same position. Its width is set only by
            // updateProgress.
            mSurface = new Image(surface);
            mSurface.setHeight(bg.getHeight());
            mSurface.setPosition(bg.getX(), bg.getY());
            addActor(mSurface);
            addActor(mIcon);
            addActor(mLabel);

            mCountDown = new CountDownTextWidget("00:00:00", Resources.getLableStyle(R.bitmapFont.font_number_24, Color.WHITE));
            // The countdown sits just above the fill, starting 10 pixels left of the icon's right
            // edge.
            mCountDown.setPosition(mIcon.getX() + mIcon.getWidth() - R.getPixel(10), mSurface.getY() + mSurface.getHeight());
            // The countdown hides itself when it reaches zero.
            mCountDown.setHideIfZero(true);
            mCountDown.setListener(new CountDownTextWidget.Listener() {
                @Override
                public void onFinish() {
                    // When it finishes, checkEnergy runs again. That refreshes the icon, fill and
                    // label and may start the next interval's countdown.
                    checkEnergy();
                }
            });
            addActor(mCountDown);
            pack();
        }

        public CountDownTextWidget getCountDown() {
            return mCountDown;
        }

        public void updateProgress( float aPercentage ) {
            // Scales the full width by the percentage. For example, 50 percent of a 125-pixel bar
            // gives 62.5 pixels, and 100 gives the full width.
            float w = (aPercentage / 100.0f) * mBGWidth;
            mSurface.setWidth(w);
        }

        public void updateIcon( Drawable aLevel ) {
            mIcon.setDrawable(aLevel);
        }

        public void update( String aLabel ) {
            mLabel.setText(aLabel);
        }

        @Override
        public void dispose() {
            // Stops the running countdown so its finish callback does not fire after disposal.
            mCountDown.stopCountDown();
        }
    }
}
