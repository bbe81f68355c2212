package com.zoho.livechat.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.models.VisitorChat;
import com.zoho.livechat.android.provider.MobilistenInitProvider;

import conversationsdata.ConversationsRepository;

public class LiveChatUtil {

    private static final String TAG = "LiveChat";

    public static void log(Throwable t) {
        // getMessage() can be null, so String.valueOf logs "null" in its place.
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    /** The SDK's own preferences (screen name, app id, visitor settings); null before the app is set. */
    public static SharedPreferences getPreferences() {
        Application app = MobilistenInitProvider.application();
        return app == null ? null : app.getSharedPreferences("siq_session", Context.MODE_PRIVATE);
    }

    public static String getScreenName() {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? null : prefs.getString("screenname", null);
    }

    public static boolean canShowOperatorImageInChat() {
        SharedPreferences prefs = getPreferences();
        // Without preferences this gives true, the same as the stored default.
        return prefs == null || prefs.getBoolean("show_operator_image", true);
    }

    /** The value as text; "" for null. */
    public static String getString(Object value) {
        return value == null ? "" : value.toString();
    }

    /** The value as a long; 0 when it is not a number. */
    public static long getLong(Object value) {
        try {
            // A Number is truncated, so 3.9 gives 3. Text is trimmed first, so " 12 " gives 12.
            // Text like "3.9", or null, gives 0.
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(getString(value).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The value as an int; 0 when it is not a number. */
    public static int getInteger(Object value) {
        // The cast keeps the low 32 bits, so a long above Integer.MAX_VALUE wraps around.
        return (int) getLong(value);
    }

    public static String unescapeHtml(String text) {
        // Html.fromHtml drops tags as well as decoding entities: "a &amp; <b>b</b>" gives "a & b".
        return text == null ? null : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /** A copy of the drawable tinted with the colour. */
    public static Drawable changeDrawableColor(Context context, int drawableRes, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        // mutate() gives the drawable its own state, so the tint does not spread to other
        // drawables of the same resource.
        drawable = drawable.mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public static boolean isActivityLive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Opens the url in the app that handles it. */
    public static void openUrl(String url) {
        Application app = MobilistenInitProvider.application();
        if (app != null && url != null) {
            handleUri(app, url);
        }
    }

    public static void handleUri(Context context, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            log(e);
        }
    }

    public static void showKeyboard(View view) {
        // The view takes focus before the keyboard is asked for, since showSoftInput acts on the
        // focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void applySelectableItemBackground(View view) {
        TypedArray a = view.getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        // A theme without the attribute gives id 0, and setBackgroundResource(0) then removes the
        // background.
        view.setBackgroundResource(a.getResourceId(0, 0));
        a.recycle();
    }

    public static String getAppID() {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? null : prefs.getString("app_id", null);
    }

    /** The stored chat whose chat id or conversation id is the id. */
    public static SalesIQChat getChatWithAnyId(String id) {
        return ConversationsRepository.getInstance().getChat(id);
    }

    /**
     * getChatWithAnyId, getChat and getChatFromConvID all make the same repository call.
     */
    public static SalesIQChat getChat(String chatId) {
        return ConversationsRepository.getInstance().getChat(chatId);
    }

    public static SalesIQChat getChatFromConvID(String conversationId) {
        return ConversationsRepository.getInstance().getChat(conversationId);
    }

    public static VisitorChat getVisitorChatObject(SalesIQChat chat) {
        // The chat must not be null.
        return new VisitorChat(chat.getChid(), chat.getConvID(), chat.getStatus(), chat.getUnreadCount());
    }

    /**
     * Whether the app allows one open chat at a time ("restrict_multiple_chats") and one is open
     * (waiting 1, connected 2, bot 5 or 6).
     */
    public static boolean checkMultipleChatRestriction() {
        SharedPreferences prefs = getPreferences();
        if (prefs == null || !prefs.getBoolean("restrict_multiple_chats", false)) {
            return false;
        }
        // Stops at the first stored chat in an open state.
        for (SalesIQChat chat : ConversationsRepository.getInstance().getChats()) {
            int status = chat.getStatus();
            if (status == 1 || status == 2 || status == 5 || status == 6) {
                return true;
            }
        }
        return false;
    }

    /** Tells the app's chat listener of the event (a local broadcast "salesiq_chat_event"). */
    public static void triggerChatListener(String event, SalesIQChat chat) {
        Application app = MobilistenInitProvider.application();
        if (app == null) {
            return;
        }
        Intent intent = new Intent("salesiq_chat_event");
        intent.putExtra("event", event);
        // Without a chat, the broadcast carries no "chid" extra.
        if (chat != null) {
            intent.putExtra("chid", chat.getChid());
        }
        // A local broadcast only reaches receivers registered in this process.
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }
}
