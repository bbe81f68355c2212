/*
 * Turns each message into a view-type number from its typing flag, message type, meta and display
 * card. It inflates that type's layout from LAYOUTS and builds the matching card holder. A full
 * bind hands the holder the chat stored by setMessages, with input-card watchers detached around
 * it. Transfer progress is kept apart from the messages and pushed to file and audio cards on
 * every bind. setProgress triggers progress-only binds that leave the rest of the card untouched.
 * All email, name, phone, URL and password cards share one ChatInputState.
 */
package app.chat.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress;

import java.util.ArrayList;
import java.util.List;

import formatting.ChatInputState;
import listeners.AttachmentListener;
import listeners.ChatActionListener;

/**
 * The chat screen's message list: for each message kind it creates the card that shows it, on the
 * card's own layout, and binds it with the chat.
 */
public class MessagesAdapter extends RecyclerView.Adapter<BaseMessageHolder> {

    /**
     * Each constant is also an index into LAYOUTS, so a new kind needs its layout at the same
     * position. SLIDER (12) and RANGE_SLIDER (13) share the slider layout, and TEXT (0) falls
     * through to DisplayCardHolder on card_display.
     */
    private static final int TEXT = 0, INFO = 1, TYPING = 2, AUDIO = 3, ATTACHMENT = 4, RESOURCE = 5, FEEDBACK = 6,
            EMAIL = 7, NAME = 8, PHONE = 9, SELECT = 10, STAR = 11, SLIDER = 12, RANGE_SLIDER = 13, CAROUSEL = 14,
            IMAGE_CARD = 15, INPUT_DIALOG = 16, URL = 17, PASSWORD = 18;
    /** Each kind's card layout, by kind. */
    private static final int[] LAYOUTS = {R.layout.card_display, R.layout.siq_card_info, R.layout.siq_card_typing,
            R.layout.card_audio, R.layout.card_attachment, R.layout.card_resource, R.layout.siq_card_feedback,
            R.layout.siq_card_email_input, R.layout.siq_card_name_input, R.layout.siq_card_phone_input, R.layout.card_select,
            R.layout.siq_card_star_rating, R.layout.siq_card_slider, R.layout.siq_card_slider, R.layout.card_carousel,
            R.layout.card_message, R.layout.siq_card_input_dialog_row, R.layout.siq_card_url_input, R.layout.siq_card_text_input};
    /** The payload of a bind that brings only the transfers' progress. */
    private static final Object PROGRESS = new Object();

    private final ChatActionListener actionListener;
    private final AttachmentListener attachmentListener;
    /**
     * One instance shared by every input card this adapter creates, so the cards read and write a
     * common store.
     */
    private final ChatInputState inputState = new ChatInputState();
    /**
     * Holds no null entries, since setMessages filters them. That is why the bind and view-type
     * lookups never check for null.
     */
    private List<Message> messages = new ArrayList<>();
    /**
     * Each element is cast to MessageProgress when bound, so the list must hold only that type.
     */
    private List<?> progress = new ArrayList<>();
    /**
     * Stays null until setMessages. Until then the list is empty, so nothing is bound with it.
     */
    private SalesIQChat chat;

    public MessagesAdapter(ChatActionListener actionListener, AttachmentListener attachmentListener) {
        this.actionListener = actionListener;
        this.attachmentListener = attachmentListener;
    }

    /** Shows the chat's messages (null entries are skipped). */
    public void setMessages(SalesIQChat chat, List<Message> messages) {
        this.chat = chat;
        // A fresh list, so later changes to the caller's list do not reach the adapter without
        // another call.
        this.messages = new ArrayList<>();
        if (messages != null) {
            for (Message message : messages) {
                if (message != null) {
                    this.messages.add(message);
                }
            }
        }
        // The whole list is replaced, so every row is rebound and may change type.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        Message.Meta meta = message.getMeta();
        // Null when there is no meta, so the card checks further down fall through.
        Message.Meta.DisplayCard card = meta != null ? meta.getDisplayCard() : null;
        // Checked first, so a typing message always gets the typing card whatever its type or
        // meta.
        if (message.isTyping()) {
            return TYPING;
        }
        // The message type wins over the meta. For example, a File message that also has a display
        // card still becomes ATTACHMENT.
        switch (message.getMessageType()) {
            case Info: return INFO;
            case Audio: return AUDIO;
            case File: case Image: return ATTACHMENT;
            case Feedback: return FEEDBACK;
            default: break;
        }
        // A resource in the meta takes priority over any display card.
        if (meta != null && meta.getResourceType() != null) {
            return RESOURCE;
        }
        if (card != null && card.getType() != null) {
            // Any card type other than those listed becomes IMAGE_CARD. A like-rating widget
            // shares FEEDBACK with Feedback messages.
            switch (card.getType()) {
                case WidgetInputEmail: return EMAIL;
                case WidgetInputName: return NAME;
                case WidgetInputTelephone: return PHONE;
                case WidgetInputDropdown: return SELECT;
                case WidgetLikeRating: return FEEDBACK;
                case WidgetStarRating: return STAR;
                case WidgetSlider: return SLIDER;
                case WidgetRangeSlider: return RANGE_SLIDER;
                case WidgetInputUrl: return URL;
                case WidgetInputPassword: return PASSWORD;
                default: return IMAGE_CARD;
            }
        }
        // Reached only when the card has no type: a non-empty element list makes a carousel,
        // before the image is considered.
        if (card != null && card.getElements() != null && !card.getElements().isEmpty()) {
            return CAROUSEL;
        }
        if (card != null && card.getImage() != null) {
            return IMAGE_CARD;
        }
        if (meta != null && meta.getInputCard() != null) {
            return INPUT_DIALOG;
        }
        return TEXT;
    }

