/*
 * Shows a chat message card that, when it is the last message and the chat status is 2, 5 or 6,
 * asks the user for a phone number with a selectable country dial code. The typed text and the
 * chosen code live in formStore's table under the keys "value" and "ccode". The text watcher and
 * the country picker write them, and bindMessage and the submit button read them back, so input
 * survives a rebind of the view. bindMessage fills the field from the stored values, else from the
 * card's preset value and code, else from a code detected from the network or locale. Submit
 * checks code plus number against a phone pattern, sends "code number" through actionListener and
 * clears the stored values.
 */
package app.chat.cards;

import ui.FontManager;

import listeners.AttachmentListener;
import listeners.ChatActionListener;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.CountryCodeUtils;

import formatting.ChatInputState;

import country.CountryInfo;

import dialogs.DialogUtils;

import images.ImageLoader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as phoneField's TextWatcher only after addInputWatcher is called; the constructor does not
 * attach it.
 */
public class PhoneInputCardHolder extends BaseMessageHolder implements TextWatcher {

    private ImageView cardImage;
    private LinearLayout countryPickerButton;
    private LinearLayout phoneContainer;
    private EditText phoneField;
    private RelativeLayout submitContainer;
    private TextView countryCodeText;
    private ImageView flagIcon;
    private TextView errorText;
    private TextView statusText;
    private ChatActionListener actionListener;
    /**
     * Holds the in-progress input as a table keyed "value" and "ccode"; the table may be null,
     * which every reader here treats as no saved input.
     */
    private ChatInputState formStore;
    private AttachmentListener clickHandler;

