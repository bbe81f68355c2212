package com.zoho.livechat.android;

/** View ids. */
public final class ViewIds {
}
