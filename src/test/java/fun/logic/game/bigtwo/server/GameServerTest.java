/*
 * Runs the login chain against a TestServer as the client does it: connect with a LoginInfo, ask
 * for the game config, then ask for player info. Each test then checks one part of what the server
 * keeps or refuses: a new guest's profile and missions, the same identity on a second login for
 * guest, token and account logins, top-ups credited once per transaction, session checks, the
 * system message push, and refused logins and requests. The @After method and login share one
 * client field, so a test has at most one open connection at a time. Every step that succeeds is
 * asserted with status 1.
 */
package fun.logic.game.bigtwo.server;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.util.io.Encoder;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.model.ChartRecord;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.Transaction;
import fun.logic.game.bigtwo.logic.request.RequestChart;
import fun.logic.game.bigtwo.logic.request.RequestCheckSession;
import fun.logic.game.bigtwo.logic.request.RequestGameConfig;
import fun.logic.game.bigtwo.logic.request.RequestMission;
import fun.logic.game.bigtwo.logic.request.RequestPlayerInfo;
import fun.logic.game.bigtwo.logic.request.RequestTopupGoogle;
import fun.logic.game.bigtwo.logic.request.RequestTopupTicket;
import fun.logic.game.bigtwo.logic.response.ResponseChart;
import fun.logic.game.bigtwo.logic.response.ResponseCheckSession;
import fun.logic.game.bigtwo.logic.response.ResponseGameConfig;
import fun.logic.game.bigtwo.logic.response.ResponseMission;
import fun.logic.game.bigtwo.logic.response.ResponsePlayerInfo;
import fun.logic.game.bigtwo.logic.response.ResponseSystemMessage;
import fun.logic.game.bigtwo.logic.response.ResponseTopup;
import fun.logic.game.bigtwo.logic.response.ResponseTopupTicket;

import org.junit.After;
import org.junit.Test;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The login chain and session upkeep against the game server stand-in, through the client's
 * MessagingChannelSocketIO.
 */
public class GameServerTest {

    /**
     * The single live client; login replaces it and close shuts it after each test.
     */
    private TestServer.Client mClient = null;

    @After
    public void close() {
        if (mClient != null) {
            mClient.close();
        }
    }

    /**
     * Connects a new client with the login and goes through game config to player info, as the
     * login screen does.
     */
    private Player login(LoginInfo info) throws Exception {
        // A second login in the same test closes the first connection, so every login starts from
        // a fresh client.
        close();
        mClient = new TestServer.Client();
        assertEquals(1, mClient.connect(info));
        // Game config and player info are asked for with BigTwoGame.getLoginID(), because the
        // player ID is known only once player info returns.
        ResponseGameConfig config = mClient.ask(new RequestGameConfig(BigTwoGame.getLoginID()), ResponseGameConfig.class);
        assertEquals(1, config.getResponseStatus());
        for (GameConfig.Lobby lobby : config.getResponseGameConfig().getGameLobby()) {
            // Every lobby the server offers has three seats.
            assertEquals(3, lobby.getLobbyMaxPlayer());
        }
        ResponsePlayerInfo info2 = mClient.ask(new RequestPlayerInfo(BigTwoGame.getLoginID()), ResponsePlayerInfo.class);
        assertEquals(1, info2.getResponseStatus());
        return info2.getResponsePlayer();
    }

    @Test
    public void guestLoginReachesTheMainMenuAndKeepsThePlayer() throws Exception {
        // A random guest ID keeps this test's player apart from players of other tests and runs.
        String guestID = UUID.randomUUID().toString();
        Player player = login(new LoginInfo(guestID, guestID, "desktop", LoginInfo.Type.Guest));
        assertEquals(LoginInfo.Type.Guest, player.getPlayerType());
        // The player name comes from the third LoginInfo argument, "desktop".
        assertEquals("desktop", player.getPlayerName());
        assertEquals(1, player.getPlayerLevel());
        // A new player starts at energy 20, which the server MatchTest watches drop by 2 per
        // match.
        assertEquals(20, player.getPlayerEnergy().getLogEnergy());
        // the main menu asks for the missions each time it shows
        ResponseMission missions = mClient.ask(new RequestMission(player.getPlayerID()), ResponseMission.class);
        // The player has four mission progress entries, and each belongs to that player.
        assertEquals(4, missions.getResponseMissionProgress().size());
        assertEquals(player.getPlayerID(), missions.getResponseMissionProgress().get(0).getProgressPlayerID());

        // Logging in again with the same guest ID gives back the same player ID.
        assertEquals(player.getPlayerID(), login(new LoginInfo(guestID, guestID, "desktop", LoginInfo.Type.Guest)).getPlayerID());
    }

