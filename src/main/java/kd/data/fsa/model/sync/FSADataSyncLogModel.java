/*
 * Log record for one data sync task, handed to the work task framework through IWorkTaskTransLog
 * with a Long id. It carries the org, report type, mapping source type, task type and sync
 * parameter id, plus a distributed lock and an operate token that live only in memory. It declares
 * that no lock is needed and supplies no lock key.
 */
package kd.data.fsa.model.sync;

import kd.bos.dlock.DLock;
import kd.data.disf.task.IWorkTaskTransLog;
import kd.data.fsa.common.enums.FSADataSyncTaskTypeEnum;
import kd.data.fsa.common.enums.FSARptDataMappingSrcTypeEnum;
import kd.data.fsa.common.enums.FSAStandardReportTypeEnum;

public class FSADataSyncLogModel implements IWorkTaskTransLog<Long>{

	private static final long serialVersionUID = 7864231506080949124L;
	private Long id;
	private Long orgId;
	private FSAStandardReportTypeEnum reportType;
	private FSARptDataMappingSrcTypeEnum mappingSrcType ;
	private FSADataSyncTaskTypeEnum taskType;
	/**
	 * Transient like taskOperateToken: neither is serialized, so a deserialized copy has a null
	 * lock and a token of 0.
	 */
	private transient DLock dlock;
	private transient long taskOperateToken;
	
	
	
	private Long syncParamId;
	
	@Override
	public Long getId() {
		return this.id;
	}

	  /**
     * 日志-数据请求加锁的key
     */
	@Override
	public String getLockKey(){
		// Returns null, consistent with isNeedRequestLock returning false, so no lock key is
		// supplied for this log.
		return null;
	}

	/**
	 * 是否需要申请锁
	 * @return false，不需要申请锁
	 */
	@Override
	public boolean isNeedRequestLock() {
		return false;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	public DLock getDlock() {
		return dlock;
	}
	public void setDlock(DLock lock) {
		this.dlock = lock;
	}
	public Long getOrgId() {
		return orgId;
	}
	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}
	public FSAStandardReportTypeEnum getReportType() {
		return reportType;
	}
	public void setReportType(FSAStandardReportTypeEnum reportType) {
		this.reportType = reportType;
	}
	public FSARptDataMappingSrcTypeEnum getMappingSrcType() {
		return mappingSrcType;
	}
	public void setMappingSrcType(FSARptDataMappingSrcTypeEnum mappingSrcType) {
		this.mappingSrcType = mappingSrcType;
	}
	
	public FSADataSyncTaskTypeEnum getTaskType() {
		return taskType;
	}
	public void setTaskType(FSADataSyncTaskTypeEnum taskType) {
		this.taskType = taskType;
	}
	public long getTaskOperateToken() {
		return taskOperateToken;
	}
	public void setTaskOperateToken(long taskOperateToken) {
		this.taskOperateToken = taskOperateToken;
	}
	public Long getSyncParamId() {
		return syncParamId;
	}
	public void setSyncParamId(Long syncParamId) {
		this.syncParamId = syncParamId;
	}
	

	
	
	
}
