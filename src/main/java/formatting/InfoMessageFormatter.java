package formatting;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

/**
 * The text of a chat's info lines ("Anna joined the chat").
 */
public final class InfoMessageFormatter {

    private InfoMessageFormatter() {
    }

    public static final class InfoSpanBuilder {

        private InfoSpanBuilder() {
        }

        /**
         * The info message's text with, when linkify is set, its web links and e-mail addresses
         * tappable; null when the message has no text.
         */
        public static Spannable build(Context context, int chatStatus, Message.InfoMessage infoMessage, boolean linkify) {
            String text = infoMessage.getText();
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            // A SpannableString, so Linkify can add its link spans. The caller's TextView needs a
            // link movement method for taps on them to work.
            SpannableString span = new SpannableString(text);
            if (linkify) {
                Linkify.addLinks(span, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            }
            return span;
        }
    }
}
