/*
 * Drives each chat input card the way the chat list does: inflate its layout in a real activity,
 * build the holder with a recording ChatActionListener, bind a message, then click or type and
 * check what reaches the listener. Every report lands in sent as a four-item list of text, widget
 * type, value and alter, so each assertion compares whole submissions in call order. JUnit makes a
 * fresh instance for each test, so sent, tapped and the activity start empty every time. Time
 * moves only when idle or runOneTask advances the paused main looper, which is how delayed reports
 * and animations are checked.
 */
package app.chat.cards

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.RangeSlider
import com.google.android.material.slider.Slider
import com.google.gson.JsonParser
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ViewIds
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.WidgetType
import com.zoho.livechat.android.n_2
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.customviews.FlowLayout
import com.zoho.livechat.android.utils.ColorUtils
import dialogs.InputCardDialog
import formatting.ChatInputState
import listeners.AttachmentListener
import listeners.ChatActionListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The input cards of the chat, each inflated in a themed activity and driven as the chat screen drives it. */
@RunWith(RobolectricTestRunner::class)
class InputCardsTest {
    /**
     * Created, started and resumed by setup(), so views set as its content are attached to a
     * window and the dialogs the cards open have a live activity behind them.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val sent = mutableListOf<List<Any?>>()
    /**
     * Records each submission in call order; the alter argument is null in every report these
     * tests expect.
     */
    private val actions = ChatActionListener { text, type, value, alter -> sent += listOf(text, type, value, alter) }
    private val tapped = mutableListOf<Message>()
    /**
     * Only image taps are kept; the other callbacks do nothing, since no input card test checks
     * them.
     */
    private val attachments = object : AttachmentListener {
        override fun onImageClick(message: Message) { tapped += message }
        override fun openFile(file: File) {}
        override fun onElementClicked(message: Message, position: Int) {}
        override fun onAttachmentAction(chat: SalesIQChat?, message: Message, onResult: Function2<in Boolean, in Message, *>) {}
    }
    /**
     * The chat most tests bind against; only the row-visibility test swaps in chats built with
     * other values for the last constructor argument.
     */
    private val openChat = SalesIQChat("chat", "conv", "visitor", 2)

    /**
     * Inflated without a parent, then set as the whole content view so it is measured, laid out
     * and clickable like a row on screen.
     */
    private fun inflate(layout: Int): ConstraintLayout =
        (LayoutInflater.from(activity).inflate(layout, null) as ConstraintLayout).also { activity.setContentView(it) }

    /**
     * A bot message that is the last one by default; a null card leaves meta null, the case in
     * which cards hide their input controls.
     */
    private fun message(card: Message.Meta.InputCard?, last: Boolean = true, content: String = "Your answer?") =
        Message(chatId = "chat", id = "m1", sender = "bot", content = content, isLastMessage = last, clientTime = 0L,
            meta = card?.let { Message.Meta(inputCard = it) })

    /**
     * Throws on a missing id, so the test fails at the lookup rather than at a later assertion.
     */
    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!
    private fun View.type(id: Int, text: String) = find<EditText>(id).setText(text)
    private fun View.text(id: Int) = find<TextView>(id).text.toString()
    private fun View.shown(id: Int) = find<View>(id).visibility == View.VISIBLE
    /**
     * Runs every main-looper task due within ms of emulated time; with 0 it only drains what is
     * already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Null, and so a failed lookup, until the list has been laid out and that position bound.
     */
    private fun RecyclerView.row(i: Int): View = findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Wraps a JSON option list in a card; null gives a card with no options at all, not an empty
     * list.
     */
    private fun options(json: String?, multiple: Boolean = false) =
        message(Message.Meta.InputCard(options = json?.let { JsonParser.parseString(it) }, isMultiple = multiple))
    /** Opens the select card's dialog; its chips are read from the returned view. */
    private fun openSelect(view: View): View =
        view.find<View>(ViewIds.selectInputContainer).performClick().let { idle(); ShadowDialog.getLatestDialog().window!!.decorView }
    /**
     * Chip labels in the order the dialog's flow layout holds them.
     */
    private fun View.chips() = find<FlowLayout>(ViewIds.dialogSelectedOptions).let { f -> (0 until f.childCount).map { f.getChildAt(it).text(ViewIds.chipText) } }

