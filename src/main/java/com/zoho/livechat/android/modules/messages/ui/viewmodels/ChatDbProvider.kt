/*
 * Lambda that builds a ChatDatabase from the running application; throws if no application is
 * available.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.provider.MobilistenInitProvider
import database.ChatDatabase

internal val ChatDbProvider: () -> ChatDatabase = {
    ChatDatabase.create(MobilistenInitProvider.getApplication()!!)
}
