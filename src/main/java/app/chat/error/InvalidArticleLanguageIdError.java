/*
 * Singleton error via INSTANCE, built with 18008, q_2.y2 and null; InvalidLanguageCodeError and
 * UnsupportedArticleLanguageCodeError share q_2.y2 with 6102 and 18009.
 */
package app.chat.error;

public final class InvalidArticleLanguageIdError extends ChatError {
    public static final InvalidArticleLanguageIdError INSTANCE = new InvalidArticleLanguageIdError();

    private InvalidArticleLanguageIdError() {
        super(18008, com.zoho.livechat.android.q_2.y2, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only to instances of this class.
        if (this != obj) {
            return obj instanceof InvalidArticleLanguageIdError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -1063803648;
    }

    @Override
    public String toString() {
        return "InvalidArticleLanguageId";
    }
}
