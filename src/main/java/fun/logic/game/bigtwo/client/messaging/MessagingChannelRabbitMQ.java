/*
 * Client end of a request/response channel. Requests are published to a RabbitMQ direct exchange
 * from a two-thread pool, and responses arrive on a per-session queue whose inline consumer hands
 * them to the response listener. connect() first logs in over HTTP, then opens the consumer
 * connection, builds a channel and consumer, starts a shared scheduler and asks the HTTP server to
 * create a randomly named queue before consuming from it. Recovery listeners and a 15-second
 * passive queue check call reconnect() or reconnectProducer(). Each of these schedules one attempt
 * after two seconds and re-arms itself until it connects.
 */
package fun.logic.game.bigtwo.client.messaging;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.AuthenticationFailureException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.messaging.ResponseListener;
import fun.logic.common.messaging.client.LyraRabbitMQ;
import fun.logic.common.messaging.client.RabbitMQConfig;
import fun.logic.common.util.io.Encoder;
import fun.logic.common.util.io.Http;
import fun.logic.common.util.io.Serializer;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.analytic.Action;
import fun.logic.game.bigtwo.analytic.Category;
import fun.logic.game.bigtwo.logic.rpc.request.RPCCreateQueue;
import fun.logic.game.bigtwo.logic.rpc.request.RPCLogin;
import fun.logic.game.bigtwo.logic.rpc.response.RPCCreateQueueResult;
import fun.logic.game.bigtwo.logic.rpc.response.RPCLoginResult;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

/**
 * Client messaging channel that consumes responses from RabbitMQ and publishes requests to the server.
 */
public class MessagingChannelRabbitMQ extends MessagingChannelClient {
  /**
   * Every publish goes here with an empty routing key; amq.direct is the direct exchange that an
   * AMQP broker predeclares.
   */
  private static final String EXCHANGE = "amq.direct";

  private static final Logger logger = LoggerFactory.getLogger(MessagingChannelRabbitMQ.class);
  /**
   * Static, so each constructor call replaces it for all instances; PublishTask reports confirm
   * latency and publish failures to it.
   */
  private static PingEventListener pingListener = null;

  public static PingEventListener getPingListener () {
    return pingListener;
  }

  private Channel mConsumerChannel = null;
  /**
   * One producer channel per publishing thread, created lazily by PublishTask.getChannel; retry()
   * clears the current thread's entry so the next attempt opens a fresh channel.
   */
  private ThreadLocal<Channel> mProducerChannel = new ThreadLocal<Channel>();
  private LyraRabbitMQ mRabbitMQ = null;
  private LyraRabbitMQ mRabbitMQProducer = null;
  private DefaultConsumer mConsumer = null;
  private RabbitMQConfig mConfig = null;
  /**
   * Maps pending request IDs to a marker; retry() stores "RESCHEDULE" for resubmitted requests and
   * handleDelivery removes an entry once its response arrives.
   */
  private Map<String, String> mRequestList = new ConcurrentHashMap<String, String>();
  private ScheduledExecutorService mSessionSchedulerService = null;
  private ExecutorService mPublishService = null;
  private boolean mPingServiceStarted = false;
  private String mQueueName = null;
  private String pingURL = null;
  /**
   * Serialises subscribe() against the periodic passive queue check, so the check never runs while
   * the queue is being replaced.
   */
  private Lock mConsumerChannelLock = new ReentrantLock();
  /**
   * Set while a consumer reconnect is scheduled so that repeated failure callbacks do not stack
   * more attempts.
   */
  private boolean mReconnecting = false;
  private String mIP = null;
  private String mHttpServer = null;
  private LoginInfo mLoginInfo = null;
  private String mSessionID = null;
  private boolean mReconnectingProducer = false;

  public int count = 0;

