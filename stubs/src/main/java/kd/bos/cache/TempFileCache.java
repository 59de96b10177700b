package kd.bos.cache;

/**
 * Stand-in for the host platform's temp-file cache: files uploaded for a while, each reached by a
 * URL whose query holds its configKey and id.
 */
public interface TempFileCache {

    void remove(String url);
}
