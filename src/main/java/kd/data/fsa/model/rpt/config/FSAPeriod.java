/*
 * Models an accounting period as a base property model with a start date and an end date. The
 * dates are read from the "beginDate" and "endDate" fields of a dynamic object. In the value array
 * they occupy the two slots after the parent's, and the size, write and read overrides must agree
 * on this.
 */
package kd.data.fsa.model.rpt.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.data.disf.model.impl.BasePropModel;

public class FSAPeriod extends BasePropModel {
    
    private static final long serialVersionUID = -7066421475591956263L;
    
    /**
     * 开始日期
     */
    @JSONField(serialize = false)
    @JsonIgnore
    private Date startDate;
    
    /**
     * 截止日期
     */
    @JSONField(serialize = false)
    @JsonIgnore
    private Date endDate;
    
    public FSAPeriod() {
        super();
    }
    
    /**
     * @param jsonArray
     */
    public FSAPeriod(JSONArray jsonArray) {
        super(jsonArray);
    }
    
    /**
     * @param id
     * @param number
     * @param name
     */
    public FSAPeriod(Object id, String number, Object name) {
        super(id, number, name);
    }
    
    /**
     * @param v
     */
    public FSAPeriod(Object[] v) {
        super(v);
    }
    
    @Override
    protected void fetchValueFromDynamicObject(DynamicObject sourceDynamicObject) {
        // The start date comes from a field named "beginDate", not "startDate".
        this.startDate = getDate(sourceDynamicObject, "beginDate");
        this.endDate = getDate(sourceDynamicObject, "endDate");
    }
    
    @JSONField(serialize = false)
    @JsonIgnore
    @Override
    protected int getArraySize() {
        // A fixed total rather than the parent size plus two, so it matches the slots written
        // below only while the parent uses three; a change in the parent's size needs this number
        // changed too.
        return 5;
    }
    
    @Override
    protected Object[] appendSerializedArray(Object[] targetArray) {
        super.appendSerializedArray(targetArray);
        // With a parent size of 3, the start date goes at index 3 and the end date at index 4, the
        // last of the five slots.
        int i = super.getArraySize();
        targetArray[i++] = this.startDate;
        targetArray[i] = this.endDate;
        return targetArray;
    }
    
    @Override
    protected void updateValueArray(Object[] v) {
        super.updateValueArray(v);
        int i = super.getArraySize();
        // Same indices and order as appendSerializedArray.
        this.startDate = getDate(v, i++);
        this.endDate = getDate(v, i);
    }
    
    /**
     * @return the startDate
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public Date getStartDate() {
        return startDate;
    }
    
    /**
     * @param startDate the startDate to set
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
    
    /**
     * @return the endDate
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public Date getEndDate() {
        return endDate;
    }
    
    /**
     * @param endDate the endDate to set
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
    
}