    public PhoneInputCardHolder(View itemView, ConstraintLayout constraintLayout, ChatActionListener actionListener, ChatInputState formStore, AttachmentListener clickHandler) {
        super(itemView);
        setParentLayout(constraintLayout);
        this.actionListener = actionListener;
        this.formStore = formStore;
        this.clickHandler = clickHandler;
        cardImage = itemView.findViewById(R.id.P1);
        countryPickerButton = itemView.findViewById(R.id.T1);
        countryCodeText = itemView.findViewById(R.id.V1);
        countryCodeText.setTypeface(FontManager.getRegularTypeface());
        flagIcon = itemView.findViewById(R.id.U1);
        phoneField = itemView.findViewById(R.id.h2);
        // Gives the field a rectangle background with a 4 dp corner radius in the theme colour;
        // bindMessage calls applyRoundedBackground on it again when the input card is shown.
        phoneField.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.resolveColor(this.phoneField.getContext(), R.attr.J),FontManager.dpToPx(4),0,0));
        phoneField.setTypeface(FontManager.getRegularTypeface());
        phoneContainer = itemView.findViewById(R.id.i2);
        submitContainer = itemView.findViewById(R.id.j2);
        errorText = itemView.findViewById(R.id.Y1);
        errorText.setTypeface(FontManager.getRegularTypeface());
        statusText = itemView.findViewById(R.id.k5);
        statusText.setTypeface(FontManager.getRegularTypeface());
    }

    /**
     * Looks up the country from the mobile network, falling back to the device locale, and passes
     * it to CountryCodeUtils.getDialCode; any exception is logged and getDialCode receives null.
     */
    private String detectCountryCode() {
        String countryCode = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager)phoneField.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                countryCode = telephonyManager.getNetworkCountryIso();
            }
            // The network country may be empty rather than null; either way the locale is used.
            if (countryCode == null || countryCode.isEmpty()) {
                countryCode = phoneField.getContext().getResources().getConfiguration().locale.getCountry();
            }
        } catch (Exception exp) {
            LiveChatUtil.log(exp);
        }
        return CountryCodeUtils.getDialCode(countryCode);
    }

    /**
     * Shows or hides the card's error line; when shown, the text is the first entry of the card's
     * error list, or the u1 string resource when that list is null or empty.
     */
    private void showError(boolean state, Message.Meta meta) {
        if (state) {
            errorText.setVisibility(View.VISIBLE);
            // Visibility is set before this check, so with no input card the line is shown with
            // whatever text it last held.
            if (meta.getInputCard() != null) {
                List<String> error = meta.getInputCard().getError();
                if (error != null && error.size() > 0) {
                    errorText.setText(String.valueOf(error.get(0)));
                } else {
                    errorText.setText(R.string.u1);
                }
            }
        } else {
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * While attached, every change to phoneField, including the setText calls in bindMessage,
     * rewrites the stored values; removeInputWatcher detaches it so such calls leave formStore
     * untouched.
     */
    public void removeInputWatcher() {
        this.phoneField.removeTextChangedListener(this);
    }
    public void addInputWatcher() {
        this.phoneField.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reuses the existing table so other keys survive, then writes both the typed text and the
        // code currently displayed; e.g. typing 5 after "55" with "+1" shown stores value "555"
        // and ccode "+1".
        Hashtable<String, String> data = this.formStore.getInputValues();
        if (data == null) {
            data = new Hashtable<String, String>();
        }
        data.put("value", s.toString());
        data.put("ccode", countryCodeText.getText().toString());
        formStore.setInputValues(data);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides a validation error until the next bind or failed submit.
        this.errorText.setVisibility(View.GONE);
    }

    @Override
    public void bindMessage(SalesIQChat chatObject, final Message message) {
        super.bindMessage(chatObject, message);
        // Cleared when a card image or the input area is shown, then passed to bindTimeView at the
        // end.
        boolean timeVisible = true;
        ChatInputState.setMessageText(getMessageTextView(),message.getContent(),message,isOperatorMessage(),!message.isLastMessage());
        flagIcon.setColorFilter(ColorUtils.resolveColor(flagIcon.getContext(), R.attr.P1));
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            timeVisible = false;
            ImageLoader.loadRoundedImage(cardImage,message.getMeta().getDisplayCard().getImage(),10.0F);
        } else {
            cardImage.setVisibility(View.GONE);
        }
        // Set on every bind, even when the image is hidden, so a click reports the message
        // currently bound.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHandler.onImageClick(message);
            }
        });

        // The input area is shown only for the last message, with a non-null chat whose status is
        // 2, 5 or 6, and a message carrying an input card; every other case hides it.
        if (message.isLastMessage() && chatObject != null && (chatObject.getStatus() == 2 || chatObject.getStatus() == 6 || chatObject.getStatus() == 5) &&
                message.getMeta() != null && message.getMeta().getInputCard() != null) {
            timeVisible = false;
            phoneContainer.setVisibility(View.VISIBLE);
            this.phoneField.setHint(message.getMeta().getInputCard().getPlaceholder());

            // Restores in priority order: a non-empty stored value with its stored code, then the
            // card's preset value or code, then an empty field with a detected code.
            Hashtable<String, String> formValues = this.formStore.getInputValues();
            String value = null;
            String ccode = null;
            if (formValues != null) {
                value = formValues.get("value");
                ccode = formValues.get("ccode");
            }
            final ArrayList<CountryInfo> countries = CountryCodeUtils.getCountries();

            if (value != null && value.length() > 0) {
                this.phoneField.setText(value);
                // Puts the cursor at the end of the restored text.
                phoneField.setSelection(phoneField.getText().toString().length());
                // The stored code is shown as is and may be null when only a value was stored.
                countryCodeText.setText(ccode);
            } else if (message.getMeta() != null && message.getMeta().getInputCard() != null && (message.getMeta().getInputCard().getValue() != null || message.getMeta().getInputCard().getCountryCode() != null)) {
                Hashtable<String, String> data = new Hashtable<String, String>();
                value = message.getMeta().getInputCard().getValue();
                if (value != null) {
                    // Strips the card's code from its preset value so it is not shown twice; e.g.
                    // value "+15551234567" with code "+1" becomes "5551234567". replace removes
                    // every occurrence of the code.
                    if (message.getMeta().getInputCard().getCountryCode() != null && value.contains(message.getMeta().getInputCard().getCountryCode())) {
                        value = value.replace(message.getMeta().getInputCard().getCountryCode(), "");
                    }
                    data.put("value", value);
                }
                if (message.getMeta().getInputCard().getCountryCode() != null) {
                    data.put("ccode", message.getMeta().getInputCard().getCountryCode());
                    ccode = message.getMeta().getInputCard().getCountryCode();
                } else {
                    // A detected code is stored as well as shown, so submit finds it without the
                    // user typing or picking a country.
                    ccode = detectCountryCode();
                    if (ccode != null) {
                        data.put("ccode", ccode);
                    }
                }
                // Replaces the whole stored table with the preset values, so the next bind takes
                // the first branch if a value was present.
                formStore.setInputValues(data);
                this.phoneField.setText(value);
                phoneField.setSelection(phoneField.getText().toString().length());
                countryCodeText.setText(ccode);
            } else {
                // With nothing stored and no preset, the field is cleared and the code comes from
                // detectCountryCode, which may be null; it is not written to formStore here, so it
                // reaches the store only when onTextChanged or the picker writes ccode.
                this.phoneField.setText(null);
                ccode = detectCountryCode();
                countryCodeText.setText(ccode);
            }
            // Posted so it runs after the current bind finishes, then focuses the field and opens
            // the keyboard.
            phoneField.post(new Runnable() {
                @Override
                public void run() {
                    phoneField.requestFocus();
                    LiveChatUtil.showKeyboard(phoneField);
                }
            });

            // Validates only the restored number, without the code, and an empty field never shows
            // an error; e.g. "5551234567" matches as 3, 3 and 4 digits, while "12ab" fails and
            // shows the error.
            String phone = this.phoneField.getText().toString().trim();
            Pattern pPattern = Pattern.compile("((?:\\+?\\d{1,3}[-. ]*)?(?:[(]?\\d{3}[-. )]*\\d{3}[-. ]*\\d{4,5}(?: *x\\d+)?|\\d{8,11}))");
            boolean state = false;
            if (phone.length() > 0) {
                Matcher phoneMatcher = pPattern.matcher(phone);
                if (!phoneMatcher.matches()) {
                    state = true;
                }
            }
            showError(state,message.getMeta());

            // Rounds the submit button, field and picker button with a 3 dp radius, each in its
            // own theme colour attribute.
            applyRoundedBackground(submitContainer, FontManager.dpToPx(3.0f), R.attr.a);
            applyRoundedBackground(phoneField, FontManager.dpToPx(3.0f), R.attr.J);
            applyRoundedBackground(countryPickerButton, FontManager.dpToPx(3.0f), R.attr.J);

            // Submit reads formStore, not the field, so both a value and a code must already be in
            // the table.
            submitContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Hashtable<String, String> formValues1 = formStore.getInputValues();
                    String value1 = null;
                    String ccode1 = null;
                    if (formValues1 != null) {
                        value1 = formValues1.get("value");
                        ccode1 = formValues1.get("ccode");
                    }
                    // A blank value or a missing code shows the error without sending anything.
                    if (value1 != null && value1.trim().length() > 0 && ccode1 != null) {
                        final String phone = value1.trim();
                        final String cc = ccode1.trim();

                        Pattern pPattern = Pattern.compile("((?:\\+?\\d{1,3}[-. ]*)?(?:[(]?\\d{3}[-. )]*\\d{3}[-. ]*\\d{4,5}(?: *x\\d+)?|\\d{8,11}))");
                        // Code and number are joined without a space for matching; e.g. "+1" and
                        // "555 123 4567" give "+1555 123 4567", where the optional prefix takes
                        // "+1" and the rest matches 555, 123 and 4567 with spaces as separators.
                        Matcher phoneMatcher = pPattern.matcher(cc + phone);
                        if (phoneMatcher.matches()) {
                            // The sent text puts a space between code and number, "+1 555 123
                            // 4567" in that example, and is passed as both the shown text and the
                            // value.
                            String number = cc + " " + phone;
                            actionListener.onWidgetAction(number, Message.WidgetType.WidgetInputTelephone, number,null);
                            // Clearing the store after sending makes a later bind start from the
                            // card's preset or a detected code.
                            formStore.setInputValues(null);
                        } else {
                            showError(true, message.getMeta());
                        }
                    } else {
                        showError(true, message.getMeta());
                    }
                }
            });

            // Builds a new dialog on every click; both casts require the button's context to be an
            // AppCompatActivity, otherwise a ClassCastException is thrown.
            countryPickerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AlertDialog.Builder builder = DialogUtils.getAlertDialogBuilder((AppCompatActivity) v.getContext());
                    View dRoot = ((AppCompatActivity) v.getContext()).getLayoutInflater().inflate(R.layout.r, null);
                    builder.setView(dRoot);
                    final EditText searchField = dRoot.findViewById(R.id.g2);
                    searchField.setTypeface(FontManager.getRegularTypeface());
                    searchField.requestFocus();
                    RecyclerView countrySelector = dRoot.findViewById(R.id.f2);
                    final AlertDialog dialog = builder.create();
                    // The list starts from the countries fetched at bind time; picking one shows
                    // and stores its dial code, merging into the existing table so a typed value
                    // is kept, then dismisses the dialog.
                    final CountryCodeAdapter adapter = new CountryCodeAdapter(countries, new CountrySelectListener() {
                        @Override
                        public void onCountrySelected(CountryInfo item) {
                            countryCodeText.setText(item.getDialCode());
                            Hashtable<String, String> formValues = formStore.getInputValues();
                            if (formValues == null) {
                                formValues = new Hashtable<String, String>();
                            }
                            formValues.put("ccode", item.getDialCode());
                            formStore.setInputValues(formValues);
                            dialog.dismiss();
                        }
                    });
                    countrySelector.setAdapter(adapter);
                    // Tells RecyclerView that adapter changes do not alter the list view's own
                    // size.
                    countrySelector.setHasFixedSize(true);
                    LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(v.getContext());
                    countrySelector.setLayoutManager(recyclerViewLayoutManager);
                    searchField.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // A blank query restores the full list; any other text is trimmed and
                            // passed to CountryCodeUtils.searchCountries.
                            if (s.toString().trim().length() > 0) {
                                ArrayList<CountryInfo> countryCodes = CountryCodeUtils.searchCountries(s.toString().trim());
                                adapter.setItems(countryCodes);
                            } else {
                                adapter.setItems(CountryCodeUtils.getCountries());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                    // Gravity.TOP keeps the dialog above the keyboard that is forced open next.
                    wmlp.gravity = Gravity.TOP;
                    dialog.getWindow().setAttributes(wmlp);
                    dialog.show();
                    // SHOW_FORCED opens the keyboard for the search field right after the dialog
                    // is shown.
                    InputMethodManager imm = (InputMethodManager) countryCodeText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                }
            });
        } else {
            phoneContainer.setVisibility(View.GONE);
        }
        bindTimeView(message,timeVisible,this.statusText);
    }

    /**
     * Shows countries as "name (dial code)" rows; setItems replaces the list rather than editing
     * it and redraws every row.
     */
    class CountryCodeAdapter extends RecyclerView.Adapter {
        ArrayList<CountryInfo> items;
        CountrySelectListener listener;

        CountryCodeAdapter(ArrayList<CountryInfo> data, CountrySelectListener dlistener) {
            items = data;
            listener = dlistener;
        }

        public void setItems(ArrayList<CountryInfo> data) {
            this.items = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows instead of throwing.
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CountryViewHolder contentHolder = (CountryViewHolder)holder;
            bindItem(contentHolder,position);
        }

        public void bindItem(CountryViewHolder holder, int position) {
            final CountryInfo item = items.get(position);
            holder.labelText.setText(item.getName() + " ("+item.getDialCode()+")");
            // A fresh listener on each bind captures the item at this position, so a recycled row
            // reports the country it currently shows.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCountrySelected(item);
                }
            });
        }

        public class CountryViewHolder extends RecyclerView.ViewHolder {
            LinearLayout container;
            TextView labelText;

            public CountryViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.K3);
                labelText = itemView.findViewById(R.id.J3);
                labelText.setTypeface(FontManager.getRegularTypeface());
                // Font and colour are applied once per created row, not on each bind.
                labelText.setTextColor(ColorUtils.resolveColor(labelText.getContext(), R.attr.d2));
            }
        }

        @Override
        public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View pView = LayoutInflater.from(parent.getContext()).inflate(R.layout.L, parent, false);
            return new CountryViewHolder(pView);
        }
    }

    /**
     * Callback from a country row click to the picker dialog.
     */
    interface CountrySelectListener {
        void onCountrySelected(CountryInfo item);
    }
}
