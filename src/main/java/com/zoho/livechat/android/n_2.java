package com.zoho.livechat.android;

/** View ids. */
public final class n_2 {
}
