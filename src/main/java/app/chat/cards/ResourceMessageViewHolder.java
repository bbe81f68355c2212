/*
 * Renders a chat message that points to a knowledge-base article as a card showing a type label,
 * title, author avatar and name, and time, and opens that article when tapped. The constructor
 * looks up and styles every view once. bindMessage fills the views from the message meta each time
 * the holder is reused, calls loadAvatar for the chosen author and wires taps to onClick. onClick
 * reads the message stored by the base holder's bindMessage, so it relies on a prior bind.
 */
package app.chat.cards;

import ui.FontManager;

import api.ApiUrls;

import listeners.AttachmentListener;
import listeners.ChatActionListener;

import images.ImageLoader;

import com.bumptech.glide.load.engine.GlideException;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.zoho.livechat.android.ColorIds;
import com.zoho.livechat.android.DrawableIds;
import com.zoho.livechat.android.StringIds;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.knowledgebase.ui.listeners.OpenResourceListener;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.MobilistenUtil;
import com.zoho.salesiqembed.ZohoSalesIQ;

import com.bumptech.glide.request.target.Target;

public class ResourceMessageViewHolder extends BaseMessageHolder implements View.OnClickListener {

    private LinearLayout container;
    private TextView resourceTypeView;
    private TextView titleView;

    private ImageView avatarView;
    private TextView nameView;
    private TextView timeView;
    private View divider;

