/*
 * Singleton error via INSTANCE, built with 6150, q_2.H2 and null by the private constructor.
 */
package app.chat.error;

public final class UnableToCreateConversationOutsideBusinessHoursError extends ChatError {
    public static final UnableToCreateConversationOutsideBusinessHoursError INSTANCE = new UnableToCreateConversationOutsideBusinessHoursError();

    private UnableToCreateConversationOutsideBusinessHoursError() {
        super(6150, com.zoho.livechat.android.q_2.H2, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends on the class alone, matching the constant hashCode.
        if (this != obj) {
            return obj instanceof UnableToCreateConversationOutsideBusinessHoursError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -1042675193;
    }

    /**
     * The label is far longer than the class name and mentions the embed being hidden.
     */
    @Override
    public String toString() {
        return "UnableToCreateConversationSinceTheEmbedIsHiddenOutsideTheBusinessHours";
    }
}
