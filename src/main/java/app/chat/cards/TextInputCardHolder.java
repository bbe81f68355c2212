/*
 * Shows a chat message card that, for the last message of a chat in status 2, 5 or 6 carrying an
 * input card, offers a text field with a show/hide toggle and a submit button. Typed text is kept
 * in formStore's table under "value" so it can be restored when the view is bound again. Submit
 * sends the field's text through actionListener with "********" as the shown text and clears the
 * store; an empty field shows an error instead.
 */
package app.chat.cards;

import ui.FontManager;

import listeners.AttachmentListener;
import listeners.ChatActionListener;

import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.ColorUtils;

import formatting.ChatInputState;

import images.ImageLoader;

import java.util.Hashtable;

public class TextInputCardHolder extends BaseMessageHolder implements TextWatcher {

    private ConstraintLayout rootLayout;
    private ImageView cardImage;
    private LinearLayout inputLayout;
    private EditText inputField;
    private TextView titleLabel;
    private TextView errorText;
    private TextView statusText;
    private LinearLayout submitLayout;
    private RelativeLayout visibilityToggle;
    private ImageView visibilityIcon;
    private ChatActionListener actionListener;
    private ChatInputState formStore;
    private AttachmentListener clickHandler;

    public TextInputCardHolder(View itemView, ConstraintLayout constraintLayout, ChatActionListener actionListener, ChatInputState formStore, AttachmentListener clickHandler) {
        super(itemView);
        setParentLayout(constraintLayout);
        this.actionListener = actionListener;
        this.formStore = formStore;
        this.clickHandler = clickHandler;
        rootLayout = itemView.findViewById(R.id.a3);
        cardImage = itemView.findViewById(R.id.P1);
        inputLayout = itemView.findViewById(R.id.c2);
        inputField = itemView.findViewById(R.id.b2);
        this.inputField.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.resolveColor(this.inputField.getContext(), R.attr.J),FontManager.dpToPx(4),0,0));
        this.inputField.setTypeface(FontManager.getRegularTypeface());

        submitLayout = itemView.findViewById(R.id.B1);
        // Tints the existing submit background with the theme colour; SRC_ATOP keeps the
        // drawable's own shape.
        submitLayout.getBackground().setColorFilter(ColorUtils.resolveColor(this.submitLayout.getContext(),R.attr.J), PorterDuff.Mode.SRC_ATOP);
        titleLabel = itemView.findViewById(R.id.D1);
        titleLabel.setTextColor(ColorUtils.resolveColor(this.submitLayout.getContext(),R.attr.a));
        titleLabel.setTypeface(FontManager.getMediumTypeface());

        visibilityToggle = itemView.findViewById(R.id.e2);
        visibilityIcon = itemView.findViewById(R.id.d2);
        visibilityIcon.setColorFilter(ColorUtils.resolveColor(this.visibilityIcon.getContext(), R.attr.e1), PorterDuff.Mode.SRC_ATOP);

        errorText = itemView.findViewById(R.id.Y1);
        errorText.setTypeface(FontManager.getRegularTypeface());

        statusText = itemView.findViewById(R.id.j5);
        statusText.setTypeface(FontManager.getRegularTypeface());
    }

    /**
     * While attached, every field change, including the setText calls in bindMessage, replaces the
     * stored values; removing it lets a caller set text without touching formStore.
     */
    public void removeInputWatcher() {
        this.inputField.removeTextChangedListener(this);
    }
    public void addInputWatcher() {
        this.inputField.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A fresh table each time, so after any edit the store holds only the "value" key; e.g.
        // typing "abc" leaves {value=abc}.
        Hashtable<String, String> data = new Hashtable<>();
        data.put("value", s.toString());
        formStore.setInputValues(data);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the empty-input error.
        this.errorText.setVisibility(View.GONE);
    }

    @Override
    public void bindMessage(SalesIQChat chatObject, final Message message) {
        super.bindMessage(chatObject, message);
        setBackgroundColorAttr(rootLayout,R.attr.R0);
        boolean timeVisible = true;
        ChatInputState.setMessageText(getMessageTextView(),message.getContent(),message,isOperatorMessage(),!message.isLastMessage());
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            timeVisible = false;
            ImageLoader.loadRoundedImage(cardImage,message.getMeta().getDisplayCard().getImage(),10.0F);
        } else {
            cardImage.setVisibility(View.GONE);
        }
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHandler.onImageClick(message);
            }
        });

        // Input controls are shown only under the same last-message, status 2, 5 or 6 and
        // input-card conditions as the phone card; otherwise both are hidden.
        if (message.isLastMessage() && chatObject != null && (chatObject.getStatus() == 2 || chatObject.getStatus() == 6 || chatObject.getStatus() == 5) &&
                message.getMeta() != null && message.getMeta().getInputCard() != null) {
            timeVisible = false;
            inputLayout.setVisibility(View.VISIBLE);
            this.inputField.setHint(message.getMeta().getInputCard().getPlaceholder());
            submitLayout.setVisibility(View.VISIBLE);
            // Each bind starts with the error hidden.
            errorText.setVisibility(View.GONE);

            Hashtable<String, String> formValues = this.formStore.getInputValues();
            String value = null;
            if (formValues != null) {
                value = formValues.get("value");
            }
            // An empty or missing stored value clears the field, so no text is left over from a
            // recycled view.
            if (value != null && value.length() > 0) {
                this.inputField.setText(value);
                inputField.setSelection(inputField.getText().toString().length());
            } else {
                this.inputField.setText(null);
            }

            visibilityToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null transformation means the text is visible, so a click masks it; any
                    // non-null one is treated as masked and a click reveals it. Both cases move
                    // the cursor to the end and swap the icon between drawables q3 and r3.
                    if (inputField.getTransformationMethod() == null) {
                        inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        inputField.setSelection(inputField.getText().length());
                        visibilityIcon.setImageDrawable(visibilityIcon.getContext().getResources().getDrawable(R.drawable.q3));
                        visibilityIcon.setColorFilter(ColorUtils.resolveColor(visibilityIcon.getContext(), R.attr.e1), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        inputField.setTransformationMethod(null);
                        inputField.setSelection(inputField.getText().length());
                        visibilityIcon.setImageDrawable(visibilityIcon.getContext().getResources().getDrawable(R.drawable.r3));
                        visibilityIcon.setColorFilter(ColorUtils.resolveColor(visibilityIcon.getContext(), R.attr.e1), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            });
            submitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submit checks the field itself, not formStore, so text set while the watcher
                    // was detached is still sent.
                    if (inputField != null && inputField.getText() != null && inputField.getText().length() > 0) {
                        // The masked string is the shown text and the real input is the value,
                        // sent with type WidgetInputName.
                        actionListener.onWidgetAction("********", Message.WidgetType.WidgetInputName, inputField.getText().toString(),null);
                        // The store is cleared so a later bind starts with an empty field.
                        formStore.setInputValues(null);
                    } else {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(R.string.a2);
                    }
                }
            });
        } else {
            inputLayout.setVisibility(View.GONE);
            submitLayout.setVisibility(View.GONE);
        }
        bindTimeView(message,timeVisible,this.statusText);
    }
}