    public ResourceMessageViewHolder(View itemView, ConstraintLayout layout, ChatActionListener chatActionListener, AttachmentListener attachmentListener) {
        super(itemView, attachmentListener);
        super.setParentLayout(layout);
        super.setActionListener(chatActionListener);

        // The minimum width stops a short title from shrinking the bubble below the base holder's
        // minimum bubble width.
        layout.setMinWidth(getMinBubbleWidth());

        this.container = itemView.findViewById(ViewIds.resource_card);
        // Long presses on the card go to the listener that the base holder supplies.
        this.container.setOnLongClickListener(getLongClickListener());

        this.divider = itemView.findViewById(ViewIds.resource_divider);

        // The card background is a rectangle filled with the theme's card colour and rounded by
        // the holder's corner radius.
        this.container.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.resolveColor(container.getContext(), ColorIds.card_background), getCornerRadius(), 0, -1));

        this.resourceTypeView = itemView.findViewById(ViewIds.resource_type);
        this.resourceTypeView.setTextColor(ColorUtils.resolveColor(resourceTypeView.getContext(), ColorIds.resource_type_text));
        this.resourceTypeView.setTypeface(FontManager.getPrimaryTypeface());

        this.titleView = itemView.findViewById(ViewIds.resource_title);
        this.titleView.setTextColor(ColorUtils.resolveColor(titleView.getContext(), android.R.attr.textColorPrimary));
        this.titleView.setTypeface(FontManager.getPrimaryTypeface());

        this.avatarView = itemView.findViewById(ViewIds.author_avatar);

        this.nameView = itemView.findViewById(ViewIds.author_name);
        this.nameView.setTextColor(ColorUtils.resolveColor(nameView.getContext(), android.R.attr.textColorSecondary));
        this.nameView.setTypeface(FontManager.getSecondaryTypeface());

        this.timeView = itemView.findViewById(ViewIds.message_time);
        this.timeView.setTextColor(ColorUtils.resolveColor(timeView.getContext(), ColorIds.time_text));
        this.timeView.setTypeface(FontManager.getSecondaryTypeface());
    }

    private void loadAvatar(String avatarUrl) {

        // SRC_ATOP paints the card colour only where the background drawable is opaque, so the
        // avatar's background keeps its own shape but takes the card colour.
        avatarView.getBackground().setColorFilter(ColorUtils.resolveColor(avatarView.getContext(), ColorIds.card_background), PorterDuff.Mode.SRC_ATOP);
        Drawable placeholderDrawable;
        // The placeholder follows the theme: a theme named DARK, in any letter case, gets the dark
        // placeholder, and any other name gets the light one.
        if ("DARK".equalsIgnoreCase(ColorUtils.getThemeName(avatarView.getContext()))) {
            placeholderDrawable = AppCompatResources.getDrawable(avatarView.getContext(), DrawableIds.avatar_placeholder_dark);
        }else {
            placeholderDrawable = AppCompatResources.getDrawable(avatarView.getContext(), DrawableIds.avatar_placeholder_light);
        }
        // The placeholder is shown at once, so a null URL or a slow load shows it instead of the
        // previous binding's avatar.
        avatarView.setImageDrawable(placeholderDrawable);
        // A null id skips the network load entirely and keeps the placeholder.
        if (avatarUrl != null) {
            ImageLoader.loadImage(avatarView, ApiUrls.getAvatarUrl(avatarUrl, false), null, true, true, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // keep the placeholder and report the failure as handled
                    avatarView.setImageDrawable(placeholderDrawable);
                    // Returning true tells Glide the failure is handled, so the target's own
                    // failure handling is not run and the placeholder set above stays.
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide put the loaded drawable into the view as usual.
                    return false;
                }
            }, null, placeholderDrawable, avatarUrl);
        }
    }

    @Override
    public void bindMessage(SalesIQChat lanlaNixChat, Message message) {
        super.bindMessage(lanlaNixChat, message);

        // The divider is sized per message: a reply gets a 2 dp height and anything else a 1 dp
        // width. Only that one dimension is touched, and the other keeps whatever the layout
        // params already hold.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.divider.getLayoutParams();
        if(message.getReplyTo() != null){
            params.height = FontManager.dpToPx(2);
        }else {
            params.width = FontManager.dpToPx(1);
        }
        divider.setLayoutParams(params);

        // Without meta or a resource type, none of the card's text or avatar is updated for this
        // message.
        if (message.getMeta() != null && message.getMeta().getResourceType() != null) {

            // The last modifier is shown as the author ahead of the creator; if neither is set,
            // the name and avatar keep their current content.
            if (message.getMeta().getLastModifier() != null) {
                Message.User lastModifier = message.getMeta().getLastModifier();
                nameView.setText(lastModifier.getName());
                loadAvatar(LiveChatUtil.getString(lastModifier.getId()));
            }else if (message.getMeta().getCreator() != null) {
                Message.User creator = message.getMeta().getCreator();
                nameView.setText(creator.getName());
                loadAvatar(LiveChatUtil.getString(creator.getId()));
            }

            String resourceType = message.getMeta().getResourceType();
            // Only "article", in any letter case, sets a label; other types leave the label text
            // as it was.
            if (resourceType != null && resourceType.equalsIgnoreCase("article")) {
                resourceTypeView.setText(resourceTypeView.getContext().getResources().getString(StringIds.article));
            }

            this.titleView.setText(message.getMeta().getResourceTitle());

            String clientTime = message.getFormattedClientTime();
            timeView.setText(clientTime);
        }

        // Both the message text and the card open the resource, so a tap anywhere on the bubble
        // behaves the same.
        getMessageTextView().setOnClickListener(this::onClick);
        container.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View view) {
        // Without meta or a resource id there is nothing to open, so the tap is ignored.
        if (getMessage().getMeta() == null || getMessage().getMeta().getResourceId() == null)
            return;

        // The id is always opened as an article, whatever resource type the meta names.
        ZohoSalesIQ.KnowledgeBase.open(ZohoSalesIQ.ResourceType.Articles, getMessage().getMeta().getResourceId(), new OpenResourceListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int code, String message) {
                // On failure a toast is shown, and the code and message from the callback are not
                // used; success needs no action.
                MobilistenUtil.showToast(rootView.getContext().getString(StringIds.open_resource_failed));
            }
        });
    }
}
