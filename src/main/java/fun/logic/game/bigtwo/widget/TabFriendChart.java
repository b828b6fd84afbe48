/*
 * Shows a friend ranking as a vertical scroll list with one Row per player, plus a spinning
 * loading panel and an invite prompt for when the list is empty. The caller drives the states.
 * showLoading fades the spinner in and the invite prompt out. showRefreshButton turns the spinner
 * panel into a retry button by revealing the failure text and enabling taps. update hands the new
 * list to the render thread, fades the spinner out, shows or hides the invite prompt depending on
 * whether the list is empty, and rebuilds the rows. The retry tap and the invite button both
 * report back through the listener passed to the constructor.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.libgdx.widget.ScrollPane;
import fun.logic.common.libgdx.widget.VerticalGroup;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.Player;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TabFriendChart extends PanelLayout {
    /**
     * Holds the rows in list order; it is emptied and refilled on every update.
     */
    private VerticalGroup mTable = null;
    private PanelLayout mLoading = null;
    private ImageLabel mLoadingFailText = null;
    /**
     * Receives the retry request (onRefresh) and the request to switch to tab 1 from the invite
     * button.
     */
    private TabFriendInvite.Listener mListener = null;
    private VerticalGroup mNoFriend = null;

    public TabFriendChart(@NotNull TabFriendInvite.Listener listener)
    {
        mListener = listener;

        mTable = new VerticalGroup();
        ScrollPane scrollPane = new ScrollPane(mTable);
        scrollPane.setSize(R.getPixel(800), R.getPixel(630));
        scrollPane.setPosition(R.getPixel(10), R.getPixel(10));
        // Only vertical scrolling is allowed, so the 800-wide rows can move up and down but never
        // sideways.
        scrollPane.setScrollingDisabled(true, false);
        addActor(scrollPane);

        /** loading icon indicator **/
        Image loadingIndicator = new Image(Resources.getDrawable(R.region.loading_spinner));
        // Centering the origin makes the endless rotation spin the spinner in place. At -20
        // degrees per 0.2 s it turns 100 degrees per second.
        loadingIndicator.setOrigin(loadingIndicator.getWidth() / 2f, loadingIndicator.getHeight() / 2f);
        loadingIndicator.addAction(FunActions.forever(FunActions.rotateBy(-20f, 0.2f)));

        mLoadingFailText = new ImageLabel("", 18);
        mLoadingFailText.setAlignment(Align.center);
        // Centers the failure message horizontally under the spinner, 30 units below its bottom
        // edge.
        mLoadingFailText.setPosition(loadingIndicator.getX() + loadingIndicator.getWidth() / 2f, loadingIndicator.getY() - 30);
        mLoadingFailText.setText(Resources.getString(R.strings.message_failed_to_load_friend_list));
        mLoadingFailText.setVisible(false);

        mLoading = new PanelLayout();
        mLoading.addActor(loadingIndicator);
        // Taps are ignored during a normal load; showRefreshButton enables them only after a
        // failure.
        mLoading.setTouchable(Touchable.disabled);
        mLoading.addActor(mLoadingFailText);
        mLoading.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0L);
                // Asks for the list again, then hides the message and disables taps, so one
                // failure gives exactly one retry until showRefreshButton runs again.
                mListener.onRefresh(0);
                mLoadingFailText.setVisible(false);
                mLoading.setTouchable(Touchable.disabled);
            }
        });
        // pack sizes the panel to its children first, because the centering below needs the real
        // width and height. For example, a 100-wide panel in an 820 area with a scale of 1 lands
        // at x = 360.
        mLoading.pack();
        mLoading.setPosition((R.getPixel(820) - mLoading.getWidth()) / 2f, (R.getPixel(630) - mLoading.getHeight()) / 2f);
        addActor(mLoading);

        /**
         * invite text
         */
        Image inviteFriendText = new Image(Resources.getTexture(R.texture.friendchart_invitefriends_text));
        inviteFriendText.setTouchable(Touchable.disabled);

        /**
         * invite button
         */
        Button invite = new Button(Resources.getDrawable(R.region.friendchart_btn_invite),
                                   Resources.getDrawable(R.region.friendchart_dimbtn_invite));
        invite.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0L);
                mListener.changeTab(1);
            }
        });
        invite.setY(R.getPixel(115));

        mNoFriend = new VerticalGroup();
        mNoFriend.addActor(inviteFriendText);
        mNoFriend.addActor(invite);
        mNoFriend.pack();
        mNoFriend.setPosition((R.getPixel(820) - mNoFriend.getWidth()) / 2f, (R.getPixel(630) - mNoFriend.getHeight()) / 2f);
        // Starts fully transparent and hidden so the first fadeIn from update begins from nothing.
        // It stays untouchable so the hidden invite button can't be pressed.
        mNoFriend.getColor().a = 0;
        mNoFriend.setVisible(false);
        mNoFriend.setTouchable(Touchable.disabled);

        addActor(mNoFriend);
    }

    public void update(@NotNull final List<Player> playerList)
    {
        // The body runs later on the render thread, so update may be called from another thread.
        // The list is read only when the runnable runs, so it must not change in the meantime.
        Gdx.app.postRunnable(new Runnable(){
            public void run()
            {
                // Clearing actions first drops any unfinished fadeIn from showLoading, so it can't
                // fight the fadeOut.
                mLoading.clearActions();
                mLoading.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));

                // An empty list shows the invite prompt and makes it tappable; a non-empty list
                // fades it out and disables it again.
                if (playerList.size() == 0)
                {
                    mNoFriend.clearActions();
                    mNoFriend.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(0.5f)));
                    mNoFriend.setTouchable(Touchable.enabled);
                }
                else
                {
                    mNoFriend.clearActions();
                    mNoFriend.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));
                    mNoFriend.setTouchable(Touchable.disabled);
                }

                // Old rows are removed before the new ones are added, so repeated updates never
                // stack up duplicates.
                mTable.clearChildren();

                // Ranks start at 1 and follow list order, so the caller's ordering decides who
                // gets a trophy.
                int i = 1;
                for (Player player : playerList)
                {
                    Row row = new Row(player, i);
                    mTable.addActor(row);
                    i++;
                }
            }
        });
    }

    /**
     * Leaves the existing rows in place behind the spinner and keeps retry taps off until a
     * failure is reported.
     */
    public void showLoading()
    {
        mLoading.clearActions();
        mLoading.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(0.5f)));
        mLoadingFailText.setVisible(false);
        mLoading.setTouchable(Touchable.disabled);

        mNoFriend.clearActions();
        mNoFriend.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));
    }

    /**
     * Changes only the message and touch state, so the spinner panel must already be showing from
     * showLoading for the retry to be visible.
     */
    public void showRefreshButton()
    {
        mLoadingFailText.setVisible(true);
        mLoading.setTouchable(Touchable.enabled);
    }

    /**
     * One 800 by 90 ranking line: a trophy or rank number, the framed thumbnail with its level,
     * the name, and the chip count with its icon. Every position is measured from the background
     * bar.
     */
    public class Row extends PanelLayout {
        private final ThumbnailWidget mThumbnail;

        public Row(@NotNull Player player, int rank)
        {
            /** background **/
            Image background = new Image(Resources.getDrawable(R.region.friendchart_transparentbar));
            background.setWidth(R.getPixel(800));
            background.setHeight(R.getPixel(90));

            /** only odd rows show the background bar **/
            if (rank % 2 == 0)
            {
                background.setVisible(false);
            }
            else
            {
                background.setVisible(true);
            }
            addActor(background);

            Image frame = new Image(Resources.getDrawable(R.region.friendchart_thumbnailframe_level));
            frame.setPosition(R.getPixel(100), (background.getHeight() - frame.getHeight()) / 2f);
            mThumbnail = new ThumbnailWidget(Resources.getDrawable(R.region.friendchart_thumbnail),
                                             Resources.getDrawable(R.region.friendchart_thumbnail));
            mThumbnail.setPosition(frame.getX() + (frame.getWidth() - mThumbnail.getWidth()) / 2f,
                                   frame.getY() + (frame.getHeight() - mThumbnail.getHeight()) / 2f);

            // Ranks 1 to 3 get a trophy: gold by default, replaced by silver for 2 and bronze for
            // 3. Rank 4 and above shows the number as text instead.
            if (rank < 4)
            {
                Drawable icon = Resources.getDrawable(R.region.friendchart_trophy_gold);
                switch (rank)
                {
                    case 2:
                        icon = Resources.getDrawable(R.region.friendchart_trophy_silver);
                        break;
                    case 3:
                        icon = Resources.getDrawable(R.region.friendchart_trophy_bronze);
                        break;
                }

                Image rankIcon = new Image(icon);
                rankIcon.setPosition(R.getPixel(15), (background.getHeight() - rankIcon.getHeight()) / 2f);
                addActor(rankIcon);
            }
            else
            {
                ImageLabel rankValue = new ImageLabel("", 48, true);
                rankValue.pack();
                rankValue.setAlignment(Align.center);
                rankValue.setPosition(R.getPixel(93) / 2, (background.getHeight() - rankValue.getHeight()) / 2f);
                rankValue.setText("" + rank);
                addActor(rankValue);
            }

            // Adding the thumbnail before the frame draws the frame on top of it.
            addActor(mThumbnail);
            addActor(frame);

            PanelLayout name = new PanelLayout();
            name.setPosition(frame.getX() + frame.getWidth() + R.getPixel(10), frame.getY() + frame.getHeight() - name.getHeight());
            // The player's name is drawn as a 24-size white text image.
            Drawable drawable = BigTwoGame.getText(player.getPlayerName(), 24, Color.WHITE.toIntBits(), false, true);
            Image mName = new Image(drawable);
            name.addActor(mName);
            name.pack();
            // Set again after pack so the name is vertically centered using its real measured
            // height.
            name.setPosition(frame.getX() + frame.getWidth() + R.getPixel(10), (background.getHeight() - name.getHeight()) / 2f);
            addActor(name);

            /**
             * chip image label
             */
            ImageLabel value = new ImageLabel("", 32, true);
            value.setText(NumberFormat.format(player.getPlayerChip()));
            value.pack();
            // Right-aligns the chip count so its right edge sits 110 from the row's right. For
            // example, a 150-wide value at scale 1 starts at x = 800 - 150 - 110 = 540. The chip
            // icon then sits 20 from the right edge, vertically centered on the value.
            value.setPosition(background.getWidth() - value.getWidth() - R.getPixel(110), (background.getHeight() - value.getHeight()) / 2f);
            addActor(value);

            Image icon = new Image(Resources.getDrawable(R.region.friendchart_chips));
            icon.setPosition(background.getWidth() - icon.getWidth() - R.getPixel(20), value.getY() + (value.getHeight() - icon.getHeight()) / 2f);
            addActor(icon);

            /** level **/
            ImageLabel level = new ImageLabel("1", 18, Color.BLACK.toIntBits(), false, false);
            level.setAlignment(Align.center);
            level.setPosition(frame.getX() + R.getPixel(65), frame.getY() + R.getPixel(10));
            level.setText("" + player.getPlayerLevel());
            addActor(level);

            // The thumbnail is filled with the player's data only after every other part has been
            // laid out.
            mThumbnail.update(player, false);
        }
    }
}
