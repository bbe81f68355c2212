package com.zoho.livechat.android;

/** View ids. */
public final class n_2 {
    public static final int v = R.id.v;
}
