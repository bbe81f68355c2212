package com.zoho.livechat.android.modules.messages.ui.viewmodels

import android.os.Looper
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import conversationsdata.ConversationsRepository
import kotlinx.coroutines.Job
import messagesdata.MessagesRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider
import org.junit.After
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import scopes.AppScopeProvider

/** Shared setup of the view model tests: a stored chat, messages, and waiting for the view model's coroutines. */
abstract class VmTestBase {
    init {
        // The system creates the manifest's init provider before the app runs; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(MobilistenInitProvider::class.java)
    }

    /**
     * The app scope outlives the test: work a test left running there (a send whose answer it did not wait for, a
     * progress collector) would write into the next test's database and call the next test's server (both are looked
     * up when used). It is stopped, and has ended, before the next test begins.
     */
    @After
    fun endAppWork() {
        val appWork = AppScopeProvider.getScope().coroutineContext[Job]!!
        appWork.children.forEach { it.cancel() }
        await { appWork.children.none() }
    }

    val repo: MessagesRepository get() = MessagesRepository.getInstance()

    fun chat(id: String = "c1", conv: String = "conv_$id", visitor: String? = "v1", status: Int = 2) =
        SalesIQChat(id, conv, visitor, status).also { ConversationsRepository.getInstance().saveChat(it) }

    fun msg(id: Int, chatId: String = "c1", type: Message.Type = Message.Type.Text, sender: String? = "v1", time: Long = 1000L + id) =
        Message(chatId = chatId, id = "$id", uniqueID = "u$id", messageType = type, sender = sender, content = "m$id", clientTime = time)

    fun stored(id: Int, chatId: String = "c1"): Message? = repo.getMessage(chatId, "$id")

    /** Runs the main looper until [condition] holds (30 s at most: the suite may share a loaded machine). */
    fun await(condition: () -> Boolean) {
        val end = System.nanoTime() + 30_000_000_000L
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not met")
    }
}