    @Override
    public BaseMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout params, without attaching, because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(LAYOUTS[viewType], parent, false);
        // Holders get the root ConstraintLayout, or null when a layout's root is some other view.
        ConstraintLayout layout = view instanceof ConstraintLayout ? (ConstraintLayout) view : null;
        switch (viewType) {
            case INFO: return new InfoMessageHolder(view);
            case TYPING: return new TypingIndicatorViewHolder(view, layout);
            case AUDIO: return new AudioMessageViewHolder(view, layout, attachmentListener, actionListener);
            case ATTACHMENT: return new AttachmentMessageViewHolder(view, layout, attachmentListener);
            case RESOURCE: return new ResourceMessageViewHolder(view, layout, actionListener, attachmentListener);
            case FEEDBACK: return new FeedbackRatingHolder(view, layout, actionListener, attachmentListener);
            case EMAIL: return new EmailInputCard(view, layout, actionListener, inputState, attachmentListener);
            case NAME: return new NameInputCard(view, layout, actionListener, inputState, attachmentListener);
            case PHONE: return new PhoneInputCardHolder(view, layout, actionListener, inputState, attachmentListener);
            case SELECT: return new SelectInputViewHolder(view, layout, actionListener, attachmentListener);
            case STAR: return new StarRatingHolder(view, layout, actionListener, attachmentListener);
            // Both slider kinds share one holder class, and the widget type passed in tells them
            // apart.
            case SLIDER: return new SliderMessageHolder(view, layout, actionListener, Message.WidgetType.WidgetSlider, attachmentListener);
            case RANGE_SLIDER: return new SliderMessageHolder(view, layout, actionListener, Message.WidgetType.WidgetRangeSlider, attachmentListener);
            case CAROUSEL: return new DisplayCardViewHolder(view, layout, attachmentListener);
            case IMAGE_CARD: return new CardMessageHolder(view, layout, attachmentListener);
            case INPUT_DIALOG: return new InputCardViewHolder(view, layout, actionListener, attachmentListener);
            case URL: return new InputCardHolder(view, layout, actionListener, inputState, attachmentListener);
            case PASSWORD: return new TextInputCardHolder(view, layout, actionListener, inputState, attachmentListener);
            default: return new DisplayCardHolder(view, layout, attachmentListener);
        }
    }

    /** The transfers' progress: each file and audio card shows its own message's, now and whenever it is bound. */
    public void setProgress(List<?> progress) {
        this.progress = progress;
        // Marks every row with the PROGRESS payload, so rows take the payload bind rather than a
        // full rebind; with no rows it does nothing.
        notifyItemRangeChanged(0, getItemCount(), PROGRESS);
    }

    /** A bind for the progress alone leaves the rest of the card as it is. */
    @Override
    public void onBindViewHolder(BaseMessageHolder holder, int position, List<Object> payloads) {
        // A full bind runs unless PROGRESS is among the payloads, including when the payload list
        // is empty.
        if (!payloads.contains(PROGRESS)) {
            onBindViewHolder(holder, position);
        }
        // Runs on full binds as well, so a recycled file or audio card picks up current progress.
        // Every entry is offered to the card, and it is passed the message id with each one.
        for (Object item : progress) {
            MessageProgress transfer = (MessageProgress) item;
            if (holder instanceof AttachmentMessageViewHolder) {
                ((AttachmentMessageViewHolder) holder).updateUploadProgress(transfer.getMessageId(), transfer.getProgress());
            } else if (holder instanceof AudioMessageViewHolder) {
                ((AudioMessageViewHolder) holder).updateUploadProgress(transfer.getMessageId(), transfer.getProgress());
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseMessageHolder holder, int position) {
        Message message = messages.get(position);
        // The input cards' watchers are off while a bind refills their fields, so only the
        // visitor's typing is written to the input store.
        if (holder instanceof EmailInputCard) {
            ((EmailInputCard) holder).detachInputWatcher();
        } else if (holder instanceof NameInputCard) {
            ((NameInputCard) holder).detachInputWatcher();
        } else if (holder instanceof PhoneInputCardHolder) {
            ((PhoneInputCardHolder) holder).removeInputWatcher();
        } else if (holder instanceof InputCardHolder) {
            ((InputCardHolder) holder).removeInputWatcher();
        } else if (holder instanceof TextInputCardHolder) {
            ((TextInputCardHolder) holder).removeInputWatcher();
        }
        // Info cards are bound through bindInfo and skip bindMessage's time and comment handling.
        if (holder instanceof InfoMessageHolder) {
            ((InfoMessageHolder) holder).bindInfo(chat, message);
        } else {
            holder.bindMessage(chat, message);
        }
        // Re-attached only after the fields are refilled, so later visitor typing reaches the
        // shared input state again.
        if (holder instanceof EmailInputCard) {
            ((EmailInputCard) holder).attachInputWatcher();
        } else if (holder instanceof NameInputCard) {
            ((NameInputCard) holder).attachInputWatcher();
        } else if (holder instanceof PhoneInputCardHolder) {
            ((PhoneInputCardHolder) holder).addInputWatcher();
        } else if (holder instanceof InputCardHolder) {
            ((InputCardHolder) holder).addInputWatcher();
        } else if (holder instanceof TextInputCardHolder) {
            ((TextInputCardHolder) holder).addInputWatcher();
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
