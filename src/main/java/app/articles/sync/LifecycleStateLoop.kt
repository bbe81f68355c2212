/*
 * Reloads articles on each state emission, collecting only while resumed because repeatOnLifecycle
 * stops on pause and re-collects on resume.
 */
package app.articles.sync

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import articles.ArticlesFragment

internal suspend fun ArticlesFragment.collectStateWhileResumed() {
    lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        viewModel.stateFlow.collect {
            reloadArticles()
        }
    }
}