    @Test
    fun emailCardShowsPrefillAndReportsOnlyAValidAddress() {
        // The email card gets its own ChatInputState so the test can check what the card leaves in
        // it after a send.
        val view = inflate(R.layout.siq_card_email_input)
        val store = ChatInputState()
        val card = EmailInputCard(view, view, actions, store, attachments)
        // The watcher goes on before the first bind, so the typing later in this test reaches it.
        card.attachInputWatcher()
        card.bindMessage(openChat, message(Message.Meta.InputCard(placeholder = "Email", value = "anna@")))
        assertEquals("Your answer?", view.text(ViewIds.msg_text))
        assertEquals("anna@", view.text(n_2.W1))
        assertEquals("Email", view.find<EditText>(n_2.W1).hint.toString())
        assertTrue(view.shown(n_2.Y1)) // a prefilled invalid address shows the error at once
        assertEquals("o1", view.text(n_2.Y1))

        // A lone space counts as empty, so the submit is refused and nothing reaches sent.
        view.type(n_2.W1, " ")
        view.find<View>(n_2.j2).performClick()
        assertTrue(view.shown(n_2.Y1))
        // The trailing space is trimmed: both the shown text and the value carry the bare address,
        // with alter null.
        view.type(n_2.W1, "anna@example.com ")
        view.find<View>(n_2.j2).performClick()
        assertEquals(listOf(listOf("anna@example.com", WidgetType.WidgetInputEmail, "anna@example.com", null)), sent)
        // A successful send leaves no stored input values behind.
        assertNull(store.inputValues)
    }

    @Test
    fun inputRowShowsOnlyOnTheLastMessageOfAnOpenChat() {
        val view = inflate(R.layout.siq_card_email_input)
        val card = EmailInputCard(view, view, actions, ChatInputState(), attachments)
        // One card with no fields is reused across four bindings, each failing a different
        // condition until the last.
        val card0 = Message.Meta.InputCard()
        // An earlier message: the input row stays hidden even in openChat.
        card.bindMessage(openChat, message(card0, last = false))
        assertTrue(!view.shown(n_2.X1) && view.shown(n_2.h5)) // the time stands alone
        // The last message, but in a chat built with 4: still hidden.
        card.bindMessage(SalesIQChat("chat", "conv", "visitor", 4), message(card0))
        assertTrue(!view.shown(n_2.X1))
        // No input card on the message: hidden.
        card.bindMessage(openChat, message(null))
        assertTrue(!view.shown(n_2.X1))
        // The last message with a card in a chat built with 6 is the only binding here that shows
        // the row, and then the standalone view hides.
        card.bindMessage(SalesIQChat("chat", "conv", "visitor", 6), message(card0))
        assertTrue(view.shown(n_2.X1) && !view.shown(n_2.h5))
    }

    @Test
    fun nameCardNeedsAName() {
        val view = inflate(R.layout.siq_card_name_input)
        val card = NameInputCard(view, view, actions, ChatInputState(), attachments)
        // With the watcher attached, typing a name hides the error raised by the empty submit,
        // before any second submit.
        card.attachInputWatcher()
        card.bindMessage(openChat, message(Message.Meta.InputCard(placeholder = "Name")))
        // Nothing typed yet: the submit only shows the error.
        view.find<View>(n_2.j2).performClick()
        assertTrue(view.shown(n_2.Y1))
        assertEquals("r1", view.text(n_2.Y1))
        // Spaces around the name are trimmed from both text and value.
        view.type(n_2.Z1, " Anna ")
        assertTrue(!view.shown(n_2.Y1))
        view.find<View>(n_2.j2).performClick()
        assertEquals(listOf(listOf("Anna", WidgetType.WidgetInputName, "Anna", null)), sent)
    }

