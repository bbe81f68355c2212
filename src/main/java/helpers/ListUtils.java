package helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Small list operations of the slider card.
 */
public final class ListUtils {

    private ListUtils() {
    }

    public interface Mapper<T, R> {
        R map(T item);
    }

    /** A new list of each item mapped. */
    public static <T, R> List<R> map(List<T> items, Mapper<? super T, ? extends R> mapper) {
        // The source list is not changed, and a null from the mapper is kept as a null item.
        List<R> result = new ArrayList<>(items.size());
        for (T item : items) {
            result.add(mapper.map(item));
        }
        return result;
    }

    /** The index of the first item equal to the value, or -1. */
    public static int indexOf(List<?> items, Object value) {
        // Compares with equals; a null value finds the first null item.
        return items.indexOf(value);
    }
}
