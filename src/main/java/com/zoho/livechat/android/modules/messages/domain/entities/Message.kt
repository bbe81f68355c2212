/*
 * Holds one chat message and all its nested parts as immutable data classes with defaults, so a
 * message can be built from only its chat id and id and then changed with copy. The nested types
 * group the parts: file data in Attachment and Extras, card layout and card input in Meta, and a
 * widget answer in RespondedMessage. formattedClientTime is worked out from clientTime each time
 * it is read. The enum and Value helpers are static for Java callers.
 */
package com.zoho.livechat.android.modules.messages.domain.entities

import com.google.gson.JsonElement
import java.text.DateFormat
import java.util.Date

/** One chat message as stored locally; the Java cards read it through the generated getters. */
data class Message(
    val chatId: String,
    val id: String,
    val acknowledgementKey: String? = null,
    val conversationId: String? = null,
    val uniqueID: String? = null,
    val messageType: Type = Type.Text,
    val status: MessageStatus = MessageStatus.Sent,
    val sender: String? = null,
    val displayName: String? = null,
    val content: String? = null,
    val comment: String? = null,
    val hasComment: Boolean = false,
    val replyTo: String? = null,
    val repliedMessage: Message? = null,
    val respondedMessage: RespondedMessage? = null,
    val attachment: Attachment? = null,
    val extras: Extras? = null,
    val meta: Meta? = null,
    val infoMessage: InfoMessage? = null,
    val isRead: Boolean? = false,
    val isDeleted: Boolean? = false,
    val isEdited: Boolean = false,
    val isTyping: Boolean = false,
    val isLastMessage: Boolean = false,
    val isChainedMessage: Boolean = false,
    val serverTime: Long? = null,
    val clientTime: Long = 0L,
) {
    /**
     * Computed on every read as a short time in the device's default locale and time zone; a
     * clientTime of 0 formats as the epoch instant shown in local time.
     */
    val formattedClientTime: String
        get() = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(clientTime))

    enum class Type { Text, Question, Image, Audio, File, Info, Feedback }

    enum class Position { Top, Bottom }

    enum class MessageStatus {
        Sending, Uploading, Sent, Failed, UploadFailed;

        companion object {
            /**
             * Lets Java call MessageStatus.isFailed(status) without going through Companion; only
             * Failed and UploadFailed count, so a null status gives false.
             */
            @JvmStatic
            fun isFailed(status: MessageStatus?): Boolean = status == Failed || status == UploadFailed
        }
    }

    /** Kind of a card or of a widget answer sent from a card. */
    enum class WidgetType {
        Video, WidgetImage, WidgetInputEmail, WidgetInputName, WidgetInputTelephone, WidgetInputDropdown,
        WidgetLikeRating, WidgetStarRating, WidgetSlider, WidgetRangeSlider, WidgetInputUrl, WidgetInputPassword,
    }

    data class Attachment(
        val url: String? = null,
        val fileName: String? = null,
        val fileType: String? = null,
        val mimeType: String? = null,
        val size: Long = 0L,
    )

    /**
     * Holds the file's local path and local size, next to Attachment's url and size; localFileSize
     * and size both default to 0 when not given.
     */
    data class Extras(
        val localFilePath: String? = null,
        val fileName: String? = null,
        val localFileSize: Long = 0L,
        val source: source.Source? = null,
        val chainedMessageIds: List<String>? = null,
        val mediaDuration: Long? = null,
        val mediaDurationText: String? = null,
    )

    /** The widget answer a message carries back to the server. */
    data class RespondedMessage(
        val type: WidgetType? = null,
        val value: String? = null,
        val values: List<Value>? = null,
    ) {
        data class Value(val value: String?, val label: String?) {
            companion object {
                /**
                 * Casts each element to Value, so a list holding any other type throws
                 * ClassCastException; a null list gives an empty result, and a null label stays
                 * null in the output, e.g. two values with labels "A" and null give ["A", null].
                 */
                @JvmStatic
                fun getLabels(values: List<*>?): Iterable<String?> = values.orEmpty().map { (it as Value).label }
            }
        }
    }

    data class MessageBody(val content: String? = null)

    data class InfoMessage(val mode: String? = null, val text: String? = null, val user: User? = null)

    data class User(val id: String? = null, val name: String? = null)

    data class Meta(
        val typingDelay: Long? = null,
        val displayCard: DisplayCard? = null,
        val inputCard: InputCard? = null,
        val resourceType: String? = null,
        val resourceId: String? = null,
        val resourceTitle: String? = null,
        val creator: User? = null,
        val lastModifier: User? = null,
    ) {
        /**
         * actions is a MutableList, so a holder of the card can change it in place, while links
         * and elements are read-only lists.
         */
        data class DisplayCard(
            val type: WidgetType? = null,
            val image: String? = null,
            val imagePosition: ImagePosition? = null,
            val url: String? = null,
            val linkInfo: LinkInfo? = null,
            val actions: MutableList<Action>? = null,
            val links: List<Link>? = null,
            val elements: List<Element>? = null,
        ) {
            enum class ImagePosition { Fit, Fill }

            data class LinkInfo(
                val thumbnailUrl: String? = null,
                val providerName: String? = null,
                val providerUrl: String? = null,
                val title: String? = null,
                val favIconLink: String? = null,
            )

            data class Action(
                val type: String? = null,
                val name: String? = null,
                val label: String? = null,
                val link: String? = null,
                val clientActionName: String? = null,
            )

            data class Link(val text: String? = null, val url: String? = null, val icon: String? = null)

            data class Element(
                val id: String? = null,
                val title: String? = null,
                val subTitle: String? = null,
                val image: String? = null,
                val actions: ArrayList<Action>? = null,
            )
        }

        /**
         * options stays a raw Gson JsonElement, so its shape is read by whatever card uses it;
         * maximumSelection, minimumSelection and level default to 0 when not given.
         */
        data class InputCard(
            val label: String? = null,
            val placeholder: String? = null,
            val value: String? = null,
            val error: List<String>? = null,
            val countryCode: String? = null,
            val options: JsonElement? = null,
            val isMultiple: Boolean? = null,
            val maximumSelection: Int = 0,
            val minimumSelection: Int = 0,
            val selectLabel: String? = null,
            val values: List<String>? = null,
            val defaultValue: String? = null,
            val level: Int = 0,
        )
    }
}
