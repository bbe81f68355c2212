/*
 * Finds the views of a chat screen once from the view passed to the constructor and styles them
 * there with FontManager typefaces and colours resolved through ColorUtils. It then hands them out
 * through getters, so other code can bind data and change visibility without looking views up
 * again. Colour filters, typefaces, the bubble and thumbnail shapes, and the RTL-aware offset of
 * the play icon are all fixed at construction. Besides the getters, showMessageText is the one
 * method with behaviour: it wraps a message's content in a localized string, swaps in the
 * formatter's styled spannable, bolds it and reveals the bubble.
 */
package ui.chat;

import ui.FontManager;
import helpers.ShapeUtils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import chat.start.ChatSessionManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zoho.livechat.android.ColorIds;
import com.zoho.livechat.android.StringIds;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.MobilistenUtil;
import formatter.MessageFormatter;

/**
 * Every field is assigned once, in the constructor, and the other methods only read them, so the
 * view references stay fixed for the life of the holder.
 */
public class ChatViewHolder {
    private RecyclerView messageList;
    private ConstraintLayout bottomLayout;
    private ConstraintLayout rootLayout;

    private ConstraintLayout optionsLayout;
    private LinearLayout headerLayout;

    private LinearLayout actionsLayout;
    private ConstraintLayout seenLayout;

    private TextView timerText;
    private TextView countdownText;

    private Group countdownGroup;
    private TextView deliveredText;
    private TextView seenText;
    private TextView readText;

    private View dividerView,dimView;
    private ConstraintLayout bubbleLayout;

    private TextView messageText;

    private MobilistenTextView secondaryText,timeText;
    private ImageView attachmentThumb,attachmentIcon,avatarImage,menuIcon,bannerImage,loadingImage;

    private LinearLayout contentLayout,leftPanel,rightPanel,replyContainer,footerLayout,quoteContainer;
    private TextView nameText,replyText,sendingText,statusText;
    private ProgressBar loadingSpinner,footerSpinner;
    private EditText inputField;
    private RelativeLayout avatarContainer,buttonContainer,retryContainer,loadingContainer,bannerContainer;
    private TextView retryText;
    private TextView quoteText;
    private FloatingActionButton actionButton;
    private ImageView statusIcon;

    private FrameLayout overlayLayout;

