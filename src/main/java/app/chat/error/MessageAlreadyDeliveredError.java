/*
 * Singleton error through INSTANCE with 6405, q_2.g3 and null; MessageSendingFailedError passes
 * the same q_2.g3 but -1.
 */
package app.chat.error;

public final class MessageAlreadyDeliveredError extends ChatError {
    public static final MessageAlreadyDeliveredError INSTANCE = new MessageAlreadyDeliveredError();

    private MessageAlreadyDeliveredError() {
        super(6405, com.zoho.livechat.android.q_2.g3, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by class, which separates this from MessageSendingFailedError despite the
        // shared q_2.g3.
        if (this != obj) {
            return obj instanceof MessageAlreadyDeliveredError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 349812480;
    }

    @Override
    public String toString() {
        return "MessageAlreadyDelivered";
    }
}
