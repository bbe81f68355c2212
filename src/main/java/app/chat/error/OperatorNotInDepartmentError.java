/*
 * Singleton error through INSTANCE, constructed with 6016, q_2.K2 and null;
 * ChatOperationNotAvailableError shares q_2.K2 with 6119.
 */
package app.chat.error;

public final class OperatorNotInDepartmentError extends ChatError {
    public static final OperatorNotInDepartmentError INSTANCE = new OperatorNotInDepartmentError();

    private OperatorNotInDepartmentError() {
        super(6016, com.zoho.livechat.android.q_2.K2, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Only objects of this class compare equal to it.
        if (this != obj) {
            return obj instanceof OperatorNotInDepartmentError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 755932933;
    }

    @Override
    public String toString() {
        return "OperatorNotPresentInTheDepartment";
    }
}
