/*
 * Supplies one status consumer per account, taking the account from the current request context,
 * and lets callers replace the message of a cached task status event and publish it. Consumers
 * live in a concurrent map keyed by account id; getInstance refuses to return one whose
 * processPipe is unset.
 */
package kd.data.fsa.engine.task.status;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.data.disf.cache.IDataCacheModule;
import kd.data.disf.event.IWorkTaskStatusEvent;
import kd.data.disf.task.status.AbstractIDataWorkTaskStatusConsumer;

public class FSAWorkTaskStatusConsumer extends AbstractIDataWorkTaskStatusConsumer {
    private static FSAWorkTaskStatusConsumer instance = new FSAWorkTaskStatusConsumer();
    private static final Map<String, FSAWorkTaskStatusConsumer> instanceMap = new ConcurrentHashMap<>();

    /**
     * Status events of this consumer are kept in the FSA cache module.
     */
    protected IDataCacheModule getCacheModel() {
        return IDataCacheModule.FSA;
    }

    public static FSAWorkTaskStatusConsumer getInstance() {
        // Needs a current RequestContext; the account id and tenant id are mapped to the correct
        // account by AccountUtils.
        String centerId = AccountUtils.getCorrectAccount(RequestContext.get().getAccountId(), RequestContext.get().getTenantId()).getAccountId();
        FSAWorkTaskStatusConsumer instance = instanceMap.get(centerId);
        // The first request for an account creates its consumer, which also becomes the static
        // instance.
        if (instance == null) {
            instance = new FSAWorkTaskStatusConsumer();
            instanceMap.put(centerId, instance);
            FSAWorkTaskStatusConsumer.instance = instance;
        }
        // A consumer whose processing pipe has not been set up is rejected with a KDBizException
        // on every call.
        if (instance.processPipe == null) {
            throw new KDBizException("FSAWorkTaskStatusConsumer PipeStream is null");
        }
        return instance;
    }

    public void updateCachedWorkTaskStatusEvent(Object taskId, String statusMsg) {
        // When no event is cached for taskId, nothing is updated or published.
        IWorkTaskStatusEvent workTaskStatusEvent = getCachedWorkTaskStatusEvent(taskId);
        if (workTaskStatusEvent != null) {
            workTaskStatusEvent.setNeedMergeStatus(false);
            workTaskStatusEvent.updateStatusMessage(statusMsg);
            try {
                // Publishes through this consumer, the one of the account the event was read for.
                updateTaskStatus(workTaskStatusEvent);
            } catch (InterruptedException e) {
                // An interrupt while publishing is rethrown as a KDBizException with an empty
                // error code.
                throw new KDBizException(e, new ErrorCode("", e.getMessage()));
            }
        }
    }
}