    @Test
    fun phoneCardPicksACountryAndReportsCodeAndNumber() {
        // The network country is set before the card is created; it is the code the card falls
        // back to when a message brings none, checked at the end.
        shadowOf(activity.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("in")
        val view = inflate(R.layout.siq_card_phone_input)
        val card = PhoneInputCardHolder(view, view, actions, ChatInputState(), attachments)
        card.addInputWatcher()
        // The message's own countryCode is what the card shows.
        card.bindMessage(openChat, message(Message.Meta.InputCard(placeholder = "Phone", countryCode = "+91")))
        assertEquals("+91", view.text(R.id.V1))

        // Opens the country picker dialog; its list starts with every country and a search box
        // filters it.
        view.find<View>(R.id.T1).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.f2)
        val all = list.adapter!!.itemCount
        // Lower-case "japan" still matches, so the filter ignores case, leaving one row of the
        // more than 200.
        dialog.findViewById<EditText>(R.id.g2).setText("japan")
        assertTrue(all > 200)
        assertEquals(1, list.adapter!!.itemCount)
        // The dialog's list is measured and laid out by hand at 800 by 800 pixels, since
        // getChildAt(0) has no row until a layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 800)
        assertEquals("Japan (+81)", list.getChildAt(0).text(R.id.J3))
        // Picking a country replaces the code and closes the dialog.
        list.getChildAt(0).performClick()
        assertEquals("+81", view.text(R.id.V1))
        assertTrue(!dialog.isShowing)

        // Two digits are rejected with an error; the longer number below is accepted.
        view.type(R.id.h2, "12")
        view.find<View>(R.id.j2).performClick()
        assertEquals("u1", view.text(R.id.Y1))
        view.type(R.id.h2, "9012345678")
        view.find<View>(R.id.j2).performClick()
        // The report joins code and number with one space, the same string as text and value.
        assertEquals(listOf(listOf("+81 9012345678", WidgetType.WidgetInputTelephone, "+81 9012345678", null)), sent)

        card.removeInputWatcher() // as the list binds: a prefill without a code takes the network's, sent untouched
        card.bindMessage(openChat, message(Message.Meta.InputCard(value = "9876543210")))
        // The network's code, not the Japan code picked earlier, since this bind brings no
        // countryCode.
        assertEquals("+91", view.text(R.id.V1))
        view.find<View>(R.id.j2).performClick()
        assertEquals(listOf("+91 9876543210", WidgetType.WidgetInputTelephone, "+91 9876543210", null), sent.last())
    }

    @Test
    fun maskedCardTogglesTheMaskAndReportsTheTypedText() {
        val view = inflate(R.layout.siq_card_text_input)
        val card = TextInputCardHolder(view, view, actions, ChatInputState(), attachments)
        card.addInputWatcher()
        // A text card starts masked; each tap on the toggle flips between the password
        // transformation and none.
        card.bindMessage(openChat, message(Message.Meta.InputCard(placeholder = "PIN")))
        val field = view.find<EditText>(R.id.b2)
        assertTrue(field.transformationMethod is PasswordTransformationMethod)
        view.find<View>(R.id.e2).performClick()
        assertNull(field.transformationMethod)
        view.find<View>(R.id.e2).performClick()
        assertTrue(field.transformationMethod is PasswordTransformationMethod)

        // Submitting while the field is empty shows the error and reports nothing.
        view.find<View>(R.id.B1).performClick()
        assertEquals("a2", view.text(R.id.Y1))
        field.setText("s3cret")
        view.find<View>(R.id.B1).performClick()
        // The text is eight asterisks for a six-character entry; only value carries what was
        // typed.
        assertEquals(listOf(listOf("********", WidgetType.WidgetInputName, "s3cret", null)), sent)
    }

    @Test
    fun urlCardReportsOnlyAValidUrl() {
        val view = inflate(R.layout.siq_card_url_input)
        val card = InputCardHolder(view, view, actions, ChatInputState(), attachments)
        card.addInputWatcher()
        // The card's first error message is shown in place of the built-in one when the entry is
        // invalid.
        card.bindMessage(openChat, message(Message.Meta.InputCard(placeholder = "Website", error = listOf("Enter a website"))))
        // Free text with spaces is rejected and not reported.
        view.type(n_2.l2, "not a url")
        view.find<View>(n_2.j2).performClick()
        assertEquals("Enter a website", view.text(n_2.Y1))
        view.type(n_2.l2, "https://example.com")
        view.find<View>(n_2.j2).performClick()
        // A well-formed address is reported unchanged as text and value.
        assertEquals(listOf(listOf("https://example.com", WidgetType.WidgetInputUrl, "https://example.com", null)), sent)
    }

