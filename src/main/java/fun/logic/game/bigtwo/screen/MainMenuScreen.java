/*
 * Runs the main menu: it builds the lobby list, event panel, menu bar, profile strip, scrolling
 * message bar and a set of dialogs, and slides the panels in on show and out on hide. User actions
 * in the panels and dialogs come back through the listener methods, which usually show the loading
 * overlay, lock the dialog in use and submit a request on the shared messaging channel. Server
 * replies reach onResponseArrived, which reposts them to the render thread and routes each
 * response type to a handleResponse method that updates the global player, refreshes widgets and
 * unlocks the dialog. Most reward-bearing replies end in showPopupReward, which pages the rewards
 * and applies the new player only when the last page is dismissed. The two position maps, guarded
 * by locking mPositionShow, are shared by initialize, show and hide.
 */
package fun.logic.game.bigtwo.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.google.common.annotations.GwtIncompatible;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.adapter.FacebookAdapter;
import fun.logic.common.libgdx.adapter.GameEventAdapter;
import fun.logic.common.libgdx.asset.ResourceKey;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Screen;
import fun.logic.common.libgdx.util.AsyncTask;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.messaging.ResponseListener;
import fun.logic.common.util.concurrency.Executor;
import fun.logic.common.util.concurrency.Executors;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.Energy;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.analytic.Action;
import fun.logic.game.bigtwo.analytic.Category;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.model.EventPlayerStatus;
import fun.logic.game.bigtwo.logic.model.MatchPreference;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.Product;
import fun.logic.game.bigtwo.logic.model.Reward;
import fun.logic.game.bigtwo.logic.model.SystemMessage;
import fun.logic.game.bigtwo.logic.model.Transaction;
import fun.logic.game.bigtwo.logic.request.RequestBailoutTicket;
import fun.logic.game.bigtwo.logic.request.RequestBankruptHelp;
import fun.logic.game.bigtwo.logic.request.RequestEventBailout;
import fun.logic.game.bigtwo.logic.request.RequestEventJoin;
import fun.logic.game.bigtwo.logic.request.RequestFriendList;
import fun.logic.game.bigtwo.logic.request.RequestLinkFacebook;
import fun.logic.game.bigtwo.logic.request.RequestMatchResume;
import fun.logic.game.bigtwo.logic.request.RequestMission;
import fun.logic.game.bigtwo.logic.request.RequestProductConfig;
import fun.logic.game.bigtwo.logic.request.RequestTableJoin;
import fun.logic.game.bigtwo.logic.request.RequestTopupGoogle;
import fun.logic.game.bigtwo.logic.request.RequestTopupIOSV2;
import fun.logic.game.bigtwo.logic.request.RequestTopupTicket;
import fun.logic.game.bigtwo.logic.request.RequestUnlockLobby;
import fun.logic.game.bigtwo.logic.response.ResponseAppRequestSent;
import fun.logic.game.bigtwo.logic.response.ResponseBailout;
import fun.logic.game.bigtwo.logic.response.ResponseBailoutTicket;
import fun.logic.game.bigtwo.logic.response.ResponseBankruptHelp;
import fun.logic.game.bigtwo.logic.response.ResponseClaimRewards;
import fun.logic.game.bigtwo.logic.response.ResponseDailyLogin;
import fun.logic.game.bigtwo.logic.response.ResponseEventBailout;
import fun.logic.game.bigtwo.logic.response.ResponseEventJoin;
import fun.logic.game.bigtwo.logic.response.ResponseFriendList;
import fun.logic.game.bigtwo.logic.response.ResponseLinkFacebook;
import fun.logic.game.bigtwo.logic.response.ResponseMatchReplay;
import fun.logic.game.bigtwo.logic.response.ResponseMatchResume;
import fun.logic.game.bigtwo.logic.response.ResponseMission;
import fun.logic.game.bigtwo.logic.response.ResponseProductConfig;
import fun.logic.game.bigtwo.logic.response.ResponseRedemption;
import fun.logic.game.bigtwo.logic.response.ResponseRestoreEnergy;
import fun.logic.game.bigtwo.logic.response.ResponseRewards;
import fun.logic.game.bigtwo.logic.response.ResponseSystemMessage;
import fun.logic.game.bigtwo.logic.response.ResponseTableJoin;
import fun.logic.game.bigtwo.logic.response.ResponseTableReady;
import fun.logic.game.bigtwo.logic.response.ResponseTopup;
import fun.logic.game.bigtwo.logic.response.ResponseTopupTicket;
import fun.logic.game.bigtwo.logic.response.ResponseUnlockLobby;
import fun.logic.game.bigtwo.logic.response.ResponseUpdatePlayerProfile;
import fun.logic.game.bigtwo.preference.BankruptPreference;
import fun.logic.game.bigtwo.preference.LastMatchPreference;
import fun.logic.game.bigtwo.widget.Bankrupt;
import fun.logic.game.bigtwo.widget.ConfirmImageText;
import fun.logic.game.bigtwo.widget.DailySignIn;
import fun.logic.game.bigtwo.widget.EventDetail;
import fun.logic.game.bigtwo.widget.EventGroup;
import fun.logic.game.bigtwo.widget.EventGroupMissionPage;
import fun.logic.game.bigtwo.widget.JoinTable;
import fun.logic.game.bigtwo.widget.LinkFacebook;
import fun.logic.game.bigtwo.widget.LoadingLite;
import fun.logic.game.bigtwo.widget.LobbyGroup;
import fun.logic.game.bigtwo.widget.LobbyRequirement;
import fun.logic.game.bigtwo.widget.MainMenuBar;
import fun.logic.game.bigtwo.widget.MainMenuPlayerProfile;
import fun.logic.game.bigtwo.widget.NoEnergy;
import fun.logic.game.bigtwo.widget.PopupMessage;
import fun.logic.game.bigtwo.widget.PopupMessageContent;
import fun.logic.game.bigtwo.widget.ScrollingText;
import fun.logic.game.bigtwo.widget.SelectRanking;
import fun.logic.game.bigtwo.widget.StealFromFriend;
import fun.logic.game.bigtwo.widget.Toast;
import fun.logic.game.bigtwo.widget.Topup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

/**
 * Implements the listener interface of each dialog it owns, so their callbacks all land in this
 * class; it only receives server replies between show and hide.
 */
public class MainMenuScreen extends Screen implements ResponseListener, JoinTable.Listener, Topup.Listener, Dialog.Listener, LobbyGroup.Listener, NoEnergy.Listener, Bankrupt.Listener, LobbyRequirement.Listener {

    /**
     * Duration of each slide-in or slide-out move, passed to moveTo in both show and hide.
     */
    private final float mAnimationSpeed = 0.5f;
    /**
     * Visible position of each animated panel; only actors put in this map are animated by show.
     */
    private final HashMap<Actor, Vector2> mPositionShow = new HashMap<>();
    /**
     * Off-screen start and return position for the same actors; hide moves each one back here.
     */
    private final HashMap<Actor, Vector2> mPositionHide = new HashMap<>();

