/*
 * Opens the RabbitMQ connection through Lyra instead of the plain client factory, so Lyra's retry
 * policy handles connection, channel and consumer recovery. connect builds listener callbacks, a
 * recovery policy and connection options from the shared config, creates the connection, and
 * notifies every registered Listener once it is open. Two optional hooks expose recovery events:
 * one receives each channel after Lyra recovers it, the other is told when connection recovery
 * fails. A 128-thread consumer pool is created on the first connect and kept until disconnect,
 * which closes the connection and discards the pool.
 */
package fun.logic.common.messaging.client;

import com.rabbitmq.client.Address;
import com.rabbitmq.client.AuthenticationFailureException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.Consumer;

import fun.logic.common.log.Mon;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.jodah.lyra.ConnectionOptions;
import net.jodah.lyra.Connections;
import net.jodah.lyra.config.Config;
import net.jodah.lyra.config.RecoveryPolicy;
import net.jodah.lyra.event.ChannelListener;
import net.jodah.lyra.event.ConnectionListener;
import net.jodah.lyra.event.ConsumerListener;
import net.jodah.lyra.internal.util.concurrent.NamedThreadFactory;
import net.jodah.lyra.util.Duration;

import org.jetbrains.annotations.NotNull;

public class LyraRabbitMQ extends RabbitMQ {

    private static final Logger logger = LoggerFactory.getLogger(LyraRabbitMQ.class);

    /**
     * Both hooks are optional; while null, recovery events are only logged.
     */
    private ChannelRecoverListener      mChannelRecoverListener         = null;
    private ConnectionRecoverListener   mConnectionRecoveryListener     = null;
    /**
     * Built lazily in connect and shut down in disconnect, so a reconnect after disconnect gets a
     * fresh pool.
     */
    private ExecutorService             mConsumerExecutor               = null;

    public void setChannelRecoverListener(ChannelRecoverListener listener) {
        mChannelRecoverListener = listener;
    }
    public void setConnectionRecoverListener(ConnectionRecoverListener listener) {
        mConnectionRecoveryListener = listener;
    }

    public interface ChannelRecoverListener {
        void onChannelRecover(Channel channel);
    }
    public interface ConnectionRecoverListener {
        void onConnectionRecoverFailed();
    }

    public LyraRabbitMQ(@NotNull RabbitMQConfig config, @NotNull String vhost, int threadCount) {
        super(config, vhost, threadCount);
    }

    public LyraRabbitMQ(@NotNull RabbitMQConfig config, int threadCount) {
        this(config, config.getRabbitMQVHost(), threadCount);
    }

    @Override
    public boolean connect(@NotNull String username, @NotNull String password) throws AuthenticationFailureException, ConnectException {
        // By default, consumers are recovered along with their channels.
        return connect(username, password, true);
    }

