/*
 * Each batch query gets previousLog, the log returned when the latest record was marked
 * PROCESSING. The tried set also holds records whose lock failed, so a batch with nothing new ends
 * the loop. A step's RuntimeException marks only that record FAILURE.
 */
package kd.data.disf.task;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.data.disf.enums.WorkTaskExecutionStatusEnum;
import kd.data.disf.utils.IDataStringUtil;

/**
 * Replacement of the data framework's strive task: keeps taking batches of waiting records and
 * processing each one (when its lock is had), until a batch brings no record it has not tried in
 * this run. Gives the number of records processed.
 */
public abstract class IDataAbstractStriveWorkTask extends IDataAbstractWorkTask<Long> {

    private static final long serialVersionUID = 1L;

    /** Records taken per batch. */
    protected static final int BATCH_COUNT = 100;

    protected IWorkTaskTransLog taskTransLog;

    protected IDataAbstractStriveWorkTask(String taskKey, IWorkTaskTransLog taskTransLog) {
        super(taskKey);
        this.taskTransLog = taskTransLog;
    }

    protected abstract List<Object> queryWaitingJobLogRecords(IWorkTaskTransLog previousLog, int batchCnt);

    protected abstract IWorkTaskTransLog convertToWorkTaskTransLog(Object srcObj);

    protected abstract boolean requestTransLogLock(IWorkTaskTransLog transLog);

    protected abstract IWorkTaskSetpResult processTaskStep(IWorkTaskTransLog transLog);

    protected abstract void processTaskStepResult(IWorkTaskTransLog transLog, IWorkTaskSetpResult stepResult, Throwable exception);

    protected abstract IWorkTaskTransLog updateTaskTransLogStatus(IWorkTaskTransLog transLog, WorkTaskExecutionStatusEnum status,
            String msg, Throwable exception);

    @Override
    protected Long doTaskJob() {
        long processed = 0;
        Set<Object> tried = new HashSet<>();
        IWorkTaskTransLog previousLog = taskTransLog;
        boolean progress = true;
        while (progress && !isCancelled()) {
            progress = false;
            List<Object> records = queryWaitingJobLogRecords(previousLog, BATCH_COUNT);
            for (int i = 0; records != null && i < records.size() && !isCancelled(); i++) {
                IWorkTaskTransLog log = convertToWorkTaskTransLog(records.get(i));
                if (!tried.add(log.getId()) || !requestTransLogLock(log)) {
                    continue;
                }
                progress = true;
                previousLog = updateTaskTransLogStatus(log, WorkTaskExecutionStatusEnum.PROCESSING, null, null);
                try {
                    IWorkTaskSetpResult stepResult = processTaskStep(log);
                    processTaskStepResult(log, stepResult, null);
                    updateTaskTransLogStatus(log, stepResult.getStatus(), null, null);
                    processed++;
                } catch (RuntimeException e) {
                    processTaskStepResult(log, null, e);
                    updateTaskTransLogStatus(log, WorkTaskExecutionStatusEnum.FAILURE, IDataStringUtil.printStackTraceToString(e), e);
                }
            }
        }
        return processed;
    }
}
