package fun.logic.common.util.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Collection helpers.
 */
public class Collections {

    /**
     * Shuffles the list in place.
     */
    public static void shuffle(List<?> list) {
        // Uses a shared random source, so the order cannot be repeated with a seed.
        java.util.Collections.shuffle(list);
    }

    public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
        // Stable: items that compare equal keep their order.
        java.util.Collections.sort(list, comparator);
    }

    /**
     * @return a new list of the items, in their order
     */
    public static <T> ArrayList<T> getArrayList(Collection<T> collection) {
        return new ArrayList<T>(collection);
    }

    /**
     * @return the first key whose value equals the given one, or null
     */
    public static <K, V> K getKeyByValue(Map<K, V> map, V value) {
        // With duplicate values the key found depends on the map's order; null also means no
        // match, so a null key cannot be told from none.
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (value == null ? entry.getValue() == null : value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }
}
