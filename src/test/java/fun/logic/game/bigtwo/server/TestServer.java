package fun.logic.game.bigtwo.server;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.messaging.ResponseListener;
import fun.logic.common.util.io.Encoder;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.client.messaging.MessagingChannelSocketIO;
import fun.logic.game.bigtwo.client.messaging.PingEventListener;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;

/**
 * The game server stand-in on a free loopback port, started once per JVM (GameManager allows one
 * start), and a client that talks to it through the client's own MessagingChannelSocketIO.
 */
public final class TestServer {

    private static int sPort = 0;

    private TestServer() {
    }

    public static synchronized String url() throws IOException {
        if (sPort == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                sPort = socket.getLocalPort();
            }
            ServerGameManager.loadEvaluator(Paths.get("src/main/assets/data/combination.json"));
            if (System.getProperty("bigtwo.facebook") == null) {
                System.setProperty("bigtwo.facebook", "stubs/facebook.json");
            }
            // robots that answer at once
            ServerGameManager.Data data = ServerGameManager.Data.load();
            data.robotThink = data.robotFirstThink = data.robotReady = new long[]{10, 30};
            new ServerGameManager(data, "127.0.0.1", sPort).start();
        }
        return "http://127.0.0.1:" + sPort;
    }

    /**
     * One client: the responses and pushes it receives queue up in arrival order.
     */
    public static class Client implements ResponseListener, PingEventListener {
        private final BlockingQueue<Response> mResponses = new LinkedBlockingQueue<>();
        private final MessagingChannelSocketIO mChannel;
        private String mSessionID = null;
        private String mLoginID = null;

        public Client() throws IOException {
            mChannel = new MessagingChannelSocketIO(this, this, new ArrayList<>(Collections.singletonList(url())));
        }

        /**
         * Logs in as BigTwoGame.connect does, with the JSON of the LoginInfo as password.
         * @return the status the channel reports
         */
        public int connect(LoginInfo info) throws Exception {
            String password = Encoder.jsonEncode(info);
            return connect(Encoder.sha1(password), password);
        }

        public int connect(String username, String password) throws Exception {
            CompletableFuture<Integer> status = new CompletableFuture<>();
            mChannel.connect(username, password, status::complete);
            int result = status.get(10, TimeUnit.SECONDS);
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
            mResponses.add(response);
        }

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
