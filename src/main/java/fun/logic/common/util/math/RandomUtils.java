package fun.logic.common.util.math;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Random numbers and strings.
 */
public class RandomUtils {

    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * @return a number from start (inclusive) to end (exclusive); start when both are the same
     */
    public static int nextInt(int startInclusive, int endExclusive) {
        // ThreadLocalRandom throws unless the bound is above the origin, so an empty range gives
        // its start.
        if (startInclusive == endExclusive) {
            return startInclusive;
        }
        // A start above the end still throws IllegalArgumentException.
        return ThreadLocalRandom.current().nextInt(startInclusive, endExclusive);
    }

    /**
     * @return a number from min (inclusive) to max (exclusive); min when both are the same
     */
    public static long nextLong(long min, long max) {
        if (min == max) {
            return min;
        }
        return ThreadLocalRandom.current().nextLong(min, max);
    }

    /**
     * @return letters and digits of the given length
     */
    public static String randomString(int len) {
        // A negative len makes the StringBuilder constructor throw.
        StringBuilder builder = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            builder.append(ALPHANUMERIC.charAt(ThreadLocalRandom.current().nextInt(ALPHANUMERIC.length())));
        }
        return builder.toString();
    }
}