    @Test
    fun dialogCardOpensTheInputDialogAndForwardsItsAnswer() {
        val view = inflate(R.layout.siq_card_input_dialog_row)
        // This holder takes no ChatInputState; the answer is typed in a dialog fragment instead of
        // on the card.
        val card = InputCardViewHolder(view, view, actions, attachments)
        card.bindMessage(openChat, message(Message.Meta.InputCard(label = "Pick a date", placeholder = "dd/mm")))
        assertEquals("Pick a date", view.text(n_2.D1))
        // The click only schedules the fragment, so pending transactions are run before looking it
        // up by the class-name tag it is added with.
        view.find<View>(n_2.B1).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        val dialog = activity.supportFragmentManager.findFragmentByTag(InputCardDialog::class.java.name)!!.requireView()
        assertEquals("Pick a date", dialog.text(ViewIds.input_dialog_title))
        assertEquals("dd/mm", dialog.find<EditText>(ViewIds.input_dialog_field).hint.toString())
        dialog.type(ViewIds.input_dialog_field, "12/01")
        // Submitting reports the answer with a null widget type and removes the fragment, which
        // the second executePendingTransactions commits.
        dialog.find<View>(ViewIds.input_dialog_submit).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        assertEquals(listOf(listOf("12/01", null, "12/01", null)), sent)
        assertNull(activity.supportFragmentManager.findFragmentByTag(InputCardDialog::class.java.name))
        // Rebinding without a card hides the control that opened the dialog.
        card.bindMessage(openChat, message(null))
        assertTrue(!view.shown(n_2.B1))
    }

    @Test
    fun infoLineHasTappableLinks() {
        val view = LayoutInflater.from(activity).inflate(R.layout.siq_card_info, null)
        val holder = InfoMessageHolder(view)
        // The info text holds a bare URL with no markup.
        holder.bindInfo(openChat, Message(chatId = "chat", id = "i1", infoMessage = Message.InfoMessage(text = "Read https://example.com/help")))
        val text = holder.infoText.text as Spanned
        assertEquals("Read https://example.com/help", text.toString())
        // Exactly one URLSpan covers just the URL, leaving the leading word plain.
        assertEquals("https://example.com/help", text.getSpans(0, text.length, URLSpan::class.java).single().url)
        // LinkMovementMethod is what lets taps on the span reach it.
        assertTrue(holder.infoText.movementMethod is LinkMovementMethod)
    }

    @Test
    fun feedbackThumbsReportTheirAnswers() {
        Robolectric.setupContentProvider(MobilistenInitProvider::class.java) // the card reads the orientation through it
        val view = inflate(R.layout.siq_card_feedback)
        val card = FeedbackRatingHolder(view, view, actions, attachments)
        val msg = message(null)
        // A message without any card still gets the rating controls, and the card shows the
        // message's formatted client time in one of its own views while the usual time view stays
        // hidden.
        card.bindMessage(openChat, msg)
        assertTrue(view.shown(n_2.E2) && !view.shown(ViewIds.msg_time))
        assertEquals(msg.formattedClientTime, view.text(n_2.H8))
        // The two taps give two reports in tap order, thumbs up first, with "true" and "false" as
        // values and the emoji codes as text.
        view.find<View>(n_2.D2).performClick()
        view.find<View>(n_2.G1).performClick()
        assertEquals(listOf(listOf(":thumbsup:", WidgetType.WidgetLikeRating, "true", null),
            listOf(":thumbsdown:", WidgetType.WidgetLikeRating, "false", null)), sent)
    }

