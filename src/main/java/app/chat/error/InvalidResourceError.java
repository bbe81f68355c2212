/*
 * Singleton error via INSTANCE, built once from 1019, q_2.v2 and null by the private constructor.
 */
package app.chat.error;

public final class InvalidResourceError extends ChatError {
    public static final InvalidResourceError INSTANCE = new InvalidResourceError();

    private InvalidResourceError() {
        super(1019, com.zoho.livechat.android.q_2.v2, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Any InvalidResourceError equals any other, and the constant hashCode agrees.
        if (this != obj) {
            return obj instanceof InvalidResourceError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 545985879;
    }

    @Override
    public String toString() {
        return "InvalidResource";
    }
}
