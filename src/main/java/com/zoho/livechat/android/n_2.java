package com.zoho.livechat.android;

/** View ids. */
public final class n_2 {
    public static final int Z2 = R.id.Z2;
    public static final int P1 = R.id.P1;
    public static final int W1 = R.id.W1;
    public static final int X1 = R.id.X1;
    public static final int j2 = R.id.j2;
    public static final int Y1 = R.id.Y1;
    public static final int h5 = R.id.h5;
    public static final int f3 = R.id.f3;
    public static final int E2 = R.id.E2;
    public static final int D2 = R.id.D2;
    public static final int G1 = R.id.G1;
    public static final int C2 = R.id.C2;
    public static final int F1 = R.id.F1;
    public static final int F2 = R.id.F2;
    public static final int H1 = R.id.H1;
    public static final int H8 = R.id.H8;
    public static final int l2 = R.id.l2;
    public static final int m2 = R.id.m2;
    public static final int l5 = R.id.l5;
    public static final int B1 = R.id.B1;
    public static final int D1 = R.id.D1;
    public static final int C1 = R.id.C1;
    public static final int Z1 = R.id.Z1;
    public static final int a2 = R.id.a2;
    public static final int k2 = R.id.k2;
    public static final int i5 = R.id.i5;
}
