/*
 * Drives the media and display cards inside a ChatActivity, with a chat server started for the
 * application and closed after each test. Downloads and article fetches run off the main thread,
 * so until polls real time while draining the main looper, and downloaded checks the bytes that
 * land on disk. Custom card actions go through a handler registered for the add_to_cart action
 * name: it records each payload and keeps the listener, and the test later answers through it with
 * success or failure. Cards whose actions wait on that answer run a countdown, and finishes counts
 * whole-list refreshes to show that only one countdown ends however often a row is rebound.
 */
package app.chat.cards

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
import chatserver.ArticlesCalls
import chatserver.ChatServer
import chatserver.ChatCalls
import com.google.gson.JsonParser
import com.zoho.livechat.android.CustomActionPayload
import com.zoho.livechat.android.R
import com.zoho.livechat.android.DrawableIds
import com.zoho.livechat.android.ViewIds
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta.DisplayCard
import com.zoho.livechat.android.n_2
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.activities.ArticleActivity
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.ui.customviews.CircularProgressView
import com.zoho.livechat.android.ui.customviews.FlowLayout
import com.zoho.livechat.android.utils.AttachmentDownloadUtils
import com.zoho.livechat.android.utils.FileNameGenerator
import com.zoho.livechat.android.utils.FileStorageUtil
import com.zoho.livechat.android.utils.UploadManager
import listeners.AttachmentListener
import messagesdata.MessagesRepository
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

/**
 * The file, audio, display, resource and dropdown cards, each inflated in the chat screen and driven as the chat
 * list drives it.
 */
@RunWith(RobolectricTestRunner::class)
class MediaAndDisplayCardsTest {
    /**
     * ChatActivity rather than a bare activity, since the attachment test hands the activity to a
     * holder as its listener.
     */
    private val activity = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
    /**
     * Started once per test instance; the files and articles the tests rely on are put in through
     * its calls before the card asks for them.
     */
    private val server = ChatServer.startFor(RuntimeEnvironment.getApplication())
    private val chat = SalesIQChat("chat", "conv", "visitor", 2)
    private val opened = mutableListOf<File>()
    private val images = mutableListOf<Message>()
    private val actioned = mutableListOf<Message>()
    private val elements = mutableListOf<Int>()
    /**
     * Each callback records what it received so tests can check which one fired: opened files,
     * tapped images, element positions and attachment actions.
     */
    private val attachments = object : AttachmentListener {
        override fun onImageClick(message: Message) { images += message }
        override fun openFile(file: File) { opened += file }
        override fun onElementClicked(message: Message, position: Int) { elements += position }
        override fun onAttachmentAction(chat: SalesIQChat?, message: Message, onResult: Function2<Boolean, Message, *>) { actioned += message }
    }
    private val sent = mutableListOf<List<Any?>>()
    private val actions = ChatActionListener { text, type, value, alter -> sent += listOf(text, type, value, alter) }
    /**
     * Payloads the registered handler received, and the listener it was handed, through which a
     * test answers the action.
     */
    private val payloads = mutableListOf<CustomActionPayload>()
    private var outcome: SalesIQCustomActionListener? = null

    /**
     * Only add_to_cart is registered, so actions naming any other client action are left out of
     * the cards, as the row counts below show.
     */
    init {
        ZohoLiveChat.CustomActionRegistry.register(listOf("add_to_cart")) { payload, listener -> payloads += payload; outcome = listener }
    }

    /**
     * Closes the server after each test so the next instance starts its own.
     */
    @After
    fun stop() = server.close()

    /**
     * Same as attaching a row, plus an idle so anything the content change posted runs first.
     */
    private fun inflate(layout: Int): ConstraintLayout =
        (LayoutInflater.from(activity).inflate(layout, null) as ConstraintLayout).also { activity.setContentView(it); idle() }

