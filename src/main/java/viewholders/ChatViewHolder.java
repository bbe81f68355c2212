package viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import chats.ChatList;

import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.models.SalesIQChat;

/**
 * One row of the chat list: the chat's question and its unread count. A tap on the row reports
 * the chat bound last to the listener.
 */
public class ChatViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;
    private final TextView unreadView;
    private SalesIQChat chat;

    public ChatViewHolder(View itemView, ChatList.ChatListener listener) {
        super(itemView);
        titleView = itemView.findViewById(ViewIds.chat_list_title);
        unreadView = itemView.findViewById(ViewIds.chat_list_unread);
        // Set once per holder; it reads the chat field at tap time, so rebinding to another chat
        // needs no new listener.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before the first bind, or with no listener, does nothing.
                if (listener != null && chat != null) {
                    listener.onChatClick(chat);
                }
            }
        });
    }

    public void bind(SalesIQChat chat) {
        this.chat = chat;
        titleView.setText(chat.getQuestion());
        int unread = chat.getUnreadCount();
        // The count shows only while there is something unread.
        unreadView.setText(String.valueOf(unread));
        unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }
}
