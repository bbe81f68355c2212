package api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.zoho.livechat.android.provider.MobilistenInitProvider;

import settings.AppSettings;

/**
 * The chat server's addresses, all built on the base URL held in {@link AppSettings}.
 */
public final class ApiUrls {

    private ApiUrls() {
    }

    /**
     * The chat server's base URL from the application's settings.
     *
     * @throws IllegalStateException when the application is not yet known or no base URL is set
     */
    public static String getBaseUrl() {
        if (MobilistenInitProvider.getApplication() == null) {
            throw new IllegalStateException("The application is not yet set (MobilistenInitProvider)");
        }
        // The base URL is read on every call, so a change in the settings applies to the next URL
        // built.
        String baseUrl = com.zoho.livechat.android.modules.messages.ui.viewmodels.AppSettingsProviderKt.getAppSettingsProvider().invoke().getBaseUrl();
        if (baseUrl == null || baseUrl.isEmpty()) {
            throw new IllegalStateException("The chat server's base URL is not set (AppSettings.setBaseUrl)");
        }
        return baseUrl;
    }

    /**
     * The avatar image of a user (operator, bot or article author).
     *
     * @param userId    the user's id
     * @param original  true for the full-size image, false for the thumbnail
     */
    public static String getAvatarUrl(String userId, boolean original) {
        // An empty query gives the full-size image. Only the thumbnail adds a query string.
        return getBaseUrl() + "/visitor/v2/avatars/" + encode(userId) + (original ? "" : "?thumbnail=true");
    }

    /**
     * URL-encodes one path segment or query value (UTF-8).
     */
    public static String encode(String value) {
        try {
            // URLEncoder uses form encoding, which turns a space into "+". A literal "+" is
            // already "%2B" at that point, so only spaces become "%20". For example, "a b+c" gives
            // "a%20b%2Bc". A null value encodes as an empty segment.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
