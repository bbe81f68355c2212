/*
 * Supplies the MessagesRepository singleton to lazy delegates. The application must be set first,
 * or the !! throws.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.provider.MobilistenInitProvider
import messagesdata.MessagesRepository

internal object MessagesRepositoryFactory : () -> MessagesRepository {
    override fun invoke(): MessagesRepository = MessagesRepository.getInstance(MobilistenInitProvider.application()!!)
}
