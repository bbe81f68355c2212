/*
 * Singleton error in INSTANCE, created with 18013, q_2.s2 and null, near the 18008 and 18009
 * article language errors.
 */
package app.chat.error;

public final class LanguageNotEnabledError extends ChatError {
    public static final LanguageNotEnabledError INSTANCE = new LanguageNotEnabledError();

    private LanguageNotEnabledError() {
        super(18013, com.zoho.livechat.android.q_2.s2, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the class.
        if (this != obj) {
            return obj instanceof LanguageNotEnabledError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -816451852;
    }

    @Override
    public String toString() {
        return "LanguageNotEnabled";
    }
}
