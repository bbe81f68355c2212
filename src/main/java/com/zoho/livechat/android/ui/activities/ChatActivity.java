package com.zoho.livechat.android.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.UploadManager;

import java.io.File;

import app.chat.cards.AttachmentMessageViewHolder;
import app.chat.cards.MessagesAdapter;
import kotlin.Unit;
import messagesusecases.SyncMessagesTranscript;
import kotlin.jvm.functions.Function2;
import listeners.AttachmentListener;
import listeners.ChatActionListener;
import ui.chat.ChatViewHolder;

/**
 * The chat screen; the chat cards run inside it. It shows the chat named by the intent's
 * {@link #EXTRA_CHAT_ID} (and {@link #EXTRA_CONVERSATION_ID}) through {@link ChatViewModel}, and is
 * the cards' listener: answers and typed text are sent as the visitor's messages. The bound file
 * and audio cards get the progress of their transfers.
 */
public class ChatActivity extends AppCompatActivity implements ChatActionListener, AttachmentListener {

    public static final String EXTRA_CHAT_ID = "chid";
    public static final String EXTRA_CONVERSATION_ID = "conversation_id";

    private ChatViewHolder chatViewHolder;
    private ChatViewModel chatViewModel;
    private MessagesAdapter messagesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_screen);
        chatViewHolder = new ChatViewHolder(findViewById(R.id.root_layout));
        messagesAdapter = new MessagesAdapter(this, this);
        chatViewHolder.getMessageList().setLayoutManager(new LinearLayoutManager(this));
        chatViewHolder.getMessageList().setAdapter(messagesAdapter);
        chatViewHolder.getActionButton().setOnClickListener(this::onActionButtonClick);

        // ViewModelProvider hands back the same ChatViewModel after a configuration change, so the
        // transcript flag below survives rotation.
        chatViewModel = new ViewModelProvider(this).get(ChatViewModel.class);
        String chatId = getIntent().getStringExtra(EXTRA_CHAT_ID);
        String conversationId = getIntent().getStringExtra(EXTRA_CONVERSATION_ID);
        // Without a chat id no conversation is set and no transcript is asked for.
        if (chatId != null) {
            chatViewModel.setAndRefreshCurrentConversationData(conversationId, chatId);
            // The latest page of the chat's transcript is asked for once, when the screen first opens on the chat.
            if (!chatViewModel.isInitialTranscriptCallCompleted()) {
                SalesIQChat chat = getChat();
                chatViewModel.syncMessagesTranscript(conversationId, conversationId, chatId, chat != null ? chat.getVisitorid() : null,
                        null, null, null, true, true, SyncMessagesTranscript.SyncType.Top, null);
            }
        }
        // The list arrives without null entries and with only its last message marked as last.
        ChatMessagesLoopKt.collectMessages(this, chatViewModel.getMessagesStateFlow(), messages -> {
            messagesAdapter.setMessages(getChat(), messages);
            // Guards an empty list, where the last position would be -1.
            if (messagesAdapter.getItemCount() > 0) {
                chatViewHolder.getMessageList().scrollToPosition(messagesAdapter.getItemCount() - 1);
            }
            return Unit.INSTANCE;
        });
        // Progress reaches the adapter only while the screen is started.
        ChatMessagesLoopKt.collectWhileStarted(this, chatViewModel.getMessageDataTransferProgressStateFlow(), progress -> {
            messagesAdapter.setProgress(progress);
            return Unit.INSTANCE;
        });
    }

    private SalesIQChat getChat() {
        // Looked up on each call, so it reflects the stored chat now; null while the view model
        // has no chat id.
        return chatViewModel.getChatId() != null ? LiveChatUtil.getChat(chatViewModel.getChatId()) : null;
    }

    /** Sends the typed text as the visitor's message and clears the field. */
    private void onActionButtonClick(View view) {
        // Trimmed, so whitespace-only input sends nothing.
        String text = chatViewHolder.getInputField().getText().toString().trim();
        // The field keeps its text when nothing was sent because the chat is unknown.
        if (!text.isEmpty() && send(text, null)) {
            chatViewHolder.getInputField().setText(null);
        }
    }

    /**
     * Gives false and sends nothing when the chat is not found.
     */
    private boolean send(String content, Message.RespondedMessage respondedMessage) {
        SalesIQChat chat = getChat();
        if (chat == null) {
            return false;
        }
        chatViewModel.sendMessage(chatViewModel.getAcknowledgementKey(), chat.getChid(), chat.getVisitorid(), content, Message.Type.Text,
                String.valueOf(System.currentTimeMillis()), null, null, respondedMessage, null, false);
        return true;
    }

    /** A card's answer goes out as the visitor's message, with the widget answer it carries. */
    @Override
    public void onWidgetAction(String text, Message.WidgetType type, String value, String alter) {
        // The card's text is the message content; the widget answer carries its type and value,
        // with no list of values.
        send(text, new Message.RespondedMessage(type, value, null));
    }

    @Override
    public void onImageClick(Message message) {
        // A display card's image is opened before an attachment's url; with neither, the click
        // does nothing.
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null) {
            LiveChatUtil.openUrl(message.getMeta().getDisplayCard().getImage());
        } else if (message.getAttachment() != null) {
            LiveChatUtil.openUrl(message.getAttachment().getUrl());
        }
    }

    @Override
    public void openFile(File file) {
        LiveChatUtil.handleUri(this, android.net.Uri.fromFile(file).toString());
    }

    @Override
    public void onElementClicked(Message message, int position) {
        // The message must have a display card with elements, and position must lie within them.
        LiveChatUtil.openUrl(message.getMeta().getDisplayCard().getElements().get(position).getImage());
    }

    /**
     * Retries a failed upload, downloads a sent file that is not on the phone (the list is drawn again
     * when the download ends without a file); otherwise cancels the running transfer.
     */
    @Override
    public void onAttachmentAction(SalesIQChat chat, Message message, Function2<? super Boolean, ? super Message, ?> onResult) {
        // Failed and UploadFailed both retry; onResult gets the retry's outcome.
        if (Message.MessageStatus.isFailed(message.getStatus())) {
            chatViewModel.retrySendingMessage(message, sent -> {
                onResult.invoke(sent, message);
                return Unit.INSTANCE;
            });
        } else if (message.getStatus() == Message.MessageStatus.Sent && !UploadManager.getInstance().isInProgress(message.getId())) {
            AttachmentMessageViewHolder.queueDownload(message, AttachmentMessageViewHolder.buildDownloadUrl(chat, message.getAttachment()), message.getAttachment(),
                    () -> runOnUiThread(messagesAdapter::notifyDataSetChanged));
            // Reported as done once queued, before the download ends.
            onResult.invoke(true, message);
        } else {
            // Any other case, such as Sending or Uploading, cancels the transfer.
            chatViewModel.cancelMessageTransfer(message.getChatId(), message.getId());
            onResult.invoke(true, message);
        }
    }
}
