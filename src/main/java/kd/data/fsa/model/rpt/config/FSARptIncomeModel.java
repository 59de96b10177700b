/*
 * Carries a current-period amount and a year amount for one organization, period, source item,
 * mapping source type and account book type. The base class writes the shared identifying fields
 * onto the DynamicObject first, then this class adds the two amounts to that same object.
 */
package kd.data.fsa.model.rpt.config;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.data.fsa.common.enums.FSARptDataMappingSrcTypeEnum;

public class FSARptIncomeModel extends FSABaseRptModel {

    private static final long serialVersionUID = -5465380889489902327L;

    public FSARptIncomeModel(Long orgId, Long periodId, Long srcItemId, FSARptDataMappingSrcTypeEnum mappingSrcType,
            BigDecimal curValue, BigDecimal yearValue, Long acctBookTypeId) {
        super(orgId, periodId, srcItemId, mappingSrcType, acctBookTypeId);
        this.curValue = curValue;
        this.yearValue = yearValue;
    }

    BigDecimal curValue;
    BigDecimal yearValue;

    @Override
    public DynamicObject writeValueIntoDynamicObject(DynamicObject sourceDynamicObject) {
        // The base call must run first because it returns the object to fill. The two amounts then
        // go onto that returned object, so its type must define both the curvalue and yearvalue
        // properties.
        DynamicObject dynamicObject = super.writeValueIntoDynamicObject(sourceDynamicObject);
        DynamicObjectType dynamicObjectType = dynamicObject.getDynamicObjectType();
        dynamicObjectType.getProperty("curvalue").setValueFast(dynamicObject, curValue);
        dynamicObjectType.getProperty("yearvalue").setValueFast(dynamicObject, yearValue);
        return dynamicObject;
    }

    public BigDecimal getCurValue() {
        return curValue;
    }

    public void setCurValue(BigDecimal curValue) {
        this.curValue = curValue;
    }

    public BigDecimal getYearValue() {
        return yearValue;
    }

    public void setYearValue(BigDecimal yearValue) {
        this.yearValue = yearValue;
    }

}
