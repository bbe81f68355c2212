/*
 * Renders a chat card that asks for a rating with 3 to 10 tappable stars, the count taken from the
 * input card's level. The layout holds ten fixed star containers and icons. bindMessage shows the
 * first level of them in the inactive colour, sizes them by count and registers this holder as
 * their click listener. A tap reads the 1-based tag set by showStars, fills the stars up to it and
 * greys the rest. After a short delay it reports the count as both text and value through
 * ChatActionListener.onWidgetAction.
 */
package app.chat.cards;

import ui.FontManager;

import listeners.AttachmentListener;
import listeners.ChatActionListener;

import images.ImageLoader;

import formatting.ChatInputState;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.ColorIds;
import com.zoho.livechat.android.DrawableIds;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.LiveChatUtil;

public class StarRatingHolder extends BaseMessageHolder implements View.OnClickListener {

    private ImageView imageView;
    private LinearLayout starsLayout;
    /**
     * Index i holds star number i+1; both arrays have exactly ten slots, filled from ten fixed
     * view ids, so the scale tops out at 10.
     */
    private RelativeLayout[] starContainers = new RelativeLayout[10];
    private ImageView[] starIcons = new ImageView[10];

    private TextView ratingLabel;

    private AttachmentListener attachmentListener;

    private ChatActionListener listener;

    public StarRatingHolder(View itemView, ConstraintLayout cardLayout, ChatActionListener actionListener, AttachmentListener attachmentListener) {
        super(itemView);
        super.setParentLayout(cardLayout);
        super.setActionListener(actionListener);
        this.listener = actionListener;
        this.attachmentListener = attachmentListener;
        imageView = itemView.findViewById(ViewIds.displayImage);
        starsLayout = itemView.findViewById(ViewIds.starsLayout);
        starContainers[0] = itemView.findViewById(ViewIds.starContainer0);
        starContainers[1] = itemView.findViewById(ViewIds.starContainer1);
        starContainers[2] = itemView.findViewById(ViewIds.starContainer2);
        starContainers[3] = itemView.findViewById(ViewIds.starContainer3);
        starContainers[4] = itemView.findViewById(ViewIds.starContainer4);
        starContainers[5] = itemView.findViewById(ViewIds.starContainer5);
        starContainers[6] = itemView.findViewById(ViewIds.starContainer6);
        starContainers[7] = itemView.findViewById(ViewIds.starContainer7);
        starContainers[8] = itemView.findViewById(ViewIds.starContainer8);
        starContainers[9] = itemView.findViewById(ViewIds.starContainer9);

        starIcons[0] = itemView.findViewById(ViewIds.starIcon0);
        starIcons[1] = itemView.findViewById(ViewIds.starIcon1);
        starIcons[2] = itemView.findViewById(ViewIds.starIcon2);
        starIcons[3] = itemView.findViewById(ViewIds.starIcon3);
        starIcons[4] = itemView.findViewById(ViewIds.starIcon4);
        starIcons[5] = itemView.findViewById(ViewIds.starIcon5);
        starIcons[6] = itemView.findViewById(ViewIds.starIcon6);
        starIcons[7] = itemView.findViewById(ViewIds.starIcon7);
        starIcons[8] = itemView.findViewById(ViewIds.starIcon8);
        starIcons[9] = itemView.findViewById(ViewIds.starIcon9);

        ratingLabel = itemView.findViewById(ViewIds.ratingLabel);
        ratingLabel.setTypeface(FontManager.getMediumTypeface());
    }


