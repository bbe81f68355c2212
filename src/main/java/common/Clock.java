package common;

public final class Clock {
    private Clock() {
    }

    /**
     * Wall-clock time, which moves when the device clock is changed.
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
