package helpers;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Shows, hides and paints the chat views built in code.
 */
public final class ShapeUtils {

    private ShapeUtils() {
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Paints the view with a rectangle of the colour: with the eight corner radii given (px),
     * else every corner rounded by radius (px), else square.
     */
    public static void applyRoundedBackground(View view, float[] radii, Integer radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        if (radii != null) {
            drawable.setCornerRadii(radii);
        } else if (radius != null) {
            drawable.setCornerRadius(radius);
        }
        view.setBackground(drawable);
    }

    /** Removes the view's background. */
    public static void resetBackground(View view) {
        view.setBackground(null);
    }
}