    private MainMenuPlayerProfile mProfile = null;
    private JoinTable mJoinTable = null;
    private SelectRanking mSelectRanking = null;
    private Topup mTopup = null;
    private Bankrupt mBankrupt = null;
    /**
     * Product chosen in onTopup and read again when the ticket and purchase replies arrive, so it
     * must be set before a RequestTopupTicket is sent.
     */
    private Product mSelectedProduct = null;
    private LobbyRequirement mRequirement = null;
    private NoEnergy mNoEnergy = null;
    private StealFromFriend mStealFromFriend = null;
    private DailySignIn mDailySignIn = null;
    private EventGroup mEventGroup = null;
    private EventDetail mEventDetail = null;
    private MainMenuBar mMenuBar = null;
    /**
     * Number of times show has run; the event popup is only offered on the first three shows and
     * the daily sign-in only on the first.
     */
    private int mShowCount = 0;
    private ScrollingText mScrollText = null;
    /**
     * Scheduler that feeds looping system messages into the scrolling bar; created once in
     * initialize.
     */
    private Executor mScheduler = null;

    public MainMenuScreen() {
        super(true);
        // On desktop only, loads every region and texture up front so a bad asset prints its key
        // and stack trace at start; failures are caught per key, so one bad entry does not stop
        // the rest.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            for (ResourceKey.Region key : R.region.values()) {
                try {
                    Resources.getDrawable(key);
                } catch (Exception e) {
                    System.out.println(key.toString());
                    e.printStackTrace();
                }
            }
            for (ResourceKey.Texture key : R.texture.values()) {
                try {
                    Resources.getTexture(key);
                } catch (Exception e) {
                    System.out.println(key.toString());
                    e.printStackTrace();
                }
            }
        }
        // Widgets are built after the optional asset check.
        initialize();
    }

    /**
     * Builds and places every widget once; in this class it is called only from the constructor.
     */
    public void initialize() {
        // Takes the same lock as show and hide, so the position maps are not read while still
        // being filled.
        synchronized (mPositionShow) {
            //Background
            Image background = new Image(Resources.getTexture(R.texture.new_mainmenu));
            // Centres the background; one larger than the screen gets negative offsets and is
            // cropped evenly on both sides.
            background.setPosition((getWidth() - background.getWidth()) / 2, (getHeight() - background.getHeight()) / 2);
            addActor(background);

            //Game Mode
            LobbyGroup lobbyGroup = new LobbyGroup(BigTwoGame.getConfig(), this);
            // Starts 600 scaled pixels left of the screen; show slides it to x = 50 at the same
            // height and hide returns it here.
            lobbyGroup.setPosition(-R.getPixel(600), R.getPixel(210));
            mPositionShow.put(lobbyGroup, new Vector2(R.getPixel(50), R.getPixel(210)));
            mPositionHide.put(lobbyGroup, new Vector2(lobbyGroup.getX(), lobbyGroup.getY()));

            // Picking an event opens mEventDetail, which is only assigned further down, so this
            // callback relies on no event being selected during construction.
            mEventGroup = new EventGroup(BigTwoGame.getEvent(), new EventGroup.Listener() {
                @Override
                public void onEventSelected(GameConfig.Lobby lobby) {
                    mEventDetail.show(lobby);
                }
            });
            // Starts off the right side; the shown x keeps a 50-pixel right margin, e.g. with a
            // 1280-wide screen, a 400-wide group and R.getPixel(50) of 50 it stops at x = 830.
            mEventGroup.setPosition(R.getPixel(1600), R.getPixel(210));
            mPositionShow.put(mEventGroup, new Vector2(getWidth() - mEventGroup.getWidth() - R.getPixel(50), R.getPixel(210)));
            mPositionHide.put(mEventGroup, new Vector2(mEventGroup.getX(), mEventGroup.getY()));

            //Menu Bar
            mMenuBar = new MainMenuBar();
            // Opens the sign-in dialog built below; that dialog was given the player through
            // update at construction.
            mMenuBar.setDailyRewardButtonListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    BigTwoGame.playSound(R.sound.button, 1, 0L);
                    mDailySignIn.show();
                }
            });
            mMenuBar.setBankruptButtonListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The bankrupt dialog only opens while the player has fewer than 2000 chips;
                    // at 2000 or more the click does nothing, not even the button sound.
                    if (BigTwoGame.getPlayer().getPlayerChip() < 2000) {
                        BigTwoGame.playSound(R.sound.button, 1, 0L);
                        mBankrupt.update(BigTwoGame.getPlayer());
                        mBankrupt.show();
                    }
                }
            });
            // The menu bar is not put in the position maps, so show and hide never animate it.
            mMenuBar.setPosition(getWidth() - R.getPixel(16), R.getPixel(100));

            //Profile
            mProfile = new MainMenuPlayerProfile(new MainMenuPlayerProfile.Listener() {
                @Override
                public void onEdit() {
                    BigTwoGame.playSound(R.sound.button, 1, 0L);
                    BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.PROFILE);
                }

                @Override
                public void onTopup() {
                    BigTwoGame.playSound(R.sound.button, 1, 0L);
                    // Top-up is not offered on WebGL; elsewhere the product list is requested and
                    // handleResponseProductConfig opens the Topup dialog when it arrives.
                    if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
                        LoadingLite.show(mStage);
                        // Platform ID sent with the product request: 0 on iOS, 1 on every other
                        // non-WebGL platform.
                        int platformID = Gdx.app.getType() == Application.ApplicationType.iOS ? 0 : 1;
                        RequestProductConfig request = new RequestProductConfig(BigTwoGame.getPlayer().getPlayerID(), platformID);
                        BigTwoGame.getMessagingChannel().submit(request);
                    } else {
                        Toast.show(mStage, Resources.getString(R.strings.coming_soon));
                    }
                }

                @Override
                public void onChangeRanking() {
                    BigTwoGame.playSound(R.sound.button, 1, 0L);
                    mSelectRanking.show();
                }
            });
            mProfile.initialize(BigTwoGame.getPlayer());
            // Starts just below the bottom edge and slides up to y = 0, so it rises into view from
            // underneath.
            mProfile.setPosition(0, -mProfile.getHeight());
            mPositionShow.put(mProfile, new Vector2(0, 0));
            mPositionHide.put(mProfile, new Vector2(0, -mProfile.getHeight()));

            //Dialog
            mEventDetail = new EventDetail(this);
            // Each dialog reports its show and hide to onDialogShow and onDialogHide, which switch
            // the tracked screen name.
            mEventDetail.setDialogListener(this);
            mJoinTable = new JoinTable(this);
            mJoinTable.setDialogListener(this);
            mTopup = new Topup(this);
            mTopup.setDialogListener(this);
            mSelectRanking = new SelectRanking();
            mSelectRanking.setDialogListener(this);
            mBankrupt = new Bankrupt(this);
            mBankrupt.setDialogListener(this);
            mRequirement = new LobbyRequirement(this);
            mRequirement.setDialogListener(this);
            mNoEnergy = new NoEnergy(this);
            mNoEnergy.setDialogListener(this);
            mStealFromFriend = new StealFromFriend();
            mStealFromFriend.setDialogListener(this);
            mDailySignIn = new DailySignIn();
            mDailySignIn.setDialogListener(this);
            // Seeds the sign-in dialog with the player known at construction;
            // handleResponseDailyLogin refreshes it after a daily reward.
            mDailySignIn.update(BigTwoGame.getPlayer());

            //Message
            float[] vet = R.getPixel(20, 0, 20, 60, 600, 60, 20, 0, 600, 60, 600, 0);
            mScrollText = new ScrollingText(vet, R.getPixel(620), R.getPixel(60), 5);
            mScrollText.setBackground(new Image(Resources.getNinePatch(R.region.dialog_message_borderless)));
            // Centres the 620-pixel bar horizontally, e.g. on a 1280-wide screen with unscaled
            // pixels it sits at x = 330, y = 660.
            mScrollText.setPosition((getWidth() - R.getPixel(620)) / 2, R.getPixel(660));
            // Runs every 10 minutes after a 10 second start delay; the labels are textures, so they
            // are made on the render thread. Only messages flagged as looping are re-queued.
            mScheduler = Executors.newSingleThreadScheduledExecutor();
            mScheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            List<ImageLabel> label = new ArrayList<>();
                            // Reads the game-wide system message list at each tick, so changes to
                            // that list show up on the next run.
                            for (SystemMessage message : BigTwoGame.getSystemMessage()) {
                                if (message.isMessageLoop()) {
                                    label.add(new ImageLabel(message.getMessage(BigTwoGame.getLocale()), 24));
                                }
                            }
                            mScrollText.addMessages(label, 1);
                        }
                    });
                }
            }, 10000, 10 * 60 * 1000);

            //Add actor
            addActor(lobbyGroup);
            // Actors are added in drawing order: panels first, then the dialogs so they draw over
            // the panels, and the scrolling bar last so it stays above everything.
            addActor(mEventGroup);
            addActor(mMenuBar);
            addActor(mProfile);
            addActor(mJoinTable);
            addActor(mTopup);
            addActor(mRequirement);
            addActor(mNoEnergy);
            addActor(mStealFromFriend);
            addActor(mDailySignIn);
            addActor(mEventDetail);
            addActor(mBankrupt);
            addActor(mSelectRanking);
            addActor(mScrollText);
        }
    }

    /**
     * Shorthand that keeps the rate-this-app prompt after the final popup.
     */
    private void showPopupReward(List<Reward> rewardList, Player player, String title) {
        showPopupReward(rewardList, player, title, true);
    }

    /**
     * Splits the rewards into popups of at most three, e.g. seven rewards give pages of 3, 3 and
     * 1.
     */
    private void showPopupReward(List<Reward> rewardList, Player player, String title, boolean showRate) {
        List<List<Reward>> rewards = new ArrayList<>();
        List<Reward> container = new ArrayList<>();
        for (Reward reward : rewardList) {
            container.add(reward);
            if (container.size() == 3) {
                rewards.add(container);
                container = new ArrayList<>();
            }
        }
        // Keeps the short final group; without it a count not divisible by three would lose its
        // remainder.
        if (container.size() > 0) {
            rewards.add(container);
        }
        // Only the last page gets a dismiss listener, so the player update and refresh happen
        // once, after every page. An empty reward list shows no popup and so applies no player.
        Iterator<List<Reward>> it = rewards.iterator();
        while (it.hasNext()) {
            List<Reward> list = it.next();
            if (it.hasNext()) {
                PopupMessage.show(mStage, new PopupMessageContent(title, list), null);
            } else {
                PopupMessage.show(mStage, new PopupMessageContent(title, list), new PopupMessage.Listener<Player>(player) {
                    @Override
                    public void onDialogDismiss() {
                        // Makes mReference the current player and pushes it to the profile strip,
                        // the menu bar and every LobbyGroup on the stage.
                        BigTwoGame.setPlayer(mReference);
                        mProfile.updatePlayer(mReference);
                        mMenuBar.updatePlayer(mReference);
                        for (Actor actor : mStage.getActors()) {
                            if (actor instanceof LobbyGroup) {
                                ((LobbyGroup) actor).update(BigTwoGame.getPlayer());
                            }
                        }
                        // Bailout flows pass false, so the rate prompt is skipped after a rescue.
                        if (showRate) {
                            BigTwoGame.showRateThisApp();
                        }
                    }
                });
            }
        }
    }

    /**
     * Merges returned friends into the shared list and adds the local player when absent, so they
     * appear in the ranking too.
     */
    private void handleResponseFriendList(ResponseFriendList response) {
        BigTwoGame.getFriendList().addAll(response.getResponsePlayers());
        if (!BigTwoGame.getFriendList().contains(BigTwoGame.getPlayer())) {
            BigTwoGame.getFriendList().add(BigTwoGame.getPlayer());
        }
        // Sorting runs on the game thread pool rather than the render thread.
        new AsyncTask<Boolean, Boolean, Boolean>(BigTwoGame.getThreadPool()) {
            @Override
            protected Boolean doInBackground(Boolean... params) {
                Collections.sort(BigTwoGame.getFriendList(), new Comparator<Player>() {
                    @Override
                    public int compare(Player o1, Player o2) {
                        // Compares o2 to o1, which orders by chips from high to low: players with
                        // 500 and 1200 chips end up as 1200, then 500.
                        return Double.valueOf(o2.getPlayerChip()).compareTo(o1.getPlayerChip());
                    }
                });
                return null;
            }
        }.execute();
    }

    /**
     * Handles the reply to a sent friend request; the steal dialog is closed first whatever the
     * outcome.
     */
    private void handleResponseAppRequestSent(ResponseAppRequestSent response) {
        mStealFromFriend.hide();
        BigTwoGame.setPlayer(response.getResponsePlayer());
        if (response.getResponseRewards() != null && response.getResponseRewards().size() > 0) {
            for (Reward reward : response.getResponseRewards()) {
                // Energy rewards are also added to the local energy counter; other reward types
                // are only displayed.
                if (reward.getRewardType() == Reward.Type.ENERGY) {
                    Energy.incrementEnergy(reward.getRewardValue());
                }
            }
            PopupMessage.show(mStage, new PopupMessageContent(Resources.getString(R.strings.congratulations), response.getResponseRewards()), null);
        } else {
            // Without rewards only a confirmation is shown, and both of its buttons just close it.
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
        // The profile is refreshed whichever branch ran.
        mProfile.updatePlayer(BigTwoGame.getPlayer(), true);
    }

    /**
     * Clears the redemption code field after success; the failure path in onResponseArrived clears
     * it too.
     */
    private void handleResponseRedemption(ResponseRedemption response) {
        showPopupReward(response.getResponseRewards(), response.getResponsePlayer(), Resources.getString(R.strings.congratulations));
        mTopup.clearTextField();
    }

    private void handleResponseClaimRewards(ResponseClaimRewards response) {
        showPopupReward(response.getResponseRewards(), response.getResponsePlayer(), Resources.getString(R.strings.congratulations));
    }

    /**
     * Unlike the other reward handlers, the popup title comes from the server reply.
     */
    private void handleResponseRewards(ResponseRewards response) {
        showPopupReward(response.getResponseRewards(), response.getResponsePlayer(), response.getResponseTitle());
    }

    /**
     * Shows the streak reward titled by the number of days logged in, then clears today's reminder
     * notification.
     */
    private void handleResponseDailyLogin(ResponseDailyLogin response) {
        if (response.getResponseReward() != null) {
            String[] titles = {Resources.getString(R.strings.title_day_1),
                    Resources.getString(R.strings.title_day_2),
                    Resources.getString(R.strings.title_day_3),
                    Resources.getString(R.strings.title_day_4),
                    Resources.getString(R.strings.title_day_5),
                    Resources.getString(R.strings.title_day_6),
                    Resources.getString(R.strings.title_day_7),};

            // Picks the title by streak length: a daily-login list of 3 entries gives title_day_3.
            // The list must hold one to seven entries to stay inside the title array.
            String title = titles[response.getResponsePlayer().getPlayerDailyLogin().size() - 1];
            mDailySignIn.update(response.getResponsePlayer());
            showPopupReward(Collections.singletonList(response.getResponseReward()), response.getResponsePlayer(), title);
        }

        // Skipped on WebGL; elsewhere the cancel call runs on the game thread pool.
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            new AsyncTask<Boolean, Boolean, Boolean>(BigTwoGame.getThreadPool()) {
                @Override
                @GwtIncompatible("")
                protected Boolean doInBackground(Boolean... params) {
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    // The notification ID is the GMT year followed directly by the day of year,
                    // with no separator, so day 5 and day 45 of one year give IDs ending in 5 and
                    // 45.
                    BigTwoGame.cancelNotification("" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.DAY_OF_YEAR));
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Only the global player is replaced here; no widget is refreshed.
     */
    private void handleResponseLinkFacebook(ResponseLinkFacebook response) {
        BigTwoGame.setPlayer(response.getResponsePlayer());
    }

    /**
     * Pushes mission progress into every mission page of the event group and leaves other pages
     * alone; a RequestMission is sent on every show.
     */
    private void handleResponseMission(ResponseMission response) {
        for (Actor actor : mEventGroup.getMPages()) {
            if (actor instanceof EventGroupMissionPage) {
                ((EventGroupMissionPage) actor).update(response.getResponseMissionProgress());
            }
        }
    }

    /**
     * When the server asks to clear previous messages nothing is added; otherwise only looping
     * messages are queued, as in the scheduled refresh in initialize.
     */
    private void handleResponseSystemMessage(ResponseSystemMessage response) {
        List<ImageLabel> label = new ArrayList<>();
        if (!response.isResponseClearPrevious()) {
            for (SystemMessage message : response.getResponseSystemMessage()) {
                if (message.isMessageLoop()) {
                    label.add(new ImageLabel(message.getMessage(BigTwoGame.getLocale()), 24));
                }
            }
            mScrollText.addMessages(label, 1);
        }
    }

    /**
     * Closes any confirmation first, switches screens, then hands the reply to the replay screen.
     */
    private void handleResponseMatchReplay(ResponseMatchReplay response) {
        ConfirmImageText.hide();
        BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.REPLAY);
        BigTwoGame.getReplayScreen().replay(response);
    }

    /**
     * Completes the resume flow started by a failed join in onResponseArrived; the waiting message
     * shown there is closed first.
     */
    private void handleResponseMatchResume(ResponseMatchResume response) {
        ConfirmImageText.hide();
        // With no match to resume, a notice is shown whose OK closes it and whose cancel does
        // nothing; otherwise the game screen takes over the match.
        if (response.getResponseMatch() == null) {
            ConfirmImageText.show(Resources.getString(R.strings.message_match_finished), mStage, new ConfirmImageText.Listener() {
                @Override
                public void onOk() {
                    ConfirmImageText.hide();
                }

                @Override
                public void onCancel() {
                }
            }, false, true, false);
        } else {
            BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.GAME);
            BigTwoGame.getGameScreen().handleResponseMatchResume(response, true);
        }
    }

    /**
     * Closes the no-energy dialog and shows the restored energy as a single reward.
     */
    private void handleResponseRestoreEnergy(ResponseRestoreEnergy response) {
        mNoEnergy.hide();
        showPopupReward(Collections.singletonList(response.getResponseReward()), response.getResponsePlayer(), Resources.getString(R.strings.energy_restored));
    }

    /**
     * Unlocks the join dialog locked in onStart before hiding it, so it is usable when the player
     * returns.
     */
    private void handleResponseEventJoin(ResponseEventJoin response) {
        mJoinTable.setTouchable(Touchable.enabled);
        mJoinTable.hide();
        BigTwoGame.setPlayer(response.getResponsePlayer());
        mProfile.updatePlayer(BigTwoGame.getPlayer(), true);
        // Records the event status under the event name from the reply before switching to the
        // game screen.
        BigTwoGame.setEventPlayerStatus(response.getResponsePlayerStatus().getEventName(), response.getResponsePlayerStatus());
        BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.GAME);
        BigTwoGame.getGameScreen().handleResponseEventJoin(response);
    }

    /**
     * Completes onBailout: refreshes the player, profile, menu bar and event status, then reopens
     * the join dialog for the returned event.
     */
    private void handleResponseEventBailout(ResponseEventBailout response) {
        BigTwoGame.setPlayer(response.getResponsePlayer());
        mProfile.updatePlayer(BigTwoGame.getPlayer(), true);
        mMenuBar.updatePlayer(BigTwoGame.getPlayer());
        BigTwoGame.setEventPlayerStatus(response.getResponsePlayerStatus().getEventName(), response.getResponsePlayerStatus());
        showJoinTable(response.getResponseEvent());
    }

    /**
     * Completes bankrupt help, action 1 of onBailOut, and increments the local bankrupt log.
     */
    private void handleResponseBankruptHelp(ResponseBankruptHelp response) {
        mBankrupt.setTouchable(Touchable.enabled);
        mBankrupt.hide();
        BankruptPreference.incrementLog();
        // The popup shows the player's whole new chip balance, cast to int, as the reward and
        // skips the rate prompt.
        showPopupReward(Collections.singletonList(new Reward(Reward.Type.CHIP, (int) response.getResponsePlayer().getPlayerChip())), response.getResponsePlayer(), Resources.getString(R.strings.bailed_out), false);
    }

    /**
     * Refreshes the profile from the current global player rather than the reply, then hands the
     * reply to the game screen.
     */
    private void handleResponseTableJoin(ResponseTableJoin response) {
        mJoinTable.setTouchable(Touchable.enabled);
        mJoinTable.hide();
        mProfile.updatePlayer(BigTwoGame.getPlayer());
        BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.GAME);
        BigTwoGame.getGameScreen().start(response);
    }

    /**
     * Opens the Topup dialog with the product list requested from the profile strip or from
     * onUnlockLobby.
     */
    private void handleResponseProductConfig(ResponseProductConfig response) {
        mTopup.show(response.getResponseProductConfig());
    }

    /**
     * Second purchase step: onTopup asked for a ticket, and its transaction ID now starts the
     * store purchase of mSelectedProduct. The dispatcher hid the loading overlay before calling
     * here, so it is shown again.
     */
    private void handleResponseTopupTicket(ResponseTopupTicket response) {
        LoadingLite.show(mStage);
        BigTwoGame.topup(response.getResponseTransactionID(), mSelectedProduct.getProductID(), new GameEventAdapter.TopupListener() {
            @Override
            public void onTopupComplete(GameEventAdapter.PurchaseInfo purchaseInfo, int status, String message) {
                try {
                    // Status 1 with purchase details counts as a completed purchase; its receipt
                    // fields go to the server, whose ResponseTopup finishes the flow.
                    if (status == 1 && purchaseInfo != null) {
                        RequestTopupGoogle requestTopup = new RequestTopupGoogle(purchaseInfo.purchaseProductID, purchaseInfo.purchaseTransactionID, purchaseInfo.purchaseSignature, purchaseInfo.purchaseData);
                        BigTwoGame.getMessagingChannel().submit(requestTopup);
                        BigTwoGame.trackProductCheckOut(mSelectedProduct.getProductID(), 2);
                    } else {
                        // Any other outcome hides the overlay, unlocks Topup and shows the store
                        // message, or the fixed text Canceled when there is none.
                        if (message != null && !"".equals(message)) {
                            LoadingLite.hide();
                            mTopup.setTouchable(Touchable.enabled);
                            Toast.show(mStage, message);
                        } else {
                            LoadingLite.hide();
                            mTopup.setTouchable(Touchable.enabled);
                            Toast.show(mStage, "Canceled");
                        }
                    }
                } catch (Exception e) {
                    // An error while handling the store result is tracked and reported the same
                    // way, and the dialog is unlocked again.
                    e.printStackTrace();
                    BigTwoGame.trackException("onTopupComplete", e);
                    LoadingLite.hide();
                    mTopup.setTouchable(Touchable.enabled);
                    Toast.show(mStage, "Topup Error");
                }
            }
        }, BigTwoGame.getPlayer().getPlayerPlatformID());
        // Checkout step 1 is tracked as soon as the purchase starts; step 2 is tracked above once
        // the store reports success.
        BigTwoGame.trackProductCheckOut(mSelectedProduct.getProductID(), 1);
    }

    /**
     * Final purchase step. The USD price is taken from the product's price list for tracking; with
     * several USD entries the last wins, and with none the tracked price stays 0.
     */
    private void handleResponseTopup(ResponseTopup response) {
        try {
            mTopup.setTouchable(Touchable.enabled);
            Product product = response.getResponseProduct();
            double price = 0;
            for (Product.Price p : product.getProductPrice()) {
                if (p.getPriceCurrency().equals("usd")) {
                    price = p.getPriceAmount();
                }
            }
            // Gems products are shown as a gems reward and every other product type as chips, with
            // the value cast to int.
            Reward.Type type = (product.getProductType() == Product.Type.Gems) ? Reward.Type.GEMS : Reward.Type.CHIP;
            Reward reward = new Reward(type, (int) response.getResponseProduct().getProductValue());
            showPopupReward(Collections.singletonList(reward), response.getResponsePlayer(), Resources.getString(R.strings.topup_success));
            BigTwoGame.trackProductPurchase(mSelectedProduct.getProductID(), response.getResponseTransactionID(), price);
        } catch (Exception e) {
            // Errors are tracked and swallowed; the Topup dialog was already unlocked at the
            // start.
            e.printStackTrace();
            BigTwoGame.trackException("handleResponseTopup", e);
        }
    }

    /**
     * A null player in a successful reply is treated as not enough gems: the requirement dialog
     * stays open and a notice is shown.
     */
    private void handleResponseUnlockLobby(ResponseUnlockLobby response) {
        mRequirement.setTouchable(Touchable.enabled);
        if (response.getResponsePlayer() != null) {
            mRequirement.hide();
            showPopupReward(response.getResponseRewards(), response.getResponsePlayer(), Resources.getString(R.strings.congratulations));
        } else {
            ConfirmImageText.show(Resources.getString(R.strings.ERR_NOT_ENOUGH_GEMS), mStage, new ConfirmImageText.Listener() {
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
     * Completes action 0 of onBailOut; a null player again means not enough gems and leaves the
     * bankrupt dialog open.
     */
    private void handleResponseBailoutTicket(ResponseBailoutTicket response) {
        mBankrupt.setTouchable(Touchable.enabled);
        if (response.getResponsePlayer() != null) {
            mBankrupt.hide();
            showPopupReward(Collections.singletonList(new Reward(Reward.Type.CHIP, (int) response.getResponsePlayer().getPlayerChip())), response.getResponsePlayer(), Resources.getString(R.strings.bailed_out), false);
        } else {
            ConfirmImageText.show(Resources.getString(R.strings.ERR_NOT_ENOUGH_GEMS), mStage, new ConfirmImageText.Listener() {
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
     * Applies a profile change to the global player and the profile strip.
     */
    private void handleResponseUpdatePlayerProfile(ResponseUpdatePlayerProfile response) {
        BigTwoGame.setPlayer(response.getResponsePlayer());
        mProfile.updatePlayer(response.getResponsePlayer());
    }

    /**
     * Unlocks the join dialog before showing it and pre-fills it with the last preference saved
     * for this lobby.
     */
    private void showJoinTable(GameConfig.Lobby lobby) {
        mJoinTable.setTouchable(Touchable.enabled);
        mJoinTable.show(lobby, LastMatchPreference.getMatchPreference(lobby));
    }

    /**
     * On resume the asset manager is made to finish any pending loads before the screen carries
     * on.
     */
    @Override
    public void resume() {
        super.resume();
        BigTwoGame.getAssetManager().finishLoading();
    }

    /**
     * Registers for replies under the class name before the panels animate in, so replies to the
     * requests sent below are received.
     */
    @Override
    public void show() {
        System.gc();
        BigTwoGame.trackScreen(getScreenID());
        BigTwoGame.startGameBgMusic();
        BigTwoGame.addResponseListener(MainMenuScreen.class.getName(), this);
        super.show();

        synchronized (mPositionShow) {
            // Each panel waits 0.05 s longer than the one before: the three panels get 0.05, 0.10
            // and 0.15 s. HashMap order decides which panel gets which delay.
            float delay = 0.05f;
            Iterator it = mPositionShow.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Actor, Vector2> entry = (Map.Entry) it.next();
                // Clears any running hide animation so the panel does not keep sliding out.
                entry.getKey().clearActions();
                entry.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5))));
                delay += 0.05f;
            }
            // Refreshes the widgets with the current player, which may have changed on another
            // screen.
            mProfile.updatePlayer(BigTwoGame.getPlayer());
            mMenuBar.updatePlayer(BigTwoGame.getPlayer());
            for (Actor actor : mStage.getActors()) {
                if (actor instanceof LobbyGroup) {
                    ((LobbyGroup) actor).update(BigTwoGame.getPlayer());
                }
            }
        }

        // For Facebook players with an empty friend list, fetches Facebook friends, adds new IDs
        // to the raw list without duplicates and asks the server for their profiles; an error or
        // null list is ignored.
        if (BigTwoGame.getPlayer().getPlayerType() == LoginInfo.Type.Facebook && BigTwoGame.getFriendList().size() == 0) {
            BigTwoGame.facebookFriendList(new FacebookAdapter.GetFriendListListener() {
                @Override
                public void onListReturn(List<FacebookAdapter.FacebookFriend> list, String error) {
                    if (error == null && list != null) {
                        for (FacebookAdapter.FacebookFriend friend : list) {
                            if (!BigTwoGame.getRawFriendList().contains(friend.getFriendID())) {
                                BigTwoGame.getRawFriendList().add(friend.getFriendID());
                            }
                        }
                        RequestFriendList request = new RequestFriendList(BigTwoGame.getPlayer().getPlayerID(), BigTwoGame.getRawFriendList());
                        BigTwoGame.getMessagingChannel().submit(request);
                    }
                }
            });
        }

        if (mEventGroup != null) {
            mEventGroup.startTimer();
            // During the first three shows, opens the detail of the first ongoing event whose type
            // is 3.
            if (mShowCount < 3) {
                for (GameConfig.Lobby event : BigTwoGame.getEvent().getGameEvents()) {
                    if (event.getLobbyEventType() == 3 && event.isEventOnGoing()) {
                        mEventDetail.show(event);
                        break;
                    }
                }
            }
        }
        // Guests are offered Facebook linking based on a cached counter, unless an event detail is
        // open.
        if (BigTwoGame.getPlayer().getPlayerType() == LoginInfo.Type.Guest && (mEventDetail == null || !mEventDetail.isShow())) {
            if (BigTwoGame.getInstance().isCacheExists("logincount")) {
                String count = new String(BigTwoGame.getInstance().getCache("logincount"));
                // The counter rises each show and the prompt fires when it reads a multiple of 9,
                // then resets to 1. Starting with no cache, the first show writes 1, shows two to
                // nine raise it to 9, the tenth prompts, and after that every ninth show does.
                if (Integer.valueOf(count) % 9 == 0) {
                    LinkFacebook.show(mStage, new LinkFacebook.Listener() {
                        @Override
                        public void onOk() {
                            LoadingLite.show(mStage);
                            BigTwoGame.facebookLogin(new FacebookAdapter.LoginListener() {
                                // Only the first login result is acted on; any later callback is
                                // ignored.
                                boolean returned = false;

                                @Override
                                public void onLoginReturn(LoginInfo loginInfo, String error) {
                                    if (!returned) {
                                        if (loginInfo != null) {
                                            // Sends the password field of the Facebook login with
                                            // the player ID; handleResponseLinkFacebook applies
                                            // the returned player.
                                            RequestLinkFacebook request = new RequestLinkFacebook(loginInfo.getLoginPassword(), BigTwoGame.getPlayer().getPlayerID());
                                            BigTwoGame.getMessagingChannel().submit(request);
                                        } else {
                                            LoadingLite.hide();
                                            BigTwoGame.trackEvent(Category.Error, Action.FBLogin, error);
                                            Toast.show(mStage, error);
                                        }
                                        returned = true;
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                            LinkFacebook.hide();
                        }
                    });
                    BigTwoGame.getInstance().setCache("logincount", "1".getBytes());
                } else {
                    BigTwoGame.getInstance().setCache("logincount", ("" + (Integer.valueOf(count) + 1)).getBytes());
                }
            } else {
                BigTwoGame.getInstance().setCache("logincount", "1".getBytes());
            }
        }

        // Daily sign-in opens by itself only on the first show, when no event detail or link
        // prompt is open and the server day has an unclaimed daily top-up.
        if ((mEventDetail ==null || !mEventDetail.isShow()) && !LinkFacebook.isShow() && BigTwoGame.getPlayer().hasUnclaimDailyTopup(BigTwoGame.getServerDayOfYear()) && mShowCount == 0) {
            mDailySignIn.show();
        }
        // Counted after the checks above, so they see 0 on the first show.
        mShowCount++;
        // Mission progress is requested on every show; handleResponseMission fills the mission
        // pages.
        RequestMission requestMission = new RequestMission(BigTwoGame.getPlayer().getPlayerID());
        BigTwoGame.getMessagingChannel().submit(requestMission);
    }

    @Override
    public void hide() {
        // Unregisters first, so replies that arrive after leaving are not handled here.
        BigTwoGame.removeResponseListener(MainMenuScreen.class.getName());
        super.hide();
        synchronized (mPositionShow) {
            // Slides the same panels back with the same 0.05 s stagger; show is part of the
            // sequence, so they stay visible while moving off screen.
            float delay = 0.05f;
            for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet()) {
                entry.getKey().clearActions();
                entry.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5))));
                delay += 0.05f;
            }
        }

        // Stops the event group's timer, which show starts again.
        if (mEventGroup != null) {
            mEventGroup.stopTimer();
        }
    }

    @Override
    public void handleRenderException(Exception e) {
        // Tags render errors with the screen ID followed by .render.
        BigTwoGame.trackException(getScreenID().toString() + ".render", e);
    }

    @Override
    public ScreenIdentifier getScreenID() {
        // Used for screen tracking and for the current-screen check in onResponseArrived.
        return BigTwoGame.ScreenIdentifiers.MAINMENU;
    }

    @Override
    public boolean onBackPressed() {
        // Back closes every open Dialog on the stage at once; only when none was open does it
        // toggle the exit confirmation. It always returns false.
        boolean allDialogHide = true;
        for (Actor actor : mStage.getActors()) {
            if (actor instanceof Dialog && ((Dialog) actor).isShow()) {
                ((Dialog) actor).hide();
                allDialogHide = false;
            }
        }
        if (allDialogHide) {
            // A second back press while the exit question is up closes it; OK exits the game and
            // cancel does nothing.
            if (!ConfirmImageText.isShow()) {
                ConfirmImageText.show(Resources.getString(R.strings.message_exit_game), mStage, new ConfirmImageText.Listener() {
                    @Override
                    public void onOk() {
                        BigTwoGame.exit();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                ConfirmImageText.hide();
            }
        }
        return false;
    }

    /**
     * Saves the chosen preference for next time, then locks the join dialog until a reply or
     * timeout unlocks it.
     */
    @Override
    public void onStart(MatchPreference preference) {
        LastMatchPreference.setMatchPreference(preference);
        LoadingLite.show(mStage);
        mJoinTable.setTouchable(Touchable.disabled);
        // Event lobbies join with the event ID for the current time; normal lobbies send a table
        // join with a null second argument.
        if (preference.getPreferenceLobby().isLobbyEvent()) {
            RequestEventJoin requestEventJoin = new RequestEventJoin(BigTwoGame.getPlayer().getPlayerID(), preference.getPreferenceLobby().getEventID(System.currentTimeMillis()), preference);
            BigTwoGame.getMessagingChannel().submit(requestEventJoin);
        } else {
            RequestTableJoin requestTableJoin = new RequestTableJoin(BigTwoGame.getPlayer().getPlayerID(), null, preference);
            BigTwoGame.getMessagingChannel().submit(requestTableJoin);
        }
    }

    /**
     * Ignores replies while another screen is current; the rest are reposted to the render thread
     * because the handlers change widgets.
     */
    @Override
    public void onResponseArrived(final Response response) {
        if (BigTwoGame.getCurrentScreen() == getScreenID()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Status 1 is handled as success and routed by type; any other status takes
                    // the error branch.
                    if (response.getResponseStatus() == 1) {
                        // Topup replies return before the overlay is hidden here, so that path
                        // leaves the overlay as it is.
                        if (response instanceof ResponseTopup) {
                            handleResponseTopup((ResponseTopup) response);
                            return;
                        }
                        LoadingLite.hide();
                        if (response instanceof ResponseMatchReplay) {
                            handleResponseMatchReplay((ResponseMatchReplay) response);
                        } else if (response instanceof ResponseMatchResume) {
                            handleResponseMatchResume((ResponseMatchResume) response);
                        } else if (response instanceof ResponseRedemption) {
                            handleResponseRedemption((ResponseRedemption) response);
                        } else if (response instanceof ResponseClaimRewards) {
                            handleResponseClaimRewards((ResponseClaimRewards) response);
                        } else if (response instanceof ResponseDailyLogin) {
                            handleResponseDailyLogin((ResponseDailyLogin) response);
                        } else if (response instanceof ResponseFriendList) {
                            handleResponseFriendList((ResponseFriendList) response);
                        } else if (response instanceof ResponseRestoreEnergy) {
                            handleResponseRestoreEnergy((ResponseRestoreEnergy) response);
                        } else if (response instanceof ResponseAppRequestSent) {
                            handleResponseAppRequestSent((ResponseAppRequestSent) response);
                        } else if (response instanceof ResponseLinkFacebook) {
                            handleResponseLinkFacebook((ResponseLinkFacebook) response);
                        } else if (response instanceof ResponseRewards) {
                            handleResponseRewards((ResponseRewards) response);
                        } else if (response instanceof ResponseEventJoin) {
                            handleResponseEventJoin((ResponseEventJoin) response);
                        } else if (response instanceof ResponseEventBailout) {
                            handleResponseEventBailout((ResponseEventBailout) response);
                        } else if (response instanceof ResponseBankruptHelp) {
                            handleResponseBankruptHelp((ResponseBankruptHelp) response);
                        } else if (response instanceof ResponseTableJoin) {
                            handleResponseTableJoin((ResponseTableJoin) response);
                        } else if (response instanceof ResponseProductConfig) {
                            handleResponseProductConfig((ResponseProductConfig) response);
                        } else if (response instanceof ResponseTopupTicket) {
                            handleResponseTopupTicket((ResponseTopupTicket) response);
                        } else if (response instanceof ResponseBailoutTicket) {
                            handleResponseBailoutTicket((ResponseBailoutTicket) response);
                        } else if (response instanceof ResponseUpdatePlayerProfile) {
                            handleResponseUpdatePlayerProfile((ResponseUpdatePlayerProfile) response);
                        } else if (response instanceof ResponseUnlockLobby) {
                            handleResponseUnlockLobby((ResponseUnlockLobby) response);
                        } else if (response instanceof ResponseSystemMessage) {
                            handleResponseSystemMessage((ResponseSystemMessage) response);
                        } else if (response instanceof ResponseMission) {
                            handleResponseMission((ResponseMission) response);
                        }
                    } else {
                        LoadingLite.hide();
                        // A join, event or table, that fails with status -30007 shows a waiting
                        // message with no listener and asks the server to resume the match by
                        // login ID; handleResponseMatchResume finishes it.
                        if (response instanceof ResponseEventJoin && response.getResponseStatus() == -30007) {
                            ConfirmImageText.show(Resources.getString(R.strings.message_resume_match), mStage, null, false, false, true);
                            RequestMatchResume requestMatchResume = new RequestMatchResume(BigTwoGame.getLoginID());
                            BigTwoGame.getMessagingChannel().submit(requestMatchResume);
                        } else if (response instanceof ResponseTableJoin && response.getResponseStatus() == -30007) {
                            ConfirmImageText.show(Resources.getString(R.strings.message_resume_match), mStage, null, false, false, true);
                            RequestMatchResume requestMatchResume = new RequestMatchResume(BigTwoGame.getLoginID());
                            BigTwoGame.getMessagingChannel().submit(requestMatchResume);
                        } else {
                            // For other errors, unlocks whichever dialog was locked for this
                            // request type, clears the field after a failed redemption, records
                            // the status and shows the mapped error text.
                            if (response instanceof ResponseRedemption) {
                                mTopup.clearTextField();
                            } else if (response instanceof ResponseTopupTicket || response instanceof ResponseTopup) {
                                mTopup.setTouchable(Touchable.enabled);
                            } else if (response instanceof ResponseTableJoin || response instanceof ResponseTableReady) {
                                mJoinTable.setTouchable(Touchable.enabled);
                            } else if (response instanceof ResponseBankruptHelp || response instanceof ResponseBailout || response instanceof ResponseBailoutTicket) {
                                mBankrupt.setTouchable(Touchable.enabled);
                            } else if (response instanceof ResponseUnlockLobby) {
                                mRequirement.setTouchable(Touchable.enabled);
                            }
                            BigTwoGame.trackEvent(Category.Error, response.getClass().getSimpleName(), "" + response.getResponseStatus());
                            Toast.show(mStage, BigTwoGame.getErrorMessage(response.getResponseStatus()));
                        }
                    }
                }
            });
        }
    }

    /**
     * On a timeout of any listed request the overlay is hidden and all four lockable dialogs are
     * unlocked, whichever one was locked; other timeouts are ignored.
     */
    @Override
    public void onRequestTimeout(Request request) {
        if (request instanceof RequestBankruptHelp || request instanceof RequestTableJoin || request instanceof RequestTopupGoogle || request instanceof RequestTopupTicket || request instanceof RequestProductConfig || request instanceof RequestTopupIOSV2 || request instanceof RequestMatchResume
                || request instanceof RequestEventJoin || request instanceof RequestBailoutTicket || request instanceof RequestUnlockLobby || request instanceof RequestEventBailout) {
            LoadingLite.hide();
            mJoinTable.setTouchable(Touchable.enabled);
            mTopup.setTouchable(Touchable.enabled);
            mBankrupt.setTouchable(Touchable.enabled);
            mRequirement.setTouchable(Touchable.enabled);
        }
    }

    /**
     * First purchase step: remembers the product, locks Topup and asks for a transaction ticket,
     * continued in handleResponseTopupTicket. Any exception unlocks the dialog again.
     */
    @Override
    public void onTopup(@NotNull Product product) {
        try {
            LoadingLite.show(mStage);
            mSelectedProduct = product;
            mTopup.setTouchable(Touchable.disabled);
            RequestTopupTicket request = new RequestTopupTicket(Transaction.Channel.IG, BigTwoGame.getPlayer().getPlayerID());
            BigTwoGame.getMessagingChannel().submit(request);
            BigTwoGame.trackProductClick(product.getProductID(), mTopup.getName());
        } catch (Exception e) {
            BigTwoGame.trackException("MainMenuScreen.onTopup", e);
            LoadingLite.hide();
            mTopup.setTouchable(Touchable.enabled);
        }
    }

    /**
     * After any dialog closes, tracking switches back to the main menu screen ID.
     */
    @Override
    public void onDialogHide(@NotNull Dialog dialog) {
        BigTwoGame.trackScreen(getScreenID());
    }

    /**
     * While a dialog is open it is tracked by its name.
     */
    @Override
    public void onDialogShow(@NotNull Dialog dialog) {
        BigTwoGame.trackScreen(dialog.getName());
    }

    /**
     * Energy is checked before any lobby rule: with a match cost of 5 and 3 energy, NoEnergy opens
     * and nothing else runs.
     */
    @Override
    public void onLobbySelected(GameConfig.Lobby lobby) {
        BigTwoGame.playSound(R.sound.button, 1, 0L);
        if (Energy.getEnergyLevel() < BigTwoGame.getConfig().getGameMatchEnergyCost()) {
            mNoEnergy.show();
            return;
        }
        if (lobby.isLobbyEvent()) {
            // An event player whose event chips already reach the minimum enters without paying;
            // otherwise they need gems for the ticket, unless it is a test lobby.
            EventPlayerStatus playerStatus = BigTwoGame.getEventPlayerStatus(lobby.getEventID(System.currentTimeMillis()));
            if (playerStatus != null && playerStatus.getEventChip() >= lobby.getLobbyChipMinEnter()) {
                showJoinTable(lobby);
                mProfile.updatePlayer(BigTwoGame.getPlayer());
            } else {
                if (BigTwoGame.getPlayer().getPlayerGems() < lobby.getLobbyTicketCost() && !lobby.isLobbyTest()) {
                    Toast.show(mStage, Resources.getString(R.strings.message_insufficient_gems) + " " + NumberFormat.format(lobby.getLobbyTicketCost()));
                } else {
                    showJoinTable(lobby);
                    mProfile.updatePlayer(BigTwoGame.getPlayer());
                }
            }
        } else {
            // Normal lobbies need at least the minimum entry in chips: with 900 chips and a
            // minimum of 1000, a toast with the minimum appears instead of the join dialog.
            if (BigTwoGame.getPlayer().getPlayerChip() < lobby.getLobbyChipMinEnter()) {
                Toast.show(mStage, Resources.getString(R.strings.message_not_enough_chips) + " " + NumberFormat.format(lobby.getLobbyChipMinEnter()));
            } else {
                showJoinTable(lobby);
                mProfile.updatePlayer(BigTwoGame.getPlayer());
            }
        }
    }

    @Override
    public void onShowRequirement(GameConfig.Lobby lobby) {
        BigTwoGame.playSound(R.sound.button, 1, 0L);
        mRequirement.show(lobby);
    }

    /**
     * Starts an event bailout for the event ID at the current time; handleResponseEventBailout
     * reopens the join dialog.
     */
    @Override
    public void onBailout(GameConfig.Lobby lobby) {
        BigTwoGame.playSound(R.sound.button, 1, 0L);
        LoadingLite.show(mStage);
        RequestEventBailout request = new RequestEventBailout(BigTwoGame.getPlayer().getPlayerID(), lobby.getEventID(System.currentTimeMillis()));
        BigTwoGame.getMessagingChannel().submit(request);
    }

    /**
     * Swaps the no-energy dialog for the steal-from-friend dialog.
     */
    @Override
    public void onStealEnergy() {
        mNoEnergy.hide();
        mStealFromFriend.show();
    }

    /**
     * Action 0 buys a bailout ticket and action 1 asks for bankrupt help; both lock the bankrupt
     * dialog until a reply or timeout, and any other value is ignored.
     */
    @Override
    public void onBailOut(int action) {
        switch (action) {
            case 0:
                //buy ticket
                mBankrupt.setTouchable(Touchable.disabled);
                LoadingLite.show(mStage);
                Request request = new RequestBailoutTicket(BigTwoGame.getPlayer().getPlayerID());
                BigTwoGame.getMessagingChannel().submit(request);
                break;
            case 1:
                mBankrupt.setTouchable(Touchable.disabled);
                LoadingLite.show(mStage);
                request = new RequestBankruptHelp(BigTwoGame.getPlayer().getPlayerID());
                BigTwoGame.getMessagingChannel().submit(request);
                break;
        }
    }

    /**
     * A null lobby is ignored. With enough gems, equal to the cost included, the requirement
     * dialog is locked and an unlock is sent; otherwise it closes, warns, and outside WebGL
     * requests the product list so the Topup dialog opens.
     */
    @Override
    public void onUnlockLobby(GameConfig.Lobby lobby) {
        if (lobby != null) {
            if (lobby.getLobbyUnlockNowGems() <= BigTwoGame.getPlayer().getPlayerGems()) {
                mRequirement.setTouchable(Touchable.disabled);
                RequestUnlockLobby request = new RequestUnlockLobby(BigTwoGame.getPlayer().getPlayerID(), lobby.getLobbyID());
                BigTwoGame.getMessagingChannel().submit(request);
                LoadingLite.show(getStage());

            } else {
                mRequirement.hide();
                Toast.show(getStage(), Resources.getString(R.strings.ERR_NOT_ENOUGH_GEMS));
                if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
                    LoadingLite.show(getStage());
                    int platformID = Gdx.app.getType() == Application.ApplicationType.iOS ? 0 : 1;
                    RequestProductConfig request = new RequestProductConfig(BigTwoGame.getPlayer().getPlayerID(), platformID);
                    BigTwoGame.getMessagingChannel().submit(request);
                }
            }
        }
    }

}
