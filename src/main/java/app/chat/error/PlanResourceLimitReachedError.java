/*
 * Singleton error via INSTANCE with 1017, q_2.M2 and null, the same arguments and label as
 * ResourceLimitReachedError.
 */
package app.chat.error;

public final class PlanResourceLimitReachedError extends ChatError {
    public static final PlanResourceLimitReachedError INSTANCE = new PlanResourceLimitReachedError();

    private PlanResourceLimitReachedError() {
        super(1017, com.zoho.livechat.android.q_2.M2, null);
    }

    @Override
    public boolean equals(Object obj) {
        // Because equality checks the class, this never equals ResourceLimitReachedError despite
        // identical content.
        if (this != obj) {
            return obj instanceof PlanResourceLimitReachedError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -1318161428;
    }

    @Override
    public String toString() {
        return "ResourceLimitReachedForCurrentPlan";
    }
}
