package kd.bos.cache.tempfile;

import java.io.InputStream;

/**
 * Stand-in for the host platform's downloadable temp-file cache: a temp file found by its
 * config key and id.
 */
public interface TempFileCacheDownloadable {

    Content get(String configKey, String id);

    /** The content of one temp file. */
    interface Content {
        InputStream getInputStream();
    }
}
