/*
 * Typed IDataBaseModel whose three slots are a Long, a task type enum and a report type enum,
 * adding no members of its own.
 */
package kd.data.fsa.model.sync;

import kd.data.disf.model.impl.IDataBaseModel;
import kd.data.fsa.common.enums.FSADataSyncTaskTypeEnum;
import kd.data.fsa.common.enums.FSAStandardReportTypeEnum;

public class FSARptDataSyncLogModel extends IDataBaseModel<Long, FSADataSyncTaskTypeEnum, FSAStandardReportTypeEnum>{
	 
}