    /**
     * The passed view must be the inflated chat layout. Each view styled below is dereferenced
     * right after findViewById, so if that id is missing from the layout the constructor stops
     * with a NullPointerException.
     */
    public ChatViewHolder(View view) {
        rootLayout = view.findViewById(ViewIds.root_layout);
        headerLayout = view.findViewById(ViewIds.header_layout);
        contentLayout = view.findViewById(ViewIds.content_layout);
        footerLayout = view.findViewById(ViewIds.footer_layout);
        overlayLayout = view.findViewById(ViewIds.overlay_layout);
        avatarImage = view.findViewById(ViewIds.avatar_image);
        messageList = view.findViewById(ViewIds.message_list);
        // With no item animator, RecyclerView applies inserts, removals and changes at once
        // instead of animating them, so rebinding messages does not fade or slide rows.
        messageList.setItemAnimator(null);
        replyContainer = view.findViewById(ViewIds.reply_container);
        replyText = view.findViewById(ViewIds.reply_text);
        replyText.setTypeface(FontManager.getRegularTypeface());
        quoteContainer = view.findViewById(ViewIds.quote_container);
        quoteText = view.findViewById(ViewIds.quote_text);
        quoteText.setTypeface(FontManager.getMediumTypeface());
        leftPanel = view.findViewById(ViewIds.left_panel);
        rightPanel = view.findViewById(ViewIds.right_panel);
        nameText = view.findViewById(ViewIds.name_text);
        nameText.setTypeface(FontManager.getRegularTypeface());
        sendingText = view.findViewById(ViewIds.sending_text);
        // Each colour is resolved against the context of the view it styles, not against one
        // shared context.
        sendingText.setTextColor(ColorUtils.resolveColor(sendingText.getContext(), ColorIds.sending_text_color));
        sendingText.setTypeface(FontManager.getMediumTypeface());
        deliveredText = view.findViewById(ViewIds.delivered_text);
        // When delivered text is hidden it is also left unstyled, so code that later shows it
        // through getDeliveredText gets the layout's default colour and typeface.
        if (ChatSessionManager.shouldHideDeliveredText()) {
            deliveredText.setVisibility(View.GONE);
        }else {
            deliveredText.setTextColor(ColorUtils.resolveColor(deliveredText.getContext(), ColorIds.delivered_text_color));
            deliveredText.setTypeface(FontManager.getRegularTypeface());
        }
        avatarContainer = view.findViewById(ViewIds.avatar_container);
        inputField = view.findViewById(ViewIds.input_field);
        inputField.setTypeface(FontManager.getRegularTypeface());
        loadingContainer = view.findViewById(ViewIds.loading_container);
        loadingImage = view.findViewById(ViewIds.loading_image);
        loadingSpinner = view.findViewById(ViewIds.loading_spinner);
        // This resolveColor overload takes only the context, unlike the keyed calls elsewhere.
        // SRC_ATOP paints that colour over the spinner drawable while keeping the drawable's own
        // alpha, so its shape stays but its colours are replaced.
        loadingSpinner.getIndeterminateDrawable().setColorFilter(ColorUtils.resolveColor(loadingSpinner.getContext()), PorterDuff.Mode.SRC_ATOP);
        retryText = view.findViewById(ViewIds.retry_text);
        retryText.setTypeface(FontManager.getRegularTypeface());
        retryContainer = view.findViewById(ViewIds.retry_container);
        footerSpinner = view.findViewById(ViewIds.footer_spinner);
        // The footer spinner gets a fixed white tint instead of a resolved theme colour.
        footerSpinner.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        // The overlay starts hidden, and callers reveal it through getOverlayLayout.
        overlayLayout.setVisibility(View.GONE);
        actionButton = view.findViewById(ViewIds.action_button);
        actionsLayout = view.findViewById(ViewIds.actions_layout);
        buttonContainer = view.findViewById(ViewIds.button_container);
        // The tint is first passed through applyAlpha with 64. MULTIPLY then blends it with the
        // background's existing colours instead of replacing them, as SRC_ATOP does for the other
        // backgrounds.
        buttonContainer.getBackground().setColorFilter(ColorUtils.applyAlpha(ColorUtils.resolveColor(buttonContainer.getContext(), ColorIds.button_container_tint),64), PorterDuff.Mode.MULTIPLY);

        dimView = view.findViewById(ViewIds.dim_view);
        dimView.getBackground().setColorFilter(ColorUtils.resolveColor(dimView.getContext(), ColorIds.dim_view_background), PorterDuff.Mode.SRC_ATOP);

        timerText = view.findViewById(ViewIds.timer_text);
        timerText.setTypeface(FontManager.getRegularTypeface());
        timerText.setTextColor(ColorUtils.resolveColor(timerText.getContext(), ColorIds.timer_text_color));
        statusText = view.findViewById(ViewIds.status_text);
        statusText.setTextColor(ColorUtils.resolveColor(statusText.getContext(), ColorIds.status_text_color));
        statusText.setTypeface(FontManager.getRegularTypeface());
        statusIcon = view.findViewById(ViewIds.status_icon);
        statusIcon.setColorFilter(ColorUtils.resolveColor(statusIcon.getContext(), ColorIds.status_icon_color), PorterDuff.Mode.SRC_ATOP);
        countdownText = view.findViewById(ViewIds.countdown_text);
        countdownGroup = view.findViewById(ViewIds.countdown_group);
        // The countdown label gets a freshly built rectangle drawable filled with the countdown
        // colour, and dpToPx turns the 4 dp size into pixels for the screen density.
        countdownText.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.resolveColor(countdownText.getContext(), ColorIds.countdown_background), FontManager.dpToPx(4), 0, 0));
        countdownText.setTypeface(FontManager.getMediumTypeface());

        bannerContainer = view.findViewById(ViewIds.banner_container);
        bannerContainer.getBackground().setColorFilter(ColorUtils.resolveColor(bannerContainer.getContext(), ColorIds.banner_background), PorterDuff.Mode.SRC_ATOP);
        bannerImage = view.findViewById(ViewIds.banner_image);

        optionsLayout = view.findViewById(ViewIds.options_layout);
        seenLayout = view.findViewById(ViewIds.seen_layout);
        seenLayout.getBackground().setColorFilter(ColorUtils.resolveColor(seenLayout.getContext(), ColorIds.seen_layout_background), PorterDuff.Mode.SRC_ATOP);
        seenText = view.findViewById(ViewIds.seen_text);
        seenText.setTextColor(ColorUtils.resolveColor(seenText.getContext(), ColorIds.seen_text_color));
        // The two-argument setTypeface applies the bold style on top of the regular face, so
        // Android synthesises bold when that face has no bold variant.
        seenText.setTypeface(FontManager.getRegularTypeface(), Typeface.BOLD);
        readText = view.findViewById(ViewIds.read_text);
        readText.setTextColor(ColorUtils.resolveColor(readText.getContext(), ColorIds.read_text_color));
        readText.setTypeface(FontManager.getRegularTypeface());
        dividerView = view.findViewById(ViewIds.divider_view);
        bottomLayout = view.findViewById(ViewIds.bottom_layout);
        bubbleLayout = view.findViewById(ViewIds.bubble_layout);
        // Only the top corners are rounded
        ShapeUtils.applyRoundedBackground(bubbleLayout, new float[]{FontManager.dpToPx(12), FontManager.dpToPx(12), FontManager.dpToPx(12), FontManager.dpToPx(12), 0, 0, 0, 0}, null, ColorUtils.resolveColor(bubbleLayout.getContext(), ColorIds.bubble_background));
        messageText = view.findViewById(ViewIds.message_text);
        timeText = view.findViewById(ViewIds.time_text);
        secondaryText = view.findViewById(ViewIds.secondary_text);
        attachmentIcon = view.findViewById(ViewIds.attachment_icon);
        attachmentThumb = view.findViewById(ViewIds.attachment_thumb);
        // The attachment thumbnail gets an 8 dp rounding, smaller than the bubble's 12 dp.
        ShapeUtils.setRoundedCorners(attachmentThumb, null, FontManager.dpToPx(8));
        menuIcon = view.findViewById(ViewIds.menu_icon);

        // The play icon is adjusted here but not kept in a field, so this offset is the only
        // change this class makes to it.
        AppCompatImageView playIcon = view.findViewById(ViewIds.play_icon);
        float offset = FontManager.dpToPx(24);
        // The shift is toward the start edge, since positive translationX moves right: RTL moves
        // the icon 24 dp right and LTR moves it 24 dp left.
        if (MobilistenUtil.isRtl()) {
            playIcon.setTranslationX(offset);
        } else {
            playIcon.setTranslationX(-offset);
        }
    }

    public LinearLayout getActionsLayout() {
        return actionsLayout;
    }

    public TextView getTimerText() {
        return timerText;
    }

    /**
     * Comes with the rectangle background and medium typeface applied in the constructor; setting
     * a new background replaces that drawable.
     */
    public TextView getCountdownText() {
        return countdownText;
    }

    /**
     * Changing the returned Group's visibility applies to every view the Group references in the
     * ConstraintLayout, not just to one view.
     */
    public Group getCountdownGroup() {
        return countdownGroup;
    }

    public FloatingActionButton getActionButton() {
        return actionButton;
    }

    public ImageView getLoadingImage() {
        return loadingImage;
    }

    public RelativeLayout getLoadingContainer() {
        return loadingContainer;
    }

    public View getDividerView() {
        return dividerView;
    }

    public MobilistenTextView getSecondaryText() {
        return secondaryText;
    }

    public MobilistenTextView getTimeText() {
        return timeText;
    }

    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    public TextView getNameText() {
        return nameText;
    }

    public LinearLayout getFooterLayout() {
        return footerLayout;
    }

    // Formats the message text, replaces its trailing content with the bold, formatted spannable and shows the bubble
    public void showMessageText(Message.MessageBody messageBodyBean){
        // The format string must place the content last, because the content's raw length is later
        // used to find it from the end. The content must also be non-null, since its length is
        // read.
        String text = String.format(messageText.getContext().getString(StringIds.message_text_format),  messageBodyBean.getContent());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Spannable arrangedText = MessageFormatter.getInstance().format(messageBodyBean);
        builder.append(text);
        // For example, formatted text of length 9 that ends in 5-character content gives start 4,
        // so characters 4 to 9 are replaced by the formatter's spannable, whatever its length.
        int start = builder.length() - messageBodyBean.getContent().length();
        builder.replace(start, builder.length(), arrangedText);
        // The bold range covers the formatted spannable, which is shorter than the raw content
        // when markup is dropped.
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageText.setText(builder);
        // The bubble is made visible after its text is set; this method never hides it, so hiding
        // it again is left to callers.
        bubbleLayout.setVisibility(View.VISIBLE);
    }

    public ImageView getAvatarImage() {
        return avatarImage;
    }

    public RelativeLayout getAvatarContainer() {
        return avatarContainer;
    }

    public LinearLayout getRightPanel() {
        return rightPanel;
    }

    public LinearLayout getLeftPanel() {
        return leftPanel;
    }

    public LinearLayout getQuoteContainer() {
        return quoteContainer;
    }

    public TextView getQuoteText() {
        return quoteText;
    }

    public LinearLayout getReplyContainer() {
        return replyContainer;
    }

    public TextView getReplyText() {
        return replyText;
    }

    public LinearLayout getHeaderLayout() {
        return headerLayout;
    }

    public RecyclerView getMessageList() {
        // Returned with its item animator already cleared by the constructor.
        return messageList;
    }

    public ConstraintLayout getBottomLayout() {
        return bottomLayout;
    }

    public ImageView getAttachmentThumb() {
        return attachmentThumb;
    }

    public ImageView getAttachmentIcon() {
        return attachmentIcon;
    }

    public ImageView getMenuIcon() {
        return menuIcon;
    }

    public ConstraintLayout getBubbleLayout() {
        // The rounded background set in the constructor belongs to this layout, and
        // showMessageText also makes it visible.
        return bubbleLayout;
    }

    public RelativeLayout getRetryContainer() {
        return retryContainer;
    }

    public ProgressBar getLoadingSpinner() {
        return loadingSpinner;
    }

    public EditText getInputField() {
        return inputField;
    }

    public TextView getRetryText() {
        return retryText;
    }

    public ConstraintLayout getRootLayout() {
        return rootLayout;
    }

    public ConstraintLayout getOptionsLayout() {
        return optionsLayout;
    }

    public TextView getSeenText() {
        return seenText;
    }

    public TextView getDeliveredText() {
        // This view may already be GONE when the session manager hides delivered text.
        return deliveredText;
    }

    public RelativeLayout getButtonContainer() {
        // Its background already carries the multiplied tint, so replacing the background drops
        // that tint.
        return buttonContainer;
    }

    public FrameLayout getOverlayLayout() {
        return overlayLayout;
    }

    public ImageView getBannerImage() {
        return bannerImage;
    }
}
