package app.sync

import logger.Logger

/**
 * Returns the largest background sync interval among the given SDK instances,
 * choosing the periodic or the background-mode interval depending on [syncType].
 * Returns 0 when there are no instances.
 */
fun getBackgroundSyncInterval(sdkInstances: Map<String, SdkInstance>, syncType: String): Long {
    // Starting at 0 means an empty map yields 0, and negative intervals never win the max.
    var backgroundSyncInterval = 0L
    for (instance in sdkInstances.values) {
        // Any syncType other than this exact string falls back to backgroundSyncInterval, so a
        // misspelled type silently selects the background-mode value.
        backgroundSyncInterval = if (syncType == "SYNC_TYPE_BACKGROUND_MODE_PERIODIC_SYNC") {
            maxOf(backgroundSyncInterval, instance.syncConfig.periodicSyncInterval)
        } else {
            maxOf(backgroundSyncInterval, instance.syncConfig.backgroundSyncInterval)
        }
    }

    // The log is lazy, so the string is built only if the logger evaluates it.
    Logger.print { "Core_DataUtils getBackgroundSyncInterval() : Sync Interval: $backgroundSyncInterval" }
    return backgroundSyncInterval
}

/**
 * Returns the largest periodic sync interval among the given SDK instances,
 * or 0 when there are no instances.
 */
fun getPeriodicSyncInterval(sdkInstances: Map<String, SdkInstance>): Long {
    var periodicSyncInterval = 0L
    for (instance in sdkInstances.values) {
        periodicSyncInterval = maxOf(periodicSyncInterval, instance.syncConfig.periodicSyncInterval)
    }

    Logger.print { "Core_DataUtils getPeriodicSyncInterval() : Sync Interval: $periodicSyncInterval" }
    return periodicSyncInterval
}

/**
 * Returns true if every instance's sync configuration is valid; true when there are no instances.
 */
fun areInstancesValid(sdkInstances: Map<String, SdkInstance>): Boolean {
    return sdkInstances.values.all { instance ->
        instance.syncConfig.isValid
    }
}

/**
 * Returns true if sync is enabled for every instance; true when there are no instances.
 */
fun areInstancesEnabled(sdkInstances: Map<String, SdkInstance>): Boolean {
    var isEnabled = true
    for (instance in sdkInstances.values) {
        // Unlike all(), this loop keeps iterating after the first disabled instance, though the
        // result stays false.
        isEnabled = isEnabled && instance.syncConfig.isEnabled
    }
    return isEnabled
}
