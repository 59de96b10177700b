/*
 * Holds the opening and closing balances for one mapped report row. The balances are written into
 * the "beginvalue" and "endvalue" properties after the parent has written the row's ids.
 */
package kd.data.fsa.model.rpt.config;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.data.fsa.common.enums.FSARptDataMappingSrcTypeEnum;

public class FSARptBalanceModel extends FSABaseRptModel {

	private static final long serialVersionUID = -6617325817310263433L;
	
	BigDecimal beginValue;
	BigDecimal endValue;

	/**
	 * The account book type id comes last here but is passed to the parent as its fifth argument.
	 */
	public FSARptBalanceModel(Long orgId, Long periodId, Long srcItemId, FSARptDataMappingSrcTypeEnum mappingSrcType, BigDecimal beginValue, BigDecimal endValue,
			Long acctBookTypeId) {
		super(orgId, periodId, srcItemId, mappingSrcType, acctBookTypeId);
		this.beginValue = beginValue;
		this.endValue = endValue ; 
	} 
	
	@Override
	public DynamicObject writeValueIntoDynamicObject(DynamicObject sourceDynamicObject) {
		// The parent's write must come first: it supplies the object and sets the row's ids before
		// the two balances are added.
		DynamicObject dynamicObject = super.writeValueIntoDynamicObject(sourceDynamicObject);
		
		DynamicObjectType dynamicObjectType = dynamicObject.getDynamicObjectType();
		dynamicObjectType.getProperty("beginvalue").setValueFast(dynamicObject, this.beginValue );
		dynamicObjectType.getProperty("endvalue").setValueFast(dynamicObject, this.endValue);
		
		return dynamicObject;
	}
	
	/**
	 * @return the beginValue
	 */
	public BigDecimal getBeginValue() {
		return beginValue;
	}
	
	/**
	 * @param beginValue the beginValue to set
	 */
	public void setBeginValue(BigDecimal beginValue) {
		this.beginValue = beginValue;
	}
	
	/**
	 * @return the endValue
	 */
	public BigDecimal getEndValue() {
		return endValue;
	}
	
	/**
	 * @param endValue the endValue to set
	 */
	public void setEndValue(BigDecimal endValue) {
		this.endValue = endValue;
	}
	
}
