package kd.bos.schedule.dao.dbImpl;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the host platform's job store operations: job group ids, each call giving the next
 * one above those given before.
 */
public class DbJobOperation {

    private static final AtomicLong GROUP_MAX = new AtomicLong();

    private DbJobOperation() {
    }

    public static long getGroupMax() {
        return GROUP_MAX.incrementAndGet();
    }
}
