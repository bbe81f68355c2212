/*
 * Turns each emitted list of messages into image viewer items and emits the result to the wrapped
 * collector. For every message it resolves the local file and decodes a thumbnail when the file is
 * complete. It also picks a sender label and a timestamp. Before emitting, it drops items that
 * have no attachment size or whose file is missing or empty, so the downstream list can be shorter
 * than the input.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.R
import com.zoho.livechat.android.provider.MobilistenInitProvider
import extensions.orZero
import imageviewer.ImageViewerItem
import kotlinx.coroutines.flow.FlowCollector
import textformat.DisplayNameFormatter

internal class ImageItemMapper(
    private val collector: FlowCollector<List<ImageViewerItem>>,
) : FlowCollector<List<com.zoho.livechat.android.modules.messages.domain.entities.Message>> {
    override suspend fun emit(
        value:
        List<com.zoho.livechat.android.modules.messages.domain.entities.Message>,
    ) {
        val entities = mutableListOf<ImageViewerItem>()
        for (message in value) {
            // A null localFilePath leaves both the file and the thumbnail null, and the final
            // filter then removes the item.
            val imageFile = message.extras?.localFilePath?.let { java.io.File(it) }
            // A thumbnail is only built once the local file holds the whole attachment
            val thumbNail: android.graphics.drawable.Drawable? =
                if (imageFile != null &&
                    message.attachment?.size != null &&
                    imageFile.length() >= message.attachment.size
                ) {
                    android.graphics.drawable.Drawable
                        .createFromPath(imageFile.absolutePath)
                } else {
                    null
                }

            val senderName =
                run {
                    val sender = message.sender
                    // A sender containing "$" gets the app-level name string when an application
                    // context exists. Every other case, including a null sender, uses the
                    // formatted display name.
                    if (sender != null && sender.contains("$")) {
                        val appContext = MobilistenInitProvider.application()
                        if (appContext != null) {
                            appContext.getString(R.string.livechat_app_name_without_time_stamp)
                                ?: DisplayNameFormatter.getInstance().format(message.displayName)
                        } else {
                            DisplayNameFormatter.getInstance().format(message.displayName)
                        }
                    } else {
                        DisplayNameFormatter.getInstance().format(message.displayName)
                    }
                }

            // The timestamp prefers a positive serverTime. A null or 0 serverTime falls back to
            // clientTime, so serverTime 0 with clientTime 1500 gives 1500.
            entities +=
                ImageViewerItem(
                    id = message.id,
                    senderName = senderName,
                    sentTimeStamp =
                        if ((message.serverTime ?: 0L) > 0L) message.serverTime else message.clientTime,
                    fileSize = message.attachment?.size ?: 0,
                    fileName = message.attachment?.fileName,
                    file = imageFile,
                    thumbNail = thumbNail,
                )
        }

        collector.emit(
            entities.filter {
                // A null file counts as length 0 through orZero. A missing attachment size was
                // mapped to 0 above. Either case drops the item, so images not yet downloaded
                // never reach the viewer.
                it.fileSize != 0L && it.file?.length().orZero() > 0L
            },
        )
    }
}
