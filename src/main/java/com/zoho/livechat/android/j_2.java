/*
 * Copies theme attribute ids from R.attr, one field for each entry with the same name. Each value
 * is read once, when the class is first initialized. The field holds an attribute id, not a
 * colour, size or drawable. Its value under the current theme has to be resolved through a themed
 * Context, for example with Theme.resolveAttribute or obtainStyledAttributes. The meaning of each
 * attribute is defined in the resources, not here.
 */
package com.zoho.livechat.android;

/** Theme attribute ids. */
public final class j_2 {
    /**
     * The fields are grouped by case and not by use; their order has no effect on any value.
     */
    public static final int B0 = com.zoho.livechat.android.R.attr.B0;
    public static final int S0 = com.zoho.livechat.android.R.attr.S0;
    public static final int Y1 = com.zoho.livechat.android.R.attr.Y1;
    public static final int a1 = com.zoho.livechat.android.R.attr.a1;
    public static final int c1 = com.zoho.livechat.android.R.attr.c1;
    public static final int d0 = com.zoho.livechat.android.R.attr.d0;
    public static final int e0 = com.zoho.livechat.android.R.attr.e0;
    public static final int k = com.zoho.livechat.android.R.attr.k;
    public static final int n0 = com.zoho.livechat.android.R.attr.n0;
    public static final int o0 = com.zoho.livechat.android.R.attr.o0;
    public static final int p0 = com.zoho.livechat.android.R.attr.p0;
    public static final int q0 = com.zoho.livechat.android.R.attr.q0;
    public static final int r0 = com.zoho.livechat.android.R.attr.r0;
    public static final int s0 = com.zoho.livechat.android.R.attr.s0;
    public static final int t0 = com.zoho.livechat.android.R.attr.t0;
    public static final int u0 = com.zoho.livechat.android.R.attr.u0;
    public static final int v0 = com.zoho.livechat.android.R.attr.v0;
    public static final int w0 = com.zoho.livechat.android.R.attr.w0;
    public static final int x0 = com.zoho.livechat.android.R.attr.x0;
    public static final int y0 = com.zoho.livechat.android.R.attr.y0;
    public static final int J = com.zoho.livechat.android.R.attr.J;
    public static final int R = com.zoho.livechat.android.R.attr.R;
    public static final int R0 = com.zoho.livechat.android.R.attr.R0;
    public static final int U0 = com.zoho.livechat.android.R.attr.U0;
    public static final int a = com.zoho.livechat.android.R.attr.a;
    public static final int b1 = com.zoho.livechat.android.R.attr.b1;
}
