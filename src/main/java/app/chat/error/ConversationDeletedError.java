/*
 * Singleton error reached through INSTANCE; ChatError receives 6045, q_2.E2 and null from the
 * private constructor.
 */
package app.chat.error;

public final class ConversationDeletedError extends ChatError {
    public static final ConversationDeletedError INSTANCE = new ConversationDeletedError();

    private ConversationDeletedError() {
        super(6045, com.zoho.livechat.android.q_2.E2, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Any instance of this class counts as equal, matching the single constant returned by
        // hashCode.
        if (this != obj) {
            return obj instanceof ConversationDeletedError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -262578007;
    }

    @Override
    public String toString() {
        return "ConversationDeleted";
    }
}
