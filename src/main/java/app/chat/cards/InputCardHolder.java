/*
 * Binds a chat message that asks the user to type a URL, keeping the typed text in a shared
 * ChatInputState so it survives rebinding. bindMessage shows the optional card image. For the last
 * message of a chat in status 2, 5 or 6 that has an input card, it also shows the input row: it
 * restores text from the state or the card's default, focuses the field, opens the keyboard and
 * checks the text against the web URL pattern. While attached as a TextWatcher, the holder copies
 * each edit into the state and hides the error. Submit sends what the state holds, not what the
 * field shows.
 */
package app.chat.cards;

import ui.FontManager;

import listeners.AttachmentListener;
import listeners.ChatActionListener;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.j_2;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.n_2;
import com.zoho.livechat.android.q_2;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ColorUtils;

import formatting.ChatInputState;

import images.ImageLoader;

import java.util.Hashtable;
import java.util.List;

public class InputCardHolder extends BaseMessageHolder implements TextWatcher {
    private ChatActionListener chatActions;
    /**
     * Shared state whose single "value" key holds the current text; every write replaces the whole
     * table.
     */
    private ChatInputState inputState;
    private AttachmentListener cardActions;
    private ImageView cardImage;
    private EditText inputField;
    private LinearLayout inputContainer;
    private RelativeLayout submitButton;
    private TextView errorText, timeText;

    public InputCardHolder(View inflate, ConstraintLayout constraintLayout, ChatActionListener chatActionListener, ChatInputState chatInputState, AttachmentListener attachmentListener) {
        super(inflate);
        setParentLayout(constraintLayout);
        chatActions = chatActionListener;
        inputState = chatInputState;
        cardActions = attachmentListener;
        cardImage = inflate.findViewById(n_2.P1);
        inputField = inflate.findViewById(n_2.l2);
        inputField.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.resolveColor(inputField.getContext(), j_2.J), FontManager.dpToPx(4.0f), 0, Color.TRANSPARENT));
        inputField.setTypeface(FontManager.getRegularTypeface());
        inputContainer = inflate.findViewById(n_2.m2);
        submitButton = inflate.findViewById(n_2.j2);
        errorText = inflate.findViewById(n_2.Y1);
        errorText.setTypeface(FontManager.getRegularTypeface());
        timeText = inflate.findViewById(n_2.l5);
        timeText.setTypeface(FontManager.getRegularTypeface());
    }

    @Override
    public void bindMessage(final SalesIQChat lanlaNixChat, final Message message) {
        super.bindMessage(lanlaNixChat, message);
        boolean imageHidden = false;
        boolean timeVisible = false;
        ChatInputState.setMessageText(getMessageTextView(), message.getContent(), message, isOutgoing(),!message.isLastMessage());
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 10.0f);
        } else {
            cardImage.setVisibility(View.GONE);
            imageHidden = true;
        }

        // Reattached on each bind so a tap reports the message now bound.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardActions.onImageClick(message);
            }
        });
        // All five conditions must hold for the input row; otherwise it is hidden and no submit
        // listener is set.
        if (message.isLastMessage() && lanlaNixChat != null && (lanlaNixChat.getStatus() == 2 || lanlaNixChat.getStatus() == 6 || lanlaNixChat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
            inputContainer.setVisibility(View.VISIBLE);
            inputField.setHint(message.getMeta().getInputCard().getPlaceholder());
            // Saved text wins over the card's default; the default is also written into the state
            // so submit finds it even if the user never edits.
            Hashtable<String, String> state = inputState.getInputValues();
            String text = null;
            if (state != null) {
                text = state.get("value");
            }
            // An empty saved string counts as absent, so the card's default is used instead.
            if (text != null && text.length() > 0) {
                inputField.setText(text);
                inputField.setSelection(inputField.getText().toString().length());
            } else if (message.getMeta().getInputCard().getValue() != null) {
                Hashtable<String, String> value = new Hashtable<String, String>();
                value.put("value", message.getMeta().getInputCard().getValue());
                inputState.setInputValues(value);
                inputField.setText(message.getMeta().getInputCard().getValue());
                inputField.setSelection(inputField.getText().toString().length());
            } else {
                // Clears text left over from a previous bind of this view.
                inputField.setText(null);
            }
            // Deferred to the view's message queue so focus and keyboard are requested after this
            // bind returns.
            inputField.post(new Runnable() {
                @Override
                public void run() {
                    inputField.requestFocus();
                    LiveChatUtil.showKeyboard(inputField);
                }
            });

            // Non-empty trimmed text that is not a URL shows the error at once; empty text shows
            // none, e.g. "abc" shows it and "" does not.
            String value = inputField.getText().toString().trim();
            showError(value.length() > 0 && !Patterns.WEB_URL.matcher(value).matches(), message.getMeta());
            applyRoundedBackground(submitButton, FontManager.dpToPx(3.0f), j_2.a);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the state rather than the field, so it relies on the watcher or the
                    // default having stored the text.
                    Hashtable<String, String> state = inputState.getInputValues();
                    String text = null;
                    if (state != null) {
                        text = state.get("value");
                    }
                    // The trimmed text is matched against the pattern, as on bind, and is what
                    // gets sent; state is cleared only after a send.
                    if (text != null && text.trim().length() > 0 && Patterns.WEB_URL.matcher(text.trim()).matches()) {
                        chatActions.onWidgetAction(text.trim(), Message.WidgetType.WidgetInputUrl, text.trim(), null);
                        inputState.setInputValues(null);
                    } else {
                        showError(true, message.getMeta());
                    }
                }
            });
        } else {
            inputContainer.setVisibility(View.GONE);
            // Time is shown only when both the image and the input row are hidden.
            timeVisible = imageHidden;
        }
        // The time view is shown only when timeVisible is true.
        bindTimeView(message, timeVisible, timeText);
    }

    /**
     * Shows the first entry of the card's error list, or a string resource when the list is null
     * or empty. If meta has no input card, the error becomes visible but keeps its earlier text.
     */
    private void showError(boolean show, Message.Meta meta) {
        if (show) {
            errorText.setVisibility(View.VISIBLE);
            if (meta.getInputCard() != null) {
                List<String> errorList = meta.getInputCard().getError();
                if (errorList != null && errorList.size() > 0) {
                    errorText.setText(String.valueOf(errorList.get(0)));
                } else {
                    errorText.setText(q_2.b2);
                }
            }
        } else {
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * If the watcher is attached during bindMessage, its setText calls also rewrite the state
     * through onTextChanged.
     */
    public void removeInputWatcher() {
        inputField.removeTextChangedListener(this);
    }

    public void addInputWatcher() {
        inputField.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Each change stores the field's full text, not just the changed span, in a new table.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        Hashtable<String, String> value = new Hashtable<String, String>();
        value.put("value", charSequence.toString());
        inputState.setInputValues(value);
    }

    /**
     * Any edit hides the error until the next check on bind or submit.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        errorText.setVisibility(View.GONE);
    }
}
