package kd.bos.schedule.api;

/**
 * Stand-in for the host platform's job types: a business job of an application.
 */
public enum JobType {
    BIZ
}
