package kd.bos.olap.dataSources;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the OLAP server's data reader: a forward-only cursor over the rows of a select,
 * the measure columns first and then the dimension columns.
 */
public class OlapDataReader {

    private final Iterator<List<Object>> rows;
    private final int fieldCount;
    private List<Object> current;

    OlapDataReader(Iterator<List<Object>> rows, int fieldCount) {
        this.rows = rows;
        this.fieldCount = fieldCount;
    }

    public boolean next() {
        current = rows.hasNext() ? rows.next() : null;
        return current != null;
    }

    public int getFieldCount() {
        return fieldCount;
    }

    /** Copies the current row's values into the buffer, as many as both hold. */
    public void getValues(Object[] values) {
        for (int i = 0; i < values.length && i < current.size(); i++) {
            values[i] = current.get(i);
        }
    }
}
