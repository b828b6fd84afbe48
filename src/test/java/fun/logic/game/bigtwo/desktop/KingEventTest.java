/*
 * All tests share one session of a guest with 20 gems, and the name prefixes a and b fix their
 * order. login picks the first configured event whose type is 3, and the event ID for the login
 * time, which both tests use to look up the player's entry. Test a joins through the event page
 * and checks the ticket cost, entry chips, top 5 and player count. It then plays a match and
 * returns to the menu. Test b calls the bailout on the menu directly, checks gems and chips, then
 * leaves the waiting room and checks the player's state on the server.
 */
package fun.logic.game.bigtwo.desktop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.model.EventPlayerStatus;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.response.ResponseEventPlayerCount;
import fun.logic.game.bigtwo.screen.MainMenuScreen;
import fun.logic.game.bigtwo.widget.EventGroup;
import fun.logic.game.bigtwo.widget.EventReadyScreen;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The King of Big Two event, one session of a guest with 20 gems, in the order of the names: the
 * event page with its times, joining with the gem ticket, the waiting room's top 5 and player
 * counts, a match of the event against robots and leaving it; then the bailout back into the
 * event and leaving its waiting room.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KingEventTest {

    private static DesktopGame sDesktop;
    private static Player sPlayer;
    private static GameConfig.Lobby sKing;
    private static String sEventID;

    @BeforeClass
    public static void login() throws Exception {
        sDesktop = DesktopGame.start(true);
        MatchRecordsTest.noNextMatch();
        sPlayer = sDesktop.login(LoginInfo.Type.Guest, player -> player.addGems(20));
        Thread.sleep(2000);
        // get() throws if no event has type 3, which fails the whole class before any test runs.
        sKing = BigTwoGame.getEvent().getGameEvents().stream().filter(event -> event.getLobbyEventType() == 3).findFirst().get();
        // The ID is fixed at login, so both tests must run within the same event period it names.
        sEventID = sKing.getEventID(System.currentTimeMillis());
    }

    @AfterClass
    public static void exit() throws InterruptedException {
        sDesktop.exit();
    }

    @Test(timeout = 120000)
    public void aJoinWithTheTicketWaitThenPlayAMatchOfTheEvent() throws Exception {
        Group menu = sDesktop.screen().getStage().getRoot();
        EventGroup pages = DesktopGame.find(menu, EventGroup.class);
        // a tap on the event's page, which the page group may have scrolled away
        sDesktop.onRenderThread(() -> {
            ((EventGroup.Listener) DesktopGame.field(pages, "mListener")).onEventSelected(sKing);
            // The Callable needs a value, so null is returned after the listener call.
            return null;
        });
        Dialog page = DesktopGame.field(sDesktop.screen(), "mEventDetail");
        sDesktop.waitFor("the event page", page::isShow);
        assertEquals(Resources.getString(R.strings.label_timer_on), ((ImageLabel) DesktopGame.field(page, "mTimerLabel")).getText());
        // A positive time left means the event is running.
        assertTrue((long) DesktopGame.field(DesktopGame.field(page, "mCountDown"), "mTimeLeft") > 0);

        // The listener is registered before the tap, so the count response sent on joining is not
        // missed.
        BlockingQueue<Response> counts = MatchRecordsTest.listen(sDesktop, ResponseEventPlayerCount.class);
        sDesktop.tap(DesktopGame.field(page, "mStart"));
        MatchRecordsTest.start(sDesktop);
        sDesktop.waitForScreen("GAME", 30000);
        EventReadyScreen room = DesktopGame.field(sDesktop.screen(), "mEventReadyScreen");
        assertTrue(room.isShow());
        // 20 gems before and 10 after: joining took 10.
        assertEquals(10, sPlayer.getPlayerGems());
        EventPlayerStatus entry = BigTwoGame.getEventPlayerStatus(sEventID);
        // A fresh entry holds exactly the lobby's base chips.
        assertEquals(sKing.getLobbyBaseChips(), entry.getEventChip(), 0);
        Actor[] top5 = DesktopGame.field(room, "mTop5");
        sDesktop.waitFor("the top 5", () -> sPlayer.getPlayerName().equals(((ImageLabel) DesktopGame.field(top5[0], "label")).getText()));
        assertSame(room.getStage(), top5[0].getStage());
        // poll gives null after 10 seconds; the next line then throws and fails the test.
        ResponseEventPlayerCount count = (ResponseEventPlayerCount) counts.poll(10, TimeUnit.SECONDS);
        assertEquals(1, count.getResponsePlayerWaiting());
        // The field is compared as the string "[1]", one waiting player.
        sDesktop.waitFor("the player count shown", () -> "[1]".equals(DesktopGame.field(room, "mPlayerCount")));

        MatchRecordsTest.playSeated(sDesktop, sPlayer);
        EventPlayerStatus after = BigTwoGame.getEventPlayerStatus(sEventID);
        // After the match the client holds a new status object rather than the entry read before
        // it.
        assertNotSame(entry, after);
        assertEquals(EventPlayerStatus.STATUS_NOT_READY, after.getEventStatus());
        assertEquals(10, sPlayer.getPlayerGems());
        // The player's own chips stay 0; only the event chips are played.
        assertEquals(0, sPlayer.getPlayerChip(), 0);
        sDesktop.back();
        MatchRecordsTest.menu(sDesktop);
    }

    @Test(timeout = 60000)
    public void bBailoutBringsTheEntryChipsBackThenTheWaitingRoomIsLeft() throws Exception {
        // Event chips left after test a's match.
        double chips = BigTwoGame.getEventPlayerStatus(sEventID).getEventChip();
        MainMenuScreen menu = (MainMenuScreen) sDesktop.screen();
        // the event page's bailout button, which the page keeps hidden
        sDesktop.onRenderThread(() -> {
            // Called directly because the page keeps the button hidden; a tap could not reach it.
            menu.onBailout(sKing);
            return null;
        });
        Dialog join = DesktopGame.field(menu, "mJoinTable");
        sDesktop.waitFor("the table's options", join::isShow);
        // 10 gems were left by test a, so the bailout cost comes out of those.
        assertEquals(10 - sKing.getLobbyBailoutCost(), sPlayer.getPlayerGems());
        assertEquals(chips + sKing.getLobbyBaseChips(), BigTwoGame.getEventPlayerStatus(sEventID).getEventChip(), 0);

        MatchRecordsTest.start(sDesktop);
        sDesktop.waitForScreen("GAME", 30000);
        sDesktop.tap(DesktopGame.field(DesktopGame.field(sDesktop.screen(), "mEventReadyScreen"), "mExitButton"));
        MatchRecordsTest.menu(sDesktop);
        // longer than the stand-in keeps a player in the waiting room
        Thread.sleep(9000);
        // After the 9-second wait the server must report state 1 for the player.
        assertEquals(1, DesktopGame.server().getPlayerState(sPlayer.getPlayerID()));
    }
}
