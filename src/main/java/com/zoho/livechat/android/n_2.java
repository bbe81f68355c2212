package com.zoho.livechat.android;

/** View ids. */
public final class n_2 {
    public static final int v = R.id.v;
    public static final int A0 = R.id.A0;
    public static final int B0 = R.id.B0;
    public static final int C0 = R.id.C0;
    public static final int D = R.id.D;
    public static final int D0 = R.id.D0;
    public static final int E0 = R.id.E0;
    public static final int F0 = R.id.F0;
    public static final int I8 = R.id.I8;
    public static final int K2 = R.id.K2;
    public static final int L0 = R.id.L0;
    public static final int M2 = R.id.M2;
    public static final int M4 = R.id.M4;
    public static final int S1 = R.id.S1;
    public static final int S4 = R.id.S4;
    public static final int T2 = R.id.T2;
    public static final int W2 = R.id.W2;
    public static final int b6 = R.id.b6;
    public static final int c3 = R.id.c3;
    public static final int m3 = R.id.m3;
    public static final int n3 = R.id.n3;
    public static final int o3 = R.id.o3;
    public static final int p1 = R.id.p1;
    public static final int p3 = R.id.p3;
    public static final int q3 = R.id.q3;
    public static final int r1 = R.id.r1;
    public static final int r3 = R.id.r3;
    public static final int s1 = R.id.s1;
    public static final int t1 = R.id.t1;
    public static final int u0 = R.id.u0;
    public static final int u1 = R.id.u1;
    public static final int v0 = R.id.v0;
    public static final int v1 = R.id.v1;
    public static final int w0 = R.id.w0;
    public static final int x0 = R.id.x0;
    public static final int y0 = R.id.y0;
    public static final int z0 = R.id.z0;
}
