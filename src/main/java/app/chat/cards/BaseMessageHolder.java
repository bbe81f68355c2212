package app.chat.cards;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.DrawableIds;
import com.zoho.livechat.android.StringIds;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.LiveChatUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import listeners.AttachmentListener;
import listeners.ChatActionListener;
import ui.Dimens;
import ui.FontManager;

/**
 * The part every chat card shares: the bound message and chat, the message's direction, the
 * common views of a card's layout (each optional: message text {@code ViewIds.msg_text}, time
 * {@code msg_time}, sender row
 * {@code msg_sender_layout} with its name {@code msg_sender}, header {@code msg_header}, comment
 * {@code msg_comment}, status icon {@code msg_status}, list {@code msg_list}), the bubble's look
 * and sizes, and the listeners the chat screen gives the cards.
 */
public abstract class BaseMessageHolder extends RecyclerView.ViewHolder {

    protected View rootView;

    private final AttachmentListener attachmentListener;
    private ChatActionListener actionListener;
    private ViewGroup parentLayout;
    private SalesIQChat chat;
    private Message message;

    private final TextView messageTextView;
    private final TextView timeView;
    private final TextView senderNameView;
    private final View senderView;
    private final View headerView;
    private final TextView commentView;
    private final ImageView statusIconView;
    private final RecyclerView recyclerView;

    /**
     * This card gets no attachment listener, so handleAttachmentAction does nothing for it.
     */
    public BaseMessageHolder(View itemView) {
        this(itemView, null);
    }

    public BaseMessageHolder(View itemView, AttachmentListener attachmentListener) {
        super(itemView);
        this.rootView = itemView;
        this.attachmentListener = attachmentListener;
        // findViewById gives null when a card's layout lacks the id, so each of these views may be
        // null and every use checks.
        messageTextView = itemView.findViewById(ViewIds.msg_text);
        timeView = itemView.findViewById(ViewIds.msg_time);
        senderNameView = itemView.findViewById(ViewIds.msg_sender);
        senderView = itemView.findViewById(ViewIds.msg_sender_layout);
        headerView = itemView.findViewById(ViewIds.msg_header);
        commentView = itemView.findViewById(ViewIds.msg_comment);
        statusIconView = itemView.findViewById(ViewIds.msg_status);
        recyclerView = itemView.findViewById(ViewIds.msg_list);
    }

    // ---- binding

