package kd.bos.schedule.executor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.schedule.api.JobInfo;

/**
 * Stand-in for the host platform's job client: a dispatch records a copy of the job as given, in
 * order; nothing remote runs.
 */
public class JobClient {

    private static final List<JobInfo> DISPATCHED = Collections.synchronizedList(new ArrayList<>());

    private JobClient() {
    }

    public static void dispatch(JobInfo jobInfo) {
        DISPATCHED.add(jobInfo.copy());
    }

    /** The jobs dispatched so far, in order. */
    public static List<JobInfo> getDispatched() {
        synchronized (DISPATCHED) {
            return new ArrayList<>(DISPATCHED);
        }
    }
}
