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
     * A batch size of at least the given one that holds whole runs of the last array, so that no
     * batch splits the combinations of one prefix; 1 at least.
     */
    public int calculateBatchSize(int batchSize) {
        int run = arrays.length == 0 ? 1 : Math.max(arrays[arrays.length - 1].length, 1);
        int size = Math.max(batchSize, 1);
        return size % run == 0 ? size : (size / run + 1) * run;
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
