package kd.bos.algo;

/**
 * Stand-in for the host platform's data set row.
 */
public interface Row {

    Object get(String field);

    Long getLong(String field);

    String getString(String field);

    java.math.BigDecimal getBigDecimal(String field);
}
