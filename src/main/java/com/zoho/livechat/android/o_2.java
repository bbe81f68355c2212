package com.zoho.livechat.android;

/** Layout ids. */
public final class o_2 {
    public static final int l = R.layout.l;
}
