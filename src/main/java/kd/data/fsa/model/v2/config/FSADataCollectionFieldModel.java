/*
 * Extends BaseInfoField with a main-field flag and a map of custom parameters, stored as two slots
 * after the base slots in the positional array, in the order getArraySize, appendSerializedArray
 * and updateValueArray share.
 */
package kd.data.fsa.model.v2.config;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

import kd.data.disf.utils.IDataValueUtil;
import kd.data.driver.datasource.common.BaseInfoField;

public class FSADataCollectionFieldModel extends BaseInfoField
{
    private static final long serialVersionUID = -294705227752699005L;
    @JSONField(serialize = false)
    @JsonIgnore
    protected Boolean mainField;

    /**
     * Unlike mainField, the field itself carries no JSON exclusion annotations; only its getter
     * does.
     */
    protected Map<String, Object> customParams;

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    protected int getArraySize()
    {
        return super.getArraySize() + 2;
    }

    @Override
    protected Object[] appendSerializedArray(Object[] targetArray)
    {
        super.appendSerializedArray(targetArray);
        int idx = super.getArraySize();
        targetArray[idx++] = this.mainField;
        targetArray[idx] = this.customParams;
        return targetArray;

    }

    @Override
    protected void updateValueArray(Object[] v)
    {
        super.updateValueArray(v);
        int idx = super.getArraySize();
        // Slot N holds the flag; getBoolean yields FALSE for a null or unrecognised value, so
        // mainField is never null after an array update.
        this.mainField = getBoolean(v, idx++);
        // Slot N+1 is turned into the map by IDataValueUtil.parseMap.
        this.customParams = IDataValueUtil.parseMap(v, idx);

    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Boolean getMainField()
    {
        return mainField;
    }

    public void setMainField(Boolean mainField)
    {
        this.mainField = mainField;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Map<String, Object> getCustomParams()
    {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams)
    {
        this.customParams = customParams;
    }
}