    /** The card as the chat list holds it: one row of a RecyclerView on the chat screen. */
    private fun <H : RecyclerView.ViewHolder> inList(layout: Int, create: (ConstraintLayout) -> H, bind: (H) -> Unit): H {
        // Set when the adapter creates its only holder, which happens during the layout that idle
        // drives.
        var holder: H? = null
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        // A one-item adapter whose bind calls the caller's lambda, so each rebind reads the
        // caller's current values, such as a reassigned message.
        list.adapter = object : RecyclerView.Adapter<H>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                create(LayoutInflater.from(activity).inflate(layout, parent, false) as ConstraintLayout).also { holder = it }
            override fun onBindViewHolder(h: H, position: Int) = bind(h)
            override fun getItemCount() = 1
        }
        activity.setContentView(list)
        idle()
        // Fails here if no layout pass created the holder.
        return holder!!
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Real time, not looper time: downloads run on other threads, so the loop sleeps 10 ms and
     * drains the main looper between checks, failing after 5000 ms.
     */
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
        // The bytes are stored under the relative url that the message's attachment points to.
        server.calls(ChatCalls::class.java).storeFile(url, data)
        start()
        // Waits until UploadManager no longer reports the id as in progress, which holds after
        // success or failure alike; the byte check below tells them apart.
        until { !UploadManager.getInstance().isInProgress(id) }
        // The saved file's name comes from the file name and the id as a Long, so ids passed here
        // must be numeric strings such as "42".
        return FileStorageUtil.getFileFromDisk(FileNameGenerator.getFileName(name, id.toLong())).also { assertArrayEquals(data, it.readBytes()) }
    }

    /** How often the list is refreshed as a whole while [run] runs: once for each timer that ends. */
    private fun finishes(list: RecyclerView, run: () -> Unit): Int {
        var count = 0
        // onChanged fires for notifyDataSetChanged, not for per-item changes, so only whole-list
        // refreshes are counted.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() { override fun onChanged() { count++ } })
        run()
        return count
    }

    /**
     * A bot message carrying only the display card; the id defaults to m1 and changes when a test
     * rebinds, so the card sees a new message.
     */
    private fun card(d: DisplayCard, id: String = "m1") =
        Message(chatId = "chat", id = id, sender = "bot", content = "Have a look", clientTime = 0L, meta = Message.Meta(displayCard = d))

    @Test
    fun fileAttachmentDownloadsOnTapThenOpensThroughTheListener() {
        // "quarterly numbers" is 17 bytes, which the card shows as "17 B".
        val data = "quarterly numbers".toByteArray()
        val message = Message(chatId = "chat", id = "42", sender = "op", messageType = Message.Type.File, clientTime = 0L,
            attachment = Message.Attachment(url = "files/report.pdf", fileName = "report.pdf", size = data.size.toLong()))
        val view = inflate(R.layout.card_attachment)
        val card = AttachmentMessageViewHolder(view, view, attachments)
        card.bindMessage(chat, message)
        // Name, size and the extension taken from the file name; before any download the first
        // control is shown and the second hidden.
        assertEquals(listOf("report.pdf", "17 B", "pdf"), listOf(view.text(n_2.A0), view.text(n_2.C0), view.text(n_2.x0)))
        assertTrue(view.shown(n_2.v0) && !view.shown(n_2.z0))

        // The message goes into the repository so the finished download is recorded there and read
        // back with getMessage for the rebind.
        val messages = MessagesRepository.getInstance()
        messages.addMessages(listOf(message))
        val file = downloaded("files/report.pdf", data, "42", "report.pdf") { view.find<View>(n_2.M4).performClick() }
        // Bound with the stored copy, the two controls swap, and a tap on the bubble then opens
        // the saved file through the listener.
        card.bindMessage(chat, messages.getMessage("chat", "42")!!)
        assertTrue(view.shown(n_2.z0) && !view.shown(n_2.v0))
        view.find<View>(n_2.M4).performClick()
        assertEquals(listOf(file), opened)

        // An uploading copy of the same message shows an indeterminate progress view.
        card.bindMessage(chat, message.copy(status = Message.MessageStatus.Uploading))
        assertTrue(view.shown(n_2.B0) && view.find<CircularProgressView>(n_2.B0).isIndeterminate)
        view.find<View>(n_2.M4).performClick() // the uploading bubble no longer opens the earlier file
        assertEquals(listOf(file), opened)

        // the download button goes to the chat screen, which starts the same download
        val other = message.copy(id = "43").also { messages.addMessages(listOf(it)) }
        val button = inflate(R.layout.card_attachment)
        // With the activity as listener, the download ends with the same bytes on disk under the
        // name built from id 43.
        AttachmentMessageViewHolder(button, button, activity).bindMessage(chat, other)
        downloaded("files/report.pdf", data, "43", "report.pdf") { button.find<View>(n_2.v0).performClick() }
    }

    @Test
    fun audioDownloadsThenPlaysAndPausesWithSeekBarAndDurationFollowing() {
        val data = ByteArray(2048) { it.toByte() }
        var message = Message(chatId = "chat", id = "7", sender = "op", messageType = Message.Type.Audio, clientTime = 0L,
            attachment = Message.Attachment(url = "files/voice.m4a", fileName = "voice.m4a", size = data.size.toLong()),
            extras = Message.Extras(mediaDuration = 75000L, mediaDurationText = "1:15"))
        val card = inList(R.layout.card_audio, { AudioMessageViewHolder(it, it, attachments, actions) }) { it.bindMessage(chat, message) }
        val view = card.itemView
        // 2048 bytes read as "2 KB": before a download the size, not the duration, fills this
        // view.
        assertEquals("2 KB", view.text(ViewIds.audioDuration))

        val file = downloaded("files/voice.m4a", data, "7", "voice.m4a") { view.find<View>(ViewIds.audioActionContainer).performClick() }
        // Robolectric's MediaPlayer can only prepare a data source it has info for; this gives the
        // downloaded file a 75000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(75000, 0))
        // Copied with the saved path and size; on rebind the seek bar spans the 75000 ms and the
        // label shows the message's "1:15".
        message = message.copy(extras = message.extras!!.copy(localFilePath = file.path, localFileSize = file.length()))
        card.bindMessage(chat, message)
        val seekBar = view.find<SeekBar>(ViewIds.audioSeekBar)
        assertEquals(75000, seekBar.max)
        assertEquals("1:15", view.text(ViewIds.audioDuration))

        // Starts playback, after which the card's current audio url is no longer idle.
        view.find<View>(ViewIds.audioActionContainer).performClick()
        val url = AttachmentDownloadUtils.getCurrentAudioUrl()
        assertFalse(AttachmentDownloadUtils.isIdle(url))
        // After 3500 ms of looper time the bar sits between 3000 and 3500, and the label shows
        // elapsed time, 0:03, rather than the length.
        idle(3500)
        assertTrue(seekBar.progress in 3000..3500)
        assertEquals("0:03", view.text(ViewIds.audioDuration))

        // A second tap pauses: the url is idle again, and 2000 more ms leave the bar where it
        // stopped.
        view.find<View>(ViewIds.audioActionContainer).performClick()
        assertTrue(AttachmentDownloadUtils.isIdle(url))
        val pausedAt = seekBar.progress
        idle(2000)
        assertEquals(pausedAt, seekBar.progress)

        // the same holder on a failed send: its failed icon hands the message to the listener again
        val failed = message.copy(id = "8", status = Message.MessageStatus.Failed)
        card.bindMessage(chat, failed)
        view.find<View>(ViewIds.audioDownloadLayout).performClick()
        assertEquals(listOf(failed), actioned)
    }

    @Test
    fun displayCardShowsImageOrVideoPreviewAndSendsActionsToTheHostOrOpensTheirLink() {
        val view = inflate(R.layout.card_message)
        val card = CardMessageHolder(view, view, attachments)
        // Three actions: a registered client action, one whose name is not registered, and a url
        // action.
        val message = card(DisplayCard(image = "https://img.test/shoe.png", imagePosition = DisplayCard.ImagePosition.Fill, actions = mutableListOf(
            DisplayCard.Action(type = "client_action", name = "add", label = "Add to cart", clientActionName = "add_to_cart"),
            DisplayCard.Action(type = "client_action", name = "other", label = "Not registered", clientActionName = "unknown"),
            DisplayCard.Action(type = "url", name = "site", label = "Visit", link = "https://shop.test"))))
        card.bindMessage(chat, message)
        idle()
        assertEquals("Have a look", view.text(ViewIds.msg_text))
        // ImagePosition.Fill shows the image with CENTER_CROP.
        assertEquals(ImageView.ScaleType.CENTER_CROP, view.find<ImageView>(n_2.P1).scaleType)
        val rows = view.find<RecyclerView>(n_2.K2)
        // Two rows of three: the unregistered client action is dropped, so row 1 is the url
        // action.
        assertEquals(2, rows.adapter!!.itemCount)
        view.find<View>(n_2.P1).performClick()
        assertEquals(listOf(message), images)

        rows.row(0).performClick()
        // The payload's id is null for an action on the card itself; carousel elements fill it
        // with their element id.
        assertEquals(listOf(null, "add", "Add to cart", "add_to_cart"), payloads.single().let { listOf(it.id, it.name, it.label, it.clientActionName) })
        // Answering through the kept listener sets the row's text to the host's message in green.
        outcome!!.onSuccess("Added")
        idle()
        assertEquals("Added", rows.row(0).text(n_2.r1))
        assertEquals(Color.GREEN, rows.row(0).find<TextView>(n_2.r1).currentTextColor)

        rows.row(1).performClick()
        // The url action starts an activity whose data is the link.
        assertEquals("https://shop.test", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)

        // A video card with link info shows its preview views; the site label is the url's host,
        // video.test, and the title comes from linkInfo.
        card.bindMessage(chat, card(DisplayCard(type = Message.WidgetType.Video, url = "https://video.test/watch",
            linkInfo = DisplayCard.LinkInfo(title = "Demo reel", thumbnailUrl = "https://video.test/t.png")), "m2"))
        assertTrue(view.shown(n_2.S4) && view.shown(n_2.n3) && view.shown(n_2.r3))
        assertEquals(listOf("video.test", "Demo reel"), listOf(view.text(n_2.o3), view.text(n_2.q3)))
        card.bindMessage(chat, card(DisplayCard(), "m3")) // neither image nor video: no picture left from before
        assertFalse(view.shown(n_2.P1))
    }

    @Test
    fun displayCardShowsTextRoundedImageLinksAndReportsTheHostsOutcome() {
        val view = inflate(R.layout.card_display)
        val card = DisplayCardHolder(view, view, attachments)
        // The second link's text is a single space, so its row shows the url instead.
        val message = card(DisplayCard(image = "https://img.test/a.png",
            links = listOf(DisplayCard.Link(text = "Docs", url = "https://docs.test"), DisplayCard.Link(text = " ", url = "https://blank.test")),
            actions = mutableListOf(DisplayCard.Action(type = "client_action", name = "buy", label = "Buy", clientActionName = "add_to_cart"),
                DisplayCard.Action(type = "client_action", name = "x", label = "X", clientActionName = "unknown"))))
        card.bindMessage(chat, message)
        idle()
        assertEquals("Have a look", view.text(ViewIds.msg_text))
        val links = view.find<RecyclerView>(R.id.display_card_links)
        assertEquals(listOf("Docs", "https://blank.test"), (0..1).map { links.row(it).text(R.id.link_text) })
        links.row(0).find<View>(R.id.link_container).performClick()
        // A link tap starts an activity with the link's url as data.
        assertEquals("https://docs.test", shadowOf(activity).nextStartedActivity.dataString)
        view.find<View>(R.id.display_card_image).performClick()
        assertEquals(listOf(message), images)

        val actionRows = view.find<RecyclerView>(R.id.display_card_actions)
        // One action row: only the add_to_cart action is registered.
        assertEquals(1, actionRows.adapter!!.itemCount)
        actionRows.row(0).find<View>(R.id.action_container).performClick()
        assertEquals("buy", payloads.single().name)
        // A failure answer shows the host's message in red.
        outcome!!.onFailure("Out of stock")
        idle()
        assertEquals("Out of stock", actionRows.row(0).text(R.id.action_text))
        assertEquals(Color.RED, actionRows.row(0).find<TextView>(R.id.action_text).currentTextColor)
    }

    @Test
    fun pendingActionThatTheHostDoesNotAnswerInTimeShowsTheTimeout() {
        // The session timeout is stored as 1000 before the card binds; advancing 1500 ms below is
        // enough for it to run out.
        MobilistenInitProvider.application().getSharedPreferences("siq_session", 0).edit().putLong("timeout", 1000).commit()
        val view = inflate(R.layout.card_display)
        DisplayCardHolder(view, view, attachments).bindMessage(chat, card(DisplayCard(actions = mutableListOf(
            DisplayCard.Action(type = "client_action", name = "buy", label = "Buy", clientActionName = "add_to_cart"))), "m9"))
        idle()
        val actions = view.find<RecyclerView>(R.id.display_card_actions)
        val row = { actions.row(0) }
        // While the host has not answered, the row shows progress in place of its text.
        row().find<View>(R.id.action_container).performClick()
        idle()
        assertTrue(row().shown(R.id.action_progress) && !row().shown(R.id.action_text))
        repeat(2) { actions.adapter!!.notifyItemChanged(0); idle() } // each bind restarts the one countdown
        // The first bind and two rebinds, yet only one countdown finishes and refreshes the list.
        assertEquals(1, finishes(actions) { idle(1500) })
        // With no answer the row reads "Timed out" in red.
        assertEquals("Timed out", row().text(R.id.action_text))
        assertEquals(Color.RED, row().find<TextView>(R.id.action_text).currentTextColor)
    }

    @Test
    fun carouselPadsEveryElementsActionsToOneHeightAndNamesTheElement() {
        val view = inflate(R.layout.card_carousel)
        val card = DisplayCardViewHolder(view, view, attachments)
        val add = DisplayCard.Action(type = "client_action", name = "add", label = "Add", clientActionName = "add_to_cart")
        // Shoe has one action and an image; Hat has two actions and no image.
        card.bindMessage(chat, card(DisplayCard(elements = listOf(
            DisplayCard.Element(id = "e1", title = "Shoe", subTitle = "Red", image = "https://img.test/s.png", actions = arrayListOf(add)),
            DisplayCard.Element(id = "e2", title = "Hat", actions = arrayListOf(DisplayCard.Action(type = "url", name = "site", label = "Visit", link = "https://shop.test"), add))))))
        idle()
        val list = view.find<RecyclerView>(ViewIds.msg_list)
        val first = list.row(0).find<RecyclerView>(n_2.u1)
        val second = list.row(1).find<RecyclerView>(n_2.u1)
        assertEquals(listOf("Shoe", "Hat"), (0..1).map { list.row(it).text(n_2.W2) })
        // Shoe's single action is padded with an empty row above it, so both elements have two
        // rows and "Add" lines up across them.
        assertEquals(listOf("", "Add"), (0..1).map { first.row(it).text(n_2.r1) })
        assertEquals(listOf("Visit", "Add"), (0..1).map { second.row(it).text(n_2.r1) })
        assertTrue(list.row(0).shown(n_2.D) && !list.row(1).shown(n_2.D))

        // Row 1 of Shoe's actions is Add, since row 0 is the padding; its payload carries Shoe's
        // element id e1.
        first.row(1).performClick()
        assertEquals(listOf("e1", "add", "Add", "add_to_cart"), payloads.single().let { listOf(it.id, it.name, it.label, it.clientActionName) })
        idle()
        // Tapping a view of the second element reports position 1 to onElementClicked.
        list.row(1).find<View>(n_2.P1).performClick()
        assertEquals(listOf(1), elements)
        repeat(2) { list.adapter!!.notifyDataSetChanged(); idle() } // the pending action's one countdown restarts
        // Left unanswered for 31000 ms, the single countdown ends once, after the two refreshes
        // above.
        assertEquals(1, finishes(list) { idle(31000) })
    }

    @Test
    fun resourceCardShowsTheArticleAndOpensItOrToastsTheFailure() {
        // The server keeps the article and returns its id, which the card's message then carries.
        val id = server.calls(ArticlesCalls::class.java).add("Reset your password", "Open the settings")
        val view = inflate(R.layout.card_resource)
        val card = ResourceMessageViewHolder(view, view, actions, attachments)
        val meta = Message.Meta(resourceType = "Article", resourceId = id, resourceTitle = "Reset your password",
            creator = Message.User("u1", "Ann"), lastModifier = Message.User("u2", "Bob"))
        val message = Message(chatId = "chat", id = "r1", sender = "bot", clientTime = 0L, meta = meta)
        card.bindMessage(chat, message)
        // The author shown is the last modifier, Bob, not the creator Ann, and the light
        // placeholder avatar is set.
        assertEquals(listOf("Article", "Reset your password", "Bob"), listOf(view.text(ViewIds.resource_type), view.text(ViewIds.resource_title), view.text(ViewIds.author_name)))
        assertEquals(DrawableIds.avatar_placeholder_light, shadowOf(view.find<ImageView>(ViewIds.author_avatar).drawable).createdFromResId)

        view.find<View>(ViewIds.resource_card).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The article is fetched off the main thread before ArticleActivity is started, hence the
        // wait.
        until { app.peekNextStartedActivity() != null }
        // Building ArticleActivity from the started intent shows the fetched title and content.
        val article = Robolectric.buildActivity(ArticleActivity::class.java, app.nextStartedActivity).setup().get()
        assertEquals(listOf("Reset your password", "Open the settings"), listOf(article.window.decorView.text(R.id.article_title), article.window.decorView.text(R.id.article_content)))

        // An id the server does not know ends in a toast instead of an activity.
        card.bindMessage(chat, message.copy(meta = meta.copy(resourceId = "gone")))
        view.find<View>(ViewIds.resource_card).performClick()
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Unable to open the resource", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun dropdownDialogFiltersEnforcesLimitsAndSubmitsLabelsAndValues() {
        val options = JsonParser.parseString("""[{"value":"r","label":"Red"},{"value":"g","label":"Green"},{"value":"b","label":"Blue"}]""")
        val view = inflate(R.layout.card_select)
        val card = SelectInputViewHolder(view, view, actions, attachments)
        // Multiple choice over three options, with both the minimum and the maximum at 2.
        card.bindMessage(chat, Message(chatId = "chat", id = "s1", sender = "bot", content = "Pick colours", isLastMessage = true, clientTime = 0L,
            meta = Message.Meta(inputCard = Message.Meta.InputCard(placeholder = "Choose", options = options, isMultiple = true,
                maximumSelection = 2, minimumSelection = 2, selectLabel = "Done"))))
        assertEquals("Choose", view.text(ViewIds.selectPlaceholder))
        view.find<View>(ViewIds.selectInputContainer).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        val d = dialog.window!!.decorView
        val list = d.find<RecyclerView>(ViewIds.dialogOptionsList)
        val search = d.find<EditText>(ViewIds.dialogSearchInput)
        fun labels() = idle().let { (0 until list.adapter!!.itemCount).map { list.row(it).text(ViewIds.optionText) } }
        fun chips() = d.find<FlowLayout>(ViewIds.dialogSelectedOptions).let { f -> (0 until f.childCount).map { f.getChildAt(it).text(ViewIds.chipText) } }
        fun submit() = d.find<View>(ViewIds.dialogSubmit).performClick().also { idle() }
        assertEquals(listOf("Red", "Green", "Blue"), labels())
        // The search ignores case and matches anywhere in a label: "RE" hits Red and Green but not
        // Blue.
        search.setText("RE")
        assertEquals(listOf("Red", "Green"), labels())
        // A dot matches no label, so it is taken as plain text, not a pattern that would match
        // everything, and the empty message shows.
        search.setText(".")
        assertEquals(emptyList<String>(), labels())
        assertTrue(d.shown(ViewIds.dialogEmptyMessage))
        search.setText("")
        assertEquals(3, labels().size)

        // The minimum has two messages: one for no selection, another once something is chosen but
        // too little.
        submit()
        assertEquals("Select at least 2 option(s)", ShadowToast.getTextOfLatestToast())
        list.row(0).performClick()
        submit()
        assertEquals("Choose 2 or more options", ShadowToast.getTextOfLatestToast())
        list.row(1).performClick()
        // A third choice past the maximum of 2 is refused with a toast and adds no chip.
        list.row(2).performClick()
        assertEquals("Maximum selection reached", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Red", "Green"), chips())
        submit()
        // The text joins labels with ", " and the value is a JSON array of the chosen options in
        // selection order; the dialog then closes.
        assertEquals(listOf(listOf("Red, Green", Message.WidgetType.WidgetInputDropdown, """[{"value":"r","label":"Red"},{"value":"g","label":"Green"}]""", null)), sent)
        assertFalse(dialog.isShowing)
    }
}
