package com.zoho.livechat.android;

/** String ids. */
public final class StringIds {
}
