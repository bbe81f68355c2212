package articles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.articles.sync.collectArticleIds
import app.articles.sync.collectDataSync
import app.articles.sync.collectListUpdates
import app.articles.sync.collectPagingWhileResumed
import app.articles.sync.collectRefreshes
import app.articles.sync.collectResets
import app.articles.sync.collectResources
import app.articles.sync.collectStateWhileResumed
import app.articles.sync.collectSyncStatus
import com.zoho.livechat.android.R
import kotlinx.coroutines.launch

/**
 * The knowledge-base articles: a list loaded a page at a time, an empty state and a progress
 * indicator. The collectors in app.articles.sync keep it in step with [viewModel] while its view lives.
 */
open class ArticlesFragment : Fragment() {

    /**
     * Scoped to this fragment, so the loaded pages outlive a recreated view.
     */
    val viewModel: ArticlesViewModel by lazy { ViewModelProvider(this)[ArticlesViewModel::class.java] }

    /** The search the user asked for, null for all articles. */
    var searchQuery: String? = null
        private set

    internal var gotSyncStatus = false
    internal var gotData = false
    internal var syncStatus = false
    internal var syncedState = false
    /**
     * Starts true so the progress indicator shows, and the empty state stays hidden, until it is
     * set false.
     */
    internal var loadingSync = true
    internal val pendingSyncStatus: Boolean get() = viewModel.isSyncingIds
    internal val pendingSyncData: Boolean get() = viewModel.isLoadingPage
    internal val syncResult: Any? get() = viewModel.syncStatusFlow.value

    private val adapter = ArticlesAdapter()
    private var shownArticles: List<Article>? = null
    private var listView: RecyclerView? = null
    private var emptyView: TextView? = null
    private var progressView: ProgressBar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.siq_fragment_articles, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyView = view.findViewById(R.id.siq_articles_empty)
        progressView = view.findViewById(R.id.siq_articles_progress)
        listView = view.findViewById<RecyclerView>(R.id.siq_articles_list).also {
            it.layoutManager = LinearLayoutManager(view.context)
            it.adapter = adapter
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The cast holds because the layout manager is set to a LinearLayoutManager
                    // just above.
                    val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    // Only while scrolling down. With 20 items, reaching position 17 asks for the
                    // next page. loadPage itself drops the call while a page loads or none is
                    // left.
                    if (dy > 0 && last >= adapter.itemCount - 3) viewModel.loadPage(false)
                }
            })
        }
        // Cleared so the first updateArticleList for a recreated view submits the list again.
        shownArticles = null
        updateUi()
        // The sync results are collected before the refresh and reset counters, so a first null
        // result does not hide the progress indicator of a sync that has not answered yet.
        val scope = viewLifecycleOwner.lifecycleScope
        scope.launch { collectArticleIds() }
        scope.launch { collectResources() }
        scope.launch { collectDataSync() }
        scope.launch { collectSyncStatus() }
        scope.launch { collectPagingWhileResumed() }
        scope.launch { collectStateWhileResumed() }
        scope.launch { collectListUpdates() }
        scope.launch { collectRefreshes() }
        scope.launch { collectResets() }
    }

    override fun onDestroyView() {
        // Views go with the view, since the fragment can outlive it; updateUi and
        // refreshEmptyState then skip them.
        listView = null
        emptyView = null
        progressView = null
        super.onDestroyView()
    }

    /** Shows only the articles matching [query]; null or blank shows all. */
    fun search(query: String?) {
        // Trimmed, and blank becomes null, so " foo " searches "foo" and "   " shows all.
        searchQuery = query?.trim()?.takeIf { it.isNotEmpty() }
        viewModel.search(searchQuery)
    }

    /** The first page is preloaded only when no page load is already in flight. */
    internal fun shouldPreload(): Boolean = !viewModel.isLoadingPage

    internal fun updateUi() {
        progressView?.visibility = if (loadingSync) View.VISIBLE else View.GONE
        refreshEmptyState()
    }

    /** The empty state shows once a sync has answered and nothing is listed. */
    internal fun refreshEmptyState() {
        // With no view, there is nothing to draw.
        val empty = emptyView ?: return
        val nothingListed = adapter.itemCount == 0
        // Hidden while loading and before any sync or page result, so a blank list at start does
        // not claim there are none.
        empty.visibility = if (nothingListed && !loadingSync && (gotSyncStatus || gotData)) View.VISIBLE else View.GONE
        // Either flag true picks the no-articles text; both false pick the failure text.
        empty.setText(if (syncStatus || syncedState) R.string.siq_articles_none else R.string.siq_articles_failed)
        listView?.visibility = if (nothingListed) View.GONE else View.VISIBLE
    }

    /** Puts the view model's list into the adapter when it changed. */
    internal fun updateArticleList() {
        val articles = viewModel.listFlow.value
        // Lists compare by value, so an equal new list is not redrawn; reloadArticles(true) clears
        // shownArticles to force it.
        if (articles != shownArticles) {
            shownArticles = articles
            adapter.submit(articles)
        }
        // Runs even when the list is unchanged, since the loading and sync flags may have moved.
        refreshEmptyState()
    }

    /** Checks the loaded articles against an active search again and redraws; [forceRefresh] redraws even an unchanged list. */
    open fun reloadArticles(forceRefresh: Boolean = false) {
        if (forceRefresh) shownArticles = null
        // Only with a search. The loaded ids are checked again, and the narrowed list comes later
        // through listFlow; the current list is drawn meanwhile.
        if (!searchQuery.isNullOrEmpty()) viewModel.fetchArticleIds(viewModel.resourcesFlow.value.map { it.id }, searchQuery)
        updateArticleList()
    }

    private class ArticlesAdapter : RecyclerView.Adapter<ArticleHolder>() {
        private var articles: List<Article> = emptyList()

        fun submit(list: List<Article>) {
            articles = list
            // The whole list is rebound; nothing is diffed.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = articles.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleHolder =
            ArticleHolder(LayoutInflater.from(parent.context).inflate(R.layout.siq_item_article, parent, false))

        override fun onBindViewHolder(holder: ArticleHolder, position: Int) {
            val article = articles[position]
            holder.title.text = article.title
            holder.summary.text = article.summary
            // A null or empty summary collapses its line.
            holder.summary.visibility = if (article.summary.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    private class ArticleHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.siq_article_title)
        val summary: TextView = view.findViewById(R.id.siq_article_summary)
    }
}
