/*
 * For each resource list, re-runs any active search over its ids, records whether data sync
 * exists, then rebuilds the article list.
 */
package app.articles.sync

import articles.ArticlesFragment
import extensions.isNotNull

internal suspend fun ArticlesFragment.collectResources() {
    viewModel.resourcesFlow.collect {
        if (!searchQuery.isNullOrEmpty()) viewModel.fetchArticleIds(it.map { i -> i.id }, searchQuery)
        gotData = viewModel.dataSyncFlow.value.isNotNull()
        updateArticleList()
    }
}
