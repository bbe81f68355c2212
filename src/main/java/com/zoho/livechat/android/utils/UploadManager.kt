package com.zoho.livechat.android.utils

import api.HttpJson
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import messagesdata.MessagesRepository
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.function.IntConsumer

/**
 * The file transfers of chat messages, one at a time per message: a download fetches the file
 * from the chat server into the SDK's folder of app files and then stores the local file on the
 * message, so the chat shows it as downloaded.
 */
class UploadManager private constructor() {
    /**
     * Ids of messages with a running transfer. Adding to this set is what stops a second start.
     */
    private val transfers = ConcurrentHashMap.newKeySet<String>()
    /**
     * At most two transfers run at once. Daemon threads do not keep the process alive.
     */
    private val executor = Executors.newFixedThreadPool(2) { runnable -> Thread(runnable, "file-transfer").apply { isDaemon = true } }

    /** True while a transfer for the message runs. */
    fun isInProgress(messageId: String?): Boolean = messageId != null && transfers.contains(messageId)

    /**
     * Downloads the file at the url into the file of that name, its progress kept as a percentage of
     * [size] while the bytes arrive; nothing when a transfer for the message already runs. [onFailed]
     * runs when the download ends without a file.
     */
    fun startDownload(chatId: String, messageId: String, url: String, fileName: String, size: Long, onFailed: Runnable) {
        // The check and the add happen in one step, so two calls at the same time cannot both
        // start.
        if (!transfers.add(messageId)) {
            return
        }
        executor.execute {
            val messages = MessagesRepository.getInstance()
            val downloaded = try {
                val file = FileStorageUtil.getFileFromDisk(fileName)
                download(url, file, size) { percent -> messages.saveProgress(MessageProgress(chatId, messageId, percent)) }
                // The message gets the local path only after the file has been renamed into place,
                // so the path never points at a partial file.
                messages.updateMessage(chatId, messageId) {
                    it.copy(extras = (it.extras ?: Message.Extras()).copy(localFilePath = file.path, localFileSize = file.length()))
                }
                true
            } catch (e: Exception) {
                LiveChatUtil.log(e)
                false
            } finally {
                // On both outcomes the id is freed and the progress deleted before onFailed runs,
                // so onFailed can start the download again.
                transfers.remove(messageId)
                messages.deleteProgress(chatId, messageId)
            }
            // onFailed runs on the transfer thread, not on the main thread.
            if (!downloaded) {
                onFailed.run()
            }
        }
    }

    private fun download(url: String, file: File, size: Long, progress: IntConsumer) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // Reading responseCode makes the request. A status of 400 or above throws, and the
            // download counts as failed.
            if (connection.responseCode >= 400) {
                throw IOException("HTTP ${connection.responseCode} for $url")
            }
            // The bytes go into "<name>.part" first, so the file of that name only appears once it
            // is complete.
            val partial = File(file.path + ".part")
            connection.inputStream.use { input -> FileOutputStream(partial).use { HttpJson.copy(input, it, size, progress) } }
            if (!partial.renameTo(file)) {
                throw IOException("cannot move $partial to $file")
            }
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        @Volatile
        private var instance: UploadManager? = null

        @JvmStatic
        fun getInstance(): UploadManager = instance ?: synchronized(this) { instance ?: UploadManager().also { instance = it } }
    }
}
