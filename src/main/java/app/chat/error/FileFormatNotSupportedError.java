/*
 * Singleton error through INSTANCE; the private constructor gives ChatError 1065, q_2.h3 and null,
 * one number below FileContentTypeNotSupportedError.
 */
package app.chat.error;

public final class FileFormatNotSupportedError extends ChatError {
    public static final FileFormatNotSupportedError INSTANCE = new FileFormatNotSupportedError();

    private FileFormatNotSupportedError() {
        super(1065, com.zoho.livechat.android.q_2.h3, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality follows the class, and hashCode returns one fixed value to match.
        if (this != obj) {
            return obj instanceof FileFormatNotSupportedError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 430737377;
    }

    @Override
    public String toString() {
        return "FileFormatNotSupported";
    }
}