  /**
   * Set up the producer connection; the consumer is connected in connect().
   * @param config RabbitMQ config object
   * @param responseListener A listener to process messages
   */
  public MessagingChannelRabbitMQ (@NotNull RabbitMQConfig config, @NotNull ResponseListener responseListener,
                                   @NotNull PingEventListener pingListener, @NotNull String pingURL, @NotNull String httpServer) {
    super(responseListener);
    this.pingURL = pingURL;
    mHttpServer = httpServer;
    mConfig = config;
    MessagingChannelRabbitMQ.pingListener = pingListener;
    // Two threads, so at most two publishes (and two live producer channels) are in flight at
    // once.
    mPublishService = Executors.newFixedThreadPool(2);

    // Producer and consumer use separate connections. A failed producer connect here is only
    // logged; it is retried once the recover listener or a publish failure calls
    // reconnectProducer().
    mRabbitMQProducer = new LyraRabbitMQ(mConfig, 4);
    mRabbitMQProducer.setConnectionRecoverListener(new LyraRabbitMQ.ConnectionRecoverListener() {
      @Override
      public void onConnectionRecoverFailed() {
        reconnectProducer();
      }
    });
    try {
      mRabbitMQProducer.connect("client", "password", false);
    } catch (Exception e) {
      logger.warn("Producer connect failed", e);
    }


    mRabbitMQ = new LyraRabbitMQ(mConfig, 4);
    //Resubscribe after the consumer channel recovered and track whether the ip address changed.
    mRabbitMQ.setChannelRecoverListener(new LyraRabbitMQ.ChannelRecoverListener() {
      @Override
      public void onChannelRecover(Channel channel) {
        // Only recovery of the consumer channel matters here, identified by matching channel
        // numbers.
        if (mConsumerChannel != null && channel != null && mConsumerChannel.getChannelNumber() == channel.getChannelNumber()) {
          // value becomes 1 only when an earlier non-empty address exists and differs from the new
          // one: a remembered "a" and a reported "b" give "Resubscribe-1", while the first lookup
          // (mIP null) gives 0.
          int value = 0;
          try {
            if (mConfig.getRabbitMQCheckIPURL() != null) {
              String ip = Http.downloadString(mConfig.getRabbitMQCheckIPURL());
              if (ip != null && !"".equals(ip)) {
                if (mIP != null && !"".equals(mIP) && !mIP.equals(ip)) {
                  value = 1;
                }
                mIP = ip;
              }
            }
            BigTwoGame.trackEvent(Category.Session, Action.AMQPLogin, "Resubscribe-" + value);
            // Resubscribing asks the server for a new queue name and consumes from it; if that is
            // refused or the HTTP call fails, the whole consumer side is rebuilt.
            if (!subscribe()) {
              reconnect();
            }
          } catch (IOException e) {
            reconnect();
          }
        }
      }
    });

    mRabbitMQ.setConnectionRecoverListener(new LyraRabbitMQ.ConnectionRecoverListener() {
      @Override
      public void onConnectionRecoverFailed() {
        reconnect();
      }
    });
  }

  public boolean isReconnecting() {
    return mReconnectingProducer || mReconnecting;
  }

