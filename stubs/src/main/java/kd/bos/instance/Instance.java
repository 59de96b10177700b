package kd.bos.instance;

import java.lang.management.ManagementFactory;

/**
 * Stand-in for the host platform's service instance: this process.
 */
public class Instance {

    private Instance() {
    }

    public static String getInstanceId() {
        return ManagementFactory.getRuntimeMXBean().getName();
    }
}
