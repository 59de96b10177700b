package kd.bos.entity.qing;

import java.io.Serializable;

/**
 * Stand-in for the host platform's field of a Qing (analysis) data provider: the key of the
 * entity field it shows.
 */
public class Field implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;

    public Field(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
