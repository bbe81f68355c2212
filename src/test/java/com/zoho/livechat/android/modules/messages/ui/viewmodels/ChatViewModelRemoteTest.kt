package com.zoho.livechat.android.modules.messages.ui.viewmodels

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.chat.error.EmptyMessageSendingFailedError
import callbackresults.CallbackResult
import callbacks.ChatCallbacks
import chatserver.ChatCalls
import chatserver.ChatServer
import com.zoho.livechat.android.models.VisitorChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.UploadJobsHolder
import debuginfo.DebugInfoData
import errors.ErrorCode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ChatViewModelRemoteTest : VmTestBase() {
    private val app get() = MobilistenInitProvider.application()
    private lateinit var server: ChatServer
    private lateinit var calls: ChatCalls
    private val vm = ChatViewModel()

    @Before
    fun setUp() {
        server = ChatServer.startFor(app)
        calls = server.calls(ChatCalls::class.java)
        chat(status = 1) // c1 <-> conv_c1, visitor v1, waiting
        calls.addConversation("conv_c1", "c1", "v1", 1)
    }

    @After
    fun tearDown() = server.close()

    private fun serverMessages() = calls.messages("conv_c1")

    @Test
    fun sendTextReplyAndEditAndCancelAFileUpload() {
        vm.sendMessage("conv_c1", "c1", "v1", "hello", clientMessageId = "1")
        await { stored(1)?.status == Message.MessageStatus.Sent }
        val uid = stored(1)!!.uniqueID!!
        vm.getReplyMessageUId().value = uid
        vm.sendMessage("conv_c1", "c1", "v1", "re", clientMessageId = "2")
        await { stored(2)?.status == Message.MessageStatus.Sent }
        assertEquals(uid, serverMessages().last().get("reply_to").asString)
        vm.getCurrentEditMessage().value = stored(1)
        vm.sendMessage("conv_c1", "c1", "v1", "hello!", clientMessageId = "3")
        await { stored(1)?.content == "hello!" }
        assertEquals("hello!", serverMessages().first().get("content").asString)
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent -> // accepts, never answers
            settings.AppSettings.create(app).setBaseUrl("http://" + silent.inetAddress.hostAddress + ":" + silent.localPort)
            val file = File(app.filesDir, "a.txt").apply { writeText("abc") }
            vm.sendMessage("conv_c1", "c1", "v1", null, Message.Type.File, "4", Message.Attachment(fileName = "a.txt", size = 3), file = file)
            val job = UploadJobsHolder.uploadJobs["c1_4"]!!
            await { stored(4)?.status == Message.MessageStatus.Uploading }
            await { runBlocking { repo.progressFlow("c1").first() } == listOf(MessageProgress("c1", "4", 100)) } // the body is written
            vm.cancelMessageTransfer("c1", "4")
            await { job.isCancelled && stored(4)?.status == Message.MessageStatus.UploadFailed }
            runBlocking { withTimeout(10_000) { job.join() } } // the cancelled call stopped its connection
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(ShadowToast.getTextOfLatestToast()) // a cancellation is no failure
        }
        settings.AppSettings.create(app).setBaseUrl(server.baseUrl)
        vm.retrySendingMessage(stored(4)!!)
        await { serverMessages().size == 3 }
        assertEquals("abc", String(calls.file(serverMessages().last().getAsJsonObject("attachment").get("url").asString)))
    }

    @Test
    fun severalMessagesAreSentAsOneChainedMessage() {
        repo.addMessages(listOf(msg(1), msg(2)))
        vm.sendAllAsSingleMessage("conv_c1", "c1", "v1", listOf(stored(1)!!, stored(2)!!))
        assertSame(UploadJobsHolder.uploadJobs["c1_1"]!!, UploadJobsHolder.uploadJobs["c1_2"])
        // one read: msg(1) is stored as sent, and between its delete and the chained save nothing is stored
        await { stored(1)?.let { it.status == Message.MessageStatus.Sent && it.uniqueID != "u1" } == true }
        assertEquals("m1\nm2", serverMessages().single().get("content").asString)
        assertEquals(listOf("1", "2"), stored(1)?.extras?.chainedMessageIds)
        assertNull(stored(2))
    }

    @Test
    fun aFailedChainedMessageIsRetriedUnderOneJob() {
        calls.conversation("conv_c1").addProperty("status", 3) // missed: sends fail
        repo.addMessages(listOf(msg(1), msg(2)))
        vm.sendAllAsSingleMessage("conv_c1", "c1", "v1", listOf(stored(1)!!, stored(2)!!))
        await { stored(1)?.status == Message.MessageStatus.Failed }
        calls.conversation("conv_c1").addProperty("status", 2)
        var sent: Boolean? = null
        vm.retrySendingMessage(stored(1)!!) { sent = it }
        assertSame(UploadJobsHolder.uploadJobs["c1_1"]!!, UploadJobsHolder.uploadJobs["c1_2"])
        await { sent == true }
        assertEquals(Message.MessageStatus.Sent, stored(1)?.status)
    }

    @Test
    fun transcriptSyncStoresNewMessagesSetsFlagsAndDropsOfflineAndOverlappingCalls() {
        (1..3).forEach { calls.addMessage("conv_c1", "op", "hi $it", 100L + it) }
        var first: Boolean? = null
        var second: Boolean? = null
        vm.syncMessagesTranscript("conv_c1", "conv_c1", "c1", "v1") { first = it }
        vm.syncMessagesTranscript("conv_c1", "conv_c1", "c1", "v1") { second = it } // overlapping: dropped
        await { first == true }
        assertNull(second)
        assertEquals(listOf("hi 1", "hi 2", "hi 3"), repo.getMessages("c1").map { it.content })
        assertEquals(true, vm.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        vm.syncMessagesTranscript("conv_c1", "conv_c1", "c1", "v1") { second = it }
        Thread.sleep(200)
        assertNull(second)
    }

    @Test
    fun startNewConversationBroadcastsCallsBackAndClearsTheInProgressFlag() {
        val refreshes = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                refreshes += intent
            }
        }, IntentFilter("receivelivechat"))
        var started: CallbackResult<VisitorChat>? = null
        var inProgress: Boolean? = null
        ChatCallbacks.addCallback("conv_new") { started = it; inProgress = vm.isChatOpeningApiInProgress() }
        vm.startNewConversation("conv_new", "d1", 1, "Price?", null, false)
        await { started != null && refreshes.isNotEmpty() && vm.isChatOpeningApiInProgress() == false }
        val chat = LiveChatUtil.getChatFromConvID("conv_new")
        assertEquals(chat.chid, started?.data?.chatId)
        assertEquals(true, inProgress)
        assertEquals("refreshchat", refreshes[0].getStringExtra("message"))
        assertEquals(chat.chid, refreshes[0].getStringExtra("chid"))
        assertTrue(refreshes[0].getBooleanExtra("StartWaitingTimer", false)) // the chat cannot show its queue
        assertEquals("Price?", calls.messages("conv_new").single().get("content").asString)
    }

    @Test
    fun leaveAMessageForAMissedChatAndJoinAConversation() {
        chat("c2", status = 3)
        calls.setDepartmentOffline("d2")
        var result: CallbackResult<VisitorChat>? = null
        ChatCallbacks.addCallback("conv_c2") { result = it }
        vm.leaveAsMissedConversation("c2", "conv_c2", "d2", "Call me back", null)
        await { result != null }
        assertEquals("c2", result?.data?.chatId)
        assertEquals(3, LiveChatUtil.getChat("c2").status) // nobody online: still missed
        assertEquals("Call me back", calls.messages("conv_c2").single().get("content").asString)
        vm.join("c1", "conv_c1")
        await { LiveChatUtil.getChat("c1").status == 2 && calls.conversation("conv_c1").get("status").asInt == 2 }
    }

    @Test
    fun remoteDeleteMarksTheMessageAndClearsTheReplyToIt() {
        vm.sendMessage("conv_c1", "c1", "v1", "oops", clientMessageId = "1")
        await { stored(1)?.uniqueID != null }
        val uid = stored(1)!!.uniqueID!!
        vm.getReplyMessageUId().value = uid
        vm.deleteMessageFromRemote("conv_c1", uid)
        await { vm.getReplyMessageUId().value == null && stored(1)?.isDeleted == true }
        assertTrue(serverMessages().single().get("deleted").asBoolean)
    }

    @Test
    fun triggerFiresAndBotChatStartsOnlyWithABot() {
        runBlocking {
            assertTrue(vm.initiateTriggerApi("t1", "{}").isSuccess)
            assertEquals(ErrorCode.NO_BOT.code, vm.startBotChat("buy", "conv_b", true).error?.code)
            LiveChatUtil.getPreferences().edit().putString("bot_custom_actions_buy", "bot7").commit()
            var result: CallbackResult<VisitorChat>? = null
            ChatCallbacks.addCallback("conv_b") { result = it }
            assertEquals("conv_b", vm.startBotChat("buy", "conv_b", true).data)
            assertEquals("conv_b", result?.data?.conversationId)
        }
        assertEquals(1, calls.triggers.size)
        assertEquals("bot7", calls.conversation("conv_b").get("bot_id").asString)
        assertFalse(calls.conversation("conv_b").get("silent").asBoolean) // told to notify the bot
    }

    @Test
    fun aChatWithoutAVisitorIsRefreshedAndOperatorMessagesAreReadOnTheServer() {
        chat(visitor = null)
        calls.addMessage("conv_c1", "op", "welcome", 5L)
        vm.setAndRefreshCurrentConversationData(null, "c1") // by its chat id alone
        await { vm.messagesStateFlow.value?.size == 1 && LiveChatUtil.getChat("c1").visitorid != null }
        runBlocking { vm.readMessage("c1", vm.getLastMessage(null, "c1")!!.id) }
        assertTrue(serverMessages().single().get("read").asBoolean)
    }

    @Test
    fun appLogsAreSentAsAFileMessageAndDebugInfoIsLogged() {
        vm.sendAppLogs(arrayListOf("line 1 ", "line 2"), "c1", "conv_c1", "v1")
        await { serverMessages().isNotEmpty() }
        val sent = serverMessages().single()
        assertEquals("File", sent.get("type").asString)
        assertEquals("line 1 line 2\n", String(calls.file(sent.getAsJsonObject("attachment").get("url").asString)))
        vm.logDebugInfo(DebugInfoData("opened", "chat"))
        await { calls.debugInfo.size == 1 }
        assertEquals("opened", calls.debugInfo[0].get("event").asString)
    }

    @Test
    fun aServerFailureShowsItsErrorsMessageButAnIgnoredOneShowsNothing() {
        vm.sendMessage("conv_c1", "c1", "v1", " ", clientMessageId = "1")
        val expected = EmptyMessageSendingFailedError.INSTANCE.getMessage(app)
        await { ShadowToast.getTextOfLatestToast() == expected }
        ShadowToast.reset()
        repo.addMessages(listOf(msg(2).copy(status = Message.MessageStatus.Sent)))
        var sent: Boolean? = null
        vm.retrySendingMessage(stored(2)!!) { sent = it } // not failed: ignored
        await { sent == false }
        Thread.sleep(100)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(ShadowToast.getLatestToast())
    }
}
