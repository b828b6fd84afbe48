/*
 * Shows a ranking chart as a scrollable list in which each rank range gets a reward row followed
 * by player rows. While data loads or after loading fails, a spinner panel is shown instead.
 * update rebuilds the list from a RankingConfig.Rank and per-range row data, reusing row actors
 * cached by position across calls and a single blue row for the current player, then loads the
 * unit icon and applies it to every row. showLoading and showLoadingFailed swap the two layers; in
 * the failed state the panel is touchable and a tap asks the Listener to refresh. Row "more"
 * clicks are passed through to the Listener.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ByteArray;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.util.PixmapUtil;
import fun.logic.common.libgdx.util.TextureUtil;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.libgdx.widget.ScrollPane;
import fun.logic.common.libgdx.widget.VerticalGroup;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.RankingConfig;
import fun.logic.game.bigtwo.logic.model.ChartRowInfo;
import fun.logic.game.bigtwo.logic.model.MissionProgress;
import fun.logic.game.bigtwo.screen.RankingScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class RankingDetail extends PanelLayout implements RankingRow.Listener {
    /**
     * The one row used for the current player wherever that player appears; isMyRankVisible checks
     * this actor.
     */
    private RankingRow mRankRowHighLight = null;
    /**
     * Reward rows reused by position across updates; this list only grows.
     */
    private List<RankingRewardRow> mRewardRows = new ArrayList<>();
    /**
     * Grey player rows reused the same way, indexed by how many rows have been placed so far in
     * one update.
     */
    private List<RankingRow> mRankRows = new ArrayList<>();
    private VerticalGroup mGroup = null;
    private Listener mListener = null;
    private ScrollPane mScrollPanel = null;
    /**
     * Spinner plus failure text. It is touchable only in the failed state, where a tap triggers a
     * refresh.
     */
    private PanelLayout mLoading = null;
    private ImageLabel mLoadingFailText = null;
    /**
     * Fully transparent, untouchable row that showEmptyRow appends.
     */
    private RankingRow mEmptyRow = null;
    /**
     * Static, so it is replaced each time a RankingDetail is built and is shared by all instances.
     */
    private static Drawable DEFAULT_ICON = null;

    public RankingDetail(float width, float height, @NotNull Listener listener) {
        super();
        DEFAULT_ICON = Resources.getDrawable(R.region.sp_rank_unit_empty);

        mGroup = new VerticalGroup();
        mListener = listener;

        Image image = new Image(Resources.getDrawable(R.region.loading_spinner));
        image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
        image.clearActions();
        // The origin set above puts the pivot at the centre, so the spinner turns about its
        // middle, 20 degrees every 0.2 s without end.
        image.addAction(FunActions.forever(FunActions.rotateBy(-20, 0.2f)));
        image.setPosition((width - image.getWidth()) / 2,
                (height - image.getHeight()) / 2);

        mLoadingFailText = new ImageLabel(
                Resources.getString(R.strings.failed_to_load_chart),
                    18, 0xFF000000, false, false);
        mLoadingFailText.setAlignment(Align.center);
        // Centres the failure text under the spinner, 30 scaled pixels lower.
        mLoadingFailText.setPosition(
                image.getX() + (image.getWidth() - mLoadingFailText.getWidth()) / 2,
                image.getY() - R.getPixel(30));

        mLoadingFailText.setText(Resources.getString(R.strings.failed_to_load_chart));
        mLoadingFailText.setVisible(false);

        mLoading = new PanelLayout();
        mLoading.addActor(image);
        mLoading.setTouchable(Touchable.disabled);
        mLoading.addActor(mLoadingFailText);

        // Only reachable once showLoadingFailed enables touch. It switches back to the spinner
        // before asking for a refresh, which makes the panel untouchable again, so repeated taps
        // are ignored until the next failure.
        mLoading.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0);
                RankingDetail.this.showLoading(true);
                if (mListener != null) {
                    mListener.onRefreshClicked();
                }
            }
        });

        mScrollPanel = new ScrollPane(mGroup);
        mScrollPanel.setSize(width, height);
        // Allows vertical scrolling only.
        mScrollPanel.setScrollingDisabled(true, false);

        mEmptyRow = new RankingRow(R.region.sp_rank_rankbar_grey, this);
        mEmptyRow.getColor().a = 0;
        mEmptyRow.setTouchable(Touchable.disabled);

        mRankRowHighLight = new RankingRow(R.region.sp_rank_rankbar_blue, this);

        // The scroll pane is added after the loading panel, so it draws on top; the show methods
        // keep only one of them visible.
        addActor(mLoading);
        addActor(mScrollPanel);
        pack();
    }

    /**
     * Actor y grows upward, so group height minus the row's y is how far the row's bottom edge
     * lies below the top of the list. Scroll height plus scrollY is how far the viewport's bottom
     * lies below that same top. For example, a group of 1000 with the row at y 300 gives 700; a
     * pane of 400 scrolled by 200 gives 600, so the row counts as not visible. The row must also
     * be in the list now.
     */
    public boolean isMyRankVisible() {
        return (mGroup != null) &&
                mRankRowHighLight != null &&
                mGroup.getChildren().contains(mRankRowHighLight, true)&&
                mGroup.getHeight() - mRankRowHighLight.getY() < mScrollPanel.getHeight() + mScrollPanel.getScrollY();
    }

    public void showLoadingFailed() {
        mLoadingFailText.setVisible(true);
        mLoading.setTouchable(Touchable.enabled);
        mLoading.setVisible(true);
        mScrollPanel.setVisible(false);
        mScrollPanel.setTouchable(Touchable.disabled);
    }

    /**
     * false shows the list and restores its touch. true hides the failure text and makes the panel
     * untouchable, so the spinner cannot be tapped.
     */
    public void showLoading(boolean isLoading) {
        if (isLoading) {
            mLoadingFailText.setVisible(false);
            mLoading.setTouchable(Touchable.disabled);
            mLoading.setVisible(true);
            mScrollPanel.setVisible(false);
            mScrollPanel.setTouchable(Touchable.disabled);
        } else {
            mLoadingFailText.setVisible(false);
            mLoading.setVisible(false);
            mScrollPanel.setVisible(true);
            mScrollPanel.setTouchable(Touchable.enabled);
        }
    }

    public interface Listener {
        void onMoreClicked(@NotNull ChartRowInfo info, boolean isMission);
        void onRefreshClicked();
    }

    /**
     * Ranges are walked in the key order of config.getRankRange(), and each gets exactly one
     * reward row. That row gets an empty reward list when the range has no entry, or a null one,
     * in getRankRewards().
     */
    public void update(@NotNull RankingConfig.Rank config,
                       @NotNull Map<String, List<ChartRowInfo>> data,
                       List<MissionProgress> missionProgress) {
        mGroup.clear();
        int cachedRewardsRowIndex = 0;
        int cachedRowIndex = 0;

        for (String range : config.getRankRange().keySet()) {
            RankingRewardRow rewardRow;
            if (mRewardRows.size() > cachedRewardsRowIndex) {
                rewardRow = mRewardRows.get(cachedRewardsRowIndex);
            } else {
                rewardRow = new RankingRewardRow();
                mRewardRows.add(rewardRow);
            }
            if (config.getRankRewards().containsKey(range)) {
                if (config.getRankRewards().get(range) != null) {
                    rewardRow.update(range, config.getRankRewards().get(range));
                } else {
                    rewardRow.update(range, new ArrayList<>());
                }
            } else {
                rewardRow.update(range, new ArrayList<>());
            }
            mGroup.addActor(rewardRow);

            // A range with no data, or an empty list, gets one placeholder row showing "..."
            // instead of player rows.
            if (data.containsKey(range)) {
                if (data.get(range).size() > 0) {
                    for (ChartRowInfo row : data.get(range)) {
                        RankingRow rankingRow;
                        double missionValue = 0;
                        // A row matching the current player's ID uses the shared highlight row
                        // instead. Its info button is on only when mission progress is non-empty,
                        // and only then is a mission value computed; all other rows get 0.
                        if (row.getChartPlayer().getPlayerID().equals(BigTwoGame.getPlayer().getPlayerID())) {
                            if (missionProgress != null && missionProgress.size() > 0) {
                                mRankRowHighLight.setInfoButton(true);
                                missionValue = RankingScreen.getMissionValue(missionProgress, row.getChartValue());
                            } else {
                                mRankRowHighLight.setInfoButton(false);
                            }
                            rankingRow = mRankRowHighLight;
                        } else if (mRankRows.size() > cachedRowIndex) {
                            rankingRow = mRankRows.get(cachedRowIndex);
                        } else {
                            rankingRow = new RankingRow(R.region.sp_rank_rankbar_grey, this);
                            mRankRows.add(rankingRow);
                        }
                        rankingRow.update(row, missionValue);
                        mGroup.addActor(rankingRow);
                        // The index advances for the highlight row too, so the cached grey row at
                        // that position sits unused this pass.
                        cachedRowIndex++;
                    }
                } else {
                    RankingRow rankingRow;
                    if (mRankRows.size() > cachedRowIndex) {
                        rankingRow = mRankRows.get(cachedRowIndex);
                    } else {
                        rankingRow = new RankingRow(R.region.sp_rank_rankbar_grey, this);
                        mRankRows.add(rankingRow);
                    }
                    rankingRow.showMessage("...");
                    mGroup.addActor(rankingRow);
                    cachedRowIndex++;
                }
            } else {
                RankingRow rankingRow;
                if (mRankRows.size() > cachedRowIndex) {
                    rankingRow = mRankRows.get(cachedRowIndex);
                } else {
                    rankingRow = new RankingRow(R.region.sp_rank_rankbar_grey, this);
                    mRankRows.add(rankingRow);
                }
                rankingRow.showMessage("...");
                mGroup.addActor(rankingRow);
                cachedRowIndex++;
            }
            cachedRewardsRowIndex++;
        }
        // scrollTo takes a rectangle in the group's upward y coordinates. Asking for y 5000 brings
        // the top of the list into view for any list shorter than 5000.
        mScrollPanel.scrollTo(0, 5000, 0, 5000);
        // The icon load may finish later, and it applies to the rows in the group at that moment.
        downloadIcon(config);
    }

    /**
     * Appends to the end of whatever update placed. Because update clears the group, call this
     * after update.
     */
    public void showEmptyRow() {
        mGroup.addActor(mEmptyRow);
    }

    /**
     * With no URL, the default icon is used and nothing is fetched.
     */
    private void downloadIcon(@NotNull final RankingConfig.Rank chart) {
        if (chart.getRankUnitURL() == null || "".equals(chart.getRankUnitURL())) {
            setIcon(DEFAULT_ICON);
            return;
        }

        // Cached icons older than a week are downloaded again
        if (System.currentTimeMillis() - BigTwoGame.getInstance().getLastModifyDate(chart.getRankUnitURL()) > 60 * 60 * 24 * 7 * 1000) {
            // 60*60*24*7*1000 is 604,800,000 ms, which fits in an int. The default icon shows
            // while the download runs. On success the image is scaled to 60 by 60 scaled pixels
            // and shown, and its raw bytes are cached under the URL, so a call within the next
            // week takes the cache branch.
            setIcon(DEFAULT_ICON);
            PixmapUtil.getPixmapFromURL(chart.getRankUnitURL(), new PixmapUtil.Listener() {
                @Override
                public void onComplete(String url, Pixmap pixmap, ByteArray rawImageData) {
                    if (pixmap != null) {
                        pixmap = TextureUtil.resize(pixmap, new Vector2(R.getPixel(60), R.getPixel(60)));
                        setIcon(TextureUtil.textureToDrawable(new Texture(pixmap)));
                        pixmap.dispose();
                        BigTwoGame.getInstance().setCache(url, rawImageData.toArray());
                    } else {
                        setIcon(DEFAULT_ICON);
                    }
                }
            });
        } else {
            // Reads the cached bytes in a runnable posted to the application, which libgdx runs on
            // the render thread, where the Texture can be created. Missing bytes or a null resized
            // pixmap fall back to the default icon.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    byte[] rawImageBytes =  BigTwoGame.getInstance().getCache(chart.getRankUnitURL());
                    if (rawImageBytes != null) {
                        Pixmap pixmap = PixmapUtil.getPixmapFromByteArray(rawImageBytes);
                        pixmap = TextureUtil.resize(pixmap, new Vector2(R.getPixel(60), R.getPixel(60)));
                        if (pixmap != null) {
                            setIcon(TextureUtil.textureToDrawable(new Texture(pixmap)));
                            pixmap.dispose();
                        } else {
                            setIcon(DEFAULT_ICON);
                        }
                    } else {
                        setIcon(DEFAULT_ICON);
                    }
                }
            });
        }
    }

    /**
     * Sets the icon on every RankingRow currently in the list, including the highlight and empty
     * rows if present. Cached rows not in the list keep their previous icon.
     */
    private void setIcon(@NotNull Drawable drawable) {
        for (Actor actor : mGroup.getChildren()) {
            if (actor instanceof RankingRow) {
                ((RankingRow) actor).setUnitIcon(drawable);
            }
        }
    }

    /**
     * Called by rows; the row's isInfo flag is passed on as isMission.
     */
    @Override
    public void onMoreClicked(@NotNull ChartRowInfo data, boolean isInfo) {
        if (mListener != null) {
            mListener.onMoreClicked(data, isInfo);
        }
    }

}
