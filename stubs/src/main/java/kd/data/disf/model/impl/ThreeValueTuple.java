package kd.data.disf.model.impl;

import java.io.Serializable;

/**
 * Replacement of the data framework's triple of values.
 */
public class ThreeValueTuple<V1, V2, V3> implements Serializable {

    private static final long serialVersionUID = 1L;

    private V1 v1;
    private V2 v2;
    private V3 v3;

    public ThreeValueTuple(V1 v1, V2 v2, V3 v3) {
        this.v1 = v1;
        this.v2 = v2;
        this.v3 = v3;
    }

    public V1 getV1() {
        return v1;
    }

    public V2 getV2() {
        return v2;
    }

    public V3 getV3() {
        return v3;
    }

    @Override
    public String toString() {
        return "(" + v1 + ", " + v2 + ", " + v3 + ")";
    }
}
