package com.zoho.livechat.android.utils;

import android.net.Uri;

/**
 * The playback state of downloaded audio attachments, as the audio card asks for it; the clips
 * play through AudioPlayerUtils.
 */
public final class AttachmentDownloadUtils {

    private AttachmentDownloadUtils() {
    }

    /**
     * True unless the clip of this url is playing now.
     */
    public static boolean isIdle(String url) {
        // A null url gives true.
        return !AudioPlayerUtils.isPlaying(url);
    }

    public static String getCurrentAudioUrl() {
        return AudioPlayerUtils.getCurrentUrl();
    }

    /**
     * Pauses the clip of this url while it plays; otherwise plays its downloaded file from the
     * position in ms (its stored position when negative).
     */
    public static void togglePlayback(String messageId, String url, Uri uri, int position) {
        // Only the uri's path goes to the player, so the uri must name a local file.
        AudioPlayerUtils.toggle(url, uri.getPath(), position);
    }
}
