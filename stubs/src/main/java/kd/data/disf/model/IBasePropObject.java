package kd.data.disf.model;

/**
 * Replacement of the data framework's basedata reference: id, number and name.
 */
public interface IBasePropObject<ID> {

    ID getId();

    String getNumber();

    String getName();
}
