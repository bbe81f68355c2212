/*
 * Renders a chat card whose reply is picked on a slider. A single-thumb Slider picks one of the
 * input card's option strings, and a two-thumb RangeSlider picks a span between two options. Both
 * sliders run over option indices 0 to n-1 with step 1, so each thumb value casts straight to a
 * list index. The constructor wires the listeners once. bindMessage shows, styles and positions
 * the right slider for the current message, the change listeners keep valueLabel in step with the
 * thumbs, and onSubmit turns the thumb positions into reply text sent through
 * ChatActionListener.onWidgetAction.
 */
package app.chat.cards;

import ui.FontManager;

import listeners.AttachmentListener;
import listeners.ChatActionListener;

import ui.Dimens;
import helpers.ListUtils;
import helpers.ShapeUtils;

import images.ImageLoader;

import json.JsonSerializer;

import formatting.ChatInputState;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.RangeSlider;
import com.google.android.material.slider.Slider;
import com.zoho.livechat.android.ColorIds;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.StringIds;
import com.zoho.livechat.android.utils.ColorUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SliderMessageHolder extends BaseMessageHolder {


    private ConstraintLayout cardLayout;
    private ImageView displayImage;
    private LinearLayout sliderContainer;
    private Slider slider;
    private LinearLayout submitButton;
    private TextView submitLabel;
    private TextView valueLabel;
    private TextView minLabel;
    private TextView maxLabel;
    private TextView timeView;
    /**
     * Fixed per holder at construction; it decides which of the two sliders bindMessage shows and
     * how onSubmit builds its reply.
     */
    private Message.WidgetType widgetType;
    private RangeSlider rangeSlider;
    private RelativeLayout sliderBackground;
    private AttachmentListener attachmentListener;

    /**
     * Listeners are attached once here and read the bound message through getMessage() each time
     * they fire, so a recycled holder acts on whatever message was bound last. The cardLayout
     * argument goes to the base class, while the field of the same name is looked up again from
     * itemView.
     */
    public SliderMessageHolder(View itemView, ConstraintLayout cardLayout, ChatActionListener actionListener, Message.WidgetType widgetType, AttachmentListener attachmentListener) {
        super(itemView);
        super.setParentLayout(cardLayout);
        super.setActionListener(actionListener);
        this.widgetType = widgetType;
        this.attachmentListener = attachmentListener;

        this.cardLayout = itemView.findViewById(ViewIds.cardLayout);
        this.cardLayout.setOnClickListener(null);
        this.displayImage = itemView.findViewById(ViewIds.displayImage);
        this.sliderContainer = itemView.findViewById(ViewIds.sliderContainer);
        this.submitButton = itemView.findViewById(ViewIds.submitButton);

        this.submitLabel = itemView.findViewById(ViewIds.submitLabel);
        // Tints the button's existing background drawable with the submit colour; SRC_ATOP keeps
        // the drawable's shape and paints the colour only over its opaque pixels.
        this.submitButton.getBackground().setColorFilter(ColorUtils.resolveColor(submitButton.getContext(), ColorIds.colorSubmitButton), PorterDuff.Mode.SRC_ATOP);
        this.submitLabel.setTypeface(FontManager.getRegularTypeface());
        this.submitLabel.setText(StringIds.submit);
        this.submitLabel.setTextColor(ColorUtils.getTextColor(submitLabel.getContext()));

        this.slider = itemView.findViewById(ViewIds.slider);
        this.rangeSlider = itemView.findViewById(ViewIds.rangeSlider);
        this.sliderBackground = itemView.findViewById(ViewIds.sliderBackground);
        ViewCompat.setBackground(this.sliderBackground, createTrackBackground());

        this.valueLabel = itemView.findViewById(ViewIds.valueLabel);
        this.valueLabel.setTypeface(FontManager.getMediumTypeface());
        this.minLabel = itemView.findViewById(ViewIds.minLabel);
        this.minLabel.setTypeface(FontManager.getMediumTypeface());
        this.maxLabel = itemView.findViewById(ViewIds.maxLabel);
        this.maxLabel.setTypeface(FontManager.getMediumTypeface());
        this.timeView = itemView.findViewById(ViewIds.timeView);
        this.timeView.setTypeface(FontManager.getMediumTypeface());

        // Both sliders get a listener even though only one is shown per widget type; the static
        // forwarders below route each callback into this holder's instance methods.
        slider.addOnChangeListener((changedSlider, value, fromUser) -> onSliderChanged(this, changedSlider, value, fromUser));
        rangeSlider.addOnChangeListener((changedSlider, value, fromUser) -> onRangeSliderChanged(this, changedSlider, value, fromUser));

        submitButton.setOnClickListener(v -> onSubmit(actionListener, widgetType, v));
        displayImage.setOnClickListener(v -> onImageClick(attachmentListener, v));

    }

    /**
     * fromUser is passed on but not acted on, so changes made in code, such as setValue during
     * binding, update the label too.
     */
    public static void onSliderChanged(SliderMessageHolder holder, Slider slider, float value, boolean fromUser) {
        holder.onSliderValueChange(slider, value, fromUser);
    }

    public static void onRangeSliderChanged(SliderMessageHolder holder, RangeSlider slider, float value, boolean fromUser) {
        holder.onRangeValueChange(slider, value, fromUser);
    }

    /**
     * Gives the RangeSlider the same look as styleSlider: ticks, track and thumb take the
     * accent-derived colours passed in, the track is 4dp high, the thumb radius is 8dp and the
     * halo 18dp. The floating value label is turned off, and valueLabel shows the value in its
     * place.
     */
    private void styleRangeSlider(int tickActive, int tickInactive, int trackTint, int trackActiveTint) {
        rangeSlider.setTickActiveTintList(ColorStateList.valueOf(tickActive));
        rangeSlider.setTickInactiveTintList(ColorStateList.valueOf(tickInactive));
        rangeSlider.setTickTintList(ColorStateList.valueOf(tickActive));

        rangeSlider.setTrackTintList(ColorStateList.valueOf(trackTint));
        rangeSlider.setTrackActiveTintList(ColorStateList.valueOf(trackActiveTint));
        rangeSlider.setTrackHeight(Dimens.dpToPx(4));

        rangeSlider.setThumbTintList(ColorStateList.valueOf(trackActiveTint));
        rangeSlider.setThumbRadius(Dimens.dpToPx(8));
        rangeSlider.setHaloRadius(Dimens.dpToPx(18));
        rangeSlider.setLabelBehavior(LabelFormatter.LABEL_GONE);
    }

    /**
     * Keep in step with styleRangeSlider so both widgets look alike whichever one is shown.
     */
    private void styleSlider(int tickActive, int tickInactive, int trackTint, int trackActiveTint) {
        slider.setTickActiveTintList(ColorStateList.valueOf(tickActive));
        slider.setTickInactiveTintList(ColorStateList.valueOf(tickInactive));
        slider.setTickTintList(ColorStateList.valueOf(tickActive));

        slider.setTrackTintList(ColorStateList.valueOf(trackTint));
        slider.setTrackActiveTintList(ColorStateList.valueOf(trackActiveTint));
        slider.setTrackHeight(Dimens.dpToPx(4));

        slider.setThumbTintList(ColorStateList.valueOf(trackActiveTint));
        slider.setThumbRadius(Dimens.dpToPx(8));
        slider.setHaloRadius(Dimens.dpToPx(18));
        slider.setLabelBehavior(LabelFormatter.LABEL_GONE);
    }

    /**
     * A rounded 4dp rectangle in the slider background colour, set once on sliderBackground in the
     * constructor.
     */
    private GradientDrawable createTrackBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(Dimens.dpToPx(4));
        int color = ColorUtils.resolveColor(itemView.getContext(), ColorIds.colorSliderBackground);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Returns the input card's option values, or a new empty list when the message has no input
     * card; onSubmit and updateSliderLabel return early on an empty list before indexing it.
     */
    private static List getOptions(Message message) {
        return message.getMeta().getInputCard() != null ? message.getMeta().getInputCard().getValues() : new ArrayList<>();
    }

    private void onSliderValueChange(Slider slider, float value, boolean fromUser) {
        // With step size 1 and valueFrom 0 set in bindMessage, the thumb value is a whole number,
        // so the cast gives the option index; for example 2.0 selects the third option.
        int index = (int) value;
        updateSliderLabel(index);
    }

    /**
     * Only the slider's current values are used; value and fromUser are not read, so both thumbs
     * are relabelled on any change.
     */
    private void onRangeValueChange(RangeSlider slider, float value, boolean fromUser) {
        updateRangeLabel(slider);
    }

    private void onSubmit(ChatActionListener actionListener, Message.WidgetType widgetType, View view) {
        String wid = null;
        String text = null;
        // Options come from the currently bound message; with none, or with no listener, nothing
        // is sent.
        List list = getOptions(getMessage());
        if (list.isEmpty()) return;
        if (actionListener == null) return;
        if (widgetType == Message.WidgetType.WidgetSlider) {
            int index = (int) slider.getValue();
            // With the single slider, the picked option string serves both as the visible text and
            // as the widget value.
            text = (String) list.get(index);
            wid = text;
        } else {
            // With the range, thumb positions become integer indices, and widgetType is set to
            // WidgetRangeSlider for the action whatever non-slider type the holder was built with.
            List values = ListUtils.map(rangeSlider.getValues(), SliderMessageHolder::toInteger);
            widgetType = Message.WidgetType.WidgetRangeSlider;
            if (values.size() > 1) {
                List options = getOptions(getMessage());
                NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
                // Each option is parsed as an integer and reformatted for the default locale, so a
                // non-numeric option makes parseInt throw NumberFormatException. For example,
                // options 100, 500 and 1000 with thumbs at 0 and 2 give the text "100 - 1,000"
                // under an English locale.
                String firstValue = format.format(Integer.parseInt((String) options.get(((Integer) values.get(0)).intValue())));
                String secondValue = format.format(Integer.parseInt((String) options.get(((Integer) values.get(1)).intValue())));
                text = firstValue + " - " + secondValue;
                // The widget value is a JSON list of the thumb indices as strings, not the option
                // values; with the example above it holds "0" and "2".
                wid = JsonSerializer.getInstance().toJson(ListUtils.map(rangeSlider.getValues(), SliderMessageHolder::toText));
            }
        }
        // Catches a range slider with fewer than two thumbs, where text stays null, and an empty
        // option string from the single slider.
        if (text == null || TextUtils.isEmpty(text)) return;
        actionListener.onWidgetAction(text, widgetType, wid, null);
    }

    /**
     * Truncates toward zero; thumb values are whole numbers with step 1, so nothing is lost.
     */
    private static Integer toInteger(Float v) {
        return v.intValue();
    }

    private static String toText(Float v) {
        return String.valueOf(v.intValue());
    }

    private void onImageClick(AttachmentListener attachmentListener, View view) {
        attachmentListener.onImageClick(getMessage());
    }

    /**
     * Builds the same text as onSubmit so the label matches what will be sent; with fewer than two
     * thumbs the label is left unchanged.
     */
    private void updateRangeLabel(RangeSlider slider) {
        List values = ListUtils.map(slider.getValues(), SliderMessageHolder::toIntegerValue);
        if (values.size() > 1) {
            List list = getOptions(getMessage());
            NumberFormat format = NumberFormat.getInstance(Locale.getDefault());

            String firstValue = format.format(Integer.parseInt((String) list.get(((Integer) values.get(0)).intValue())));
            String secondValue = format.format(Integer.parseInt((String) list.get(((Integer) values.get(1)).intValue())));
            valueLabel.setText(firstValue + " - " + secondValue);
        }
    }

    private static Integer toIntegerValue(Float v) {
        return v.intValue();
    }

    /**
     * The label shows the option at index only when the holder was built as WidgetSlider; range
     * holders leave valueLabel to updateRangeLabel.
     */
    private void updateSliderLabel(int index) {
        List list = getOptions(getMessage());
        if (list.isEmpty()) return;
        if (this.widgetType == Message.WidgetType.WidgetSlider) {
            String text = (String) list.get(index);
            valueLabel.setText(text);
        }
    }

    /**
     * The input controls appear only on the last message with an input card, and only while the
     * chat status is 2, 6 or 5. Otherwise they are hidden.
     */
    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        setBackgroundColorAttr(cardLayout, ColorIds.colorCardSurface);
        ChatInputState.setMessageText(getMessageTextView(), message.getContent(), message, isOutgoing(), !message.isLastMessage());
        // Starts true and is cleared when an image or the input controls are shown; bindTimeView
        // receives the final value at the end.
        boolean isOnlyTimestamp = true;
        // Hides the image when any of the meta, the display card or its image is missing.
        if (message.getMeta() == null || message.getMeta().getDisplayCard() == null || message.getMeta().getDisplayCard().getImage() == null) {
            this.displayImage.setVisibility(View.GONE);
        } else {
            this.displayImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(this.displayImage, message.getMeta().getDisplayCard().getImage(), 10.0F);
            isOnlyTimestamp = false;
        }
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
            // The input controls are shown, so the time is never bound as the only content
            isOnlyTimestamp = false;
            this.sliderContainer.setVisibility(View.VISIBLE);
            this.submitButton.setVisibility(View.VISIBLE);
            // Every slider colour is derived from the accent at a different alpha level, with the
            // active ticks drawn in translucent white.
            int accent = ColorUtils.resolveColor(itemView.getContext(), ColorIds.colorSliderAccent);
            int inactive = ColorUtils.withAlpha(accent, 54);
            int trackFill = ColorUtils.withAlpha(accent, 14);
            int tickActive = ColorUtils.withAlpha(Color.WHITE, 54);
            List values = getOptions(message);
            if (widgetType == Message.WidgetType.WidgetSlider) {
                ShapeUtils.hide(rangeSlider);
                ShapeUtils.show(slider);
                styleSlider(tickActive, inactive, trackFill, accent);
                // Step 1 from 0 to n-1 makes each position an option index; for 5 options the
                // slider runs from 0 to 4.
                slider.setStepSize(1f);
                slider.setValueFrom(0f);
                slider.setValueTo(values.size() - 1);
                if (message.getMeta() != null && message.getMeta().getInputCard() != null && message.getMeta().getInputCard().getDefaultValue() != null) {
                    // A default value found among the options moves the thumb to its index; a
                    // missing or unknown default leaves the thumb on the first option.
                    int index = ListUtils.indexOf(values, message.getMeta().getInputCard().getDefaultValue());
                    if (index > -1) {
                        slider.setValue(index);
                    } else {
                        slider.setValue(0f);
                    }
                } else {
                    slider.setValue(0f);
                }
                // Set explicitly because setting the value a thumb already has fires no change, so
                // the label would otherwise keep text from an earlier binding.
                updateSliderLabel((int) slider.getValue());
            } else {
                ShapeUtils.hide(slider);
                ShapeUtils.show(rangeSlider);
                styleRangeSlider(tickActive, inactive, trackFill, accent);
                rangeSlider.setStepSize(1f);
                rangeSlider.setValueFrom(0f);
                rangeSlider.setValueTo(values.size() - 1);
                if (values.size() > 1) {
                    // The thumbs start on the first two options, one step apart. With a single
                    // option, no thumb values are set here. The label is set directly, since
                    // thumbs already there fire no change.
                    rangeSlider.setValues(0f, 1f);
                    updateRangeLabel(rangeSlider);
                }
                // Keeps the two thumbs at least one option apart, so a range never starts and ends
                // on the same option.
                rangeSlider.setMinSeparationValue(1f);

            }
            // The end labels show the first and last option strings as given, without the number
            // formatting used for the range text.
            minLabel.setText(values.get(0).toString());
            maxLabel.setText(values.get(values.size() - 1).toString());
        } else {
            // Hidden on every other bind so a recycled view does not keep controls from an earlier
            // last message.
            this.submitButton.setVisibility(View.GONE);
            this.sliderContainer.setVisibility(View.GONE);
        }
        bindTimeView(message, isOnlyTimestamp, timeView);
    }

}
