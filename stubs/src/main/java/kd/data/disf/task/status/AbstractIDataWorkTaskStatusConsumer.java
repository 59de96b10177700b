package kd.data.disf.task.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.Collections;

import kd.data.disf.cache.DistributeCache;
import kd.data.disf.cache.IDataCacheModule;
import kd.data.disf.event.IWorkTaskStatusEvent;
import kd.data.disf.stream.datablock.IAsyncStreamDataBlock;
import kd.data.disf.stream.pipe.AsyncStreamPipe;
import kd.data.disf.utils.IDataBeanUtil;

/**
 * Replacement of the data framework's status consumer: status events go through a pipe, in order,
 * and the latest status of each task is kept in the module's distributed cache in its JSON form. An
 * event marked for merging adds to the kept status; any other replaces it.
 */
public abstract class AbstractIDataWorkTaskStatusConsumer implements IDataWorkTaskStatusMgr {

    private static final String KEY_PREFIX = "workTaskStatus_";

    protected AsyncStreamPipe<IWorkTaskStatusEvent> processPipe;

    protected AbstractIDataWorkTaskStatusConsumer() {
        processPipe = new AsyncStreamPipe<>(1);
        processPipe.attach(this::consume);
    }

    protected abstract IDataCacheModule getCacheModel();

    private void consume(IAsyncStreamDataBlock<IWorkTaskStatusEvent> block) {
        IWorkTaskStatusEvent event = block.getData();
        IWorkTaskStatusEvent kept = event.isNeedMergeStatus() ? getCachedWorkTaskStatusEvent(event.getTaskKey()) : null;
        if (kept != null) {
            kept.mergeStatus(event);
            event = kept;
        }
        DistributeCache.getCache(getCacheModel()).put(KEY_PREFIX + event.getTaskKey(), JSON.toJSONString(event));
    }

    @Override
    public IWorkTaskStatusEvent getCachedWorkTaskStatusEvent(Object taskKey) {
        String json = DistributeCache.getCache(getCacheModel()).get(KEY_PREFIX + taskKey);
        if (json == null) {
            return null;
        }
        JSONArray array = JSON.parseArray(json);
        return IDataBeanUtil.getClassNewInstance(IDataBeanUtil.getClassByName(array.getString(0)), new Object[] {array});
    }

    @Override
    public void updateTaskStatus(IWorkTaskStatusEvent event) throws InterruptedException {
        processPipe.putToQueue(Collections.singletonList(event));
    }
}
