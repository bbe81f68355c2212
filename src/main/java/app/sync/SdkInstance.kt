package app.sync

/**
 * The sync configuration of one SDK instance.
 */
data class SyncConfig(
    val periodicSyncInterval: Long,
    val backgroundSyncInterval: Long,
    val isValid: Boolean,
    val isEnabled: Boolean
)

/**
 * One SDK instance, keyed by its app id in the maps that app.sync reads.
 */
data class SdkInstance(val syncConfig: SyncConfig)
