package kd.data.disf.task;

import kd.data.disf.enums.WorkTaskExecutionStatusEnum;

/**
 * Replacement of the data framework's result of one step of a strive task.
 */
public interface IWorkTaskSetpResult {

    int getProcessedCount();

    WorkTaskExecutionStatusEnum getStatus();
}
