/*
 * Base for a request/response channel that keeps pending request IDs in a map supplied by the
 * subclass. Once started, it raises a timeout for each submitted request that is still in the map
 * after TIMEOUT milliseconds. submit records the ID with an empty value before handing the request
 * to the subclass, while schedule records it with a timestamp. cancel takes an ID out of the map.
 * When the timeout task finds an entry set to RESCHEDULE, it restamps the entry and waits another
 * period; otherwise it notifies the ResponseListener.
 */
package fun.logic.common.messaging;

import fun.logic.common.service.Service;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public abstract class MessagingChannel implements Service {

    /**
     * Only an entry holding exactly this value makes the timeout task re-arm instead of reporting
     * a timeout.
     */
    final protected static String   RESCHEDULE      = "RESCHEDULE";
    /**
     * The timeout period, in milliseconds (ten seconds).
     */
    final protected static long     TIMEOUT         = 10000;

    private static final Logger     logger          = LoggerFactory.getLogger(MessagingChannel.class);

    protected ResponseListener      mResponseListener    = null;

    private   ScheduledExecutorService mTimeOutService   = null;

    protected abstract Map<String, String> getRequestList();

    protected abstract String submitImpl(Request request);
    public MessagingChannel() {
    }

    public MessagingChannel(@NotNull ResponseListener responseListener) {
        mResponseListener = responseListener;
    }

    public void setResponseListener(ResponseListener responseListener) {
        mResponseListener = responseListener;
    }

    public String submit(Request request) {

        // The empty value is not RESCHEDULE, so unless it is changed to RESCHEDULE the first
        // timeout check reports a timeout.
        getRequestList().put(request.getRequestID(), "");
        submitImpl(request);

        // Before start or after stop the service is null, and no timeout is ever raised for this
        // request.
        if (mTimeOutService != null) {

            mTimeOutService.schedule(new ExecutorTimeoutThread(request, this),
                    TIMEOUT, TimeUnit.MILLISECONDS);

        }

        return request.getRequestID();

    }

    public void pushMessage(String uuid, Response response) {
        List<String> targets = Collections.singletonList(uuid);
        pushMessage(targets, response);
    }

    public abstract void pushMessage(List<String> targets, Response response);

    protected abstract String scheduleImpl(Request request);

    public boolean exists(String requestID) {
        return getRequestList().containsKey(requestID);
    }

    public String schedule(Request request) {

        // Scheduled requests get no timeout task here; only submit arms one.
        getRequestList().put(request.getRequestID(), new Date().toString());
        scheduleImpl(request);

        return request.getRequestID();

    }

    public void cancel(String requestID) {
        // Once the ID is gone, a queued timeout task finds no entry and does nothing.
        getRequestList().remove(requestID);
    }

    @Override
    public boolean start() {

        ThreadFactory threadFactory = new ThreadFactory() {

            private final AtomicInteger threadNumber = new AtomicInteger(1);
            private final String nameFormat = "messaging-timeout-service-%s";

            public Thread newThread(Runnable r) {
                return new Thread(r, String.format(nameFormat, threadNumber.getAndIncrement()));
            }

        };

        // Four threads, named messaging-timeout-service-1, -2 and so on, run the timeout tasks.
        mTimeOutService = Executors.newScheduledThreadPool(4, threadFactory);
        logger.info("MessagingChannel timeout service started");
        return true;

    }

    @Override
    public void stop() {

        if (mTimeOutService != null) {

            // By default the pool still runs delayed tasks that were already queued; shutdown only
            // refuses new ones.
            mTimeOutService.shutdown();
            mTimeOutService = null;

        }
        logger.info("MessagingChannel timeout service stopped");

    }

    private class ExecutorTimeoutThread implements Runnable {

        private Request     request                   =   null;
        /**
         * The channel is held weakly, so a queued task does not keep it reachable. If the channel
         * has been collected, the task does nothing.
         */
        private WeakReference<MessagingChannel> messagingChannelWeakReference = null;

        public ExecutorTimeoutThread(Request request, MessagingChannel messagingChannel) {
            this.request = request;
            messagingChannelWeakReference = new WeakReference<>(messagingChannel);
        }

        @Override
        public void run() {

            try {

                MessagingChannel messagingChannel = messagingChannelWeakReference.get();

                if (messagingChannel != null) {

                    if (messagingChannel.getRequestList().containsKey(request.getRequestID())) {

                        // Any other value, whether the empty value from submit or a date string,
                        // counts as a timeout. In that case the entry is left in the map.
                        if (messagingChannel.getRequestList().get(request.getRequestID()).equals(RESCHEDULE)) {

                            // need to reschedule this request
                            messagingChannel.getRequestList().put(request.getRequestID(), new Date().toString());
                            // The new task waits another full TIMEOUT period. The entry now holds
                            // a date, so the next check reports a timeout unless it has been set
                            // back to RESCHEDULE.
                            mTimeOutService.schedule(new ExecutorTimeoutThread(request, messagingChannel), TIMEOUT, TimeUnit.MILLISECONDS);

                        } else {

                            if (messagingChannel.mResponseListener != null) {
                                messagingChannel.mResponseListener.onRequestTimeout(request);
                            }

                        }

                    }

                }

            } catch (Exception e) {
                // Any exception inside the task is logged and not rethrown.
                logger.error("Timeout service error", e);
            }

        }

    }

}
