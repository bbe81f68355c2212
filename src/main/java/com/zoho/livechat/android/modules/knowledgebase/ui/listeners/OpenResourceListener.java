package com.zoho.livechat.android.modules.knowledgebase.ui.listeners;

/**
 * Told whether a knowledge-base resource could be opened.
 */
public interface OpenResourceListener {
    void onSuccess();

    /**
     * The code and message say why the resource could not be opened.
     */
    void onFailure(int code, String message);
}
