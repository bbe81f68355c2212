/*
 * Runs ChatActivity under Robolectric against a local ChatServer and a ChatDatabase that are both
 * seeded before launch, so the list opens with m1, m2 and m3 at positions 0 to 2. Each test acts
 * on real views and then checks two sides: the holders bound in the RecyclerView and the messages
 * the server stored for conv1. The helpers until and shown share the main looper. Each pass idles
 * it so posted UI work runs, and shown scrolls row by row because RecyclerView binds holders only
 * for laid-out positions. close tears down the activity and then the server, so no test sees
 * another's state.
 */
package app.chat.start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.chat.cards.*
import chatserver.ChatCalls
import chatserver.ChatServer
import com.google.gson.Gson
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta
import com.zoho.livechat.android.modules.messages.domain.entities.Message.WidgetType
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.n_2
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.ui.customviews.CircularProgressView
import com.zoho.livechat.android.utils.FileNameGenerator
import com.zoho.livechat.android.utils.FileStorageUtil
import com.zoho.livechat.android.utils.UploadManager
import database.ChatDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import settings.AppSettings
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket

/**
 * ChatActivity on a chat held by the chat server stand-in: a text is stored on the phone, a star rating and an
 * email card come with the transcript from the stand-in. The first test also leaves the screen in
 * target/chat-screen.png (the README's start command).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatActivityTest {
    /**
     * Started fresh in openChat and closed in close; tests read what it received through its
     * ChatCalls view.
     */
    private lateinit var server: ChatServer
    private lateinit var controller: ActivityController<ChatActivity>
    private lateinit var activity: ChatActivity
    /**
     * A getter rather than a stored value, so each read looks the list up on the current activity;
     * reading it before openChat sets activity throws.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.message_list)

    /**
     * The id doubles as uniqueID and the time as both server and client time. meta exists only
     * when a widget type is given, so message("m1", 1, "Hello…") carries no meta, and
     * opensStoredMessagesAsTheirCards expects it as a DisplayCardHolder.
     */
    private fun message(id: String, time: Long, text: String, type: WidgetType? = null, input: Meta.InputCard? = null) = Message(
        chatId = "c1", id = id, conversationId = "conv1", uniqueID = id, sender = "op1", displayName = "Operator", content = text,
        meta = type?.let { Meta(displayCard = Meta.DisplayCard(type = it), inputCard = input) }, serverTime = time, clientTime = time,
    )

    @Before
    fun openChat() {
        val app = RuntimeEnvironment.getApplication()
        server = ChatServer.startFor(app)
        val calls = server.calls(ChatCalls::class.java)
        calls.addConversation("conv1", "c1", "v1", 2)
        for (card in listOf(message("m2", 2, "Rate us", WidgetType.WidgetStarRating, Meta.InputCard(level = 5)),
                message("m3", 3, "Your email, please", WidgetType.WidgetInputEmail, Meta.InputCard(placeholder = "Email")))) {
            // Gson serialises each card's meta, and the result is added under "meta" on what
            // addMessage returns, so the stored message keeps its widget type and input card.
            calls.addMessage("conv1", card.sender, card.content, card.clientTime).add("meta", Gson().toJsonTree(card.meta))
        }
        val db = ChatDatabase.create(app)
        // The chat row and m1 are written locally before launch; with times 1, 2 and 3 they give
        // the positions that holder(0), holder(1) and holder(2) read.
        db.saveChat(SalesIQChat("c1", "conv1", "v1", 2))
        db.saveMessages(listOf(message("m1", 1, "Hello, how can we help?")))
        val intent = Intent(app, ChatActivity::class.java).putExtra(ChatActivity.EXTRA_CHAT_ID, "c1").putExtra(ChatActivity.EXTRA_CONVERSATION_ID, "conv1")
        // setup() runs create, start, post-create, resume and visible, so the views exist and are
        // attached before any test touches them.
        controller = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        activity = controller.get()
        // Polls instead of asserting at once because the rows may appear only after posted work
        // runs; >= tolerates extra rows.
        until { list.adapter!!.itemCount >= 3 }
    }

    @After
    fun close() {
        // The activity goes back through pause, stop and destroy before the server is closed.
        controller.pause().stop().destroy()
        server.close()
    }

    @Test
    fun opensStoredMessagesAsTheirCards() {
        assertTrue(holder(0) is DisplayCardHolder)
        assertTrue(holder(1) is StarRatingHolder)
        assertTrue(holder(2) is EmailInputCard)
        assertEquals("Your email, please", holder(2).messageTextView.text.toString())
        assertTrue(listOf(R.id.banner_container, R.id.countdown_text, R.id.footer_layout, R.id.bubble_layout).all { activity.findViewById<View>(it).visibility == View.GONE })
        val screen = activity.window.decorView
        // The bitmap takes the decor view's laid-out size; under GraphicsMode NATIVE, draw renders
        // real pixels into it.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the test's working directory; outputStream creates or truncates
        // the file but does not create a missing directory.
        File("target/chat-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun sendsTypedText() {
        activity.findViewById<EditText>(R.id.input_field).setText("Where is my order?")
        activity.findViewById<View>(R.id.action_button).performClick()
        // Both halves must hold: the row is bound as outgoing and the server stored the same
        // content.
        until { shown("Where is my order?")?.isOutgoing == true && received("Where is my order?") }
        assertEquals("", activity.findViewById<EditText>(R.id.input_field).text.toString())
    }

    @Test
    fun sendsAnInputCardsAnswer() {
        val card = holder(2).itemView
        // The answer goes into the card's own W1 EditText and is sent with its j2 view, not
        // through the screen's input field.
        card.findViewById<EditText>(R.id.W1).setText("visitor@example.com")
        card.findViewById<View>(R.id.j2).performClick()
        until { shown("visitor@example.com")?.isOutgoing == true && received("visitor@example.com") }
        // The outgoing answer links back to the card it answers: its respondedMessage type is the
        // email widget, and the server's last stored message carries a responded_message field.
        assertEquals(WidgetType.WidgetInputEmail, shown("visitor@example.com")!!.message.respondedMessage?.type)
        assertTrue(server.calls(ChatCalls::class.java).messages("conv1").last().has("responded_message"))
        assertEquals(View.GONE, holder(2).itemView.findViewById<View>(R.id.X1).visibility) // answered: it takes no second answer
    }

    @Test
    fun createsTheCardOfEachKind() {
        // Every row has the fixed id x; only type, meta and typing vary, and those alone must pick
        // the holder.
        fun m(type: Message.Type = Message.Type.Text, meta: Meta? = null, typing: Boolean = false) =
            Message(chatId = "c1", id = "x", messageType = type, meta = meta, isTyping = typing)
        fun card(type: WidgetType?) = Meta(displayCard = Meta.DisplayCard(type = type))
        val kinds = listOf(
            m(Message.Type.Audio) to AudioMessageViewHolder::class, m(Message.Type.File) to AttachmentMessageViewHolder::class,
            m(Message.Type.Info) to InfoMessageHolder::class, m(typing = true) to TypingIndicatorViewHolder::class,
            m(meta = Meta(resourceType = "article")) to ResourceMessageViewHolder::class,
            m(meta = Meta(displayCard = Meta.DisplayCard(elements = listOf(Meta.DisplayCard.Element())))) to DisplayCardViewHolder::class,
            m(meta = card(WidgetType.Video)) to CardMessageHolder::class, m(meta = Meta(inputCard = Meta.InputCard())) to InputCardViewHolder::class,
            m(meta = card(WidgetType.WidgetRangeSlider)) to SliderMessageHolder::class, m(meta = card(WidgetType.WidgetInputTelephone)) to PhoneInputCardHolder::class,
            m(meta = card(WidgetType.WidgetInputName)) to NameInputCard::class, m(meta = card(WidgetType.WidgetInputDropdown)) to SelectInputViewHolder::class,
            m(meta = card(WidgetType.WidgetLikeRating)) to FeedbackRatingHolder::class,
            m(meta = card(WidgetType.WidgetInputUrl)) to InputCardHolder::class, m(meta = card(WidgetType.WidgetInputPassword)) to TextInputCardHolder::class,
        )
        // A separate adapter, so the screen's own list keeps its rows; list serves only as the
        // parent for createViewHolder.
        val adapter = MessagesAdapter(activity, activity)
        adapter.setMessages(null, kinds.map { it.first })
        // For each row i, getItemViewType(i) picks the view type and createViewHolder builds it;
        // ::class compares exact classes, so a subclass of the paired holder fails.
        kinds.forEachIndexed { i, (_, type) -> assertEquals(type, adapter.createViewHolder(list, adapter.getItemViewType(i))::class) }
    }

    @Test
    fun sendsNoBlankText() {
        activity.findViewById<EditText>(R.id.input_field).setText("  ")
        activity.findViewById<View>(R.id.action_button).performClick()
        // Nothing is awaited here, so one idle pass runs any posted work before the counts are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        // Still m1 to m3 in the list and only the two seeded cards on the server: blank text adds
        // neither a row nor a server message.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(2, server.calls(ChatCalls::class.java).messages("conv1").size)
    }

    @Test
    fun fileCardsShowTheirProgressAndOfferAFailedDownloadAgain() {
        // Message 77 is a received file with no status.
        val file = Message(chatId = "c1", id = "77", sender = "op1", messageType = Message.Type.File, clientTime = 4,
            attachment = Message.Attachment(url = "missing", fileName = "a.txt", size = 3))
        val db = ChatDatabase.create(RuntimeEnvironment.getApplication())
        // Message 78 copies 77 as an upload in progress, and the progress row of 40 is stored for
        // 78 only.
        db.saveMessages(listOf(file, file.copy(id = "78", clientTime = 5, status = Message.MessageStatus.Uploading)))
        db.saveProgress(MessageProgress("c1", "78", 40))
        until { shown { it.message?.id == "78" }?.itemView?.findViewById<CircularProgressView>(n_2.B0)?.isIndeterminate == false } // the upload's progress reached its card
        val card = shown { it.message?.id == "77" }!!.itemView
        // Port 0 lets the system pick a free loopback port, and the socket never calls accept, so
        // a connection gets no reply; the base URL points there before the click so the retried
        // download uses it.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent -> // holds the download until it closes
            AppSettings.create(RuntimeEnvironment.getApplication()).setBaseUrl("http://" + silent.inetAddress.hostAddress + ":" + silent.localPort)
            card.findViewById<View>(n_2.v0).performClick()
        }
        until { !UploadManager.getInstance().isInProgress("77") && card.findViewById<View>(n_2.B0).visibility == View.GONE } // the download button is back
        // No file named for a.txt under message id 77 remains on disk after the failed download.
        assertFalse(FileStorageUtil.getFileFromDisk(FileNameGenerator.getFileName("a.txt", 77L)).exists())
    }

    /**
     * Meant for the first rows, which are laid out; the cast throws if the position has no bound
     * holder.
     */
    private fun holder(position: Int) = list.findViewHolderForAdapterPosition(position) as BaseMessageHolder

    /** The card that shows the message with this text, if the list holds one. */
    private fun shown(text: String): BaseMessageHolder? = shown { it.message?.content == text }

    /**
     * Scrolls to each position in turn and idles so that row is bound, then returns the first
     * bound holder that matches; unbound positions are skipped, and an empty list gives null.
     */
    private fun shown(match: (BaseMessageHolder) -> Boolean): BaseMessageHolder? = (0 until list.adapter!!.itemCount).firstNotNullOfOrNull { i ->
        list.scrollToPosition(i)
        shadowOf(Looper.getMainLooper()).idle()
        (list.findViewHolderForAdapterPosition(i) as BaseMessageHolder?)?.takeIf(match)
    }

    /**
     * Compares the content field of every message the server stored for conv1; a message without
     * content counts as no match.
     */
    private fun received(text: String) = server.calls(ChatCalls::class.java).messages("conv1").any { it.get("content")?.asString == text }

    /**
     * Polls every 10 ms and idles the main looper on each pass; the test fails once 10 seconds
     * pass without the condition, and a condition already true returns without idling.
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
