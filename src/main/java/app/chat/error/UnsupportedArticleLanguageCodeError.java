/*
 * Singleton error via INSTANCE, created with 18009, q_2.y2 and null, one above
 * InvalidArticleLanguageIdError's 18008.
 */
package app.chat.error;

public final class UnsupportedArticleLanguageCodeError extends ChatError {
    public static final UnsupportedArticleLanguageCodeError INSTANCE = new UnsupportedArticleLanguageCodeError();

    private UnsupportedArticleLanguageCodeError() {
        super(18009, com.zoho.livechat.android.q_2.y2, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by class, which keeps this distinct from the other q_2.y2 errors, and the
        // fixed hashCode stays consistent.
        if (this != obj) {
            return obj instanceof UnsupportedArticleLanguageCodeError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 1870242964;
    }

    @Override
    public String toString() {
        return "UnsupportedArticleLanguageCode";
    }
}
