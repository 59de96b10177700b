package kd.data.disf.iterators.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Replacement of the data framework's combination iterator builder.
 */
public class IntArraySequenceIteratorBuilder {

    /** An iterator with no combinations. */
    public static final IntArraySequenceIterator EMPTY_Iterator = new IntArraySequenceIterator(Collections.emptyList());

    private final List<Object[]> arrays = new ArrayList<>();

    public IntArraySequenceIteratorBuilder addArrayValue(Object[] values) {
        arrays.add(values);
        return this;
    }

    /** The iterator over the arrays added; null when none was. */
    public IntArraySequenceIterator build() {
        return arrays.isEmpty() ? null : new IntArraySequenceIterator(new ArrayList<>(arrays));
    }
}
