package app.chat.cards2

import android.graphics.Color
import android.media.MediaPlayer
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.cards.AttachmentMessageViewHolder
import app.chat.cards.AudioMessageViewHolder
import app.chat.cards.CardMessageHolder
import app.chat.cards.DisplayCardHolder
import app.chat.cards.DisplayCardViewHolder
import app.chat.cards.ResourceMessageViewHolder
import app.chat.cards.SelectInputViewHolder
import chatserver.ChatServer
import chatserver.FileCalls
import com.google.gson.JsonParser
import com.zoho.livechat.android.CustomActionPayload
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ViewIds
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta.DisplayCard
import com.zoho.livechat.android.n_2
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.ui.customviews.CircularProgressView
import com.zoho.livechat.android.utils.AttachmentDownloadUtils
import com.zoho.livechat.android.utils.FileNameGenerator
import com.zoho.livechat.android.utils.FileStorageUtil
import com.zoho.livechat.android.utils.UploadManager
import listeners.AttachmentListener
import listeners.ChatActionListener
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/** The cards of chat cards II, each inflated in the chat screen and driven as the chat list drives it. */
@RunWith(RobolectricTestRunner::class)
class CardsTwoTest {
    private val provider = Robolectric.setupContentProvider(MobilistenInitProvider::class.java)
    private val activity = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
    private val server = ChatServer.startFor(RuntimeEnvironment.getApplication())
    private val chat = SalesIQChat("chat", "conv", "visitor", 2)
    private val opened = mutableListOf<File>()
    private val images = mutableListOf<Message>()
    private val elements = mutableListOf<Int>()
    private val attachments = object : AttachmentListener {
        override fun onImageClick(message: Message) { images += message }
        override fun openFile(file: File) { opened += file }
        override fun onElementClicked(message: Message, position: Int) { elements += position }
        override fun onAttachmentAction(chat: SalesIQChat?, message: Message, onResult: Function2<in Boolean, in Message, *>) {}
    }
    private val sent = mutableListOf<List<Any?>>()
    private val actions = ChatActionListener { text, type, value, alter -> sent += listOf(text, type, value, alter) }
    private val payloads = mutableListOf<CustomActionPayload>()
    private var outcome: SalesIQCustomActionListener? = null

    init {
        ZohoLiveChat.CustomActionRegistry.register(listOf("add_to_cart")) { payload, listener -> payloads += payload; outcome = listener }
    }

    @After
    fun stop() = server.close()

    private fun inflate(layout: Int): ConstraintLayout =
        (LayoutInflater.from(activity).inflate(layout, null) as ConstraintLayout).also { activity.setContentView(it); idle() }

