/*
 * Renders a chat message that may carry a card image and an input card. bindMessage shows the
 * image and, only for the latest message in a chat with status 2, 5 or 6, a tappable input row.
 * Tapping the row opens InputCardDialog with the message meta serialized as JSON, and the dialog's
 * answers return through handleAction to the ChatActionListener. Taps on the image go to the
 * AttachmentListener.
 */
package app.chat.cards;

import ui.FontManager;

import listeners.AttachmentListener;
import listeners.ChatActionListener;

import dialogs.InputCardDialog;

import images.ImageLoader;

import json.JsonSerializer;

import formatting.ChatInputState;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.zoho.livechat.android.j_2;
import com.zoho.livechat.android.n_2;
import com.zoho.livechat.android.q_2;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.ColorUtils;

public class InputCardViewHolder extends BaseMessageHolder implements View.OnClickListener {
    private ImageView cardImage;
    private TextView inputLabel;
    private Message message;
    private ChatActionListener listener;
    private LinearLayout inputContainer;
    private ImageView inputIcon;
    private AttachmentListener actionHandler;

    public InputCardViewHolder(View itemView, ConstraintLayout layout, ChatActionListener listener, AttachmentListener actionHandler) {
        super(itemView);
        setParentLayout(layout);
        setActionListener(listener);
        this.listener = listener;
        this.actionHandler = actionHandler;
        cardImage = itemView.findViewById(n_2.P1);
        inputContainer = itemView.findViewById(n_2.B1);
        inputContainer.getBackground().setColorFilter(ColorUtils.resolveColor(inputContainer.getContext(), j_2.J), PorterDuff.Mode.SRC_ATOP);
        inputLabel = itemView.findViewById(n_2.D1);
        inputLabel.setTypeface(FontManager.getTitleTypeface());
        inputIcon = itemView.findViewById(n_2.C1);
        inputIcon.setColorFilter(ColorUtils.resolveColor(itemView.getContext(), android.R.attr.textColorSecondary));
    }

    /**
     * Answers are forwarded only when a listener was given and the id is non-null; otherwise they
     * are dropped.
     */
    private void handleAction(String id, Message.WidgetType type, String data, String alter) {
        if (listener != null && id != null) {
            listener.onWidgetAction(id, type, data, alter);
        }
    }

    private void onCardImageClicked(Message singleMessage, View view) {
        actionHandler.onImageClick(singleMessage);
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        this.message = message;
        ChatInputState.setMessageText(getMessageTextView(), message.getContent(), message, isOperatorMessage(), !message.isLastMessage());
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            // The card image is loaded with corner radius 10; without one the image view is
            // hidden.
            ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 10);
        } else {
            cardImage.setVisibility(View.GONE);
        }
        cardImage.setOnClickListener(view -> onCardImageClicked(message, view));
        // The input row is shown only on the latest message with an input card, and only while the
        // chat status is 2, 5 or 6.
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
            inputContainer.setVisibility(View.VISIBLE);
            String label = message.getMeta().getInputCard().getLabel();
            // A card without its own label falls back to a string resource.
            if (label == null) {
                inputLabel.setText(q_2.f2);
            } else {
                inputLabel.setText(label);
            }
            if (chat.getStatus() == 4 || chat.getStatus() == 3) {
                inputContainer.setVisibility(View.GONE);
            } else {
                inputContainer.setOnClickListener(this);
            }
        } else {
            // Any other message hides the input row.
            inputContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Needs message to be set by bindMessage and the context to be an AppCompatActivity, or
        // the cast throws. The dialog is added over the content view and pushed on the back stack,
        // so Back closes it; the meta goes in as JSON under "data".
        if (view.getId() == inputContainer.getId()) {
            if (message.getMeta() != null) {
                AppCompatActivity activity = (AppCompatActivity) inputContainer.getContext();
                FragmentManager fm = activity.getSupportFragmentManager();
                InputCardDialog dialog = new InputCardDialog();
                Bundle bundle = new Bundle();
                String json = JsonSerializer.getInstance().toJson(message.getMeta());
                bundle.putString("data", json);
                dialog.setArguments(bundle);
                fm.beginTransaction().add(android.R.id.content, dialog, InputCardDialog.class.getName()).addToBackStack(InputCardDialog.class.getName()).commit();
                dialog.setActionListener((id, type, data, alter) -> handleAction(id, type, data, alter));
            }
        }
    }

}
