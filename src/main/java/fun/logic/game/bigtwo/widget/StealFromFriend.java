/*
 * Shows a dialog listing the player's Facebook friends so that some can be picked to receive a
 * steal-energy app request. show() starts loadFriendList(), which fetches friends on the thread
 * pool and hands the result to updateChart() on the render thread. updateChart() then either
 * builds one Row per friend through update() or turns the spinner panel into a tap-to-retry
 * control. Send joins the checked friends' IDs into one request, and on success removes those rows
 * and logs each steal. Every sliding actor is registered in two position maps, and show() and
 * hide() animate each one between its two positions with staggered delays.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ByteArray;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.adapter.FacebookAdapter;
import fun.logic.common.libgdx.adapter.FacebookAdapter.FacebookFriend;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.util.AsyncTask;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.util.PixmapUtil;
import fun.logic.common.libgdx.util.TextureUtil;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.libgdx.widget.HttpImage;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.libgdx.widget.ScrollPane;
import fun.logic.common.libgdx.widget.VerticalGroup;
import fun.logic.common.util.collection.Pair;
import fun.logic.common.util.lang.StringUtils;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.Config;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.analytic.Category;
import fun.logic.game.bigtwo.analytic.SocialAction;
import fun.logic.game.bigtwo.analytic.SocialNetwork;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.request.RequestAppRequestSent;
import fun.logic.game.bigtwo.preference.FacebookFriendPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class StealFromFriend extends Dialog {

    //*****************************************************************************************************//
    //                                       Private Constants                                             //
    //*****************************************************************************************************//
    private final float mAnimationSpeed = 0.5f;
    /**
     * Target positions used by show(); every actor put here also gets an entry in mPositionHide.
     * Being a HashMap, its iteration order (and so the stagger order) does not follow insertion
     * order.
     */
    private final HashMap<Actor, Vector2> mPositionShow = new HashMap<>();
    /**
     * Off-screen positions used by hide() and applied immediately at the end of the constructor,
     * so the first show() slides every actor in from here.
     */
    private final HashMap<Actor, Vector2> mPositionHide = new HashMap<>();
    /**
     * Caps both how many friend IDs the send button joins into one request and how many eligible
     * rows the select-all box toggles.
     */
    private static int inviteLimit = 30;

    //*****************************************************************************************************//
    //                                       Private Variables                                             //
    //*****************************************************************************************************//
    private Image mDim = null;
    private VerticalGroup mTable = null;
    private PanelLayout mLoading = null;
    private ImageLabel mLoadingFailText = null;
    /**
     * Kept in the same order as the Row children of mTable: both are cleared together in
     * loadFriendList, appended together in update, and removed together after a successful send.
     */
    private ArrayList<Row> mRows = null;
    /**
     * Select-all state only; each Row keeps its own separate check flag.
     */
    private boolean mCheck = false;
    private Button mCheckBox = null;
    private VerticalGroup mNoFriend = null;
    private PanelLayout mBottomBar = null;
    private ScrollableBanner mBanner = null;

    //*****************************************************************************************************//
    //                                       Constructor                                                   //
    //*****************************************************************************************************//
    public StealFromFriend() {
        setName(StealFromFriend.class.getSimpleName());

        // The dim layer starts invisible and fully transparent; show() fades it in and hide()
        // fades it out again.
        mDim = new Image(Resources.getTexture(R.texture.dim));
        mDim.getColor().a = 0.0f;
        mDim.setVisible(false);
        addActor(mDim);

        Image dialog = new Image(Resources.getTexture(R.texture.friendlist_bluebackground));
        addActor(dialog);
        mPositionShow.put(dialog, new Vector2(dialog.getX(), dialog.getY()));
        // The hidden y is below the screen by 800 scaled pixels plus the background's own height,
        // so its top edge is off-screen too.
        mPositionHide.put(dialog, new Vector2(dialog.getX(), -R.getPixel(800) - dialog.getHeight()));

        // title bar
        PanelLayout dialogTitleBar = new PanelLayout();
        // The title bar sits at the background's origin, so the title image inside it can be
        // placed using the background's height.
        dialogTitleBar.setPosition(dialog.getX(), dialog.getY());

        Image dialogTitle = new Image(Resources.getNinePatch(R.region.dialog_purple_penal));
        dialogTitle.setWidth(dialog.getWidth());
        // Setting y to background height minus title height lines up the title's top edge with the
        // background's top edge.
        dialogTitle.setPosition(0, dialog.getHeight() - dialogTitle.getHeight());
        dialogTitleBar.addActor(dialogTitle);

        ImageLabel dialogTitleLabel = new ImageLabel(Resources.getString(R.strings.title_steal), 32);
        dialogTitleLabel.pack();
        // Centres the label inside the title strip; for a 700-wide strip and a 200-wide label, x =
        // 0 + (700 - 200) / 2 = 250.
        dialogTitleLabel.setPosition(
                dialogTitle.getX() + (dialogTitle.getWidth() - dialogTitleLabel.getWidth()) / 2.0f,
                dialogTitle.getY() + (dialogTitle.getHeight() - dialogTitleLabel.getHeight()) / 2.0f);
        dialogTitleBar.addActor(dialogTitleLabel);

        Button closeBtn = new Button(Resources.getDrawable(R.region.dialog_close),
                Resources.getDrawable(R.region.dialog_purple_close_down));
        // The right edge of the close button meets the right edge of the title strip.
        closeBtn.setPosition(dialogTitle.getX() + dialogTitle.getWidth() - closeBtn.getWidth(), dialogTitle.getY());
        closeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        dialogTitleBar.addActor(closeBtn);
        addActor(dialogTitleBar);
        mPositionShow.put(dialogTitleBar, new Vector2(dialogTitleBar.getX(), dialogTitleBar.getY()));
        // Unlike most parts, which drop below the screen, the title bar hides upward above the top
        // of the screen.
        mPositionHide.put(dialogTitleBar, new Vector2(dialogTitleBar.getX(), Game.getHeight() + R.getPixel(800)));

        // table
        mBanner = new ScrollableBanner(new TextureRegionDrawable(new TextureRegion(
                Resources.getTexture(R.texture.steal_empty_banner))), Resources.getDrawable(R.region.topup_arrow_left),
                Resources.getDrawable(R.region.topup_arrow_right),
                Resources.getDrawable(R.region.topup_dot_outline),
                Resources.getDrawable(R.region.topup_dot), 5);

        mRows = new ArrayList<>();

        mTable = new VerticalGroup();
        ScrollPane scrollPane = new ScrollPane(mTable);
        // The pane plus the banner stacked on it fill 497 scaled pixels, so the pane shrinks by
        // exactly the banner's height.
        scrollPane.setSize(R.getPixel(714), R.getPixel(497) - mBanner.getHeight());
        scrollPane.setPosition(0, R.getPixel(94));
        // Horizontal scrolling is disabled and vertical scrolling stays on, so the row list only
        // scrolls up and down.
        scrollPane.setScrollingDisabled(true, false);
        addActor(scrollPane);

        mPositionShow.put(scrollPane, new Vector2(scrollPane.getX(), scrollPane.getY()));
        mPositionHide.put(scrollPane, new Vector2(scrollPane.getX(), -R.getPixel(1600)));

        mBanner = new ScrollableBanner(new TextureRegionDrawable(new TextureRegion(
                Resources.getTexture(R.texture.steal_empty_banner))), Resources.getDrawable(R.region.topup_arrow_left),
                Resources.getDrawable(R.region.topup_arrow_right),
                Resources.getDrawable(R.region.topup_dot_outline),
                Resources.getDrawable(R.region.topup_dot), 5);
        // The banner's bottom edge sits on the scroll pane's top edge.
        mBanner.setPosition(0, scrollPane.getY() + scrollPane.getHeight());
        addActor(mBanner);
        mPositionShow.put(mBanner, new Vector2(mBanner.getX(), mBanner.getY()));
        mPositionHide.put(mBanner, new Vector2(mBanner.getX(), Game.getHeight() + R.getPixel(800)));

        // bottom bar
        mBottomBar = new PanelLayout();
        addActor(mBottomBar);
        Image bottom = new Image(Resources.getNinePatch(R.region.friendchart_invitefriend_bottompanel));
        bottom.setWidth(R.getPixel(714));
        mBottomBar.addActor(bottom);
        mPositionShow.put(bottom, new Vector2(bottom.getX(), bottom.getY()));
        mPositionHide.put(bottom, new Vector2(bottom.getX(), -R.getPixel(1600)));

        Button send = new Button(Resources.getDrawable(R.region.friendchart_btn_send),
                Resources.getDrawable(R.region.friendchart_btn_send_down));
        // Uses the same margin on the right as above and below inside a 90-pixel band. With a
        // 70-pixel button the margin is (90 - 70) / 2 = 10, so y = 10 and x = width - 70 - 10.
        send.setPosition(bottom.getWidth() - send.getWidth() - (R.getPixel(90) - send.getHeight()) / 2.0f,
                (R.getPixel(90) - send.getHeight()) / 2.0f);
        send.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Joins the IDs of checked rows with commas, in row order, and stops adding once
                // count reaches inviteLimit; checked rows A, B, C give "A,B,C".
                int count = 0;
                String id = "";
                for (Iterator<Row> itr = mRows.iterator(); itr.hasNext();) {
                    Row row = itr.next();
                    if (row.isCheck() && count < inviteLimit) {
                        if ("".equals(id)) {
                            id = row.getFriend().getFriendID();
                        } else {
                            id += "," + row.getFriend().getFriendID();
                        }
                        count++;
                    }
                }

                // The StealEnergy request type supplies the title and a message template, which is
                // filled in with the player's name.
                final GameConfig.AppRequestType type = GameConfig.AppRequestType.StealEnergy;
                BigTwoGame.request(id, type.getTitle(), StringUtils.format(type.getMessage(), BigTwoGame.getPlayer().getPlayerName()),
                        null, null, type.toString(), new FacebookAdapter.AppRequestListener() {
                    @Override
                    public void onAppRequestComplete(List<String> requestID, int status, String errorMessage) {
                        // Status 1 is the success path: the returned request IDs go to the server
                        // on the messaging channel, a loading overlay appears, and a social share
                        // is tracked.
                        if (status == 1) {
                            RequestAppRequestSent request = new RequestAppRequestSent(
                                    BigTwoGame.getPlayer().getPlayerID(), requestID);
                            BigTwoGame.getMessagingChannel().submit(request);
                            LoadingLite.show(getStage());
                            BigTwoGame.trackSocial(SocialNetwork.Facebook, SocialAction.Share, type.toString());
                            // The iterator's own remove() is used because rows leave mRows while
                            // the loop runs; row.remove() also detaches the row from mTable, and
                            // logSteal records the friend ID.
                            for (Iterator<Row> itr = mRows.iterator(); itr.hasNext(); ) {
                                Row row = itr.next();
                                if (row.isCheck()) {
                                    itr.remove();
                                    row.remove();
                                    FacebookFriendPreference.logSteal(row.getFriend().getFriendID());
                                }
                            }
                        } else if (status != 2) {
                            Toast.show(getStage(), BigTwoGame.getErrorMessage(status));
                        }
                    }
                });
            }
        });
        mBottomBar.addActor(send);
        mPositionShow.put(send, new Vector2(send.getX(), send.getY()));
        mPositionHide.put(send, new Vector2(send.getX(), -R.getPixel(1600)));

        // Only an up drawable is given; the on/off look is swapped by editing the style, so the
        // state lives in mCheck rather than in the Button's checked state.
        mCheckBox = new Button(Resources.getDrawable(R.region.friendchart_btn_off));
        mCheckBox.setPosition(R.getPixel(18),
                (bottom.getHeight() - mCheckBox.getHeight()) / 2.0f);
        mCheckBox.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0);
                if (mCheck) {
                    mCheck = false;
                    mCheckBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_off);
                } else {
                    mCheck = true;
                    mCheckBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_on);
                }

                // Rows whose countdown is attached are still cooling down, so they are skipped and
                // not counted. i counts only eligible rows, so both checking and unchecking reach
                // at most the first inviteLimit of them; with 35 eligible rows, the first 30
                // change.
                if (mRows != null) {
                    int i = 0;
                    for (Row row : mRows) {
                        if (row.getCountDown().hasParent()) {
                            continue;
                        }
                        if (i < inviteLimit) {
                            row.setChecked(mCheck);
                        }
                        i++;
                    }
                }
            }
        });

        // The label sits 10 pixels to the right of the box, centred on it vertically and raised 5
        // more pixels.
        ImageLabel selectAll = new ImageLabel(Resources.getString(R.strings.label_select_all), 24, true);
        selectAll.pack();
        selectAll.setPosition(mCheckBox.getX() + mCheckBox.getWidth() + 10,
                mCheckBox.getY() + (mCheckBox.getHeight() - selectAll.getHeight()) / 2.0f + 5);
        mBottomBar.addActor(selectAll);
        mPositionShow.put(selectAll, new Vector2(selectAll.getX(), selectAll.getY()));
        mPositionHide.put(selectAll, new Vector2(selectAll.getX(), -R.getPixel(1600)));

        // The box is added after its label, so it is drawn above the label.
        mBottomBar.addActor(mCheckBox);
        mPositionShow.put(mCheckBox, new Vector2(mCheckBox.getX(), mCheckBox.getY()));
        mPositionHide.put(mCheckBox, new Vector2(mCheckBox.getX(), -R.getPixel(1600)));

        // loading
        Image loadingIndicator = new Image(Resources.getDrawable(R.region.loading_spinner));
        loadingIndicator.setOrigin(loadingIndicator.getWidth() / 2, loadingIndicator.getHeight() / 2);
        loadingIndicator.addAction(FunActions.forever(FunActions.rotateBy(-20, 0.2f)));
        // With centre alignment this failure text appears centred under the spinner, 30 pixels
        // lower; it stays hidden until showRefreshButton() reveals it.
        mLoadingFailText = new ImageLabel("", 18);
        mLoadingFailText.setAlignment(Align.center);
        mLoadingFailText.setPosition(loadingIndicator.getX() + loadingIndicator.getWidth() / 2,
                loadingIndicator.getY() - 30);
        mLoadingFailText.setText(Resources.getString(R.strings.message_failed_to_load_friend_list));
        mLoadingFailText.setVisible(false);
        mLoading = new PanelLayout();
        mLoading.addActor(loadingIndicator);
        // The panel starts untouchable so taps do nothing while loading; showRefreshButton()
        // enables it, and this listener then retries.
        mLoading.setTouchable(Touchable.disabled);
        mLoading.addActor(mLoadingFailText);
        mLoading.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0);
                // Hides the failure text and disables touch again before reloading, so repeated
                // taps cannot start overlapping loads.
                mLoadingFailText.setVisible(false);
                mLoading.setTouchable(Touchable.disabled);
                loadFriendList();
            }
        });
        mLoading.pack();
        // Centres the panel in the 714 by 497 scaled area that the list occupies.
        mLoading.setPosition((R.getPixel(714) - mLoading.getWidth()) / 2.0f,
                (R.getPixel(497) - mLoading.getHeight()) / 2.0f);
        addActor(mLoading);
        mPositionShow.put(mLoading, new Vector2(mLoading.getX(), mLoading.getY()));
        mPositionHide.put(mLoading, new Vector2(mLoading.getX(), -R.getPixel(1600)));

        // no friend
        Image message = new Image(Resources.getTexture(R.texture.friendchart_nofriends_small));
        message.setTouchable(Touchable.disabled);
        mNoFriend = new VerticalGroup();
        mNoFriend.addActor(message);
        mNoFriend.pack();
        mNoFriend.setPosition((R.getPixel(714) - mNoFriend.getWidth()) / 2.0f,
                (R.getPixel(497) - mNoFriend.getHeight()) / 2.0f);
        // The empty-list artwork starts invisible and transparent; update() fades it in only when
        // the friend list is empty.
        mNoFriend.getColor().a = 0.0f;
        mNoFriend.setVisible(false);
        mNoFriend.setTouchable(Touchable.disabled);
        addActor(mNoFriend);

        // layout
        pack();
        // Centres the dialog horizontally, and vertically counting the title strip's height too,
        // then lifts it 50 scaled pixels.
        setPosition(
                (Game.getWidth() - dialog.getWidth()) / 2.0f,
                (Game.getHeight() - (dialog.getHeight() + dialogTitle.getHeight())) / 2.0f + R.getPixel(50));

        // The dim is a child, so its position is relative to the dialog; subtracting the dialog's
        // own x and y centres it on the screen instead.
        mDim.setPosition(
                (Game.getWidth() - mDim.getWidth()) / 2.0f - getX(),
                (Game.getHeight() - mDim.getHeight()) / 2.0f - getY());


        // Snaps every registered actor to its hidden position. The same lock on mPositionShow
        // guards show() and hide(), including when hide() walks mPositionHide.
        synchronized (mPositionShow) {
            for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet()) {
                entry.getKey().setPosition(entry.getValue().x, entry.getValue().y);
            }
        }

    }

    /**
     * A refresh value of true marks a failed load; friendList is then not read, and callers pass
     * null.
     */
    private void updateChart(List<FacebookFriend> friendList, boolean refresh) {
        if (!refresh) {
            update(friendList);
        } else {
            showRefreshButton();
        }
    }

    private void showRefreshButton() {
        // Reveals the failure text and makes the spinner panel tappable, which turns it into the
        // retry control.
        mLoadingFailText.setVisible(true);
        mLoading.setTouchable(Touchable.enabled);
    }

    private void update(final @NotNull List<FacebookFriend> inviteList) {
        // All widget changes are posted to the render thread, because the non-Facebook branch of
        // loadFriendList calls this directly.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Config config = BigTwoGame.getClientConfig();
                // Banner pages are rebuilt only when the client config has a non-empty bonus list;
                // otherwise the existing pages stay.
                if (config != null && config.getClientStealFriendBonus() != null && config.getClientStealFriendBonus().size() > 0) {
                    mBanner.clearPage();
                    for (Map<String, Pair<String, String>> entry : config.getClientStealFriendBonus()) {
                        Pair<String, String> pair;
                        // Uses the entry for the current locale, or else the "en_US" entry; an
                        // entry with neither is skipped. A pair's first value is the image URL and
                        // its second is the link opened on tap.
                        if ((entry.containsKey(BigTwoGame.getLocale()))) {
                            pair = entry.get(BigTwoGame.getLocale());
                        } else {
                            pair = entry.get("en_US");
                        }
                        if (pair != null) {
                            mBanner.addPage(new BannerPage(pair.first, pair.second));
                        }
                    }
                }

                mLoading.clearActions();
                mLoading.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));

                // A non-empty list hides the empty-list art and enables the bottom bar; an empty
                // list does the reverse and disables the bar, so Send and select-all cannot be
                // tapped.
                if (inviteList.size() > 0) {
                    mNoFriend.clearActions();
                    mNoFriend.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));
                    mBottomBar.clearActions();
                    mBottomBar.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(0.5f)));
                    mBottomBar.setTouchable(Touchable.enabled);
                } else {
                    mNoFriend.clearActions();
                    mNoFriend.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(0.5f)));
                    mBottomBar.clearActions();
                    mBottomBar.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));
                    mBottomBar.setTouchable(Touchable.disabled);
                }

                // Ranks start at 1, so the first, third and other odd rows show the striped
                // background.
                int i = 1;
                for (FacebookFriend friend : inviteList) {
                    Row row = new Row(friend, i);
                    mRows.add(row);
                    mTable.addActor(row);
                    i++;
                }
            }
        });
    }

    private void loadFriendList() {
        // Only Facebook logins fetch friends; any other login goes straight to the empty-list
        // view.
        if (BigTwoGame.getPlayer().getPlayerType() == LoginInfo.Type.Facebook) {
            new AsyncTask<Boolean, Boolean, Boolean>(BigTwoGame.getThreadPool()) {
                @Override
                protected void onPreExecute() {
                    // Drops the old rows and resets select-all before the fetch begins, so a retry
                    // does not add rows on top of old ones.
                    mRows.clear();
                    mTable.clearChildren();
                    mCheck = false;
                    mCheckBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_off);
                }

                @Override
                protected Boolean doInBackground(Boolean... voids) {
                    // This only starts the fetch and returns null; the result arrives through the
                    // listener, which posts its handling onto the render thread.
                    BigTwoGame.facebookFriendList(new FacebookAdapter.GetFriendListListener() {
                        @Override
                        public void onListReturn(final List<FacebookFriend> friends, final String error) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // A null list with no error counts as an empty list. An error
                                    // turns on the retry control, shows the error as a toast and
                                    // records an analytics error event.
                                    if (error == null) {
                                        if (friends == null) {
                                            updateChart(new ArrayList<FacebookFriend>(), false);
                                        } else {
                                            updateChart(friends, false);
                                        }
                                    } else {
                                        updateChart(null, true);
                                        Toast.show(getStage(), error);
                                        BigTwoGame.trackEvent(Category.Error, "Facebook.GetFriendList", error);
                                    }
                                }
                            });
                        }
                    });
                    return null;
                }
            }.execute();
        } else {
            updateChart(new ArrayList<FacebookFriend>(), false);
        }
    }

    @Override
    public void show() {
        // The load starts before the slide-in animations, so fetching overlaps with the dialog
        // appearing.
        loadFriendList();

        synchronized (mPositionShow) {
            mDim.clearActions();
            mDim.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(0.5f)));
            // Restores full opacity, because hide() and update() fade the spinner panel out.
            mLoading.getColor().a = 1.0f;
            float delay = 0.05f;
            // Each actor starts 0.05 seconds after the previous one; the nine registered actors
            // begin at 0.05, 0.10 and so on up to 0.45 seconds, then move for 0.5 seconds with
            // exp5 easing.
            for (Map.Entry<Actor, Vector2> entry : mPositionShow.entrySet()) {
                entry.getKey().clearActions();
                entry.getKey().addAction(FunActions.delay(delay,
                        FunActions.sequence(
                                FunActions.show(),
                                FunActions.moveTo(entry.getValue().x,
                                        entry.getValue().y,
                                        0.5f,
                                        Interpolation.exp5))));
                delay += 0.05f;
            }
            super.show();
        }
    }

    @Override
    public void hide() {
        synchronized (mPositionShow) {
            mDim.clearActions();
            // Dim, spinner and empty-list art fade out instead of sliding, since they are not slid
            // by the loop below.
            mDim.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));
            mLoading.clearActions();
            mLoading.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));
            mNoFriend.clearActions();
            mNoFriend.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));

            float delay = 0.05f;
            // Uses the same stagger as show(), but toward the hidden positions. The show() step
            // keeps each actor visible while it slides out of view.
            for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet()) {
                entry.getKey().clearActions();
                entry.getKey().addAction(FunActions.delay(delay,
                        FunActions.sequence(
                                FunActions.show(),
                                FunActions.moveTo(entry.getValue().x, entry.getValue().y, 0.5f, Interpolation.exp5))));
                delay += 0.05f;
            }
            super.hide();
        }
    }

    /**
     * One friend's line: striped background, checkbox or cooldown timer, thumbnail, name, reward
     * amount and energy icon, 714 by 90 scaled pixels.
     */
    public class Row extends PanelLayout {

        private ThumbnailWidget     mThumbnail     = null;
        private boolean             mCheck         = false;
        /**
         * True when the friend was still cooling down at construction time, or after
         * setSent(true).
         */
        private boolean             mSent          = false;
        private FacebookFriend      mFriend        = null;
        private Button              mCheckBox      = null;
        private CountDownTextWidget mCountDown     = null;

        public Row(final @NotNull FacebookFriend friend, int rank) {
            mFriend = friend;

            Image background = new Image(Resources.getDrawable(R.region.friendchart_transparentbar));
            background.setWidth(R.getPixel(714));
            background.setHeight(R.getPixel(90));
            if (rank % 2 == 0) {
                background.setVisible(false);
            } else {
                background.setVisible(true);
            }

            addActor(background);

            Image frame = new Image(Resources.getDrawable(R.region.friendchart_thumbnailframe));
            // The frame sits 100 scaled pixels from the left edge and is centred in the 90-pixel
            // row height.
            frame.setPosition(R.getPixel(100), (background.getHeight() - frame.getHeight()) / 2.0f);

            mThumbnail = new ThumbnailWidget(Resources.getDrawable(R.region.friendchart_thumbnail),
                    Resources.getDrawable(R.region.friendchart_thumbnail));
            mThumbnail.setPosition(frame.getX() + (frame.getWidth() - mThumbnail.getWidth()) / 2.0f,
                    frame.getY() + (frame.getHeight() - mThumbnail.getHeight()) / 2.0f);

            mCheckBox = new Button(Resources.getDrawable(R.region.friendchart_btn_off));
            mCheckBox.setPosition(R.getPixel(5), (background.getHeight() - mCheckBox.getHeight()) / 2.0f);
            // Toggles this row's flag and swaps the up drawable, the same way the select-all box
            // does.
            mCheckBox.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    BigTwoGame.playSound(R.sound.button, 1, 0);
                    if (mCheck) {
                        mCheck = false;
                        mCheckBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_off);
                    } else {
                        mCheck = true;
                        mCheckBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_on);
                    }
                }
            });
            // The countdown is centred over the checkbox's spot, so exactly one of the two fills
            // that slot.
            mCountDown = new CountDownTextWidget("00:00:00",
                    Resources.getLableStyle(R.bitmapFont.font_number_24, Color.WHITE));
            mCountDown.setTouchable(Touchable.disabled);
            mCountDown.pack();
            mCountDown.setPosition(
                    mCheckBox.getX() + (mCheckBox.getWidth() - mCountDown.getWidth()) / 2.0f,
                    mCheckBox.getY() + (mCheckBox.getHeight() - mCountDown.getHeight()) / 2.0f);

            // The log maps a friend ID to a time in milliseconds. A missing entry or a past time
            // shows the checkbox. Otherwise the countdown runs for the remaining time; a stored
            // time of now + 3,600,000 gives 3,600,000 ms, and when it ends the timer is swapped
            // for the checkbox.
            FilterMap mFilter = FacebookFriendPreference.readLog();
            if (!mFilter.getData().containsKey(friend.getFriendID())
                    || (double) mFilter.getData().get(friend.getFriendID()) < System.currentTimeMillis()) {
                addActor(mCheckBox);
            } else {
                mSent = true;
                mCountDown.setHideIfZero(true);
                mCountDown.setTimeLeft((long) ((double)mFilter.getData().get(friend.getFriendID()) -
                        System.currentTimeMillis()));
                mCountDown.startCountDown();
                mCountDown.setListener(new CountDownTextWidget.Listener() {
                    @Override
                    public void onFinish() {
                        Row.this.removeActor(mCountDown);
                        Row.this.addActor(mCheckBox);
                    }
                });
                addActor(mCountDown);
            }

            // The thumbnail goes in before the frame, so the frame is drawn over its edges.
            addActor(mThumbnail);
            addActor(frame);

            PanelLayout name = new PanelLayout();
            name.setPosition(frame.getX() + frame.getWidth() + R.getPixel(10),
                    frame.getY() + frame.getHeight() - name.getHeight());

            // The friend's name is drawn into a Drawable by BigTwoGame.getText rather than shown
            // as a label. The panel is packed, then placed again so it is centred in the row.
            Drawable drawable = BigTwoGame.getText(friend.getFriendName(), 24, Color.WHITE.toIntBits(), false, true);
            Image mName = new Image(drawable);
            name.addActor(mName);
            name.pack();
            name.setPosition(frame.getX() + frame.getWidth() + R.getPixel(10),
                    (background.getHeight() - name.getHeight()) / 2.0f);
            addActor(name);

            ImageLabel value = new ImageLabel("", 32, true);
            // Every row shows the same StealEnergy reward value from the game config, after "+ ",
            // right-aligned 100 scaled pixels from the row's edge.
            value.setText("+ " + NumberFormat.format(
                    BigTwoGame.getConfig().getGameAppRequests().get(GameConfig.AppRequestType.StealEnergy).getRewardValue()));
            value.pack();
            value.setPosition(background.getWidth() - value.getWidth() - R.getPixel(100),
                    (background.getHeight() - value.getHeight()) / 2.0f);
            addActor(value);

            Image icon = new Image(Resources.getDrawable(R.region.friendchart_energy));
            // The icon sits 20 scaled pixels from the right edge and is centred vertically on the
            // reward text.
            icon.setPosition(background.getWidth() - icon.getWidth() - R.getPixel(20),
                    value.getY() + (value.getHeight() - icon.getHeight()) / 2.0f);
            addActor(icon);

            mThumbnail.update(friend.getFriendThumbnail(), true);
        }

        public boolean isCheck() {
            return mCheck;
        }

        public boolean isSent() {
            return mSent;
        }

        public FacebookFriend getFriend() {
            return mFriend;
        }

        public CountDownTextWidget getCountDown() {
            return mCountDown;
        }

        /**
         * Swaps which of checkbox and countdown is attached; it leaves the check flag unchanged.
         */
        public void setSent(boolean sent) {
            mSent = sent;
            if (sent) {
                mCheckBox.remove();
                addActor(mCountDown);
            } else {
                mCountDown.remove();
                addActor(mCheckBox);
            }
        }

        /**
         * Used by select-all; it sets the flag and the drawable directly, with no click sound.
         */
        public void setChecked(boolean checked) {
            if (!checked) {
                mCheck = false;
                mCheckBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_off);
            } else {
                mCheck = true;
                mCheckBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_on);
            }
        }
    }

    /**
     * One banner slide showing an image loaded from a URL; tapping it opens the link when the link
     * is non-empty.
     */
    public class BannerPage extends PanelLayout {

        private HttpImage mBanner = null;
        private Image mLoading = null;

        BannerPage(final String url, final String link) {
            final Drawable emptyDrawable = new TextureRegionDrawable(new TextureRegion(
                    Resources.getTexture(R.texture.steal_empty_banner)));
            mBanner = new HttpImage(emptyDrawable);
            mBanner.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (link != null && !"".equals(link)) {
                        BigTwoGame.openURL(link);
                    }
                }
            });

            // A URL whose last-modify date is more than 7 * 86400000 ms (seven days) old is
            // downloaded again while a spinner shows; otherwise its cached bytes are decoded on
            // the render thread.
            if (System.currentTimeMillis() - BigTwoGame.getInstance().getLastModifyDate(url) > 7 * 86400000) {
                mBanner.setDrawable(emptyDrawable);
                mBanner.pack();
                mLoading = new Image(Resources.getDrawable(R.region.loading_spinner));
                mLoading.setPosition(mBanner.getX() + (mBanner.getWidth() - mLoading.getWidth()) / 2.0f,
                        mBanner.getY() + (mBanner.getHeight() - mLoading.getHeight()) / 2.0f);
                mLoading.setOrigin(mLoading.getWidth() / 2.0f, mLoading.getHeight() / 2.0f);
                mLoading.clearActions();
                mLoading.addAction(FunActions.forever(FunActions.rotateBy(-20, 0.2f)));
                PixmapUtil.getPixmapFromURL(url, new PixmapUtil.Listener() {
                    @Override
                    public void onComplete(String url, Pixmap pixmap, ByteArray bytes) {
                        mLoading.setVisible(false);
                        if (pixmap != null) {
                            // The download is scaled to the banner's size and turned into a
                            // Texture; the Pixmap is then disposed, and the raw bytes are cached
                            // under the URL for later pages.
                            pixmap = TextureUtil.resize(pixmap, new Vector2(mBanner.getWidth(), mBanner.getHeight()));
                            mBanner.setDrawable(TextureUtil.textureToDrawable(new Texture(pixmap)));
                            pixmap.dispose();
                            BigTwoGame.getInstance().setCache(url, bytes.toArray());
                        } else {
                            mBanner.setDrawable(emptyDrawable);
                        }
                    }
                });
                addActor(mLoading);
            } else {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Missing cached bytes, or a null result from resizing, fall back to the
                        // empty banner image.
                        byte[] rawImageBytes = BigTwoGame.getInstance().getCache(url);
                        Pixmap pixmap;
                        if (rawImageBytes != null) {
                            pixmap = PixmapUtil.getPixmapFromByteArray(rawImageBytes);
                            pixmap = TextureUtil.resize(pixmap, new Vector2(mBanner.getWidth(), mBanner.getHeight()));
                            if (pixmap != null) {
                                mBanner.setDrawable(TextureUtil.textureToDrawable(new Texture(pixmap)));
                                pixmap.dispose();
                            } else {
                                mBanner.setDrawable(emptyDrawable);
                            }
                        } else {
                            mBanner.setDrawable(emptyDrawable);
                        }
                    }
                });
            }

            addActor(mBanner);
            // Sizes the page to its children, so the banner slider gets the page's real width and
            // height.
            pack();
        }

    }

}
