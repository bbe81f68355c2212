/*
 * Singleton error reached as INSTANCE, created with 6400, q_2.j3 and null;
 * MobileSessionUnavailableError uses 6402.
 */
package app.chat.error;

public final class SessionUnavailableError extends ChatError {
    public static final SessionUnavailableError INSTANCE = new SessionUnavailableError();

    private SessionUnavailableError() {
        super(6400, com.zoho.livechat.android.q_2.j3, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Equal to any object of this class.
        if (this != obj) {
            return obj instanceof SessionUnavailableError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 1358350829;
    }

    @Override
    public String toString() {
        return "SessionUnavailable";
    }
}
