package kd.data.disf.fetcher;

import java.io.Serializable;

/**
 * Replacement of the data framework's element key reader: the key parts of an element, and the key
 * made from their text.
 */
public interface IElementKeyFetcher<K, E> extends Serializable {

    String[] getKey(E element);

    K stringToKey(String keyString);
}
