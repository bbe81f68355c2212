/*
 * Runs the articles fragment in a Robolectric activity against a local chat server. The server's
 * article calls can be seeded, held and released, and it records which page numbers were
 * requested. Each test hosts a fresh fragment and then polls with waitUntil, because answers from
 * the server arrive on other threads. The tests cover list contents, search filtering, the
 * progress and empty states, an unreachable server, and paging whose list reloads depend on the
 * fragment being resumed. The server is started before each test and closed after it.
 */
package articles

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import chatserver.ArticlesCalls
import chatserver.ChatServer
import com.zoho.livechat.android.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ArticlesFragmentTest {

    /**
     * Records the forceRefresh flag of every reload before delegating, so a test can count reloads
     * and see which flags were used.
     */
    class CountingArticlesFragment : ArticlesFragment() {
        val reloads = mutableListOf<Boolean>()
        override fun reloadArticles(forceRefresh: Boolean) {
            reloads += forceRefresh
            super.reloadArticles(forceRefresh)
        }
    }

    private lateinit var server: ChatServer
    private lateinit var articles: ArticlesCalls

    @Before
    fun startServer() {
        server = ChatServer.startFor(RuntimeEnvironment.getApplication())
        articles = server.calls(ArticlesCalls::class.java)
    }

    @After
    fun stopServer() = server.close()

    private fun host(fragment: ArticlesFragment): ActivityController<FragmentActivity> {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return controller
    }

    /**
     * Advances main-looper time by 20 ms, checks the condition, and fails with "timed out" once 30
     * s of wall time has passed. The 10 ms sleep gives background threads real time to deliver
     * answers.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    private fun ArticlesFragment.list(): RecyclerView = requireView().findViewById(R.id.siq_articles_list)
    private fun ArticlesFragment.shown(id: Int): Boolean = requireView().findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Reads only the rows currently laid out, and reports an empty list when the list is hidden,
     * so the empty state compares equal to emptyList.
     */
    private fun ArticlesFragment.titles(): List<String> = list().let { list ->
        if (list.visibility != View.VISIBLE) emptyList()
        else (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.siq_article_title).text.toString() }
    }

    @Test
    fun openingLoadsAndShowsArticlesWithTheFirstPagePreloadedOnce() {
        articles.add("Getting started", "Install the app and sign in.")
        articles.add("Billing", "Invoices are sent monthly.")
        val fragment = ArticlesFragment()
        host(fragment)
        waitUntil { fragment.titles() == listOf("Getting started", "Billing") }
        // A different status instance after refresh shows the refresh has finished. Page 1 is
        // still expected to have been requested only once.
        val before = fragment.viewModel.syncStatusFlow.value
        fragment.viewModel.refresh()
        waitUntil { fragment.viewModel.syncStatusFlow.value !== before }
        assertEquals(listOf(1), articles.pagesAsked())
    }

    @Test
    fun searchShowsOnlyMatchesAndNoMatchShowsTheEmptyState() {
        articles.add("Reset your password", "Use the link on the sign-in page.")
        articles.add("Billing", "Invoices are sent monthly.")
        articles.add("Security", "Passwords need twelve characters.")
        val fragment = ArticlesFragment()
        host(fragment)
        waitUntil { fragment.titles().size == 3 }
        // Holding the server keeps the search request pending, so the progress state can be
        // checked before any answer arrives.
        articles.hold()
        fragment.search("password")
        assertTrue(fragment.shown(R.id.siq_articles_progress) && !fragment.shown(R.id.siq_articles_empty))
        articles.release()
        waitUntil { fragment.titles() == listOf("Reset your password", "Security") }
        // No title matches "refund", so the list hides and the empty view shows its no-match text.
        fragment.search("refund")
        waitUntil { fragment.shown(R.id.siq_articles_empty) }
        assertEquals(emptyList<String>(), fragment.titles())
        assertEquals("No articles found", fragment.requireView().findViewById<TextView>(R.id.siq_articles_empty).text.toString())
    }

    @Test
    fun progressShowsWhileSyncingAndStopsOnAResultWithNoData() {
        // Held: else the loopback answer can come in before host() returns (withContext(IO) then resumes inline).
        articles.hold()
        val fragment = ArticlesFragment()
        host(fragment)
        assertTrue(fragment.shown(R.id.siq_articles_progress))
        articles.release()
        waitUntil { !fragment.shown(R.id.siq_articles_progress) }
        assertTrue(fragment.shown(R.id.siq_articles_empty))
    }

    @Test
    fun aServerThatCannotBeReachedStopsTheProgressAndSaysSo() {
        // Closing the server before hosting makes the load fail. Progress must still stop, and the
        // empty view then reports the failure.
        server.close()
        val fragment = ArticlesFragment()
        host(fragment)
        waitUntil { !fragment.shown(R.id.siq_articles_progress) }
        assertEquals("Articles could not be loaded", fragment.requireView().findViewById<TextView>(R.id.siq_articles_empty).text.toString())
    }

    @Test
    fun pagingAndStateReloadTheListOnlyWhileResumed() {
        // 25 articles with a first page of 20, so loadPage(false) asks for page 2 to bring in the
        // last 5.
        repeat(25) { articles.add("Article ${it + 1}", "Text ${it + 1}") }
        val fragment = CountingArticlesFragment()
        val controller = host(fragment)
        waitUntil { fragment.list().adapter!!.itemCount == 20 }
        // While paused, page 2 fills the adapter without any reload. Resuming is expected to run
        // the reloads held back, both a forced one and an unforced one.
        controller.pause()
        val before = fragment.reloads.size
        fragment.viewModel.loadPage(false)
        waitUntil { fragment.list().adapter!!.itemCount == 25 }
        assertEquals(before, fragment.reloads.size)
        controller.resume()
        waitUntil { fragment.reloads.size > before }
        assertEquals(setOf(true, false), fragment.reloads.drop(before).toSet())
        assertEquals(listOf(1, 2), articles.pagesAsked())
    }
}
