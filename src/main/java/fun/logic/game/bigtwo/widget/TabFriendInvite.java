/*
 * Builds a friend-invite tab with a config-driven banner carousel on top, a scrollable list of
 * invitable friends, and a bottom bar with select-all and send controls. Overlays for loading, no
 * friends and Facebook login share the same centred area. The owner calls showLoading while
 * fetching, then either update with the friend list or showRefreshButton on failure; tapping the
 * retry overlay calls Listener.onRefresh. Sending joins up to inviteLimit checked friend IDs into
 * one app request. On success, the sent rows leave the list and are written to the invite log,
 * which filters out those friends on later updates.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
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
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.util.PixmapUtil;
import fun.logic.common.libgdx.util.TextureUtil;
import fun.logic.common.libgdx.widget.HttpImage;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.libgdx.widget.ScrollPane;
import fun.logic.common.libgdx.widget.VerticalGroup;
import fun.logic.common.util.collection.Pair;
import fun.logic.common.util.lang.StringUtils;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.Config;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.analytic.Action;
import fun.logic.game.bigtwo.analytic.Category;
import fun.logic.game.bigtwo.analytic.SocialAction;
import fun.logic.game.bigtwo.analytic.SocialNetwork;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.model.Reward;
import fun.logic.game.bigtwo.logic.request.RequestAppRequestSent;
import fun.logic.game.bigtwo.logic.request.RequestLinkFacebook;
import fun.logic.game.bigtwo.preference.FacebookFriendPreference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * mRows holds the same Row objects that update adds to mTable, in the same order. The send and
 * select-all handlers walk mRows, never the table's children.
 */
public class TabFriendInvite extends PanelLayout {
    /**
     * Select-all state. It is flipped by the bottom-bar checkbox and then copied onto at most
     * inviteLimit rows.
     */
    private boolean mCheck = false;
    private ArrayList<Row> mRows = null;
    private Listener mListener = null;
    private VerticalGroup mTable = null;
    /**
     * Cap for both a single send and a select-all pass. Because it is static, every instance of
     * this tab shares it.
     */
    private static int inviteLimit = 30;
    /**
     * Spinner panel. It also acts as the retry button once showRefreshButton makes it touchable.
     */
    private PanelLayout mLoading = null;
    private ImageLabel mLoadingFailText = null;
    /**
     * Shown when the list is empty and the player logged in through Facebook.
     */
    private VerticalGroup mNoFriend = null;
    /**
     * Shown when the list is empty and the player is not a Facebook player. It holds the login
     * button.
     */
    private VerticalGroup mNotFacebook = null;
    /**
     * Faded in only when update receives a non-empty list. Otherwise it is hidden and made
     * untouchable.
     */
    private PanelLayout mBottomBar = null;
    private ScrollableBanner mBanner = null;

