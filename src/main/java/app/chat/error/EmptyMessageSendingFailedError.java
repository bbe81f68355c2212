/*
 * Singleton error held in INSTANCE, built from 6089, q_2.k3 and null; unlike
 * MessageSendingFailedError it passes a specific number instead of -1.
 */
package app.chat.error;

public final class EmptyMessageSendingFailedError extends ChatError {
    public static final EmptyMessageSendingFailedError INSTANCE = new EmptyMessageSendingFailedError();

    private EmptyMessageSendingFailedError() {
        super(6089, com.zoho.livechat.android.q_2.k3, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return obj instanceof EmptyMessageSendingFailedError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -1696835853;
    }

    /**
     * Returns a label that differs from the class name.
     */
    @Override
    public String toString() {
        return "MessageSendingFailedUnableToSendEmptyMessage";
    }
}