  /**
   * Depends on mSessionSchedulerService, which only connect() creates. The connection is dropped
   * at once, and the attempt runs two seconds later; on failure it calls itself again, so attempts
   * repeat about every two seconds until one succeeds.
   */
  public void reconnectProducer() {
    if (!mReconnectingProducer) {
      mRabbitMQProducer.disconnect();
      mReconnectingProducer = true;
      mSessionSchedulerService.schedule(new Runnable() {
        @Override
        public void run() {
          boolean connected = false;
          logger.info("Producer reconnecting...");
          try {
            connected = mRabbitMQProducer.connect("client", "password", false);
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Cleared before the result is checked so the recursive call passes the guard and
          // schedules the next attempt.
          mReconnectingProducer = false;
          if (!connected) {
            reconnectProducer();
          } else {
            logger.info("Producer reconnected!");
          }
        }
      }, 2000, TimeUnit.MILLISECONDS);
    }
  }

  @Override
  public void reconnect() {
    // Same pattern as reconnectProducer, but it goes through the full connect() login.
    // mConsumerChannel is nulled inside the task because connect() throws while it is still set.
    if (!mReconnecting) {
      mRabbitMQ.disconnect();
      mReconnecting = true;
      mSessionSchedulerService.schedule(new Runnable() {
        @Override
        public void run() {
          logger.info("Consumer reconnecting...");
          mConsumerChannel = null;
          connect(mConfig.getRabbitMQUsername(), mConfig.getRabbitMQPassword(), new ConnectionListener() {
            @Override
            public void onConnect(int status) {
              mReconnecting = false;
              // Any status other than 1 retries: rejected login (-60000), no usable reply (-60001)
              // and failed subscribe (4).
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
    if (mRabbitMQ != null) {
      mRabbitMQ.disconnect();
    }
    mConsumerChannel = null;
    mReconnecting = false;
  }

  /**
   * Builds a queue name from the username and the first UUID group, for example "client.bob_" plus
   * eight random hex digits. It signs the JSON request with SHA-1 over the JSON plus the session
   * ID and posts it compressed. Returns false on no reply or status other than 1, otherwise true.
   * It needs mLoginInfo, mConsumerChannel and mConsumer from connect().
   */
  private boolean subscribe() throws IOException {
    boolean res = true;
    mConsumerChannelLock.lock();
    try {
      mQueueName = "client." + mConfig.getRabbitMQUsername() + "_" + UUID.randomUUID().toString().split("-")[0];
      RPCCreateQueue request = new RPCCreateQueue(mLoginInfo.getLoginID(), mQueueName);
      String js = Encoder.jsonEncode(request);
      String signature = Encoder.sha1(js + mSessionID);
      long time = System.currentTimeMillis();
      byte[] bytes = Serializer.compress(js);
      byte[] result = Http.postBytes(mHttpServer + "/retrieve/?signature=" +
          signature + "&time=" + time + "&clazz=" + request.getClass().getName() + "&compress=true",
          bytes);
      if (result == null) {
        return false;
      }

      RPCCreateQueueResult response = Serializer.deserialize(result, RPCCreateQueueResult.class);
      if (response == null || response.getResponseStatus() != 1) {
        return false;
      }

      BigTwoGame.setLastLoginID(response.getResponseLoginID());
      BigTwoGame.setSessionID(response.getResponseSessionID());
      // With autoAck true the broker treats each message as acknowledged on delivery, so a
      // response that fails in handleDelivery is not redelivered.
      mConsumerChannel.basicConsume(mQueueName, true, mConsumer);
    } finally {
      mConsumerChannelLock.unlock();
    }

    return res;
  }

  /**
   * Reuses an already open consumer connection; connect exceptions propagate to connect(), which
   * maps them to status codes.
   */
  public boolean preConnect() throws AuthenticationFailureException, ConnectException {
    boolean result = false;
    if (mRabbitMQ.isOpen() || mRabbitMQ.connect("client", "password", false)) {
      result = true;
    }
    return result;
  }

  /**
   * Reports through the listener: 1 on success, -60000 for a rejected login or authentication
   * failure, -60001 when there is no reply, an unreadable reply or no route to the server, and 4
   * when the channel or subscription fails. It throws if a consumer channel already exists.
   */
  @Override
  public void connect(@NotNull String username, @NotNull String password, @NotNull ConnectionListener listener) {
    logger.info("Start Connect");
    mConfig.setRabbitMQUsername(username);
    mConfig.setRabbitMQPassword(password);
    boolean result;
    int status = 1;

    if (mConsumerChannel != null) {
      throw new IllegalStateException("Messaging channel already started");
    }

    // The HTTP login happens before the broker is touched, so a rejected login never opens a
    // RabbitMQ connection.
    RPCLogin request = new RPCLogin(username, password);
    String js = Encoder.jsonEncode(request);
    long time = System.currentTimeMillis();
    byte[] bytes = Serializer.compress(js);
    byte[] r = Http.postBytes(mHttpServer + "/retrieve/?signature=" +
        "" + "&time=" + time + "&clazz=" + request.getClass().getName() + "&compress=true",
        bytes);
    if (r != null) {
      // The username is kept as the session ID used for signatures, and the password string is
      // decoded as JSON into LoginInfo, whose login ID subscribe() sends.
      mSessionID = username;
      mLoginInfo = Encoder.jsonDecode(password, LoginInfo.class);
      BigTwoGame.setSessionID(username);
      RPCLoginResult response = Serializer.deserialize(r, RPCLoginResult.class);
      if (response == null) {
        status = -60001;
      } else if (response.getResponseStatus() != 1) {
        status = -60000;
      }
    } else {
      status = -60001;
    }

    if (status == 1) {
      try {
        result = preConnect();
      } catch (AuthenticationFailureException e) {
        logger.warn("Invalid username or password", e);
        listener.onConnect(-60000);
        return;
      } catch (ConnectException e) {
        logger.warn("Not able to connect to server", e);
        listener.onConnect(-60001);
        return;
      }

      boolean subscribed = false;
      if (result) {
        try {
          BigTwoGame.setSessionID(username);
          // A new channel on each connect; the consumer below is bound to it, so both are replaced
          // together on reconnect.
          mConsumerChannel = mRabbitMQ.createChannel();
          //inline class for delivering message
          mConsumer = new DefaultConsumer(mConsumerChannel) {
            @Override
            public void handleShutdownSignal(String consumerTag, ShutdownSignalException sig) {
              super.handleShutdownSignal(consumerTag, sig);
              logger.info("MessagingChannel disconnected from rabbitmq");
            }

            @Override
            public void handleConsumeOk(String consumerTag) {
              super.handleConsumeOk(consumerTag);
              logger.info("MessagingChannel connected to rabbitmq");
            }

            @Override
            public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties,
                                       byte[] body) throws IOException {
              Map<String, Object> header = properties.getHeaders();
              // A message is handled only when its "clazz" header names a Response subtype. The
              // class is loaded without running its initialiser, and other types are never
              // deserialized.
              if (header != null && header.containsKey("clazz") && body != null) {
                try {
                  Class<?> clazz = Class.forName(String.valueOf(header.get("clazz")), false,
                      MessagingChannelRabbitMQ.class.getClassLoader());
                  Object response = null;
                  if (Response.class.isAssignableFrom(clazz)) {
                    response = Serializer.deserialize(body, clazz);
                  }
                  if (response != null && (response instanceof Response)) {
                    Response r = (Response) response;
                    mResponseListener.onResponseArrived(r);

                    if (r.getRequestID() != null) {
                      getRequestList().remove(r.getRequestID());
                    }

                  } else {
                    logger.error("Invalid response");
                  }
                } catch (Exception e) {
                  logger.error("Class <" + header.get("clazz") + ">", e);
                  BigTwoGame.trackException("MessagingChannel.handleDelivery", e);
                }
              } else {
                logger.error("Unable to decode message");
              }

            }
          };

          // Remember the current IP address reported by the check url
          if (mConfig.getRabbitMQCheckIPURL() != null) {
            String ip = Http.downloadString(mConfig.getRabbitMQCheckIPURL());
            if (ip != null && !"".equals(ip)) {
              mIP = ip;
            }
          }
          // Created once and reused across reconnects. Its four threads run the queue check, the
          // ping and the delayed reconnect tasks.
          if (mSessionSchedulerService == null) {
            mSessionSchedulerService = Executors.newScheduledThreadPool(4);
            // Periodically check that the consumer queue still exists
            mSessionSchedulerService.scheduleAtFixedRate(new Runnable() {
              @Override
              public void run() {
                if (mConsumerChannel != null && mConsumerChannel.isOpen()) {
                  mConsumerChannelLock.lock();
                  try {
                    // A passive declare fails with IOException when the queue no longer exists
                    // (AMQP also closes the channel then), which triggers a full consumer
                    // reconnect.
                    mConsumerChannel.queueDeclarePassive(mQueueName);
                  } catch (IOException e) {
                    logger.warn("Queue removed");
                    reconnect();
                  } finally {
                    mConsumerChannelLock.unlock();
                  }
                }
              }
            }, 15000, 15000, TimeUnit.MILLISECONDS);
          }
          subscribed = subscribe();
          if (subscribed) {
            // The base start() is called only after a successful subscription; this class's own
            // start() throws.
            super.start();
          }


        } catch (IOException e) {
          logger.error("Subscribe to queue <" + mConfig.getRabbitMQUsername() + "> failed", e);
        }
      } else {
        mConsumerChannel = null;
      }

      if (subscribed) {
        startPingService();
        listener.onConnect(1);
      } else {
        // A failed subscribe tears down the consumer connection so the next connect() starts from
        // scratch.
        mRabbitMQ.disconnect();
        mConsumerChannel = null;
        listener.onConnect(4);
      }
    } else {
      listener.onConnect(status);
    }

    logger.info("End Connect");

  }

  /**
   * Runs at most once per scheduler; stop() resets the flag along with the scheduler. Every two
   * seconds it sends a HEAD request to pingURL with the current time in milliseconds appended, so
   * each URL differs, and it ignores the result apart from printing errors.
   */
  public void startPingService () {
    if (mSessionSchedulerService != null && !mPingServiceStarted) {
      mPingServiceStarted = true;
      mSessionSchedulerService.scheduleAtFixedRate(new Runnable() {
        @Override
        public void run() {
          try {
            URL url = new URL(pingURL + System.currentTimeMillis());
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.setRequestMethod("HEAD");
            connection.connect();
            connection.disconnect();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }, 2000, 2000, TimeUnit.MILLISECONDS);
    }
  }

  @Override
  protected Map<String, String> getRequestList() {
    return mRequestList;
  }

  @Override
  public void pushMessage(List<String> userList, Response r) {
    throw new UnsupportedOperationException("Client not allow to push message");
  }

  /**
   * Returns the request ID at once; publishing is asynchronous, so failures surface only through
   * the ping listener and retries.
   */
  @Override
  public String submitImpl(Request r) {
    mPublishService.submit(new PublishTask(r, 0));

    return r.getRequestID();
  }

  private class PublishTask implements Runnable {
    private Request request = null;
    private int retries = 0;

    public PublishTask(Request r, int retries) {
      request = r;
      this.retries = retries;
    }

    private Channel getChannel() {
      Channel channel = mProducerChannel.get();
      if (channel == null) {
        try {
          channel = mRabbitMQProducer.createChannel();
          // Confirm mode makes waitForConfirms in run() block until the broker acknowledges the
          // publish.
          channel.confirmSelect();
          logger.info("Create channel <" + channel.getChannelNumber() + ">");
        } catch (IOException e) {
          e.printStackTrace();
        }
        // If creation failed, null is stored, so the next call on this thread tries again.
        mProducerChannel.set(channel);
      }
      return channel;
    }

    @Override
    public void run() {
      Channel channel;
      try {
        channel = getChannel();
        if (channel == null) {
          logger.warn("Could not get a producer to publish");
          return;
        }
      } catch (Exception e) {
        e.printStackTrace();
        return;
      }

      try {
        try {
          byte[] body = Serializer.serialize(request);
          Map<String, Object> header = new HashMap<String, Object>();
          header.put("clazz", request.getClass().getName());
          // The signature header is derived from the current session ID and the serialized body.
          header.put("signature", Encoder.generateSha1Signature(BigTwoGame.getSessionID(), body));
          header.put("requestid", request.getRequestID());

          AMQP.BasicProperties.Builder properties = new AMQP.BasicProperties.Builder();
          properties.headers(header);

          long startTime = System.currentTimeMillis();
          channel.basicPublish(EXCHANGE, "", properties.build(), body);

          // Wait for message published
          channel.waitForConfirms();
          long endTime = System.currentTimeMillis();
          // The time from publish to broker confirm is reported as latency with error flag 0; a
          // failure reports (0, 0, 1).
          pingListener.onPingResult((int)(endTime - startTime), 0, 0);
          if (retries > 0) {
            logger.info("Resend request after reconnect, " + request.getClass().getSimpleName());
          }
        } catch (Exception e1) {
          pingListener.onPingResult(0, 0, 1);
          logger.warn("publish failed for <" + request.getClass().getName() + ">", e1);
          // A task first runs with retries 0 and each retry adds one. The task with retries 8
          // fails this check, so a request gets nine attempts before it is dropped and the
          // producer connection is rebuilt.
          if (retries < 8) {
            retry();
          } else {
            BigTwoGame.trackEvent(Category.Session, Action.AMQPLogin, "Submit Retries > 8");
            reconnectProducer();
          }
        }
      } catch (Exception e) {
        try {
          logger.warn("publish failed", e);
        } catch (Exception e2) {
          e2.printStackTrace();
        }
      }
    }

    /**
     * Blocks this pool thread, sleeping at least one second and then for as long as either side is
     * reconnecting; meanwhile that thread publishes nothing else.
     */
    void retry() {
      retries ++;
      mRequestList.remove(request.getRequestID());
      // Clearing the thread-local forces the resubmitted task to open a new channel.
      mProducerChannel.remove();

      do {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      } while (isReconnecting());

      // After stop() the pool is null, so the request is silently dropped.
      if (mPublishService != null) {
        mPublishService.submit(new PublishTask(request, retries));
        mRequestList.put(request.getRequestID(), "RESCHEDULE");
      }
    }
  }

  @Override
  public String scheduleImpl(Request r) {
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

  /**
   * Order: consumer connection, then scheduler (this stops the pings, queue checks and pending
   * reconnects), then publish pool, then producer connection.
   */
  @Override
  public void stop () {
    super.stop();
    if (mRabbitMQ != null) {
      mRabbitMQ.disconnect();
      mConsumerChannel = null;
      mProducerChannel = null;
      mConsumer = null;
      logger.info("MessagingChannelRabbitMQ stopped");
    }

    if (mSessionSchedulerService != null) {
      mSessionSchedulerService.shutdown();
      mSessionSchedulerService = null;
      mPingServiceStarted = false;
    }

    if (mPublishService != null) {
      mPublishService.shutdown();
      mPublishService = null;
    }

    if (mRabbitMQProducer != null) {
      mRabbitMQProducer.disconnect();
      mRabbitMQProducer = null;
    }
  }

  @Override
  public boolean isRunning() {
    // Becomes true as soon as connect() creates the consumer channel, before subscribe() has
    // finished.
    return mConsumerChannel != null;
  }
}
