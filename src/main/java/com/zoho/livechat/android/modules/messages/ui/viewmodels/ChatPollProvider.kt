/*
 * Lambda that builds a ChatPollRepository from the running application; throws if no application
 * is available.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.provider.MobilistenInitProvider
import poll.ChatPollRepository

internal val ChatPollProvider: () -> ChatPollRepository = {
    ChatPollRepository.create(MobilistenInitProvider.getApplication()!!)
}
