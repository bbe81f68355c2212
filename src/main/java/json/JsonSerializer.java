package json;

import com.google.gson.Gson;

/**
 * The one Gson the chat cards turn their data into JSON with.
 */
public final class JsonSerializer {

    /**
     * Gson instances are thread-safe, so every card can share this one.
     */
    private static final Gson GSON = new Gson();

    private JsonSerializer() {
    }

    public static Gson getInstance() {
        return GSON;
    }
}
