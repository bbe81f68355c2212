package articles

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The result of one sync of the article ids (a new instance per result, so each one is emitted). */
class SyncStatus(val isSynced: Boolean?, val gotData: Boolean?)

/** The result of one page load (a new instance per result, so each one is emitted). */
class DataSync(val isSynced: Boolean?, val gotData: Boolean?)

/** Ids checked against a search query, and those of them that match it. */
private class SearchMatch(val query: String, val checked: Set<String>, val found: Set<String>)

/**
 * Loads the knowledge-base articles for [ArticlesFragment] from the chat server, a page at a time,
 * optionally narrowed by a search query. All state changes on the main thread.
 */
class ArticlesViewModel : ViewModel() {

    private val repository = ArticlesRepository()

    private val articleIds = MutableStateFlow<List<String>?>(null)
    private val syncStatus = MutableStateFlow<SyncStatus?>(null)
    private val resources = MutableStateFlow<List<Article>>(emptyList())
    private val dataSync = MutableStateFlow<DataSync?>(null)
    private val paging = MutableStateFlow(0)
    private val query = MutableStateFlow<String?>(null)
    private val list = MutableStateFlow<List<Article>>(emptyList())
    private val refreshes = MutableStateFlow(0)
    private val resets = MutableStateFlow(0)

    /** Ids of all articles matching the applied search, null before the first sync. */
    val articleIdsFlow: StateFlow<List<String>?> = articleIds.asStateFlow()
    /** The last result of syncing the ids. */
    val syncStatusFlow: StateFlow<SyncStatus?> = syncStatus.asStateFlow()
    /** The articles of all pages loaded so far. */
    val resourcesFlow: StateFlow<List<Article>> = resources.asStateFlow()
    /** The last result of loading a page. */
    val dataSyncFlow: StateFlow<DataSync?> = dataSync.asStateFlow()
    /** The number of pages loaded. */
    val pagingFlow: StateFlow<Int> = paging.asStateFlow()
    /** The applied search query (the screen's state). */
    val stateFlow: StateFlow<String?> = query.asStateFlow()
    /** The articles to show: the loaded ones less those a search check found not matching. */
    val listFlow: StateFlow<List<Article>> = list.asStateFlow()
    /** Counts the refreshes asked. */
    val idsFlow: StateFlow<Int> = refreshes.asStateFlow()
    /** Counts the resets (a new search starts from page one). */
    val resetFlow: StateFlow<Int> = resets.asStateFlow()

    /**
     * Pages load in order from 1, so this is also the last page number loaded.
     */
    val pages: Int get() = paging.value

    /** True while an ids sync is in flight. */
    var isSyncingIds = false
        private set
    /** True while a page load is in flight. */
    var isLoadingPage = false
        private set

    /**
     * Starts true so the first next-page call can run; after that it follows each page's more
     * flag.
     */
    private var hasMore = true
    /**
     * Kept with its query; publishList ignores it once the query changes.
     */
    private var match: SearchMatch? = null
    private var idsJob: Job? = null
    private var pageJob: Job? = null
    private var matchJob: Job? = null

    init {
        // The ids sync starts with the view model; the first page waits for loadPage.
        refresh()
    }

    /** Syncs the article ids again, keeping what is loaded. */
    fun refresh() {
        refreshes.value++
        syncIds()
    }

    /** Drops the loaded pages and syncs the ids again; the first page then loads anew. */
    fun reset() {
        // Cancelled first, so a late page or match result cannot land on the cleared list.
        pageJob?.cancel()
        matchJob?.cancel()
        // Cleared here because a cancelled load rethrows without resetting it.
        isLoadingPage = false
        hasMore = true
        match = null
        // Nulled so observers can tell the new sync has not answered yet.
        syncStatus.value = null
        dataSync.value = null
        paging.value = 0
        articleIds.value = null
        resources.value = emptyList()
        publishList()
        resets.value++
        syncIds()
    }

    /** Applies a search query (null or empty: all articles) and starts over from page one. */
    fun search(searchQuery: String?) {
        // Empty becomes null, so "" and null are the same query; no trimming happens here.
        query.value = searchQuery?.takeIf { it.isNotEmpty() }
        reset()
    }

    /** Loads the first page (dropping the loaded ones) when [first], else the next page if there is one. */
    fun loadPage(first: Boolean) {
        // One load at a time, including first-page calls. A next page loads only while the server
        // said there are more.
        if (isLoadingPage || (!first && !hasMore)) return
        isLoadingPage = true
        // With 2 pages loaded, the next is page 3.
        val page = if (first) 1 else pages + 1
        // Captured now, so the page answers the query it was asked with.
        val search = query.value
        pageJob = viewModelScope.launch {
            try {
                val result = withContext(Dispatchers.IO) { repository.fetchPage(page, PAGE_SIZE, search) }
                hasMore = result.hasMore
                // Page 1 replaces the list; later pages append, so 20 + 20 gives 40.
                resources.value = if (first) result.articles else resources.value + result.articles
                publishList()
                // Cleared before paging and dataSync emit, so a collector that asks for the next
                // page is not turned away.
                isLoadingPage = false
                paging.value = page
                dataSync.value = DataSync(true, result.articles.isNotEmpty())
            } catch (e: CancellationException) {
                // Rethrown so cancellation by reset is not reported as a failed load.
                throw e
            } catch (e: Exception) {
                isLoadingPage = false
                dataSync.value = DataSync(false, false)
            }
        }
    }

    /** Asks the server which of [ids] match [searchQuery]; the list then keeps only those. */
    fun fetchArticleIds(ids: List<String>, searchQuery: String?) {
        // Only the newest check may publish.
        matchJob?.cancel()
        if (searchQuery.isNullOrEmpty()) {
            match = null
            publishList()
            return
        }
        matchJob = viewModelScope.launch {
            try {
                // With no ids, there is nothing to ask, so nothing matches.
                val found = if (ids.isEmpty()) emptyList() else withContext(Dispatchers.IO) { repository.fetchIds(searchQuery, ids) }
                // Ids checked but not found are hidden; ids loaded later, and so unchecked, stay
                // shown.
                match = SearchMatch(searchQuery, ids.toSet(), found.toSet())
                publishList()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // the list stays as it was
            }
        }
    }

    private fun syncIds() {
        // Only the last sync reports.
        idsJob?.cancel()
        isSyncingIds = true
        val search = query.value
        idsJob = viewModelScope.launch {
            try {
                val ids = withContext(Dispatchers.IO) { repository.fetchIds(search) }
                isSyncingIds = false
                articleIds.value = ids
                syncStatus.value = SyncStatus(true, ids.isNotEmpty())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                isSyncingIds = false
                syncStatus.value = SyncStatus(false, false)
            }
        }
    }

    private fun publishList() {
        // A match made for an older query is ignored.
        val current = match?.takeIf { it.query == query.value }
        // Loaded a, b, c with a, b checked and a found shows a and c.
        list.value = if (current == null) resources.value
        else resources.value.filter { it.id !in current.checked || it.id in current.found }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
