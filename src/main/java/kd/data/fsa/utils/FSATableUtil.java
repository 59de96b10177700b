/*
 * Creates or drops a table by recording a sync task for it and then running the matching work task
 * synchronously; success is reported as a boolean.
 */
package kd.data.fsa.utils;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.data.disf.model.impl.IDataMapEntry;
import kd.data.disf.task.IDataAbstractWorkTask;
import kd.data.fsa.common.enums.FSASyncLogStatusEnum;
import kd.data.fsa.common.enums.FSAWorkTaskTypeEnum;
import kd.data.fsa.engine.task.FSAWorkTaskFactory;
import kd.data.fsa.engine.task.FSAWorkTaskMeta;

/**
 * 数据表操作的工具类
 */
public class FSATableUtil {

    private static final Log logger = LogFactory.getLog(FSATableUtil.class);

    /**
     * 创建或删除表
     *
     * @param dataSyncParamId 同步数据参数id
     * @param tableEnum       操作类型
     * @param tableNumber     指定的建表编码
     * @param tableName       表名称
     * @param reCreate        创建表的时候是否需要将表删除，true为删除 false为不删
     * @return boolean，成功返回true,失败返回false
     */
    public static boolean createOrDropTable(Long dataSyncParamId,
                                            FSAWorkTaskTypeEnum tableEnum,
                                            String tableNumber,
                                            String tableName,

                                            boolean reCreate) {
        // Any other task type, a null or zero param id, or a blank table number returns false
        // without creating a task.
        if ((tableEnum == FSAWorkTaskTypeEnum.Create_Table_Task || tableEnum == FSAWorkTaskTypeEnum.Drop_Table_Task)
            && dataSyncParamId != null && dataSyncParamId != 0 && !StringUtils.isBlank(tableNumber)) {
            // The table number is lower-cased before both the drop and the create, so both work
            // tasks see the same table number.
            tableNumber = tableNumber.toLowerCase();
            // For a rebuild, the drop recurses with reCreate false, so it runs once and cannot
            // recurse again; a failed drop stops the create.
            if (reCreate) {
                //删除表
                boolean dropTableResult =
                    createOrDropTable(dataSyncParamId, FSAWorkTaskTypeEnum.Drop_Table_Task, tableNumber, tableName, false);
                if (!dropTableResult) {

                    //删除表失败
                    return false;
                }
            }
            //插入同步任务
            Long taskId = FSASyncTaskLogHelper.createSyncTask(dataSyncParamId, null, tableEnum);
            if (taskId == null) {
                return false;
            }
            FSAWorkTaskMeta taskMeta = new FSAWorkTaskMeta(dataSyncParamId.toString(), taskId, dataSyncParamId, tableEnum, true, tableNumber, tableName);
            try {
                // The work task runs in the current thread through call(); only a non-null result
                // keyed SUCCESS counts as success.
                IDataAbstractWorkTask<IDataMapEntry<FSASyncLogStatusEnum, String>> workTask = FSAWorkTaskFactory.createFSAWorkTask(tableEnum.getValue(), taskMeta, true);
                IDataMapEntry<FSASyncLogStatusEnum, String> result = workTask.call();
                return result != null && result.getKey() == FSASyncLogStatusEnum.SUCCESS;
            } catch (Exception e) {
                // The exception is logged with the operation name and rethrown, so callers see
                // such failures as exceptions, not as false.
                logger.error((tableEnum == FSAWorkTaskTypeEnum.Create_Table_Task ? "创建" : "删除") + "表的同步任务提交异常", e);
                throw e;
            }
        }
        return false;
    }
}
