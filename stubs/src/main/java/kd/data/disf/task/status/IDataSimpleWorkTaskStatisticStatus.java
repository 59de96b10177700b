package kd.data.disf.task.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONAware;

import java.io.Serializable;
import java.util.Arrays;

import kd.data.disf.event.IWorkTaskStatusEvent;

/**
 * Replacement of the data framework's task status with record counts. The counts are, by index:
 * 0 fetched, 1 processed, 2 skipped with errors, 3 statistic points reached, 4 saved. Its JSON form
 * is an array whose first element names this class, the form its (JSONArray) constructor reads:
 * [class, taskKey, version, totalPoints, [counts], message, error, ended].
 */
public class IDataSimpleWorkTaskStatisticStatus implements IWorkTaskStatusEvent, JSONAware {

    private static final long serialVersionUID = 1L;

    private final Serializable taskKey;
    private final Serializable version;
    private int totalStatisticsPoints;
    private final long[] taskProcRecStatistics = new long[5];
    private String statusMessage;
    private boolean error;
    private boolean ended;
    private boolean needMergeStatus = true;

    public IDataSimpleWorkTaskStatisticStatus(Serializable taskKey, Serializable version, int totalStatisticsPoints) {
        this.taskKey = taskKey;
        this.version = version;
        this.totalStatisticsPoints = totalStatisticsPoints;
    }

    public IDataSimpleWorkTaskStatisticStatus(JSONArray array) {
        this((Serializable) array.get(1), (Serializable) array.get(2), array.getIntValue(3));
        JSONArray counts = array.getJSONArray(4);
        for (int i = 0; i < taskProcRecStatistics.length && i < counts.size(); i++) {
            taskProcRecStatistics[i] = counts.getLongValue(i);
        }
        statusMessage = array.getString(5);
        error = array.getBooleanValue(6);
        ended = array.getBooleanValue(7);
    }

    public IDataSimpleWorkTaskStatisticStatus copy() {
        IDataSimpleWorkTaskStatisticStatus copy = new IDataSimpleWorkTaskStatisticStatus(taskKey, version, totalStatisticsPoints);
        System.arraycopy(taskProcRecStatistics, 0, copy.taskProcRecStatistics, 0, taskProcRecStatistics.length);
        copy.statusMessage = statusMessage;
        copy.error = error;
        copy.ended = ended;
        copy.needMergeStatus = needMergeStatus;
        return copy;
    }

    /** Adds the counts of one step; a step with records reaches one more statistic point. */
    public void updateTaskStatistics(int fetchDataCnt, int processDataCnt, int skipErrorDataCnt, int totalStatisticsPoints) {
        taskProcRecStatistics[0] += fetchDataCnt;
        taskProcRecStatistics[1] += processDataCnt;
        taskProcRecStatistics[2] += skipErrorDataCnt;
        if (fetchDataCnt + processDataCnt + skipErrorDataCnt > 0) {
            taskProcRecStatistics[3]++;
        }
        this.totalStatisticsPoints = totalStatisticsPoints;
    }

    public long[] getTaskProcRecStatistics() {
        return taskProcRecStatistics;
    }

    @Override
    public void mergeStatus(IWorkTaskStatusEvent other) {
        if (other instanceof IDataSimpleWorkTaskStatisticStatus) {
            IDataSimpleWorkTaskStatisticStatus status = (IDataSimpleWorkTaskStatisticStatus) other;
            for (int i = 0; i < taskProcRecStatistics.length; i++) {
                taskProcRecStatistics[i] += status.taskProcRecStatistics[i];
            }
            totalStatisticsPoints = Math.max(totalStatisticsPoints, status.totalStatisticsPoints);
            statusMessage = status.statusMessage != null ? status.statusMessage : statusMessage;
            error |= status.error;
            ended |= status.ended;
        }
    }

    @Override
    public Object getTaskKey() {
        return taskKey;
    }

    public Serializable getVersion() {
        return version;
    }

    @Override
    public boolean isNeedMergeStatus() {
        return needMergeStatus;
    }

    @Override
    public void setNeedMergeStatus(boolean needMergeStatus) {
        this.needMergeStatus = needMergeStatus;
    }

    @Override
    public void updateStatusMessage(String message) {
        this.statusMessage = message;
        this.error = false;
    }

    @Override
    public void errorUpdateStatus(String message) {
        this.statusMessage = message;
        this.error = true;
    }

    @Override
    public void updateTaskEndStatus(boolean ended) {
        this.ended = ended;
    }

    public boolean isError() {
        return error;
    }

    public boolean isEnded() {
        return ended;
    }

    @Override
    public String toJSONString() {
        return JSON.toJSONString(Arrays.asList(getClass().getName(), taskKey, version, totalStatisticsPoints, taskProcRecStatistics,
                statusMessage, error, ended));
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
