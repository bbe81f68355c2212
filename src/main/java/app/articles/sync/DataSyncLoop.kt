/*
 * Copies each data-sync emission into fragment state, treating a null emission as not synced, then
 * clears the loading flag and redraws.
 */
package app.articles.sync

import articles.ArticlesFragment
import extensions.orFalse

internal suspend fun ArticlesFragment.collectDataSync() {
    viewModel.dataSyncFlow.collect {
        syncedState = it?.isSynced.orFalse()
        // A null emission fails this test, so only a pending flag can mark data as received.
        if ((it?.gotData == false) || pendingSyncData) {
            gotData = true
            updateUi()
        }
        loadingSync = false
        updateUi()
    }
}
