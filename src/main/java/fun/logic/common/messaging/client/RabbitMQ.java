/*
 * Wraps one RabbitMQ connection built with the plain Java client, using the server list, vhost,
 * credentials and recovery settings from RabbitMQConfig. connect does nothing while a connection
 * already exists, and notifies registered Listeners once a new one opens. createChannel applies
 * the prefetch limit and attaches a shutdown listener that reports unexpected channel loss to the
 * same Listeners. disconnect sets a flag before closing so its own shutdown is not reported, then
 * releases the consumer thread pool. The connection, config, listener list and vhost are protected
 * so a subclass can change how the connection is made.
 */
package fun.logic.common.messaging.client;

import com.rabbitmq.client.Address;
import com.rabbitmq.client.AuthenticationFailureException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultSocketConfigurator;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;

import fun.logic.common.log.Mon;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public class RabbitMQ {

    private static final Logger logger = LoggerFactory.getLogger(RabbitMQ.class);

    protected Connection                mConnection          = null;

    /**
     * Fixed pool of threadCount threads, built in the constructor and given to the client as its
     * shared executor for consumer dispatch.
     */
    private ExecutorService         mExecutorService     = null;

    protected RabbitMQConfig        mConfig              = null;
    /**
     * Listeners are notified in insertion order, and null entries are skipped.
     */
    protected List<Listener>        mListener            = new ArrayList<>();
    protected String                mVhost               = null;

    /**
     * True from disconnect until the next connect; while true, onDisconnected is not fired.
     */
    private boolean                 mShutingDown         = false;

    public interface Listener {

        void onConnected(String vhost);
        void onDisconnected(String vhost, ShutdownSignalException cause);

    }

    public RabbitMQ(@NotNull RabbitMQConfig config, @NotNull String vhost, int threadCount) {
                        mConfig          = config;
                        mExecutorService = Executors.newFixedThreadPool(threadCount);
                        mVhost           = vhost;
    }

    public RabbitMQ(@NotNull RabbitMQConfig config, int threadCount) {
        this(config, config.getRabbitMQVHost(), threadCount);
    }

    public String getVHost() {
        return mVhost;
    }

    public void addListener(@NotNull Listener listener) {
        mListener.add(listener);
    }

    public void removeListener(@NotNull Listener listener) {
        mListener.remove(listener);
    }

    public void removeAllListener() {
        mListener.clear();
    }

    public boolean connect() throws AuthenticationFailureException, ConnectException {
        // Uses the credentials stored in the config.
        return connect(mConfig.getRabbitMQUsername(), mConfig.getRabbitMQPassword());
    }

    public boolean isOpen() {
        return mConnection != null && mConnection.isOpen();
    }

    public boolean connect(@NotNull String username, @NotNull String password) throws AuthenticationFailureException, ConnectException {

        // When a connection already exists, the method only reports whether it is open.
        if (mConnection == null) {

            logger.info("Connecting to rabbitmq");
            // Reset so that channels of the new connection report unexpected shutdowns again.
            mShutingDown = false;
            String timer = Mon.startTimer(RabbitMQ.class, "connect");

            try {

                ConnectionFactory factory = new ConnectionFactory();

                factory.setUsername(username);
                factory.setPassword(password);

                factory.setVirtualHost(this.mVhost);
                // Automatic connection recovery follows the config. Topology recovery is turned
                // off below, so queues, exchanges, bindings and consumers are not redeclared after
                // a reconnect.
                factory.setAutomaticRecoveryEnabled(mConfig.isRabbitMQAutoReconnect());
                factory.setNetworkRecoveryInterval(mConfig.getRabbitMQReconnectInterval());
                factory.setSharedExecutor(mExecutorService);
                // Sets a 10-second heartbeat and a 60000 ms (one minute) connection timeout.
                factory.setRequestedHeartbeat(10);
                factory.setConnectionTimeout(60000);
                factory.setTopologyRecoveryEnabled(false);
                factory.setSocketConfigurator(new DefaultSocketConfigurator());

                try {

                    // Server entries are maps holding host and port as strings. A missing or
                    // non-numeric port throws NumberFormatException, which reaches the logging
                    // branch and makes connect return false.
                    Address[] addresses = new Address[mConfig.getRabbitMQServer().size()];

                    for (int i = 0; i < mConfig.getRabbitMQServer().size(); i++) {
                        HashMap<String, String> tmp = mConfig.getRabbitMQServer().get(i);
                        addresses[i] = new Address(tmp.get("host"), Integer.valueOf(tmp.get("port")));
                    }

                    mConnection = factory.newConnection(addresses);

                    if (mConnection.isOpen()) {

                        for (Listener listener : mListener) {

                            if (listener != null) {
                                listener.onConnected(mVhost);
                            }

                        }

                    }

                } catch (Exception e) {

                    // This is checked before IOException because ConnectException extends it; in
                    // the other order, a refused connection would surface as a bad login.
                    if (e instanceof ConnectException) {

                        throw new ConnectException ("Unable to connect to server <" + mConfig.getRabbitMQServer() + ">");

                    } else if (e instanceof IOException) {

                        // Any other IOException is reported as an authentication failure.
                        throw new AuthenticationFailureException("Wrong username or password <" + mConfig.getRabbitMQServer() + ">");

                    } else {

                        // Anything else is logged and not rethrown. The result then comes from the
                        // state check below.
                        logger.error("Error connecting to rabbitmq", e);

                    }

                }

            } finally {

                // Stops the timer whether connect succeeded, returned false or threw.
                Mon.stopTimer(timer);

            }

        }

        return mConnection != null && mConnection.isOpen();

    }

    public Channel createChannel() throws IOException {

        Channel channel =  mConnection.createChannel();

        // A value of 0 or less skips basicQos, leaving the channel with no prefetch limit.
        if (mConfig.getRabbitMQPrefetchCount() > 0) {
            channel.basicQos(mConfig.getRabbitMQPrefetchCount());
        }

        channel.addShutdownListener(new ShutdownListener() {

            @Override
            public void shutdownCompleted(ShutdownSignalException cause) {

                // Only shutdowns that the application did not request and that did not come from
                // disconnect reach the Listeners, such as the broker closing the channel or the
                // connection dropping.
                if (!cause.isInitiatedByApplication() && !mShutingDown) {

                    logger.warn("RabbitMQ Channel Disconnected", cause);

                    for (Listener listener : mListener) {

                        if (listener != null) {
                            listener.onDisconnected(mVhost, cause);
                        }

                    }

                }

            }
        });

        return channel;

    }

    public void disconnect() {

        logger.info("Closing rabbitMQ connection");

        if (mConnection != null && mConnection.isOpen()) {

            try {

                // Set before close, so the channel shutdown listeners fired by this close stay
                // quiet.
                mShutingDown = true;
                mConnection.close();

            } catch (IOException e) {
                logger.warn("Close rabbitmq connection result in error", e);
            }

        }

        if (mExecutorService != null) {

            // shutdown lets running dispatch tasks finish but accepts no new ones.
            mExecutorService.shutdown();
            mExecutorService = null;

        }

        // Cleared even when the connection was already closed or close failed, so a later connect
        // starts fresh.
        mConnection = null;
        logger.info("RabbitMQ connection closed");

    }

}
