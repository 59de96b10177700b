/*
 * Picks a reader singleton from the file name's last extension, case-insensitively: .csv and .xls
 * get their own readers and any other extension the .xlsx reader. A name without a dot makes
 * substring throw.
 */
package kd.data.fsa.file;

public class FSAFileReaderFactory {

    /**
     * 获取对应的文件解析器
     * 
     * @param fileName 文件名称
     * @return 文件解析器
     */
    public static FSASupFileReader getFileReader(String fileName) {
        String fileType = fileName.substring(fileName.lastIndexOf('.'));
        if (".csv".equalsIgnoreCase(fileType)) {
            return FSACSVFileReader.getInstance();
        }
        if (".xls".equalsIgnoreCase(fileType)) {
            return FSAXLSFileReader.getInstance();
        }
        return FSAExcelFileReader.getInstance();
    }

}
