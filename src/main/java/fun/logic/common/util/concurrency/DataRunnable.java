package fun.logic.common.util.concurrency;

/**
 * Runnable with data
 *
 * @param <T> type of the data
 */
public abstract class DataRunnable<T> implements Runnable {
    /**
     * protected for inner usage
     */
    protected T mData = null;

    /**
     * Constructor
     *
     * @param data data for execution
     */
    public DataRunnable(T data) {
        // Captured at construction so run() can use it later without extra parameters.
        mData = data;
    }
}
