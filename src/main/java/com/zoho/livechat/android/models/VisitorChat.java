/*
 * A read-only chat as the app sees it. All four fields are final and set only by the constructor.
 * Unlike SalesIQChat, it has no setters, so its values stay as they were when it was built.
 */
package com.zoho.livechat.android.models;

/** A chat as the app sees it. */
public class VisitorChat {
    private final String chatId;
    private final String conversationId;
    private final int status;
    private final int unreadCount;

    public VisitorChat(String chatId, String conversationId, int status, int unreadCount) {
        this.chatId = chatId;
        this.conversationId = conversationId;
        this.status = status;
        this.unreadCount = unreadCount;
    }

    public String getChatId() {
        return chatId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public int getStatus() {
        return status;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
