package app.chat.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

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

    private static final int TEXT = 0, INFO = 1, TYPING = 2, AUDIO = 3, ATTACHMENT = 4, RESOURCE = 5, FEEDBACK = 6,
            EMAIL = 7, NAME = 8, PHONE = 9, SELECT = 10, STAR = 11, SLIDER = 12, RANGE_SLIDER = 13, CAROUSEL = 14,
            IMAGE_CARD = 15, INPUT_DIALOG = 16;

    private final ChatActionListener actionListener;
    private final AttachmentListener attachmentListener;
    private final ChatInputState inputState = new ChatInputState();
    private List<Message> messages = new ArrayList<>();
    private SalesIQChat chat;

    public MessagesAdapter(ChatActionListener actionListener, AttachmentListener attachmentListener) {
        this.actionListener = actionListener;
        this.attachmentListener = attachmentListener;
    }

    /** Shows the chat's messages (null entries are skipped). */
    public void setMessages(SalesIQChat chat, List<Message> messages) {
        this.chat = chat;
        this.messages = new ArrayList<>();
        if (messages != null) {
            for (Message message : messages) {
                if (message != null) {
                    this.messages.add(message);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        Message.Meta meta = message.getMeta();
        Message.Meta.DisplayCard card = meta != null ? meta.getDisplayCard() : null;
        if (message.isTyping()) {
            return TYPING;
        }
        switch (message.getMessageType()) {
            case Info:
                return INFO;
            case Audio:
                return AUDIO;
            case File:
            case Image:
                return ATTACHMENT;
            case Feedback:
                return FEEDBACK;
            default:
                break;
        }
        if (meta != null && meta.getResourceType() != null) {
            return RESOURCE;
        }
        if (card != null && card.getType() != null) {
            switch (card.getType()) {
                case WidgetInputEmail:
                    return EMAIL;
                case WidgetInputName:
                    return NAME;
                case WidgetInputTelephone:
                    return PHONE;
                case WidgetInputDropdown:
                    return SELECT;
                case WidgetLikeRating:
                    return FEEDBACK;
                case WidgetStarRating:
                    return STAR;
                case WidgetSlider:
                    return SLIDER;
                case WidgetRangeSlider:
                    return RANGE_SLIDER;
                default:
                    return IMAGE_CARD;
            }
        }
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
        switch (viewType) {
            case INFO:
                return new InfoMessageHolder(inflate(parent, R.layout.siq_card_info));
            case TYPING:
                View typing = inflate(parent, R.layout.siq_card_typing);
                return new TypingIndicatorViewHolder(typing, (ViewGroup) typing);
            case AUDIO:
                View audio = inflate(parent, R.layout.card_audio);
                return new AudioMessageViewHolder(audio, (ConstraintLayout) audio, attachmentListener, actionListener);
            case ATTACHMENT:
                View attachment = inflate(parent, R.layout.card_attachment);
                return new AttachmentMessageViewHolder(attachment, (ConstraintLayout) attachment, attachmentListener);
            case RESOURCE:
                View resource = inflate(parent, R.layout.card_resource);
                return new ResourceMessageViewHolder(resource, (ConstraintLayout) resource, actionListener, attachmentListener);
            case FEEDBACK:
                View feedback = inflate(parent, R.layout.siq_card_feedback);
                return new FeedbackRatingHolder(feedback, (ConstraintLayout) feedback, actionListener, attachmentListener);
            case EMAIL:
                View email = inflate(parent, R.layout.siq_card_email_input);
                return new EmailInputCard(email, (ConstraintLayout) email, actionListener, inputState, attachmentListener);
            case NAME:
                View name = inflate(parent, R.layout.siq_card_name_input);
                return new NameInputCard(name, (ConstraintLayout) name, actionListener, inputState, attachmentListener);
            case PHONE:
                View phone = inflate(parent, R.layout.siq_card_phone_input);
                return new PhoneInputCardHolder(phone, (ConstraintLayout) phone, actionListener, inputState, attachmentListener);
            case SELECT:
                View select = inflate(parent, R.layout.card_select);
                return new SelectInputViewHolder(select, (ConstraintLayout) select, actionListener, attachmentListener);
            case STAR:
                View star = inflate(parent, R.layout.siq_card_star_rating);
                return new StarRatingHolder(star, (ConstraintLayout) star, actionListener, attachmentListener);
            case SLIDER:
            case RANGE_SLIDER:
                View slider = inflate(parent, R.layout.siq_card_slider);
                return new SliderMessageHolder(slider, (ConstraintLayout) slider, actionListener,
                        viewType == SLIDER ? Message.WidgetType.WidgetSlider : Message.WidgetType.WidgetRangeSlider, attachmentListener);
            case CAROUSEL:
                View carousel = inflate(parent, R.layout.card_carousel);
                return new DisplayCardViewHolder(carousel, (ConstraintLayout) carousel, attachmentListener);
            case IMAGE_CARD:
                View imageCard = inflate(parent, R.layout.card_message);
                return new CardMessageHolder(imageCard, (ConstraintLayout) imageCard, attachmentListener);
            case INPUT_DIALOG:
                View dialogRow = inflate(parent, R.layout.siq_card_input_dialog_row);
                return new InputCardViewHolder(dialogRow, (ConstraintLayout) dialogRow, actionListener, attachmentListener);
            default:
                View text = inflate(parent, R.layout.card_display);
                return new DisplayCardHolder(text, (ConstraintLayout) text, attachmentListener);
        }
    }

    private static View inflate(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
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
        }
        if (holder instanceof InfoMessageHolder) {
            ((InfoMessageHolder) holder).bindInfo(chat, message);
        } else {
            holder.bindMessage(chat, message);
        }
        if (holder instanceof EmailInputCard) {
            ((EmailInputCard) holder).attachInputWatcher();
        } else if (holder instanceof NameInputCard) {
            ((NameInputCard) holder).attachInputWatcher();
        } else if (holder instanceof PhoneInputCardHolder) {
            ((PhoneInputCardHolder) holder).addInputWatcher();
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
