/*
 * Holds the curValue and yearValue amounts for one mapped cash flow row. They are written into the
 * "curvalue" and "yearvalue" properties after the parent has written the row's ids.
 */
package kd.data.fsa.model.rpt.config;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.data.fsa.common.enums.FSARptDataMappingSrcTypeEnum;

/**
 * 现金流量数据模型
 **/
public class FSARptCashFlowModel extends FSABaseRptModel {
	
	private static final long serialVersionUID = -5538889626388195336L;
	
	BigDecimal curValue;
	BigDecimal yearValue;
	
	public FSARptCashFlowModel(Long orgId, Long periodId, Long srcItemId, FSARptDataMappingSrcTypeEnum mappingSrcType, BigDecimal curValue, BigDecimal yearValue,
			Long acctBookTypeId) {
		// The account book type id comes last here but is passed to the parent as its fifth
		// argument.
		super(orgId, periodId, srcItemId, mappingSrcType, acctBookTypeId);
		this.curValue = curValue;
		this.yearValue = yearValue;
	}
	
	@Override
	public DynamicObject writeValueIntoDynamicObject(DynamicObject sourceDynamicObject) {
		// The parent's write must come first: it supplies the object and sets the row's ids before
		// the two amounts are added.
		DynamicObject dynamicObject = super.writeValueIntoDynamicObject(sourceDynamicObject);
		
		DynamicObjectType dynamicObjectType = dynamicObject.getDynamicObjectType();
		dynamicObjectType.getProperty("curvalue").setValueFast(dynamicObject, this.curValue);
		dynamicObjectType.getProperty("yearvalue").setValueFast(dynamicObject, this.yearValue);
		return dynamicObject;
	}
	
	/**
	 * @return the curValue
	 */
	public BigDecimal getCurValue() {
		return curValue;
	}
	
	/**
	 * @param curValue the curValue to set
	 */
	public void setCurValue(BigDecimal curValue) {
		this.curValue = curValue;
	}
	
	/**
	 * @return the yearValue
	 */
	public BigDecimal getYearValue() {
		return yearValue;
	}
	
	/**
	 * @param yearValue the yearValue to set
	 */
	public void setYearValue(BigDecimal yearValue) {
		this.yearValue = yearValue;
	}
	
}
