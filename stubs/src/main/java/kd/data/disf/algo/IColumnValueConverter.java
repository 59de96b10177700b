package kd.data.disf.algo;

import java.io.Serializable;

/**
 * Replacement of the data framework's column value converter: converts a source value by
 * category.
 */
public interface IColumnValueConverter<K, V> extends Serializable {

    V convert(int category, K source, Object... controlParam);

    /** How many source columns the category reads. */
    int getCategoryCnt(int category);

    /** Converts by the first category. */
    default V defaultConvert(K source) {
        return convert(0, source);
    }
}
