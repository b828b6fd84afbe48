package fun.logic.game.bigtwo.server;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.messaging.ResponseListener;
import fun.logic.common.messaging.client.RabbitMQConfig;
import fun.logic.common.util.io.Encoder;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.client.messaging.MessagingChannelClient;
import fun.logic.game.bigtwo.client.messaging.MessagingChannelRabbitMQ;
import fun.logic.game.bigtwo.client.messaging.MessagingChannelSocketIO;
import fun.logic.game.bigtwo.client.messaging.PingEventListener;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The game server stand-in on a free loopback port, started once per JVM (GameManager allows one
 * start), and a client that talks to it through the client's own MessagingChannelSocketIO or
 * MessagingChannelRabbitMQ.
 */
public final class TestServer {

    /**
     * A zero port means the server has not started yet. All three fields are written only inside
     * the synchronized methods.
     */
    private static int sPort = 0;
    private static ServerGameManager sManager = null;
    private static String sHttpUrl = null;

    private TestServer() {
    }

    public static synchronized String url() throws IOException {
        if (sPort == 0) {
            sPort = freePort();
            // The evaluator is loaded before the manager is built.
            ServerGameManager.loadEvaluator(Paths.get("src/main/assets/data/combination.json"));
            // A value given on the command line is kept; only a missing one gets the stub file.
            if (System.getProperty("bigtwo.facebook") == null) {
                System.setProperty("bigtwo.facebook", "stubs/facebook.json");
            }
            // robots that answer at once
            ServerGameManager.Data data = ServerGameManager.Data.load();
            // The chained assignment makes all three fields share one array, so changing an
            // element of one changes the others.
            data.robotThink = data.robotFirstThink = data.robotReady = new long[]{10, 30};
            sManager = new ServerGameManager(data, "127.0.0.1", sPort);
            sManager.start();
        }
        return "http://127.0.0.1:" + sPort;
    }

    /**
     * The stand-in's RabbitMQ transport, on the broker of data/connection.json (stubs/rabbitmq.sh)
     * and a free port for its HTTP endpoint, whose URL this is.
     */
    public static synchronized String httpUrl() throws IOException {
        if (sHttpUrl == null) {
            // This runs first so that sManager exists before the RabbitMQ server is built on it.
            url();
            int port = freePort();
            // start() returning false fails the test with this hint. sHttpUrl then stays null, so
            // a later call tries again.
            assertTrue("no RabbitMQ broker: run stubs/rabbitmq.sh", new RabbitMQServer(sManager, connection(), "127.0.0.1", port).start());
            sHttpUrl = "http://127.0.0.1:" + port;
        }
        return sHttpUrl;
    }

    public static ServerGameManager manager() throws IOException {
        url();
        return sManager;
    }

    /**
     * The client's broker settings, data/connection.json.
     */
    public static RabbitMQConfig connection() throws IOException {
        return Encoder.jsonDecode(new String(Files.readAllBytes(Paths.get("src/main/assets/data/connection.json")),
                StandardCharsets.UTF_8), RabbitMQConfig.class);
    }

    /**
     * The socket closes on return, so the port is free only at the moment of the check.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * One client: the responses and pushes it receives queue up in arrival order.
     */
    public static class Client implements ResponseListener, PingEventListener {
        private final BlockingQueue<Response> mResponses = new LinkedBlockingQueue<>();
        private final MessagingChannelClient mChannel;
        private String mSessionID = null;
        private String mLoginID = null;

        public Client() throws IOException {
            mChannel = new MessagingChannelSocketIO(this, this, new ArrayList<>(Collections.singletonList(url())));
        }

        /**
         * A client over RabbitMQ, whose HTTP RPC and ping go to the given server, as
         * BigTwoGame builds it from clientHttpServer and clientPingUrl.
         */
        public Client(String httpServer) throws IOException {
            // The ping URL ends in "?t=" so that the client can append its own value.
            mChannel = new MessagingChannelRabbitMQ(connection(), this, this, httpServer + "/ping?t=", httpServer);
        }

        /**
         * Logs in as BigTwoGame.connect does, with the JSON of the LoginInfo as password.
         * @return the status the channel reports
         */
        public int connect(LoginInfo info) throws Exception {
            String password = Encoder.jsonEncode(info);
            // The username is the SHA-1 of the same JSON that is sent as the password.
            return connect(Encoder.sha1(password), password);
        }

        public int connect(String username, String password) throws Exception {
            CompletableFuture<Integer> status = new CompletableFuture<>();
            mChannel.connect(username, password, status::complete);
            // If no status arrives within 10 s, the TimeoutException fails the test.
            int result = status.get(10, TimeUnit.SECONDS);
            // The channel leaves the session in BigTwoGame's shared state, so it is copied here
            // for select() to restore.
            mSessionID = BigTwoGame.getSessionID();
            mLoginID = BigTwoGame.getLoginID();
            return result;
        }

        /**
         * Signs from now on with this client's login, for several clients in one JVM (the
         * client keeps its session in BigTwoGame).
         */
        public void select() {
            BigTwoGame.setSessionID(mSessionID);
            BigTwoGame.setLastLoginID(mLoginID);
        }

        public void submit(Request request) {
            mChannel.submit(request);
        }

        /**
         * The next response of the given type, skipping others.
         */
        public <T extends Response> T await(Class<T> type) throws InterruptedException {
            long end = System.currentTimeMillis() + 10_000;
            Response response;
            do {
                // The remaining time shrinks on each pass. Responses of other types are dropped,
                // and once the time is used up poll returns null.
                response = mResponses.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            } while (response != null && !type.isInstance(response));
            assertNotNull("no " + type.getSimpleName(), response);
            return type.cast(response);
        }

        public <T extends Response> T ask(Request request, Class<T> type) throws InterruptedException {
            submit(request);
            return await(type);
        }

        public void close() {
            mChannel.stop();
        }

        @Override
        public void onResponseArrived(Response response) {
            // Called on the channel's thread. The blocking queue hands each response over to the
            // test thread waiting in await.
            mResponses.add(response);
        }

        /**
         * Timeouts are ignored here, and await then fails on its own 10 s limit.
         */
        @Override
        public void onRequestTimeout(Request request) {
        }

        @Override
        public void onPingResult(int pingTime, int lost, int sent) {
        }

        @Override
        public void onPingTimeout() {
        }
    }
}
