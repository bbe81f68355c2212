/*
 * Renders a chat message card that may carry an image and, on the last message of a chat in status
 * 2, 5 or 6 whose meta has an input card, a name field with a submit button. bindMessage fills the
 * views, restores any draft and then focuses the field and opens the keyboard. The TextWatcher
 * callbacks copy every edit into the shared ChatInputState under "value". Submit reads that stored
 * value, accepts any non-blank text and clears the store after sending it.
 */
package app.chat.cards;

import ui.FontManager;

import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ColorUtils;

import java.util.Hashtable;
import java.util.List;

public class NameInputCard extends BaseMessageHolder implements TextWatcher {
    private ImageView cardImage, submitIcon;
    private EditText nameInput;
    private LinearLayout inputContainer;
    private RelativeLayout submitContainer;
    private TextView errorView, timeText;
    /**
     * Holds the draft as a Hashtable under "value". It is written on each edit and when a default
     * is bound, read on bind and on submit, and set to null after submitting.
     */
    private formatting.ChatInputState inputStore;
    private listeners.ChatActionListener actionHandler;
    private listeners.AttachmentListener clickListener;

    /**
     * Looks up each view once, styles the input with a 4 dp rounded rectangle and the regular
     * typeface, and tints the submit icon with a resolved theme color.
     */
    public NameInputCard(View itemView, ConstraintLayout parentLayout, listeners.ChatActionListener actionHandler, formatting.ChatInputState inputState, listeners.AttachmentListener clickListener) {
        super(itemView);
        setParentLayout(parentLayout);

        this.actionHandler = actionHandler;
        this.inputStore = inputState;
        this.clickListener = clickListener;

        cardImage = itemView.findViewById(com.zoho.livechat.android.n_2.P1);

        nameInput = itemView.findViewById(com.zoho.livechat.android.n_2.Z1);
        nameInput.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.resolveColor(nameInput.getContext(), j_2.J), FontManager.dpToPx(4f), 0, 0));
        nameInput.setTypeface(FontManager.getRegularTypeface());

        inputContainer = itemView.findViewById(com.zoho.livechat.android.n_2.a2);
        submitContainer = itemView.findViewById(com.zoho.livechat.android.n_2.j2);
        submitIcon = itemView.findViewById(com.zoho.livechat.android.n_2.k2);
        submitIcon.setColorFilter(ColorUtils.resolveColor(submitIcon.getContext(), j_2.U0));

        errorView = itemView.findViewById(com.zoho.livechat.android.n_2.Y1);
        errorView.setTypeface(FontManager.getRegularTypeface());

        timeText = itemView.findViewById(com.zoho.livechat.android.n_2.i5);
        timeText.setTypeface(FontManager.getRegularTypeface());
    }

    /**
     * Detach the text watcher from the name input field
     */
    public void detachInputWatcher() {
        // While detached, edits no longer reach inputStore, so a submit would check the last
        // stored value rather than what the field shows.
        nameInput.removeTextChangedListener(this);
    }

    /**
     * Attach text watcher to listen to name input field
     */
    public void attachInputWatcher() {
        nameInput.addTextChangedListener(this);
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
        // A fresh table replaces the stored state on each change, so "value" always holds the full
        // current text.
        stateDetails.put("value", s.toString());
        inputStore.setInputValues(stateDetails);
    }

    @Override
    public void bindMessage(SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);

        TextView messageTextView = getMessageTextView();
        formatting.ChatInputState.setMessageText(messageTextView, message.getContent(), message, isOperatorMessage(), !message.isLastMessage());

        // The time shows only when neither the card image nor the input container is displayed;
        // each of those branches clears this flag.
        boolean isTimeVisible = true;

        /**
         * Display target card image if available with given corner radius
         */
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            isTimeVisible = false;
            cardImage.setVisibility(View.VISIBLE);
            // Loads the image with a 10 dp corner radius.
            images.ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 10f);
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
         * Display the name input container for live chat.
         */
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
            isTimeVisible = false;
            inputContainer.setVisibility(View.VISIBLE);

            //Set the updated hint
            nameInput.setHint(message.getMeta().getInputCard().getPlaceholder());
            //Hide the error text
            errorView.setVisibility(View.GONE);

            String userName = null;
            Hashtable inputState = inputStore.getInputValues();
            if (inputState != null) {
                userName = (String) inputState.get("value");
            }

            // A stored draft wins over the card's default value; an empty stored string counts as
            // no draft.
            if (userName != null && userName.length() > 0) {
                //Restore the stored input value
                nameInput.setText(userName);
                // Moves the cursor to the end of the restored text.
                nameInput.setSelection(nameInput.getText().toString().length());
            } else if (message.getMeta().getInputCard().getValue() != null) {
                //Default value from the input card
                Hashtable temp = new Hashtable();
                // The default also goes into the store because submit reads only the store, never
                // the field.
                temp.put("value", message.getMeta().getInputCard().getValue());
                //Store the default value
                inputStore.setInputValues(temp);

                nameInput.setText(message.getMeta().getInputCard().getValue());
                nameInput.setSelection(nameInput.getText().toString().length());
            } else {
                //Reset the input field
                nameInput.setText(null);
            }

            // Posting defers the focus request and keyboard until the view has been laid out;
            // because of this, each bind of the active card opens the keyboard on the name field.
            nameInput.post(new Runnable() {
                @Override
                public void run() {
                    nameInput.requestFocus();
                    LiveChatUtil.showKeyboard(nameInput);
                }
            });

            // Gives the submit area a 3 dp rounded background.
            applyRoundedBackground(submitContainer, FontManager.dpToPx(3f), j_2.a);

            submitContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Get the current input value
                    Hashtable inputState = inputStore.getInputValues();
                    String userName = null;
                    if (inputState != null) {
                        userName = (String) inputState.get("value");
                    }

                    //Name can not be empty
                    if (userName == null || userName.trim().length() <= 0) {
                        errorView.setVisibility(View.VISIBLE);

                        List<String> errorList = message.getMeta().getInputCard().getError();
                        if (errorList != null && errorList.size() > 0) {
                            // Appending "" makes a null first entry display as the text "null".
                            errorView.setText(errorList.get(0) + "");
                        } else {
                            errorView.setText(q_2.r1);
                        }
                    } else {
                        //Submit the name as user input value
                        actionHandler.onWidgetAction(userName.trim(), Message.WidgetType.WidgetInputName, userName.trim(), null);
                        //Clear store once submitted
                        inputStore.setInputValues(null);
                    }
                }
            });
        } else {
            inputContainer.setVisibility(View.GONE);
        }

        // Display Time
        bindTimeView(message, isTimeVisible, timeText);
    }
}