    /**
     * When a connection already exists, this does nothing except report whether it is open.
     * recoverConsumer decides whether Lyra re-registers consumers on recovered channels.
     * Unexpected errors are logged and lead to a false result instead of an exception.
     */
    public boolean connect(@NotNull String username, @NotNull String password, boolean recoverConsumer) throws AuthenticationFailureException, ConnectException {

        if (mConnection == null) {

            logger.info("Connecting to rabbitmq using lyra");
            // Connect time is recorded under LyraRabbitMQ.connect. The finally block stops the
            // timer on every path, including thrown exceptions.
            String timer = Mon.startTimer(LyraRabbitMQ.class, "connect");

            try {

                Config config = new Config();

	        ConnectionListener connectionListener = new ConnectionListener() {
		        @Override
			        public void onCreate(Connection connection) {
                                logger.info("ConnectionListener.onCreate");
			        }
		        @Override
			        public void onCreateFailure(Throwable failure) {
                                logger.info("ConnectionListener.onCreateFailure");
			        }
		        @Override
			        public void onRecoveryStarted(Connection connection) {
                                logger.info("ConnectionListener.onRecoveryStarted");
			        }
		        @Override
			        public void onRecovery(Connection connection) {
                                logger.info("ConnectionListener.onRecovery");
			        }
		        @Override
			        public void onRecoveryCompleted(Connection connection) {
                                logger.info("ConnectionListener.onRecoveryCompleted");
			         }
		        @Override
			        public void onRecoveryFailure(Connection connection, Throwable failure) {
                                logger.info("ConnectionListener.onRecoveryFailure");
                                // Of the connection events, only a failed recovery reaches the
                                // outside hook; the rest are just logged.
                                if (mConnectionRecoveryListener != null) {
                                    mConnectionRecoveryListener.onConnectionRecoverFailed();
                                }

			        }
	          };

		    ChannelListener channelListener = new ChannelListener() {
		        @Override
			    public void onCreate(Channel channel) {
			      }
		        @Override
			    public void onCreateFailure(Throwable failure) {
                                logger.info("ChannelListener.onCreateFailure");
			        }
		        @Override
			    public void onRecoveryStarted(Channel channel) {
                                logger.info("ChannelListener.onRecoveryStarted");
			        }
		        @Override
			    public void onRecovery(Channel channel) {
                                logger.info("ChannelListener.onRecovery");
			        }
		        @Override
			    public void onRecoveryCompleted(Channel channel) {
                                logger.info("ChannelListener.onRecoveryCompleted");
                                // Passes the channel to the hook only after Lyra reports that
                                // channel recovery is complete.
                                if (mChannelRecoverListener != null) {
                                    mChannelRecoverListener.onChannelRecover(channel);
                                }
			        }
		        @Override
			    public void onRecoveryFailure(Channel channel, Throwable failure) {
                                logger.info("ChannelListener.onRecoveryFailure");
			        }
		     };

		    ConsumerListener consumerListener = new ConsumerListener() {
                @Override
			    public void onRecoveryStarted(Consumer consumer, Channel channel) {
                        logger.info("ConsumerListener.onRecoveryStarted");
			    }
	            @Override
			    public void onRecoveryCompleted(Consumer consumer, Channel channel) {
                        logger.info("ConsumerListener.onRecoveryCompleted");
			    }
	            @Override
			    public void onRecoveryFailure(Consumer consumer, Channel channel, Throwable failure) {
                        logger.info("ConsumerListener.onRecoveryFailure");
	                }
            };

                // Retry waits start at 1 second and grow to at most 10 seconds. A limit of -1 sets
                // no cap on attempts, so recovery keeps retrying.
                config.withConnectionListeners(connectionListener)
                        .withChannelListeners(channelListener)
                        .withConsumerListeners(consumerListener)
                        .withRecoveryPolicy(new RecoveryPolicy()
                                .withBackoff(Duration.seconds(1), Duration.seconds(10))
                                .withMaxAttempts(-1))
                        .withConsumerRecovery(recoverConsumer);

                try {

                    // Each server entry is a map holding host and port as strings. A missing or
                    // non-numeric port makes Integer.valueOf throw NumberFormatException, which is
                    // not an IOException, so it falls to the logging branch and connect returns
                    // false.
                    Address[] addresses = new Address[mConfig.getRabbitMQServer().size()];

                    for (int i = 0; i < mConfig.getRabbitMQServer().size(); i++) {
                        HashMap<String, String> tmp = mConfig.getRabbitMQServer().get(i);
                        addresses[i] = new Address(tmp.get("host"), Integer.valueOf(tmp.get("port")));
                    }

                    // Created once and reused across connects until disconnect clears it.
                    if (mConsumerExecutor == null) {
                        mConsumerExecutor = Executors.newFixedThreadPool(128, new NamedThreadFactory("rabbitmq-consumer-%d"));
                    }

                    ConnectionOptions options = new ConnectionOptions()
                            .withVirtualHost(mVhost)
                            .withAddresses(addresses)
                            .withPassword(password)
                            .withUsername(username)
                            .withConsumerExecutor(mConsumerExecutor);

                    // Requests a 5-second heartbeat, half the 10 seconds the base class asks for.
                    options.withRequestedHeartbeat(Duration.seconds(5));
                    mConnection = Connections.create(options, config);

                    if (mConnection.isOpen()) {

                        // Listeners receive onConnected only if the new connection is open right
                        // away. Null entries in the list are skipped.
                        for (Listener listener : mListener) {

                            if (listener != null) {
                                listener.onConnected(mVhost);
                            }

                        }

                    }

                } catch (Exception e) {

                    // ConnectException is a subclass of IOException, so it must be tested first;
                    // otherwise a refused connection would be reported as bad credentials.
                    if (e instanceof ConnectException) {

                        throw new ConnectException ("Unable to connect to server <" + mConfig.getRabbitMQServer() + ">");

                    } else if (e instanceof IOException) {

                        // Every other IOException is reported as an authentication failure.
                        throw new AuthenticationFailureException("Wrong username or password <" + mConfig.getRabbitMQServer() + ">");

                    } else {

                        // Other errors are logged and not rethrown. The method then returns
                        // whatever the state check below finds.
                        logger.error("Error connecting to rabbitmq", e);

                    }

                }

            } finally {

                Mon.stopTimer(timer);

            }

        }

        return mConnection != null && mConnection.isOpen();

    }

    @Override
    public Channel createChannel() throws IOException {

        // Must follow a successful connect, since it calls straight into mConnection. Unlike the
        // base version, no shutdown listener is attached, so Listener.onDisconnected is never
        // fired from here.
        Channel channel =  mConnection.createChannel();

        // A value of 0 or less skips basicQos, leaving the channel with no prefetch limit.
        if (mConfig.getRabbitMQPrefetchCount() > 0) {

            channel.basicQos(mConfig.getRabbitMQPrefetchCount());

        }
        return channel;

    }

    @Override
    public void disconnect() {

        logger.info("Closing rabbitMQ connection");

        if (mConnection != null && mConnection.isOpen()) {

            try {

                mConnection.close();

            } catch (IOException e) {
                logger.warn("Close rabbitmq connection result in error", e);
            }

        }

        // Cleared even if close failed or the connection was already closed, so the next connect
        // builds a new connection.
        mConnection = null;

        if (mConsumerExecutor != null) {
            // The pool stops accepting consumer work, and nulling the field makes the next connect
            // create a new pool.
            mConsumerExecutor.shutdown();
            mConsumerExecutor = null;
        }

        logger.info("RabbitMQ connection closed");

    }

}
