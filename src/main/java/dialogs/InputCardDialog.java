package dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.StringIds;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import json.JsonSerializer;
import ui.FontManager;

/**
 * The input of an input card shown over the chat: the card's label, a field with its placeholder
 * and value, submit and cancel. Its arguments hold the message's meta as JSON under "data"; a
 * submitted answer goes to the action listener and the dialog closes.
 */
public class InputCardDialog extends Fragment {

    /** Receives the visitor's answer. */
    public interface ActionListener {
        void onAction(String id, Message.WidgetType type, String data, String alter);
    }

    private ActionListener actionListener;

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.input_card_dialog, container, false);
        // requireArguments throws when the fragment was given no arguments.
        Message.Meta meta = JsonSerializer.getInstance().fromJson(requireArguments().getString("data"), Message.Meta.class);
        Message.Meta.InputCard inputCard = meta != null ? meta.getInputCard() : null;

        TextView title = view.findViewById(ViewIds.input_dialog_title);
        title.setTypeface(FontManager.getMediumTypeface());
        final EditText field = view.findViewById(ViewIds.input_dialog_field);
        field.setTypeface(FontManager.getRegularTypeface());
        final TextView error = view.findViewById(ViewIds.input_dialog_error);
        if (inputCard != null) {
            if (inputCard.getLabel() != null) {
                title.setText(inputCard.getLabel());
            }
            field.setHint(inputCard.getPlaceholder());
            field.setText(inputCard.getValue());
        }
        // This is the card's first error line, else the default "required" text. It is worked out
        // once, when the view is created.
        final String errorText = inputCard != null && inputCard.getError() != null && !inputCard.getError().isEmpty() ? inputCard.getError().get(0) : getString(StringIds.input_required);

        view.findViewById(ViewIds.input_dialog_submit).setOnClickListener(v -> {
            // The text is trimmed, so spaces alone count as empty: the error shows and the dialog
            // stays open.
            String text = field.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                error.setText(errorText);
                error.setVisibility(View.VISIBLE);
                return;
            }
            if (actionListener != null) {
                // The trimmed text goes as both id and data, with type and alter null. With no
                // listener set, the answer is dropped but the dialog still closes.
                actionListener.onAction(text, null, text, null);
            }
            close();
        });
        view.findViewById(ViewIds.input_dialog_cancel).setOnClickListener(v -> close());
        // The dialog lies over the chat: taps must not reach the messages below it.
        view.setClickable(true);
        return view;
    }

    private void close() {
        // This pops the top entry of the parent's back stack, so the dialog must have been added
        // with addToBackStack.
        getParentFragmentManager().popBackStack();
    }
}
