package app.chat.error;

import android.content.Context;

import androidx.annotation.StringRes;

/**
 * Base of the chat error values: a server error code with the string resource that tells it, or a
 * message given in its place.
 */
public abstract class ChatError {
    private final int code;
    @StringRes
    private final int messageRes;
    private final String message;

    protected ChatError(int code, @StringRes int messageRes, String message) {
        this.code = code;
        this.messageRes = messageRes;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * The given message, else the text of the string resource.
     */
    public String getMessage(Context context) {
        return message != null ? message : context.getString(messageRes);
    }

    /**
     * {@link #getMessage(Context)} with the application; the given message alone while there is none.
     */
    public String getMessage() {
        android.app.Application app = com.zoho.livechat.android.provider.MobilistenInitProvider.application();
        // Without an application, this is the given message, which is null when only a resource
        // was given.
        return app != null ? getMessage(app) : message;
    }
}
