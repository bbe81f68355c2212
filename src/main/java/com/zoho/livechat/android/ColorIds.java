package com.zoho.livechat.android;

/** Colour ids. */
public final class ColorIds {
}
