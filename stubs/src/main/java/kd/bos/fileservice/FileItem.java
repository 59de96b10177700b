package kd.bos.fileservice;

import java.io.InputStream;

/**
 * Stand-in for the host platform's file item: a file to store, its path in the file service and
 * its content.
 */
public class FileItem {

    private final String path;
    private final InputStream inputStream;

    public FileItem(String name, String path, InputStream inputStream) {
        this.path = path;
        this.inputStream = inputStream;
    }

    public String getPath() {
        return path;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
