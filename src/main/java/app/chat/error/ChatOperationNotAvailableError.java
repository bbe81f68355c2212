/*
 * Singleton error exposed as INSTANCE, built with 6119, q_2.K2 and null;
 * OperatorNotInDepartmentError passes the same q_2.K2 but a different number.
 */
package app.chat.error;

public final class ChatOperationNotAvailableError extends ChatError {
    public static final ChatOperationNotAvailableError INSTANCE = new ChatOperationNotAvailableError();

    private ChatOperationNotAvailableError() {
        super(6119, com.zoho.livechat.android.q_2.K2, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by class, so two objects of this class always compare equal.
        if (this != obj) {
            return obj instanceof ChatOperationNotAvailableError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 1076777363;
    }

    @Override
    public String toString() {
        return "ChatOperationNotAvailableForThisOperator";
    }
}
