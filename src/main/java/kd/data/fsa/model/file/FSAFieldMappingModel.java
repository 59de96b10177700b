/*
 * Holds one field mapping in the base model's three value slots, as the inline notes describe,
 * plus a dimension type. The JSON annotations keep dimensionType and the getters out of fastjson
 * and Jackson property output, so the array overrides are what carry dimensionType: getArraySize
 * reserves one slot after the base slots, appendSerializedArray writes it there and
 * updateValueArray reads it back from the same index.
 */
package kd.data.fsa.model.file;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.data.disf.model.impl.IDataBaseModel;

/**
 * 字段映射DTO
 */
public class FSAFieldMappingModel extends IDataBaseModel<String, String, String> {

    private static final long serialVersionUID = -7030269414523381597L;

    @JSONField(serialize = false)
    @JsonIgnore
    private String dimensionType;
    //get value:v1 paramFieldNumber
    //get value:v2 fileSrcField
    //get value:v3 defaultValue

    public FSAFieldMappingModel() {

    }

    public FSAFieldMappingModel(String dimensionType, String paramFieldNumber, String fileSrcField, String defaultValue) {
        this.dimensionType = dimensionType;

        this.v1 = paramFieldNumber;
        this.v2 = fileSrcField;
        this.v3 = defaultValue;
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    protected int getArraySize() {
        return super.getArraySize() + 1;
    }

    @Override
    protected Object[] appendSerializedArray(Object[] targetArray) {
        super.appendSerializedArray(targetArray);
        // The base class owns the indexes below super.getArraySize(), so dimensionType takes the
        // first index after them; with a base size of 3 it would land at index 3.
        int i = super.getArraySize();
        targetArray[i++] = dimensionType;
        return targetArray;
    }

    @Override
    protected void updateValueArray( Object[] values) {
        super.updateValueArray(values);
        int i = super.getArraySize();

        this.dimensionType = this.getString(values, i++);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getV1() {
        return v1;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getV2() {
        return v2;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getV3() {
        return v3;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getDimensionType() {
        return dimensionType;
    }

    public void setDimensionType(String dimensionType) {
        this.dimensionType = dimensionType;
    }
}
