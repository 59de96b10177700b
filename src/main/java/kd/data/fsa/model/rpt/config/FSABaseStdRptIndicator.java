/*
 * Extends the calculation indicator with a display formula and a description. They are read from
 * the "displayformular" and "description" fields of a dynamic object after the parent's formula.
 * In the value array both follow the parent's slots in that order, so the size, write and read
 * overrides below must stay in step, and any further subclass must append its slots after them.
 */
package kd.data.fsa.model.rpt.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.dataentity.entity.DynamicObject;

public class FSABaseStdRptIndicator extends FSABaseCalcRptIndicator {

    private static final long serialVersionUID = -2695453300419831544L;
    
    @JSONField(serialize = false)
    @JsonIgnore
    protected String displayFormular;
    
    @JSONField(serialize = false)
    @JsonIgnore
    protected String description;
    
    public FSABaseStdRptIndicator() {
        super();
    }
    
    /**
     * @param jsonArray
     */
    public FSABaseStdRptIndicator(JSONArray jsonArray) {
        super(jsonArray);
    }
    
    /**
     * @param id
     * @param number
     * @param name
     */
    public FSABaseStdRptIndicator(Object id, String number, Object name) {
        super(id, number, name);
    }
    
    /**
     * @param v
     */
    public FSABaseStdRptIndicator(Object[] v) {
        super(v);
    }
    
    @Override
    protected void fetchValueFromDynamicObject(DynamicObject sourceDynamicObject) {
        // Calling the parent first keeps the calculation formula loaded as well.
        super.fetchValueFromDynamicObject(sourceDynamicObject);
        this.displayFormular = getString(sourceDynamicObject, "displayformular"); 
        this.description = getString(sourceDynamicObject, "description"); 
    }
    
    @Override
    protected int getArraySize() {
        // Two slots more than the calculation indicator: display formula, then description.
        return super.getArraySize() + 2;
    }
    
    @Override
    protected Object[] appendSerializedArray(Object[] targetArray) {
        super.appendSerializedArray(targetArray);
        // If the calculation indicator ends at index N-1, the display formula goes at N and the
        // description at N+1.
        int i = super.getArraySize();
        targetArray[i++] = this.displayFormular;
        targetArray[i] = this.description;
        return targetArray;
    }
    
    @Override
    protected void updateValueArray(Object[] v) {
        super.updateValueArray(v);
        int i = super.getArraySize();
        // Reads the two slots in the same order that appendSerializedArray writes them.
        this.displayFormular = getString(v, i++);
        this.description = getString(v, i);
    }
    
    /**
     * @return the displayFormular
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public String getDisplayFormular() {
        return displayFormular;
    }
    
    /**
     * @param displayFormular the displayFormular to set
     */
    public FSABaseStdRptIndicator setDisplayFormular(String displayFormular) {
        // Returns this so that setters can be chained.
        this.displayFormular = displayFormular;
        return this;
    }
    
    /**
     * @return the description
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public String getDescription() {
        return description;
    }
    
    /**
     * @param description the description to set
     */
    public FSABaseStdRptIndicator setDescription(String description) {
        this.description = description;
        return this;
    }
}
