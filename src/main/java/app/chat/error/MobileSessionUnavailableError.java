/*
 * Singleton error via INSTANCE, made from 6402, q_2.i3 and null; SessionUnavailableError uses 6400
 * and q_2.j3.
 */
package app.chat.error;

public final class MobileSessionUnavailableError extends ChatError {
    public static final MobileSessionUnavailableError INSTANCE = new MobileSessionUnavailableError();

    private MobileSessionUnavailableError() {
        super(6402, com.zoho.livechat.android.q_2.i3, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Any instance of this class is equal to any other, matching the fixed hashCode.
        if (this != obj) {
            return obj instanceof MobileSessionUnavailableError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 1723127791;
    }

    @Override
    public String toString() {
        return "MobileSessionUnavailable";
    }
}
