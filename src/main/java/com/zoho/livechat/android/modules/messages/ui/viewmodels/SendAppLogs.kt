/*
 * Joins collected log lines, writes them to a timestamped text file through the ChatViewModel, and
 * sends that file as a plain-text file message in the given conversation.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.FileNameGenerator
import com.zoho.livechat.android.utils.LiveChatUtil
import extensions.isNotNull
import kotlinx.coroutines.CoroutineScope
import source.Source
import time.getCurrentUTS

internal class SendAppLogs(
    private val logs: ArrayList<String>,
    private val viewModel: ChatViewModel,
    private val chatId: String?,
    private val convId: String,
    private val visitorId: String
) {
    suspend fun invokeCoroutine(coroutineScope: CoroutineScope) {
        try {
            // One timestamp names the file and is also passed as a string to sendMessage.
            val currentUTSTime = getCurrentUTS()
            val logString = StringBuilder()
            // Lines are appended with no separator, so any line breaks must already be in each
            // entry.
            for (log in logs) { logString.append(log) }
            val context = MobilistenInitProvider.getApplication()
            // Falls back to "app_logs.txt" when the application context is null.
            val baseFileName = context?.getString(R.string.zli_enable_app_log_file) ?: "app_logs.txt"
            val fileName = FileNameGenerator.getFileName(baseFileName, currentUTSTime)
            val textFile = viewModel.writeStringToFile(logString, fileName)
            // Sends only when both the text and the written file are non-empty.
            if (logString.length > 0 && textFile.isNotNull() && textFile.length() > 0) {
                val fileSize = textFile.length()
                viewModel.sendMessage.invoke(
                    convId, chatId, visitorId, currentUTSTime.toString(), null, null, Message.Type.File, Message.Attachment(
                        size = fileSize,
                        fileName = baseFileName,
                        fileType = "text/plain",
                        mimeType = "text/plain"
                    ), Message.Extras(
                        localFilePath = textFile.absolutePath, fileName = textFile.name, localFileSize = fileSize, source = Source.AppLogs
                    ), files = listOf(textFile)
                )
            }
        } catch (e: Throwable) {
            // Any failure, including in sendMessage, is logged and not rethrown.
            LiveChatUtil.log(e)
        }
    }
}
