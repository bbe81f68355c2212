package com.zoho.livechat.android;

/** Theme attribute ids. */
public final class j_2 {
    public static final int J = com.zoho.livechat.android.R.attr.J;
    public static final int R = com.zoho.livechat.android.R.attr.R;
    public static final int R0 = com.zoho.livechat.android.R.attr.R0;
    public static final int U0 = com.zoho.livechat.android.R.attr.U0;
    public static final int a = com.zoho.livechat.android.R.attr.a;
    public static final int b1 = com.zoho.livechat.android.R.attr.b1;
}
