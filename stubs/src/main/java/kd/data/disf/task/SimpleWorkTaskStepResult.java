package kd.data.disf.task;

import kd.data.disf.enums.WorkTaskExecutionStatusEnum;

/**
 * Replacement of the data framework's step result: how many records the step processed, and how it
 * ended.
 */
public class SimpleWorkTaskStepResult implements IWorkTaskSetpResult {

    private final int processedCount;
    private final WorkTaskExecutionStatusEnum status;

    public SimpleWorkTaskStepResult(int processedCount, WorkTaskExecutionStatusEnum status) {
        this.processedCount = processedCount;
        this.status = status;
    }

    @Override
    public int getProcessedCount() {
        return processedCount;
    }

    @Override
    public WorkTaskExecutionStatusEnum getStatus() {
        return status;
    }
}
