package kd.data.disf.stream.pipe;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import kd.data.disf.stream.datablock.IAsyncStreamDataBlock;

/**
 * Replacement of the data framework's stream pipe: items put in the queue are handed, one block
 * each, to the attached consumer by the pipe's own worker threads (in queue order with one worker).
 */
public class AsyncStreamPipe<T> {

    private final int workerCnt;
    private final BlockingQueue<T> queue = new LinkedBlockingQueue<>();
    private final AtomicInteger pending = new AtomicInteger();
    private volatile boolean running;
    private volatile boolean discard;
    private Thread[] workers = new Thread[0];

    public AsyncStreamPipe(int workerCnt) {
        this.workerCnt = Math.max(1, workerCnt);
    }

    /** Starts the workers that hand each item to the consumer. */
    public synchronized void attach(Consumer<IAsyncStreamDataBlock<T>> consumer) {
        running = true;
        workers = new Thread[workerCnt];
        for (int i = 0; i < workerCnt; i++) {
            workers[i] = new Thread(() -> work(consumer), "fsa-pipe-" + i);
            workers[i].setDaemon(true);
            workers[i].start();
        }
    }

    private void work(Consumer<IAsyncStreamDataBlock<T>> consumer) {
        while (running || !queue.isEmpty() && !discard) {
            T item;
            try {
                item = queue.poll(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (item == null) {
                continue;
            }
            try {
                if (!discard) {
                    consumer.accept(() -> item);
                }
            } catch (RuntimeException e) {
                // A failing block is dropped; the consumer reports its own errors.
            } finally {
                pending.decrementAndGet();
            }
        }
    }

    public void putToQueue(List<T> items) throws InterruptedException {
        for (T item : items) {
            pending.incrementAndGet();
            queue.put(item);
        }
    }

    /** No item is waiting or being handed on. */
    public boolean isEmpty() {
        return pending.get() == 0;
    }

    public boolean isRunning() {
        return running;
    }

    /** Lets the workers hand on what is queued, then stops them. */
    public void close() throws InterruptedException {
        close(false);
    }

    /** Stops the workers; with discardPending, items still queued are dropped. */
    public void close(boolean discardPending) throws InterruptedException {
        discard = discardPending;
        running = false;
        for (Thread worker : workers) {
            if (worker != Thread.currentThread()) {
                worker.join();
            }
        }
    }
}
