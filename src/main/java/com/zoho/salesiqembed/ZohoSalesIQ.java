package com.zoho.salesiqembed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.zoho.livechat.android.modules.knowledgebase.ui.listeners.OpenResourceListener;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.livechat.android.ui.activities.ArticleActivity;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import api.ApiUrls;
import api.HttpJson;

public class ZohoSalesIQ {

    public enum ResourceType {
        Articles
    }

    public static class KnowledgeBase {
        private static final int ERROR_UNREACHABLE = -1;
        /**
         * One daemon thread, so opens run one at a time in the order they were asked for.
         */
        private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "knowledge-base");
            thread.setDaemon(true);
            return thread;
        });

        /**
         * Fetches the resource from the chat server, shows it in {@link ArticleActivity} and tells
         * the listener, on the main thread, whether it could be opened.
         */
        public static void open(ResourceType type, String id, OpenResourceListener listener) {
            // The handler is bound to the main looper, so open can be called from any thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            executor.execute(() -> {
                try {
                    JsonObject article = HttpJson.get("/visitor/v2/resources/articles/" + ApiUrls.encode(id)).getAsJsonObject();
                    mainHandler.post(() -> {
                        Context context = MobilistenInitProvider.application();
                        // The application context is not an Activity, so the activity needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        context.startActivity(new Intent(context, ArticleActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra(ArticleActivity.EXTRA_TITLE, article.get("title").getAsString())
                                .putExtra(ArticleActivity.EXTRA_CONTENT, article.get("content").getAsString()));
                        listener.onSuccess();
                    });
                } catch (HttpJson.HttpError e) {
                    // The error's own code is used when it has one, and the HTTP status otherwise.
                    int code = e.getCode() != null ? e.getCode() : e.getStatus();
                    mainHandler.post(() -> listener.onFailure(code, e.getMessage()));
                } catch (Exception e) {
                    LiveChatUtil.log(e);
                    // Any other failure is reported as -1 with its message, or "null" when it has
                    // none.
                    mainHandler.post(() -> listener.onFailure(ERROR_UNREACHABLE, String.valueOf(e.getMessage())));
                }
            });
        }
    }

    public static class LocaleHelper {
        /** The language code the server takes: the language, with the country for Chinese ("zh_TW"). */
        public static String getLanguageCode(Locale locale) {
            if (locale == null) {
                return null;
            }
            String language = locale.getLanguage();
            // Only Chinese keeps the country: zh_TW gives "zh_TW", zh with no country gives "zh",
            // and en_US gives "en".
            return "zh".equals(language) && !locale.getCountry().isEmpty() ? language + "_" + locale.getCountry() : language;
        }
    }
}
