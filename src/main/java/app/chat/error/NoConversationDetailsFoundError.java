/*
 * Singleton error in INSTANCE, built with 6128, q_2.N2 and null; GenericError passes the same
 * q_2.N2 with -1.
 */
package app.chat.error;

public final class NoConversationDetailsFoundError extends ChatError {
    public static final NoConversationDetailsFoundError INSTANCE = new NoConversationDetailsFoundError();

    private NoConversationDetailsFoundError() {
        super(6128, com.zoho.livechat.android.q_2.N2, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Only objects of this class compare equal.
        if (this != obj) {
            return obj instanceof NoConversationDetailsFoundError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -1812413370;
    }

    /**
     * Returns a label that differs from the class name.
     */
    @Override
    public String toString() {
        return "NoConversationDetailsFoundForGivenId";
    }
}
