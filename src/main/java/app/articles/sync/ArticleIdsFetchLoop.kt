/*
 * Handles article-id emissions by recording whether a sync status exists and, for non-null lists,
 * possibly preloading a first page.
 */
package app.articles.sync

import articles.ArticlesFragment
import extensions.isNotNull

internal suspend fun ArticlesFragment.collectArticleIds() {
    viewModel.articleIdsFlow.collect {
        gotSyncStatus = viewModel.syncStatusFlow.value.isNotNull()
        if (it != null) {
            // Preloads only while no page is loaded yet and the list has at least one id.
            if (shouldPreload() && viewModel.pages < 1 && it.isNotEmpty()) viewModel.loadPage(true)
            refreshEmptyState()
        }
    }
}
