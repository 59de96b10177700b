/*
 * Carries one row of mapped report data, identified by organization, period, source item, mapping
 * source type and account book type. It writes those values into a dynamic object on top of
 * whatever the base property model writes. Subclasses add their amount columns by calling this
 * write first and then setting their own properties on the object it returns.
 */
package kd.data.fsa.model.rpt.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.data.disf.model.impl.BasePropModel;
import kd.data.fsa.common.enums.FSARptDataMappingSrcTypeEnum;

public class FSABaseRptModel extends BasePropModel {
	
	private static final long serialVersionUID = 4863946017511715221L;
	private Long orgId;
	private Long periodId;
	private Long srcItemId;
	private FSARptDataMappingSrcTypeEnum mappingSrcType;
	private Long acctBookTypeId;
	
	@Override
	public DynamicObject writeValueIntoDynamicObject(DynamicObject sourceDynamicObject) {
		// The ids are set on the object the parent returns.
		DynamicObject dynamicObject = super.writeValueIntoDynamicObject(sourceDynamicObject);
		
		// The target's type must declare org, period, srcitem, mappingsrctype and acctbooktype
		// properties.
		DynamicObjectType dynamicObjectType = dynamicObject.getDynamicObjectType();
		dynamicObjectType.getProperty("org").setValueFast(dynamicObject, orgId);
		dynamicObjectType.getProperty("period").setValueFast(dynamicObject, periodId);
		dynamicObjectType.getProperty("srcitem").setValueFast(dynamicObject, srcItemId);
		// The mapping source type is stored as its code string, so it must be set before writing.
		dynamicObjectType.getProperty("mappingsrctype").setValueFast(dynamicObject, mappingSrcType.getCodeString());
		dynamicObjectType.getProperty("acctbooktype").setValueFast(dynamicObject, acctBookTypeId);
		
		return dynamicObject;
	}
	
	/**
	 * Only the five row values are set here; the base model's own values come from its no-argument
	 * constructor.
	 */
	public FSABaseRptModel(Long orgId, Long periodId, Long srcItemId, FSARptDataMappingSrcTypeEnum mappingSrcType, Long acctBookTypeId) {
		super();
		this.orgId = orgId;
		this.periodId = periodId;
		this.srcItemId = srcItemId;
		this.mappingSrcType = mappingSrcType;
		this.acctBookTypeId = acctBookTypeId;
	}
	
	/**
	 * @return the orgId
	 */
	public Long getOrgId() {
		return orgId;
	}
	
	/**
	 * @param orgId the orgId to set
	 */
	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}
	
	/**
	 * @return the periodId
	 */
	public Long getPeriodId() {
		return periodId;
	}
	
	/**
	 * @param periodId the periodId to set
	 */
	public void setPeriodId(Long periodId) {
		this.periodId = periodId;
	}
	
	/**
	 * @return the srcItemId
	 */
	public Long getSrcItemId() {
		return srcItemId;
	}
	
	/**
	 * @param srcItemId the srcItemId to set
	 */
	public void setSrcItemId(Long srcItemId) {
		this.srcItemId = srcItemId;
	}
	
	/**
	 * @return the mappingSrcType
	 */
	public FSARptDataMappingSrcTypeEnum getMappingSrcType() {
		return mappingSrcType;
	}
	
	/**
	 * @param mappingSrcType the mappingSrcType to set
	 */
	public void setMappingSrcType(FSARptDataMappingSrcTypeEnum mappingSrcType) {
		this.mappingSrcType = mappingSrcType;
	}
	
	/**
	 * @return the acctBookTypeId
	 */
	public Long getAcctBookTypeId() {
		return acctBookTypeId;
	}
	
	/**
	 * @param acctBookTypeId the acctBookTypeId to set
	 */
	public void setAcctBookTypeId(Long acctBookTypeId) {
		this.acctBookTypeId = acctBookTypeId;
	}
	
}
