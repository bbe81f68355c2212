package com.zoho.livechat.android.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Playback position (ms) and progress listener of each audio clip, keyed by the clip's download
 * url. AttachmentDownloadUtils plays the clips over MediaPlayer.
 */
public final class AudioPlayerUtils {

    public interface AudioPlayer {
        /**
         * @param progress position in ms
         * @param isChange true while the clip plays, false once it is paused or stopped
         */
        void onProgress(int progress, boolean isChange);
    }

    private static final Map<String, Integer> progressMap = new HashMap<>();
    private static final Map<String, AudioPlayer> players = new HashMap<>();

    private AudioPlayerUtils() {
    }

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
        AttachmentDownloadUtils.seekTo(url, progress);
    }

    public static synchronized void registerListener(String url, AudioPlayer audioPlayer) {
        players.put(url, audioPlayer);
    }

    public static synchronized AudioPlayer getPlayer(String url) {
        return players.get(url);
    }

    static void notifyProgress(String url, int progress, boolean playing) {
        synchronized (AudioPlayerUtils.class) {
            progressMap.put(url, progress);
        }
        AudioPlayer audioPlayer = getPlayer(url);
        if (audioPlayer != null) {
            audioPlayer.onProgress(progress, playing);
        }
    }
}
