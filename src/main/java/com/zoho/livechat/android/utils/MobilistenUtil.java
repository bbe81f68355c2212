package com.zoho.livechat.android.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zoho.livechat.android.provider.MobilistenInitProvider;

import java.util.Locale;

public class MobilistenUtil {

    /** Shows a short toast on the main thread; nothing without an application or a text. */
    public static void showToast(String message) {
        final Application app = MobilistenInitProvider.application();
        if (app == null || TextUtils.isEmpty(message)) {
            return;
        }
        // The toast is posted to the main looper, so this can be called from any thread.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, message, Toast.LENGTH_SHORT).show());
    }

    public static boolean isRtl() {
        // The direction comes from the default locale, not from any view's layout direction.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
