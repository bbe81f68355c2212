/*
 * Singleton error via INSTANCE, built once from 6075, q_2.L2 and null by the private constructor.
 */
package app.chat.error;

public final class PhoneFieldIsMandatoryError extends ChatError {
    public static final PhoneFieldIsMandatoryError INSTANCE = new PhoneFieldIsMandatoryError();

    private PhoneFieldIsMandatoryError() {
        super(6075, com.zoho.livechat.android.q_2.L2, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Matches any PhoneFieldIsMandatoryError, and hashCode returns one constant to agree.
        if (this != obj) {
            return obj instanceof PhoneFieldIsMandatoryError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -2052325930;
    }

    @Override
    public String toString() {
        return "PhoneFieldIsMandatory";
    }
}
