package kd.bos.schedule.api;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Stand-in for the host platform's schedule manager: enabling or disabling a schedule or a job sets
 * the status of its row ("1" enabled, "0" disabled), which the job DAO reads back.
 */
public class ScheduleManager {

    public void enableSchedule(String scheduleId) {
        setStatus("sch_schedule", scheduleId, "1");
    }

    public void disableSchedule(String scheduleId) {
        setStatus("sch_schedule", scheduleId, "0");
    }

    public void enableJob(String jobId) {
        setStatus("sch_job", jobId, "1");
    }

    public void disableJob(String jobId) {
        setStatus("sch_job", jobId, "0");
    }

    private static void setStatus(String entityName, String id, String status) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(id, entityName);
        if (row != null) {
            row.set("status", status);
            SaveServiceHelper.update(row);
        }
    }
}
