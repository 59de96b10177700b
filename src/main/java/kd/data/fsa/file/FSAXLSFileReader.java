/*
 * Reads legacy binary Excel (.xls) workbooks with Apache POI HSSF to list sheet names, count rows,
 * preview one sheet and import its data rows as dynamic objects. Each public method opens its own
 * stream from the file URL and builds a fresh workbook, so no workbook state is kept between
 * calls. getFileInfoOnSheet fills the title row, sheet name, column list and data count on the
 * file model, and saveFileData later reads those same fields from the task, so a sheet preview
 * must come before an import. The info methods log failures and return an empty list or null,
 * while import failures are rethrown as a business exception.
 */
package kd.data.fsa.file;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.data.fsa.common.constant.FSACommonConstant;
import kd.data.fsa.common.enums.FSADimensionTypeEnum;
import kd.data.fsa.engine.task.FSAWorkTaskMeta;
import kd.data.fsa.model.file.FSAFieldMappingModel;
import kd.data.fsa.model.file.FSAFieldMappingWithTimePatternModel;
import kd.data.fsa.model.file.FSAFileInfoModel;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;

public class FSAXLSFileReader extends FSASupFileReader {

    private static final Log logger = LogFactory.getLog(FSAXLSFileReader.class);

    /**
     * 单例模式
     */
    private volatile static FSAXLSFileReader xlsFileReader = null;

    private FSAXLSFileReader() {}

    /**
     * Creates the single instance lazily with double-checked locking; the volatile field lets a
     * thread that sees a non-null reference outside the lock also see a fully built reader.
     */
    public static FSAXLSFileReader getInstance() {
        if (xlsFileReader == null) {
            synchronized (FSAXLSFileReader.class) {
                if (xlsFileReader == null) {
                    xlsFileReader = new FSAXLSFileReader();
                }
            }
        }
        return xlsFileReader;
    }

    /**
     * 获取所有的 sheet 名称
     */
    @Override
    public List<String> getSheetNames(String fileUrl) {
        // Returns names in workbook sheet order; on any failure it logs and returns an empty
        // immutable list.
        try (InputStream inputStream = getInputStream(fileUrl)) {
            HSSFWorkbook workbook = new HSSFWorkbook(inputStream);
            int sheetSize = workbook.getNumberOfSheets();
            List<String> sheetNameList = new ArrayList<>(sheetSize);
            for (int i = 0; i < sheetSize; i++) {
                sheetNameList.add(workbook.getSheetName(i));
            }
            return sheetNameList;
        } catch (Exception e) {
            logger.error("getSheetNames：", e);
        }
        return Collections.emptyList();
    }

    /**
     * 获取非指定sheet的文件信息，包括 sheet 名称，数据量
     */
    @Override
    public FSAFileInfoModel getFileInfoNoSheetSelect(String fileName, String fileUrl, String sheetName) {
        int rowCount = 0;
        try (InputStream inputStream = getInputStream(fileUrl)) {
            HSSFWorkbook workbook = new HSSFWorkbook(inputStream);
            HSSFSheet sheet;
            int sheetSize = workbook.getNumberOfSheets();
            List<String> sheetNameList = new ArrayList<>(sheetSize);
            for (int i = 0; i < sheetSize; i++) {
                sheetNameList.add(workbook.getSheetName(i));
                // Sums lastRowNum + 1 over every sheet; getLastRowNum is zero-based, so a sheet
                // whose last row has index 9 adds 10, including blank and title rows.
                sheet = workbook.getSheetAt(i);
                int lastRowNum = sheet.getLastRowNum();
                //获取有效数据条数
                rowCount += (lastRowNum + 1);
            }
            return new FSAFileInfoModel(fileName, fileUrl, sheetNameList, rowCount);
        } catch (Exception e) {
            logger.error("getFileInfoNoSheetSelect：", e);
        }
        // Null, not an empty model, signals failure, so callers must check for it.
        return null;
    }

