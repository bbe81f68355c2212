/*
 * Singleton error via INSTANCE, built with 6077, q_2.I2 and null by the private constructor.
 */
package app.chat.error;

public final class MentionedDepartmentNotMappedError extends ChatError {
    public static final MentionedDepartmentNotMappedError INSTANCE = new MentionedDepartmentNotMappedError();

    private MentionedDepartmentNotMappedError() {
        super(6077, com.zoho.livechat.android.q_2.I2, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Equal to any object of this class.
        if (this != obj) {
            return obj instanceof MentionedDepartmentNotMappedError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 1123717400;
    }

    /**
     * Returns a label worded differently from the class name.
     */
    @Override
    public String toString() {
        return "MentionedDepartmentIsNotMappedToApp";
    }
}
