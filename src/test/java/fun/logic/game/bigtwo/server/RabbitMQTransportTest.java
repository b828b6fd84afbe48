/*
 * Runs the client's RabbitMQ channel end to end against the server from TestServer, which needs a
 * running broker. Each test logs in through TestServer.Client, so it shares BigTwoGame's static
 * session and login ids with the server code. A test then waits for typed responses in arrival
 * order. The login helper must run before any request, because requests are signed with the login
 * id it leaves in BigTwoGame.
 */
package fun.logic.game.bigtwo.server;

import com.rabbitmq.client.Channel;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.messaging.client.RabbitMQ;
import fun.logic.common.util.io.Encoder;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.model.MatchPreference;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestCheckSession;
import fun.logic.game.bigtwo.logic.request.RequestGameConfig;
import fun.logic.game.bigtwo.logic.request.RequestPlayerInfo;
import fun.logic.game.bigtwo.logic.request.RequestTableJoin;
import fun.logic.game.bigtwo.logic.response.ResponseCheckSession;
import fun.logic.game.bigtwo.logic.response.ResponseGameConfig;
import fun.logic.game.bigtwo.logic.response.ResponseMatchStart;
import fun.logic.game.bigtwo.logic.response.ResponsePlayerInfo;
import fun.logic.game.bigtwo.logic.response.ResponseSystemMessage;
import fun.logic.game.bigtwo.logic.response.ResponseTableJoin;

import org.junit.After;
import org.junit.Test;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The client's default transport against the game server stand-in and the real broker (started
 * by stubs/rabbitmq.sh): MessagingChannelRabbitMQ logs in over the HTTP RPC, sends its requests
 * to amq.direct and gets answers and pushes on the queue the server declared for it.
 */
public class RabbitMQTransportTest {

    /**
     * Set by each test once it opens a client, so that close() can stop that client's channel
     * after the test; it stays null if a test fails before then.
     */
    private TestServer.Client mClient = null;

    @After
    public void close() {
        if (mClient != null) {
            mClient.close();
        }
    }

    /**
     * Logs in and then asks for the player info. This needs the login id that connect stored in
     * BigTwoGame, so the order matters.
     */
    private Player login(LoginInfo info) throws Exception {
        mClient = new TestServer.Client(TestServer.httpUrl());
        assertEquals(1, mClient.connect(info));
        ResponsePlayerInfo playerInfo = mClient.ask(new RequestPlayerInfo(BigTwoGame.getLoginID()), ResponsePlayerInfo.class);
        assertEquals(1, playerInfo.getResponseStatus());
        return playerInfo.getResponsePlayer();
    }

    /**
     * The ig app's login: the SDK's session stands in as the password of an IG LoginInfo.
     */
    @Test
    public void igLoginThenRequestsAnswersAndPushesGoOverTheBroker() throws Exception {
        String sdkAccount = UUID.randomUUID().toString();
        // The SDK session is made as account plus a dot plus a random part. The assertions below
        // expect the server to keep only the account before the dot as the platform id.
        Player player = login(new LoginInfo("", sdkAccount + "." + UUID.randomUUID(), "", LoginInfo.Type.IG));
        assertEquals(LoginInfo.Type.IG, player.getPlayerType());
        assertEquals(sdkAccount, player.getPlayerPlatformID());
        // pushed to the session after the player info
        assertTrue(mClient.await(ResponseSystemMessage.class).isResponseClearPrevious());

        ResponseGameConfig config = mClient.ask(new RequestGameConfig(BigTwoGame.getLoginID()), ResponseGameConfig.class);
        assertEquals(1, config.getResponseStatus());
        // The first lobby from the server's own config is used, so the test does not depend on
        // lobby names or stakes.
        GameConfig.Lobby lobby = config.getResponseGameConfig().getGameLobby().get(0);
        MatchPreference preference = new MatchPreference(player.getPlayerID(), lobby);
        // With bots allowed, the table fills with robots. TestServer makes them answer in 10 to 30
        // ms, so the match starts within await's 10 s limit.
        preference.setPreferenceBot(true);
        ResponseTableJoin joined = mClient.ask(new RequestTableJoin(player.getPlayerID(), null, preference), ResponseTableJoin.class);
        assertEquals(1, joined.getResponseStatus());
        // pushed to the player of the table
        ResponseMatchStart start = mClient.await(ResponseMatchStart.class);
        assertEquals(joined.getResponseTableID(), start.getResponseTableID());
        // The match must list 17 entries for this player.
        assertEquals(17, start.getResponseMatch().getMatchPlayers().get(player.getPlayerID()).size());
    }

    @Test
    public void wrongPasswordAndNoServerAreReported() throws Exception {
        mClient = new TestServer.Client(TestServer.httpUrl());
        LoginInfo info = new LoginInfo("guest", "guest", "desktop", LoginInfo.Type.Guest);
        // A username that is not the SHA-1 of the password is refused with -60000.
        assertEquals(-60000, mClient.connect("not-its-sha1", Encoder.jsonEncode(info)));
        mClient.close();

        // freePort closes its socket before returning, so nothing listens on this port and the
        // HTTP login fails with -60001.
        mClient = new TestServer.Client("http://127.0.0.1:" + TestServer.freePort());
        assertEquals(-60001, mClient.connect(info));
    }

    /**
     * The client checks its queue every 15 s: once the broker has dropped it, the client logs in
     * again and gets a new queue.
     */
    @Test
    public void clientWhoseQueueIsGoneLogsInAgain() throws Exception {
        String guestID = UUID.randomUUID().toString();
        Player player = login(new LoginInfo(guestID, guestID, "desktop", LoginInfo.Type.Guest));
        String sessionID = BigTwoGame.getSessionID();
        String queue = TestServer.manager().getGameStore().getSessionQueue(sessionID);
        assertNotNull(queue);

        // A separate broker connection deletes the session's queue behind the client's back.
        RabbitMQ broker = new RabbitMQ(TestServer.connection(), 1);
        broker.connect("client", "password");
        Channel channel = broker.createChannel();
        channel.queueDelete(queue);
        broker.disconnect();

        // The 40 s limit covers more than two of the client's 15 s queue checks. The loop polls
        // every 500 ms until the server stores a new queue for the same session.
        long end = System.currentTimeMillis() + 40_000;
        while (queue.equals(TestServer.manager().getGameStore().getSessionQueue(sessionID)) && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        assertNotEquals(queue, TestServer.manager().getGameStore().getSessionQueue(sessionID));
        // The same session still gets an answer, now through its new queue.
        assertEquals(1, mClient.ask(new RequestCheckSession(player.getPlayerID()), ResponseCheckSession.class).getResponseStatus());
    }
}
