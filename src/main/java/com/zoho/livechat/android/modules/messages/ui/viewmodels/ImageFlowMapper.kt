/*
 * A cold flow adapter: each collection subscribes to the message flow and sends every emitted list
 * through ImageItemMapper, which forwards the converted items downstream.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import imageviewer.ImageViewerItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ImageFlowMapper(
    private val source: Flow<List<com.zoho.livechat.android.modules.messages.domain.entities.Message>>,
) : Flow<List<ImageViewerItem>> {
    override suspend fun collect(collector: FlowCollector<List<ImageViewerItem>>) {
        source.collect(ImageItemMapper(collector))
    }
}
