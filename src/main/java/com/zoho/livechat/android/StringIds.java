package com.zoho.livechat.android;

/** String ids. */
public final class StringIds {
    public static final int message_text_format = R.string.message_text_format;
}
