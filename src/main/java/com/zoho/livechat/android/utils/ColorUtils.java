package com.zoho.livechat.android.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.zoho.livechat.android.R;

/**
 * Colours of the chat views: theme attributes resolved against the view's theme, and the plain
 * shapes the cards are painted with.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * The colour behind a theme attribute (R.attr, android.R.attr) or a colour resource (R.color).
     * An attribute the theme does not set gives transparent.
     */
    public static int resolveColor(Context context, int id) {
        // An id that names no resource makes getResourceTypeName throw
        // Resources.NotFoundException. A colour resource is read directly, because
        // obtainStyledAttributes only resolves theme attributes.
        if ("color".equals(context.getResources().getResourceTypeName(id))) {
            return ContextCompat.getColor(context, id);
        }
        TypedArray array = context.obtainStyledAttributes(new int[]{id});
        try {
            return array.getColor(0, Color.TRANSPARENT);
        } finally {
            // Recycled in finally, so the array goes back even when getColor throws on an
            // attribute that is not a colour.
            array.recycle();
        }
    }

    /** The theme's accent colour (colorAccent), e.g. for loading spinners. */
    public static int resolveColor(Context context) {
        return resolveColor(context, androidx.appcompat.R.attr.colorAccent);
    }

    /** The colour with its alpha set to the value given, from 0 (clear) to 255 (opaque). */
    public static int applyAlpha(int color, int alpha) {
        // The colour's own alpha is dropped and only its red, green and blue are kept.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * A shape (GradientDrawable.RECTANGLE 0, OVAL 1) filled with the colour, with rounded corners
     * of the radius in pixels and, when strokeWidth is above 0, a stroke of that colour.
     */
    public static GradientDrawable createBackground(int shape, int color, float radius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = createShapeDrawable(shape, color);
        // GradientDrawable uses the corner radius only for RECTANGLE, so an OVAL ignores it.
        drawable.setCornerRadius(radius);
        // A width of 0 or less gives no stroke, and strokeColor is then unused.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    public static GradientDrawable createBackground(int shape, int color) {
        return createShapeDrawable(shape, color);
    }

    public static GradientDrawable createShapeDrawable(int shape, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(color);
        return drawable;
    }

    /** The colour with its alpha set to the percentage given, e.g. 54 gives 54% opacity. */
    public static int withAlpha(int color, int alphaPercent) {
        // The division is done in float so it does not truncate, and the result is rounded. For
        // example, 54 gives 255 * 54 / 100 = 137.7, so 138; 100 gives 255 and 0 gives 0.
        return applyAlpha(color, Math.round(255 * alphaPercent / 100f));
    }

    /** Text colour for labels on the accent (submit buttons). */
    public static int getTextColor(Context context) {
        return resolveColor(context, com.google.android.material.R.attr.colorOnPrimary);
    }

    /** The theme's name ("DARK" for the dark chat theme), from its siq_theme_name attribute. */
    public static String getThemeName(Context context) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, a reference to a string is followed. A theme without the
        // attribute, or with a value that is not a string, gives "LIGHT".
        if (context.getTheme().resolveAttribute(R.attr.siq_theme_name, value, true) && value.string != null) {
            return value.string.toString();
        }
        return "LIGHT";
    }

    /** The typing indicator style of the theme: 1 shows the "typing" label beside the dots. */
    public static int getIndicatorStyle(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[]{R.attr.siq_typing_indicator_style});
        try {
            // A theme that does not set the style gives 0.
            return array.getInt(0, 0);
        } finally {
            array.recycle();
        }
    }
}
