package com.zoho.livechat.android.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The file transfers of chat messages, one at a time per message: a download fetches the file
 * from the chat server into the SDK's folder of app files.
 */
public class UploadManager {
    private static volatile UploadManager instance;

    private final Set<String> transfers = ConcurrentHashMap.newKeySet();
    private final ExecutorService executor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "file-transfer");
        thread.setDaemon(true);
        return thread;
    });

    private UploadManager() {
    }

    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * True while a transfer for the message runs.
     */
    public boolean isInProgress(String messageId) {
        return messageId != null && transfers.contains(messageId);
    }

    /**
     * Downloads the file at the url into the file of that name; nothing when a transfer for the
     * message already runs.
     */
    public void startDownload(String chatId, String messageId, String url, String fileName, long size) {
        if (!transfers.add(messageId)) {
            return;
        }
        executor.execute(() -> {
            try {
                download(url, FileStorageUtil.getFileFromDisk(fileName));
            } catch (Exception e) {
                LiveChatUtil.log(e);
            } finally {
                transfers.remove(messageId);
            }
        });
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            File partial = new File(file.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            if (!partial.renameTo(file)) {
                throw new IOException("cannot move " + partial + " to " + file);
            }
        } finally {
            connection.disconnect();
        }
    }
}
