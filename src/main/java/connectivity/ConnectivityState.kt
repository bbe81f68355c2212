package connectivity

import android.content.Context
import android.net.ConnectivityManager
import com.zoho.livechat.android.provider.MobilistenInitProvider

object ConnectivityState {
    /** Whether the device has a connected network. */
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val manager = MobilistenInitProvider.application()?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // False when there is no application, no manager, or no active network.
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
