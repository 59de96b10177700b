package kd.bos.schedule.api;

import java.util.Map;

/**
 * Stand-in for the host platform's job information: what a job row holds (read by the job DAO)
 * and the settings of one dispatch.
 */
public class JobInfo implements Cloneable {

    private final String id;
    private final String name;
    private String appId;
    private final boolean enable;
    private final int retryTime;
    private final RouteMode routeMode;
    private final Map<String, Object> params;
    private String scheduleId;
    private ScheduleMsgInfo scheduleMsgInfo;
    private long groupId;
    private JobType jobType;
    private int executeTime;
    private ShardingParam shardingParam;
    private int shareIndex;

    public JobInfo(String id, String name, String appId, boolean enable, int retryTime, RouteMode routeMode,
            Map<String, Object> params) {
        this.id = id;
        this.name = name;
        this.appId = appId;
        this.enable = enable;
        this.retryTime = retryTime;
        this.routeMode = routeMode;
        this.params = params;
    }

    /** A copy of the settings as they are now. */
    public JobInfo copy() {
        try {
            return (JobInfo) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isEnable() {
        return enable;
    }

    public int getRetryTime() {
        return retryTime;
    }

    public RouteMode getRouteMode() {
        return routeMode;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setScheduleMsgInfo(ScheduleMsgInfo scheduleMsgInfo) {
        this.scheduleMsgInfo = scheduleMsgInfo;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setJobType(JobType jobType) {
        this.jobType = jobType;
    }

    public void setExecuteTime(int executeTime) {
        this.executeTime = executeTime;
    }

    public ShardingParam getShardingParam() {
        return shardingParam;
    }

    public void setShardingParam(ShardingParam shardingParam) {
        this.shardingParam = shardingParam;
    }

    public int getShareIndex() {
        return shareIndex;
    }

    public void setShareIndex(int shareIndex) {
        this.shareIndex = shareIndex;
    }
}
