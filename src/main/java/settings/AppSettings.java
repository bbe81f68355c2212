package settings;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, kept in the application's shared preferences. It holds the chat server's
 * base URL: the host app (or a test) sets it; there is no built-in address.
 */
public final class AppSettings {

    private static final String PREFERENCES = "salesiq_app_settings";
    private static final String KEY_BASE_URL = "chat_server_base_url";

    private static volatile AppSettings instance;

    private final Application application;
    private final SharedPreferences preferences;

    private AppSettings(Application application) {
        this.application = application;
        this.preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns the application's one settings instance, made on the first call.
     */
    public static AppSettings create(Application application) {
        // An Application other than the stored one replaces the instance instead of reusing
        // preferences bound to the earlier one.
        if (instance == null || instance.application != application) {
            // Checked again under the lock so threads racing on the first call build one instance;
            // volatile publishes it fully to other threads.
            synchronized (AppSettings.class) {
                if (instance == null || instance.application != application) {
                    instance = new AppSettings(application);
                }
            }
        }
        return instance;
    }

    /**
     * The chat server's base URL without a trailing slash, or null when none is set.
     */
    public String getBaseUrl() {
        return preferences.getString(KEY_BASE_URL, null);
    }

    public void setBaseUrl(String baseUrl) {
        String value = baseUrl;
        // Strips every trailing slash, e.g. "a//" becomes "a"; "/" alone becomes "" and null is
        // stored as null.
        while (value != null && value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        // apply() writes to disk in the background, but getBaseUrl sees the new value at once
        // through the in-memory copy.
        preferences.edit().putString(KEY_BASE_URL, value).apply();
    }
}
