package app.chat.error;

/**
 * Singleton error with code 6077, used when the named department is not mapped to the app.
 */
public final class MentionedDepartmentNotMappedError extends ChatError {
    public static final MentionedDepartmentNotMappedError INSTANCE = new MentionedDepartmentNotMappedError();

    private MentionedDepartmentNotMappedError() {
        super(6077, com.zoho.livechat.android.q_2.I2, null);
    }

    /**
     * Equality is by type alone, so any instance equals the singleton and hashes the same.
     */
    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this != obj) {
            return obj instanceof MentionedDepartmentNotMappedError;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        return 1123717400;
    }

    @Override // java.lang.Object
    public String toString() {
        return "MentionedDepartmentIsNotMappedToApp";
    }
}
