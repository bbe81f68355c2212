package com.zoho.livechat.android.utils;

import android.app.Application;

import com.zoho.livechat.android.provider.MobilistenInitProvider;

import java.io.File;

public class FileStorageUtil {

    /** The file of that name in the SDK's folder of the app's files (made when missing). */
    public static File getFileFromDisk(String fileName) {
        // The application must be set, or getFilesDir throws NullPointerException.
        Application app = MobilistenInitProvider.application();
        File dir = new File(app.getFilesDir(), "mobilisten");
        // The result is ignored; it is false when the folder already exists.
        dir.mkdirs();
        return new File(dir, fileName);
    }
}
