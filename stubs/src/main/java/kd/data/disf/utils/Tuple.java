/*
 * Holds a mutable, serializable pair of values, printed as "(k, v)".
 */
package kd.data.disf.utils;

import java.io.Serializable;

/**
 * Replacement of the data framework's pair of values.
 */
public class Tuple<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private K k;
    private V v;

    public Tuple() {
    }

    public Tuple(K k, V v) {
        this.k = k;
        this.v = v;
    }

    public K getK() {
        return k;
    }

    public void setK(K k) {
        this.k = k;
    }

    public V getV() {
        return v;
    }

    public void setV(V v) {
        this.v = v;
    }

    @Override
    public String toString() {
        return "(" + k + ", " + v + ")";
    }
}
