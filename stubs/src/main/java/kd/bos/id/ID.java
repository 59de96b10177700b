package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the host platform's id service: increasing long ids, unique within the process.
 */
public class ID {

    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() << 8);

    private ID() {
    }

    public static long genLongId() {
        return SEQ.incrementAndGet();
    }
}
