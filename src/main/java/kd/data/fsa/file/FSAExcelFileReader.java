/*
 * Reads .xlsx workbooks with Apache POI, opening the file from its URL on every call. The preview
 * path counts rows, turns the 1-based title row into unique column names and infers a class per
 * column from up to previewRow data rows, storing all of it on the file info model. saveFileData
 * then depends on that model's column list, title row and data count. It maps each data row onto a
 * new entity object through the task's field mappings, checks measure values as numbers, and
 * passes rows to the parent's batching, progress and finishing logic.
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

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class FSAExcelFileReader extends FSASupFileReader {

    private static final Log logger = LogFactory.getLog(FSAExcelFileReader.class);
    private static volatile FSAExcelFileReader excelFileReader = null;

    private FSAExcelFileReader() {

    }

    public static FSAExcelFileReader getInstance() {
        // Lazily builds the single shared instance. The field is volatile, and the second check
        // inside the lock stops two racing threads from each creating one.
        if (excelFileReader == null) {
            synchronized (FSAExcelFileReader.class) {
                if (excelFileReader == null) {
                    excelFileReader = new FSAExcelFileReader();
                }
            }
        }
        return excelFileReader;
    }

    @Override
    public List<String> getSheetNames(String fileUrl) {
        // Any failure, from opening the stream to parsing the workbook, is logged and turns into
        // an empty list rather than an exception.
        try (final InputStream inputStream = getInputStream(fileUrl)) {
            final XSSFWorkbook workbook = new XSSFWorkbook(inputStream);
            final int sheetSize = workbook.getNumberOfSheets();
            final List<String> sheetNameList = new ArrayList<>(sheetSize);
            for (int i = 0; i < sheetSize; i++) {
                sheetNameList.add(workbook.getSheetName(i));
            }
            return sheetNameList;
        } catch (Exception e) {
            logger.error("getSheetNames：", e);
        }
        return Collections.emptyList();
    }

    @SuppressWarnings("resource")
    @Override
    public FSAFileInfoModel getFileInfoNoSheetSelect(String fileName, String fileUrl, String sheetName) {
        int rowCount = 0;
        try (final InputStream inputStream = getInputStream(fileUrl)) {
            final XSSFWorkbook workbook = new XSSFWorkbook(inputStream);
            final int sheetSize = workbook.getNumberOfSheets();
            final List<String> sheetNameList = new ArrayList<>(sheetSize);
            for (int i = 0; i < sheetSize; i++) {
                sheetNameList.add(workbook.getSheetName(i));
                XSSFSheet sheet = workbook.getSheetAt(i);
                final int lastRowNum = sheet.getLastRowNum();
                // getLastRowNum is zero-based, so each sheet adds its last row index plus one; the
                // total covers every sheet and includes title rows.
                rowCount += lastRowNum + 1;
            }
            return new FSAFileInfoModel(fileName, fileUrl, sheetNameList, rowCount);
        } catch (Exception e) {
            logger.error("getFileInfoNoSheetSelect：", e);
        }
        return null;
    }

    @SuppressWarnings("resource")
    @Override
    public FSAFileInfoModel getFileInfoOnSheet(FSAFileInfoModel fileInfoModel, String sheetName, final int titleRow,
            final int previewRow) {
        String fileUrl = fileInfoModel.getFileUrl();
        int rowCount = 0;
        // Insertion order keeps column names in cell order, and formatTitle appends a counter to a
        // repeated name before adding it.
        final Set<String> columnSet = new LinkedHashSet<>(10);
        final List<String[]> dataList = new ArrayList<>(previewRow);
        final List<Class> classList = new ArrayList<>(10);
        final DataFormatter dataFormatter = new DataFormatter();
        try (final InputStream inputStream = getInputStream(fileUrl)) {
            final XSSFWorkbook workbook = new XSSFWorkbook(inputStream);
            XSSFSheet sheet = workbook.getSheet(sheetName);
            final int lastRowNum = sheet.getLastRowNum();
            rowCount += lastRowNum + 1;
            for (final Row row : sheet) {
                final int rowNum = row.getRowNum();
                final short cellNum = row.getLastCellNum();
                // titleRow is 1-based while getRowNum is 0-based, so titleRow 1 matches row index
                // 0.
                if (rowNum == titleRow - 1) {
                    int addCount = 1;
                    // getLastCellNum is one past the last cell, so each row yields cellNum values. A
                    // missing cell comes back as null, and DataFormatter formats null as an empty
                    // string.
                    for (short i = 0; i < cellNum; i++) {
                        final Cell cell = row.getCell(i);
                        String value = dataFormatter.formatCellValue(cell);
                        formatTitle(value, columnSet, addCount);
                        addCount++;
                    }
                } else if (rowNum > titleRow - 1 && dataList.size() < previewRow) {
                    // getLastCellNum returns -1 for a row with no cells, so the length is clamped
                    // to zero and the loop below does not run.
                    String[] dataArr = new String[Math.max(cellNum, 0)];
                    for (short i = 0; i < cellNum; i++) {
                        final Cell cell = row.getCell(i);
                        String value = dataFormatter.formatCellValue(cell);
                        value = parseType(classList, i, value);
                        dataArr[i] = value;
                    }
                    dataList.add(dataArr);
                } else if (dataList.size() >= previewRow) {
                    break;
                }
            }
            // rowCount comes from the last row index, not from the rows visited: lastRowNum 10 and
            // titleRow 1 give rowCount 11 and dataCount 10, and a title on or past the last row
            // gives 0.
            int dataCount = rowCount > titleRow ? rowCount - titleRow : 0;
            fileInfoModel.setTitleRow(titleRow);
            fileInfoModel.setPreviewRow(previewRow);
            fileInfoModel.setSheetName(sheetName);
            fileInfoModel.setColumnList(new ArrayList<>(columnSet));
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

    @Override
    public void saveFileData(FSAWorkTaskMeta meta) {
        FSAFileInfoModel fileInfoModel = meta.getFileInfoModel();
        try (final InputStream inputStream = getInputStream(fileInfoModel.getFileUrl())) {
            // Progress for this task is written to the distributed cache under this key as
            // done/total.
            final String cacheKey = "fsa_" + meta.getTaskId();
            final List<String> columnList = fileInfoModel.getColumnList();
            final List<DynamicObject> dyoList = new ArrayList<>(1500);
            final FSAFieldMappingWithTimePatternModel fieldMappingWithTimePatternModel =
                meta.getFieldMappingWithTimePatternModel();
            if (null == fieldMappingWithTimePatternModel) {
                return;
            }
            List<FSAFieldMappingModel> columnModelList = fieldMappingWithTimePatternModel.getFieldMappingModelList();
            final SimpleDateFormat sdf = getSimpleDateFormatByComb(fieldMappingWithTimePatternModel.getTimePattern());
            Boolean ignoreErr = meta.getIgnoreErr();
            Boolean ignoreNull = meta.isIgnoreDimNull();
            // Turns false only when a measure value fails numeric parsing and errors are not
            // ignored, which stops the whole import.
            boolean errFlag = true;
            final XSSFWorkbook workbook = new XSSFWorkbook(inputStream);
            XSSFSheet sheet = workbook.getSheet(fileInfoModel.getSheetName());
            // Title row and data count come from the model filled by getFileInfoOnSheet, so that
            // call must have run for this sheet with the same title row.
            Integer titleRow = fileInfoModel.getTitleRow();
            Integer dataCount = fileInfoModel.getDataCount();
            final DataFormatter dataFormatter = new DataFormatter();
            String entity = FSACommonConstant.buildEntityName(meta.getTableNumber());
            for (Row row : sheet) {
                int rowNum = row.getRowNum();
                boolean dataTrueFlag = true;
                boolean nullFlag = true;
                if (rowNum > titleRow - 1) {
                    DynamicObject dyo = BusinessDataServiceHelper.newDynamicObject(entity);
                    dyo.set("version", meta.getVersion());
                    // del is also set to the version, marking the row as part of an unfinished
                    // import until handlerDataToDB clears or deletes it at the last row.
                    dyo.set("del", meta.getVersion());
                    dyo.set("datasourcetype", "1");
                    for (FSAFieldMappingModel columnModel : columnModelList) {
                        // V2 is looked up among the title-row column names, and its position is
                        // used as the cell index. A V2 that is not a column falls back to V3 as a
                        // fixed value for every row.
                        int index = columnList.indexOf(columnModel.getV2());
                        String fieldValue;
                        if (index < 0) {
                            fieldValue = columnModel.getV3();
                        } else {
                            Cell cell = row.getCell(index);
                            fieldValue = dataFormatter.formatCellValue(cell);
                        }
                        // Only a pair of surrounding double quotes is removed, e.g. "12" becomes
                        // 12, while a quote on one side stays.
                        fieldValue = replaceHeadAndTailChar(fieldValue, "\"", "");
                        // Non-measure values are stored as text without validation, with date
                        // dimensions reprinted in the chosen pattern; V1 names the target field.
                        if (!FSADimensionTypeEnum.MEASURE_DIM.getCodeString().equals(columnModel.getDimensionType())) {
                            fieldValue = formatDate(columnModel.getDimensionType(), fieldValue, sdf);
                            dyo.set(String.valueOf(columnModel.getV1()), fieldValue);
                            continue;
                        }
                        if (!StringUtils.isEmpty(fieldValue)) {
                            try {
                                // Thousands separators are stripped before parsing, so 1,234.50 is
                                // checked and stored as 1234.50; the BigDecimal is built only to
                                // validate.
                                fieldValue = fieldValue.replaceAll(",", "").trim();
                                new BigDecimal(fieldValue);
                            } catch (Exception e) {
                                dataTrueFlag = false;
                                if (!ignoreErr) {
                                    errFlag = false;
                                }
                                break;
                            }
                            fieldValue = formatDate(columnModel.getDimensionType(), fieldValue, sdf);
                            dyo.set(String.valueOf(columnModel.getV1()), fieldValue);
                            continue;
                        }
                        // An empty measure keeps the row with that field unset when empty values
                        // are not ignored; otherwise the row is marked to be skipped.
                        if (!ignoreNull) {
                            continue;
                        }
                        nullFlag = false;
                        break;
                    }
                    // On an unignored error, rows already saved under this version are deleted and
                    // progress is reset to 0/total before the loop stops.
                    if (!errFlag) {
                        interruptDelete(dataCount, meta.getVersion(), cacheKey, meta.getTableNumber());
                        break;
                    }
                    // rowNum + 1 passes the 1-based row number, which handlerDataToDB compares
                    // with dataCount + titleRow to detect the last row, flush the batch and finish
                    // the version.
                    handlerDataToDB(dataTrueFlag, nullFlag, dyoList, dataCount, dyo, titleRow, rowNum + 1, cacheKey,
                        meta.getTableNumber(), fileInfoModel.getFileUrl(), meta.getVersion());
                }
            }
        } catch (Exception e) {
            logger.error("saveFileData：", e);
            // Any failure, including a sheet name that is not found, is logged and rethrown as a
            // business exception carrying the original message.
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }
    }
}
