/*
 * Rebuilds the article list for every list emission, using collectLatest.
 */
package app.articles.sync

import articles.ArticlesFragment
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ArticlesFragment.collectListUpdates() {
    viewModel.listFlow.collectLatest {
        updateArticleList()
    }
}
