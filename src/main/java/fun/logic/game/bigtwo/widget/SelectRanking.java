/*
 * Shows a dialog where the player picks which ranking chart appears on their profile, with up to
 * six chart slots in two columns. The constructor builds a dim layer, a background, a title bar
 * with a close button, a message label and the slots. It records an on-screen and an off-screen
 * position for each of these except the dim, then parks them off-screen. show() fills the slots
 * from the showcased ranks in the ranking config and slides everything in. hide() sends a profile
 * update when the checked chart differs from the player's current display rank, then slides
 * everything back out. getBadge maps a chart key and a size to badge art.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.RankingConfig;
import fun.logic.game.bigtwo.logic.request.RequestUpdatePlayerProfile;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SelectRanking extends Dialog {
    /**
     * Duration in seconds shared by the dim fade and every slide, in both show() and hide().
     */
    private final float mAnimationSpeed = 0.5f;
    /**
     * Target positions in this group's local coordinates, recorded right after each actor is laid
     * out. show() moves each key to its entry here.
     */
    private final HashMap<Actor, Vector2> mPositionShow = new HashMap<>();
    /**
     * Off-screen targets for hide(). The dialog drops below the screen, the title bar and label
     * rise above it, left-column slots go left and right-column slots go right.
     */
    private final HashMap<Actor, Vector2> mPositionHide = new HashMap<>();
    private Image mDim = null;
    /**
     * Always six slots. show() hides any slot that has no showcased rank.
     */
    private Item[] mItems = new Item[6];

    /**
     * Called by an Item after its checkbox toggles, with the new checked state and the item's
     * current chart key.
     */
    interface Listener {
        void onChecked(boolean check, String chart);
    }


    public SelectRanking() {
        super();
        setName(LobbyRequirement.class.getSimpleName());
        // Initial keys for the six slots. show() replaces the key of each slot it fills through
        // Item.update.
        String[] charts = new String[] {"rankGlobal", "rankKing", "rankTopChip", "rankMonthly", "rankWeekly", "rankDaily"};
        /**
         * Setup dim
         */
        {
            mDim = new Image(Resources.getTexture(R.texture.dim));
            // The dim starts fully transparent and hidden, so the fade-in in show() starts from
            // nothing.
            mDim.getColor().a = 0;
            mDim.setVisible(false);
            addActor(mDim);
        }

        /**
         * Setup dialog
         */
        final Image dialog;
        {
            dialog = new Image(Resources.getTexture(R.texture.sp_mission_bg));
            dialog.setSize(R.getPixel(840), R.getPixel(460));
            addActor(dialog);
            // The dialog stays at this group's origin, so its shown position is (0, 0). Its hidden
            // y is 800 scaled pixels plus its own height below that.
            mPositionShow.put(dialog, new Vector2(dialog.getX(), dialog.getY()));
            mPositionHide.put(dialog, new Vector2(dialog.getX(), -R.getPixel(800) - dialog.getHeight()));
        }

        final Image dialogTitle;
        {// Panel title bar
            PanelLayout dialogTitleBar = new PanelLayout();
            dialogTitleBar.setPosition(dialog.getX(), dialog.getY());
            dialogTitle = new Image(Resources.getNinePatch(R.region.dialog_purple_penal));
            dialogTitle.setWidth(dialog.getWidth());
            // y = dialog height minus title height, so the title bar's top edge lines up with the
            // dialog's top edge.
            dialogTitle.setPosition(0, dialog.getHeight() - dialogTitle.getHeight());
            dialogTitleBar.addActor(dialogTitle);
            /* Label title */ {
                final ImageLabel dialogTitleLabel = new ImageLabel(Resources.getString(R.strings.title_select_ranking), 32);
                dialogTitleLabel.pack();
                // Centred inside the title image. For example, a title 840 wide with a label 200
                // wide gives x = 320.
                dialogTitleLabel.setPosition(
                        dialogTitle.getX() + (dialogTitle.getWidth() - dialogTitleLabel.getWidth()) / 2,
                        dialogTitle.getY() + (dialogTitle.getHeight() - dialogTitleLabel.getHeight()) / 2);
                dialogTitleBar.addActor(dialogTitleLabel);
            }
            {// Close Button
                final Button closeBtn = new Button(Resources.getDrawable(R.region.dialog_close), Resources.getDrawable(R.region.dialog_purple_close_down));
                // Placed flush with the right end of the title image, on its bottom edge.
                closeBtn.setPosition(dialogTitle.getX() + dialogTitle.getWidth() - closeBtn.getWidth(), dialogTitle.getY());
                closeBtn.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        BigTwoGame.playSound(R.sound.button, 1, 0L);
                        // Closing goes through hide(), so the close button also submits any change
                        // of display rank.
                        SelectRanking.this.hide();
                    }
                });
                dialogTitleBar.addActor(closeBtn);
            }
            addActor(dialogTitleBar);
            mPositionShow.put(dialogTitleBar, new Vector2(dialogTitleBar.getX(), dialogTitleBar.getY()));
            mPositionHide.put(dialogTitleBar, new Vector2(dialogTitleBar.getX(), Game.getHeight() + R.getPixel(800)));
        }
        {
            // Message label
            ImageLabel label = new ImageLabel(Resources.getString(R.strings.message_select_ranking), 18, true);
            // Placed 20 scaled pixels right of the title bar and 20 below it.
            label.setPosition(
                    dialogTitle.getX() + R.getPixel(20),
                    dialogTitle.getY() - label.getHeight() - R.getPixel(20));
            addActor(label);
            mPositionShow.put(label, new Vector2(label.getX(), label.getY()));
            mPositionHide.put(label, new Vector2(label.getX(), Game.getHeight() + R.getPixel(800)));
            {// Items
                // The first row sits 120 scaled pixels below the label, and each later row is one
                // item height lower.
                float y = label.getY() - R.getPixel(120);
                // Counts completed pairs. It advances only after a right-hand item is placed.
                float row = 0;

                for (int i = 0; i < 6; i++) {
                    // Keeps at most one slot checked. When a slot becomes checked, every slot with
                    // a different chart key is cleared. Unchecking changes nothing else, so having
                    // no slot checked is allowed.
                    Item item = new Item(charts[i], new Listener() {
                        @Override
                        public void onChecked(boolean check, String chart) {
                            if (check) {
                                for (int i = 0; i < mItems.length; i++) {
                                    if (!mItems[i].getChart().equals(chart)) mItems[i].unCheck();
                                }
                            }
                        }
                    });
                    // Even indices go in the left column and odd indices in the right, aligned to
                    // the dialog's right edge. For example, i = 0 and 1 share row 0, and i = 4 and
                    // 5 sit at y − 2 × item height.
                    if (i % 2 == 0) {
                        item.setPosition(R.getPixel(10), y - item.getHeight() * row);
                        mPositionShow.put(item, new Vector2(item.getX(), item.getY()));
                        mPositionHide.put(item, new Vector2(-Game.getWidth() - R.getPixel(800), item.getY()));
                    } else {
                        item.setPosition(dialog.getX() + dialog.getWidth() - item.getWidth() - R.getPixel(10), y - item.getHeight() * row);
                        mPositionShow.put(item, new Vector2(item.getX(), item.getY()));
                        mPositionHide.put(item, new Vector2(Game.getWidth() + R.getPixel(800), item.getY()));
                        row++;
                    }
                    addActor(item);
                    mItems[i] = item;
                }
            }
        }
        // Centres the dialog on screen. For example, a 1280×720 screen with a 840×460 dialog and a
        // 60-high title gives x = 220 and y = (720 − 520) / 2 = 100.
        pack();
        setPosition(
                (Game.getWidth() - dialog.getWidth()) / 2,
                (Game.getHeight() - (dialog.getHeight() + dialogTitle.getHeight())) / 2);
        // The dim is a child of this group, so subtracting the group's own position centres it on
        // the screen rather than on the dialog.
        mDim.setPosition(
                (Game.getWidth() - mDim.getWidth()) / 2 - getX(),
                (Game.getHeight() - mDim.getHeight()) / 2 - getY()
        );

        /**
         * Move everything to its hidden position
         */
        synchronized (mPositionShow) {
            // Every recorded actor starts off-screen, so the first show() slides it in.
            for (Map.Entry<Actor, Vector2> entry: mPositionHide.entrySet()) {
                entry.getKey().setPosition(entry.getValue().x, entry.getValue().y);
            }
        }
    }

    @Override
    public void show() {
        // All slots are hidden first, so only slots that receive a showcased rank below become
        // visible again.
        for (Item item : mItems) {
            item.setVisible(false);
        }
        int pos = 0;
        // pos counts showcased ranks in config order. Any past the sixth are counted but not
        // shown.
        for (RankingConfig.Rank rank : BigTwoGame.getRankingConfig().getRankList()) {
            if (rank.isRankShowcase()) {
                // -1 means the player has no entry for this ranking. Item.update then shows "---"
                // and hides that slot's checkbox.
                int currentRank = -1;
                if (BigTwoGame.getPlayer().getPlayerRanking().containsKey(rank.getRankKey())) {
                    currentRank = BigTwoGame.getPlayer().getPlayerRanking().get(rank.getRankKey());
                }
                if (pos < mItems.length) {
                    mItems[pos].update(rank, currentRank);
                    mItems[pos].setVisible(true);
                }
                pos++;
            }
        }
        synchronized (mPositionShow) {
            mDim.clearActions();
            mDim.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(mAnimationSpeed)));
            // Each actor starts 0.05 s after the previous one, giving a cascade. For example, with
            // 9 entries the last one starts at 0.45 s and finishes at 0.95 s. The order follows
            // HashMap iteration, not the layout. The slots hidden above stay hidden.
            float tempSpeed = 0.05f;
            for (Map.Entry<Actor, Vector2> entry: mPositionShow.entrySet()) {
                entry.getKey().clearActions();
                entry.getKey().addAction(FunActions.delay(tempSpeed,
                        FunActions.sequence(entry.getKey().isVisible() ? FunActions.show() : FunActions.hide(), FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5))));
                tempSpeed += 0.05f;
            }
            // The animations are queued before the base dialog is shown.
            super.show();
        }
    }

    @Override
    public void hide() {
        // If several slots are checked, the last one wins, but the listener keeps at most one
        // checked. null means none is checked.
        String updateRank = null;
        for (Item item: mItems) {
            if (item.isChecked()) {
                updateRank = item.getChart();
            }
        }
        // Submits only on a real change. For example, if the display rank is "rankKing", checking
        // "rankDaily" sends "rankDaily" and unchecking everything sends null, while leaving
        // "rankKing" checked sends nothing.
        if (updateRank == null && BigTwoGame.getPlayer().getPlayerDisplayRank() != null
                || updateRank != null && !updateRank.equals(BigTwoGame.getPlayer().getPlayerDisplayRank())) {
            RequestUpdatePlayerProfile requestUpdatePlayerProfile = new RequestUpdatePlayerProfile(
                    BigTwoGame.getPlayer().getPlayerID(),
                    BigTwoGame.getPlayer().getPlayerName(),
                    BigTwoGame.getPlayer().getPlayerGender(),
                    updateRank
            );
            BigTwoGame.getMessagingChannel().submit(requestUpdatePlayerProfile);
            // Shows the loading indicator on the dialog's stage after the request is submitted.
            LoadingLite.show(getStage());
        }


        synchronized (mPositionShow) {
            mDim.clearActions();
            // The fade and slide-out are queued before super.hide(), and clearActions() drops any
            // show animation still running. The slots that show() hid stay hidden while the
            // others slide away.
            mDim.addAction(FunActions.sequence(FunActions.fadeOut(mAnimationSpeed), FunActions.hide()));
            float tempSpeed = 0.05f;
            for (Map.Entry<Actor, Vector2> entry: mPositionHide.entrySet()) {
                entry.getKey().clearActions();
                entry.getKey().addAction(FunActions.delay(tempSpeed,
                        FunActions.sequence(entry.getKey().isVisible() ? FunActions.show() : FunActions.hide(), FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5))));
                tempSpeed += 0.05f;
            }
            super.hide();
        }
    }

    /**
     * One slot row holding a background, an icon, a chart title, the player's rank number and a
     * checkbox. mChart is set at construction and replaced by update().
     */
    class Item extends PanelLayout {
        String mChart = null;
        /**
         * The checked state lives here rather than in the Button. The checkbox look follows it by
         * swapping the style's up drawable.
         */
        boolean mChecked = false;
        Image mBackground = null;
        Image mIcon = null;
        Label mRank = null;
        Button mCheckBox = null;
        ImageLabel mChartTitle = null;

        Item(@NotNull String chart, @NotNull final Listener listener) {
            super();
            mChart = chart;

            mBackground = new Image(Resources.getDrawable(R.region.selectrank));
            addActor(mBackground);
            {// Checkbox
                mCheckBox = new Button(Resources.getDrawable(R.region.friendchart_btn_off));
                mCheckBox.setPosition(
                        mBackground.getWidth() - mCheckBox.getWidth() - R.getPixel(10),
                        (mBackground.getHeight() - mCheckBox.getHeight()) / 2);
                mCheckBox.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        BigTwoGame.playSound(R.sound.button, 1, 0L);
                        // Toggles the state and swaps the drawable, then notifies the listener
                        // with the new state.
                        if (mChecked) {
                            mChecked = false;
                            mCheckBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_off);
                        } else {
                            mChecked = true;
                            mCheckBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_on);
                        }
                        listener.onChecked(mChecked, mChart);
                    }
                });
                addActor(mCheckBox);
            }
            {
                // "00,000" is placeholder text that gives the label a size for layout until
                // update() sets the real rank.
                mRank = new Label("00,000", Resources.getLableStyle(R.bitmapFont.font_number_32, Color.DARK_GRAY));
                mRank.setPosition(R.getPixel(180), (mBackground.getHeight() - mRank.getHeight()) / 2 - R.getPixel(10));
                mRank.setAlignment(Align.center);
                addActor(mRank);
            }
            {// Icon
                mIcon = new Image(Resources.getDrawable(R.region.mainmenu_ranking));
                mIcon.setPosition(R.getPixel(10), (mBackground.getHeight() - mIcon.getHeight()) / 2);
                addActor(mIcon);
            }
            {
                mChartTitle = new ImageLabel("Title", 18, 0xFF3F3F3F, true, false);
                mChartTitle.setPosition(R.getPixel(130), mBackground.getHeight() - mChartTitle.getHeight() - R.getPixel(15));
                addActor(mChartTitle);
            }
            // Sizes the item to its children, so the dialog can lay out rows using getWidth and
            // getHeight.
            pack();
        }

        public String getChart() {
            return mChart;
        }

        public boolean isChecked() {
            return mChecked;
        }

        /**
         * Clears the state without notifying the listener. This is why the listener's own loop can
         * call it without triggering itself again.
         */
        void unCheck () {
            mChecked = false;
            mCheckBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_off);
        }

        /**
         * Uses the title for the game's locale, falling back to the "en_US" entry when that locale
         * has none.
         */
        void update(@NotNull RankingConfig.Rank chart, int rank) {
            String title;
            if (chart.getRankTitle().containsKey(BigTwoGame.getLocale())) {
                title = chart.getRankTitle().get(BigTwoGame.getLocale());
            } else {
                title = chart.getRankTitle().get("en_US");
            }
            mChartTitle.setText(title);

            // Takes the config's key, so hide() and the listener use the rank actually shown in
            // this slot.
            mChart = chart.getRankKey();

            // The slot icon always uses the big badge size.
            mIcon.setDrawable(getBadge(chart.getRankKey(), 0));
            // A rank of -1 hides the checkbox and dims the background. Any other value is
            // formatted with NumberFormat.
            if (rank == -1) {
                mRank.setText("---");
                mCheckBox.setVisible(false);
                mBackground.setDrawable(Resources.getDrawable(R.region.selectrank_dim));
            } else {
                mRank.setText(NumberFormat.format(rank));
                mCheckBox.setVisible(true);
                mBackground.setDrawable(Resources.getDrawable(R.region.selectrank));
            }
            // The checked state is reset from the player's display rank on every show(), dropping
            // toggles made before the last close. This check runs even when the rank is -1 and the
            // checkbox is hidden.
            if (chart.getRankKey().equals(BigTwoGame.getPlayer().getPlayerDisplayRank())) {
                mChecked = true;
                mCheckBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_on);
            } else {
                mChecked = false;
                mCheckBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_off);
            }
        }
    }

    /**
     * Size codes for getBadge.
     */
    public static final int SIZE_BIG = 0;
    public static final int SIZE_MEDIUM = 1;
    public static final int SIZE_SMALL = 2;

    /**
     * Any size other than SIZE_BIG or SIZE_MEDIUM gets the small art, and unknown chart keys get
     * blank badges. For example, ("rankWeekly", 2) gives the small weekly badge, and ("other", 7)
     * gives the small blank badge.
     */
    public static Drawable getBadge(@NotNull String chart, int size) {
        switch (chart) {
            case "rankGlobal":
                if (size == SIZE_BIG) {
                    return Resources.getDrawable(R.region.mainmenu_ranking);
                } else if (size == SIZE_MEDIUM) {
                    return Resources.getDrawable(R.region.total_trophy);
                } else {
                    return Resources.getDrawable(R.region.gametable_trophy);
                }
            case "rankKing":
                if (size == SIZE_BIG) {
                    return Resources.getDrawable(R.region.ranking_king_big);
                } else if (size == SIZE_MEDIUM) {
                    return Resources.getDrawable(R.region.ranking_king_medium);
                } else {
                    return Resources.getDrawable(R.region.ranking_king_small);
                }
            case "rankTopChip":
                if (size == SIZE_BIG) {
                    return Resources.getDrawable(R.region.ranking_topchip_big);
                } else if (size == SIZE_MEDIUM) {
                    return Resources.getDrawable(R.region.ranking_topchip_medium);
                } else {
                    return Resources.getDrawable(R.region.ranking_topchip_small);
                }
            case "rankMonthly":
                if (size == SIZE_BIG) {
                    return Resources.getDrawable(R.region.ranking_monthly_big);
                } else if (size == SIZE_MEDIUM) {
                    return Resources.getDrawable(R.region.ranking_monthly_medium);
                } else {
                    return Resources.getDrawable(R.region.ranking_monthly_small);
                }
            case "rankWeekly":
                if (size == SIZE_BIG) {
                    return Resources.getDrawable(R.region.ranking_weekly_big);
                } else if (size == SIZE_MEDIUM) {
                    return Resources.getDrawable(R.region.ranking_weekly_medium);
                } else {
                    return Resources.getDrawable(R.region.ranking_weekly_small);
                }
            case "rankDaily":
                if (size == SIZE_BIG) {
                    return Resources.getDrawable(R.region.ranking_daily_big);
                } else if (size == SIZE_MEDIUM) {
                    return Resources.getDrawable(R.region.ranking_daily_medium);
                } else {
                    return Resources.getDrawable(R.region.ranking_daily_small);
                }
            default:
                if (size == SIZE_BIG) {
                    return Resources.getDrawable(R.region.ranking_blank_big);
                } else if (size == SIZE_MEDIUM) {
                    return Resources.getDrawable(R.region.ranking_blank_medium);
                } else {
                    return Resources.getDrawable(R.region.ranking_blank_small);
                }
        }
    }
}
