package kd.bos.cache;

import java.net.MalformedURLException;
import java.net.URL;

import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;

/**
 * Stand-in for the host platform's cache factory. The temp-file cache keeps a file with config key
 * k and id i in the attachment folder under tempfile/k/i; its URL is any URL with the query
 * "configKey=k&amp;id=i".
 */
public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private static final LocalTempFileCache TEMP_FILE_CACHE = new LocalTempFileCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return TEMP_FILE_CACHE;
    }

    private static class LocalTempFileCache implements TempFileCache, TempFileCacheDownloadable {

        @Override
        public Content get(String configKey, String id) {
            String path = "tempfile/" + configKey + '/' + id;
            return () -> FileServiceFactory.getAttachmentFileService().getInputStream(path);
        }

        @Override
        public void remove(String url) {
            String configKey = null;
            String id = null;
            try {
                for (String pair : new URL(url).getQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    if ("configKey".equals(kv[0])) {
                        configKey = kv[1];
                    } else if ("id".equals(kv[0])) {
                        id = kv[1];
                    }
                }
            } catch (MalformedURLException e) {
                throw new KDBizException("Not a temp file URL: " + url);
            }
            FileServiceFactory.getAttachmentFileService().delete("tempfile/" + configKey + '/' + id);
        }
    }
}
