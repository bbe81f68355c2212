/*
 * Binds a chat message that carries a thumbs-up/thumbs-down rating card into a bubble view. The
 * constructor looks up the child views once, tints both thumb icons and sets fonts. bindMessage
 * shows the optional card image. Only for the last message in the conversation does it show the
 * rating row and its own time label; other messages use the base time view. A tap on either thumb
 * reaches onClick, which turns the button into a label/value pair and passes it to the chat action
 * listener as a like-rating widget action.
 */
package app.chat.cards;

import ui.FontManager;

import listeners.AttachmentListener;
import listeners.ChatActionListener;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.j_2;
import com.zoho.livechat.android.m_2;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.n_2;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ColorUtils;

import formatting.ChatInputState;

import images.ImageLoader;

/**
 * Serves as the click listener of both thumb buttons, so the single onClick tells them apart by
 * view id.
 */
public class FeedbackRatingHolder extends BaseMessageHolder implements View.OnClickListener {

    private ConstraintLayout bubbleLayout;
    private LinearLayout ratingContainer, thumbsDownButton, thumbsUpButton;
    private ImageView cardImage, thumbsUpIcon, thumbsDownIcon;
    private TextView thumbsUpLabel, thumbsDownLabel, lastTimeText;
    /**
     * Kept alongside the base holder's listener so onClick can skip sending when it is null.
     */
    private ChatActionListener chatActions;
    private AttachmentListener cardActions;

    /**
     * Views are looked up once here, so each later bind only changes their visibility, text and
     * listeners.
     */
    public FeedbackRatingHolder(View inflate, ConstraintLayout constraintLayout, ChatActionListener chatActionListener, AttachmentListener attachmentListener) {
        super(inflate);
        setParentLayout(constraintLayout);
        setActionListener(chatActionListener);
        chatActions = chatActionListener;
        cardActions = attachmentListener;
        bubbleLayout = inflate.findViewById(n_2.f3);
        cardImage = inflate.findViewById(n_2.P1);
        ratingContainer = inflate.findViewById(n_2.E2);
        thumbsUpButton = inflate.findViewById(n_2.D2);
        thumbsDownButton = inflate.findViewById(n_2.G1);
        thumbsUpIcon = inflate.findViewById(n_2.C2);
        thumbsDownIcon = inflate.findViewById(n_2.F1);
        // Both icons are tinted with the same resolved colour attribute, so they always share one
        // colour.
        thumbsUpIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(thumbsUpIcon.getContext(), m_2.i3, ColorUtils.resolveColor(thumbsUpIcon.getContext(), j_2.R)));
        thumbsDownIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(thumbsDownIcon.getContext(), m_2.e3, ColorUtils.resolveColor(thumbsDownIcon.getContext(), j_2.R)));
        thumbsUpLabel = inflate.findViewById(n_2.F2);
        thumbsUpLabel.setTypeface(FontManager.getRegularTypeface());
        thumbsDownLabel = inflate.findViewById(n_2.H1);
        thumbsDownLabel.setTypeface(FontManager.getRegularTypeface());
        lastTimeText = inflate.findViewById(n_2.H8);
        lastTimeText.setTextColor(ColorUtils.resolveColor(lastTimeText.getContext(), j_2.b1));
        lastTimeText.setTypeface(FontManager.getRegularTypeface());
    }

    /**
     * Reads the orientation from the application's current configuration rather than from a view's
     * own context.
     */
    private static int getScreenOrientation() {
        return MobilistenInitProvider.application().getResources().getConfiguration().orientation;
    }

    @Override
    public void bindMessage(SalesIQChat lanlaNixChat, Message message) {
        super.bindMessage(lanlaNixChat, message);
        setBackgroundColorAttr(bubbleLayout,j_2.R0);
        ChatInputState.setMessageText(getMessageTextView(), message.getContent(), message, isOutgoing(), !message.isLastMessage());
        // imageHidden records a missing card image; wrapWidth becomes true only for a non-last
        // message that also has no image.
        boolean imageHidden = false;
        boolean wrapWidth = false;
        // The image shows only when meta, display card and image are all non-null; any null link
        // hides it.
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 10.0f);
        } else {
            cardImage.setVisibility(View.GONE);
            imageHidden = true;
        }
        String clientTime = message.getFormattedClientTime();
        // Only the last message is interactive: it gets the click listeners, the rating row and
        // the separate time label, and the base time view is hidden.
        if (message.isLastMessage()) {
            thumbsUpButton.setOnClickListener(FeedbackRatingHolder.this);
            thumbsDownButton.setOnClickListener(FeedbackRatingHolder.this);
            ratingContainer.setVisibility(View.VISIBLE);
            getTimeView().setVisibility(View.GONE);
            lastTimeText.setVisibility(View.VISIBLE);
            lastTimeText.setText(clientTime);
        } else {
            lastTimeText.setVisibility(View.GONE);
            ratingContainer.setVisibility(View.GONE);
            getTimeView().setVisibility(View.VISIBLE);
            getTimeView().setText(clientTime);
            // For example, an earlier message with no image gets wrapWidth true; an earlier
            // message with an image keeps it false.
            wrapWidth = imageHidden;
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bubbleLayout.getLayoutParams();
        // Landscape bubbles that are not wrapWidth get a fixed width of 80% of the display height,
        // e.g. 1080 px height gives 864 px; every other case wraps content.
        if (wrapWidth) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            if (FeedbackRatingHolder.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                params.width = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.8);
            } else {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        bubbleLayout.setLayoutParams(params);
        // Set again on each bind so a tap always reports the message currently bound, and only
        // when an attachment listener exists.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardActions != null) {
                    cardActions.onImageClick(message);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (chatActions != null) {
            String label = null;
            String value = null;
            // Up maps to ":thumbsup:" with value "true", down to ":thumbsdown:" with "false"; both
            // are sent as a like-rating widget action with no extra data.
            if (v.getId() == thumbsUpButton.getId()) {
                label = ":thumbsup:";
                value = "true";
            } else if (v.getId() == thumbsDownButton.getId()) {
                label = ":thumbsdown:";
                value = "false";
            }
            chatActions.onWidgetAction(label, Message.WidgetType.WidgetLikeRating, value, null);
        }
    }
}
