package kd.bos.fileservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * Stand-in for the host platform's file service: each file is stored under its path in a local
 * folder.
 */
public class FileService {

    private final File root;

    FileService(File root) {
        this.root = root;
    }

    /** Stores the item's content under its path and returns that path. */
    public String upload(FileItem item) {
        File file = new File(root, item.getPath());
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.copy(item.getInputStream(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new KDBizException(e, new ErrorCode("", "File cannot be stored: " + item.getPath()));
        }
        return item.getPath();
    }

    public InputStream getInputStream(String path) {
        try {
            return new FileInputStream(new File(root, path));
        } catch (IOException e) {
            throw new KDBizException(e, new ErrorCode("", "File not found: " + path));
        }
    }

    public void delete(String path) {
        new File(root, path).delete();
    }
}
