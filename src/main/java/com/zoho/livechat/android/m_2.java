/*
 * Copies drawable ids from R.drawable, each field taking the id of the entry with the same name.
 */
package com.zoho.livechat.android;

/** Drawable ids. */
public final class m_2 {
    public static final int d3 = R.drawable.d3;
    public static final int t1 = R.drawable.t1;
    public static final int w = R.drawable.w;
    public static final int y0 = R.drawable.y0;
    public static final int i3 = R.drawable.i3;
    public static final int e3 = R.drawable.e3;
}
