/*
 * Singleton error in INSTANCE, built with -1, q_2.x2 and null; outside this package, UnknownError
 * means java.lang.UnknownError unless this class is imported.
 */
package app.chat.error;

public final class UnknownError extends ChatError {
    public static final UnknownError INSTANCE = new UnknownError();

    private UnknownError() {
        super(-1, com.zoho.livechat.android.q_2.x2, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return obj instanceof UnknownError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 889077018;
    }

    /**
     * Prints General, like GeneralError and GenericError.
     */
    @Override
    public String toString() {
        return "General";
    }
}
