package formatter;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a message's chat markup into styled text: *bold*, _italic_ and ~struck~ words lose their
 * markers and take the style, and web links become tappable.
 */
public class MessageFormatter {
    private static MessageFormatter instance;

    /** A marker, then text that neither starts nor ends with a space, then the same marker. */
    private static final Pattern MARKUP = Pattern.compile("([*_~])(?=\\S)(.+?)(?<=\\S)\\1");

    private MessageFormatter() {
    }

    public static synchronized MessageFormatter getInstance() {
        if (instance == null) {
            instance = new MessageFormatter();
        }
        return instance;
    }

    public Spannable format(Message.MessageBody body) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        String content = body.getContent();
        // Null content gives empty text.
        if (content == null) {
            return text;
        }
        Matcher matcher = MARKUP.matcher(content);
        int last = 0;
        while (matcher.find()) {
            // Text between matches is copied unchanged.
            text.append(content, last, matcher.start());
            int start = text.length();
            text.append(matcher.group(2));
            text.setSpan(styleOf(matcher.group(1).charAt(0)), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = matcher.end();
        }
        text.append(content, last, content.length());
        // Links are found in the text after the markers have been removed.
        Linkify.addLinks(text, Linkify.WEB_URLS);
        return text;
    }

    private static Object styleOf(char marker) {
        switch (marker) {
            case '*':
                return new StyleSpan(Typeface.BOLD);
            case '_':
                return new StyleSpan(Typeface.ITALIC);
            default:
                return new StrikethroughSpan();
        }
    }
}
