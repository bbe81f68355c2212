/*
 * Supplies the UTSRepository singleton from the application context. Invoking it before the
 * application is set throws at the !!.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.uts.data.UTSRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider

internal object UtsRepositoryFactory : () -> UTSRepository {
    override fun invoke(): UTSRepository =
        UTSRepository.getInstance(MobilistenInitProvider.application()!!)
}
