package kd.data.disf.engine;

/**
 * Replacement of the data framework's builder: builds an object from parameters.
 */
public interface IBuilder<T> {

    T build(java.util.Map<String, Object> param, Object... objects);
}
