/*
 * Maps one dimension member of a sync task filter to and from a DynamicObject row. The inherited
 * slots hold the member id (v1), number (v2) and name (v3), plus an extra long number.
 */
package kd.data.fsa.model.sync;

import kd.bos.dataentity.entity.DynamicObject;
import kd.data.disf.model.impl.IDataBaseModel;

public class FSADataSyncTaskMemberModel extends IDataBaseModel<Long, String, String>{
	
	private String longNumber;
	
	public FSADataSyncTaskMemberModel() {
		super();
	}

	/**
	 * Leaves the member id and long number null.
	 */
	public FSADataSyncTaskMemberModel(String name, String number) { 
		super();
		this.v3 = name;
		this.v2 = number;
	}
	
	public FSADataSyncTaskMemberModel(String name, String number,Long numberId, String longNumber) { 
		super();
		this.v3 = name;
		this.v2 = number;
		this.v1 = numberId;
		this.longNumber = longNumber;
	}

	/**
	 * The name sits in v3 and the id in v1, unlike FSADataSyncTaskDimFilterModel, where v1 holds
	 * the name.
	 */
	public void setName(String name) {
		this.v3 = name;
	}

	public void setNumber(String number) {
		this.v2 = number;
	}

	public String getNumber() {
		return v2;
	}

	public String getName() {
		return v3;
	}

	public Long getNumberId() {
		return v1;
	}

	public void setNumberId(Long numberId) {
		this.v1 = numberId;
	}
	
	
	
	public String getLongNumber() {
		return longNumber;
	}

	public void setLongNumber(String longNumber) {
		this.longNumber = longNumber;
	}

	protected void fetchBaseValueFromDynamicObject(DynamicObject sourceDynamicObject) {
		this.v1 = getLong(sourceDynamicObject, "memberid");
		this.v2 = getString(sourceDynamicObject, "membernumber");
		this.v3 = getString(sourceDynamicObject, "membername");
		
	}
	
	/**
	 * Only the long number is read here; id, number and name come from
	 * fetchBaseValueFromDynamicObject, and writeValueIntoDynamicObject writes all four back under
	 * the same field names.
	 */
	protected void fetchValueFromDynamicObject(DynamicObject sourceDynamicObject) {
		this.longNumber = getString(sourceDynamicObject, "memberlongnumber");
	}
	
	@Override
	public DynamicObject writeValueIntoDynamicObject(DynamicObject sourceDynamicObject) {
		sourceDynamicObject = super.writeValueIntoDynamicObject(sourceDynamicObject);
		sourceDynamicObject.set("memberid",v1);
		sourceDynamicObject.set("membernumber",v2 );
		sourceDynamicObject.set("membername",v3 );
		sourceDynamicObject.set("memberlongnumber",longNumber );
		return sourceDynamicObject;
	}
	
	
	
	
}