    public TabFriendInvite(@NotNull final Listener listener) {
        mListener = listener;
        mRows = new ArrayList<>();

        mTable = new VerticalGroup();

        // The pages given here are placeholders. update clears them and adds one BannerPage per
        // config entry when the client config has any.
        mBanner = new ScrollableBanner(
                new TextureRegionDrawable(new TextureRegion(Resources.getTexture(R.texture
                        .invitefriends_empty_banner))),
                Resources.getDrawable(R.region.topup_arrow_left),
                Resources.getDrawable(R.region.topup_arrow_right),
                Resources.getDrawable(R.region.topup_dot_outline),
                Resources.getDrawable(R.region.topup_dot), 5);

        mBanner.setPosition(0, R.getPixel(510));

        addActor(mBanner);

        ScrollPane scrollpane = new ScrollPane(mTable);
        scrollpane.setSize(R.getPixel(800), R.getPixel(405));
        scrollpane.setPosition(R.getPixel(10), R.getPixel(100));
        // Horizontal scrolling is off, so the row list only scrolls vertically.
        scrollpane.setScrollingDisabled(true, false);

        addActor(scrollpane);

        mBottomBar = new PanelLayout();
        addActor(mBottomBar);

        Image bottomSpriteInvite = new Image(Resources.getNinePatch(R.region.friendchart_invitefriend_bottompanel));
        bottomSpriteInvite.setWidth(R.getPixel(820));
        mBottomBar.addActor(bottomSpriteInvite);

        final Button sendBtn = new Button(Resources.getDrawable(R.region.friendchart_btn_send), Resources
                .getDrawable(R.region.friendchart_btn_send_down));

        // The vertical gap is half of what is left of the R.getPixel(90) band after the button's
        // height. The same gap is used as the right inset, so the button sits equally far from the
        // right edge and from the bar's top and bottom.
        sendBtn.setPosition(bottomSpriteInvite.getWidth() - sendBtn.getWidth() - (R.getPixel(90) - sendBtn.getHeight()) / 2f,
                (R.getPixel(90) - sendBtn.getHeight()) / 2f);

        sendBtn.addListener(new ClickListener() {

            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0);
                // Builds a comma-separated ID list in row order. For example, checked rows with
                // IDs a, b and c give "a,b,c". With nothing checked the string stays "" and the
                // request is still made.
                String tempStr = "";
                int counter = 0;
                for (final Row r : mRows) {
                    // Only the first inviteLimit checked rows count. If 35 rows are checked, rows
                    // 31 to 35 are left out of this request and remain checked.
                    if (r.isCheck() && counter < inviteLimit) {
                        if ("".equals(tempStr)) {
                            tempStr = r.getFriend().getFriendID();
                        } else {
                            tempStr = tempStr + "," + r.getFriend().getFriendID();
                        }
                        counter++;
                    }
                }
                final GameConfig.AppRequestType type = GameConfig.AppRequestType.InviteGem;
                String message = type.getMessage();
                // The request type's message template is filled with the player's name.
                message = StringUtils.format(message, BigTwoGame.getPlayer().getPlayerName());
                BigTwoGame.request(tempStr, type.getTitle(), message, null, null, type.toString(), new FacebookAdapter.AppRequestListener() {
                    @Override
                    public void onAppRequestComplete(final List<String> requestID, final int resultCode, final String param) {
                        // A result code of 1 is handled as success. A code of 2 is ignored. Any
                        // other code shows that code's error message in a toast.
                        if (resultCode == 1) {
                            final RequestAppRequestSent request
                                    = new RequestAppRequestSent(BigTwoGame.getPlayer().getPlayerID(), requestID);
                            // Reports the request IDs returned by the callback to the server, tied
                            // to this player's ID.
                            BigTwoGame.getMessagingChannel().submit(request);
                            LoadingLite.show(getStage());
                            BigTwoGame.trackSocial(SocialNetwork.Facebook, SocialAction.Invite, type.toString());
                            // The iterator is used so rows can be removed from mRows while it is
                            // walked; removing inside a for-each loop would throw
                            // ConcurrentModificationException. Only the first inviteLimit checked
                            // rows, the ones that were sent, are removed and logged.
                            final Iterator<Row> iterator = mRows.iterator();
                            int removed = 0;
                            while (iterator.hasNext()) {
                                final Row r = iterator.next();
                                // Mirrors the cap used when the ID string was built. The same
                                // first inviteLimit checked rows, in the same order, are the ones
                                // removed.
                                if (r.isCheck() && removed < inviteLimit) {
                                    removed++;
                                    iterator.remove();
                                    // Detaches the row actor from mTable so it also disappears
                                    // from the scroll list.
                                    r.remove();
                                    // The log is keyed by friend name, not by ID. Both update and
                                    // the Row constructor look names up in it to hide or lock
                                    // friends already invited.
                                    FacebookFriendPreference.logInvite(r.getFriend().getFriendName());
                                }
                            }
                        } else if (resultCode != 2) {
                            Toast.show(getStage(), BigTwoGame.getErrorMessage(resultCode));
                        }
                    }
                });
            }
        });

        mBottomBar.addActor(sendBtn);

        final Button checkBox = new Button(Resources.getDrawable(R.region.friendchart_btn_off));
        checkBox.setPosition(R.getPixel(18), (bottomSpriteInvite.getHeight() - checkBox.getHeight()) / 2f);

        checkBox.addListener(new ClickListener() {

            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0);
                // The new state is chosen by flipping mCheck, not by reading the rows. The
                // checkbox image is swapped to match.
                if (mCheck) {
                    mCheck = false;
                    checkBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_off);
                } else {
                    mCheck = true;
                    checkBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_on);
                }
                // The state is pushed to the first inviteLimit rows, whatever each one held
                // before. With 40 rows, rows 31 to 40 keep their own state when checking and when
                // unchecking.
                if (mRows != null) {
                    int counter = 0;
                    for (final Row r : mRows) {
                        if (counter < inviteLimit) {
                            r.setChecked(mCheck);
                            counter++;
                        }
                    }
                }
            }
        });

        final ImageLabel selectAllLabel
                = new ImageLabel(Resources.getString(R.strings.label_select_all), 24, true);
        selectAllLabel.pack();
        // The label sits 10 to the right of the checkbox. It is centred on the checkbox's height
        // and then raised a further R.getPixel(5).
        selectAllLabel.setPosition(checkBox.getX() + checkBox.getWidth() + R.getPixel(10),
                R.getPixel(5) + checkBox.getY() + (checkBox.getHeight() - selectAllLabel.getHeight()) / 2f);
        mBottomBar.addActor(selectAllLabel);

        mBottomBar.addActor(checkBox);

        final Image loadingSpinner = new Image(Resources.getDrawable(R.region.loading_spinner));

        // Setting the origin at the centre makes the rotation spin in place. The action turns the
        // image by -20 degrees every 0.2 s, which is 100 degrees per second, forever.
        loadingSpinner.setOrigin(loadingSpinner.getWidth() / 2f, loadingSpinner.getHeight() / 2f);

        loadingSpinner.addAction(FunActions.forever(FunActions.rotateBy(-20, 0.2f)));

        mLoadingFailText
                = new ImageLabel("", 18);
        mLoadingFailText.setAlignment(Align.center);
        // Align.center centres the text on the spinner's horizontal midpoint, R.getPixel(30) below
        // the spinner.
        mLoadingFailText
                .setPosition(loadingSpinner.getX() + loadingSpinner.getWidth() /
                        2f, loadingSpinner.getY() - R.getPixel(30));
        mLoadingFailText.setText(Resources.getString(R.strings.message_failed_to_load_friend_list));
        mLoadingFailText.setVisible(false);

        mLoading = new PanelLayout();
        mLoading.addActor(loadingSpinner);
        // Stays untouchable while loading, so taps do nothing until showRefreshButton enables
        // touch.
        mLoading.setTouchable(Touchable.disabled);
        mLoading.addActor(mLoadingFailText);

        mLoading.addListener(new ClickListener() {

            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0);
                // Retry: asks the owner to refetch with tab index 1. It then hides the failure
                // text and turns touch off again until the next failure.
                mListener.onRefresh(1);
                mLoadingFailText.setVisible(false);
                mLoading.setTouchable(Touchable.disabled);
            }
        });

        mLoading.pack();
        // Centred in an area R.getPixel(820) wide and R.getPixel(630) high. mNoFriend and
        // mNotFacebook are centred the same way.
        mLoading.setPosition((R.getPixel(820) - mLoading.getWidth()) / 2f,
                (R.getPixel(630) - mLoading.getHeight()) / 2f);
        addActor(mLoading);

        final Image noFriendTextSprite = new Image(Resources.getTexture(R.texture.friendchart_nofriends_text));
        noFriendTextSprite.setTouchable(Touchable.disabled);

        mNoFriend = new VerticalGroup();
        mNoFriend.addActor(noFriendTextSprite);

        mNoFriend.pack();
        mNoFriend.setPosition((R.getPixel(820) - mNoFriend.getWidth()) / 2f,
                (R.getPixel(630) - mNoFriend.getHeight()) / 2f);
        // Starts transparent and hidden, so the later show-then-fadeIn sequence fades up from zero
        // alpha.
        mNoFriend.getColor().a = 0;
        mNoFriend.setVisible(false);
        mNoFriend.setTouchable(Touchable.disabled);
        addActor(mNoFriend);

        final Image facebbokRequest
                = new Image(Resources.getTexture(R.texture.friendchart_facebook_text));
        facebbokRequest.setTouchable(Touchable.disabled);
        final Button fbLogin
                = new Button(Resources.getDrawable(R.region.friendchart_facebook_btn), Resources.getDrawable(R.region.friendchart_facebook_btn_down));

        fbLogin.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0);
                LoadingLite.show(getStage());
                BigTwoGame.facebookLogin(new FacebookAdapter.LoginListener() {
                    // Per-listener flag. It stays false until the first onLoginReturn is handled.
                    boolean returned = false;

                    @Override
                    public void onLoginReturn(final LoginInfo info, final String param) {
                        // only the first callback is handled
                        if (!returned) {
                            // A non-null login result is used to link Facebook to the current
                            // player. Its login password and the player ID are sent to the server.
                            // LoadingLite is not hidden in this branch.
                            if (info != null) {
                                final RequestLinkFacebook request
                                        = new RequestLinkFacebook(info.getLoginPassword(), BigTwoGame.getPlayer().getPlayerID());
                                BigTwoGame.getMessagingChannel().submit(request);
                            } else {
                                LoadingLite.hide();
                                // On failure the loading overlay is hidden, the error is tracked,
                                // and param is shown as the toast text.
                                BigTwoGame.trackEvent(Category.Error, Action.FBLogin, param);
                                Toast.show(getStage(), param);
                            }
                            returned = true;
                        }
                    }
                });
            }
        });
        fbLogin.setY(R.getPixel(135));

        mNotFacebook = new VerticalGroup();
        mNotFacebook.addActor(facebbokRequest);
        mNotFacebook.pack();
        mNotFacebook.setPosition((R.getPixel(820) - mNotFacebook.getWidth()) / 2f,
                (R.getPixel(630) - mNotFacebook.getHeight()) / 2f);
        // Same hidden, transparent start as mNoFriend. Touch is enabled only by update's
        // non-Facebook empty-list branch.
        mNotFacebook.getColor().a = 0;
        mNotFacebook.setVisible(false);
        mNotFacebook.setTouchable(Touchable.disabled);
        mNotFacebook.addActor(fbLogin);
        addActor(mNotFacebook);
    }

    /**
     * Fades the spinner in, resets the retry state and fades out both empty-state overlays. It
     * leaves the bottom bar and any existing rows untouched.
     */
    public void showLoading() {
        mLoading.clearActions();
        mLoading.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(0.5f)));
        mLoadingFailText.setVisible(false);
        mLoading.setTouchable(Touchable.disabled);
        mNotFacebook.clearActions();
        // Each clearActions stops a fade still running from an earlier call. Without it, an older
        // sequence could finish later and hide or show a panel this call just changed.
        mNotFacebook.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));
        mNoFriend.clearActions();
        mNoFriend.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));
    }

    public void update(@NotNull final List<FacebookAdapter.FacebookFriend> inviteList) {

        // The work runs on the libGDX render thread through postRunnable. This lets update be
        // called from any thread while the actors, which scene2d requires to be changed on the
        // render thread, are still modified safely.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Config config = BigTwoGame.getClientConfig();

                // The banner is rebuilt only when the config has at least one bonus entry.
                // Otherwise its current pages stay.
                if (config != null && config.getClientInviteFriendBonus() != null && config
                        .getClientInviteFriendBonus().size() > 0) {
                    mBanner.clearPage();
                    for (final Map<String, Pair<String, String>> obj : config
                            .getClientInviteFriendBonus()) {
                        Pair<String, String> p;
                        // Each entry maps locale names to a (url, link) pair. The current locale
                        // is preferred, with "en_US" as the fallback. An entry that has neither is
                        // skipped.
                        if (obj.containsKey(BigTwoGame.getLocale())) {
                            p = obj.get(BigTwoGame.getLocale());
                        } else {
                            p = obj.get("en_US");
                        }
                        if (p != null) {
                            mBanner.addPage(new BannerPage(p.first, p.second));
                        }
                    }
                }
                // Reset here. Only the empty-list branch for non-Facebook players turns touch back
                // on.
                mNotFacebook.setTouchable(Touchable.disabled);
                mLoading.clearActions();
                mLoading.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));
                // The choice of overlay depends on the list as received, before the invite-log
                // filter below removes anyone.
                if (inviteList.size() > 0) {
                    mNoFriend.clearActions();
                    mNoFriend.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));
                    mBottomBar.clearActions();
                    mBottomBar.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(0.5f)));
                    mBottomBar.setTouchable(Touchable.enabled);
                } else {
                    mBottomBar.clearActions();
                    mBottomBar.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));
                    mBottomBar.setTouchable(Touchable.disabled);
                    // An empty list for a Facebook player shows the no-friends text. Any other
                    // player type gets the login prompt.
                    if (BigTwoGame.getPlayer().getPlayerType() == LoginInfo.Type.Facebook) {
                        mNoFriend.clearActions();
                        mNoFriend.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(0.5f)));
                    } else {
                        mNotFacebook.clearActions();
                        mNotFacebook.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(0.5f)));
                        mNotFacebook.setTouchable(Touchable.enabled);
                    }
                }
                // Drops friends whose name is already in the invite log. For example, with the
                // list [A, B, C] and B in the log, only A and C get rows.
                FilterMap mFilter = FacebookFriendPreference.readLog();
                List<FacebookAdapter.FacebookFriend> invitableList = new ArrayList<>();
                for (FacebookAdapter.FacebookFriend f : inviteList) {
                    if (!mFilter.getData().containsKey(f.getFriendName())) {
                        invitableList.add(f);
                    }
                }
                final List<FacebookAdapter.FacebookFriend> list = new ArrayList<>();
                list.addAll(invitableList);
                // Numbering restarts at 1 on each call. Rows are appended after any rows already
                // in mRows and mTable.
                int index = 1;
                for (final FacebookAdapter.FacebookFriend f : list) {
                    Row row = new Row(f, index++);
                    mRows.add(row);
                    mTable.addActor(row);
                }
            }
        });
    }

    /**
     * Reveals the failure text and makes the spinner panel tappable, which arms the retry listener
     * set up in the constructor.
     */
    public void showRefreshButton() {
        mLoadingFailText.setVisible(true);
        mLoading.setTouchable(Touchable.enabled);
    }

    /*
     * One invitable friend with a checkbox, thumbnail, name and reward.
     */
    public class Row extends PanelLayout {

        private ThumbnailWidget mThumbnail = null;
        /**
         * Selection state, the value read by isCheck. Each change also swaps the checkbox's up
         * drawable to the on or off image.
         */
        private boolean check = false;

        private FacebookAdapter.FacebookFriend friend = null;
        private Button mCheckBox = null;

        /**
         * rankVal controls the striping: rows 1, 3, 5 and so on show the translucent bar, and even
         * rows hide it.
         */
        public Row(@NotNull final FacebookAdapter.FacebookFriend friend, final int rankVal) {
            this.friend = friend;

            final Image bar = new Image(Resources.getDrawable(R.region.friendchart_transparentbar));
            bar.setWidth(R.getPixel(800));
            bar.setHeight(R.getPixel(90));
            if (rankVal % 2 == 0) {
                bar.setVisible(false);
            } else {
                bar.setVisible(true);
            }
            addActor(bar);

            final Image frame = new Image(Resources.getDrawable(R.region.friendchart_thumbnailframe));
            frame.setPosition(R.getPixel(100), (bar.getHeight() - frame.getHeight()) / 2f);

            mThumbnail = new ThumbnailWidget(Resources.getDrawable(R.region.friendchart_thumbnail),
                    Resources.getDrawable(R.region.friendchart_thumbnail));
            // Centres the thumbnail inside the frame on both axes.
            mThumbnail.setPosition(frame.getX() + (frame.getWidth() - mThumbnail.getWidth()) /
                    2f, frame.getY() + (frame.getHeight() - mThumbnail.getHeight()) / 2f);

            mCheckBox = new Button(Resources.getDrawable(R.region.friendchart_btn_off));
            mCheckBox.setPosition(R.getPixel(5), (bar.getHeight() -
                    mCheckBox.getHeight()) / 2f);

            mCheckBox.addListener(new ClickListener() {

                @Override
                public void clicked(final InputEvent event, final float x, final float y) {
                    BigTwoGame.playSound(R.sound.button, 1, 0);
                    if (check) {
                        check = false;
                        mCheckBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_off);
                    } else {
                        check = true;
                        mCheckBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_on);
                    }
                }
            });
            FilterMap mFilter = FacebookFriendPreference.readLog();
            // The per-row checkbox is added only for a friend not in the log, or whose logged
            // value, read as a Double, is earlier than the current time. Otherwise the row shows
            // no checkbox, although select-all can still set its state through setChecked.
            if (!mFilter.getData().containsKey(friend.getFriendName())
                    || (Double) mFilter.getData().get(friend.getFriendName()) < System.currentTimeMillis()) {
                addActor(mCheckBox);
            }

            addActor(mThumbnail);

            // Added after the thumbnail, so the frame is drawn over it.
            addActor(frame);

            final PanelLayout name = new PanelLayout();
            name.setPosition(frame.getX() + frame.getWidth() + R.getPixel
                    (10), frame.getY() + frame.getHeight() - name.getHeight());

            final Drawable nameDrawable = BigTwoGame.getText(friend.getFriendName(), 24, Color.WHITE.toIntBits(), false, true);
            final Image mName = new Image(nameDrawable);
            name.addActor(mName);
            // The name is packed to learn its height. It is then re-placed, vertically centred in
            // the bar, replacing the earlier placement.
            name.pack();

            name.setPosition(frame.getX() + frame.getWidth() + R.getPixel(10),
                    (bar.getHeight() - name.getHeight()) / 2f);
            addActor(name);

            final ImageLabel backGroundDisplay
                    = new ImageLabel("", 32, true);
            // Shows the reward value for an InviteGem app request, read from the game config and
            // cast to Reward. The same amount appears on every row.
            backGroundDisplay.setText("+ " + NumberFormat
                    .format(((Reward) BigTwoGame.getConfig().getGameAppRequests().get(GameConfig.AppRequestType.InviteGem)).getRewardValue()));
            backGroundDisplay.pack();
            // The amount is right-aligned R.getPixel(110) from the bar's right edge. This leaves
            // room for the gem icon, which sits R.getPixel(20) from that edge and is vertically
            // centred on the amount.
            backGroundDisplay.setPosition(bar.getWidth() - backGroundDisplay.getWidth() - R.getPixel(110),
                    (bar.getHeight() - backGroundDisplay.getHeight()) / 2f);
            addActor(backGroundDisplay);

            final Image bgImage = new Image(Resources.getDrawable(R.region.friendchart_gems));
            bgImage.setPosition(bar.getWidth() - bgImage.getWidth() - R.getPixel(20),
                    backGroundDisplay.getY() + (backGroundDisplay.getHeight() - bgImage.getHeight()) / 2f);
            addActor(bgImage);

            mThumbnail.update(friend.getFriendThumbnail(), true);
        }


        public boolean isCheck() {
            return check;
        }

        public FacebookAdapter.FacebookFriend getFriend() {
            return friend;
        }

        /**
         * Sets the flag and the checkbox image together. This keeps the drawn state consistent
         * with what the send handler reads through isCheck.
         */
        public void setChecked(boolean check) {
            if (check == false) {
                this.check = false;
                mCheckBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_off);
            } else {
                this.check = true;
                mCheckBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_on);
            }
        }
    }

    /**
     * One carousel page. url is the banner image, and link is opened when the banner is tapped.
     */
    public class BannerPage extends PanelLayout {

        private HttpImage mBanner = null;
        private Image mLoading = null;

        BannerPage(final String url, final String link) {
            final Drawable emptyDrawable = new TextureRegionDrawable(new TextureRegion(Resources.getTexture(R.texture.invitefriends_empty_banner)));
            mBanner = new HttpImage(emptyDrawable);

            mBanner.addListener(new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {
                    // A null or empty link makes the tap do nothing.
                    if (link != null && !"".equals(link)) {
                        BigTwoGame.openURL(link);
                    }
                }
            });

            // reload the banner when the cached copy is older than one week
            if (System.currentTimeMillis() - BigTwoGame.getInstance().getLastModifyDate(url) > 604800000L) {
                // Stale or never-cached banner: the placeholder is shown at once with a spinner
                // centred on it, while the image is downloaded.
                mBanner.setDrawable(emptyDrawable);
                mBanner.pack();

                mLoading = new Image(Resources.getDrawable(R.region.loading_spinner));
                mLoading.setPosition(mBanner.getX() + (mBanner.getWidth() - mLoading.getWidth()) / 2f,
                        mBanner.getY() + (mBanner.getHeight() - mLoading.getHeight()) / 2f);
                mLoading.setOrigin(mLoading.getWidth() / 2f, mLoading.getHeight() / 2f);
                mLoading.clearActions();
                mLoading.addAction(FunActions.forever(FunActions.rotateBy(-20, 0.2f)));
                PixmapUtil.getPixmapFromURL(url, new PixmapUtil.Listener() {
                    @Override
                    public void onComplete(final String url, Pixmap pixmap, final ByteArray bytes) {
                        // The spinner is hidden whether or not the download worked. A failed
                        // download leaves the placeholder in place.
                        mLoading.setVisible(false);

                        if (pixmap != null) {
                            // The image is resized to the banner's current size, which is the
                            // placeholder's packed size.
                            pixmap = TextureUtil.resize(pixmap, new Vector2(mBanner.getWidth(), mBanner.getHeight()));
                            mBanner.setDrawable(TextureUtil.textureToDrawable(new Texture(pixmap)));
                            // The Pixmap can be disposed once the Texture has been built from it.
                            pixmap.dispose();
                            // Stores the raw downloaded bytes under the url. The fresh-cache
                            // branch later rebuilds the image from these bytes.
                            BigTwoGame.getInstance().setCache(url, bytes.toArray());
                        } else {
                            mBanner.setDrawable(emptyDrawable);
                        }
                    }
                });

                addActor(mLoading);
            } else {
                // Fresh cache: the cached bytes are decoded on the render thread, where the new
                // Texture is created.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        final byte[] rawImageBytes = BigTwoGame.getInstance().getCache(url);

                        if (rawImageBytes != null) {
                            Pixmap pixmap = PixmapUtil.getPixmapFromByteArray(rawImageBytes);
                            pixmap = TextureUtil.resize(pixmap, new Vector2(mBanner.getWidth(), mBanner.getHeight()));
                            // If decoding or resizing gives no Pixmap, the placeholder is kept
                            // instead of the cached image.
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
            // Sizes the page to its children so the carousel can lay pages out.
            pack();
        }
    }

    /**
     * Within this class, only onRefresh is called, always with 1, from the retry tap.
     */
    public interface Listener {

        void changeTab(int tabIndex);

        void onRefresh(int tabIndex);
    }
}
