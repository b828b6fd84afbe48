package fun.logic.common.util.concurrency;

/**
 * Task runner whose delays and periods are all given in milliseconds.
 */
public interface Executor {
    /**
     * Execute code
     *
     * @param command task
     */
    void execute(Runnable command);

    /**
     * Schedule code for given milliseconds
     *
     * @param delay    init delay
     * @param delta timeout
     */
    void scheduleAtFixedRate(Runnable command, int delay, int delta);

    /**
     * Runs the command once after the given delay in milliseconds.
     */
    void schedule(Runnable command, int duration);

    void shutdown();
}
