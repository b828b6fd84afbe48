/*
 * Keeps a Socket.IO client session to a game server: it connects to one URL from a shuffled list,
 * logs in by emitting "subscribe" with an RPCLogin payload, and reports the login outcome to a
 * ConnectionListener from the "rpc" event. Server responses arrive on "message" as a class name
 * plus a base64, compressed JSON body; they are decoded, passed to the response listener and
 * dropped from the pending request map. Outgoing requests are encoded, signed with the session id
 * and emitted on "submit" from one publish thread, and each ack yields a ping time. preConnect
 * must build the socket before connect can emit, and connect arms a 15 s timeout that any "rpc"
 * reply disarms.
 */
package fun.logic.game.bigtwo.client.messaging;

import com.badlogic.gdx.utils.Base64Coder;

import fun.logic.common.messaging.RPCResponse;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.messaging.ResponseListener;
import fun.logic.common.messaging.client.RabbitMQConfig;
import fun.logic.common.util.collection.Collections;
import fun.logic.common.util.io.Encoder;
import fun.logic.common.util.io.Serializer;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.logic.rpc.request.RPCLogin;
import fun.logic.game.bigtwo.logic.rpc.response.RPCCreateQueueResult;
import fun.logic.game.bigtwo.logic.rpc.response.RPCLoginResult;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class MessagingChannelSocketIO extends MessagingChannelClient {

    private static final Logger logger = LoggerFactory.getLogger(MessagingChannelSocketIO.class);

    /**
     * Static, so getPingListener works without an instance; each constructor call overwrites it,
     * so the most recently built channel's listener receives all ping reports.
     */
    private static PingEventListener pingListener = null;

    private RabbitMQConfig mConfig = null;

    /**
     * Pending request ids; the "message" handler removes an entry when a response carrying that id
     * arrives.
     */
    private Map<String, String> mRequestList = new ConcurrentHashMap<String, String>();

    /**
     * Runs subscribe timeouts and delayed reconnects on four threads; it is null after stop.
     */
    private ScheduledExecutorService mSessionSchedulerService = null;
    /**
     * A single thread keeps submits in the order submitImpl was called.
     */
    private ExecutorService mPublishService = null;

    /**
     * True from socket creation until the connect event fires; while it is true, connect only
     * stores credentials, and the connect-event handler sends the login.
     */
    private boolean mReconnecting = false;

    private Socket mSocket = null;

    /**
     * Set by the first successful "rpc" reply; after that, success only logs an auto re-connect
     * and failure asks the user to restart.
     */
    private boolean mLogin = false;

    private List<String> mSocketURL = null;

    private boolean mSubscribed = false;

    private ConnectionListener mListener = null;

    /**
     * Counts reconnect failures since the last connect event, which resets it to 0.
     */
    private int mRetryCount = 0;

    /**
     * Token of the latest connect call; a SubscribeTimeout fires only while its own token still
     * equals this one.
     */
    private String mLastSubscribeUUID = null;

    /**
     * Position in the shuffled URL list; rotation wraps back to 0.
     */
    private int mSocketURLIndex = 0;

    public static PingEventListener getPingListener() {
        return pingListener;
    }

    public boolean isReconnecting() {
        return mReconnecting;
    }

    /**
     * Builds and connects a socket only when none exists, and returns true even if building threw.
     */
    public synchronized boolean preConnect() {
        try {
            if (mSocket == null) {
                String url = null;

                // An empty URL list throws here; the outer catch logs it and no socket is made.
                url = mSocketURL.get(mSocketURLIndex);

                // Set before connecting so that a connect call right after this only saves
                // credentials instead of emitting on a socket that is not yet connected.
                mReconnecting = true;
                mSocket = IO.socket(url);
                mSocket.io().reconnection(true);
                mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        logger.info("Connected to " + mSocketURL);
                        mRetryCount = 0;
                        mReconnecting = false;

                        // The username is null until connect stores credentials, so a connect
                        // event before that sends no login.
                        if (mConfig.getRabbitMQUsername() != null) {
                            RPCLogin request = new RPCLogin(mConfig.getRabbitMQUsername(), mConfig.getRabbitMQPassword());
                            Map<String, String> data = new HashMap<String, String>();
                            data.put("clazz", RPCLogin.class.getCanonicalName());
                            data.put("body", Encoder.jsonEncode(request));
                            String json = Encoder.jsonEncode(data);
                            mSocket.emit("subscribe", json);
                        }
                    }
                }).on("rpc", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            // Any reply clears the token, so the pending SubscribeTimeout no
                            // longer reports a failure.
                            mLastSubscribeUUID = null;

                            String json = String.valueOf(args[0]);
                            RPCResponse response = Encoder.jsonDecode(json, RPCResponse.class);
                            // Status 1 is success; on the first success, an RPCCreateQueueResult
                            // also supplies the login id and session id that later submit
                            // signatures use.
                            if (response != null && response.getResponseStatus() == 1) {
                                if (!mLogin) {
                                    if (response instanceof RPCCreateQueueResult) {
                                        BigTwoGame.setLastLoginID(((RPCCreateQueueResult) response).getResponseLoginID());
                                        BigTwoGame.setSessionID(((RPCCreateQueueResult) response).getResponseSessionID());
                                    }
                                    if (mListener != null) {
                                        mListener.onConnect(1);
                                    }
                                    mLogin = true;
                                    mSubscribed = true;
                                    logger.info("Connected");
                                } else {
                                    logger.info("Auto re-connected");
                                }
                            } else {
                                // Before login, a failed RPCLoginResult passes its own status on,
                                // and any other failed or undecodable reply is reported as 4.
                                if (!mLogin) {
                                    if (mListener != null) {
                                        if (response instanceof RPCLoginResult) {
                                            mListener.onConnect(response.getResponseStatus());
                                        } else {
                                            mListener.onConnect(4);
                                        }
                                    }
                                } else {
                                    BigTwoGame.showRestartAppMessage();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).on("message", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Map data = null;

                        try {
                            String json = String.valueOf(args[0]);
                            data = Encoder.jsonDecode(json, Map.class);
                            // The empty branch means both keys are present, and decoding continues
                            // below.
                            if (data != null && data.containsKey("clazz") && data.containsKey("body")) {

                            } else {
                                logger.error("Unable to decode message");
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        try {
                            // The body is base64 of compressed JSON, and clazz names its type; the
                            // class is loaded without initialization and must be a Response
                            // subtype before any JSON is decoded into it.
                            String base64 = String.valueOf(data.get("body"));
                            byte[] compressed = Base64Coder.decode(base64);
                            String body = Serializer.decompress(compressed);
                            Class<?> clazz = Class.forName(String.valueOf(data.get("clazz")), false, MessagingChannelSocketIO.class.getClassLoader());
                            if (!Response.class.isAssignableFrom(clazz)) {
                                logger.error("Invalid response");
                                return;
                            }
                            if (body != null) {
                                Object message = Encoder.jsonDecode(body, clazz);
                                if (message != null && message instanceof Response) {
                                    Response response = (Response) message;
                                    // The response listener runs before the id leaves the pending
                                    // map, so it can still see the request as pending.
                                    mResponseListener.onResponseArrived(response);
                                    if (response.getRequestID() != null) {
                                        getRequestList().remove(response.getRequestID());
                                    }
                                } else {
                                    logger.error("Invalid response");
                                    return;
                                }
                            } else {
                                logger.error("Invalid response");
                                return;
                            }
                        } catch (Exception e) {
                            // Check exception
                            try {
                                // Any decode, class loading or listener failure is logged with the
                                // class name and tracked; the nested catch keeps a failure here
                                // from escaping the socket thread.
                                logger.error("Class <" + data.get("clazz") + ">", e);
                                BigTwoGame.trackException("MessagingChannel.handleDelivery", e);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        System.out.println("disconnected");
                    }
                }).on(Socket.EVENT_RECONNECT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        System.out.println("reconnect");
                    }
                }).on(Socket.EVENT_RECONNECT_FAILED, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        System.out.println("reconnect failed");
                        // After the third failure (count above 2), the channel moves to the next
                        // URL and rebuilds the socket. For example, with 2 URLs, index 1 becomes 2
                        // and wraps to 0. The count is not reset here, so each later failure also
                        // rotates until a connect succeeds.
                        mRetryCount++;
                        if (mRetryCount > 2) {
                            mSocketURLIndex++;
                            if (mSocketURLIndex >= mSocketURL.size()) {
                                mSocketURLIndex = 0;
                            }
                            mSocket.disconnect();
                            mSocket = null;
                            preConnect();
                        }
                    }
                }).on(Socket.EVENT_RECONNECT_ATTEMPT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        mReconnecting = true;
                        // Reports one ping sent with no time and no loss.
                        pingListener.onPingResult(0, 0, 1);
                        System.out.println("reconnect attempt");
                    }
                }).on(Socket.EVENT_RECONNECT_ERROR, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        System.out.println("reconnect error");
                    }
                }).on(Socket.EVENT_RECONNECTING, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        System.out.println("reconnecting");
                    }
                });
                mSocket.connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public synchronized void connect(@NotNull String username, @NotNull String password, @NotNull ConnectionListener listener) {
        if (mSocket == null) {
            preConnect();
        }
        mListener = listener;
        if (!mSubscribed) {
            logger.info("Start Connect");
            try {
                // Right after preConnect builds a socket, the reconnecting flag is already true,
                // so the first call takes the else branch.
                if (!mReconnecting) {
                    // Set timeout timer
                    mLastSubscribeUUID = (UUID.randomUUID().toString());
                    mSessionSchedulerService.schedule(new SubscribeTimeout(listener, mLastSubscribeUUID), 15000, TimeUnit.MILLISECONDS);

                    mConfig.setRabbitMQUsername(username);
                    mConfig.setRabbitMQPassword(password);

                    RPCLogin request = new RPCLogin(mConfig.getRabbitMQUsername(), mConfig.getRabbitMQPassword());
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("clazz", RPCLogin.class.getCanonicalName());
                    data.put("body", Encoder.jsonEncode(request));
                    String json = Encoder.jsonEncode(data);
                    mSocket.emit("subscribe", json);
                } else {
                    // Only the credentials are saved here; the connect-event handler reads them
                    // and emits the login.
                    mConfig.setRabbitMQUsername(username);
                    mConfig.setRabbitMQPassword(password);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            logger.info("End Connect");
        }
    }

    @Override
    protected Map<String, String> getRequestList() {
        return mRequestList;
    }

    @Override
    public void pushMessage(List<String> players, Response response) {
        // A client cannot push; the same goes for schedule, cancel and start below, and only
        // connect opens a session.
        throw new UnsupportedOperationException("Client not allow to push message");
    }

    public MessagingChannelSocketIO(@NotNull ResponseListener responseListener, @NotNull PingEventListener pingListener, @NotNull List<String> socketURL) {
        super(responseListener);
        mConfig = new RabbitMQConfig();

        mPublishService = Executors.newSingleThreadExecutor();

        mSessionSchedulerService = Executors.newScheduledThreadPool(4);

        mSocketURL = socketURL;
        MessagingChannelSocketIO.pingListener = pingListener;

        // preConnect starts at index 0 of this shuffled list, and rotation follows this same
        // order.
        Collections.shuffle(mSocketURL);
    }

    @Override
    public String submitImpl(final Request request) {
        // Encoding and emitting happen on the publish thread, so the request id is returned before
        // the request is sent.
        mPublishService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null JSON or null compressed result drops the request silently, with no
                    // ping report.
                    String json = Encoder.jsonEncode(request);
                    if (json != null) {
                        byte[] compressed = Serializer.compress(json);
                        if (compressed != null) {
                            String base64 = String.valueOf(Base64Coder.encode(compressed));
                            Map<String, Object> header = new HashMap<String, Object>();
                            header.put("clazz", request.getClass().getName());
                            // The signature comes from the session id and the UTF-8 bytes of the
                            // uncompressed JSON, so it depends on the session id set at login.
                            header.put("signature", "socket_" + Encoder.generateSha1Signature(BigTwoGame.getSessionID(), json.getBytes("UTF-8")));
                            header.put("requestid", request.getRequestID());
                            header.put("compress", "1");
                            header.put("base64", "1");
                            header.put("ts", System.currentTimeMillis());
                            header.put("body", base64);

                            // The ack's first argument is read as epoch milliseconds; for example,
                            // 1000050 now minus 1000000 gives a 50 ms ping. A non-numeric argument
                            // throws inside the ack, outside the catch below.
                            mSocket.emit("submit", Encoder.jsonEncode(header), new Ack() {
                                @Override
                                public void call(Object... args) {
                                    long start = Long.parseLong(String.valueOf(args[0]));

                                    pingListener.onPingResult((int) (System.currentTimeMillis() - start), 0, 0);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any failure before the emit counts as one ping sent with no time.
                    pingListener.onPingResult(0, 0, 1);
                    e.printStackTrace();
                }
            }
        });
        return request.getRequestID();
    }

    @Override
    public String scheduleImpl(Request request) {
        throw new UnsupportedOperationException("Client not allow to schedule task");
    }

    @Override
    public void cancel(String requestID) {
        throw new UnsupportedOperationException("Client not allow to cancel a remote task");
    }

    @Override
    public boolean start() {
        throw new IllegalStateException("Use connect");
    }

    @Override
    public void stop() {
        // The superclass runs its own stop first; then the socket and both executors are released,
        // so connect and reconnect need the executors and cannot run after this.
        super.stop();
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket = null;
            logger.info("MessagingChannelRabbitMQ stopped");
        }

        if (mSessionSchedulerService != null) {
            mSessionSchedulerService.shutdown();
            mSessionSchedulerService = null;
        }

        if (mPublishService != null) {
            mPublishService.shutdown();
            mPublishService = null;
        }
    }

    @Override
    public boolean isRunning() {
        return mSubscribed;
    }

    @Override
    public void reconnect() {
        // The call is ignored while a reconnect is running; otherwise the socket is dropped and a
        // connect with the stored credentials is scheduled 2000 ms later.
        if (!isReconnecting()) {
            reset();
            // reset cleared the flag, so it is set again here to block more reconnect calls during
            // the 2000 ms delay.
            mReconnecting = true;
            mSessionSchedulerService.schedule(new Runnable() {
                @Override
                public void run() {
                    logger.info("Consumer reconnecting...");
                    connect(mConfig.getRabbitMQUsername(), mConfig.getRabbitMQPassword(), new ConnectionListener() {
                        @Override
                        public void onConnect(int status) {
                            // Any status other than 1, including timeout status 4, schedules
                            // another reconnect, so retries repeat every 2 s until login succeeds.
                            mReconnecting = false;
                            if (status != 1) {
                                reconnect();
                            } else {
                                logger.info("Consumer reconnected!");
                            }
                        }
                    });
                }
            }, 2000, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void reset() {
        // mSocket must not be null here, since the disconnect call has no null check.
        mSocket.disconnect();
        mSocket = null;
        mReconnecting = false;
    }

    /**
     * Reports status 4 only if no later connect and no "rpc" reply has replaced the token it was
     * armed with.
     */
    class SubscribeTimeout implements Runnable {

        ConnectionListener mListener = null;
        String mUUID = null;

        public SubscribeTimeout(ConnectionListener listener, String lastUUID) {
            mListener = listener;
            mUUID = lastUUID;
        }

        @Override
        public void run() {
            if (mListener != null && mUUID.equals(mLastSubscribeUUID)) {
                mListener.onConnect(4);
            }
        }
    }
}
