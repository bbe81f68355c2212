/*
 * Copies three layout resource ids from R.layout into public constants of the same names.
 */
package com.zoho.livechat.android;

/** Layout ids. */
public final class o_2 {
    public static final int l = R.layout.l;
    public static final int M0 = R.layout.M0;
    public static final int U = R.layout.U;
}