    @Test
    fun starCardColoursTheStarsUpToTheTappedOneAndReportsIt() {
        val view = inflate(R.layout.siq_card_star_rating)
        val card = StarRatingHolder(view, view, actions, attachments)
        // Level 5 shows five of the ten star containers; the rest stay hidden.
        card.bindMessage(openChat, message(Message.Meta.InputCard(level = 5)))
        // The ten ids are read by reflection from the starContainer0 to starContainer9 fields of
        // ViewIds.
        val containers = (0..9).map { view.find<View>(ViewIds::class.java.getField("starContainer$it").getInt(null)) }
        assertEquals(5, containers.count { it.visibility == View.VISIBLE })
        // Tapping index 3, the fourth star, colours indices 0 to 3 with the active colour filter
        // and leaves the fifth uncoloured.
        containers[3].performClick()
        val active = PorterDuffColorFilter(ColorUtils.resolveColor(activity, R.attr.colorStarActive), PorterDuff.Mode.SRC_ATOP)
        val icons = (0..9).map { view.find<ImageView>(ViewIds::class.java.getField("starIcon$it").getInt(null)) }
        assertEquals(listOf(true, true, true, true, false), icons.take(5).map { it.drawable.colorFilter == active })
        // The report is delayed: nothing is sent until 100 ms of looper time pass, and then "4"
        // goes out as both text and value.
        assertTrue(sent.isEmpty())
        idle(100)
        assertEquals(listOf(listOf("4", WidgetType.WidgetStarRating, "4", null)), sent)
    }

    @Test
    fun sliderCardsReportTheChosenOptions() {
        val single = inflate(R.layout.siq_card_slider)
        val one = SliderMessageHolder(single, single, actions, WidgetType.WidgetSlider, attachments)
        // The default "Mid" is index 1 of values, so the slider starts at 1; the min and max
        // labels show the first and last values.
        one.bindMessage(openChat, message(Message.Meta.InputCard(values = listOf("Low", "Mid", "High"), defaultValue = "Mid")))
        val slider = single.find<Slider>(ViewIds.slider)
        assertEquals(1f, slider.value)
        assertEquals(listOf("Mid", "Low", "High"), listOf(ViewIds.valueLabel, ViewIds.minLabel, ViewIds.maxLabel).map { single.text(it) })
        // Moving to 2 updates the label to "High" before any submit.
        slider.value = 2f
        assertEquals("High", single.text(ViewIds.valueLabel))
        single.find<View>(ViewIds.submitButton).performClick()

        val range = inflate(R.layout.siq_card_slider)
        val two = SliderMessageHolder(range, range, actions, WidgetType.WidgetRangeSlider, attachments)
        // A range card with three numeric values shows the range slider and hides the single one.
        two.bindMessage(openChat, message(Message.Meta.InputCard(values = listOf("1000", "2000", "5000"))))
        assertTrue(range.shown(ViewIds.rangeSlider) && !range.shown(ViewIds.slider))
        // Thumbs at indices 0 and 2 give "1,000 - 5,000": the numbers are grouped by thousands and
        // joined by " - ".
        range.find<RangeSlider>(ViewIds.rangeSlider).setValues(0f, 2f)
        assertEquals("1,000 - 5,000", range.text(ViewIds.valueLabel))
        range.find<View>(ViewIds.submitButton).performClick()
        // sent holds both submits in order; the range's value is a JSON array of the chosen
        // indices as strings, not the numbers.
        assertEquals(listOf(listOf("High", WidgetType.WidgetSlider, "High", null),
            listOf("1,000 - 5,000", WidgetType.WidgetRangeSlider, "[\"0\",\"2\"]", null)), sent)

        // After a three-value list comes a two-value one, and the label then reads "1 - 2".
        two.bindMessage(openChat, message(Message.Meta.InputCard(values = listOf("10", "20", "30"))))
        two.bindMessage(openChat, message(Message.Meta.InputCard(values = listOf("1", "2")))) // the thumbs stay on 0 and 1
        assertEquals("1 - 2", range.text(ViewIds.valueLabel))
        // A message without a card hides the whole slider container.
        two.bindMessage(openChat, message(null))
        assertTrue(!range.shown(ViewIds.sliderContainer))
    }

