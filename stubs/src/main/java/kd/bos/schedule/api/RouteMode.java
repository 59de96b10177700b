package kd.bos.schedule.api;

/**
 * Stand-in for the host platform's job routing modes: any one node (the host's spelling), or one
 * run per shard.
 */
public enum RouteMode {
    RAMDOM, SHARDINGTASK
}
