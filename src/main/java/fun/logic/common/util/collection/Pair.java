package fun.logic.common.util.collection;

import fun.logic.common.data.Model;

/**
 * Generic pair class (tuple)
 *
 * @param <K> key type
 * @param <V> value type
 */
public class Pair<K, V> extends Model {
    /**
     * Public fields so the JSON mapper, which reads fields only, can encode both halves.
     */
    public K first;
    public V second;

    /**
     * No-argument constructor kept for reflective creation during decoding.
     */
    private Pair() {
    }

    public Pair(K key, V value) {
        first = key;
        second = value;
    }

}
