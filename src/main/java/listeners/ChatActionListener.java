package listeners;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

/**
 * What a chat card hands to the chat screen when the visitor answers it.
 */
public interface ChatActionListener {

    /**
     * The visitor answered a widget card.
     *
     * @param text  what the chat shows as the visitor's message
     * @param type  the card's widget type
     * @param value the value sent to the server for the answer
     * @param alter an alternate text, or null
     */
    void onWidgetAction(String text, Message.WidgetType type, String value, String alter);
}
