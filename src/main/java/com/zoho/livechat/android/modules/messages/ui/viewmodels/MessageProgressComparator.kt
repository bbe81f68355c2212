package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress

/**
 * Lists match when sizes are equal and each old entry has a new entry with the same messageId and
 * progress, regardless of order: [(m1,50),(m2,10)] matches [(m2,10),(m1,50)].
 */
internal val MessageProgressComparator: (List<MessageProgress>, List<MessageProgress>) -> Boolean = { oldList, newList ->
    oldList.size == newList.size && oldList.all { oldProgress -> newList.any { newProgress -> oldProgress.messageId == newProgress.messageId && oldProgress.progress == newProgress.progress } }
}
