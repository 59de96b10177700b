package kd.bos.schedule.server;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.RouteMode;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * Stand-in for the host platform's schedule service: its object factory gives the job DAO, which
 * reads jobs from the sch_job rows.
 */
public class ScheduleService {

    private static final ScheduleService INSTANCE = new ScheduleService();

    private final ObjectFactory objectFactory = new ObjectFactory();

    public static ScheduleService getInstance() {
        return INSTANCE;
    }

    public ObjectFactory getObjectFactory() {
        return objectFactory;
    }

    public static class ObjectFactory {

        private final JobDao jobDao = new JobDao();

        public JobDao getJobDao() {
            return jobDao;
        }
    }

    public static class JobDao {

        /**
         * The job of this id, or null: enabled when its status is "1", random routing unless the
         * row names a mode, params from the row's JSON object.
         */
        public JobInfo get(String jobId) {
            DynamicObject row = BusinessDataServiceHelper.loadSingle(jobId, "sch_job");
            if (row == null) {
                return null;
            }
            String routeMode = row.getString("routemode");
            String params = row.getString("params");
            return new JobInfo(jobId, row.getString("name"), row.getString("appid"), "1".equals(row.getString("status")),
                    row.getInt("retrytime"), StringUtils.isEmpty(routeMode) ? RouteMode.RAMDOM : RouteMode.valueOf(routeMode),
                    StringUtils.isEmpty(params) ? new HashMap<>() : JSON.parseObject(params));
        }
    }
}
