package kd.data.driver.datasource.common;

import kd.data.disf.model.impl.IDataBaseModel;

/**
 * Replacement of the data driver's field description: number, name and data type in the
 * positional-array form, which subclasses extend.
 */
public class BaseInfoField extends IDataBaseModel<String, String, String> {

    private static final long serialVersionUID = 1L;
}
