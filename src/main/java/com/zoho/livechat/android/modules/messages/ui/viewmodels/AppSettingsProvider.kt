/*
 * Lambda that builds a new AppSettings from the running application; throws if no application is
 * available.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.provider.MobilistenInitProvider
import settings.AppSettings

internal val AppSettingsProvider: () -> AppSettings = {
    AppSettings.create(MobilistenInitProvider.getApplication()!!)
}
