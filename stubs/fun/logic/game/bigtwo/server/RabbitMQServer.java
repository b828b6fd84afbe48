package fun.logic.game.bigtwo.server;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import fun.logic.common.auth.model.Session;
import fun.logic.common.messaging.RPCResponse;
import fun.logic.common.messaging.Response;
import fun.logic.common.messaging.client.LyraRabbitMQ;
import fun.logic.common.messaging.client.RabbitMQConfig;
import fun.logic.common.service.Service;
import fun.logic.common.util.io.Encoder;
import fun.logic.common.util.io.Serializer;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;
import fun.logic.game.bigtwo.logic.rpc.request.RPCCreateQueue;
import fun.logic.game.bigtwo.logic.rpc.request.RPCLogin;
import fun.logic.game.bigtwo.logic.rpc.response.RPCCreateQueueResult;
import fun.logic.game.bigtwo.logic.rpc.response.RPCLoginResult;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Stand-in for the game server's RabbitMQ transport (not part of the game), the server side of
 * the client's MessagingChannelRabbitMQ, on Debian's rabbitmq-server (stubs/rabbitmq.sh):
 * <ul>
 * <li>an HTTP endpoint at the client's clientHttpServer: /retrieve/ answers RPCLogin with
 * RPCLoginResult and RPCCreateQueue with RPCCreateQueueResult, after declaring the client's
 * queue; /ping answers the client's ping;</li>
 * <li>a queue bound to amq.direct with routing key "", whose requests (header clazz, deflated
 * JSON) go to the same {@link ServerGameManager#execute} as the Socket.IO ones; the sender is the
 * login session whose ID signs the body (header signature), a request that none signs is dropped;</li>
 * <li>responses and pushes to the session's queue, with the header clazz.</li>
 * </ul>
 * The {@link SocketIOServerChannel} hands it the sessions that have no socket.
 */
public class RabbitMQServer implements Service {

    private static final Logger logger = LoggerFactory.getLogger(RabbitMQServer.class);
    private static final String EXCHANGE = "amq.direct";

    private final ServerGameManager mManager;
    private final RabbitMQConfig mConfig;
    private final String mHost;
    private final int mPort;
    /**
     * The login sessions that have a queue here.
     */
    private final Set<String> mSessions = ConcurrentHashMap.newKeySet();
    private LyraRabbitMQ mRabbitMQ = null;
    /**
     * Declares the clients' queues and publishes to them; used by one thread at a time.
     */
    private Channel mChannel = null;
    private HttpServer mHttpServer = null;

    /**
     * @param config the broker, with the user and password the server connects as
     * @param port the port of the HTTP endpoint
     */
    public RabbitMQServer(@NotNull ServerGameManager manager, @NotNull RabbitMQConfig config, @NotNull String host, int port) {
        mManager = manager;
        mConfig = config;
        mHost = host;
        mPort = port;
    }

    /**
     * Connects to the broker, consumes the requests and opens the HTTP endpoint.
     * @return false when the broker does not answer or the port is taken
     */
    @Override
    public boolean start() {
        try {
            mRabbitMQ = new LyraRabbitMQ(mConfig, 4);
            if (!mRabbitMQ.connect(mConfig.getRabbitMQUsername(), mConfig.getRabbitMQPassword(), true)) {
                throw new IOException("No connection");
            }
            mChannel = mRabbitMQ.createChannel();
            Channel consumer = mRabbitMQ.createChannel();
            // a queue of its own, so that servers sharing the broker each see every request
            String queue = "server." + UUID.randomUUID().toString().split("-")[0];
            consumer.queueDeclare(queue, false, false, true, null);
            consumer.queueBind(queue, EXCHANGE, "");
            consumer.basicConsume(queue, true, new DefaultConsumer(consumer) {
                @Override
                public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
                    received(properties.getHeaders(), body);
                }
            });

            mHttpServer = HttpServer.create(new InetSocketAddress(mHost, mPort), 0);
            mHttpServer.createContext("/retrieve/", this::retrieve);
            mHttpServer.createContext("/ping", exchange -> {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            mHttpServer.start();
        } catch (IOException e) {
            logger.warn("RabbitMQ transport not started: " + e);
            stop();
            return false;
        }
        mManager.getMessagingChannel().setRabbitMQ(this);
        logger.info("RabbitMQ transport started, HTTP on " + mHost + ":" + mPort);
        return true;
    }

    @Override
    public void stop() {
        if (mHttpServer != null) {
            mHttpServer.stop(0);
            mHttpServer = null;
        }
        if (mRabbitMQ != null) {
            mRabbitMQ.disconnect();
            mRabbitMQ = null;
            mChannel = null;
        }
    }

    @Override
    public boolean isRunning() {
        return mHttpServer != null;
    }

    /**
     * Publishes the response to the queue of the login session, if it has one.
     */
    public void send(@NotNull String sessionID, @NotNull Response response) {
        String queue = mManager.getGameStore().getSessionQueue(sessionID);
        Channel channel = mChannel;
        if (queue == null || channel == null) {
            return;
        }
        Map<String, Object> header = new HashMap<>();
        header.put("clazz", response.getClass().getName());
        AMQP.BasicProperties properties = new AMQP.BasicProperties.Builder().headers(header).build();
        try {
            synchronized (channel) {
                channel.basicPublish("", queue, properties, Serializer.serialize(response));
            }
        } catch (IOException e) {
            logger.warn("Unable to publish to " + queue, e);
        }
    }

    /**
     * Executes a request as the login session that signed it.
     */
    private void received(Map<String, Object> header, byte[] body) {
        Object type = header == null ? null : header.get("clazz");
        Object signature = header == null ? null : header.get("signature");
        if (type == null || signature == null || body == null) {
            logger.warn("Message without clazz or signature dropped");
            return;
        }
        for (String sessionID : mSessions) {
            if (mManager.checkSignature(body, signature.toString(), sessionID)) {
                mManager.execute(body, type.toString(), sessionID);
                return;
            }
        }
        logger.warn("Request " + type + " of no session here dropped");
    }

    /**
     * The HTTP RPC: the class in the query, the request as deflated JSON in the body, the answer
     * the same way.
     */
    private void retrieve(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        String json = Serializer.decompress(exchange.getRequestBody().readAllBytes());
        String type = query.get("clazz");
        RPCResponse result = null;
        if (json != null && RPCLogin.class.getName().equals(type)) {
            result = new RPCLoginResult(mManager.login(Encoder.jsonDecode(json, RPCLogin.class)).getResponseStatus());
        } else if (json != null && RPCCreateQueue.class.getName().equals(type)) {
            result = createQueue(Encoder.jsonDecode(json, RPCCreateQueue.class), json, query.get("signature"));
        }
        if (result == null) {
            exchange.sendResponseHeaders(400, -1);
        } else {
            byte[] reply = Serializer.serialize(result);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
        exchange.close();
    }

    /**
     * Declares the queue the client named for the session of its login, which signs the request
     * (sha1 of the JSON followed by the session ID); the session's responses and its player's
     * pushes go there from now on.
     */
    private RPCResponse createQueue(RPCCreateQueue request, String json, String signature) throws IOException {
        Session session = request == null || request.getRequestLoginID() == null ? null
                : mManager.getGameStore().getSessionFromLoginID(request.getRequestLoginID());
        Channel channel = mChannel;
        if (session == null || request.getRequestQueue() == null || channel == null
                || !Encoder.sha1(json + session.getSessionID()).equals(signature)) {
            return new RPCCreateQueueResult(ServerGameManager.UNAUTHORIZED);
        }
        synchronized (channel) {
            channel.queueDeclare(request.getRequestQueue(), false, false, true, Collections.emptyMap());
        }
        session.setSessionQueue(request.getRequestQueue());
        mSessions.add(session.getSessionID());
        mManager.getMessagingChannel().addPlayerSession(session.getSessionID());
        return new RPCCreateQueueResult(session.getSessionID(), session.getSessionLoginID());
    }
}
