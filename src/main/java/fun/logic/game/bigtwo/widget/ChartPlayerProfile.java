/*
 * Shows a profile popup for one player: level, name, rank badge and number, six rows of
 * statistics, and a horizontal strip of achievement icons, all over a dim layer. The constructor
 * places each actor where it should appear. It stores that spot in mPositionShow and an off-screen
 * spot in mPositionHide, then moves every actor to its hidden spot. show and hide slide each actor
 * toward the matching map with a small staggered delay, and the close button calls hide. update
 * fills every label, row and icon from a Player and the rank values given by the caller, and can
 * be called again with another player.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.ResourceKey;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.libgdx.widget.HorizontalGroup;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.libgdx.widget.ScrollPane;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.RankingConfig;
import fun.logic.game.bigtwo.logic.model.Achievement;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.screen.AchievementScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ChartPlayerProfile extends Dialog {
    /**
     * Shared with AchievementScreen; keys are an achievement key followed by "10", "20" or "30",
     * and update looks up the icon by that key.
     */
    public static HashMap<String, ResourceKey.Region> mAchievementDrawable = AchievementScreen.ACHIEVEMENT_ICON_POPUP;

    private ThumbnailWidget mThumbnail = null;

    private ImageLabel mLevel = null;
    private ImageLabel mName = null;
    private ImageLabel mRank = null;

    private DetailRow mTotalChip = null;
    private DetailRow mTotalMatch = null;
    private DetailRow mTotalWin = null;
    private DetailRow mTotalLose = null;
    private DetailRow mTotalSurvivor = null;
    private DetailRow mMaxFactor = null;
    private Image mDim = null;

    private final float mAnimationSpeed = 0.5f;
    /**
     * Each map holds one target per animated actor. The constructor fills both, and show and hide
     * only read them, each holding the lock on mPositionShow.
     */
    private final HashMap<Actor, Vector2> mPositionShow = new HashMap<>();
    private final HashMap<Actor, Vector2> mPositionHide = new HashMap<>();

    private HorizontalGroup mAchievement = null;
    private Image mRankIcon = null;

    /**
     * One 48 px statistics row: a background stretched to the given width, the title inset 20 px
     * from the left, and a right-aligned value inset 20 px from the right.
     */
    public class DetailRow extends PanelLayout {
        private ImageLabel value = null;

        public DetailRow(float width, @NotNull Drawable drawable, @NotNull String title)
        {
            Image row = new Image(drawable);
            row.setSize(width, R.getPixel(48));
            addActor(row);

            ImageLabel label = new ImageLabel(title, 24);
            label.pack();
            label.setPosition(R.getPixel(20), (row.getHeight() - label.getHeight()) / 2.0f);
            addActor(label);

            value = new ImageLabel("0", 24);
            value.pack();
            // The value is placed using the width of its initial "0" text.
            value.setPosition(row.getWidth() - R.getPixel(20) - value.getWidth(), (row.getHeight() - value.getHeight()) / 2.0f);
            value.setAlignment(Align.right);
            addActor(value);

            pack();
        }

        public void update(double val)
        {
            // Replaces the value text with the formatted number; the title stays fixed.
            value.setText(NumberFormat.format(val));
        }
    }

    public ChartPlayerProfile()
    {
        setName(ChartPlayerProfile.class.getSimpleName());

        mDim = new Image(Resources.getTexture(R.texture.dim));
        mDim.getColor().a = 0.0f;
        mDim.setVisible(false);
        // The dim is centred on the screen and is not in either position map, so it fades instead
        // of sliding.
        mDim.setPosition(
            (Game.getWidth() - mDim.getWidth()) / 2.0f,
            (Game.getHeight() - mDim.getHeight()) / 2.0f
        );
        addActor(mDim);

        Image mBG = new Image(Resources.getNinePatch(R.region.ranking_popup_bg));
        mBG.setSize(R.getPixel(472), R.getPixel(630));
        mBG.setPosition(
            (Game.getWidth() - mBG.getWidth()) / 2.0f,
            (Game.getHeight() - mBG.getHeight()) / 2.0f
        );
        addActor(mBG);
        mPositionShow.put(mBG, new Vector2(mBG.getX(), mBG.getY()));
        // Sliding items go below the screen (y = -1000 px minus their height) or sideways to x =
        // ±1600 px beyond the background, so none is visible while hidden.
        mPositionHide.put(mBG, new Vector2(mBG.getX(), -R.getPixel(1000) - mBG.getHeight()));

        // Top edge of the background and its left edge inset by 16 px; the header and rows are
        // laid out from these.
        final float mBGStartY = mBG.getHeight() + mBG.getY();
        final float mBGStartX = R.getPixel(16) + mBG.getX();

        Image mAvatar = new Image(Resources.getDrawable(R.region.mainmenu_frame));
        mThumbnail = new ThumbnailWidget(
            Resources.getDrawable(R.region.mainmenu_thumbnail),
            Resources.getDrawable(R.region.mainmenu_female_thumbnail)
        );

        mAvatar.setPosition(
            R.getPixel(20) + mBGStartX,
            mBGStartY - R.getPixel(20) - mAvatar.getHeight()
        );

        mThumbnail.setPosition(
            mAvatar.getX() + (mAvatar.getWidth() - mThumbnail.getWidth()) / 2.0f,
            mAvatar.getY() + (mAvatar.getHeight() - mThumbnail.getHeight()) / 2.0f
        );

        // The level sits at a fixed offset of 113 px right and 20 px up inside the avatar frame.
        mLevel = new ImageLabel("", 24, Color.BLACK.toIntBits(), false, false);
        mLevel.setAlignment(Align.center);
        mLevel.setPosition(
            mAvatar.getX() + R.getPixel(113),
            mAvatar.getY() + R.getPixel(20)
        );
        mLevel.setText("1");

        addActor(mThumbnail);
        mPositionShow.put(mThumbnail, new Vector2(mThumbnail.getX(), mThumbnail.getY()));
        // Avatar, thumbnail and level leave to the left, while the name and rank group below leave
        // to the right.
        mPositionHide.put(mThumbnail, new Vector2(-R.getPixel(1600) - mBG.getX(), mThumbnail.getY()));

        addActor(mAvatar);
        mPositionShow.put(mAvatar, new Vector2(mAvatar.getX(), mAvatar.getY()));
        mPositionHide.put(mAvatar, new Vector2(-R.getPixel(1600) - mBG.getX(), mAvatar.getY()));

        addActor(mLevel);
        mPositionShow.put(mLevel, new Vector2(mLevel.getX(), mLevel.getY()));
        mPositionHide.put(mLevel, new Vector2(-R.getPixel(1600) - mBG.getX(), mLevel.getY()));

        mName = new ImageLabel(BigTwoGame.getPlayer().getPlayerName(), 36, Color.WHITE.toIntBits(), false, true);
        mName.setPosition(
            mAvatar.getX() + mAvatar.getWidth() + R.getPixel(10),
            mAvatar.getY() + mAvatar.getHeight() - mName.getHeight()
        );

        addActor(mName);
        mPositionShow.put(mName, new Vector2(mName.getX(), mName.getY()));
        mPositionHide.put(mName, new Vector2(R.getPixel(1600) + mBG.getX() + mBG.getWidth(), mName.getY()));

        mRankIcon = new Image(Resources.getDrawable(R.region.mainmenu_ranking));
        mRankIcon.setPosition(mName.getX(), mAvatar.getY());

        final ImageLabel mRankLabel = new ImageLabel(Resources.getString(R.strings.label_current_rank) + " :", 18);
        mRankLabel.setAlignment(Align.right);
        mRankLabel.setPosition(mName.getX(), mAvatar.getY() + R.getPixel(80));

        // The rank number is vertically centred on the rank icon and sits 10 px to its right;
        // "100" is only shown until update sets the real rank.
        mRank = new ImageLabel("0", 48, -256, true, false);
        mRank.pack();
        mRank.setPosition(
            mRankIcon.getX() + mRankIcon.getWidth() + R.getPixel(10),
            mRankIcon.getY() + (mRankIcon.getHeight() - mRank.getHeight()) / 2.0f
        );
        mRank.setText("100");

        addActor(mRankIcon);
        mPositionShow.put(mRankIcon, new Vector2(mRankIcon.getX(), mRankIcon.getY()));
        mPositionHide.put(mRankIcon, new Vector2(R.getPixel(1600) + mBG.getX() + mBG.getWidth(), mRankIcon.getY()));

        addActor(mRankLabel);
        mPositionShow.put(mRankLabel, new Vector2(mRankLabel.getX(), mRankLabel.getY()));
        mPositionHide.put(mRankLabel, new Vector2(R.getPixel(1600) + mBG.getX() + mBG.getWidth(), mRankLabel.getY()));

        addActor(mRank);
        mPositionShow.put(mRank, new Vector2(mRank.getX(), mRank.getY()));
        mPositionHide.put(mRank, new Vector2(R.getPixel(1600) + mBG.getX() + mBG.getWidth(), mRank.getY()));

        Image mLine = new Image(Resources.getDrawable(R.region.ranking_line));
        mLine.setWidth(R.getPixel(440));
        // The divider lies 20 px below the avatar, and the six rows stack downward from it.
        mLine.setPosition(mBGStartX, mAvatar.getY() - R.getPixel(20));
        addActor(mLine);
        mPositionShow.put(mLine, new Vector2(mLine.getX(), mLine.getY()));
        mPositionHide.put(mLine, new Vector2(mLine.getX(), -R.getPixel(1000) - mLine.getHeight()));

        mTotalChip = new DetailRow(
            mLine.getWidth(),
            new NinePatchDrawable(Resources.getNinePatch(R.region.ranking_row_black)),
            Resources.getString(R.strings.label_total_chip)
        );
        // Each row's y is the previous row's y minus its own height, so the rows touch. The order
        // from top to bottom is chip, win, survivor, lose, match and max factor, with black and
        // white backgrounds alternating.
        mTotalChip.setPosition(mLine.getX(), mLine.getY() - mTotalChip.getHeight());
        addActor(mTotalChip);
        mPositionShow.put(mTotalChip, new Vector2(mTotalChip.getX(), mTotalChip.getY()));
        mPositionHide.put(mTotalChip, new Vector2(mTotalChip.getX(), -R.getPixel(1000) - mTotalChip.getHeight()));

        mTotalWin = new DetailRow(
            mLine.getWidth(),
            new NinePatchDrawable(Resources.getNinePatch(R.region.ranking_row_white)),
            Resources.getString(R.strings.label_total_win)
        );
        mTotalWin.setPosition(mLine.getX(), mTotalChip.getY() - mTotalWin.getHeight());
        addActor(mTotalWin);
        mPositionShow.put(mTotalWin, new Vector2(mTotalWin.getX(), mTotalWin.getY()));
        mPositionHide.put(mTotalWin, new Vector2(mTotalWin.getX(), -R.getPixel(1000) - mTotalWin.getHeight()));

        mTotalSurvivor = new DetailRow(
            mLine.getWidth(),
            new NinePatchDrawable(Resources.getNinePatch(R.region.ranking_row_black)),
            Resources.getString(R.strings.label_survivor)
        );
        mTotalSurvivor.setPosition(mLine.getX(), mTotalWin.getY() - mTotalSurvivor.getHeight());
        addActor(mTotalSurvivor);
        mPositionShow.put(mTotalSurvivor, new Vector2(mTotalSurvivor.getX(), mTotalSurvivor.getY()));
        mPositionHide.put(mTotalSurvivor, new Vector2(mTotalSurvivor.getX(), -R.getPixel(1000) - mTotalSurvivor.getHeight()));

        mTotalLose = new DetailRow(
            mLine.getWidth(),
            new NinePatchDrawable(Resources.getNinePatch(R.region.ranking_row_white)),
            Resources.getString(R.strings.label_total_lose)
        );
        mTotalLose.setPosition(mLine.getX(), mTotalSurvivor.getY() - mTotalLose.getHeight());
        addActor(mTotalLose);
        mPositionShow.put(mTotalLose, new Vector2(mTotalLose.getX(), mTotalLose.getY()));
        mPositionHide.put(mTotalLose, new Vector2(mTotalLose.getX(), -R.getPixel(1000) - mTotalLose.getHeight()));

        mTotalMatch = new DetailRow(
            mLine.getWidth(),
            new NinePatchDrawable(Resources.getNinePatch(R.region.ranking_row_black)),
            Resources.getString(R.strings.label_total_match)
        );
        mTotalMatch.setPosition(mLine.getX(), mTotalLose.getY() - mTotalMatch.getHeight());
        addActor(mTotalMatch);
        mPositionShow.put(mTotalMatch, new Vector2(mTotalMatch.getX(), mTotalMatch.getY()));
        mPositionHide.put(mTotalMatch, new Vector2(mTotalMatch.getX(), -R.getPixel(1000) - mTotalMatch.getHeight()));

        mMaxFactor = new DetailRow(
            mLine.getWidth(),
            new NinePatchDrawable(Resources.getNinePatch(R.region.ranking_row_white)),
            Resources.getString(R.strings.label_max_factor)
        );
        mMaxFactor.setPosition(mLine.getX(), mTotalMatch.getY() - mMaxFactor.getHeight());
        addActor(mMaxFactor);
        mPositionShow.put(mMaxFactor, new Vector2(mMaxFactor.getX(), mMaxFactor.getY()));
        mPositionHide.put(mMaxFactor, new Vector2(mMaxFactor.getX(), -R.getPixel(1000) - mMaxFactor.getHeight()));

        Button mBtnClose = new Button(
            Resources.getDrawable(R.region.ranking_popup_btn_close),
            Resources.getDrawable(R.region.ranking_popup_btn_close_down)
        );
        // The close button is centred on the background's top-right corner, so half of it extends
        // past that corner.
        mBtnClose.setPosition(
            mBG.getX() + mBG.getWidth() - mBtnClose.getWidth() / 2.0f,
            mBG.getY() + mBG.getHeight() - mBtnClose.getHeight() / 2.0f
        );
        mBtnClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        addActor(mBtnClose);
        mPositionShow.put(mBtnClose, new Vector2(mBtnClose.getX(), mBtnClose.getY()));
        mPositionHide.put(mBtnClose, new Vector2(mBtnClose.getX(), -R.getPixel(1000) - mBtnClose.getHeight()));

        // Only used to measure the height of an achievement icon
        Image dummy = new Image(Resources.getDrawable(R.region.popup_achievement6s20));
        mAchievement = new HorizontalGroup();

        ScrollPane pane = new ScrollPane(mAchievement);
        pane.setWidth(mMaxFactor.getWidth());
        // The first flag is horizontal and the second vertical, so the achievement strip scrolls
        // only sideways.
        pane.setScrollingDisabled(false, true);
        // The pane sits below the last row, lowered by the height of one achievement icon.
        pane.setPosition(
            mMaxFactor.getX(),
            mMaxFactor.getY() - dummy.getHeight()
        );
        addActor(pane);
        mPositionShow.put(pane, new Vector2(pane.getX(), pane.getY()));
        mPositionHide.put(pane, new Vector2(pane.getX(), -R.getPixel(1000) - pane.getHeight()));

        pack();

        // Every actor starts at its hidden spot, so the first show slides everything in from off
        // screen.
        synchronized (mPositionShow) {
            for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet()) {
                entry.getKey().setPosition(entry.getValue().x, entry.getValue().y);
            }
        }
    }

    @Override
    public void show() {
        synchronized (mPositionShow) {
            mDim.clearActions();
            mDim.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(mAnimationSpeed)));

            // Each actor starts 0.02 s after the previous one. With the 17 mapped actors the last
            // starts at 0.34 s and lands at 0.84 s. HashMap order is not the order of insertion,
            // so the stagger does not run top to bottom.
            float delay = 0.02f;
            for (Map.Entry<Actor, Vector2> entry : mPositionShow.entrySet()) {
                // Clearing actions cancels any unfinished hide slide, so a quick reopen does not
                // finish by moving the actor out again.
                entry.getKey().clearActions();
                entry.getKey().addAction(
                    FunActions.delay(
                        delay,
                        FunActions.sequence(
                            FunActions.show(),
                            FunActions.moveTo(
                                entry.getValue().x, entry.getValue().y,
                                mAnimationSpeed,
                                Interpolation.exp5
                            )
                        )
                    )
                );
                delay += 0.02f;
            }

            super.show();
        }
    }

    @Override
    public void hide() {
        synchronized (mPositionShow) {
            mDim.clearActions();
            mDim.addAction(FunActions.sequence(FunActions.fadeOut(mAnimationSpeed), FunActions.hide()));

            float delay = 0.02f;
            for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet()) {
                entry.getKey().clearActions();
                // Only the dim is hidden at the end. The other actors stay visible and simply rest
                // off screen, so show only needs to move them back.
                entry.getKey().addAction(
                    FunActions.delay(
                        delay,
                        FunActions.sequence(
                            FunActions.show(),
                            FunActions.moveTo(
                                entry.getValue().x, entry.getValue().y,
                                mAnimationSpeed,
                                Interpolation.exp5
                            )
                        )
                    )
                );
                delay += 0.02f;
            }

            super.hide();
        }
    }

    public void update(Player player, RankingConfig.Rank chart, int targetRank)
    {
        // The level and the rest of the fields below are overwritten on every call, so reusing the
        // popup for another player leaves nothing from the previous one.
        mLevel.setText("" + player.getPlayerLevel());

        if(player.getPlayerID().equals(BigTwoGame.getPlayer().getPlayerID())) {
            // For the local player, a pending name, if one is set, is shown instead of the current
            // name; other players always show their current name.
            mName.setText((player.getPlayerNamePending() == null) ? player.getPlayerName() : player.getPlayerNamePending());
        }
        else {
            mName.setText(player.getPlayerName());
        }

        mTotalChip.update(player.getPlayerChip());
        mTotalWin.update(player.getPlayerMatchWinner());
        // Wins plus losses, minus match wins and survivor finishes. For example, 10 wins, 5
        // losses, 4 match wins and 3 survivor finishes give 10 + 5 - 4 - 3 = 8.
        mTotalLose.update(player.getPlayerWin() + player.getPlayerLose() - player.getPlayerMatchWinner() - player.getPlayerSurvivor());
        mTotalSurvivor.update(player.getPlayerSurvivor());
        mMaxFactor.update(player.getPlayerMaxFactor());
        mTotalMatch.update(player.getPlayerWin() + player.getPlayerLose());
        // A null chart falls back to the badge key "unknown".
        mRankIcon.setDrawable(SelectRanking.getBadge(chart != null ? chart.getRankKey() : "unknown", 0));
        mRank.setText(NumberFormat.format(targetRank));

        // The old icons are removed first, so calling update again does not append a second set.
        mAchievement.clearChildren();
        List<Image> twoStar = new ArrayList<>();
        List<Image> oneStar = new ArrayList<>();
        for (Map.Entry<String, Achievement> entry : player.getPlayerAchievement().entrySet()) {
            Image ic = new Image();
            // Status 2 or 10 picks the "10" icon, 3 or 20 the "20" icon and 30 the "30" icon; any
            // other status adds no icon. Icons for 30 are added at once, while the others are held
            // so they follow in the loops below.
            switch (entry.getValue().getAchievementStatus()) {
                case 2:
                case 10:
                    ic.setDrawable(Resources.getDrawable(mAchievementDrawable.get(entry.getKey() + "10")));
                    oneStar.add(ic);
                    break;
                case 3:
                case 20:
                    ic.setDrawable(Resources.getDrawable(mAchievementDrawable.get(entry.getKey() + "20")));
                    twoStar.add(ic);
                    break;
                case 30:
                    ic.setDrawable(Resources.getDrawable(mAchievementDrawable.get(entry.getKey() + "30")));
                    mAchievement.addActor(ic);
                    break;
                default:
                    break;
            }
        }
        // Order in the strip: all "30" icons, then "20", then "10". Within each group the order
        // follows the player's achievement map.
        for (Image i : twoStar)
        {
            mAchievement.addActor(i);
        }
        for (Image i : oneStar)
        {
            mAchievement.addActor(i);
        }

        // The second argument is true only when the shown player has the same ID as the local
        // player.
        if(player.getPlayerID().equals(BigTwoGame.getPlayer().getPlayerID())) {
            mThumbnail.update(player, true);
        }
        else {
            mThumbnail.update(player, false);
        }
    }
}
