package kd.data.disf.task;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Replacement of the data framework's work task manager: daemon worker threads, started as tasks
 * come, so that a task waiting on its sub-tasks never starves them. The thread count callers plan
 * their parallel work with is the setting fsa.task.threads, else the processor count, at least 2.
 */
public class IDataWorkTaskManager {

    private static final IDataWorkTaskManager instance = new IDataWorkTaskManager();

    private final int maxThreadCnt;
    private final ExecutorService executor;
    private final ExecutorService helperExecutor;

    private IDataWorkTaskManager() {
        maxThreadCnt = Math.max(2, Integer.getInteger("fsa.task.threads", Runtime.getRuntime().availableProcessors()));
        AtomicInteger seq = new AtomicInteger();
        ThreadFactory factory = r -> {
            Thread t = new Thread(r, "fsa-task-" + seq.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
        executor = Executors.newCachedThreadPool(factory);
        helperExecutor = Executors.newCachedThreadPool(factory);
    }

    public static IDataWorkTaskManager getInstance() {
        return instance;
    }

    public int getMaxThreadCnt() {
        return maxThreadCnt;
    }

    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }

    /** Runs a helper task in a pool of its own, so that it never waits behind the main tasks. */
    public <T> Future<T> submit(Callable<T> task, boolean helperTask) {
        return helperTask ? helperExecutor.submit(task) : executor.submit(task);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
