/*
 * Singleton error held in INSTANCE, built with -1, q_2.g3 and null; EmptyMessageSendingFailedError
 * is a separate class with 6089.
 */
package app.chat.error;

public final class MessageSendingFailedError extends ChatError {
    public static final MessageSendingFailedError INSTANCE = new MessageSendingFailedError();

    private MessageSendingFailedError() {
        super(-1, com.zoho.livechat.android.q_2.g3, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only to objects of this class.
        if (this != obj) {
            return obj instanceof MessageSendingFailedError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 1736503491;
    }

    @Override
    public String toString() {
        return "MessageSendingFailed";
    }
}
