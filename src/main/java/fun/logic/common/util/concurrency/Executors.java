package fun.logic.common.util.concurrency;

public class Executors {
    /**
     * Create single thread scheduled executor
     *
     * @return executor
     */
    public static Executor newSingleThreadScheduledExecutor() {
        // A pool of one thread, so tasks run one at a time in submission order.
        return new ScheduleEx(1);
    }

    /**
     * Create thread pool scheduled executor
     *
     * @return executor
     */
    public static Executor newScheduledThreadPool(int count) {
        // Count is passed straight to the pool; it must not be negative.
        return new ScheduleEx(count);
    }
}
