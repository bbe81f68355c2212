/*
 * Copies each sync-status emission into fragment state, treating null as not synced, then clears
 * the loading flag and redraws.
 */
package app.articles.sync

import articles.ArticlesFragment
import extensions.orFalse

internal suspend fun ArticlesFragment.collectSyncStatus() {
    viewModel.syncStatusFlow.collect {
        syncStatus = it?.isSynced.orFalse()
        // A status without data, or a pending flag, marks the status as received.
        if ((it?.gotData == false) || pendingSyncStatus) {
            gotSyncStatus = true
            updateUi()
        }
        loadingSync = false
        updateUi()
    }
}
