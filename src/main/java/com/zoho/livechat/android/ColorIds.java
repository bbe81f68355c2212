package com.zoho.livechat.android;

/** Colour ids. */
public final class ColorIds {
    public static final int colorSubmitButton = R.attr.colorSubmitButton;
    public static final int colorSliderBackground = R.attr.colorSliderBackground;
    public static final int colorSliderAccent = R.attr.colorSliderAccent;
    public static final int colorCardSurface = R.attr.colorCardSurface;
    public static final int colorStarActive = R.attr.colorStarActive;
    public static final int colorStarInactive = R.attr.colorStarInactive;
}