    /**
     * 获取指定sheet的文件信息，包括 行标题行号，数据预览行号，总数据量，标题名称list，数据内容，数据类型
     */
    @Override
    public FSAFileInfoModel getFileInfoOnSheet(FSAFileInfoModel fileInfoModel, String sheetName, int titleRow,
        int previewRow) {
        HSSFSheet sheet;
        String fileUrl = fileInfoModel.getFileUrl();
        int rowCount = 0;
        //规范后的标题
        Set<String> columnSet = new LinkedHashSet<>(10);
        //文件示例数据
        List<String[]> dataList = new ArrayList<>(previewRow);
        List<Class> classList = new ArrayList<>(10);
        DataFormatter dataFormatter = new DataFormatter();
        try (InputStream inputStream = getInputStream(fileUrl)) {
            HSSFWorkbook workbook = new HSSFWorkbook(inputStream);
            sheet = workbook.getSheet(sheetName);
            int lastRowNum = sheet.getLastRowNum();
            //获取有效数据条数
            rowCount += (lastRowNum + 1);
            for (Row row : sheet) {
                int rowNum = row.getRowNum();
                short cellNum = row.getLastCellNum();
                //获取标题
                if (rowNum == titleRow - 1) {
                    // Passes formatTitle the 1-based column position alongside each header text.
                    int addCount = 1;
                    for (short i = 0; i < cellNum; i++) {
                        Cell cell = row.getCell(i);
                        String value = dataFormatter.formatCellValue(cell);
                        formatTitle(value, columnSet, addCount);
                        addCount++;
                    }
                } else if (rowNum > titleRow - 1 && dataList.size() < previewRow) {
                    //获取前N条数据列表
                    String[] dataArr = new String[Math.max(cellNum, 0)];
                    // getLastCellNum is -1 for a row without cells, hence the array size is
                    // clamped to zero; a missing cell comes back as null and DataFormatter formats
                    // it as an empty string.
                    for (short i = 0; i < cellNum; i++) {
                        Cell cell = row.getCell(i);
                        String value = dataFormatter.formatCellValue(cell);
                        //采样类型,并对数据正确格式化
                        value = parseType(classList, i, value);
                        //值存入对应值
                        dataArr[i] = value;
                    }
                    dataList.add(dataArr);
                } else if (dataList.size() >= previewRow) {
                    break;
                }
            }
            // Example: last row index 99 gives rowCount 100, and titleRow 1 leaves 99 data rows; a
            // title row at or beyond rowCount yields 0.
            int dataCount = rowCount > titleRow ? (rowCount - titleRow) : 0;
            fileInfoModel.setTitleRow(titleRow);
            fileInfoModel.setPreviewRow(previewRow);
            fileInfoModel.setSheetName(sheetName);
            fileInfoModel.setColumnList(new ArrayList<>(columnSet));
            // The type list sampled by parseType over the preview rows is passed through
            // handlerClassList before it is stored on the model.
            handlerClassList(classList);
            fileInfoModel.setClassList(classList);
            fileInfoModel.setDataList(dataList);
            fileInfoModel.setDataCount(dataCount);
            return fileInfoModel;
        } catch (Exception e) {
            logger.error("getFileInfoOnSheet：", e);
        }
        return null;
    }

