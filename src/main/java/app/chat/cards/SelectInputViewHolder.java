/*
 * Renders a chat message that carries a select input card and collects the user's choice through a
 * searchable dialog of options, in either single or multi-select mode. bindMessage reads the
 * card's options, limits and any option flagged as selected into fields; tapping the card opens
 * showOptionsDialog, which seeds the shared selectedValues list and attaches an OptionsAdapter.
 * Row and checkbox taps in the adapter change selectedValues and report back through
 * SelectionListener, which calls renderOptionChips to redraw the removable chips above the list.
 * Submitting checks the minimum count, then hands the joined labels and the JSON of the selection
 * to the ChatActionListener.
 */
package app.chat.cards;

import ui.FontManager;

import listeners.AttachmentListener;
import listeners.ChatActionListener;

import images.ImageLoader;

import json.JsonSerializer;

import dialogs.DialogUtils;

import formatting.ChatInputState;

import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zoho.livechat.android.ColorIds;
import com.zoho.livechat.android.DrawableIds;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.StringIds;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.ui.customviews.FlowLayout;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Holds one select card; the dialog, its adapter and the chip row all read and write the same
 * selectedValues, oldValue and limit fields of this holder.
 */
public class SelectInputViewHolder extends BaseMessageHolder {
    private TextView placeholderView;
    private ImageView displayCardImage;
    private LinearLayout inputContainer;
    private RelativeLayout dropdownContainer;
    private ImageView arrowIcon;
    private TextView timeView;
    private AttachmentListener attachmentListener;
    private ChatActionListener chatActionListener;
    /**
     * Options of the current input card; bindMessage replaces it and may set it to null when the
     * card has no options.
     */
    private JsonArray options = new JsonArray();
    /**
     * The working selection shared by dialog, adapter and chips; each dialog opening clears it,
     * and membership checks go through List.contains, so they rest on Value's equals.
     */
    private ArrayList selectedValues = new ArrayList<>();
    /**
     * Stays null until showOptionsDialog first runs, so refreshAdapter is only reachable from
     * chips inside an open dialog.
     */
    OptionsAdapter adapter = null;
    /**
     * True means checkbox-style multi-select; bindMessage sets it false when the card's multiple
     * flag is null or false.
     */
    boolean isMultiTypeDropDown = true;
    /**
     * Zero means no upper limit; otherwise adding stops once the list holds exactly this many
     * values.
     */
    int maxSelection = 0;
    int minSelection = 0;
    /**
     * The option the card marks as selected; renderOptionChips re-adds it to the list until a
     * deselection clears it.
     */
    Message.RespondedMessage.Value oldValue = null;
    private String selectLabel;

