/*
 * Deletes previously written report facts for one entity. doTaskJob looks up the entity metadata
 * by name and hands it, with the delete token, to FSABusinessServiceHelper.deleteReportFacts. run
 * just calls doTaskJob, and the result is always null.
 */
package kd.data.fsa.engine.task;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.util.StringUtils;
import kd.data.disf.task.IDataAbstractWorkTask;
import kd.data.fsa.utils.FSABusinessServiceHelper;

@Deprecated
public class FSASyncDataProcessWorkTask extends IDataAbstractWorkTask<Object> {
	private String entityName;
	private long deleteToken;

	public FSASyncDataProcessWorkTask() {
		super(FSASyncDataProcessWorkTask.class.getSimpleName());
	}

	public FSASyncDataProcessWorkTask(String entityName, long deleteToken) {
		this();
		this.entityName = entityName;
		this.deleteToken = deleteToken;
	}

	public void run() {
		doTaskJob();
	}

	@Override
	protected Object doTaskJob() {
		// Nothing is deleted unless a name is set and the token is nonzero, so a task built with
		// the no-argument constructor does nothing until both setters are used.
		if (StringUtils.isNotEmpty(entityName) && (deleteToken != 0)) {
			MainEntityType entityType = EntityMetadataCache.getDataEntityType(this.entityName);
			FSABusinessServiceHelper fsaBI = new FSABusinessServiceHelper();
			fsaBI.deleteReportFacts(entityType, deleteToken); // 批量删除数据
		}
		return null;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public long getDeleteToken() {
		return deleteToken;
	}

	public void setDeleteToken(long deleteToken) {
		this.deleteToken = deleteToken;
	}

}