    @Test
    fun selectCardDropsThePreselectedValueWhenRemovedOrRebound() {
        val view = inflate(R.layout.card_select)
        val card = SelectInputViewHolder(view, view, actions, attachments)
        // Red is preselected in this two-option list.
        val preset = """[{"value":"r","label":"Red","selected":true},{"value":"g","label":"Green"}]"""
        card.bindMessage(openChat, options(preset, multiple = true))
        // Rebinding with a list that lacks Red: the dialog then starts without Red, so tapping
        // Blue gives one chip.
        card.bindMessage(openChat, options("""[{"value":"b","label":"Blue"}]""", multiple = true))
        var dialog = openSelect(view)
        dialog.find<RecyclerView>(ViewIds.dialogOptionsList).row(0).performClick()
        assertEquals(listOf("Blue"), dialog.chips())

        // Back to the preset: Red's chip comes first, so removing chip 0 after adding Green leaves
        // only Green.
        card.bindMessage(openChat, options(preset, multiple = true))
        dialog = openSelect(view)
        dialog.find<RecyclerView>(ViewIds.dialogOptionsList).row(1).performClick()
        dialog.find<FlowLayout>(ViewIds.dialogSelectedOptions).getChildAt(0).find<View>(ViewIds.chipRemove).performClick()
        assertEquals(listOf("Green"), dialog.chips())

        card.bindMessage(openChat, options(preset)) // single-select: another row's checkbox replaces the preset
        dialog = openSelect(view)
        dialog.find<RecyclerView>(ViewIds.dialogOptionsList).row(1).find<View>(ViewIds.optionCheckbox).performClick()
        assertEquals(listOf("Green"), dialog.chips())
        // The submit reports the label as text and a JSON array holding only the chosen option as
        // value.
        dialog.find<View>(ViewIds.dialogSubmit).performClick()
        assertEquals(listOf(listOf("Green", WidgetType.WidgetInputDropdown, """[{"value":"g","label":"Green"}]""", null)), sent)
    }

    @Test
    fun selectCardListsAndSearchesOptionsWithoutALabelOrWithoutAList() {
        val view = inflate(R.layout.card_select)
        val card = SelectInputViewHolder(view, view, actions, attachments)
        // An option with a null label is listed with empty text rather than dropped.
        card.bindMessage(openChat, options("""[{"value":"n","label":null},{"value":"r","label":"Red"}]"""))
        var dialog = openSelect(view)
        val list = dialog.find<RecyclerView>(ViewIds.dialogOptionsList)
        assertEquals(listOf("", "Red"), (0..1).map { list.row(it).text(ViewIds.optionText) })
        // Searching "re" keeps only Red; the null label does not stop the filter.
        dialog.type(ViewIds.dialogSearchInput, "re")
        assertEquals(1, list.adapter!!.itemCount)

        // With no option list at all the dialog still opens, and a search shows the empty message.
        card.bindMessage(openChat, options(null))
        dialog = openSelect(view)
        dialog.type(ViewIds.dialogSearchInput, "re")
        assertTrue(dialog.shown(ViewIds.dialogEmptyMessage))
    }

    @Test
    fun typingDotsRunAndTheLabelShows() {
        // not attached to the window: the dots' frames then run without layout passes
        val view = LayoutInflater.from(activity).inflate(R.layout.siq_card_typing, null) as ConstraintLayout
        // Bound to a typing message, the holder starts its dots loop and shows the label.
        val holder = TypingIndicatorViewHolder(view, view)
        holder.bindMessage(openChat, Message(chatId = "chat", id = "t1", isTyping = true))
        assertEquals("Typing", view.text(ViewIds.typing_label))
        val dot = view.find<View>(ViewIds.typing_dot_first)
        repeat(20) { shadowOf(Looper.getMainLooper()).runOneTask() } // frame by frame, about 250 ms
        // Mid-loop the first dot has grown past 1.4 times its size.
        assertTrue(dot.scaleX > 1.4f)
        // resetDots stops the loop and puts the dots back to scale 1.
        holder.resetDots()
        repeat(20) { shadowOf(Looper.getMainLooper()).runOneTask() } // the loop ended: the dot stays as reset
        assertEquals(1f, dot.scaleX)
    }
}
