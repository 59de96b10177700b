/*
 * Pairs a time pattern code with a list of FSAFieldMappingModel entries and carries both as two
 * extra slots after the base model's array, timePattern first, then the list. Constructor, setter
 * and getter each turn an empty timePattern into "1", and the setter also does so for anything
 * other than "1", "2" or "3"; updateValueArray stores whatever string the array holds.
 */
package kd.data.fsa.model.file;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import kd.bos.util.StringUtils;
import kd.data.disf.model.impl.IDataBaseModel;

/**
 * 字段映射DTO
 */
public class FSAFieldMappingWithTimePatternModel extends IDataBaseModel<String, String, String> {

    private static final long serialVersionUID = 4528822835098484778L;

    @JSONField(serialize = false)
    @JsonIgnore
    private String timePattern;//时间格式类型

    @JSONField(serialize = false)
    @JsonIgnore
    private List<FSAFieldMappingModel> fieldMappingModelList;//字段映射集合

    /**
     * 无参构造函数
     */
    public FSAFieldMappingWithTimePatternModel() {

    }

    /**
     * 有参构造函数
     */
    public FSAFieldMappingWithTimePatternModel(String timePattern, List<FSAFieldMappingModel> fieldMappingModelList) {
        this.timePattern = StringUtils.isEmpty(timePattern) ? "1" : timePattern;
        this.fieldMappingModelList = fieldMappingModelList;
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    protected int getArraySize() {
        return super.getArraySize() + 2;
    }

    @Override
    protected Object[] appendSerializedArray(Object[] targetArray) {
        super.appendSerializedArray(targetArray);
        // Slots below super.getArraySize() belong to the base class; timePattern goes at that
        // index and the list at the next, the same order updateValueArray reads them in.
        int i = super.getArraySize();
        targetArray[i++] = timePattern;
        targetArray[i] = fieldMappingModelList;
        return targetArray;
    }

    @Override
    protected void updateValueArray(Object[] values) {
        super.updateValueArray(values);
        int i = super.getArraySize();

        this.timePattern = this.getString(values, i++);
        // The slot must hold a fastjson JSONArray or null; each element is converted into a
        // FSAFieldMappingModel.
        JSONArray mappingArray = (JSONArray) values[i];
        // A null slot leaves the list null rather than empty.
        this.fieldMappingModelList = mappingArray == null ? null : mappingArray.toJavaList(FSAFieldMappingModel.class);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getTimePattern() {
        // Reading can write: an empty stored pattern is replaced by "1" on the first get, so the
        // field changes even without a setter call.
        if(StringUtils.isEmpty(timePattern)){
            this.timePattern = "1";
        }
        return timePattern;
    }

    public void setTimePattern(String timePattern) {
        // Null, "" or "4" all end up as "1".
        if("1".equals(timePattern) || "2".equals(timePattern) || "3".equals(timePattern)){
            this.timePattern = timePattern;
        }else{
            this.timePattern = "1";
        }
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public List<FSAFieldMappingModel> getFieldMappingModelList() {
        return fieldMappingModelList;
    }

    public void setFieldMappingModelList(List<FSAFieldMappingModel> fieldMappingModelList) {
        this.fieldMappingModelList = fieldMappingModelList;
    }
}
