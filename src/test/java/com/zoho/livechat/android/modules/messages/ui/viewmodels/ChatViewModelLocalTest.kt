/*
 * Tests ChatViewModel and ImageViewerViewModel against local stores, using the base class helpers
 * chat, msg, repo, stored and await. The tests look up msg(n) by id "n" and by uid "un". Each test
 * starts from the chat c1 created in setUp and a new view model. Most results are asynchronous and
 * are polled with await rather than read directly. The tests cover binding to a conversation,
 * adding and syncing messages, deletion rules, look-ups, read and unread state, drafts, status
 * text and settings, resetting the composer, bot typing, log files and the image viewer list.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.FileStorageUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import conversationsdata.ConversationsRepository
import conversationsusecases.GetFlowMessage
import kotlinx.coroutines.runBlocking
import messageactions.MessageAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatViewModelLocalTest : VmTestBase() {
    private lateinit var vm: ChatViewModel

    @Before
    fun setUp() {
        // Creates the chat that the tests address as c1. This runs before the view model is built.
        chat()
        vm = ChatViewModel()
    }

    @Test
    fun bindFollowsTheChatsMessagesSyncFlagsAndProgressAndSwitches() {
        // Both chats hold messages before binding, so the first bind must show only c1's message
        // "1".
        repo.addMessages(listOf(msg(1)))
        chat("c2")
        repo.addMessages(listOf(msg(7, "c2")))
        vm.setAndRefreshCurrentConversationData("conv_c1", "c1")
        await { vm.messagesStateFlow.value?.map { it?.id } == listOf("1") }
        repo.addMessages(listOf(msg(2)))
        repo.saveSyncData("c1", MessageSyncData(isAllMessagesReceivedFromTop = true))
        // The last await of this test checks that the sync flag set just above survived this save.
        ConversationsRepository.getInstance().saveChat(LiveChatUtil.getChat("c1")) // saved again: keeps its flags
        repo.saveProgress(MessageProgress("c1", "2", 40))
        // One progress entry is expected, for message 2 at 40.
        await { vm.messagesStateFlow.value?.size == 2 && vm.messageDataTransferProgressStateFlow.value.size == 1 }
        vm.setAndRefreshCurrentConversationData("conv_c1", "c1") // same chat: nothing rebinds
        // Switching to c2 shows only its message "7" and empties the progress map, so progress
        // follows the bound chat.
        vm.setAndRefreshCurrentConversationData("conv_c2", "c2")
        await { vm.messagesStateFlow.value?.map { it?.id } == listOf("7") && vm.messageDataTransferProgressStateFlow.value.isEmpty() }
        vm.setAndRefreshCurrentConversationData("conv_c1", "c1")
        await { vm.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop == true }
    }

    @Test
    fun arrivingMessagesAreStoredWithThePendingReplyButNotDuringAnEdit() {
        vm.setAndRefreshCurrentConversationData("conv_c1", "c1")
        runBlocking { vm.addMessage(msg(1)) }
        await { vm.getMessage("u1") != null }
        // With u1 pending as the reply, the next added message is expected to be stored with
        // message 1 as its replied message.
        vm.getReplyMessageUId().value = "u1"
        var completed = false
        vm.addMessageAsync(msg(2)) { completed = true }
        await { completed }
        assertEquals("1", stored(2)?.repliedMessage?.id)
        vm.syncMessagesAsync(listOf(msg(3), msg(4)))
        await { stored(3) != null && stored(4) != null }
        // While an edit is in progress, addMessageBlocking stores nothing, so message 5 stays
        // absent.
        vm.getCurrentEditMessage().value = stored(1)
        vm.addMessageBlocking(msg(5))
        assertNull(stored(5))
    }

    @Test
    fun deleteOneOrAllOfATypeKeepsAMessageStillSendingAndPurgesExpiredFeedback() {
        // Message 1 is plain, 2 is a Question, and 3 is still Sending.
        repo.addMessages(listOf(msg(1), msg(2, type = Message.Type.Question), msg(3).copy(status = Message.MessageStatus.Sending)))
        vm.deleteMessage("c1", "1")
        // Deleting by type removes the chat's Question messages.
        vm.deleteMessage("c1", Message.Type.Question)
        vm.deleteMessage("c1", "3") // still sending: kept without force
        await { stored(1) == null && stored(2) == null }
        assertNotNull(stored(3))
        // The force flag deletes message 3 even though it is still sending.
        vm.deleteMessage("c1", "3", true)
        await { stored(3) == null }
        // A feedback card timed at 1 ms after the epoch counts as expired.
        repo.addMessages(listOf(msg(4, type = Message.Type.Feedback, time = 1L)))
        vm.deleteFeedbackCardsIfExpired("c1")
        await { stored(4) == null }
    }

    @Test
    fun lookUpsByIdPositionEndsOperatorAndQuestion() {
        // Message 2 has an operator address as its sender and 4 has "$bot". The last operator
        // message is expected to be 2, so the later bot message is skipped.
        repo.addMessages(listOf(msg(1, type = Message.Type.Question), msg(2, sender = "op@x.com"), msg(3), msg(4, sender = "\$bot")))
        vm.setAndRefreshCurrentConversationData("conv_c1", "c1")
        await { vm.messagesStateFlow.value?.size == 4 }
        assertEquals("3", vm.getMessage("u3")?.id)
        // Positions are zero-based in list order: id "3" is at 2, uid "u2" is at 1, and an unknown
        // uid gives -1.
        assertEquals(2, vm.getMessagePositionById("3"))
        assertEquals(1, vm.getMessagePositionUID("u2"))
        assertEquals(-1, vm.getMessagePositionUID("none"))
        runBlocking {
            // The first message is found by chat id alone and the last by conversation id alone.
            // An unknown conversation gives null.
            assertEquals("1", vm.getFirstMessage(null, "c1")?.id)
            assertEquals("4", vm.getLastMessage("conv_c1", null)?.id)
            assertEquals("1", vm.getQuestion("c1")?.id)
            assertNull(vm.getFirstMessage("no-such-conversation", null))
        }
        assertEquals("m1", vm.getQuestionBlocking("c1")?.content)
        var operatorMessage: Message? = null
        vm.getLastOperatorMessage { operatorMessage = it }
        await { operatorMessage != null }
        assertEquals("2", operatorMessage?.id)
    }

    @Test
    fun readOnceThenStatusExtrasAndUnreadCount() {
        // The chat is saved with 3 unread so the drop from reading can be measured.
        ConversationsRepository.getInstance().saveChat(SalesIQChat("c1", "conv_c1", "v1", 2).apply { unreadCount = 3 })
        repo.addMessages(listOf(msg(1)))
        runBlocking {
            vm.readMessage("c1", "1")
            vm.readMessage("c1", "1") // already read: the count drops once
        }
        // Reading once sets the flag and lowers the count from 3 to 2.
        assertEquals(true, stored(1)?.isRead)
        assertEquals(2, LiveChatUtil.getChat("c1").unreadCount)
        vm.setChatId("c1")
        vm.updateMessageStatus("c1", "1", Message.MessageStatus.Failed)
        vm.updateMessageExtras("1", Message.Extras(localFilePath = "/x"))
        // updateUnreadCount sets the count directly, here to 0.
        runBlocking { vm.updateUnreadCount("c1", 0) }
        await { stored(1)?.let { it.status == Message.MessageStatus.Failed && it.extras?.localFilePath == "/x" } == true }
        assertEquals(0, LiveChatUtil.getChat("c1").unreadCount)
    }

    @Test
    fun draftIsSavedAndLoadedIntoTheConversationAsItsQuestion() {
        // saveDraft and loadDraftIntoConversation take no chat id, so they act on the one set
        // here.
        vm.setChatId("c1")
        vm.saveDraft("Where is my order?")
        await { LiveChatUtil.getChat("c1").draft != null }
        // Loading moves the draft into the conversation as its question and clears the draft from
        // the chat.
        vm.loadDraftIntoConversation()
        await { LiveChatUtil.getChat("c1").draft == null }
        assertEquals("Where is my order?", vm.getQuestionBlocking("c1")?.content)
    }

    @Test
    fun statusTextActionsFeedbackExpiryAndRestriction() {
        vm.setChatId("c1")
        // A null chat id still yields the waiting text, whereas an unknown chat id yields an empty
        // string.
        assertEquals("Waiting for an operator to join", vm.getStatusMessage(null, GetFlowMessage.Type.Waiting))
        assertEquals("", vm.getStatusMessage("no-such-chat", GetFlowMessage.Type.Ended))
        val prefs = LiveChatUtil.getPreferences()
        assertTrue(vm.isActionEnabled(MessageAction.Reply))
        // commit writes the settings synchronously, so the next assertions see the edit action
        // disabled and multiple chats restricted.
        prefs.edit().putBoolean("message_action_edit", false).putBoolean("restrict_multiple_chats", true).commit()
        assertFalse(vm.isActionEnabled(MessageAction.Edit))
        repo.addMessages(listOf(msg(1, type = Message.Type.Feedback, time = System.currentTimeMillis())))
        assertFalse(runBlocking { vm.isFeedbackExpired() })
        // Re-adding message 1 with time 1 replaces the fresh feedback card, which turns the result
        // to expired.
        repo.addMessages(listOf(msg(1, type = Message.Type.Feedback, time = 1L)))
        assertTrue(runBlocking { vm.isFeedbackExpired() })
        var restricted: Boolean? = null
        vm.isMultipleChatRestrictedAsync { restricted = it }
        await { restricted == true } // c1 (status 2) is open
    }

    @Test
    fun composerStateResetsOnSendAndWhenItsTargetIsDeleted() {
        repo.addMessages(listOf(msg(1), msg(2)))
        vm.getReplyMessageUId().value = "u1"
        vm.getCurrentEditMessage().value = stored(2)
        // With resetOnly, the call is expected to clear both the reply uid and the edit message.
        vm.sendMessage(null, "c1", "v1", "hi", clientMessageId = "9", resetOnly = true)
        assertNull(vm.getReplyMessageUId().value)
        assertNull(vm.getCurrentEditMessage().value)
        vm.getReplyMessageUId().value = "u1"
        var added = false
        vm.addMessageAsync(msg(3)) { added = true } // asks the reply layout to stay for the next send
        await { added }
        vm.sendMessage(null, "c1", "v1", "hi", clientMessageId = "9", resetOnly = true)
        assertEquals("u1", vm.getReplyMessageUId().value)
        vm.setAndRefreshCurrentConversationData("conv_c1", "c1")
        vm.getReplyMessageUId().value = "u1"
        // Marking the reply target as deleted while the chat is bound clears the pending reply
        // uid.
        repo.addMessages(listOf(stored(1)!!.copy(isDeleted = true)))
        await { vm.getReplyMessageUId().value == null }
    }

    @Test
    fun botMessagesShowTypingForTheirDelayThenStop() {
        val bot = msg(1, sender = "\$bot").copy(meta = Message.Meta(typingDelay = 1L))
        // The bot message carries a typing delay of 1, so the stored copy is first marked typing
        // and then cleared.
        vm.addMessagesWithTypingStatus(listOf(bot), 5L)
        await { stored(1)?.isTyping == true }
        await { stored(1)?.isTyping == false }
    }

    @Test
    fun sendLogAppendsTheChatsLogLinesToItsFile() {
        // The file name joins the chat id and the first argument. Each line is followed by a
        // newline, and only the start of the file is checked because the log is appended to.
        vm.sendLog("enc1", "v1", "c1", arrayListOf("first", "second"))
        val file = FileStorageUtil.getFileFromDisk("c1_enc1.txt")
        await { file.exists() && file.readText().startsWith("first\nsecond\n") }
    }

    @Test
    fun imageViewerListsTheChatsCompleteLocalImagesInOrder() {
        val dir = MobilistenInitProvider.application().filesDir
        // Writes a local file with the given number of bytes, while the attachment always declares
        // size 10.
        fun image(id: Int, bytes: Int, sender: String) = msg(id, type = Message.Type.Image, sender = sender).copy(
            displayName = "ann@x.com",
            attachment = Message.Attachment(fileName = "p$id.png", size = 10L),
            extras = Message.Extras(localFilePath = java.io.File(dir, "p$id.png").apply { writeBytes(ByteArray(bytes)) }.path),
        )
        // Image 2 has an empty local file and message 4 is not an image, so only 1 and 3 should be
        // listed.
        repo.addMessages(listOf(image(1, 10, "op"), image(2, 0, "op"), image(3, 10, "\$app"), msg(4)))
        val imageViewer = ImageViewerViewModel()
        imageViewer.loadImages("c1")
        await { imageViewer.imageStateStateFlow.value.size == 2 } // the empty local file is left out
        val items = imageViewer.imageStateStateFlow.value
        assertEquals(listOf("1", "3"), items.map { it.id })
        // The operator's display name is cut to the part before the at sign, and the "$app" sender
        // is shown as "Support".
        assertEquals(listOf("ann", "Support"), items.map { it.senderName })
        assertEquals(listOf(10L, 10L), items.map { it.fileSize })
        assertEquals(listOf("p1.png", "p3.png"), items.map { it.file?.name })
        assertEquals(1001L, items[0].sentTimeStamp)
    }

}
