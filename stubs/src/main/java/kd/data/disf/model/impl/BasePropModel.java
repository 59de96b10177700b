package kd.data.disf.model.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.data.disf.model.IBasePropObject;

/**
 * Replacement of the data framework's basedata model: v1 the id, v2 the number, v3 the name (text,
 * or multilingual text read in the current language).
 */
public class BasePropModel extends IDataBaseModel<Object, String, Object> implements IBasePropObject<Object> {

    private static final long serialVersionUID = 1L;

    public BasePropModel() {
    }

    public BasePropModel(JSONArray values) {
        super(values);
    }

    public BasePropModel(Object id, String number, Object name) {
        super(id, number, name);
    }

    public BasePropModel(Object[] values) {
        super(values);
    }

    @Override
    protected void updateValueArray(Object[] values) {
        v1 = values[0];
        v2 = getString(values, 1);
        v3 = values.length > 2 ? values[2] : null;
    }

    @Override
    protected void fetchBaseValueFromDynamicObject(DynamicObject sourceDynamicObject) {
        v1 = getObject(sourceDynamicObject, "id");
        v2 = getString(sourceDynamicObject, "number");
        v3 = getObject(sourceDynamicObject, "name");
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public Object getId() {
        return v1;
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public String getNumber() {
        return v2;
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public String getName() {
        return v3 == null ? null : (v3 instanceof LocaleString ? ((LocaleString) v3).getLocaleValue() : v3.toString());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [id=" + v1 + ", number=" + v2 + ", name=" + v3 + "]";
    }
}
