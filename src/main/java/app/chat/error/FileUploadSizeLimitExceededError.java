/*
 * Singleton error in INSTANCE, created with 1027, q_2.Y2 and null; 1027 sits next to
 * InvalidFileTypeError's 1028, but the two stay distinct by class.
 */
package app.chat.error;

public final class FileUploadSizeLimitExceededError extends ChatError {
    public static final FileUploadSizeLimitExceededError INSTANCE = new FileUploadSizeLimitExceededError();

    private FileUploadSizeLimitExceededError() {
        super(1027, com.zoho.livechat.android.q_2.Y2, null);
    }

    @Override
    public boolean equals(Object obj) {
        // True for any object of this class.
        if (this != obj) {
            return obj instanceof FileUploadSizeLimitExceededError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 1991646173;
    }

    @Override
    public String toString() {
        return "FileUploadSizeLimitExceeded";
    }
}