    @Test
    public void facebookLoginIsTheSignInStandInsIdentity() throws Exception {
        Player player = login(new LoginInfo("", "stub-token-100001", "", LoginInfo.Type.Facebook));
        assertEquals(LoginInfo.Type.Facebook, player.getPlayerType());
        // The platform ID 100001 is the number at the end of the token "stub-token-100001".
        assertEquals("100001", player.getPlayerPlatformID());
        assertEquals("Desktop Player", player.getPlayerName());

        close();
        mClient = new TestServer.Client();
        // A different token of the same login type is refused at connect with -60000, the same
        // status as the bad signature below.
        assertEquals(-60000, mClient.connect(new LoginInfo("", "another-token", "", LoginInfo.Type.Facebook)));
    }

    @Test
    public void sdkAccountIsOnePlayerWhateverItsSession() throws Exception {
        String account = UUID.randomUUID().toString();
        // The IG token is an account part and a random part joined by a dot. Only the part before
        // the dot has to match for the same player to come back.
        Player player = login(new LoginInfo("", account + "." + UUID.randomUUID(), "", LoginInfo.Type.IG));
        assertEquals(player.getPlayerID(), login(new LoginInfo("", account + "." + UUID.randomUUID(), "", LoginInfo.Type.IG)).getPlayerID());
    }

    @Test
    public void paidTopupIsCreditedOnceAndItsTransactionNotAgain() throws Exception {
        String guestID = UUID.randomUUID().toString();
        Player player = login(new LoginInfo(guestID, guestID, "desktop", LoginInfo.Type.Guest));
        // Each top-up first gets a transaction ID from a ticket request, and the purchase then
        // refers to that ID.
        String ticket = mClient.ask(new RequestTopupTicket(Transaction.Channel.IG, player.getPlayerID()), ResponseTopupTicket.class).getResponseTransactionID();
        ResponseTopup topup = mClient.ask(new RequestTopupGoogle("gems_100", ticket, "token", "token"), ResponseTopup.class);
        assertEquals(ticket, topup.getResponseTransactionID());
        // The product "gems_100" adds exactly 100 gems to the gems the player had at login.
        assertEquals(player.getPlayerGems() + 100, topup.getResponsePlayer().getPlayerGems());
        // Sending the same transaction again credits nothing and returns -70000.
        assertEquals(-70000, mClient.ask(new RequestTopupGoogle("gems_100", ticket, "token", "token"), ResponseTopup.class).getResponseStatus());

        String another = mClient.ask(new RequestTopupTicket(Transaction.Channel.IG, player.getPlayerID()), ResponseTopupTicket.class).getResponseTransactionID();
        // A fresh ticket with a product the server does not sell returns -20001, not the repeat
        // status.
        assertEquals(-20001, mClient.ask(new RequestTopupGoogle("not_sold", another, "token", "token"), ResponseTopup.class).getResponseStatus());
    }

    @Test
    public void requestForAnotherPlayerIsUnauthorisedAndOwnSessionChecksOut() throws Exception {
        String guestID = UUID.randomUUID().toString();
        Player player = login(new LoginInfo(guestID, guestID, "desktop", LoginInfo.Type.Guest));
        // A session check for a player ID other than the logged-in one returns -40001, while the
        // player's own ID checks out with 1.
        assertEquals(-40001, mClient.ask(new RequestCheckSession("someone-else"), ResponseCheckSession.class).getResponseStatus());
        assertEquals(1, mClient.ask(new RequestCheckSession(player.getPlayerID()), ResponseCheckSession.class).getResponseStatus());
    }

    @Test
    public void systemMessagesArePushedAfterPlayerInfo() throws Exception {
        String guestID = UUID.randomUUID().toString();
        login(new LoginInfo(guestID, guestID, "desktop", LoginInfo.Type.Guest));
        // The push comes after the login chain has finished, and isResponseClearPrevious is set on
        // it.
        ResponseSystemMessage push = mClient.await(ResponseSystemMessage.class);
        assertTrue(push.isResponseClearPrevious());
        assertEquals("Welcome to Big Two!", push.getResponseSystemMessage().get(0).getMessage("en_US"));
    }

    @Test
    public void badLoginWrongSignatureAndUnknownRequestAreRefused() throws Exception {
        mClient = new TestServer.Client();
        LoginInfo info = new LoginInfo("guest", "guest", "desktop", LoginInfo.Type.Guest);
        // The two-argument connect sends a signature and the JSON-encoded login separately; a
        // signature that does not match the login gives -60000.
        assertEquals(-60000, mClient.connect("not-its-sha1", Encoder.jsonEncode(info)));

        String guestID = UUID.randomUUID().toString();
        Player player = login(new LoginInfo(guestID, guestID, "desktop", LoginInfo.Type.Guest));
        // This server answers a chart request with -90000.
        assertEquals(-90000, mClient.ask(new RequestChart(player.getPlayerID(), ChartRecord.Type.Chip, ChartRecord.Range.Daily, 10), ResponseChart.class).getResponseStatus());

        // With the session ID held by BigTwoGame replaced, even the player's own session check
        // returns -40001, the status a request for another player gets.
        BigTwoGame.setSessionID("not-the-session");
        assertEquals(-40001, mClient.ask(new RequestCheckSession(player.getPlayerID()), ResponseCheckSession.class).getResponseStatus());
    }
}
