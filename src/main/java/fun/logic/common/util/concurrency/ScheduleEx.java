/*
 * Adapts a JDK scheduled thread pool to the project's Executor interface, passing every delay and
 * period through as milliseconds.
 */
package fun.logic.common.util.concurrency;

public class ScheduleEx implements Executor {
    private java.util.concurrent.ScheduledExecutorService mExecutor = java.util.concurrent.Executors.newSingleThreadScheduledExecutor();

    public ScheduleEx(int count) {
        // The pool size comes from count, and a negative count makes the JDK factory throw
        // IllegalArgumentException.
        mExecutor = java.util.concurrent.Executors.newScheduledThreadPool(count);
    }

    public void shutdown() {
        mExecutor.shutdown();
    }

    public void scheduleAtFixedRate(Runnable command, int delay, int delta) {
        // A period of zero or less is rejected by the JDK with IllegalArgumentException.
        mExecutor.scheduleAtFixedRate(command, delay, delta, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public void execute(Runnable command) {
        mExecutor.execute(command);
    }

    public void schedule(Runnable command, int duration) {
        mExecutor.schedule(command, duration, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