    /**
     * 根据字段 -- 数据表/单据头-->字段表-->文件标题对应关系
     * 将文件存入数据库
     * 度量字段会校验数值格式，其他字段统一按String存储
     *
     * @param fsaWorkTaskMeta 任务信息
     */
    @Override
    public void saveFileData(FSAWorkTaskMeta fsaWorkTaskMeta) {
        FSAFileInfoModel fileInfoModel = fsaWorkTaskMeta.getFileInfoModel();
        try (InputStream inputStream = getInputStream(fileInfoModel.getFileUrl())) {
            //删除历史数据的key。
            String cacheKey = "fsa_" + fsaWorkTaskMeta.getTaskId();
            // Column names from the preview; each mapping's V2 is looked up here and its position
            // is used as the cell index in every data row.
            List<String> columnList = fileInfoModel.getColumnList();
            List<DynamicObject> dyoList = new ArrayList<>(1500);
            FSAFieldMappingWithTimePatternModel fieldMappingWithTimePatternModel =
                fsaWorkTaskMeta.getFieldMappingWithTimePatternModel();
            // Without a field mapping nothing is read or saved.
            if (null == fieldMappingWithTimePatternModel) {
                return;
            }
            List<FSAFieldMappingModel> columnModelList = fieldMappingWithTimePatternModel.getFieldMappingModelList();
            SimpleDateFormat sdf = getSimpleDateFormatByComb(fieldMappingWithTimePatternModel.getTimePattern());

            Boolean ignoreErr = fsaWorkTaskMeta.getIgnoreErr();// false-终止执行，true-跳过
            Boolean ignoreNull =
                fsaWorkTaskMeta.isIgnoreDimNull();// true-度量值为空时跳过该行，false-继续处理
            // Starts true and only changes when a measure fails the numeric check, where it takes
            // the value of ignoreErr; it is never reset, so one failure with ignoreErr false ends
            // the import.
            boolean errFlag = true;

            HSSFWorkbook workbook = new HSSFWorkbook(inputStream);
            HSSFSheet sheet = workbook.getSheet(fileInfoModel.getSheetName());
            Integer titleRow = fileInfoModel.getTitleRow();
            Integer dataCount = fileInfoModel.getDataCount();
            //初始化格式化工具
            DataFormatter dataFormatter = new DataFormatter();
            String entity = FSACommonConstant.buildEntityName(fsaWorkTaskMeta.getTableNumber());
            for (Row row : sheet) {
                int rowNum = row.getRowNum();
                //根据选定表头去获取实际的数据部分
                if (rowNum > titleRow - 1) {
                    // A new object is built for every data row and stamped with the task version
                    // and source type "1".
                    DynamicObject dyo = BusinessDataServiceHelper.newDynamicObject(entity);
                    dyo.set("version", fsaWorkTaskMeta.getVersion());
                    dyo.set("del", fsaWorkTaskMeta.getVersion());
                    dyo.set("datasourcetype", "1");
                    // 数据是否有效
                    boolean dataTrueFlag = true;
                    // 度量值为空时
                    boolean nullFlag = true;
                    for (FSAFieldMappingModel columnModel : columnModelList) {
                        int index = columnList.indexOf(columnModel.getV2());
                        String fieldValue;
                        // A mapped title absent from the file's columns falls back to the
                        // mapping's V3 value for every row.
                        if (index < 0) {
                            fieldValue = columnModel.getV3();
                        } else {
                            Cell cell = row.getCell(index);
                            fieldValue = dataFormatter.formatCellValue(cell);
                        }
                        fieldValue = replaceHeadAndTailChar(fieldValue, "\"", "");
                        // field 时间类型进行日期格式化处理，
                        if (!FSADimensionTypeEnum.MEASURE_DIM.getCodeString().equals(columnModel.getDimensionType())) {
                            fieldValue = formatDate(columnModel.getDimensionType(), fieldValue, sdf);
                            dyo.set(String.valueOf(columnModel.getV1()), fieldValue);
                        } else if (!StringUtils.isEmpty(fieldValue)) {
                            try {
                                // Commas are stripped before the BigDecimal check and the cleaned
                                // text is what gets stored; "1,234.50" becomes "1234.50" and
                                // passes, while "12a" throws, marks the row invalid and stops
                                // reading its other columns.
                                fieldValue = fieldValue.replaceAll(",", "").trim();
                                new BigDecimal(fieldValue);
                            } catch (Exception e) {
                                dataTrueFlag = false;
                                errFlag = ignoreErr;
                                break;
                            }
                            fieldValue = formatDate(columnModel.getDimensionType(), fieldValue, sdf);
                            dyo.set(String.valueOf(columnModel.getV1()), fieldValue);
                        } else if (ignoreNull) {
                            nullFlag = false;
                            break;
                        }
                    }
                    // 数据校验失败且不忽略错误时终止
                    if (!errFlag) {
                        // Calls interruptDelete with the data count, task version, cache key and
                        // table number, then leaves the row loop.
                        interruptDelete(dataCount, fsaWorkTaskMeta.getVersion(), cacheKey,
                            fsaWorkTaskMeta.getTableNumber());
                        break;
                    }
                    // Every row that reaches here, valid or not, goes to handlerDataToDB with its
                    // flags, the shared dyoList buffer and its 1-based row number.
                    handlerDataToDB(dataTrueFlag, nullFlag, dyoList, dataCount, dyo, titleRow, rowNum + 1, cacheKey,
                        fsaWorkTaskMeta.getTableNumber(), fileInfoModel.getFileUrl(), fsaWorkTaskMeta.getVersion());
                }
            }
        } catch (Exception e) {
            logger.error("saveFileData：", e);
            // Any failure, including parse and stream errors, is wrapped in a KDBizException whose
            // error code is empty and whose message is the cause's message.
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }
    }
}