    /**
     * Picks the icon size and margin from the visible count, shrinking as the count grows: 27dp
     * with 9dp margins for 3 to 5, 25dp for 6, 23dp and 22dp with 6dp margins for 7 and 8, and the
     * base icon size with 3dp margins from 9 up. Counts below 3 leave the layout params as they
     * were.
     */
    private void applyStarSizes(int visibleCount) {
        if (visibleCount >= 3 && visibleCount <= 5) {
            for (int i = 0; i < visibleCount; i++) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FontManager.dpToPx(27.0F), FontManager.dpToPx(27.0F));
                int pad = FontManager.dpToPx(9.0F);
                layoutParams.setMargins(pad, pad, pad, pad);
                starIcons[i].setLayoutParams(layoutParams);
            }
        } else if (visibleCount == 6) {
            for (int i = 0; i < visibleCount; i++) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FontManager.dpToPx(25.0F), FontManager.dpToPx(25.0F));
                int pad = BaseMessageHolder.getMarginSmall();
                layoutParams.setMargins(pad, pad, pad, pad);
                starIcons[i].setLayoutParams(layoutParams);
            }
        } else if (visibleCount == 7) {
            for (int i = 0; i < visibleCount; i++) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FontManager.dpToPx(23.0F), FontManager.dpToPx(23.0F));
                int pad = FontManager.dpToPx(6.0F);
                layoutParams.setMargins(pad, pad, pad, pad);
                starIcons[i].setLayoutParams(layoutParams);
            }
        } else if (visibleCount == 8) {
            for (int i = 0; i < visibleCount; i++) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FontManager.dpToPx(22.0F), FontManager.dpToPx(22.0F));
                int pad = FontManager.dpToPx(6.0F);
                layoutParams.setMargins(pad, pad, pad, pad);
                starIcons[i].setLayoutParams(layoutParams);
            }
        } else if (visibleCount >= 9) {
            for (int i = 0; i < visibleCount; i++) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(BaseMessageHolder.getIconSize(), BaseMessageHolder.getIconSize());
                int pad = FontManager.dpToPx(3.0F);
                layoutParams.setMargins(pad, pad, pad, pad);
                starIcons[i].setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Tags each container with its 1-based position for onClick, hides all ten, then shows the
     * first stars entries. Only counts 3 to 10 match a case, and any other count leaves every star
     * hidden. For example, 4 enters at case 4 and goes on to show containers 3, 2, 1 and 0.
     */
    private void showStars(int stars) {
        for (int i = 0; i < 10; i++) {
            starContainers[i].setTag(i + 1);
            starContainers[i].setVisibility(View.GONE);
        }

        // Falls through so that every star up to the given count becomes visible
        switch (stars) {
            case 10:
                starContainers[9].setVisibility(View.VISIBLE);
            case 9:
                starContainers[8].setVisibility(View.VISIBLE);
            case 8:
                starContainers[7].setVisibility(View.VISIBLE);
            case 7:
                starContainers[6].setVisibility(View.VISIBLE);
            case 6:
                starContainers[5].setVisibility(View.VISIBLE);
            case 5:
                starContainers[4].setVisibility(View.VISIBLE);
            case 4:
                starContainers[3].setVisibility(View.VISIBLE);
            case 3:
                starContainers[2].setVisibility(View.VISIBLE);
                starContainers[1].setVisibility(View.VISIBLE);
                starContainers[0].setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void bindMessage(SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);
        ChatInputState.setMessageText(getMessageTextView(), message.getContent(), message, isOutgoing(), !message.isLastMessage());
        boolean isOnlyTimestamp = true;
        if (message.getMeta() == null || message.getMeta().getDisplayCard() == null || message.getMeta().getDisplayCard().getImage() == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(imageView, message.getMeta().getDisplayCard().getImage(), 10.0F);
            isOnlyTimestamp = false;
        }

        // Rebuilt on each bind so a tap reports the message of this binding, not one bound earlier
        // to the recycled view.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachmentListener.onImageClick(message);
            }
        });

        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5)) {
            // The stars are shown, so the time is never bound as the only content
            isOnlyTimestamp = false;
            starsLayout.setVisibility(View.VISIBLE);
            // The input card's level is the star count; for a level of 5, stars 1 to 5 are shown.
            int count = message.getMeta().getInputCard().getLevel();
            showStars(count);
            // Resets the shown stars to the inactive colour, clearing any fill left from a tap
            // before the view was rebound.
            for (int i = 0; i < count; i++) {
                starIcons[i].setImageDrawable(LiveChatUtil.changeDrawableColor(this.itemView.getContext(), DrawableIds.star, ColorUtils.resolveColor(this.itemView.getContext(), ColorIds.colorStarInactive)));
            }

            applyStarSizes(count);

            // Only containers made visible by showStars get this holder as their click listener in
            // this bind.
            for (RelativeLayout layout : starContainers) {
                if (layout.getVisibility() == View.VISIBLE) {
                    layout.setOnClickListener(this);
                }
            }

        } else {
            starsLayout.setVisibility(View.GONE);
        }
        // ratingLabel is the view passed to bindTimeView to show the time.
        bindTimeView(message, isOnlyTimestamp, ratingLabel);
    }

    @Override
    public void onClick(View view) {
        // Star containers carry the tags set in showStars; a view without a tag is ignored.
        if (view.getTag() == null) return;
        // The tag is the 1-based star number and so also the count to fill: tapping the fourth
        // star gives 4 and fills icons 0 to 3.
        int count = LiveChatUtil.getInteger(view.getTag());
        for (int i = 0; i < count; i++) {
            starIcons[i].setImageDrawable(LiveChatUtil.changeDrawableColor(this.itemView.getContext(), DrawableIds.star, ColorUtils.resolveColor(this.itemView.getContext(), ColorIds.colorStarActive)));
        }
        // Every icon from count up to the tenth is set inactive, hidden ones included; at 10 there
        // is none left to clear.
        if (count != 10) {
            for (int i = count; i < 10; i++) {
                starIcons[i].setImageDrawable(LiveChatUtil.changeDrawableColor(this.itemView.getContext(), DrawableIds.star, ColorUtils.resolveColor(this.itemView.getContext(), ColorIds.colorStarInactive)));
            }
        }
        if (listener != null) {
            final int stars = count;
            // Handler() binds to the current thread's looper, the UI thread for a click, and runs
            // the action 100 ms later, after the stars have been recoloured. The count is sent as
            // both the visible text and the widget value.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onWidgetAction(String.valueOf(stars), Message.WidgetType.WidgetStarRating, String.valueOf(stars), null);
                }
            }, 100L);
        }
    }
}
