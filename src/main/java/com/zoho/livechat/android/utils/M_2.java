package com.zoho.livechat.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Colour helpers under their short names: the cards call these, ColorUtils does the work.
 */
public final class M_2 {

    private M_2() {
    }

    /** Tint of the icons on the chat cards (the theme's secondary text colour). */
    public static int a(Context context) {
        return e(context, android.R.attr.textColorSecondary);
    }

    /** A filled shape (shape 1 is an oval). */
    public static Drawable c(int shape, int color) {
        return ColorUtils.createBackground(shape, color);
    }

    /** A filled shape with rounded corners and an optional stroke. */
    public static Drawable d(int shape, int color, float radius, int strokeWidth, int strokeColor) {
        return ColorUtils.createBackground(shape, color, radius, strokeWidth, strokeColor);
    }

    /** The colour behind a theme attribute. */
    public static int e(Context context, int attr) {
        return ColorUtils.resolveColor(context, attr);
    }
}
