/*
 * Declares the reader contract: list sheet names, summarise a file, build a sheet preview with
 * titles and column classes, and import a task's file data into storage.
 */
package kd.data.fsa.file;

import java.util.List;

import kd.data.fsa.engine.task.FSAWorkTaskMeta;
import kd.data.fsa.model.file.FSAFileInfoModel;

public interface FSAFileReader {

    public List<String> getSheetNames(String fileUrl);

    public FSAFileInfoModel getFileInfoNoSheetSelect(String fileName, String fileUrl, String sheetName);

    public FSAFileInfoModel getFileInfoOnSheet(FSAFileInfoModel fileInfoModel, String sheetName, final int titleRow,
        final int previewRow);

    public void saveFileData(FSAWorkTaskMeta meta);

}
