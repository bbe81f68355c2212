/*
 * Singleton error via INSTANCE with -1, q_2.x3 and null; GenericError and UnknownError also pass
 * -1 and print General.
 */
package app.chat.error;

public final class GeneralError extends ChatError {
    public static final GeneralError INSTANCE = new GeneralError();

    private GeneralError() {
        super(-1, com.zoho.livechat.android.q_2.x3, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Only GeneralError objects match, so equality tells the three apart.
        if (this != obj) {
            return obj instanceof GeneralError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -1329729355;
    }

    @Override
    public String toString() {
        return "General";
    }
}
