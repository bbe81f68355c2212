package listeners;

import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import java.io.File;

import kotlin.jvm.functions.Function2;

/**
 * What a chat card hands to the chat screen when its image, file or element is tapped.
 */
public interface AttachmentListener {

    /** A card's image (display card image, attachment preview) was tapped. */
    void onImageClick(Message message);

    /** A downloaded attachment is to be opened. */
    void openFile(File file);

    /** The element at the given index of a display card's carousel was tapped. */
    void onElementClicked(Message message, int position);

    /**
     * The download / retry button of an attachment was tapped: the chat screen starts, retries or
     * cancels the transfer and reports the outcome with the updated message.
     */
    void onAttachmentAction(SalesIQChat chat, Message message, Function2<? super Boolean, ? super Message, ?> onResult);
}
