/*
 * Plays one match once for the whole class and then checks what it left in three tests run by name
 * order (a, b, c). To play, a lobby is tapped, a table with robots is started from its options,
 * and once the guest is seated a random robot plays the guest's hand until the result dialog
 * shows; menu() then returns to a settled main menu. Server state is read and changed directly
 * through DesktopGame.server(), and widgets are read by field name, with some reads and widget
 * calls run through onRenderThread. The package-visible helpers, including a typed response queue
 * from listen(), are shared with other tests.
 */
package fun.logic.game.bigtwo.desktop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.libgdx.widget.ToggleButton;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.messaging.ResponseListener;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.bot.Robot;
import fun.logic.game.bigtwo.logic.model.Achievement;
import fun.logic.game.bigtwo.logic.model.ChartRowInfo;
import fun.logic.game.bigtwo.logic.model.Match;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestClaimAchievement;
import fun.logic.game.bigtwo.logic.response.ResponsePostFacebookPicture;
import fun.logic.game.bigtwo.logic.response.ResponsePrompt;
import fun.logic.game.bigtwo.logic.response.ResponseRanking;
import fun.logic.game.bigtwo.screen.ReplayScreen;
import fun.logic.game.bigtwo.server.ServerGameManager;
import fun.logic.game.bigtwo.widget.JoinTable;
import fun.logic.game.bigtwo.widget.LoadingLite;
import fun.logic.game.bigtwo.widget.LobbyGroup;
import fun.logic.game.bigtwo.widget.RankingRow;
import fun.logic.game.bigtwo.widget.RankingTabButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.net.URL;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What a match leaves, one session of a guest one match short of the first star of "matches
 * played", who plays a match of lobby 1 against robots, in the order of the names: that star
 * claimed once; the rankings' tabs with the match's rows, the previous results, the player card
 * and the mission pop-up; the replay of the match that the server's operator pushes, with its
 * picture shared.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchRecordsTest {

    private static DesktopGame sDesktop;
    private static Player sPlayer;

    @BeforeClass
    public static void playAMatch() throws Exception {
        sDesktop = DesktopGame.start(true);
        // Robots are held back before login so that no next match starts while the tests run.
        noNextMatch();
        // Nine matches already counted toward achievement "1", so this match reaches its first
        // star.
        sPlayer = sDesktop.login(LoginInfo.Type.Guest, player -> player.addAchievement("1", 9));
        Thread.sleep(2000);
        // The first actor of mLobby is lobby 1; back then closes the result and the menu is
        // awaited.
        play(sDesktop, sPlayer, ((Actor[]) DesktopGame.field(DesktopGame.find(sDesktop.screen().getStage().getRoot(), LobbyGroup.class), "mLobby"))[0]);
        sDesktop.back();
        menu(sDesktop);
    }

    @AfterClass
    public static void exit() throws InterruptedException {
        sDesktop.exit();
    }

    @Test(timeout = 60000)
    public void aAchievementStarReachedInTheMatchIsClaimedOnce() throws Exception {
        // The match brings a mail, expected at index 0 with this English subject.
        assertEquals("Your first match", BigTwoGame.getPlayer().getPlayerMails().get(0).getMailSubject().get("en_US"));
        // The star is reached but stays unclaimed until the tap below.
        assertEquals(Achievement.STAR_1_UNCLAIM, sPlayer.getPlayerAchievement().get("1").getAchievementStatus());
        sDesktop.tap(DesktopGame.field(DesktopGame.field(sDesktop.screen(), "mMenuBar"), "mAchievement"));
        sDesktop.waitForScreen("ACHIEVEMENT", 10000);
        Thread.sleep(1500);
        // Achievement rows keyed by achievement ID.
        Map<String, Group> rows = DesktopGame.field(sDesktop.screen(), "mAchievements");
        Button claim = DesktopGame.field(rows.get("1"), "mClaim");
        int gems = sPlayer.getPlayerGems();
        sDesktop.tap(claim);
        assertEquals(Resources.getString(R.strings.congratulations), sDesktop.dismissPopup());
        assertEquals(Achievement.STAR_1, sPlayer.getPlayerAchievement().get("1").getAchievementStatus());
        assertEquals(gems + 5, sPlayer.getPlayerGems());
        // The claim button leaves the stage and the client's gems catch up with the server's.
        sDesktop.waitFor("the star claimed", () -> claim.getStage() == null && BigTwoGame.getPlayer().getPlayerGems() == gems + 5);

        // A second claim sent straight to the server is refused with a toast and gives no gems.
        BigTwoGame.getMessagingChannel().submit(new RequestClaimAchievement(sPlayer.getPlayerID(), "1"));
        sDesktop.waitForToast(Resources.getString(R.strings.ERR_ACHIEVEMENT_UNCLAIMABLE));
        assertEquals(gems + 5, sPlayer.getPlayerGems());
        sDesktop.back();
        menu(sDesktop);
    }

    @Test(timeout = 90000)
    public void bRankingsRankTheMatchPlayersInEachTab() throws Exception {
        // Menu bar child 3 opens the charts.
        sDesktop.tap(((Group) DesktopGame.field(sDesktop.screen(), "mMenuBar")).getChildren().get(3));
        sDesktop.waitForScreen("CHART", 10000);
        Thread.sleep(1500);
        // Rankings keyed by rank key plus a flag: "rankDailytrue" is today's daily chart and
        // "rankDailyfalse" the one fetched by the history button.
        Map<String, ResponseRanking> loaded = DesktopGame.field(sDesktop.screen(), "mCachedRanking");
        Group tabs = DesktopGame.field(sDesktop.screen(), "mTabs");
        for (int i = 0; i < tabs.getChildren().size; i++) {
            Actor tab = tabs.getChildren().get(i);
            // Tabs without chart info are skipped; each other tab is tapped and its ranking
            // awaited.
            String chart = ((RankingTabButton) tab).getChartInfo() == null ? null : ((RankingTabButton) tab).getChartInfo().getRankKey();
            if (chart != null) {
                sDesktop.tap(tab);
                sDesktop.waitFor(chart, () -> loaded.containsKey(chart + "true"));
            }
        }
        // rows() checks status 1 and takes the "#1-30" block; the daily chart holds three rows in
        // descending value and its own-row info is the guest.
        List<ChartRowInfo> daily = rows(loaded.get("rankDailytrue"));
        assertEquals(3, daily.size());
        assertTrue(daily.get(0).getChartValue() >= daily.get(1).getChartValue());
        assertEquals(sPlayer.getPlayerID(), loaded.get("rankDailytrue").getResponsePlayerRowInfo().getChartPlayer().getPlayerID());
        // The global chart has more than three rows, highest value first, while the king chart is
        // empty.
        List<ChartRowInfo> global = rows(loaded.get("rankGlobaltrue"));
        assertTrue(global.size() > 3);
        assertTrue(global.get(0).getChartValue() >= global.get(global.size() - 1).getChartValue());
        assertNotNull(loaded.get("rankGlobaltrue").getResponsePlayerRowInfo());
        assertTrue(rows(loaded.get("rankKingtrue")).isEmpty());
        assertTrue(((Actor) DesktopGame.field(sDesktop.screen(), "mSelectedChartCountDown")).isVisible());

        // Back on the first tab, the history button shows the previous daily chart, which is empty
        // with no own row, and a second tap returns to today.
        sDesktop.tap(tabs.getChildren().get(0));
        Button history = DesktopGame.field(sDesktop.screen(), "mSelectedChartHistoryButton");
        sDesktop.tap(history);
        sDesktop.waitFor("yesterday's ranking", () -> loaded.containsKey("rankDailyfalse"));
        assertTrue(rows(loaded.get("rankDailyfalse")).isEmpty());
        assertNull(loaded.get("rankDailyfalse").getResponsePlayerRowInfo());
        sDesktop.tap(history);

        Group detail = DesktopGame.field(sDesktop.screen(), "mRankingDetail");
        RankingRow own = DesktopGame.field(detail, "mRankRowHighLight");
        // The highlighted own row joins the stage once today's rows are back.
        sDesktop.waitFor("today's rows", () -> own.getStage() != null);
        // Any other touchable row is picked on the render thread; its "more" opens the player
        // card, whose name must match the row's info.
        RankingRow other = sDesktop.onRenderThread(() -> DesktopGame.findAll(detail, RankingRow.class).stream()
                .filter(row -> row != own && row.getTouchable() == Touchable.enabled).findFirst().get());
        sDesktop.tap(DesktopGame.field(other, "mMore"));
        Dialog card = DesktopGame.field(sDesktop.screen(), "mPopupProfile");
        sDesktop.waitFor("the player card", card::isShow);
        ChartRowInfo shown = DesktopGame.field(other, "mInfo");
        assertEquals(shown.getChartPlayer().getPlayerName(), ((ImageLabel) DesktopGame.field(card, "mName")).getText());
        // The card is hidden on the render thread, and a second later the own row's "more" opens
        // the mission pop-up instead.
        sDesktop.onRenderThread(() -> {
            card.hide();
            return null;
        });
        Thread.sleep(1000);
        sDesktop.tap(DesktopGame.field(own, "mMore"));
        Dialog missions = DesktopGame.field(sDesktop.screen(), "mPopupMission");
        sDesktop.waitFor("the mission pop-up", missions::isShow);
        sDesktop.back();
        menu(sDesktop);
    }

    @Test(timeout = 120000)
    public void cReplayPushedByTheOperatorPlaysTheMatchBackAndSharesItsPicture() throws Exception {
        // The guest's last match, read from the server, gives the expected moves.
        Match match = DesktopGame.server().getGameStore().getMatch(sPlayer.getPlayerLastMatch());
        // Listening starts before the share so that its answer is caught.
        BlockingQueue<Response> shared = listen(sDesktop, ResponsePostFacebookPicture.class);
        // The server's "replay <playerID>" command pushes the replay to the guest.
        DesktopGame.server().command("replay " + sPlayer.getPlayerID());
        sDesktop.waitForScreen("REPLAY", 10000);
        ReplayScreen replay = sDesktop.onRenderThread(BigTwoGame::getReplayScreen);
        Actor clock = DesktopGame.field(replay, "mBackground");
        Dialog total = DesktopGame.field(replay, "mGameTotal");
        // the replay takes 3 s a move: its clock is run ahead, and each move's prompt is kept
        Set<ResponsePrompt> prompts = new LinkedHashSet<>();
        // Each pass runs the replay's background actor ahead by 1 and records the current prompt,
        // for at most 300 passes or until the total dialog shows; the linked set drops repeats and
        // keeps the order first seen.
        for (int i = 0; i < 300 && !sDesktop.onRenderThread(total::isShow); i++) {
            prompts.add(sDesktop.onRenderThread(() -> {
                clock.act(1);
                return DesktopGame.field(replay, "mResponsePrompt");
            }));
        }
        // Every logged move was replayed.
        assertEquals(match.getMatchProgressLog().size(), ((Map<?, ?>) DesktopGame.field(replay, "mProgressLog")).size());
        // the countdown went to each mover in turn
        assertEquals(match.getMatchProgressLog().stream().map(progress -> progress.first).collect(Collectors.toList()),
                prompts.stream().filter(Objects::nonNull).map(ResponsePrompt::getResponsePlayerID).collect(Collectors.toList()));
        sDesktop.tap(DesktopGame.field(total, "mShare"));
        // Up to 30 s for the answer, which needs status 1 and a URL that reads as an image.
        ResponsePostFacebookPicture picture = (ResponsePostFacebookPicture) shared.poll(30, TimeUnit.SECONDS);
        assertNotNull(picture);
        assertEquals(1, picture.getResponseStatus());
        assertNotNull(ImageIO.read(new URL(picture.getResponseImage())));
        // the answer ends the share: the game says so and its loader goes
        sDesktop.waitForToast(Resources.getString(R.strings.message_shared));
        // LoadingLite's static instance must report it is not shown.
        assertFalse(DesktopGame.field(DesktopGame.field(LoadingLite.class, "mInstance"), "mShow"));
    }

    /**
     * Plays a match against robots from the lobby up to its result.
     */
    static void play(DesktopGame desktop, Player player, Actor lobby) throws Exception {
        desktop.tap(lobby);
        start(desktop);
        desktop.waitForScreen("GAME", 30000);
        playSeated(desktop, player);
    }

    /**
     * Starts from the table's options, with robots.
     */
    static void start(DesktopGame desktop) throws Exception {
        JoinTable join = DesktopGame.field(desktop.screen(), "mJoinTable");
        // The options dialog must show before its switch is read.
        desktop.waitFor("the table's options", join::isShow);
        ToggleButton robots = DesktopGame.field(join, "mRobotSwitch");
        // Tapping toggles the switch, so it is tapped only when robots are off.
        if (!robots.isToggle()) {
            desktop.tap(robots);
        }
        // the start button
        desktop.onRenderThread(() -> {
            ((JoinTable.Listener) DesktopGame.field(join, "mListener")).onStart(DesktopGame.field(join, "mPreference"));
            return null;
        });
    }

    /**
     * Once the player is seated, the robots' brain plays the player's hand too, up to the
     * match's result.
     */
    static void playSeated(DesktopGame desktop, Player player) throws Exception {
        // The bot type is set only once seated; RANDOM plays the hand and NONE gives it back after
        // the result dialog.
        desktop.waitFor("a seat", () -> player.getPlayerLastTable() != null);
        player.setPlayerBotType(Robot.Type.RANDOM);
        desktop.waitFor("the match's result", () -> ((Dialog) DesktopGame.field(desktop.game.getScreen(), "mGameTotal")).isShow());
        player.setPlayerBotType(Robot.Type.NONE);
    }

    /**
     * Waits for the main menu and closes the dialogs that open by themselves there.
     */
    static void menu(DesktopGame desktop) throws Exception {
        desktop.waitForScreen("MAINMENU", 30000);
        Thread.sleep(2500);
        Group menu = desktop.screen().getStage().getRoot();
        // A dialog showing by itself after the pause is closed with one back.
        if (desktop.onRenderThread(() -> DesktopGame.findAll(menu, Dialog.class).stream().anyMatch(Dialog::isShow))) {
            desktop.back();
            Thread.sleep(2000);
        }
    }

    /**
     * The robots get ready for another match only after the tests.
     */
    static void noNextMatch() throws Exception {
        ((ServerGameManager.Data) DesktopGame.field(DesktopGame.server(), "mData")).robotReady = new long[]{600000, 600000};
    }

    /**
     * The responses of the type that the game receives from now on.
     */
    static BlockingQueue<Response> listen(DesktopGame desktop, Class<? extends Response> type) throws Exception {
        // Unbounded queue that the listener fills and a test polls with a timeout.
        BlockingQueue<Response> responses = new LinkedBlockingQueue<>();
        desktop.onRenderThread(() -> {
            // Keyed by the type's class name, so a second listen for the same type uses the same
            // key; it is registered on the render thread.
            BigTwoGame.addResponseListener(type.getName(), new ResponseListener() {
                @Override
                public void onRequestTimeout(Request request) {
                }

                @Override
                public void onResponseArrived(Response response) {
                    // Responses of other types reaching this listener are dropped.
                    if (type.isInstance(response)) {
                        responses.add(response);
                    }
                }
            });
            return null;
        });
        return responses;
    }

    private static List<ChartRowInfo> rows(ResponseRanking ranking) {
        // Every ranking read here must have status 1; its rows come from the block keyed "#1-30".
        assertEquals(1, ranking.getResponseStatus());
        return ranking.getResponseRowInfoList().get("#1-30");
    }
}
