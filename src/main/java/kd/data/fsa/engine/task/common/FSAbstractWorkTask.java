/*
 * Base for work tasks that report status to the per-account FSAWorkTaskStatusConsumer and carry an
 * optional version. The status event is built lazily on first request from the task key, the
 * version and calcTaskTotalStatisticsPoints(), and is then reused until replaced through the
 * setter.
 */
package kd.data.fsa.engine.task.common;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import kd.data.disf.event.IWorkTaskStatusEvent;
import kd.data.disf.listener.IExceptionListener;
import kd.data.disf.task.IDataAbstractWorkTask;
import kd.data.disf.task.TaskGroupCondition;
import kd.data.disf.task.status.IDataSimpleWorkTaskStatisticStatus;
import kd.data.disf.task.status.IDataWorkTaskStatusMgr;
import kd.data.fsa.engine.task.status.FSAWorkTaskStatusConsumer;

/***
 * <p>Title:FSAbstractWorkTask.java</p >
 * <p>Description: 通用抽象工作任务</p >
 */
public abstract class FSAbstractWorkTask<T> extends IDataAbstractWorkTask<T> {
    protected IWorkTaskStatusEvent workTaskStatusEvent;
    protected Serializable version;

    protected FSAbstractWorkTask(Serializable taskKey, IExceptionListener exceptionCallBack, TaskGroupCondition taskGroupCondition) {
        super(taskKey, exceptionCallBack, taskGroupCondition);
    }

    protected FSAbstractWorkTask(Serializable taskKey, IExceptionListener exceptionCallBack) {
        super(taskKey, exceptionCallBack);
    }

    protected FSAbstractWorkTask(Serializable taskKey) {
        super(taskKey);
    }

    /**
     * Only this constructor sets the version; the others leave it null unless setVersion is
     * called.
     */
    protected FSAbstractWorkTask(Serializable taskKey, Serializable version) {
        super(taskKey);
        this.version = version;
    }

    /**
     * Resolved on each call, so the manager follows the account of the current request.
     */
    protected IDataWorkTaskStatusMgr getWorkTaskStatusMgr() {
        return FSAWorkTaskStatusConsumer.getInstance();
    }

    public IWorkTaskStatusEvent getWorkTaskStatusEvent() {
        // The version is read only when the event is first created, so setVersion after that does
        // not change the cached event.
        if (workTaskStatusEvent == null) {
            workTaskStatusEvent = new IDataSimpleWorkTaskStatisticStatus(getTaskKey(), version, calcTaskTotalStatisticsPoints());
        }
        return workTaskStatusEvent;
    }

    public void setWorkTaskStatusEvent(IWorkTaskStatusEvent workTaskStatusEvent) {
        this.workTaskStatusEvent = workTaskStatusEvent;
    }

    /**
     * Kept out of both fastjson and Jackson JSON output.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public Serializable getVersion() {
        return version;
    }

    public void setVersion(Serializable version) {
        this.version = version;
    }
}
