/*
 * Serializable record of a sync task: its id, the id of the sync parameters it runs with, and its
 * current status as an FSASyncLogStatusEnum, with plain getters and setters and no logic.
 */
package kd.data.fsa.model.sync;

import java.io.Serializable;

import kd.data.fsa.common.enums.FSASyncLogStatusEnum;

public class FSADataSyncTaskModel implements Serializable{

	private static final long serialVersionUID = 4464047996461515757L;
	
	private Long id;
	private Long syncParamId;
	private FSASyncLogStatusEnum status;
	
	
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSyncParamId() {
		return syncParamId;
	}

	public void setSyncParamId(Long syncParamId) {
		this.syncParamId = syncParamId;
	}

	public FSASyncLogStatusEnum getStatus() {
		return status;
	}

	public void setStatus(FSASyncLogStatusEnum status) {
		this.status = status;
	}
	
	
}
