/*
 * Shows a player's summary on the main menu: an avatar frame with level and name, and a horizontal
 * strip of bars for trophies, chips, gems, experience and energy. initialize(Player) builds every
 * child actor, so it must run once before updatePlayer or checkEnergy, and isInitialize reports
 * whether it has. updatePlayer sets the target chip and gem values and spawns floating gain or
 * loss labels for changes against the previously shown player. Each draw call then steps the
 * displayed chip and gem counters toward their targets. checkEnergy reads the global player's
 * energy and starts the energy row's countdown, which calls checkEnergy again when it finishes.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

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
import fun.logic.game.bigtwo.logic.model.Level;
import fun.logic.game.bigtwo.logic.model.Player;

import org.jetbrains.annotations.NotNull;

public class MainMenuPlayerProfile extends PanelLayout {
    /**
     * Callbacks for the profile's clickable parts; when the profile is built with a null listener,
     * the thumbnail frame takes no clicks and the gems row gets no add button.
     */
    public interface Listener {
        void onEdit();

        void onChangeRanking();

        void onTopup();
    }

    /**
     * An icon over a bar whose filled surface is sized as a percentage of the bar, with a centred
     * label and an optional countdown; it is an inner class so the countdown can call the
     * enclosing profile's checkEnergy.
     */
    public class ProgressRow extends PanelLayout {
        @Override
        public void dispose() {
            // mCountDown is always created by the constructor, so it is non-null here.
            mCountDown.stopCountDown();
        }

        public Image mIcon = null;
        public Label mLabel = null;
        public Image mSurface = null;
        /**
         * Full bar width, treated as 100% by updateProgress.
         */
        public int mBGWidth = 0;
        public CountDownTextWidget mCountDown = null;

        public CountDownTextWidget getCountDown() {
            return mCountDown;
        }

        public ProgressRow(@NotNull Drawable icon, @NotNull NinePatch background, @NotNull NinePatch surface,
                           int width, int height, int labelXOffset, int labelYOffset, ClickListener iconListener,
                           boolean showCountDown) {
            mIcon = new Image(icon);
            mIcon.addListener(iconListener);
            mBGWidth = width;
            // This invisible image gives the row a height of at least `height`, centred on the
            // icon's vertical middle, so pack() makes the row as tall as a Row built with the same
            // height.
            Image empty = new Image();
            empty.setHeight(height);
            empty.setPosition(0, (mIcon.getHeight() - height) / 2);
            addActor(empty);
            Image bg = new Image(background);
            bg.setWidth(width);
            // The bar height is fixed at 30 scaled pixels whatever `height` is passed.
            bg.setHeight(R.getPixel(30));
            // Unless the width is exactly 100, the bar starts at the icon's horizontal middle and
            // 10 scaled pixels up, so the icon overlaps its left end; with 100 it stays at the
            // origin.
            if (width != 100)
                bg.setPosition(mIcon.getWidth() / 2, R.getPixel(10));
            // The wide placeholder text is packed first so the label's width is measured for large
            // numbers; later texts are centred inside that width by Align.center.
            mLabel = new Label("100,000,000", Resources.getLableStyle(R.bitmapFont.font_number_18,
                    Color.WHITE));
            mLabel.pack();
            mLabel.setAlignment(Align.center);
            // Centres the label on the bar, then shifts it by the offsets; e.g. a 110-px bar at x
            // 20 with a 60-px label and offset 0 gives x 20 + 25 = 45.
            mLabel.setPosition(labelXOffset + bg.getX() + (bg.getWidth() - mLabel.getWidth()) / 2,
                    labelYOffset + bg.getY() + (bg.getHeight() - mLabel.getHeight()) / 2);
            // Children draw in the order added, so the bar is under the fill surface, which is
            // under the icon and label.
            addActor(bg);
            mSurface = new Image(surface);
            mSurface.setHeight(bg.getHeight());
            mSurface.setPosition(bg.getX(), bg.getY());
            addActor(mSurface);
            addActor(mIcon);
            addActor(mLabel);
            mCountDown = new CountDownTextWidget("00:00:00", Resources.getLableStyle(R.bitmapFont.font_number_18,
                    Color.WHITE));
            // The countdown sits just right of the icon, above the top edge of the bar.
            mCountDown.setPosition(mIcon.getX() + mIcon.getWidth(), mSurface.getY() + mSurface.getHeight());
            mCountDown.setHideIfZero(true);
            // When the countdown ends, energy is rechecked, which starts the countdown again for
            // the next interval if there is one.
            mCountDown.setListener(new CountDownTextWidget.Listener() {
                @Override
                public void onFinish() {
                    checkEnergy();
                }
            });
            // The countdown is always built and given its listener, but only shown when requested.
            if (showCountDown) {
                addActor(mCountDown);
            }
            pack();
        }

        /**
         * Percent is in 0 to 100; e.g. 45 on a 110-px bar gives a 49.5-px fill. Values are not
         * clamped, so anything above 100 or below 0 passes straight through.
         */
        public void updateProgress(float percent) {
            float width = percent / 100 * mBGWidth;
            mSurface.setWidth(width);
        }

        public void updateIcon(Drawable drawable) {
            mIcon.setDrawable(drawable);
        }

        public void update(String text) {
            mLabel.setText(text);
        }
    }

    /**
     * An icon over a fixed-size bar with a centred number label and, optionally, an add button at
     * the bar's right end.
     */
    public class Row extends PanelLayout {
        public Image mIcon = null;
        public Label mLabel = null;
        public Button mButton = null;

        public Row(@NotNull Drawable icon, @NotNull NinePatch background, int width, int height, int labelXOffset,
                   int labelYOffset, boolean showAdd, ClickListener iconListener, ClickListener addButtonListener) {
            mIcon = new Image(icon);
            mIcon.addListener(iconListener);
            Image bg = new Image(background);
            bg.setWidth(width);
            bg.setHeight(height);
            // The bar starts at the icon's horizontal middle and is centred vertically on the
            // icon.
            bg.setPosition(mIcon.getWidth() / 2, (mIcon.getHeight() - bg.getHeight()) / 2);
            mLabel = new Label("0", Resources.getLableStyle(R.bitmapFont.font_number_18, Color.WHITE));
            mLabel.pack();
            mLabel.setAlignment(Align.center);
            mLabel.setPosition(labelXOffset + bg.getX() + (bg.getWidth() - mLabel.getWidth()) / 2, labelYOffset + bg
                    .getY() + (bg.getHeight() - mLabel.getHeight()) / 2);
            addActor(bg);
            addActor(mIcon);
            addActor(mLabel);
            // The add button is right-aligned inside the bar, and the label is recentred over the
            // space left of the button.
            if (showAdd) {
                mButton = new Button(Resources.getDrawable(R.region.mainmenu_btn_unitbar_add),
                        Resources.getDrawable(R.region.mainmenu_btn_unitbar_add_down));
                mButton.setPosition(bg.getX() + bg.getWidth() - mButton.getWidth(), bg.getY());
                mButton.addListener(addButtonListener);
                addActor(mButton);
                mLabel.setPosition(labelXOffset + bg.getX() + (bg.getWidth() - mButton.getWidth() - mLabel.getWidth())
                                / 2,
                        labelYOffset + bg.getY() + (bg.getHeight() - mLabel.getHeight()) / 2);
            }
            pack();
        }

        /**
         * Has no effect on rows built without the add button.
         */
        public void setMoreIcon(Drawable up, Drawable down) {
            if (mButton != null) {
                mButton.getStyle().up = up;
                mButton.getStyle().down = down;
            }
        }

        public void setIcon(Drawable drawable) {
            mIcon.setDrawable(drawable);
        }

        public void update(String text) {
            mLabel.setText(text);
        }
    }

    private ThumbnailWidget mThumbnail = null;
    private ImageLabel mName = null;
    private ImageLabel mLevel = null;
    /**
     * The player passed to the last updatePlayer call; the source of the previous values that the
     * floating change labels compare against.
     */
    private Player mLastPlayerInfo = null;
    /**
     * Real values from the latest player; draw moves the displayed mCurrentChip and mCurrentGems
     * toward these.
     */
    private double mTargetChip = 0;
    private long mTargetGems = 0;
    private double mCurrentChip = 0;
    private long mCurrentGems = 0;
    /**
     * Seconds since the last updatePlayer call, advanced in draw only while a counter is still
     * moving; it makes each step a growing share of the remaining gap.
     */
    private float mAnimateTime = 0;
    private Listener mListener = null;
    private Row mRank = null;
    private Row mChip2 = null;
    private Row mGems2 = null;
    private ProgressRow mLevel2 = null;
    private ProgressRow mEnergy2 = null;
    private HorizontalGroup mHorizontalGroup = null;
    private boolean mInitialize = false;
    private Image background = null;

    public MainMenuPlayerProfile(Listener listener) {
        mListener = listener;
    }

    public boolean isInitialize() {
        return mInitialize;
    }

    public void initialize(Player player) {
        // The background is centred as if it were 1600 scaled pixels wide and pushed down so only
        // its top 120 scaled pixels rise above the panel's bottom edge.
        background = new Image(Resources.getTexture(R.texture.bronze_bg_bottom));
        background.setX((Game.getWidth() - R.getPixel(1600)) / 2);
        background.setY(-(background.getHeight() - R.getPixel(120)));

        Image thumbnailFrame = new Image(Resources.getDrawable(R.region.mainmenu_frame));
        thumbnailFrame.setPosition(R.getPixel(18), R.getPixel(18));
        // The frame only becomes clickable, with the settings frame art, when a listener exists.
        if (mListener != null) {
            thumbnailFrame.setDrawable(Resources.getDrawable(R.region.mainmenu_setting_frame));
            thumbnailFrame.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    mListener.onEdit();
                }
            });
        }
        mThumbnail = new ThumbnailWidget(Resources.getDrawable(R.region.mainmenu_thumbnail),
                Resources.getDrawable(R.region.mainmenu_female_thumbnail));
        // The thumbnail is centred in the frame and added before it, so the frame draws on top.
        mThumbnail.setPosition(thumbnailFrame.getX() + (thumbnailFrame.getWidth() - mThumbnail.getWidth()) / 2,
                thumbnailFrame.getY() + (thumbnailFrame.getHeight() - mThumbnail.getHeight()) / 2);
        mLevel = new ImageLabel("1", 24, Color.BLACK.toIntBits(), false, false);
        mLevel.setAlignment(Align.center);
        // Centres the level number in a 37-px slot starting at x 125 (scaled).
        mLevel.setPosition(R.getPixel(125) + (R.getPixel(37) - mLevel.getWidth()) / 2, R.getPixel(29));

        mName = new ImageLabel(player.getPlayerName(), 36, Color.WHITE.toIntBits(), false, true);
        // The name takes no touches, so clicks land on whatever lies beneath it.
        mName.setTouchable(Touchable.disabled);
        mName.setPosition(R.getPixel(185), R.getPixel(90));
        addActor(background);
        addActor(mThumbnail);
        addActor(thumbnailFrame);
        addActor(mLevel);
        addActor(mName);
        mHorizontalGroup = new HorizontalGroup();
        // Trophy row: 200 by 55 scaled pixels, label moved 15 to the right, no add button; a click
        // asks the listener to change ranking.
        mRank = new Row(Resources.getDrawable(R.region.mainmenu_trophy), Resources.getNinePatch(R.region
                .mainmenu_newbar), R.getPixel(200), R.getPixel(55), R.getPixel(15), 0, false,
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if (mListener != null)
                            mListener.onChangeRanking();
                    }
                }, null);
        mHorizontalGroup.addActor(mRank);
        mChip2 = new Row(Resources.getDrawable(R.region.mainmenu_chip), Resources.getNinePatch(R.region.mainmenu_newbar
        ), R.getPixel(230), R.getPixel(55), R.getPixel(10), 0, false, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Toast.show(getStage(), Resources.getString(R.strings.label_chips));
            }
        }, null);
        mHorizontalGroup.addActor(mChip2);
        mGems2 = new Row(Resources.getDrawable(R.region.mainmenu_gems), Resources.getNinePatch(R.region.mainmenu_newbar
        ), R.getPixel(180), R.getPixel(55), R.getPixel(10), 0, mListener != null, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Toast.show(getStage(), Resources.getString(R.strings.label_gems));
            }
        }, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (mListener != null)
                    mListener.onTopup();
            }
        });
        mHorizontalGroup.addActor(mGems2);
        // Experience row without a visible countdown; it shows "100%" until updatePlayer sets the
        // real value.
        mLevel2 = new ProgressRow(Resources.getDrawable(R.region.mainmenu_levelup_icon_small), Resources
                .getNinePatch(R.region.mainmenu_newbar), Resources.getNinePatch(R.region.mainmenu_levelupbar), R
                .getPixel(110), R.getPixel(55), 0, 0, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Toast.show(getStage(), Resources.getString(R.strings.label_exp));
            }
        }, false);
        mLevel2.update("100%");
        mHorizontalGroup.addActor(mLevel2);
        // Energy row, the only row that shows its countdown.
        mEnergy2 = new ProgressRow(Resources.getDrawable(R.region.mainmenu_fullenergy), Resources.getNinePatch(R
                .region.mainmenu_newbar), Resources.getNinePatch(R.region.mainmenu_energybar), R.getPixel(110), R
                .getPixel(55), 0, 0, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Toast.show(getStage(), Resources.getString(R.strings.label_current_energy));
            }
        }, true);
        mHorizontalGroup.addActor(mEnergy2);
        mHorizontalGroup.pack();
        // Places the strip 10 scaled pixels right of the frame and centres it vertically in a
        // 90-px band.
        mHorizontalGroup.setPosition(R.getPixel(10) + thumbnailFrame.getX() + thumbnailFrame.getWidth(), (R.getPixel(90)
                - mHorizontalGroup.getHeight()) / 2);
        addActor(mHorizontalGroup);
        pack();
        // Must come after mEnergy2 is built, since checkEnergy writes to it.
        checkEnergy();

        mInitialize = true;
    }

    /**
     * Uses the normal energy display when the player has no unlimited-energy end time or it has
     * passed; otherwise shows a full bar with "--" and counts down to the end of unlimited energy.
     */
    public void checkEnergy() {
        if (BigTwoGame.getPlayer().getPlayerUnlimitedEnergy() == null || System.currentTimeMillis() > BigTwoGame.getPlayer()
                .getPlayerUnlimitedEnergy().getTime()) {
            // Only a positive interval starts the countdown, so with no pending refill the
            // countdown is left as is.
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
            // The larger of the two caps is the denominator; e.g. level 12 of cap 20 gives 60%,
            // which picks the half-energy icon.
            float cap = Math.max(Energy.getEnergyCap(), BigTwoGame.getPlayer().getPlayerEnergyCap());
            float level = Energy.getEnergyLevel();
            float percent = level / cap * 100;
            // Above 90 shows the full icon, above 30 the half icon, and anything else, including
            // exactly 30, the red icon.
            if (percent > 90) {
                mEnergy2.updateIcon(Resources.getDrawable(R.region.mainmenu_fullenergy));
            } else if (percent > 30) {
                mEnergy2.updateIcon(Resources.getDrawable(R.region.mainmenu_halfenergy));
            } else {
                mEnergy2.updateIcon(Resources.getDrawable(R.region.mainmenu_redenergy));
            }
            mEnergy2.updateProgress(percent);
            mEnergy2.update(Energy.getEnergyLevel() + "/" + Energy.getEnergyCap());
        } else {
            mEnergy2.updateIcon(Resources.getDrawable(R.region.mainmenu_fullenergy));
            mEnergy2.updateProgress(100);
            mEnergy2.update("--");
            // Milliseconds until unlimited energy ends; never negative here, because this branch
            // runs only when the current time has not passed that end time.
            final long interval = BigTwoGame.getPlayer().getPlayerUnlimitedEnergy().getTime() - System
                    .currentTimeMillis();
            AsyncTask.delay(BigTwoGame.getThreadPool(), 100, new Runnable() {
                @Override
                public void run() {
                    mEnergy2.getCountDown().setTimeLeft(interval);
                    mEnergy2.getCountDown().startCountDown();
                }
            });
        }
    }

    public void updatePlayer(Player player) {
        // Updates without counting animation, so the counters jump straight to the new values.
        updatePlayer(player, false);
    }

    public void updatePlayer(Player player, boolean animate) {
        // The league ID picks the background: "1-2" bronze, "3-4" silver, any other ID gold.
        if (player.getPlayerLeagueID().equals("1-2"))
            background.setDrawable(new TextureRegionDrawable(new TextureRegion(Resources.getTexture(R.texture.bronze_bg_bottom))));
        else if (player.getPlayerLeagueID().equals("3-4"))
            background.setDrawable(new TextureRegionDrawable(new TextureRegion(Resources.getTexture(R.texture.silver_bg_bottom))));
        else
            background.setDrawable(new TextureRegionDrawable(new TextureRegion(Resources.getTexture(R.texture.gold_bg_bottom))));

        checkEnergy();
        mRank.update(NumberFormat.format(player.getPlayerTrophy()));
        mTargetChip = player.getPlayerChip();
        mTargetGems = player.getPlayerGems();

        // With animation and a previous player, the displayed counters start from the old values
        // so draw counts toward the new ones; otherwise they equal the targets and nothing counts.
        if (animate && mLastPlayerInfo != null) {
            mCurrentChip = mLastPlayerInfo.getPlayerChip();
            mCurrentGems = mLastPlayerInfo.getPlayerGems();
        } else {
            mCurrentChip = player.getPlayerChip();
            mCurrentGems = player.getPlayerGems();
        }
        mLevel.setText("" + player.getPlayerLevel());
        double expPreviousLevel;
        // The previous level's experience total is the lower bound of the bar; a missing entry,
        // for example for the level below the first, counts as 0.
        if (BigTwoGame.getConfig().getGameLevel().get("" + (player.getPlayerLevel() - 1)) != null) {
            expPreviousLevel = ((Level) BigTwoGame.getConfig().getGameLevel().get("" + (player.getPlayerLevel() - 1))).getLevelExp();
        } else {
            expPreviousLevel = 0;
        }
        // The config must hold an entry for the current level, keyed by the level number as a
        // string.
        double max = ((Level) BigTwoGame.getConfig().getGameLevel().get("" + player.getPlayerLevel())).getLevelExp()
                - expPreviousLevel;
        double expPercent;
        // E.g. previous total 100, current level total 300 and player exp 150 give max 200 and
        // (150 − 100) / 200 × 100 = 25%. A non-positive span shows a full bar.
        if (max > 0) {
            expPercent = (player.getPlayerExp() - expPreviousLevel) / max * 100;
        } else {
            expPercent = 100;
        }
        mLevel2.updateProgress((float) expPercent);
        mLevel2.update(NumberFormat.formatPercent((float) expPercent / 100));
        // For the local player, a pending name, if any, is shown instead of the current one.
        if (player.getPlayerID().equals(BigTwoGame.getPlayer().getPlayerID())) {
            mName.setText(player.getPlayerNamePending() == null ? player.getPlayerName() : player.getPlayerNamePending());
        } else {
            mName.setText(player.getPlayerName());
        }
        setChip(mCurrentChip);
        setGems(mCurrentGems);
        if (player.getPlayerID().equals(BigTwoGame.getPlayer().getPlayerID())) {
            mThumbnail.update(player, true);
        } else {
            mThumbnail.update(player, false);
        }
        String diff;
        // Current differs from target only when animating against a previous player, so chip and
        // gem change labels appear only in that case.
        if (mTargetChip != mCurrentChip) {
            if (mTargetChip > mCurrentChip) {
                diff = "+" + NumberFormat.format(mTargetChip - mCurrentChip);
            } else {
                diff = "-" + NumberFormat.format(mCurrentChip - mTargetChip);
            }
            // One colour for gains and another for losses.
            int color = mTargetChip > mCurrentChip ? 0xFF00FF00 : 0xFFFF0000;
            ImageLabel label = new ImageLabel(diff, 32, color, true, true);
            label.pack();
            // Centres the label on the chip row, offset 30 to the right, in the profile's
            // coordinates by adding the strip's own position.
            label.setPosition(30 + mHorizontalGroup.getX() + mChip2.getX() + (mChip2.getWidth() - label
                            .getWidth()) / 2, mChip2.getY() + (mChip2.getHeight() - label.getHeight()) / 2);

            addActor(label);

            // The label rises 150 scaled pixels over 1.5 seconds while fading out over 3 seconds,
            // then removes itself.
            label.addAction(FunActions.sequence(FunActions.parallel(FunActions.moveTo(label.getX(), label.getY() +
                            R.getPixel(150), 1.5f), FunActions.fadeOut(3)), FunActions.removeActor()));
        }

        if (mTargetGems != mCurrentGems) {
            if (mTargetGems > mCurrentGems) {
                diff = "+" + NumberFormat.format(mTargetGems - mCurrentGems);
            } else {
                diff = "-" + NumberFormat.format(mCurrentGems - mTargetGems);
            }
            int color = mTargetGems > mCurrentGems ? 0xFF00FF00 : 0xFFFF0000;
            ImageLabel label = new ImageLabel(diff, 32, color, true, true);
            label.pack();
            label.setPosition(30 + mHorizontalGroup.getX() + mGems2.getX() + (mGems2.getWidth() - label.getWidth()
                    ) / 2, mGems2.getY() + (mGems2.getHeight() - label.getHeight()) / 2);

            addActor(label);

            label.addAction(FunActions.sequence(FunActions.parallel(FunActions.moveTo(label.getX(), label.getY() +
                            R.getPixel(150), 1.5f), FunActions.fadeOut(3)), FunActions.removeActor()));
        }
        // Experience and trophy changes are measured against the last shown player whatever the
        // animate flag is, and are 0 on the first call.
        double exp = mLastPlayerInfo == null ? 0 : player.getPlayerExp() - mLastPlayerInfo.getPlayerExp();
        if (exp != 0) {
            if (exp > 0) {
                diff = "+" + NumberFormat.format(exp);
            } else {
                // Negative values get no added prefix.
                diff = NumberFormat.format(exp);
            }
            int color = exp > 0 ? 0xFF00FF00 : 0xFFFF0000;
            ImageLabel label = new ImageLabel(diff, 32, color, true, true);
            label.pack();
            label.setPosition(30 + mHorizontalGroup.getX() + mLevel2.getX() + (mLevel2.getWidth() - label.getWidth
                    ()) / 2, mLevel2.getY() + (mLevel2.getHeight() - label.getHeight()) / 2);

            addActor(label);

            label.addAction(FunActions.sequence(FunActions.parallel(FunActions.moveTo(label.getX(), label.getY() +
                            R.getPixel(150), 1.5f), FunActions.fadeOut(3)), FunActions.removeActor()));
        }
        double trophy;
        if (mLastPlayerInfo == null) {
            trophy = 0;
        } else {
            // E.g. 1200 trophies before and 1185 now gives −15, shown over the trophy row.
            trophy = player.getPlayerTrophy() - mLastPlayerInfo.getPlayerTrophy();
        }
        if (trophy != 0) {
            if (trophy > 0) {
                diff = "+" + NumberFormat.format(trophy);
            } else {
                diff = NumberFormat.format(trophy);
            }
            int color = trophy > 0 ? 0xFF00FF00 : 0xFFFF0000;
            ImageLabel label = new ImageLabel(diff, 32, color, true, true);
            label.pack();
            label.setPosition(30 + mHorizontalGroup.getX() + mRank.getX() + (mRank.getWidth() - label.getWidth()) /
                    2, mRank.getY() + (mRank.getHeight() - label.getHeight()) / 2);

            addActor(label);

            label.addAction(FunActions.sequence(FunActions.parallel(FunActions.moveTo(label.getX(), label.getY() +
                            R.getPixel(150), 1.5f), FunActions.fadeOut(3)), FunActions.removeActor()));
        }
        // Restarts the counting pace for the new targets and keeps this player as the base for the
        // next change labels.
        mAnimateTime = 0;
        mLastPlayerInfo = player;
    }

    private void setChip(double chip) {
        mChip2.update(NumberFormat.format(chip));
    }

    private void setGems(long gems) {
        mGems2.update(NumberFormat.format(gems));
    }

    /**
     * Each frame the step is (target − current) × elapsed / 3, truncated. E.g. a gap of 1000 at
     * 0.5 s moves 166. On the first frame elapsed is 0, so the step is 0 and is replaced by a
     * single unit so the value still moves. Results are clamped to the target, and once elapsed
     * reaches 3 s a step covers the whole gap.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Step the displayed chip and gem counters towards their target values
        if (mTargetChip != mCurrentChip || mTargetGems != mCurrentGems) {
            int incrementDuration = 3;
            long inc;
            if (mTargetChip != mCurrentChip) {
                inc = (long) ((float) (mTargetChip - mCurrentChip) * mAnimateTime / incrementDuration);
                double newValue = mCurrentChip + inc;
                if (mTargetChip > mCurrentChip) {
                    if (inc == 0) {
                        newValue += 1;
                    }
                    mCurrentChip = newValue > mTargetChip ? mTargetChip : newValue;
                } else {
                    if (inc == 0) {
                        newValue -= 1;
                    }
                    mCurrentChip = newValue < mTargetChip ? mTargetChip : newValue;
                }
                setChip(mCurrentChip);
            }
            if (mTargetGems != mCurrentGems) {
                inc = (long) ((mTargetGems - mCurrentGems) * mAnimateTime / incrementDuration);
                long newValue = mCurrentGems + inc;
                if (mTargetGems > mCurrentGems) {
                    if (inc == 0) {
                        newValue += 1;
                    }
                    mCurrentGems = newValue > mTargetGems ? mTargetGems : newValue;
                } else {
                    if (inc == 0) {
                        newValue -= 1;
                    }
                    mCurrentGems = newValue < mTargetGems ? mTargetGems : newValue;
                }
                setGems(mCurrentGems);
            }
            // Time only advances while a counter is moving, and only after the step, so the first
            // step after updatePlayer uses 0.
            mAnimateTime += Gdx.graphics.getRawDeltaTime();
        }
        super.draw(batch, parentAlpha);
    }
}
