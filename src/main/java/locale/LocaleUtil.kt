package locale

import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.util.Locale

/**
 * The JVM default locale is used while no application or locale list is at hand.
 */
object LocaleUtil {
    /** The locale the app runs in. */
    fun getLocale(): Locale = MobilistenInitProvider.application()?.resources?.configuration?.locales?.get(0) ?: Locale.getDefault()
}
