/*
 * Groups the parameters for a sync task: a source type, the list of dimension filter models, and a
 * model number, all held as plain fields.
 */
package kd.data.fsa.model.sync;

import java.util.List;

public class FSADataSyncTaskParamModel {
	
	private String soureType;
	
	private List<FSADataSyncTaskDimFilterModel> dimFilter;
	
	private String modelNumber;
	
	
	
	public FSADataSyncTaskParamModel() {
		super();
	}

	/**
	 * Leaves modelNumber null; the filter list is kept as the same reference the caller passed,
	 * not a copy.
	 */
	public FSADataSyncTaskParamModel(String sourceType, List<FSADataSyncTaskDimFilterModel> dimFilter) {
		super();
		this.soureType = sourceType;
		this.dimFilter = dimFilter;
	}

	public void setSoureType(String soureType) {
		this.soureType = soureType;
	}

	public void setDimFilter(List<FSADataSyncTaskDimFilterModel> dimFilter) {
		this.dimFilter = dimFilter;
	}

	public String getSoureType() {
		return soureType;
	}

	public List<FSADataSyncTaskDimFilterModel> getDimFilter() {
		return dimFilter;
	}

	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}

	public String getModelNumber() {
		return this.modelNumber;
	}
	
	
}
