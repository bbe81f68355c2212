/*
 * Singleton error through INSTANCE, made with 6102, q_2.y2 and null; its number is in the 6000s,
 * while the article language errors use 18008 and 18009.
 */
package app.chat.error;

public final class InvalidLanguageCodeError extends ChatError {
    public static final InvalidLanguageCodeError INSTANCE = new InvalidLanguageCodeError();

    private InvalidLanguageCodeError() {
        super(6102, com.zoho.livechat.android.q_2.y2, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Matches any object of this class.
        if (this != obj) {
            return obj instanceof InvalidLanguageCodeError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -1440952786;
    }

    @Override
    public String toString() {
        return "InvalidLanguageCode";
    }
}
