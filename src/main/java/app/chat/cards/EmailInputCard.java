/*
 * Renders a chat message card that may carry an image and, on the last message of a chat in status
 * 2, 5 or 6 whose meta has an input card, an email field with a submit button. bindMessage fills
 * the views from the message. The TextWatcher callbacks copy every edit into the shared
 * ChatInputState under the key "value". The submit handler reads that stored value, not the
 * EditText, so typed text reaches it only while attachInputWatcher is in effect. The store is
 * cleared after a successful submit.
 */
package app.chat.cards;

import ui.FontManager;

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
import com.zoho.livechat.android.q_2;
import com.zoho.livechat.android.utils.ColorUtils;

import java.util.Hashtable;
import java.util.List;

public class EmailInputCard extends BaseMessageHolder implements TextWatcher {
    private ConstraintLayout cardLayout;
    private ImageView cardImage;
    private EditText emailInput;
    private LinearLayout inputContainer;
    private RelativeLayout submitButton;
    private TextView errorView, timeText;
    /**
     * Holds the draft as a Hashtable under "value". It is written on each edit and when a default
     * value is bound, read on bind to restore the draft and on submit, and set to null after
     * submitting.
     */
    private formatting.ChatInputState inputStore;
    private listeners.ChatActionListener actionHandler;
    private listeners.AttachmentListener clickListener;

    /**
     * Looks up each view once and styles the input with a rounded rectangle of 4 dp corner radius
     * and the regular typeface; the listeners and store are kept for the click handlers built in
     * bindMessage.
     */
    public EmailInputCard(View itemView, ConstraintLayout parentLayout, listeners.ChatActionListener actionHandler, formatting.ChatInputState inputState, listeners.AttachmentListener clickListener) {
        super(itemView);
        setParentLayout(parentLayout);

        this.actionHandler = actionHandler;
        this.inputStore = inputState;
        this.clickListener = clickListener;

        cardLayout = itemView.findViewById(com.zoho.livechat.android.n_2.Z2);
        cardImage = itemView.findViewById(com.zoho.livechat.android.n_2.P1);

        emailInput = itemView.findViewById(com.zoho.livechat.android.n_2.W1);
        emailInput.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.resolveColor(emailInput.getContext(), j_2.J), FontManager.dpToPx(4f), 0, 0));
        emailInput.setTypeface(FontManager.getRegularTypeface());

        inputContainer = itemView.findViewById(com.zoho.livechat.android.n_2.X1);
        submitButton = itemView.findViewById(com.zoho.livechat.android.n_2.j2);
        errorView = itemView.findViewById(com.zoho.livechat.android.n_2.Y1);
        errorView.setTypeface(FontManager.getRegularTypeface());

        timeText = itemView.findViewById(com.zoho.livechat.android.n_2.h5);
        timeText.setTypeface(FontManager.getRegularTypeface());
    }

    /**
     * Show or hide the invalid email error
     */
    private void showEmailError(boolean showError, Message.Meta meta) {
        // The text is the first entry of the input card's error list, or a fixed string resource
        // when that list is null or empty; if meta has no input card, the view turns visible with
        // whatever text it already held.
        if (showError) {
            errorView.setVisibility(View.VISIBLE);
            if (meta.getInputCard() != null) {
                List<String> errorList = meta.getInputCard().getError();
                if (errorList != null && errorList.size() > 0) {
                    errorView.setText(errorList.get(0));
                } else {
                    errorView.setText(q_2.o1);
                }
            }
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Detach the text watcher from the email input field
     */
    public void detachInputWatcher() {
        // While detached, edits no longer reach inputStore, so a submit would check the last
        // stored value rather than what the field shows.
        emailInput.removeTextChangedListener(this);
    }

    /**
     * Attach text watcher to listen to email input field
     */
    public void attachInputWatcher() {
        emailInput.addTextChangedListener(this);
    }

    /**
     * This also fires for the setText calls in bindMessage when the watcher is attached at that
     * time.
     */
    @Override
    public void afterTextChanged(Editable s) {
        //Hide the error text once user starts typing again
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //Store the current input value
        Hashtable stateDetails = new Hashtable();
        // A fresh table replaces the whole stored state on each change, so "value" is always the
        // full current text: typing "a" then "b" stores "a", then "ab".
        stateDetails.put("value", s.toString());
        inputStore.setInputValues(stateDetails);
    }

    @Override
    public void bindMessage(SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);

        setBackgroundColorAttr(cardLayout, j_2.R0);

        TextView messageTextView = getMessageTextView();
        formatting.ChatInputState.setMessageText(messageTextView, message.getContent(), message, isOperatorMessage(), !message.isLastMessage());

        // The time shows only when neither the card image nor the input container is displayed;
        // each of those branches clears this flag before bindTimeView reads it.
        boolean isTimeVisible = true;

        /**
         * Display card image if available
         */
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            isTimeVisible = false;
            cardImage.setVisibility(View.VISIBLE);
            images.ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 12f);
        } else {
            cardImage.setVisibility(View.GONE);
        }

        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onImageClick(message);
            }
        });

        /**
         * Display the email input container for live chat.
         */
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
            isTimeVisible = false;
            inputContainer.setVisibility(View.VISIBLE);

            //Set the updated hint
            emailInput.setHint(message.getMeta().getInputCard().getPlaceholder());

            String emailAddress = null;
            Hashtable inputState = inputStore.getInputValues();
            if (inputState != null) {
                emailAddress = (String) inputState.get("value");
            }

            // A stored draft wins over the card's default, so a rebind keeps what the user typed;
            // an empty stored string counts as no draft.
            if (emailAddress != null && !emailAddress.isEmpty()) {
                //Restore the stored input value
                emailInput.setText(emailAddress);
                // Moves the cursor to the end of the restored text.
                emailInput.setSelection(emailInput.getText().toString().length());
            } else if (message.getMeta().getInputCard().getValue() != null) {
                //Default value from the input card
                Hashtable temp = new Hashtable();
                // The default also goes into the store because submit reads only the store, never
                // the field.
                temp.put("value", message.getMeta().getInputCard().getValue());
                //Store the default value
                inputStore.setInputValues(temp);

                emailInput.setText(message.getMeta().getInputCard().getValue());
                emailInput.setSelection(emailInput.getText().toString().length());
            } else {
                //Reset the input field
                emailInput.setText(null);
            }

            //Display the error for a non-empty invalid email
            String valueInput = emailInput.getText().toString().trim();
            if (valueInput.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(valueInput).matches()) {
                showEmailError(true, message.getMeta());
            } else {
                showEmailError(false, message.getMeta());
            }

            // Gives the submit button a 3 dp rounded background.
            applyRoundedBackground(submitButton, FontManager.dpToPx(3f), j_2.a);

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Get the current input value
                    Hashtable inputState = inputStore.getInputValues();
                    String valueInput = null;
                    if (inputState != null) {
                        valueInput = (String) inputState.get("value");
                    }

                    //Invalid email
                    if (valueInput == null || valueInput.trim().length() <= 0 || !Patterns.EMAIL_ADDRESS.matcher(valueInput.trim()).matches()) {
                        showEmailError(true, message.getMeta());
                    } else {
                        //Submit the email as user input value
                        actionHandler.onWidgetAction(valueInput.trim(), Message.WidgetType.WidgetInputEmail, valueInput.trim(), null);
                        //Clear store once submitted
                        inputStore.setInputValues(null);
                    }
                }
            });
        } else {
            inputContainer.setVisibility(View.GONE);
        }

        //Display time
        bindTimeView(message, isTimeVisible, timeText);
    }
}
