/*
 * Walks a sync task through its helper. A task is created for a sync parameter, and a log is
 * created from a task meta and linked back to it. The task status is then updated, and an
 * execution time is worked out from the log's create and update times.
 */
package kd.data.fsa.utils;

import static kd.data.fsa.TestRows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.data.fsa.common.enums.FSAWorkTaskTypeEnum;
import kd.data.fsa.engine.task.FSAWorkTaskMeta;

public class FSASyncTaskLogHelperTest {

    @Test
    public void taskAndLogAreCreatedStatusUpdatedAndExecutionTimeComputed() {
        Long collection = save("fsa_data_collection");
        // The source type 21 is what later appears as the log's tasktype.
        Long paramId = save("fsa_syncparam", "datacollection", collection, "datasrctype", "21");
        FSAWorkTaskTypeEnum type = FSAWorkTaskTypeEnum.BCM_OLAP_GROUP_Data_Sync_Task;

        Long taskId = FSASyncTaskLogHelper.createSyncTask(paramId, "7", type);
        FSAWorkTaskMeta meta = new FSAWorkTaskMeta("k", taskId, paramId, type, false, null, null);
        DynamicObject log = FSASyncTaskLogHelper.createSyncLog(meta);
        assertNotNull(log);
        // createSyncLog records the saved log's id on the meta.
        assertEquals(log.getPkValue(), meta.getTransLogId());
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(log.getPkValue(), "fsa_rptdata_synclog");
        // The log takes its collection and parameter from the sync parameter row.
        assertEquals(collection, saved.get("datacollection_id"));
        assertEquals(paramId, saved.get("datasyncparam.id"));
        assertEquals("21", saved.getString("tasktype"));

        FSASyncTaskLogHelper.updateTaskStatus(taskId, "1");
        DynamicObject task = BusinessDataServiceHelper.loadSingle(taskId, "fsa_rptdata_synctask");
        assertEquals("1", task.getString("status"));
        // Updating the status also stamps the task's update time.
        assertNotNull(task.getDate("updatetime"));

        // The log's times are set, yet the result is read from the task, so calExecutionTime works
        // from the log tied to the task.
        saved.set("createtime", new Date(1000L));
        saved.set("updatetime", new Date(62234L));
        SaveServiceHelper.update(saved);
        FSASyncTaskLogHelper.calExecutionTime(taskId);
        // 62234 - 1000 = 61234 ms, which is 1 minute 1.234 seconds, written as hours:mm:ss.SSS.
        assertEquals("0:01:01.234", BusinessDataServiceHelper.loadSingle(taskId, "fsa_rptdata_synctask").getString("executiontime"));
    }
}
