/*
 * Models one combined dimension: an id, a number and a name held in the base class's three value
 * slots, plus a combination id and the list of member models that make it up. Loading from a
 * DynamicObject builds the member list from the mapping rows. Serializing to the base class's
 * value array adds the combination id as one extra slot, but the member list is not written into
 * that array. Both extra fields are also hidden from fastjson and Jackson field serialization.
 */
package kd.data.fsa.model.gdt;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.data.disf.model.impl.IDataBaseModel;

/**
 * 维度组合
 */
public class CombFiledModel extends IDataBaseModel<Long, String, String> {

    /**
     * 组合id
     */
    @JSONField(serialize = false)
    @JsonIgnore
    Long combinationId;

    /**
     * 成员模型
     */
    @JSONField(serialize = false)
    @JsonIgnore
    List<MemberModel> memberModels;

    /**
     * Chains to the four-argument constructor with a null id, so a new combination id is still
     * generated.
     */
    public CombFiledModel(String combFiledName, String combFiledNumber, List<MemberModel> memberModels){
        this(null,combFiledName,combFiledNumber,memberModels);
    }

    public CombFiledModel(Long id, String combFiledName, String combFiledNumber, List<MemberModel> memberModels) {
        // A fresh id from ID.genLongId() becomes the combination id whenever the caller does not
        // pass one.
        this(id, combFiledName, combFiledNumber, memberModels,ID.genLongId());
    }

    public CombFiledModel(Long id, String combFiledName, String combFiledNumber, List<MemberModel> memberModels, Long combinationId) {
        // The base constructor takes id, number and name in that order, so v2 holds the number and
        // v3 the name, matching the getters below.
        super(id, combFiledNumber, combFiledName);
        this.combinationId = combinationId;
        this.memberModels = memberModels;
    }

    public CombFiledModel(){}

    /**
     * 维度id
     * @return
     */
    public Long getId() {
        return v1;
    }

    public void setId(Long id) {
        v1 = id;
    }

    /**
     * 组合维度名称
     * @return
     */
    public String getCombFiledName() {
        return v3;
    }

    /**
     * 组合维度名称
     */
    public void setCombFiledName(String combFiledName) {
        v3 = combFiledName;
    }

    /**
     * 组合维度编码
     * @return
     */
    public String getCombFiledNumber() {
        return v2;
    }

    /**
     * 组合维度编码
     */
    public void setCombFiledNumber(String combFiledNumber) {
        v2 = combFiledNumber;
    }

    public List<MemberModel> getMemberModels() {
        return memberModels;
    }

    public void setMemberModels(List<MemberModel> memberModels) {
        this.memberModels = memberModels;
    }

    @Override
    protected int getArraySize() {
        return super.getArraySize() + 1;
    }

    @Override
    protected Object[] appendSerializedArray(Object[] targetArray) {
        super.appendSerializedArray(targetArray);
        // The combination id goes in the slot just past the base values. updateValueArray reads it
        // back from the same index, so the two methods must stay aligned.
        targetArray[super.getArraySize()] = combinationId;
        return targetArray;
    }

    @Override
    protected void updateValueArray(Object[] values) {
        super.updateValueArray(values);
        this.combinationId = getLong(values, super.getArraySize());
    }

    protected void fetchBaseValueFromDynamicObject(DynamicObject sourceDynamicObject) {
        v1 = sourceDynamicObject.getLong("id");
        v2 = sourceDynamicObject.getString("combofieldnumber");
        v3 =sourceDynamicObject.getString("combofieldfname");
    }

    protected void fetchValueFromDynamicObject(DynamicObject sourceDynamicObject) {
        this.combinationId =sourceDynamicObject.getLong("combinationid");

        // The list is rebuilt on every load and replaces the previous one. An empty mapping
        // collection yields an empty list rather than null. Each row is handed to
        // MemberModel.loadFromDynamicObject.
        List<MemberModel> memberModels=new ArrayList<>(16);
        DynamicObjectCollection datacolcombmappings = sourceDynamicObject.getDynamicObjectCollection("datacolcombmappings");
        for(int i=0;i<datacolcombmappings.size();i++){
            MemberModel memberModel=new MemberModel();
            memberModel.loadFromDynamicObject(datacolcombmappings.get(i));
            memberModels.add(memberModel);
        }
        this.memberModels=memberModels;
    }

    public Long getCombinationId() {
        return combinationId;
    }

    public void setCombinationId(Long combinationId) {
        this.combinationId = combinationId;
    }
}
