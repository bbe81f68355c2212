package com.zoho.livechat.android.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the chat's audio clips over MediaPlayer, one at a time. A clip is known by its download
 * url, which keys its playback position (ms) and its progress listener.
 */
public final class AudioPlayerUtils {

    public interface AudioPlayer {
        /**
         * @param progress position in ms
         * @param isChange true while the clip plays, false once it is paused or stopped
         */
        void onProgress(int progress, boolean isChange);
    }

    private static final long PROGRESS_INTERVAL = 200;
    /**
     * Progress ticks run on the main thread; notifications from toggle run on its caller's thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Positions and listeners, keyed by url, are never removed here; a url's listener stays until
     * another is registered for it.
     */
    private static final Map<String, Integer> progressMap = new HashMap<>();
    private static final Map<String, AudioPlayer> players = new HashMap<>();

    private static MediaPlayer mediaPlayer;
    private static String currentUrl;

    private static final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The updater stops rescheduling once the clip is paused or released, so only one
            // chain of ticks runs.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                notifyProgress(currentUrl, mediaPlayer.getCurrentPosition(), true);
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private AudioPlayerUtils() {
    }

    /**
     * An unknown url gives 0.
     */
    public static synchronized int getProgress(String url) {
        Integer progress = progressMap.get(url);
        return progress == null ? 0 : progress;
    }

    /**
     * Stores the position; a clip that is playing jumps to it.
     */
    public static void setProgress(String url, int progress) {
        synchronized (AudioPlayerUtils.class) {
            progressMap.put(url, progress);
        }
        // A paused or other clip does not seek; its stored position is used on its next start from
        // a negative position.
        if (url != null && url.equals(currentUrl) && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(progress);
        }
    }

    public static synchronized void registerListener(String url, AudioPlayer audioPlayer) {
        players.put(url, audioPlayer);
    }

    public static synchronized AudioPlayer getPlayer(String url) {
        return players.get(url);
    }

    static boolean isPlaying(String url) {
        return url != null && url.equals(currentUrl) && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    static String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Pauses the clip while it plays; otherwise plays the file from the given position in ms, or
     * from the clip's stored position when the given one is negative. Another clip is stopped
     * first, keeping its position.
     */
    static void toggle(String url, String path, int position) {
        // When the same clip is paused, it falls through and resumes on the prepared player.
        if (url.equals(currentUrl) && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                handler.removeCallbacks(progressUpdater);
                notifyProgress(url, mediaPlayer.getCurrentPosition(), false);
                return;
            }
        } else {
            if (mediaPlayer != null) {
                String playing = currentUrl;
                // The position is read before release, since a released player cannot report it.
                int playedTo = mediaPlayer.getCurrentPosition();
                release();
                // The previous clip's listener learns it stopped, and its position is kept for a
                // later resume.
                notifyProgress(playing, playedTo, false);
            }
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
            } catch (Exception e) {
                LiveChatUtil.log(e);
                release();
                return;
            }
            // Set only after prepare succeeds.
            currentUrl = url;
            mediaPlayer.setOnCompletionListener(player -> {
                // On completion the stored position becomes 0, so the next play starts from the
                // beginning.
                release();
                notifyProgress(url, 0, false);
            });
        }
        // For example, -1 with a stored 12000 starts at 12000 ms; a start of 0 or at or past the
        // duration does not seek, so a resumed clip continues from where it paused.
        int start = position >= 0 ? position : getProgress(url);
        if (start > 0 && start < mediaPlayer.getDuration()) {
            mediaPlayer.seekTo(start);
        }
        mediaPlayer.start();
        notifyProgress(url, mediaPlayer.getCurrentPosition(), true);
        // Pending ticks are removed before posting, so a resumed clip has one chain.
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, PROGRESS_INTERVAL);
    }

    /**
     * Clearing currentUrl makes isPlaying false for every url.
     */
    private static void release() {
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        currentUrl = null;
    }

    private static void notifyProgress(String url, int progress, boolean playing) {
        synchronized (AudioPlayerUtils.class) {
            // The position is stored even when no listener is registered.
            progressMap.put(url, progress);
        }
        // The listener is called outside the lock.
        AudioPlayer audioPlayer = getPlayer(url);
        if (audioPlayer != null) {
            audioPlayer.onProgress(progress, playing);
        }
    }
}
