package kd.data.disf.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONAware;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import kd.data.disf.fetcher.IElementKeyFetcher;
import kd.data.disf.model.IMutableArrayMap;

/**
 * Replacement of the data framework's keyed model list: elements in the order added, each under
 * the key its fetcher reads (key parts joined with "|"). Elements may be collected with cache()
 * and stored together by flushCacheToArray(). Its JSON form is the array of the elements.
 */
public class IDataBaseMutableArrayMap<K, E> implements IMutableArrayMap<K, E>, Serializable, JSONAware {

    private static final long serialVersionUID = 1L;

    private final Class<E> elementClass;
    private final IElementKeyFetcher<K, E> keyFetcher;
    private LinkedHashMap<K, E> elements = new LinkedHashMap<>();
    private final List<E> cached = new ArrayList<>();

    public IDataBaseMutableArrayMap(Class<E> elementClass, IElementKeyFetcher<K, E> keyFetcher) {
        this.elementClass = elementClass;
        this.keyFetcher = keyFetcher;
    }

    public Class<E> getElementClass() {
        return elementClass;
    }

    @Override
    public void setValue(K key, E element) {
        elements.put(key, element);
    }

    public E getValue(K key) {
        return elements.get(key);
    }

    public void add(E element) {
        put(element, keyFetcher);
    }

    public void batchAdd(E[] array, IElementKeyFetcher<K, E> fetcher) {
        if (array != null) {
            for (E element : array) {
                put(element, fetcher);
            }
        }
    }

    private void put(E element, IElementKeyFetcher<K, E> fetcher) {
        String[] keyParts = fetcher.getKey(element);
        if (keyParts != null) {
            elements.put(fetcher.stringToKey(String.join("|", keyParts)), element);
        }
    }

    /** Holds the element until flushCacheToArray(). */
    public void cache(E element) {
        cached.add(element);
    }

    public void flushCacheToArray() {
        for (E element : cached) {
            add(element);
        }
        cached.clear();
    }

    public void clear() {
        elements.clear();
        cached.clear();
    }

    /** Clears, making room for the given number of elements. */
    public void clear(int initialCapacity) {
        elements = new LinkedHashMap<>(Math.max(initialCapacity, 16));
        cached.clear();
    }

    public Collection<E> values() {
        return elements.values();
    }

    public int size() {
        return elements.size();
    }

    @Override
    public String toJSONString() {
        return JSON.toJSONString(new ArrayList<>(elements.values()));
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}