    /**
     * Looks up the card's views once and applies fonts, the 4dp rounded placeholder background and
     * the arrow tint, so bindMessage only sets content.
     */
    public SelectInputViewHolder(View itemView, ConstraintLayout root, ChatActionListener chat, AttachmentListener attachmentListener) {
        super(itemView);
        super.setParentLayout(root);
        this.attachmentListener = attachmentListener;
        this.chatActionListener = chat;
        displayCardImage = itemView.findViewById(ViewIds.selectCardImage);
        placeholderView = itemView.findViewById(ViewIds.selectPlaceholder);
        placeholderView.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.resolveColor(placeholderView.getContext(), ColorIds.placeholderBackground), FontManager.dpToPx(4), 0, 0));
        placeholderView.setTypeface(FontManager.getTextTypeface());
        inputContainer = itemView.findViewById(ViewIds.selectInputContainer);
        dropdownContainer = itemView.findViewById(ViewIds.selectDropdownContainer);
        arrowIcon = itemView.findViewById(ViewIds.selectArrow);
        arrowIcon.setColorFilter(ColorUtils.resolveColor(arrowIcon.getContext(), ColorIds.arrowTint), PorterDuff.Mode.SRC_ATOP);
        timeView = itemView.findViewById(ViewIds.selectTime);
        timeView.setTypeface(FontManager.getTextTypeface());
    }

    /**
     * Both "value" and "label" must be present on the option object; a JSON null label gives a
     * null label.
     */
    private Message.RespondedMessage.Value parseRespondedValue(JsonObject option) {
        return new Message.RespondedMessage.Value(option.get("value").getAsString(), option.get("label").isJsonNull() ? null : option.get("label").getAsString());
    }

    /**
     * The listener is passed itself so chip remove handlers created during a render can call it
     * again for the next redraw.
     */
    interface SelectionListener {
        public void onSelectionChanged(ArrayList values, SelectionListener listener);
    }

    /**
     * Rebuilds the chip row from scratch: clears chips, shows the hint and greys the submit text,
     * then switches to the active colour and hides the hint as soon as one chip is drawn.
     */
    private void renderOptionChips(FlowLayout selectedOptions, View hint, TextView navigator, ArrayList selectedValues, SelectionListener selectionListener) {
        Message.RespondedMessage.Value selectedValueOne = this.oldValue;
        selectedOptions.removeAllViews();
        hint.setVisibility(View.VISIBLE);
        selectedOptions.setVisibility(View.GONE);
        navigator.setTextColor(ColorUtils.resolveColor(navigator.getContext(), android.R.attr.textColorTertiary));
        // Runs when a preselected value with a non-empty label is not yet in the list: it is
        // added, a chip is drawn, and the listener triggers a second pass that finds it present
        // and skips this branch.
        if (selectedValueOne != null && selectedValueOne.getLabel() != null && selectedValueOne.getLabel().length() > 0 && !selectedValues.contains(selectedValueOne)) {
            selectedValues.add(selectedValueOne);
            navigator.setTextColor(ColorUtils.resolveColor(navigator.getContext(), ColorIds.submitActiveText));
            View field = LayoutInflater.from(this.itemView.getContext()).inflate(LayoutIds.selectedChip, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout fieldContainer = field.findViewById(ViewIds.chipContainer);
            fieldContainer.setLayoutParams(layoutParams);
            fieldContainer.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.resolveColor(fieldContainer.getContext(), ColorIds.inputBackground), FontManager.dpToPx(20), FontManager.dpToPx(1.5f), ColorUtils.resolveColor(fieldContainer.getContext(), ColorIds.chipStroke)));
            ImageView action = field.findViewById(ViewIds.chipRemove);
            action.setColorFilter(ColorUtils.resolveColor(action.getContext(), ColorIds.chipRemoveTint));
            TextView selectedValue = field.findViewById(ViewIds.chipText);
            selectedValue.setTextColor(ColorUtils.resolveColor(selectedValue.getContext(), android.R.attr.textColorPrimary));
            selectedValue.setTypeface(FontManager.getTextTypeface());
            selectedValue.setText(selectedValueOne.getLabel());
            hint.setVisibility(View.INVISIBLE);
            selectedOptions.setVisibility(View.VISIBLE);
            selectedOptions.addView(field);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the preselected value in the list; clearing oldValue once the list
                    // is empty keeps the next render from adding it back.
                    refreshAdapter();
                    if (!selectedValues.contains(selectedValueOne)) {
                        selectedValues.add(selectedValueOne);
                    } else {
                        selectedValues.remove(selectedValueOne);
                    }
                    if (selectedValues.isEmpty())
                        oldValue = null;

                }
            });
            // The nested pass starts with removeAllViews, so the chip drawn just above is replaced
            // by the one the loop draws for the same value.
            selectionListener.onSelectionChanged(selectedValues, selectionListener);
            // The nested pass has drawn every chip, so this pass draws none again.
            return;
        }
        // One chip per selected value; with [Red, Blue] two chips appear, and an empty list leaves
        // the hint visible and the submit text grey.
        for (int i = 0; i < selectedValues.size(); i++) {
            navigator.setTextColor(ColorUtils.resolveColor(navigator.getContext(), ColorIds.submitActiveText));
            View field = LayoutInflater.from(this.itemView.getContext()).inflate(LayoutIds.selectedChip, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout fieldContainer = field.findViewById(ViewIds.chipContainer);
            fieldContainer.setLayoutParams(layoutParams);
            fieldContainer.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.resolveColor(fieldContainer.getContext(), ColorIds.inputBackground), FontManager.dpToPx(20), FontManager.dpToPx(1.5f), ColorUtils.resolveColor(fieldContainer.getContext(), ColorIds.chipStroke)));
            ImageView action = field.findViewById(ViewIds.chipRemove);
            action.setColorFilter(ColorUtils.resolveColor(action.getContext(), ColorIds.chipRemoveTint));
            TextView selectedValue = field.findViewById(ViewIds.chipText);
            selectedValue.setTextColor(ColorUtils.resolveColor(selectedValue.getContext(), android.R.attr.textColorPrimary));
            selectedValue.setTypeface(FontManager.getTextTypeface());
            selectedValue.setText(((Message.RespondedMessage.Value) selectedValues.get(i)).getLabel());
            hint.setVisibility(View.INVISIBLE);
            selectedOptions.setVisibility(View.VISIBLE);
            selectedOptions.addView(field);
            // Each chip removal re-renders the row, so the captured index still points at this
            // chip's value in the redrawn list.
            final int index = i;
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshAdapter();
                    Message.RespondedMessage.Value selectedValue = (Message.RespondedMessage.Value) selectedValues.get(index);
                    if (!selectedValues.contains(selectedValue)) {
                        selectedValues.add(selectedValue);
                    } else {
                        selectedValues.remove(selectedValue);
                    }
                    // Clearing oldValue when its chip is removed stops the first branch of the
                    // next render from restoring it; e.g. removing Blue from [Red, Blue] redraws
                    // only Red.
                    if (selectedValues.isEmpty() || selectedValue.equals(oldValue))
                        oldValue = null;
                    selectionListener.onSelectionChanged(selectedValues, selectionListener);
                }
            });
        }
    }

    /**
     * Builds and shows the options dialog; selectedValueOne is the preselected value captured when
     * the card was bound, not re-read from oldValue.
     */
    private void showOptionsDialog(Message.RespondedMessage.Value selectedValueOne, View root) {
        // Drops any leftover selection so each opening starts from only the preselected value.
        selectedValues.clear();
        AlertDialog.Builder builder = DialogUtils.getAlertDialogBuilder(root.getContext());
        LayoutInflater inflater = ((AppCompatActivity) root.getContext()).getLayoutInflater();
        View dialogContainer = inflater.inflate(LayoutIds.selectDialog, null);
        builder.setView(dialogContainer);
        View selectHint = dialogContainer.findViewById(ViewIds.dialogHint);
        FlowLayout selectedOptions = dialogContainer.findViewById(ViewIds.dialogSelectedOptions);
        TextView navTitle = dialogContainer.findViewById(ViewIds.dialogSubmit);
        // A null or empty card label leaves the layout's own submit text.
        if (selectLabel != null && selectLabel.length() > 0)
            navTitle.setText(selectLabel);
        navTitle.setTypeface(FontManager.getActionTypeface());
        navTitle.setTextColor(ColorUtils.resolveColor(navTitle.getContext(), android.R.attr.textColorTertiary));
        TextView navClose = dialogContainer.findViewById(ViewIds.dialogCancel);
        navClose.setTypeface(FontManager.getActionTypeface());
        navClose.setTextColor(ColorUtils.resolveColor(navClose.getContext(), android.R.attr.textColorTertiary));
        navClose.setPadding(getHorizontalPadding(), getVerticalPadding(), getHorizontalPadding(), getVerticalPadding());
        navTitle.setPadding(getHorizontalPadding(), getVerticalPadding(), getHorizontalPadding(), getVerticalPadding());
        LiveChatUtil.applySelectableItemBackground(navClose);
        LiveChatUtil.applySelectableItemBackground(navTitle);

        EditText searchInput = dialogContainer.findViewById(ViewIds.dialogSearchInput);
        searchInput.setTypeface(FontManager.getTextTypeface());
        RelativeLayout searchContainer = dialogContainer.findViewById(ViewIds.dialogSearchContainer);
        searchContainer.getBackground().setColorFilter(ColorUtils.resolveColor(searchContainer.getContext(), ColorIds.inputBackground), PorterDuff.Mode.SRC_ATOP);
        TextView emptyMessage = dialogContainer.findViewById(ViewIds.dialogEmptyMessage);
        emptyMessage.setVisibility(View.GONE);
        RecyclerView recyclerView = dialogContainer.findViewById(ViewIds.dialogOptionsList);
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(DrawableIds.dialogBackground);
        }
        // Seeding the list before the adapter exists lets the first bind of that option's row show
        // it checked and draw its chip.
        if (selectedValueOne != null && selectedValueOne.getLabel() != null && selectedValueOne.getLabel().length() > 0 && !selectedValues.contains(selectedValueOne)) {
            selectedValues.add(selectedValueOne);
        }
        // The adapter's listener routes every selection change to renderOptionChips with this
        // dialog's chip row, hint and submit view.
        recyclerView.setAdapter(adapter = new OptionsAdapter(options, (values, listener1) -> this.renderOptionChips(selectedOptions, selectHint, navTitle, values, listener1)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only search text counts as empty and restores the full list;
                // otherwise the filtered list is shown and the empty message appears when nothing
                // matches.
                if (s.toString().trim().length() > 0) {
                    if (filterOptions(s, options).size() == 0) {
                        emptyMessage.setVisibility(View.VISIBLE);
                    } else {
                        emptyMessage.setVisibility(View.GONE);
                    }
                    adapter.setOptions(filterOptions(s, options));
                } else {
                    adapter.setOptions(options);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        navTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection goes to showSelectionRequired; a non-empty one below
                // minSelection only shows a toast and keeps the dialog open.
                if (selectedValues.size() > 0) {
                    if (selectedValues.size() < minSelection) {
                        Toast.makeText(itemView.getContext(), itemView.getContext().getString(StringIds.minimumSelectionMessage, minSelection), Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                        // Sends the labels joined by ", " (Red and Blue give "Red, Blue") as the
                        // visible text and the serialized value list as payload, then clears the
                        // list for the next opening.
                        chatActionListener.onWidgetAction(TextUtils.join(", ", Message.RespondedMessage.Value.getLabels(selectedValues)), Message.WidgetType.WidgetInputDropdown, JsonSerializer.getInstance().toJson(selectedValues), null);
                        selectedValues.clear();
                    }
                } else {
                    showSelectionRequired(minSelection);
                }
            }
        });
        navClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling discards the selection so nothing carries into the next dialog.
                selectedValues.clear();
                dialog.dismiss();
            }
        });
        dialog.show();
        if (dialog.getWindow() != null) {
            // Sizes the window to the screen less 50dp in each direction, after show() has created
            // it.
            dialog.getWindow().setLayout(FontManager.getScreenWidth() - FontManager.dpToPx(50), FontManager.getScreenHeight() - FontManager.dpToPx(50));
        }

    }

    /**
     * Rebinds every visible row so checkboxes match selectedValues after a chip removal.
     */
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns a new array of object options whose label contains the typed text, ignoring case;
     * Pattern.quote makes characters such as "." or "(" match literally, so "re" keeps "Red" and
     * "Green". Non-object entries and missing or JSON-null labels are dropped, and a null array
     * yields an empty one.
     */
    public JsonArray filterOptions(CharSequence s, JsonArray options) {
        JsonArray filteredOptions = new JsonArray();
        for (int i = 0; options != null && i < options.size(); i++) {
            JsonElement element = options.get(i);
            if (element.isJsonObject()) {
                JsonObject target = element.getAsJsonObject();
                // The pattern is compiled again for every option.
                if (target.get("label") != null && !target.get("label").isJsonNull() && Pattern.compile(Pattern.quote(s.toString()), Pattern.CASE_INSENSITIVE).matcher(target.get("label").getAsString()).find()) {
                    filteredOptions.add(target);
                }
            }

        }
        return filteredOptions;
    }

    /**
     * Lists the current, possibly filtered, options; selection state lives in the outer holder's
     * list, not in the adapter.
     */
    class OptionsAdapter extends RecyclerView.Adapter {
        JsonArray options;
        SelectionListener listener;

        OptionsAdapter(JsonArray options, SelectionListener listener) {
            super();
            this.options = options;
            this.listener = listener;
        }

        @NonNull
        @Override
        public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.selectOption, parent, false));
        }

        @Override
        public int getItemCount() {
            // A null options array, as bindMessage may set, shows an empty list.
            if (options == null)
                return 0;
            else return options.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            OptionViewHolder optionHolder = (OptionViewHolder) holder;
            bindItem(optionHolder, position);
        }

        /**
         * Swaps in a filtered or full array and rebinds all rows; selectedValues is untouched, so
         * filtering keeps earlier picks.
         */
        public void setOptions(JsonArray options) {
            this.options = options;
            notifyDataSetChanged();
        }

        /**
         * Sets the row text and checkbox from selectedValues and attaches both click handlers; the
         * option needs "value" and a "label" entry for parseRespondedValue.
         */
        public void bindItem(OptionViewHolder holder, int position) {
            JsonElement element = options.get(position);
            if (element.isJsonObject()) {
                JsonObject option = element.getAsJsonObject();
                String label = null;
                if (!option.get("label").isJsonNull()) {
                    label = option.get("label").getAsString();
                }
                Message.RespondedMessage.Value value = parseRespondedValue(option);
                String finalLabel = label;
                holder.mText.setText(label);
                // Row checkboxes are recycled, so the state is set explicitly both ways on every
                // bind.
                if (!selectedValues.contains(value)) {
                    holder.mCheckBox.setChecked(false);
                } else {
                    holder.mCheckBox.setChecked(true);
                    // Binding a selected row also redraws the chips, which is how a preselected
                    // value seeded before the adapter existed first appears in the chip row.
                    listener.onSelectionChanged(selectedValues, listener);
                }
                holder.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Multi mode toggles this value alone; single mode replaces the whole
                        // list.
                        if (isMultiTypeDropDown) {
                            if (!selectedValues.contains(value)) {
                                // With maxSelection 2 and [A, B] chosen, tapping C shows the toast
                                // and leaves the list unchanged.
                                if (maxSelection != 0 && selectedValues.size() == maxSelection) {
                                    Toast.makeText(holder.row.getContext(), StringIds.maximumSelectionReached, Toast.LENGTH_SHORT).show();
                                } else {
                                    holder.mCheckBox.setChecked(true);
                                    selectedValues.add(value);
                                }
                            } else {
                                holder.mCheckBox.setChecked(false);
                                selectedValues.remove(value);
                                // Labels are compared ignoring case, so deselecting the row whose
                                // label matches the preselected one stops it returning on the next
                                // chip render.
                                if (oldValue != null && oldValue.getLabel() != null && oldValue.getLabel().equalsIgnoreCase(finalLabel))
                                    oldValue = null;
                            }
                        } else {
                            // In single mode any row tap drops the preselected value, since the
                            // list now holds at most the tapped value.
                            oldValue = null;
                            if (!selectedValues.contains(value)) {
                                selectedValues.clear();
                                selectedValues.add(value);
                                holder.mCheckBox.setChecked(true);
                            } else {
                                selectedValues.clear();
                                holder.mCheckBox.setChecked(false);
                            }
                            // Rebinds all rows so the previously checked row in single mode shows
                            // unchecked.
                            adapter.notifyDataSetChanged();
                        }
                        listener.onSelectionChanged(selectedValues, listener);
                    }
                });
                // Mirrors the row handler for taps that land on the checkbox itself.
                holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isMultiTypeDropDown) {
                            if (!selectedValues.contains(value)) {
                                if (maxSelection != 0 && selectedValues.size() == maxSelection) {
                                    Toast.makeText(holder.row.getContext(), StringIds.maximumSelectionReached, Toast.LENGTH_SHORT).show();
                                    // The checkbox has already toggled itself by the time this
                                    // runs, so it is reset to unchecked when the maximum blocks
                                    // the add.
                                    holder.mCheckBox.setChecked(false);
                                } else {
                                    holder.mCheckBox.setChecked(true);
                                    selectedValues.add(value);
                                }
                            } else {
                                holder.mCheckBox.setChecked(false);
                                selectedValues.remove(value);
                                if (oldValue != null && oldValue.getLabel() != null && oldValue.getLabel().equalsIgnoreCase(finalLabel))
                                    oldValue = null;
                            }
                        } else {
                            if (!selectedValues.contains(value)) {
                                // Picking another row drops the preselected value, as a row tap does.
                                oldValue = null;
                                selectedValues.clear();
                                selectedValues.add(value);
                                holder.mCheckBox.setChecked(true);
                            } else {
                                selectedValues.clear();
                                holder.mCheckBox.setChecked(false);
                                // Deselecting in single mode clears oldValue only when it has this
                                // row's label.
                                if (oldValue != null && oldValue.getLabel() != null && oldValue.getLabel().equalsIgnoreCase(finalLabel))
                                    oldValue = null;
                            }
                            adapter.notifyDataSetChanged();
                        }
                        listener.onSelectionChanged(selectedValues, listener);
                    }
                });

            }
        }

        /**
         * Caches the row, checkbox and label views and applies the option font and text colour
         * once per recycled row.
         */
        public class OptionViewHolder extends RecyclerView.ViewHolder {
            AppCompatCheckBox mCheckBox;
            TextView mText;
            RelativeLayout row;

            public OptionViewHolder(View itemView) {
                super(itemView);
                row = itemView.findViewById(ViewIds.optionRow);
                mCheckBox = itemView.findViewById(ViewIds.optionCheckbox);
                mText = itemView.findViewById(ViewIds.optionText);
                mText.setTypeface(FontManager.getTextTypeface());
                mText.setTextColor(ColorUtils.resolveColor(mText.getContext(), ColorIds.optionText));
            }
        }
    }

    /**
     * Binds text, optional display image and, for the last message of a chat in status 2, 5 or 6,
     * the select input; display ends up true only when no display image is shown and the input
     * card is not shown.
     */
    @Override
    public void bindMessage(final SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);
        boolean display = false;
        ChatInputState.setMessageText(getMessageTextView(), message.getContent(), message, true, !message.isLastMessage());
        // With no display card image, the image is hidden and display is set true; showing the
        // input card resets it to false.
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            displayCardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(displayCardImage, message.getMeta().getDisplayCard().getImage(), 10);
        } else {
            displayCardImage.setVisibility(View.GONE);
            display = true;
        }
        displayCardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentListener.onImageClick(message);
            }
        });
        // Any other message hides the input container, so only the latest select card can be
        // answered.
        if (message.isLastMessage() && message.getMeta() != null && message.getMeta().getInputCard() != null && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5)) {
            display = false;
            inputContainer.setVisibility(View.VISIBLE);
            placeholderView.setText(message.getMeta().getInputCard().getPlaceholder());
            // oldValue is reset before scanning, so a card without a selected option never keeps
            // the previous card's value.
            this.options = message.getMeta().getInputCard().getOptions() != null ? message.getMeta().getInputCard().getOptions().getAsJsonArray() : null;
            this.oldValue = null;
            if (options != null) {
                // Remember the option the card marks as already selected
                for (int i = 0; i < options.size(); i++) {
                    JsonElement element = options.get(i);
                    if (element.isJsonObject()) {
                        JsonObject option = element.getAsJsonObject();
                        // Options without "selected" or with it false are skipped; if several are
                        // true, the last one wins.
                        if (option.has("selected")) {
                            if (option.get("selected").getAsBoolean()) {
                                this.oldValue = parseRespondedValue(option);
                            }
                        }
                    }
                }
            }
            // A missing multiple flag means single-select.
            isMultiTypeDropDown = message.getMeta().getInputCard().isMultiple() != null && Boolean.TRUE.equals(message.getMeta().getInputCard().isMultiple());
            maxSelection = message.getMeta().getInputCard().getMaximumSelection();
            minSelection = message.getMeta().getInputCard().getMinimumSelection();
            selectLabel = message.getMeta().getInputCard().getSelectLabel();
            // Captures the preselected value now, so the dialog opens with the value as of this
            // bind.
            Message.RespondedMessage.Value selectedValue = oldValue;
            View.OnClickListener clickListener = view -> showOptionsDialog(selectedValue, view);
            inputContainer.setOnClickListener(clickListener);
            dropdownContainer.setOnClickListener(clickListener);
        } else {
            inputContainer.setVisibility(View.GONE);
        }
        // Passes whether neither the display image nor the input card is shown.
        bindTimeView(message, display, timeView);
    }
}
