/*
 * Shows a chat info message as text with clickable links, built by InfoMessageFormatter from the
 * message's info part and the chat status.
 */
package app.chat.cards;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import formatting.InfoMessageFormatter;

public class InfoMessageHolder extends BaseMessageHolder {

    public TextView infoText;

    public InfoMessageHolder(View itemView) {
        super(itemView);
        infoText = itemView.findViewById(ViewIds.infoText);
        // LinkMovementMethod lets clickable spans in the built text respond to taps.
        infoText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void bindInfo(SalesIQChat chat, Message message) {
        // Cleared first so a recycled view shows no stale text when the message has no info part,
        // the chat is null or the builder returns null.
        this.infoText.setText(null);

        Message.InfoMessage infoMessage = message.getInfoMessage();

        if (infoMessage == null || chat == null)
            return;

        Spannable span = InfoMessageFormatter.InfoSpanBuilder.build(
                this.infoText.getContext(),
                chat.getStatus(),
                infoMessage,
                true
        );

        if (span != null) {
            infoText.setText(span);
        }
    }
}
