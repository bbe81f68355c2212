/*
 * Singleton error passed around as INSTANCE; its private constructor hands ChatError the number
 * 6130, q_2.F2 and null.
 */
package app.chat.error;

public final class AccessDeniedToInitiateChatError extends ChatError {
    public static final AccessDeniedToInitiateChatError INSTANCE = new AccessDeniedToInitiateChatError();

    private AccessDeniedToInitiateChatError() {
        super(6130, com.zoho.livechat.android.q_2.F2, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Matches any object of this class, not only the same reference, which the constant
        // hashCode keeps consistent.
        if (this != obj) {
            return obj instanceof AccessDeniedToInitiateChatError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -1917527624;
    }

    @Override
    public String toString() {
        return "AccessDeniedToInitiateChat";
    }
}
