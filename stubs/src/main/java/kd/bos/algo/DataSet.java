package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Iterator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Stand-in for the host platform's data set: the rows of a query, read once.
 */
public class DataSet implements Iterator<Row>, AutoCloseable {

    private final Iterator<DynamicObject> rows;

    public DataSet(DynamicObjectCollection rows) {
        this.rows = rows.iterator();
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    @Override
    public Row next() {
        final DynamicObject row = rows.next();
        return new Row() {
            public Object get(int index) {
                return row.getDynamicObjectType().getProperties().get(index).getValueFast(row);
            }

            public String getString(int index) {
                Object value = get(index);
                return value == null ? null : value.toString();
            }

            public Object get(String field) {
                return row.get(field);
            }

            public Long getLong(String field) {
                return row.get(field) == null ? null : row.getLong(field);
            }

            public String getString(String field) {
                return row.getString(field);
            }

            public BigDecimal getBigDecimal(String field) {
                return row.getBigDecimal(field);
            }
        };
    }

    @Override
    public void close() {
        // The rows are held in memory; there is nothing to release.
    }
}
