package articles

import api.ApiUrls
import api.HttpJson

/** A knowledge-base article as the list shows it. */
data class Article(val id: String, val title: String, val summary: String?)

/** One page of articles, and whether the server has more after it. */
class ArticlesPage(val articles: List<Article>, val hasMore: Boolean)

/**
 * The knowledge-base calls to the chat server. Blocking: call them off the main thread.
 */
class ArticlesRepository {

    /** Ids of the articles matching [search] (all when null), only those among [within] when given. */
    fun fetchIds(search: String?, within: List<String>? = null): List<String> {
        // The search parameter is always sent, null included, as ApiUrls.encode gives it.
        val path = StringBuilder("/visitor/v2/resources/articles/ids?search=").append(ApiUrls.encode(search))
        // An empty [within] still appends an empty ids parameter. The view model skips the call
        // when there are no ids.
        if (within != null) path.append("&ids=").append(within.joinToString(",") { ApiUrls.encode(it) })
        // A missing ids array throws here, and so does a non-string entry; callers catch it as a
        // failed request.
        return HttpJson.get(path.toString()).asJsonObject.getAsJsonArray("ids").map { it.asString }
    }

    /** The [page]th page (from 1) of [perPage] articles matching [search]. */
    fun fetchPage(page: Int, perPage: Int, search: String?): ArticlesPage {
        val answer = HttpJson.get(
            "/visitor/v2/resources/articles?page=$page&per_page=$perPage&search=" + ApiUrls.encode(search)
        ).asJsonObject
        val articles = answer.getAsJsonArray("articles").map {
            val article = it.asJsonObject
            Article(
                article.get("id").asString,
                article.get("title").asString,
                article.get("summary")?.takeIf { s -> !s.isJsonNull }?.asString
            )
        }
        // With no more flag, this is taken as the last page.
        return ArticlesPage(articles, answer.get("more")?.asBoolean ?: false)
    }
}
