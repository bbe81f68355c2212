/*
 * Singleton error reached through INSTANCE, built once with 6074, q_2.G2 and null; the name and
 * phone field errors use 6073 and 6075.
 */
package app.chat.error;

public final class EmailFieldIsMandatoryError extends ChatError {
    public static final EmailFieldIsMandatoryError INSTANCE = new EmailFieldIsMandatoryError();

    private EmailFieldIsMandatoryError() {
        super(6074, com.zoho.livechat.android.q_2.G2, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Equal to any object of this exact class.
        if (this != obj) {
            return obj instanceof EmailFieldIsMandatoryError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -1615007740;
    }

    @Override
    public String toString() {
        return "EmailFieldIsMandatory";
    }
}
