/*
 * Singleton error held in INSTANCE; the private constructor passes 1028, q_2.h3 and null to
 * ChatError.
 */
package app.chat.error;

public final class InvalidFileTypeError extends ChatError {
    public static final InvalidFileTypeError INSTANCE = new InvalidFileTypeError();

    private InvalidFileTypeError() {
        super(1028, com.zoho.livechat.android.q_2.h3, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by class, which keeps this apart from the other errors sharing q_2.h3.
        if (this != obj) {
            return obj instanceof InvalidFileTypeError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -187427654;
    }

    @Override
    public String toString() {
        return "InvalidFileType";
    }
}
