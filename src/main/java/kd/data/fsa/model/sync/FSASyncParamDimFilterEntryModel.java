/*
 * Models one filter member row of a dimension in sync parameters, with id, number and name in the
 * inherited slots plus a member id and member long number. It loads from a DynamicObject, a
 * JSONArray or a value array. In the array form the two extra fields come right after the base
 * part.
 */
package kd.data.fsa.model.sync;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.dataentity.entity.DynamicObject;
import kd.data.disf.model.IBasePropObject;
import kd.data.disf.model.impl.BasePropModel;

/**
 * 同步参数-同步维度 entry
 */
public class FSASyncParamDimFilterEntryModel extends BasePropModel implements IBasePropObject<Object> {

    private static final long serialVersionUID = -1699777905008852616L;

    @JSONField(serialize = false)
    @JsonIgnore
    protected Long memberId;

    @JSONField(serialize = false)
    @JsonIgnore
    protected String memberLongNumber;

    public FSASyncParamDimFilterEntryModel() {
    }

    public FSASyncParamDimFilterEntryModel(JSONArray jsonArray) {
        super(jsonArray);
    }

    /**
     * Maps id, number and name to v1, v2 and v3; memberId and memberLongNumber stay null.
     */
    public FSASyncParamDimFilterEntryModel(Long id, String number, String name) {
        super(id, number, name);
    }

    public FSASyncParamDimFilterEntryModel(Object[] values) {
        super(values);
    }

    public FSASyncParamDimFilterEntryModel(DynamicObject sourceDynamicObject) {
        this.loadFromDynamicObject(sourceDynamicObject);
    }

    /**
     * Reads all five fields at once, including memberId and memberLongNumber, so this class has no
     * separate fetchValueFromDynamicObject step.
     */
    protected void fetchBaseValueFromDynamicObject(DynamicObject sourceDynamicObject) {
        this.v1 = getLong(sourceDynamicObject, "id");
        this.v2 = getString(sourceDynamicObject, "membernumber");
        this.v3 = getString(sourceDynamicObject, "membername");
        this.memberId = getLong(sourceDynamicObject, "memberid");
        this.memberLongNumber = getString(sourceDynamicObject, "memberlongnumber");
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    protected int getArraySize() {
        // Two extra slots, so with a base of n slots memberId sits at n and memberLongNumber at
        // n+1; appendSerializedArray and updateValueArray use the same positions.
        return super.getArraySize() + 2;
    }

    @Override
    protected Object[] appendSerializedArray(Object[] targetArray) {
        super.appendSerializedArray(targetArray);
        int i = super.getArraySize();
        targetArray[i++] = this.memberId;
        targetArray[i] = this.memberLongNumber;
        return targetArray;
    }

    @Override
    protected void updateValueArray(Object[] values) {
        super.updateValueArray(values);
        int i = super.getArraySize();
        this.memberId = getLong(values, i++);
        this.memberLongNumber = getString(values, i);
    }

    /******************************************* get/set *************************************************/
    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public Long getId() {
        // Casts v1, so it must hold a Long or null; any other type there makes this throw
        // ClassCastException.
        return (Long)this.v1;
    }

    public void setId(Long id) {
        this.v1 = id;
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public String getNumber() {
        return this.v2;
    }

    public void setNum(String num) {
        this.v2 = num;
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public String getName() {
        // Same rule for v3, which must hold a String or null for the cast to succeed.
        return (String)this.v3;
    }

    public void setName(String name) {
        this.v3 = name;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Long getMemberId() {
        return this.memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getMemberLongNumber() {
        return this.memberLongNumber;
    }

    public void setMemberLongNumber(String memberLongNumber) {
        this.memberLongNumber = memberLongNumber;
    }
}
