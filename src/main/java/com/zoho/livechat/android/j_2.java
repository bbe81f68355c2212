package com.zoho.livechat.android;

/** Theme attribute ids. */
public final class j_2 {
}
