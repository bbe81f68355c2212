package com.zoho.livechat.android;

/** Drawable ids. */
public final class m_2 {
    public static final int i3 = R.drawable.i3;
    public static final int e3 = R.drawable.e3;
}
