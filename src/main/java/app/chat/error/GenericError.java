/*
 * Singleton error in INSTANCE, built with -1, q_2.N2 and null.
 */
package app.chat.error;

public final class GenericError extends ChatError {
    public static final GenericError INSTANCE = new GenericError();

    private GenericError() {
        super(-1, com.zoho.livechat.android.q_2.N2, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return obj instanceof GenericError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -23720965;
    }

    /**
     * Same text as GeneralError and UnknownError, so toString alone can't tell them apart.
     */
    @Override
    public String toString() {
        return "General";
    }
}
