package ui;

import android.content.res.Resources;
import android.graphics.Typeface;

/**
 * The faces the chat views use: a regular face for text and a medium face for titles, labels and
 * actions; also the screen sizes that the views read.
 */
public final class FontManager {

    /**
     * Each face is created on the first request and the same object is returned afterwards.
     */
    private static Typeface regular;
    private static Typeface medium;

    private FontManager() {
    }

    public static Typeface getRegularTypeface() {
        if (regular == null) {
            regular = Typeface.create("sans-serif", Typeface.NORMAL);
        }
        return regular;
    }

    /**
     * The weight comes from the family name; the style stays NORMAL for both faces.
     */
    public static Typeface getMediumTypeface() {
        if (medium == null) {
            medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        return medium;
    }

    /** Titles of cards and resource cards. */
    public static Typeface getTitleTypeface() {
        return getMediumTypeface();
    }

    public static Typeface getSubtitleTypeface() {
        return getRegularTypeface();
    }

    /** Action buttons and dialog buttons. */
    public static Typeface getActionTypeface() {
        return getMediumTypeface();
    }

    /** Body text of option lists and chips. */
    public static Typeface getTextTypeface() {
        return getRegularTypeface();
    }

    /**
     * Every role below maps to one of the two cached faces, so changing a role's face changes
     * every view that reads it.
     */
    public static Typeface getPrimaryTypeface() {
        return getMediumTypeface();
    }

    public static Typeface getSecondaryTypeface() {
        return getRegularTypeface();
    }

    public static Typeface getDefaultTypeface() {
        return getRegularTypeface();
    }

    public static Typeface getTypeface() {
        return getRegularTypeface();
    }

    public static Typeface getDurationTypeface() {
        return getMediumTypeface();
    }

    public static Typeface getTimeTypeface() {
        return getRegularTypeface();
    }

    public static int dpToPx(float dp) {
        return Dimens.dpToPx(dp);
    }

    /**
     * Whole-display pixels from system metrics, not the window's size.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
