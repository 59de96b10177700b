/*
 * Describes one member of a combined dimension. The base slots hold the id, member number and
 * member name, and two extra fields record the name and number of the source dimension the member
 * comes from. Loading from a DynamicObject fills both the base values and the source fields. The
 * serialized value array carries the source name and number in two slots after the base values.
 */
package kd.data.fsa.model.gdt;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.dataentity.entity.DynamicObject;
import kd.data.disf.model.impl.IDataBaseModel;

/**
 * 成员信息
 */
public class MemberModel extends IDataBaseModel<Long, String, String> {
    /**
     * 来源维度名称
     */
    @JSONField(serialize = false)
    @JsonIgnore
    String srcFiledName;

    @JSONField(serialize = false)
    @JsonIgnore
    /**
     * 来源维度编码
     */
    String srcFiledNumber;

    public MemberModel(String memberName, String memberNumber, String srcFiledName, String srcFiledNumber) {
        // Arguments here come as name then number, while the base class receives number then name.
        // The two-argument constructor below takes the number first instead.
        this(null,memberName,memberNumber,srcFiledName,srcFiledNumber);
    }

    public MemberModel() {

    }

    public MemberModel(Long id, String memberName, String memberNumber, String srcFiledName, String srcFiledNumber) {
        super(id, memberNumber, memberName);
        this.srcFiledName = srcFiledName;
        this.srcFiledNumber = srcFiledNumber;
    }

    public MemberModel(String memberNumber,String memberName) {
        super(null, memberNumber, memberName);
    }



    /**
     * 获取成员名称
     * @return
     */
    public String getMemberName() {
        return v3;
    }

    /**
     * 设成员名称
     * @param memberName
     */
    public void setMemberName(String memberName) {
        v3 = memberName;
    }

    /**
     * 获取成员编码
     * @return
     */
    public String getMemberNumber() {
        return v2;
    }

    /**
     * 设置成员编码
     * @param memberNumber
     */
    public void setMemberNumber(String memberNumber) {
        v2 = memberNumber;
    }

    /**
     * 源数据维度名称
     * @return
     */
    public String getSrcFiledName() {
        return srcFiledName;
    }

    /**
     * 源数据维度名称
     * @param srcFiledName
     */
    public void setSrcFiledName(String srcFiledName) {
        this.srcFiledName=srcFiledName ;
    }

    /**
     * 源数据维度编码
     * @return
     */
    public String getSrcFiledNumber() {
        return srcFiledNumber;
    }

    /**
     * 源数据维度编码
     * @param srcFiledNumber
     */
    public void setSrcFiledNumber(String srcFiledNumber) {
        this.srcFiledNumber=srcFiledNumber;
    }

    /**
     * 获取成员id
     * @return
     */
    public Long getId() {
        return v1;
    }

    /**
     * 设置成员id
     * @param id
     */
    public void setId(Long id) {
         v1=id;
    }

    @Override
    protected int getArraySize() {
        // Two slots past the base array, for the source name and the source number.
        return super.getArraySize() + 2;
    }

    protected void fetchBaseValueFromDynamicObject(DynamicObject sourceDynamicObject) {
        v1 = sourceDynamicObject.getLong("id");
        // The member number comes from srcfieldmemnumber into v2 and the name from srcfieldmemname
        // into v3, matching the getters.
        v2 = sourceDynamicObject.getString("srcfieldmemnumber");
        v3 =sourceDynamicObject.getString("srcfieldmemname");
    }

    protected void fetchValueFromDynamicObject(DynamicObject sourceDynamicObject) {
        this.srcFiledName= sourceDynamicObject.getString("srcfieldname");
        this.srcFiledNumber = sourceDynamicObject.getString("srcfieldnumber");
    }

    @Override
    protected Object[] appendSerializedArray(Object[] targetArray) {
        super.appendSerializedArray(targetArray);
        // The source name is written at the first index past the base values and the source number
        // at the next one. updateValueArray reads them back in this same order, so reordering one
        // side without the other swaps the two fields.
        int i = super.getArraySize();
        targetArray[i++] = srcFiledName;
        targetArray[i++] = srcFiledNumber;
        return targetArray;
    }

    @Override
    protected void updateValueArray(Object[] values) {
        super.updateValueArray(values);
        int i = super.getArraySize();
        this.srcFiledName = getString(values, i++);
        this.srcFiledNumber = getString(values, i++);
    }
}
