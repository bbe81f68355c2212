package ui;

import android.content.res.Resources;

/**
 * Size conversions for views built in code.
 */
public final class Dimens {

    private Dimens() {
    }

    /** Density-independent pixels to whole pixels, rounded, e.g. 4dp is 12px at 3x density. */
    public static int dpToPx(float dp) {
        // Uses the system display density, not a context's, so per-context configuration overrides
        // are not applied.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
