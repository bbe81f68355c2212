/*
 * Converts seconds to milliseconds by multiplying by 1000, so 90 gives 90000.
 */
package app.util;

public abstract class TimeUtils {
    public static final long secondsToMillis(long seconds) {
        return seconds * 1000;
    }
}
