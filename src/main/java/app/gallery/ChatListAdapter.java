/*
 * Feeds a list of SalesIQChat objects to a RecyclerView; each row's ChatViewHolder is created with
 * the shared listener and filled by its own bind method.
 */
package app.gallery;

import chats.ChatList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import viewholders.ChatViewHolder;

import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.models.SalesIQChat;

import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter {
    /**
     * A null list gives zero rows.
     */
    private List chats;
    private ChatList.ChatListener listener;
    
    public ChatListAdapter(List chats, ChatList.ChatListener listener) {
        this.chats = chats;
        this.listener = listener;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.chat_list_item, parent, false);
        return new ChatViewHolder(view, listener);
    }

    /**
     * Replaces the whole list and redraws every row; passing null leaves the list empty.
     */
    public void setChats(List chats) {
        this.chats = chats;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChat((ChatViewHolder) holder, position);
    }

    public void bindChat(ChatViewHolder holder, int position) {
        // Elements are cast to SalesIQChat, so the list must hold only those.
        SalesIQChat chat = (SalesIQChat)chats.get(position);
        holder.bind(chat);
    }

    @Override
    public int getItemCount() {
        return chats != null ? chats.size() : 0;
    }
}
