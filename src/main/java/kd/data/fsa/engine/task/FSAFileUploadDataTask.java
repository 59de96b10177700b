/*
 * Loads an uploaded file. A reader is chosen from the file name in the task metadata, which must
 * be an FSAWorkTaskMeta, and the reader saves the file data using that metadata. The task returns
 * null.
 */
package kd.data.fsa.engine.task;

import kd.data.disf.task.IDataAbstractWorkTask;
import kd.data.disf.task.IWorkTaskTransLog;
import kd.data.fsa.file.FSAFileReaderFactory;

public class FSAFileUploadDataTask extends IDataAbstractWorkTask<Object> {

    FSAWorkTaskMeta meta;

    protected FSAFileUploadDataTask(IWorkTaskTransLog<Long> transLog) {
        super(FSAFileUploadDataTask.class.getSimpleName());
        this.meta = (FSAWorkTaskMeta) transLog;
    }

    @Override
    protected Object doTaskJob() {
        // 按文件名选择文件读取器并保存文件数据
        String fileName = meta.getFileInfoModel().getFileName();

        FSAFileReaderFactory.getFileReader(fileName).saveFileData(meta);
        return null;
    }
}
