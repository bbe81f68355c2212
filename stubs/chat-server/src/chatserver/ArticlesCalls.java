// STAND-IN, not the real chat server: the knowledge-base article calls of the stand-in. Tests add
// articles with add(); the calls page and search them in memory.
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public final class ArticlesCalls implements Calls {

    private final List<JsonObject> articles = new ArrayList<>();
    private final List<Integer> pagesAsked = new ArrayList<>();
    private volatile CountDownLatch held = new CountDownLatch(0);

    @Override
    public void register(Router router) {
        router.get("/visitor/v2/resources/articles/ids", call -> { held.await(); ids(call); });
        router.get("/visitor/v2/resources/articles", call -> { held.await(); page(call); });
        router.get("/visitor/v2/resources/articles/{id}", this::article);
    }

    /** Holds the answers to the article calls until release(), to see the app while a call is in flight. */
    public void hold() {
        held = new CountDownLatch(1);
    }

    public void release() {
        held.countDown();
    }

    /** Adds an article and returns its id. */
    public synchronized String add(String title, String content) {
        String id = "article-" + (articles.size() + 1);
        JsonObject article = new JsonObject();
        article.addProperty("id", id);
        article.addProperty("title", title);
        article.addProperty("content", content);
        articles.add(article);
        return id;
    }

    /** The page numbers asked for so far, in order. */
    public synchronized List<Integer> pagesAsked() {
        return new ArrayList<>(pagesAsked);
    }

    /** GET .../articles/ids?search=q[&ids=a,b]: ids of the matching articles, only among ids when given. */
    private synchronized void ids(Call call) throws Exception {
        String within = call.query("ids");
        Set<String> allowed = within == null ? null : new HashSet<>(Arrays.asList(within.split(",")));
        JsonArray ids = new JsonArray();
        for (JsonObject article : matching(call.query("search"))) {
            String id = article.get("id").getAsString();
            if (allowed == null || allowed.contains(id)) {
                ids.add(id);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("ids", ids);
        call.ok(answer);
    }

    /** GET .../articles?page=N&per_page=M[&search=q]: one page of the matching articles. */
    private synchronized void page(Call call) throws Exception {
        int page = call.queryInt("page", 1);
        int perPage = call.queryInt("per_page", 20);
        if (page < 1 || perPage < 1) {
            call.error(400, 400, "page and per_page start at 1");
            return;
        }
        pagesAsked.add(page);
        List<JsonObject> found = matching(call.query("search"));
        int from = Math.min((page - 1) * perPage, found.size());
        int to = Math.min(from + perPage, found.size());
        JsonArray list = new JsonArray();
        for (JsonObject article : found.subList(from, to)) {
            String content = article.get("content").getAsString();
            JsonObject item = new JsonObject();
            item.add("id", article.get("id"));
            item.add("title", article.get("title"));
            item.addProperty("summary", content.length() > 100 ? content.substring(0, 100) : content);
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("articles", list);
        answer.addProperty("page", page);
        answer.addProperty("more", to < found.size());
        call.ok(answer);
    }

    /** GET .../articles/{id}: the article (id, title, content); 404 for an unknown id. */
    private synchronized void article(Call call) throws Exception {
        for (JsonObject article : articles) {
            if (article.get("id").getAsString().equals(call.path("id"))) {
                call.ok(article);
                return;
            }
        }
        call.error(404, 404, "no article " + call.path("id"));
    }

    /** Articles whose title or content holds the search text (any case); all when it is empty. */
    private List<JsonObject> matching(String search) {
        if (search == null || search.trim().isEmpty()) {
            return articles;
        }
        String needle = search.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject article : articles) {
            if (article.get("title").getAsString().toLowerCase(Locale.ROOT).contains(needle)
                    || article.get("content").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                found.add(article);
            }
        }
        return found;
    }
}
