/*
 * Names two source file kinds, CSV with code 0 and Excel with code 1, resolves them from byte or
 * string codes, and infers the kind from a file path's extension.
 */
package kd.data.fsa.model.enums;

import java.util.Locale;

import kd.bos.util.StringUtils;
import kd.data.disf.enums.IByteCodeEnum;

public enum SrcfileTypeEnum implements IByteCodeEnum<SrcfileTypeEnum> {
    CSV((byte)0),
    Excel((byte)1);

    private byte code;

    SrcfileTypeEnum(byte code){
        this.code =code;
    }

    public byte getCode() {
        return this.code;
    }

    public static SrcfileTypeEnum getEnum(Byte code){
        if(code == null){
            return null;
        }
        switch (code) {
            case 0:
                return CSV;
            case 1:
                return Excel;
            default:
                return null;
        }
    }

    public static SrcfileTypeEnum getEnum(String code){
        // Blank or whitespace-only text returns null here, before it reaches Byte.valueOf, which
        // would throw NumberFormatException on it.
        if(code == null || "".equals(code.trim())){
            return null;
        }
        return getEnum(Byte.valueOf(code));
    }

    @Override
    public SrcfileTypeEnum parse(Byte code) {
        return getEnum(code);
    }

    /**
     * 根据文件路径后缀获得文件类型
     *
     * @param filePath 文件路径
     * @return 文件类型，无法识别时返回null
     */
    public static SrcfileTypeEnum getFileType(String filePath) {
        if(StringUtils.isEmpty(filePath))    return null;

        // Folding with Locale.ENGLISH keeps the suffix test independent of the default locale, so
        // "Report.XLSX" becomes "report.xlsx" and matches Excel.
        String checkFileType = filePath.toLowerCase(Locale.ENGLISH);
        if(checkFileType.endsWith(".xls") || checkFileType.endsWith(".xlsx")) return SrcfileTypeEnum.Excel;
        // Plain .txt files are read as CSV; any other suffix, or none, falls through to null.
        if(checkFileType.endsWith(".csv") || checkFileType.endsWith(".txt")) return SrcfileTypeEnum.CSV;

        return null;
    }
}
