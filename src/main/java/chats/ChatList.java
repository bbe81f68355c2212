package chats;

import com.zoho.livechat.android.models.SalesIQChat;

/**
 * The visitor's list of chats.
 */
public final class ChatList {

    /**
     * Never instantiated; it only holds ChatListener.
     */
    private ChatList() {
    }

    /** Told which chat of the list the visitor tapped. */
    public interface ChatListener {
        void onChatClick(SalesIQChat chat);
    }
}
