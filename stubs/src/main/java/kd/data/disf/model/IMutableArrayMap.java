package kd.data.disf.model;

/**
 * Replacement of the data framework's keyed element store.
 */
public interface IMutableArrayMap<K, E> {

    void setValue(K key, E element);
}
