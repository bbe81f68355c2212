package formatting;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import java.util.Hashtable;

/**
 * The text a visitor is typing into an input card, kept across rebinds of the card's holder (one
 * store per chat screen), and the drawing of a card's message text.
 */
public class ChatInputState {

    /**
     * A Hashtable takes no null key or value; putting one throws.
     */
    private Hashtable<String, String> inputValues;

    /** The stored input ("value", and "ccode" for the phone card), or null when nothing is kept. */
    public Hashtable<String, String> getInputValues() {
        return inputValues;
    }

    /** Replaces the stored input; null clears it (after a submit). */
    public void setInputValues(Hashtable<String, String> inputValues) {
        this.inputValues = inputValues;
    }

    /**
     * Shows a card's message text with its web links, e-mail addresses and phone numbers
     * tappable; an empty text hides the view.
     *
     * @param incoming      whether the message is shown on the incoming (operator) side
     * @param olderMessage  true for every message but the chat's last one
     */
    public static void setMessageText(TextView textView, String content, Message message, boolean incoming, boolean olderMessage) {
        setMessageText(textView, content, message, incoming, olderMessage, true);
    }

    public static void setMessageText(TextView textView, String content, Message message, boolean incoming) {
        // This form treats the message as the chat's last one and makes links tappable.
        setMessageText(textView, content, message, incoming, false, true);
    }

    /**
     * @param linkify whether links in the text are made tappable
     */
    public static void setMessageText(TextView textView, String content, Message message, boolean incoming, boolean olderMessage, boolean linkify) {
        if (textView == null) {
            return;
        }
        // A null or empty text also clears the old text, so a recycled view never shows the last
        // message it held.
        if (TextUtils.isEmpty(content)) {
            textView.setText(null);
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        textView.setText(content);
        // The movement method is set only when a link was found. Without it the links would show
        // but not respond to taps.
        if (linkify && Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS)) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
