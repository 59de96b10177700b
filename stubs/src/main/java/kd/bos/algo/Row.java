package kd.bos.algo;

/**
 * Stand-in for the host platform's data set row: fields by name or by their place in the selection.
 */
public interface Row {

    Object get(int index);

    String getString(int index);

    Object get(String field);

    Long getLong(String field);

    String getString(String field);

    java.math.BigDecimal getBigDecimal(String field);
}
