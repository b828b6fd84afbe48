/*
 * Times sections of code with one shared Dropwizard metric registry. startTimer opens a timer
 * context named after a class and an optional method, stores it in a map under a random UUID key,
 * and returns that key. stopTimer later uses the key to find and stop the context, so the caller
 * must carry the key between the two calls. The same registry can be published to the console or
 * over JMX. Every public method except the one-argument startTimer overload checks mEnabled and
 * does nothing while it is false.
 */
package fun.logic.common.log;

import com.codahale.metrics.ConsoleReporter;
import com.codahale.metrics.JmxReporter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class Mon {

    private static ConsoleReporter  mConsoleReporter  = null;
    private static JmxReporter      mJmxReporter      = null;
    private static MetricRegistry   mMetricRegistry   = new MetricRegistry();
    /**
     * Maps each open timer key to its context. Every access is synchronized on the map, so timers
     * can be started and stopped from different threads.
     */
    private static HashMap<String, Timer.Context> mMetricTimerList = new HashMap();

    public static boolean mEnabled = true;

    public static String startTimer(@NotNull Class clazz) {

        return startTimer(clazz, "");

    }

    public static String startTimer(@NotNull Class clazz, @NotNull String method) {

        String timer = "";

        if (mEnabled) {

            // MetricRegistry.name skips empty parts, so the one-argument overload times under the
            // class name alone. Calls that produce the same name share one Timer.
            Timer metricTimer = mMetricRegistry.timer(MetricRegistry.name(clazz, method));
            Timer.Context ctx = metricTimer.time();

            timer = UUID.randomUUID().toString();
            synchronized (mMetricTimerList) {
                mMetricTimerList.put(timer, ctx);
            }

        }

        // This is empty when monitoring is disabled. stopTimer then finds nothing for it and
        // returns 0.
        return timer;

    }

    public static long stopTimer(@NotNull String timer) {

        if (mEnabled) {

            Timer.Context ctx;
            synchronized (mMetricTimerList) {
                ctx = mMetricTimerList.remove(timer);
            }

            // Unknown, empty or already stopped keys find no context and yield 0. Otherwise the
            // result is the elapsed time in nanoseconds.
            if (ctx != null) {

                return ctx.stop();

            }

        }

        return 0;

    }

    public static void startConsoleReporter() {

        if (mEnabled) {

            mConsoleReporter = ConsoleReporter.forRegistry(mMetricRegistry)
                    .convertRatesTo(TimeUnit.SECONDS)
                    .convertDurationsTo(TimeUnit.MILLISECONDS)
                    .build();
            // The reporter prints every 30 seconds. Each call builds a new reporter and replaces
            // the one held in the field.
            mConsoleReporter.start(30, TimeUnit.SECONDS);

        }

    }

    public static void stopConsoleReporter() {

        if (mEnabled) {

            if (mConsoleReporter != null) {
                mConsoleReporter.stop();
            }

        }

    }

    public static void startJMXReporter() {

        if (mEnabled) {

            // The JMX reporter is built only once, and later calls start the same instance again.
            if (mJmxReporter == null) {
                mJmxReporter = JmxReporter.forRegistry(mMetricRegistry).build();
            }
            mJmxReporter.start();

        }

    }

    public static void stopJMXReporter() {

        if (mEnabled) {
            if (mJmxReporter != null) {
                mJmxReporter.stop();
            }
        }

    }

}
