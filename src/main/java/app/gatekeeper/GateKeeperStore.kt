/*
 * Stores gate flags per app id. Each put replaces an app's whole set, and each read returns a
 * copied list.
 */
package app.gatekeeper

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class GateKeeperStore {
    private val gateKeepersByApp = ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

    fun getGateKeepers(appId: String): List<GateKeeper>? {
        // Null means the app was never stored; a stored empty list reads back empty.
        val appMap = gateKeepersByApp[appId] ?: return null
        val result = ArrayList<GateKeeper>(appMap.size)
        for (entry in appMap.entries) {
            result.add(entry.value)
        }
        return result
    }

    fun putGateKeepers(appId: String, gateKeeperList: List<GateKeeper>) {
        val appMap = ConcurrentHashMap<String, GateKeeper>()
        for (gk in gateKeeperList) {
            // For duplicate names, the later gate wins.
            appMap[gk.name] = gk
        }
        gateKeepersByApp[appId] = appMap
    }
}
