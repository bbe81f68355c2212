package helpers;

import com.google.gson.JsonElement;

/**
 * Small reads of Gson values.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    /**
     * The text of a JSON value: a primitive's own text (a string without its quotes), the JSON
     * form of an array or object, and null for a missing or JSON null value.
     */
    public static String asString(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // For a number or boolean this gives its text: 3 gives "3", true gives "true".
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }
}
