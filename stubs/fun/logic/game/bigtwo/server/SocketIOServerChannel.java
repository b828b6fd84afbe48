package fun.logic.game.bigtwo.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import fun.logic.common.messaging.MessagingChannel;
import fun.logic.common.messaging.RPCResponse;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.util.io.Encoder;
import fun.logic.common.util.io.Serializer;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;
import fun.logic.game.bigtwo.logic.rpc.request.RPCLogin;
import fun.logic.game.bigtwo.logic.rpc.response.RPCCreateQueueResult;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Stand-in for the game server's Socket.IO transport (not part of the game), the server side of
 * the client's MessagingChannelSocketIO: "subscribe" logs in and is answered on "rpc", "submit"
 * is acknowledged with the client's timestamp and executed, and responses go out on "message"
 * as Base64 of the deflated JSON. A login session without a socket is reached over the
 * {@link RabbitMQServer}, when one is started.
 */
public class SocketIOServerChannel extends MessagingChannel {

    private static final Logger logger = LoggerFactory.getLogger(SocketIOServerChannel.class);
    private static final String SESSION = "session";
    private static final String SIGNATURE_PREFIX = "socket_";
    /**
     * The largest frame taken, in bytes: a picture the client sends, base64 in its JSON.
     */
    private static final int PICTURE_FRAME = 16 * 1024 * 1024;

    private final Map<String, String> mRequestList = new ConcurrentHashMap<>();
    /**
     * Login session ID to its socket.
     */
    private final Map<String, SocketIOClient> mClients = new ConcurrentHashMap<>();
    /**
     * Player ID to the player's latest login session ID.
     */
    private final Map<String, String> mPlayerSessions = new ConcurrentHashMap<>();
    private final ServerGameManager mManager;
    private final String mHost;
    private final int mPort;
    private SocketIOServer mServer = null;
    private ScheduledExecutorService mScheduler = null;
    private RabbitMQServer mRabbitMQ = null;

    public SocketIOServerChannel(@NotNull ServerGameManager manager, @NotNull String host, int port) {
        mManager = manager;
        mHost = host;
        mPort = port;
    }

    @Override
    public boolean start() {
        super.start();
        mScheduler = Executors.newScheduledThreadPool(4);

        Configuration config = new Configuration();
        config.setHostname(mHost);
        config.setPort(mPort);
        config.getSocketConfig().setReuseAddress(true);
        // a picture (an avatar, a shared screenshot) comes in one frame, far above the 64 KiB default
        config.setMaxFramePayloadLength(PICTURE_FRAME);
        config.setMaxHttpContentLength(PICTURE_FRAME);
        mServer = new SocketIOServer(config);
        mServer.addEventListener("subscribe", String.class, (client, json, ackRequest) -> subscribe(client, json));
        mServer.addEventListener("submit", String.class, (client, json, ackRequest) -> {
            Map<?, ?> header = Encoder.jsonDecode(json, Map.class);
            if (header != null) {
                if (ackRequest.isAckRequested()) {
                    ackRequest.sendAckData(header.get("ts"));
                }
                submitted(client, header);
            }
        });
        mServer.addDisconnectListener(client -> {
            String sessionID = client.get(SESSION);
            if (sessionID != null) {
                mClients.remove(sessionID, client);
            }
        });
        mServer.start();
        logger.info("Socket.IO server listening on " + mHost + ":" + mPort);
        return true;
    }

    /**
     * The RabbitMQ transport, for the login sessions that have no socket.
     */
    public void setRabbitMQ(RabbitMQServer rabbitMQ) {
        mRabbitMQ = rabbitMQ;
    }

    @Override
    public void stop() {
        if (mRabbitMQ != null) {
            mRabbitMQ.stop();
            mRabbitMQ = null;
        }
        if (mServer != null) {
            mServer.stop();
            mServer = null;
        }
        if (mScheduler != null) {
            mScheduler.shutdownNow();
            mScheduler = null;
        }
        super.stop();
    }

    @Override
    public boolean isRunning() {
        return mServer != null;
    }

    @Override
    protected Map<String, String> getRequestList() {
        return mRequestList;
    }

    /**
     * The server only schedules requests to itself; it never submits to a remote.
     */
    @Override
    protected String submitImpl(Request request) {
        throw new UnsupportedOperationException("The server does not submit requests");
    }

    /**
     * Runs the request at its scheduled time, unless it was cancelled before then.
     */
    @Override
    protected String scheduleImpl(Request request) {
        long delay = Math.max(0, (long) request.getRequestScheduledTime() - System.currentTimeMillis());
        mScheduler.schedule(() -> {
            if (getRequestList().remove(request.getRequestID()) != null) {
                mManager.execute(Serializer.serialize(request), request.getClass().getName(), null);
            }
        }, delay, TimeUnit.MILLISECONDS);
        return request.getRequestID();
    }

    /**
     * Sends the response to each listed player that has a socket; robots have none.
     */
    @Override
    public void pushMessage(List<String> targets, Response response) {
        for (String playerID : targets) {
            String sessionID = mPlayerSessions.get(playerID);
            if (sessionID != null) {
                send(sessionID, response);
            }
        }
    }

    /**
     * Sends the response to the socket of a login session, if it is still connected, else over
     * RabbitMQ to the session's queue.
     */
    public void send(@NotNull String sessionID, @NotNull Response response) {
        SocketIOClient client = mClients.get(sessionID);
        if (client != null) {
            Map<String, String> message = new HashMap<>();
            message.put("clazz", response.getClass().getName());
            message.put("body", Base64.getEncoder().encodeToString(Serializer.serialize(response)));
            client.sendEvent("message", Encoder.jsonEncode(message));
        } else if (mRabbitMQ != null) {
            mRabbitMQ.send(sessionID, response);
        }
    }

    /**
     * Makes the login session the one its player's pushes go to.
     */
    void addPlayerSession(@NotNull String sessionID) {
        mPlayerSessions.put(mManager.getGameStore().getPlayerID(sessionID), sessionID);
    }

    private void subscribe(SocketIOClient client, String json) {
        Map<?, ?> data = Encoder.jsonDecode(json, Map.class);
        RPCLogin login = data == null ? null : Encoder.jsonDecode(String.valueOf(data.get("body")), RPCLogin.class);
        RPCResponse result = mManager.login(login);
        if (result instanceof RPCCreateQueueResult && result.getResponseStatus() == 1) {
            String sessionID = ((RPCCreateQueueResult) result).getResponseSessionID();
            client.set(SESSION, sessionID);
            mClients.put(sessionID, client);
            addPlayerSession(sessionID);
        }
        client.sendEvent("rpc", Encoder.jsonEncode(result));
    }

    /**
     * The client signs the request's JSON with its session ID; a request from a socket that has
     * not logged in is dropped, one with a wrong signature is refused.
     */
    private void submitted(SocketIOClient client, Map<?, ?> header) {
        String sessionID = client.get(SESSION);
        if (sessionID == null) {
            logger.warn("Request before login dropped");
            return;
        }
        byte[] data = Base64.getDecoder().decode(String.valueOf(header.get("body")));
        String type = String.valueOf(header.get("clazz"));
        String json = Serializer.decompress(data);
        String signature = String.valueOf(header.get("signature"));
        if (json != null && signature.startsWith(SIGNATURE_PREFIX)
                && mManager.checkSignature(json.getBytes(StandardCharsets.UTF_8), signature.substring(SIGNATURE_PREFIX.length()), sessionID)) {
            mManager.execute(data, type, sessionID);
        } else {
            mManager.refuse(data, type, sessionID);
        }
    }
}
