/*
 * While the fragment is resumed, each paging emission redraws the UI and force-reloads articles,
 * and collection restarts on every resume.
 */
package app.articles.sync

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import articles.ArticlesFragment

internal suspend fun ArticlesFragment.collectPagingWhileResumed() {
    lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        viewModel.pagingFlow.collect {
            updateUi()
            reloadArticles(forceRefresh = true)
        }
    }
}
