/*
 * Singleton error via INSTANCE with 6073, q_2.J2 and null, just below the email and phone field
 * errors at 6074 and 6075.
 */
package app.chat.error;

public final class NameFieldIsMandatoryError extends ChatError {
    public static final NameFieldIsMandatoryError INSTANCE = new NameFieldIsMandatoryError();

    private NameFieldIsMandatoryError() {
        super(6073, com.zoho.livechat.android.q_2.J2, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by class only.
        if (this != obj) {
            return obj instanceof NameFieldIsMandatoryError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 1259966189;
    }

    @Override
    public String toString() {
        return "NameFieldIsMandatory";
    }
}
