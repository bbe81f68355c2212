package com.zoho.livechat.android;

/** Drawable ids. */
public final class DrawableIds {
}
