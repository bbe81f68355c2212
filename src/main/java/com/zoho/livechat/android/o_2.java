package com.zoho.livechat.android;

/** Layout ids. */
public final class o_2 {
}
