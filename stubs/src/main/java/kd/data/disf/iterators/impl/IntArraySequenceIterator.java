package kd.data.disf.iterators.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Replacement of the data framework's combination iterator: steps through every combination of
 * one value from each array, the last array changing fastest.
 */
public class IntArraySequenceIterator implements Iterator<List<Object>>, Serializable {

    private static final long serialVersionUID = 1L;

    private final Object[][] arrays;
    private final int[] positions;
    private final long totalStepCnt;
    private long step;

    public IntArraySequenceIterator(List<Object[]> arrays) {
        this.arrays = arrays.toArray(new Object[0][]);
        this.positions = new int[this.arrays.length];
        long total = this.arrays.length == 0 ? 0 : 1;
        for (Object[] array : this.arrays) {
            total *= array.length;
        }
        this.totalStepCnt = total;
    }

    /** The number of combinations. */
    public long getTotalStepCnt() {
        return totalStepCnt;
    }

    /**
     * The smallest batch size of at least the given one (the total at most) that is a whole block of
     * combinations: a divisor of one array's length times the lengths of the arrays after it. Batches
     * taken in order are then exactly the product of their per-array value sets, so no two share a
     * combination.
     */
    public int calculateBatchSize(int batchSize) {
        int size = Math.max(batchSize, 1);
        long block = 1;
        for (int k = arrays.length - 1; k >= 0; k--) {
            for (int d = 1; d <= arrays[k].length; d++) {
                if (arrays[k].length % d == 0 && d * block >= size) {
                    return (int) (d * block);
                }
            }
            block *= Math.max(arrays[k].length, 1);
        }
        return (int) block;
    }

    @Override
    public boolean hasNext() {
        return step < totalStepCnt;
    }

    @Override
    public List<Object> next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        List<Object> combination = new ArrayList<>(arrays.length);
        for (int i = 0; i < arrays.length; i++) {
            combination.add(arrays[i][positions[i]]);
        }
        for (int i = arrays.length - 1; i >= 0; i--) {
            if (++positions[i] < arrays[i].length) {
                break;
            }
            positions[i] = 0;
        }
        step++;
        return combination;
    }
}
