/*
 * Singleton error via INSTANCE with 1066, q_2.h3 and null; FileFormatNotSupportedError and
 * InvalidFileTypeError pass the same q_2.h3 but numbers 1065 and 1028.
 */
package app.chat.error;

public final class FileContentTypeNotSupportedError extends ChatError {
    public static final FileContentTypeNotSupportedError INSTANCE = new FileContentTypeNotSupportedError();

    private FileContentTypeNotSupportedError() {
        super(1066, com.zoho.livechat.android.q_2.h3, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by class, so these three errors never equal each other.
        if (this != obj) {
            return obj instanceof FileContentTypeNotSupportedError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 1828487231;
    }

    @Override
    public String toString() {
        return "FileContentTypeNotSupported";
    }
}
