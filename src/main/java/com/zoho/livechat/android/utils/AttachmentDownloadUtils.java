package com.zoho.livechat.android.utils;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one downloaded audio clip at a time over MediaPlayer. A clip is known by its download url;
 * its position and listener live in AudioPlayerUtils.
 */
public final class AttachmentDownloadUtils {
    private static final long PROGRESS_INTERVAL = 200;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static MediaPlayer mediaPlayer;
    private static String currentUrl;

    private static final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                AudioPlayerUtils.notifyProgress(currentUrl, mediaPlayer.getCurrentPosition(), true);
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private AttachmentDownloadUtils() {
    }

    /**
     * True unless the clip of this url is playing now.
     */
    public static boolean isIdle(String url) {
        return url == null || !url.equals(currentUrl) || mediaPlayer == null || !mediaPlayer.isPlaying();
    }

    public static String getCurrentAudioUrl() {
        return currentUrl;
    }

    /**
     * Pauses the clip of this url while it plays; otherwise plays it from the given position in ms,
     * or from its stored position when the given one is negative. Another clip that plays is
     * stopped first.
     */
    public static void togglePlayback(String messageId, String url, Uri uri, int position) {
        if (url.equals(currentUrl) && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                handler.removeCallbacks(progressUpdater);
                AudioPlayerUtils.notifyProgress(url, mediaPlayer.getCurrentPosition(), false);
                return;
            }
        } else {
            stop();
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(uri.getPath());
                mediaPlayer.prepare();
            } catch (Exception e) {
                LiveChatUtil.log(e);
                release();
                return;
            }
            currentUrl = url;
            mediaPlayer.setOnCompletionListener(player -> onCompleted());
        }
        int start = position >= 0 ? position : AudioPlayerUtils.getProgress(url);
        if (start > 0 && start < mediaPlayer.getDuration()) {
            mediaPlayer.seekTo(start);
        }
        mediaPlayer.start();
        AudioPlayerUtils.notifyProgress(url, mediaPlayer.getCurrentPosition(), true);
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, PROGRESS_INTERVAL);
    }

    static void seekTo(String url, int position) {
        if (url != null && url.equals(currentUrl) && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(position);
        }
    }

    // Stops the clip that plays or is paused, keeping its position.
    private static void stop() {
        if (mediaPlayer != null) {
            String url = currentUrl;
            int position = mediaPlayer.getCurrentPosition();
            release();
            AudioPlayerUtils.notifyProgress(url, position, false);
        }
    }

    private static void onCompleted() {
        String url = currentUrl;
        release();
        AudioPlayerUtils.notifyProgress(url, 0, false);
    }

    private static void release() {
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        currentUrl = null;
    }
}
