package kd.bos.fileservice;

import java.io.File;

/**
 * Stand-in for the host platform's file service factory: the attachment files are kept in the
 * local folder named by the setting fsa.file.dir (default: fsa-files under the system temp
 * folder).
 */
public class FileServiceFactory {

    private FileServiceFactory() {
    }

    public static FileService getAttachmentFileService() {
        return new FileService(new File(System.getProperty("fsa.file.dir",
                new File(System.getProperty("java.io.tmpdir"), "fsa-files").getPath())));
    }
}
