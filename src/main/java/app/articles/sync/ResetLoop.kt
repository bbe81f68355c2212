/*
 * On reset, flags loading when no sync result exists, redraws, then reloads articles.
 */
package app.articles.sync

import articles.ArticlesFragment
import extensions.isNull

internal suspend fun ArticlesFragment.collectResets() {
    viewModel.resetFlow.collect {
        loadingSync = syncResult.isNull()
        updateUi()
        reloadArticles()
    }
}
