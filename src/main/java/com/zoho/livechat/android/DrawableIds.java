/*
 * Gathers drawable resource ids as constants, so other code can name them through this class. Each
 * field holds the id of the drawable with the same name in R.drawable, not the image itself. The
 * image must still be loaded from that id through a Context or Resources.
 */
package com.zoho.livechat.android;

/** Drawable ids. */
public final class DrawableIds {
    public static final int status_sending = R.drawable.status_sending;
    public static final int status_sent = R.drawable.status_sent;
    public static final int status_read = R.drawable.status_read;
    public static final int status_failed = R.drawable.status_failed;
    public static final int download = R.drawable.download;
    public static final int audioPause = R.drawable.audioPause;
    public static final int audioPlay = R.drawable.audioPlay;
    /**
     * Dark and light placeholders come as separate ids, and the caller picks which one to use.
     */
    public static final int avatar_placeholder_dark = R.drawable.avatar_placeholder_dark;
    public static final int avatar_placeholder_light = R.drawable.avatar_placeholder_light;
    public static final int dialogBackground = R.drawable.dialogBackground;
    public static final int uploadFailed = R.drawable.uploadFailed;
    public static final int star = R.drawable.star;
}