    /** The card as the chat list holds it: one row of a RecyclerView on the chat screen. */
    private fun <H : RecyclerView.ViewHolder> inList(layout: Int, create: (ConstraintLayout) -> H, bind: (H) -> Unit): H {
        var holder: H? = null
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        list.adapter = object : RecyclerView.Adapter<H>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                create(LayoutInflater.from(activity).inflate(layout, parent, false) as ConstraintLayout).also { holder = it }
            override fun onBindViewHolder(h: H, position: Int) = bind(h)
            override fun getItemCount() = 1
        }
        activity.setContentView(list)
        idle()
        return holder!!
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("not met in 5 s", System.currentTimeMillis() < end)
            Thread.sleep(10)
            idle()
        }
    }
    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!
    private fun View.text(id: Int) = find<TextView>(id).text.toString()
    private fun View.shown(id: Int) = find<View>(id).visibility == View.VISIBLE
    private fun RecyclerView.row(i: Int): View = findViewHolderForAdapterPosition(i)!!.itemView

    /** Serves a file from the stand-in and waits for the card's download of it. */
    private fun downloaded(url: String, data: ByteArray, id: String, name: String, start: () -> Unit): File {
        server.calls(FileCalls::class.java).store(url, data)
        start()
        until { !UploadManager.getInstance().isInProgress(id) }
        return FileStorageUtil.getFileFromDisk(FileNameGenerator.getFileName(name, id.toLong())).also { assertArrayEquals(data, it.readBytes()) }
    }

    private fun card(d: DisplayCard, id: String = "m1") =
        Message(chatId = "chat", id = id, sender = "bot", content = "Have a look", clientTime = 0L, meta = Message.Meta(displayCard = d))

    @Test
    fun fileAttachmentDownloadsOnTapThenOpensThroughTheListener() {
        val data = "quarterly numbers".toByteArray()
        val message = Message(chatId = "chat", id = "42", sender = "op", messageType = Message.Type.File, clientTime = 0L,
            attachment = Message.Attachment(url = "files/report.pdf", fileName = "report.pdf", size = data.size.toLong()))
        val view = inflate(R.layout.card_attachment)
        val card = AttachmentMessageViewHolder(view, view, attachments)
        card.bindMessage(chat, message)
        assertEquals(listOf("report.pdf", "17 B", "pdf"), listOf(view.text(n_2.A0), view.text(n_2.C0), view.text(n_2.x0)))
        assertTrue(view.shown(n_2.v0) && !view.shown(n_2.z0))

        val file = downloaded("files/report.pdf", data, "42", "report.pdf") { view.find<View>(n_2.M4).performClick() }
        card.bindMessage(chat, message.copy(extras = Message.Extras(localFilePath = file.path, localFileSize = file.length())))
        assertTrue(view.shown(n_2.z0) && !view.shown(n_2.v0))
        view.find<View>(n_2.M4).performClick()
        assertEquals(listOf(file), opened)

        card.bindMessage(chat, message.copy(status = Message.MessageStatus.Uploading))
        assertTrue(view.shown(n_2.B0) && view.find<CircularProgressView>(n_2.B0).isIndeterminate)
    }

    @Test
    fun audioDownloadsThenPlaysAndPausesWithSeekBarAndDurationFollowing() {
        val data = ByteArray(2048) { it.toByte() }
        var message = Message(chatId = "chat", id = "7", sender = "op", messageType = Message.Type.Audio, clientTime = 0L,
            attachment = Message.Attachment(url = "files/voice.m4a", fileName = "voice.m4a", size = data.size.toLong()),
            extras = Message.Extras(mediaDuration = 75000L, mediaDurationText = "1:15"))
        val card = inList(R.layout.card_audio, { AudioMessageViewHolder(it, it, attachments, actions) }) { it.bindMessage(chat, message) }
        val view = card.itemView
        assertEquals("2 KB", view.text(ViewIds.audioDuration))

        val file = downloaded("files/voice.m4a", data, "7", "voice.m4a") { view.find<View>(ViewIds.audioActionContainer).performClick() }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(75000, 0))
        message = message.copy(extras = message.extras!!.copy(localFilePath = file.path, localFileSize = file.length()))
        card.bindMessage(chat, message)
        val seekBar = view.find<SeekBar>(ViewIds.audioSeekBar)
        assertEquals(75000, seekBar.max)
        assertEquals("1:15", view.text(ViewIds.audioDuration))

        view.find<View>(ViewIds.audioActionContainer).performClick()
        val url = AttachmentDownloadUtils.getCurrentAudioUrl()
        assertFalse(AttachmentDownloadUtils.isIdle(url))
        idle(3500)
        assertTrue(seekBar.progress in 3000..3500)
        assertEquals("0:03", view.text(ViewIds.audioDuration))

        view.find<View>(ViewIds.audioActionContainer).performClick()
        assertTrue(AttachmentDownloadUtils.isIdle(url))
        val pausedAt = seekBar.progress
        idle(2000)
        assertEquals(pausedAt, seekBar.progress)
    }

    @Test
    fun displayCardShowsImageOrVideoPreviewAndSendsActionsToTheHostOrOpensTheirLink() {
        val view = inflate(R.layout.card_message)
        val card = CardMessageHolder(view, view, attachments)
        val message = card(DisplayCard(image = "https://img.test/shoe.png", imagePosition = DisplayCard.a_2.Fill, actions = mutableListOf(
            DisplayCard.Action(type = "client_action", name = "add", label = "Add to cart", clientActionName = "add_to_cart"),
            DisplayCard.Action(type = "client_action", name = "other", label = "Not registered", clientActionName = "unknown"),
            DisplayCard.Action(type = "url", name = "site", label = "Visit", link = "https://shop.test"))))
        card.bindMessage(chat, message)
        idle()
        assertEquals("Have a look", view.text(ViewIds.msg_text))
        assertEquals(ImageView.ScaleType.CENTER_CROP, view.find<ImageView>(n_2.P1).scaleType)
        val rows = view.find<RecyclerView>(n_2.K2)
        assertEquals(2, rows.adapter!!.itemCount)
        view.find<View>(n_2.P1).performClick()
        assertEquals(listOf(message), images)

        rows.row(0).performClick()
        assertEquals(listOf(null, "add", "Add to cart", "add_to_cart"), payloads.single().let { listOf(it.id, it.name, it.label, it.clientActionName) })
        outcome!!.onSuccess("Added")
        idle()
        assertEquals("Added", rows.row(0).text(n_2.r1))
        assertEquals(Color.GREEN, rows.row(0).find<TextView>(n_2.r1).currentTextColor)

        rows.row(1).performClick()
        assertEquals("https://shop.test", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)

        card.bindMessage(chat, card(DisplayCard(type = Message.WidgetType.Video, url = "https://video.test/watch",
            linkInfo = DisplayCard.LinkInfo(title = "Demo reel", thumbnailUrl = "https://video.test/t.png")), "m2"))
        assertTrue(view.shown(n_2.S4) && view.shown(n_2.n3) && view.shown(n_2.r3))
        assertEquals(listOf("video.test", "Demo reel"), listOf(view.text(n_2.o3), view.text(n_2.q3)))
    }
}
