/*
 * Shows a friend leaderboard and a Facebook invite list inside a FriendChart, and reloads both
 * each time the screen is shown. Players who did not log in with Facebook get empty lists. The
 * leaderboard uses the shared game-wide friend list if it has entries. Otherwise it asks Facebook
 * for friend IDs, merges them into the raw ID list, and submits a RequestFriendList whose reply
 * comes back through onResponseArrived. The screen registers as a response listener in show and
 * unregisters in hide, so server replies are handled only while it is displayed.
 */
package fun.logic.game.bigtwo.screen;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.libgdx.adapter.FacebookAdapter;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Screen;
import fun.logic.common.libgdx.util.AsyncTask;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.messaging.ResponseListener;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.Energy;
import fun.logic.game.bigtwo.analytic.Action;
import fun.logic.game.bigtwo.analytic.Category;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.Reward;
import fun.logic.game.bigtwo.logic.request.RequestFriendList;
import fun.logic.game.bigtwo.logic.response.ResponseAppRequestSent;
import fun.logic.game.bigtwo.logic.response.ResponseFriendList;
import fun.logic.game.bigtwo.logic.response.ResponseLinkFacebook;
import fun.logic.game.bigtwo.widget.ConfirmImageText;
import fun.logic.game.bigtwo.widget.FriendChart;
import fun.logic.game.bigtwo.widget.LoadingLite;
import fun.logic.game.bigtwo.widget.PopupMessage;
import fun.logic.game.bigtwo.widget.PopupMessageContent;
import fun.logic.game.bigtwo.widget.TabFriendInvite;
import fun.logic.game.bigtwo.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FriendScreen extends Screen implements ResponseListener, Dialog.Listener
{
    /**
     * Created in the constructor and used by every load and response handler. Its update calls
     * take a list plus an error flag, where a null list with true marks a failed load.
     */
    private FriendChart mFriendChart = null;

    public FriendScreen()
    {
        /* Background */
        Image background = new Image(Resources.getTexture(R.texture.mainmenu_background));
        background.setPosition((getWidth() - background.getWidth()) / 2.0f, (getHeight() - background.getHeight()) / 2.0f);
        addActor(background);

        /* Friend chart */
        mFriendChart = new FriendChart(new TabFriendInvite.Listener()
        {
            // Tab index 0 is the friend leaderboard and 1 is the invite list; any other page value
            // is ignored.
            @Override
            public void onRefresh(final int page)
            {
                if (page == 0)
                    loadFriendList();
                else if (page == 1)
                    loadInviteList();
            }

            @Override
            public void changeTab(final int page)
            {
                mFriendChart.changeTab(page);
            }
        });
        mFriendChart.setDialogListener(this);
        addActor(mFriendChart);
    }

    private void loadInviteList()
    {
        // Non-Facebook players can have no Facebook invite list, so the tab gets an empty list and
        // no error.
        if (BigTwoGame.getPlayer().getPlayerType() != LoginInfo.Type.Facebook)
        {
            mFriendChart.updateInviteList(new ArrayList<FacebookAdapter.FacebookFriend>(), false);
        } else
        {
            BigTwoGame.facebookInviteList(new FacebookAdapter.GetFriendListListener()
            {
                @Override
                public void onListReturn(List<FacebookAdapter.FacebookFriend> friendList, String errorMessage)
                {
                    if (errorMessage == null)
                    {
                        List<FacebookAdapter.FacebookFriend> requestedFriendList;
                        // A null list with no error message is treated as zero friends rather than
                        // as a failure.
                        if (friendList == null)
                            requestedFriendList = new ArrayList<>();
                        else
                            requestedFriendList = friendList;

                        mFriendChart.updateInviteList(requestedFriendList, false);
                    } else
                    {
                        // On error the chart gets a null list flagged as failed, the message is
                        // shown as a toast and recorded as an analytics error event.
                        mFriendChart.updateInviteList(null, true);

                        Toast.show(mStage, errorMessage);
                        BigTwoGame.trackEvent(Category.Error, "Facebook.GetInviteList", errorMessage);
                    }
                }
            });
        }
    }

    private void loadFriendList()
    {
        if (BigTwoGame.getPlayer().getPlayerType() != LoginInfo.Type.Facebook)
        {
            mFriendChart.updateChart(new ArrayList<Player>(), false);
        } else
        {
            // A non-empty shared friend list counts as already loaded, so this path makes no
            // Facebook or server call.
            if (BigTwoGame.getFriendList().size() > 0)
            {
                // The current player is inserted once so the leaderboard ranks them among their
                // friends.
                if (!BigTwoGame.getFriendList().contains(BigTwoGame.getPlayer()))
                    BigTwoGame.getFriendList().add(BigTwoGame.getPlayer());

                Collections.sort(BigTwoGame.getFriendList(), new Comparator<Player>()
                {
                    @Override
                    public int compare(Player item1, Player item2)
                    {
                        // The arguments are swapped to sort in descending order by chips: players
                        // with 500 and 1200 chips end up as 1200 then 500.
                        return Double.valueOf(item2.getPlayerChip()).compareTo(Double.valueOf(item1.getPlayerChip()));
                    }
                });

                mFriendChart.updateChart(BigTwoGame.getFriendList(), false);
            } else
            {
                BigTwoGame.facebookFriendList(new FacebookAdapter.GetFriendListListener()
                {
                    @Override
                    public void onListReturn(List<FacebookAdapter.FacebookFriend> friendList, String errorMessage)
                    {
                        if (errorMessage == null)
                        {
                            List<FacebookAdapter.FacebookFriend> requestedFriendList;
                            if (friendList == null)
                                requestedFriendList = new ArrayList<>();
                            else
                                requestedFriendList = friendList;

                            // With no Facebook friends there is nothing to ask the server about,
                            // so an empty chart is shown at once.
                            if (requestedFriendList.size() == 0)
                            {
                                mFriendChart.updateChart(new ArrayList<Player>(), false);
                            } else
                            {
                                for (FacebookAdapter.FacebookFriend friend : requestedFriendList)
                                {
                                    // Only IDs not already in the raw list are appended, so
                                    // repeated loads do not fill it with duplicates.
                                    if (!BigTwoGame.getRawFriendList().contains(friend.getFriendID()))
                                        BigTwoGame.getRawFriendList().add(friend.getFriendID());
                                }

                                // The chart is filled later, when the matching ResponseFriendList
                                // reaches handleResponseFriendList. If the request times out,
                                // onRequestTimeout clears the chart with an error.
                                RequestFriendList requestFriendList = new RequestFriendList(BigTwoGame.getPlayer().getPlayerID(), BigTwoGame.getRawFriendList());
                                BigTwoGame.getMessagingChannel().submit(requestFriendList);
                            }
                        } else
                        {
                            mFriendChart.updateChart(null, true);

                            Toast.show(mStage, errorMessage);
                            BigTwoGame.trackEvent(Category.Error, "Facebook.GetFriendList", errorMessage);
                        }
                    }
                });
            }
        }
    }

    /**
     * Status 1 means success: the returned player replaces the current one and both tabs reload
     * behind the loading indicator. Any other status is tracked and shown as a toast using the
     * game's message for that code. LoadingLite is hidden in both cases.
     */
    private void handleResponseLinkFacebook(final ResponseLinkFacebook response)
    {
        if (response.getResponseStatus() == 1)
        {
            BigTwoGame.setPlayer(response.getResponsePlayer());

            mFriendChart.showLoading();
            loadFriendList();
            loadInviteList();
        } else
        {
            BigTwoGame.trackEvent(Category.Error, response.getClass().getSimpleName(), "" + response.getResponseStatus());
            Toast.show(mStage, BigTwoGame.getErrorMessage(response.getResponseStatus()));
        }

        LoadingLite.hide();
    }

    private void handleResponseFriendList(final ResponseFriendList response)
    {
        if (response.getResponseStatus() == 1)
        {
            // Server players are appended to the shared list, which later visits to this screen
            // reuse as the cached leaderboard.
            BigTwoGame.getFriendList().addAll(response.getResponsePlayers());
            if (!BigTwoGame.getFriendList().contains(BigTwoGame.getPlayer()))
                BigTwoGame.getFriendList().add(BigTwoGame.getPlayer());

            // The sort runs on the game thread pool and the chart update runs in onPostExecute.
            // The comparator matches the one in loadFriendList, so both paths give the same
            // chip-descending order.
            new AsyncTask<Boolean, Boolean, Boolean>(BigTwoGame.getThreadPool())
            {

                @Override
                protected Boolean doInBackground(Boolean... params)
                {
                    Collections.sort(BigTwoGame.getFriendList(), new Comparator<Player>()
                    {
                        @Override
                        public int compare(Player item1, Player item2)
                        {
                            return Double.valueOf(item2.getPlayerChip()).compareTo(Double.valueOf(item1.getPlayerChip()));
                        }
                    });

                    return null;
                }

                @Override
                protected void onPostExecute(Boolean integer)
                {
                    mFriendChart.updateChart(BigTwoGame.getFriendList(), false);
                }
            }.execute();
        } else
        {
            mFriendChart.updateChart(null, true);

            BigTwoGame.trackEvent(Category.Error, response.getClass().getSimpleName(), "" + response.getResponseStatus());
            Toast.show(mStage, BigTwoGame.getErrorMessage(response.getResponseStatus()));
        }
    }

    /**
     * LoadingLite is hidden first, whatever the status. On success with rewards, energy rewards
     * are applied before the rewards popup opens. With no rewards, a plain invite-sent
     * confirmation appears, and both of its buttons only close it.
     */
    private void handleResponseAppRequestSent(final ResponseAppRequestSent response)
    {
        LoadingLite.hide();

        if (response.getResponseStatus() == 1)
        {
            BigTwoGame.setPlayer(response.getResponsePlayer());

            if (response.getResponseRewards() != null && response.getResponseRewards().size() > 0)
            {
                for (Reward reward : response.getResponseRewards())
                {
                    // Only ENERGY rewards change local state here; other reward types appear in
                    // the popup but are not applied.
                    if (reward.getRewardType() == Reward.Type.ENERGY)
                        Energy.incrementEnergy(reward.getRewardValue());
                }

                PopupMessage.show(mStage, new PopupMessageContent(Resources.getString(R.strings.congratulations),
                        response.getResponseRewards()), null);
            } else
            {
                ConfirmImageText.show(Resources.getString(R.strings.invite_sent), mStage, new ConfirmImageText.Listener()
                {
                    @Override
                    public void onOk()
                    {
                        ConfirmImageText.hide();
                    }

                    @Override
                    public void onCancel()
                    {
                        ConfirmImageText.hide();
                    }
                }, false, true, false);
            }
        } else
        {
            BigTwoGame.trackEvent(Category.Error, response.getClass().getSimpleName(), "" + response.getResponseStatus());
            Toast.show(mStage, BigTwoGame.getErrorMessage(response.getResponseStatus()));
        }
    }

    @Override
    public void resume()
    {
        super.resume();

        /* Wait for pending assets to finish loading */
        BigTwoGame.getAssetManager().finishLoading();
    }

    @Override
    public void show()
    {
        BigTwoGame.trackScreen(getScreenID());

        // Registered before the loads below, so the reply to a friend-list request submitted here
        // reaches this screen. The class name is the key that hide uses to remove it.
        BigTwoGame.addResponseListener(FriendScreen.class.getName(), this);

        super.show();

        // Both tabs reload on every show, not only the first time.
        mFriendChart.show();
        loadFriendList();
        loadInviteList();
    }

    @Override
    public void hide()
    {
        // Removing the listener stops server replies from reaching this screen while it is hidden.
        BigTwoGame.removeResponseListener(FriendScreen.class.getName());

        super.hide();
    }

    @Override
    public void handleRenderException(Exception exception)
    {
        BigTwoGame.trackException(getScreenID().toString() + ".render", exception);
    }

    @Override
    public Screen.ScreenIdentifier getScreenID()
    {
        return BigTwoGame.ScreenIdentifiers.FRIENDCHART;
    }


    @Override
    public boolean onBackPressed()
    {
        // Back always leads to the main menu, and false is then returned to the caller.
        BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.MAINMENU);

        return false;
    }

    @Override
    public void onResponseArrived(Response response)
    {
        // Replies are ignored unless this screen is current, even if the listener is still
        // registered. The three checks are separate ifs, so every reply is tested against each
        // type in turn.
        if (BigTwoGame.getCurrentScreen() == getScreenID())
        {
            if (response instanceof ResponseAppRequestSent)
                handleResponseAppRequestSent((ResponseAppRequestSent) response);

            if (response instanceof ResponseFriendList)
                handleResponseFriendList((ResponseFriendList) response);

            if (response instanceof ResponseLinkFacebook)
                handleResponseLinkFacebook((ResponseLinkFacebook) response);
        }
    }

    @Override
    public void onRequestTimeout(Request request)
    {
        // Only friend-list timeouts are handled: the chart is marked failed, a timeout toast is
        // shown and the timeout is tracked.
        if (request instanceof RequestFriendList)
        {
            mFriendChart.updateChart(null, true);
            Toast.show(mStage, Resources.getString(R.strings.request_timeout));

            BigTwoGame.trackEvent(Category.Timeout, Action.SendReceive, request.getClass().getSimpleName());
        }
    }

    @Override
    public void onDialogShow(@NotNull Dialog dialog)
    {

    }

    @Override
    public void onDialogHide(@NotNull Dialog dialog)
    {
        // Closing a chart dialog leaves this screen for the main menu, the same as the back
        // button.
        BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.MAINMENU);
    }
}
