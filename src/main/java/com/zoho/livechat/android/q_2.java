/*
 * Copies string resource ids from the generated R class into public static final ints of the same
 * names, so other code reaches them through this class.
 */
package com.zoho.livechat.android;

/** String resource ids. */
public final class q_2 {
    /**
     * Each constant takes the value of the R.string field with the same name; renaming or removing
     * that string resource makes this line fail to compile.
     */
    public static final int E2 = R.string.E2;
    public static final int F2 = R.string.F2;
    public static final int G2 = R.string.G2;
    public static final int H2 = R.string.H2;
    public static final int I2 = R.string.I2;
    public static final int J2 = R.string.J2;
    public static final int K2 = R.string.K2;
    public static final int L2 = R.string.L2;
    public static final int M2 = R.string.M2;
    public static final int N2 = R.string.N2;
    public static final int Y2 = R.string.Y2;
    public static final int g3 = R.string.g3;
    public static final int h3 = R.string.h3;
    public static final int i3 = R.string.i3;
    public static final int j3 = R.string.j3;
    public static final int k3 = R.string.k3;
    public static final int s2 = R.string.s2;
    public static final int v2 = R.string.v2;
    public static final int x2 = R.string.x2;
    public static final int x3 = R.string.x3;
    public static final int y2 = R.string.y2;
    public static final int I0 = R.string.I0;
    public static final int u0 = R.string.u0;
    public static final int o1 = R.string.o1;
    public static final int b2 = R.string.b2;
    public static final int f2 = R.string.f2;
    public static final int r1 = R.string.r1;
}
