package messagesdata

import api.ApiUrls
import api.HttpJson
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicReference

// The chat repositories' calls to the chat server: paths under the visitor's screen, off the caller's thread.

fun chatPath(path: String): String = "/visitor/v2/" + ApiUrls.encode(LiveChatUtil.getScreenName()) + path

/**
 * A cancelled call disconnects its connection: a blocking HttpURLConnection does not heed an interrupt.
 * The failure that the disconnect gives ends the call as the cancellation it is. [onWritten] gets each
 * new whole percentage of the body sent.
 */
suspend fun chatCall(method: String, path: String, body: JsonElement? = null, onWritten: (Int) -> Unit = {}): JsonElement = coroutineScope {
    // Holds the connection once HttpJson opens it, so the cancelled caller can disconnect it. It
    // stays null if the cancel comes before the connection is opened.
    val connection = AtomicReference<HttpURLConnection>()
    val call = async(Dispatchers.IO) {
        // An IOException after cancellation comes from the disconnect, so ensureActive rethrows it
        // as the cancellation instead of an I/O failure.
        try { HttpJson.request(method, chatPath(path), body, connection::set) { onWritten(it) } } catch (e: IOException) { ensureActive(); throw e }
    }
    // The caller's cancellation surfaces at await. Disconnecting there unblocks the IO thread,
    // which would otherwise keep waiting on the socket.
    try { call.await() } catch (e: CancellationException) { connection.get()?.disconnect(); throw e }
}

/**
 * A missing field and a JSON null both read as null.
 */
fun JsonObject.text(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

fun JsonObject.long(name: String): Long? = get(name)?.takeUnless { it.isJsonNull }?.asLong

private val gson = Gson()

private fun <T> JsonObject.read(name: String, type: Class<T>): T? = get(name)?.takeUnless { it.isJsonNull }?.let { gson.fromJson(it, type) }

/** A message of the server as stored locally: the visitor's own keep their client id, others the server's id. */
fun JsonObject.toMessage(chatId: String, conversationId: String?): Message {
    // The visitor's own messages carry client_message_id and keep that local id. Everyone else's
    // use the server id.
    val uid = text("id")
    val attachment = getAsJsonObject("attachment")
    // An unknown or missing type becomes Text. A missing time leaves serverTime null and
    // clientTime 0.
    return Message(
        chatId = chatId, id = text("client_message_id") ?: uid.orEmpty(), conversationId = conversationId, uniqueID = uid,
        messageType = Message.Type.values().firstOrNull { it.name == text("type") } ?: Message.Type.Text,
        sender = text("sender"), displayName = text("display_name"), content = text("content"), replyTo = text("reply_to"),
        attachment = attachment?.let { Message.Attachment(it.text("url"), it.text("fileName"), it.text("fileType"), it.text("mimeType"), it.long("size") ?: 0L) },
        meta = read("meta", Message.Meta::class.java), infoMessage = read("info_message", Message.InfoMessage::class.java),
        isRead = get("read")?.asBoolean ?: false, isDeleted = get("deleted")?.asBoolean ?: false, isEdited = get("edited")?.asBoolean ?: false,
        serverTime = long("time"), clientTime = long("time") ?: 0L,
    )
}
