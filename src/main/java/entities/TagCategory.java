package entities;

import com.google.gson.JsonArray;

/**
 * A named category and its tags, as a JSON array of strings.
 */
public class TagCategory {
    private final String name;
    private final JsonArray tags;

    public TagCategory(String name, JsonArray tags) {
        this.name = name;
        // The array is kept as passed, not copied, so later changes to it show here.
        this.tags = tags;
    }

    public String getName() {
        return name;
    }

    public JsonArray getTags() {
        return tags;
    }
}
