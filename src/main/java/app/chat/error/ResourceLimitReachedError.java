/*
 * Singleton error in INSTANCE, built with 1017, q_2.M2 and null, exactly like
 * PlanResourceLimitReachedError.
 */
package app.chat.error;

public final class ResourceLimitReachedError extends ChatError {
    public static final ResourceLimitReachedError INSTANCE = new ResourceLimitReachedError();

    private ResourceLimitReachedError() {
        super(1017, com.zoho.livechat.android.q_2.M2, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return obj instanceof ResourceLimitReachedError;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Its constant differs from PlanResourceLimitReachedError's, in line with the two being
        // unequal.
        return 2099077227;
    }

    @Override
    public String toString() {
        return "ResourceLimitReachedForCurrentPlan";
    }
}