    /** Keeps the chat and message; a card draws the rest after calling this. */
    public void bindMessage(SalesIQChat chat, Message message) {
        this.chat = chat;
        this.message = message;
        // The getter is used so that a card overriding it gets its own time view filled.
        if (getTimeView() != null) {
            getTimeView().setText(message.getFormattedClientTime());
        }
        // Hides the comment view of a recycled card when the new message has no comment.
        updateCommentVisibility(message);
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    public SalesIQChat getChat() {
        return chat;
    }

    public boolean isBound() {
        return message != null;
    }

    // ---- direction

    /** The visitor (this app's user) sent the message: its sender is the chat's visitor. */
    public boolean isOutgoing() {
        // A missing sender or chat counts as not outgoing, so the bubble falls back to the
        // operator's side and shows no status.
        return message != null && message.getSender() != null && chat != null && message.getSender().equals(chat.getVisitorid());
    }

    /** An operator or bot sent the message (also before any message is bound). */
    public boolean isOperatorMessage() {
        return !isOutgoing();
    }

    // ---- layout and listeners

    /** The layout that holds the card's bubble in the row; it is aligned to the message's side. */
    public void setParentLayout(ViewGroup parentLayout) {
        this.parentLayout = parentLayout;
    }

    public void setActionListener(ChatActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public AttachmentListener getAttachmentListener() {
        return attachmentListener;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /** Puts the bubble on the message's side: operator messages at the start, the visitor's at the end. */
    public void applyMessageLayout(Message message) {
        // This does nothing unless the holding layout sits in a ConstraintLayout. The side comes
        // from the bound message.
        if (parentLayout != null && parentLayout.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) parentLayout.getLayoutParams();
            // A bias of 0 pins the bubble to the start and 1 to the end.
            params.horizontalBias = isOperatorMessage() ? 0f : 1f;
            parentLayout.setLayoutParams(params);
        }
    }

    // ---- views (a card may override a getter to hand its own view)

    public TextView getMessageTextView() {
        return messageTextView;
    }

    public TextView getTimeView() {
        return timeView;
    }

    /** No common title view: a card with a title hands its own. */
    public TextView getTitleView() {
        return null;
    }

    /** No common footer view: a card with a footer hands its own. */
    public TextView getFooterTextView() {
        return null;
    }

    public TextView getSenderNameView() {
        return senderNameView;
    }

    public View getSenderView() {
        return senderView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public TextView getCommentView() {
        return commentView;
    }

    public ImageView getStatusIconView() {
        return statusIconView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    // ---- sender, comment, time and status

    public void bindSender(Message message) {
        if (getSenderNameView() != null) {
            getSenderNameView().setText(message.getDisplayName());
        }
    }

    public void bindComment(Message message) {
        if (getCommentView() != null) {
            getCommentView().setText(message.getComment());
        }
    }

    /** The comment view shows only for a message that carries a comment. */
    public void updateCommentVisibility(Message message) {
        if (getCommentView() != null) {
            getCommentView().setVisibility(message.getHasComment() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the message's client time in the time view when the time stands alone under the
     * text; a card image or an input row below the text hides it.
     */
    public void bindTimeView(Message message, boolean visible, TextView timeView) {
        // A card without this view skips the time entirely.
        if (timeView == null) {
            return;
        }
        timeView.setText(message.getFormattedClientTime());
        timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Whether the status icon is shown: only the visitor's own messages carry one. */
    public boolean isStatusVisible() {
        return isOutgoing();
    }

    /**
     * Shows the sending status of the visitor's message on the icon given (none when null); an
     * operator's message shows none.
     */
    public void bindMessageStatus(Message message, boolean shouldShowStatus, ImageView statusImage) {
        if (statusImage == null) {
            return;
        }
        // The direction comes from the bound message, not from the message passed in.
        if (!isOutgoing()) {
            statusImage.setVisibility(View.GONE);
            return;
        }
        // Made visible again because a recycled card may have hidden it for an operator message.
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setImageResource(getStatusDrawable(message));
    }

    /** Sets the holder's own status icon to the message's status. */
    public void updateStatusIcon(Message message) {
        if (getStatusIconView() != null) {
            getStatusIconView().setImageResource(getStatusDrawable(message));
        }
    }

    /**
     * A failed status wins over any other. A Sent message shows as read only when isRead is TRUE,
     * so null counts as unread. Every other status shows as sending.
     */
    private static int getStatusDrawable(Message message) {
        if (Message.MessageStatus.isFailed(message.getStatus())) {
            return DrawableIds.status_failed;
        } else if (message.getStatus() == Message.MessageStatus.Sent) {
            return Boolean.TRUE.equals(message.isRead()) ? DrawableIds.status_read : DrawableIds.status_sent;
        }
        return DrawableIds.status_sending;
    }

    // ---- attachments

    /**
     * The attachment's action button was tapped: the chat screen downloads, retries or cancels
     * the transfer and reports back with the updated message.
     */
    public void handleAttachmentAction(SalesIQChat chat, Message message, ImageView actionIcon, AttachmentListener listener, Function2<? super Boolean, ? super Message, ?> onResult) {
        // With no listener or message nothing is sent, and onResult is never called.
        if (listener != null && message != null) {
            listener.onAttachmentAction(chat, message, onResult);
        }
    }

    /** The download arrow, light on the visitor's bubble and dark on the operator's or on a comment. */
    public Drawable getDownloadIcon(boolean outgoing, boolean hasComment) {
        // The light colour is used only on the visitor's own bubble without a comment. A comment
        // gets the secondary text colour even on the visitor's side.
        int color = ColorUtils.resolveColor(getContext(), outgoing && !hasComment ? com.google.android.material.R.attr.colorOnPrimary : android.R.attr.textColorSecondary);
        return LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.download, color);
    }

    /** Lets a card (the audio seek bar) stop the chat list from scrolling while it is dragged. */
    public Function1<Boolean, Unit> getParentScrollCallback() {
        return enabled -> {
            ViewParent parent = itemView.getParent();
            if (parent != null) {
                // Enabled false makes the parent stop intercepting touches, so the list does not
                // scroll during the drag.
                parent.requestDisallowInterceptTouchEvent(!enabled);
            }
            return Unit.INSTANCE;
        };
    }

    // ---- look

    /** Paints the view as a bubble: rounded corners, the colour of the theme attribute. */
    public void setBackgroundColorAttr(View view, int attr) {
        GradientDrawable drawable = ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.resolveColor(view.getContext(), attr), getCornerRadius(), 0, 0);
        view.setBackground(drawable);
    }

    /** Paints the view with rounded corners of the radius (px) and the colour of the theme attribute. */
    public void applyRoundedBackground(View view, int radius, int attr) {
        view.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.resolveColor(view.getContext(), attr), radius, 0, 0));
    }

    /** A bubble's corner radii: every corner rounded but the one at the sender's side on top. */
    public float[] getBubbleCornerRadii() {
        float r = getCornerRadius();
        // The radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left. An
        // operator bubble gets a square top-left corner and a visitor bubble a square top-right
        // one.
        return isOperatorMessage() ? new float[]{0, 0, r, r, r, r, r, r} : new float[]{r, r, 0, 0, r, r, r, r};
    }

    /** Copies the message's text to the clipboard on a long press. */
    public View.OnLongClickListener getLongClickListener() {
        return view -> {
            // Returning false leaves the long press unconsumed when there is no text to copy.
            if (message == null || TextUtils.isEmpty(message.getContent())) {
                return false;
            }
            ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, message.getContent()));
            Toast.makeText(view.getContext(), StringIds.message_copied, Toast.LENGTH_SHORT).show();
            return true;
        };
    }

    /** Tells the visitor that a selection is needed before submitting. */
    public void showSelectionRequired(int minimumSelection) {
        // A minimum of 0 or less is shown as 1.
        Toast.makeText(getContext(), getContext().getString(StringIds.selection_required, Math.max(1, minimumSelection)), Toast.LENGTH_SHORT).show();
    }

    // ---- sizes (px)

    public static float getCornerRadius() {
        return Dimens.dpToPx(12);
    }

    public static int getMarginSmall() {
        return Dimens.dpToPx(8);
    }

    public static int getIconSize() {
        return Dimens.dpToPx(20);
    }

    public int getMinBubbleWidth() {
        return Dimens.dpToPx(120);
    }

    public int getBubblePadding() {
        return Dimens.dpToPx(8);
    }

    public int getCommentTopMargin() {
        return Dimens.dpToPx(6);
    }

    public int getHorizontalPadding() {
        return Dimens.dpToPx(12);
    }

    public int getVerticalPadding() {
        return Dimens.dpToPx(8);
    }

    public int getStartMargin() {
        return Dimens.dpToPx(16);
    }

    public int getHorizontalMargin() {
        return Dimens.dpToPx(32);
    }

    public int getDisplayWidth() {
        return FontManager.getScreenWidth();
    }
}
