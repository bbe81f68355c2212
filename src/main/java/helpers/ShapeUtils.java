package helpers;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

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
        // GONE takes no space in the layout, unlike INVISIBLE.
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
            // radii must hold eight values, an x and y radius per corner: top-left, top-right,
            // bottom-right, bottom-left.
            drawable.setCornerRadii(radii);
        } else if (radius != null) {
            // With both radii and radius null the corners stay square.
            drawable.setCornerRadius(radius);
        }
        view.setBackground(drawable);
    }

    /**
     * Clips the image view to a rounded rectangle: with the eight corner radii given (px), else
     * every corner rounded by radius (px).
     */
    public static void setRoundedCorners(ImageView view, float[] radii, int radius) {
        GradientDrawable shape = new GradientDrawable();
        // The fill is transparent so the shape only defines the outline; the image is drawn over
        // it.
        shape.setColor(Color.TRANSPARENT);
        if (radii != null) {
            shape.setCornerRadii(radii);
        } else {
            shape.setCornerRadius(radius);
        }
        view.setBackground(shape);
        // The image is clipped to the outline of the rounded background. A radius of 0 leaves the
        // image square.
        view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        view.setClipToOutline(true);
    }

    /** Removes the view's background. */
    public static void resetBackground(View view) {
        view.setBackground(null);
    }
}
