/*
 * Reads CSV files from a URL stream, decoding them as GBK, in three passes that each reopen the
 * stream: counting lines, reading the title row and a preview, and importing rows as dynamic
 * objects. getFileInfoNoSheetSelect and getFileInfoOnSheet return null when the first line parses
 * as a JSON object whose status is "error", or when any exception occurs. saveFileData reads the
 * column list, title row and data count from the model, so getFileInfoOnSheet must have filled
 * that model first. A single shared instance is created lazily through getInstance.
 */
package kd.data.fsa.file;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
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

/**
 * 解析csv格式的文件
 *
 */
@SuppressWarnings("unchecked")
public class FSACSVFileReader extends FSASupFileReader {

	private static final Log logger = LogFactory.getLog(FSACSVFileReader.class);
	// 按逗号切分，双引号内的逗号不切分，引号在后面去掉
	private static final String regex = ",(?=([^\"]*\"[^\"]*\")*[^\"]*$)";

	/**
	 * Volatile is needed for double-checked locking, so another thread never sees a partly
	 * constructed instance.
	 */
	private static volatile FSACSVFileReader csvFileReader = null;

	private FSACSVFileReader() {
	}

	public static FSACSVFileReader getInstance() {
		if (csvFileReader == null) {
			synchronized (FSACSVFileReader.class) {
				if (csvFileReader == null) {
					csvFileReader = new FSACSVFileReader();
				}
			}
		}
		return csvFileReader;
	}

	/**
	 * 获取CSV文件的表名
	 */
	@Override
	public List<String> getSheetNames(String fileName) {
		// A CSV has one table, named by the argument itself.
		return Collections.singletonList(fileName);
	}

	/**
	 * 加载csvFile的基本数据
	 */
	@Override
	public FSAFileInfoModel getFileInfoNoSheetSelect(String fileName, String fileUrl, String sheetName) {
		FSAFileInfoModel fileInfoModel;
		int rowCount = 0;
		try (InputStream inputStream = getInputStream(fileUrl)) {
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charset.forName("GBK"));
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String value;
			// 判断是否为文件服务器返回异常信息
			boolean parseFlag = true;
			// rowCount counts every line, including the first one checked for JSON and the title
			// row.
			while ((value = reader.readLine()) != null) {
				if (parseFlag) {
					try {
						parseFlag = false;
						// An ordinary CSV line fails to parse as JSON and the exception is
						// ignored, so reading goes on. Only the first line is ever checked.
						Map<String, String> valueMap = JSON.parseObject(value,
								new TypeReference<Map<String, String>>() {
								});
						if ("error".equals(valueMap.get("status"))) {
							return null;
						}
					} catch (Exception e1) {
						// 调接口成功时报错
					}
				}
				rowCount++;
			}
			reader.close();
			inputStreamReader.close();
			// getSheetNames is given sheetName, so the sheet list holds just that name.
			fileInfoModel = new FSAFileInfoModel(fileName, fileUrl, getSheetNames(sheetName), sheetName, rowCount);
		} catch (Exception e) {
			// io 异常
			logger.error("getFileInfoNoSheetSelect：", e);
			return null;
		}
		return fileInfoModel;
	}

	/**
	 * 预览部分数据、获取标题
	 */
	@Override
	public FSAFileInfoModel getFileInfoOnSheet(FSAFileInfoModel fileInfoModel, String sheetName, int titleRow,
											   int previewRow) {
		String fileUrl = fileInfoModel.getFileUrl();
		int rowCount = 0;
		// A LinkedHashSet keeps the titles in file order. formatTitle receives each column's
		// 1-based position.
		Set<String> columnSet = new LinkedHashSet<>(10);
		List<String[]> dataList = new ArrayList<>(previewRow);
		List<Class> classList = new ArrayList<>(10);

		try (InputStream inputStream = getInputStream(fileUrl)) {
			if (inputStream == null) {
				return null;
			}
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charset.forName("GBK"));
			BufferedReader reader = new BufferedReader(inputStreamReader);
			boolean parseFlag = true;

			String value;
			while ((value = reader.readLine()) != null) {
				if (parseFlag) {
					try {
						parseFlag = false;
						Map<String, String> valueMap = JSON.parseObject(value,
								new TypeReference<Map<String, String>>() {
								});
						if ("error".equals(valueMap.get("status"))) {
							return null;
						}
					} catch (Exception e1) {
						// 调接口成功时报错
					}
				}
				rowCount++;
				// 标题
				if (rowCount == titleRow) {
					int addCount = 1;
					String[] values = value.split(regex, -1);
					for (String str : values) {
						formatTitle(str, columnSet, addCount);
						addCount++;
					}
				} else if (rowCount > titleRow) {
					// 预览
					if (dataList.size() < previewRow) {
						String[] values = value.split(regex, -1);
						// 判断数据类型，并还原数据到query 原样式
						int i = 0;
						for (String str : values) {
							// Each cell goes to parseType with its column index and classList, and
							// the returned string replaces the cell in the row array.
							str = parseType(classList, i, str);
							values[i] = str;
							i++;
						}
						dataList.add(values);
					}
				}
			}
			reader.close();
			inputStreamReader.close();
		} catch (Exception e) {
			// io 异常
			logger.error("getFileInfoOnSheet：", e);
			return null;
		}

		// Example: 101 lines with titleRow 1 give 100 data rows. A file no longer than the title
		// row gives 0.
		int dataCount = (rowCount > titleRow ? (rowCount - titleRow) : 0);// 数据行数
		fileInfoModel.setTitleRow(titleRow);
		fileInfoModel.setPreviewRow(previewRow);
		fileInfoModel.setSheetName(sheetName);
		fileInfoModel.setColumnList(new ArrayList<>(columnSet));
		// The class list is finalised only after all preview rows have been seen.
		handlerClassList(classList);
		fileInfoModel.setClassList(classList);
		fileInfoModel.setDataList(dataList);
		fileInfoModel.setDataCount(dataCount);
		return fileInfoModel;
	}

	/**
	 * 导入csvFile的数据
	 */
	@Override
	public void saveFileData(FSAWorkTaskMeta meta) {
		int rowCount = 0;
		FSAFileInfoModel fileInfoModel = meta.getFileInfoModel();
		String cacheKey = "fsa_" + meta.getTaskId();
		List<String> columnList = fileInfoModel.getColumnList();
		// The buffer is shared by every call to handlerDataToDB during this import.
		List<DynamicObject> dyoList = new ArrayList<>(1500);
		FSAFieldMappingWithTimePatternModel fieldMappingWithTimePatternModel = meta.getFieldMappingWithTimePatternModel();
		// Without a field mapping nothing is imported and the method returns silently.
		if (fieldMappingWithTimePatternModel == null) {
			return;
		}
		List<FSAFieldMappingModel> columnModelList = fieldMappingWithTimePatternModel.getFieldMappingModelList();
		SimpleDateFormat sdf = getSimpleDateFormatByComb(fieldMappingWithTimePatternModel.getTimePattern());
		Boolean ignoreErr = meta.getIgnoreErr();
		Boolean ignoreNull = meta.isIgnoreDimNull();
		// Once errFlag becomes false it stays false, and the import stops at that row.
		boolean errFlag = true;
		String entity = FSACommonConstant.buildEntityName(meta.getTableNumber());
		try (InputStream inputStream = getInputStream(fileInfoModel.getFileUrl())) {
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charset.forName("GBK"));
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String value;
			while ((value = reader.readLine()) != null) {
				rowCount++;
				// Lines up to and including the title row are skipped. No JSON error check is made
				// in this pass.
				if (rowCount > fileInfoModel.getTitleRow()) {
					String[] values = value.split(regex, -1);
					DynamicObject dyo = BusinessDataServiceHelper.newDynamicObject(entity);

					dyo.set("version", meta.getVersion());
					dyo.set("del", meta.getVersion());
					dyo.set("datasourcetype", "1");
					// 当前数据是否为合法数据
					boolean dataTrueFlag = true;
					// 是指当前数据是否为有空数据
					boolean nullFlag = true;
					// 校验并设置各字段值
					dataTruth: for (FSAFieldMappingModel columnModel : columnModelList) {
						String fieldValue;
						// A mapping whose V2 is not a file column uses its V3 as a constant for
						// every row. A row with fewer fields than the title throws, and the outer
						// catch handles it.
						int index = columnList.indexOf(columnModel.getV2());
						if (index < 0) {
							fieldValue = columnModel.getV3();
						} else {
							fieldValue = values[index];
						}
						// The split regex keeps the quotes around quoted fields, so they are
						// stripped here.
						fieldValue = replaceHeadAndTailChar(fieldValue, "\"", "");
						// 度量为空时按配置跳过或标记该行
						if (FSADimensionTypeEnum.MEASURE_DIM.getCodeString().equals(columnModel.getDimensionType())) {
							// With ignoreNull, an empty measure marks the whole row through
							// nullFlag and stops mapping it. Otherwise only that field is left
							// unset.
							if (StringUtils.isEmpty(fieldValue)) {
								if (ignoreNull) {
									nullFlag = false;
									break dataTruth;
								} else {
									continue;
								}
							}
							try {
								// Thousands separators are removed before the BigDecimal check, so
								// "1,234.5" becomes "1234.5", and the stripped value is the one
								// stored.
								fieldValue = fieldValue.replaceAll(",", "").trim();
								new BigDecimal(fieldValue);
							} catch (Exception e) {
								// This break leaves the field loop. The row is kept as invalid
								// through dataTrueFlag.
								dataTrueFlag = false;
								// 若果不忽略，则此行数据均不可使用，标志此表存在错数
								if (!ignoreErr) {
									errFlag = false;
								}
								break;
							}
						}
						// formatDate is called for every mapped field, with that field's dimension
						// type.
						fieldValue = formatDate(columnModel.getDimensionType(), fieldValue, sdf);
						dyo.set(String.valueOf(columnModel.getV1()), fieldValue);
					}
					// This is reached only when a measure failed to parse and ignoreErr is false.
					// Rows already handled for this version and cache key are then deleted.
					if (!errFlag) {
						// 中断导入并删除本次数据
						interruptDelete(fileInfoModel.getDataCount(), meta.getVersion(), cacheKey,
								meta.getTableNumber());
						break;
					}
					// Every row after the title is passed on, valid or not, and its flags and
					// position tell handlerDataToDB how to treat it.
					handlerDataToDB(dataTrueFlag, nullFlag, dyoList, fileInfoModel.getDataCount(), dyo,
							fileInfoModel.getTitleRow(), rowCount, cacheKey, meta.getTableNumber(), fileInfoModel.getFileUrl(),
							meta.getVersion());
				}
			}
			reader.close();
			inputStreamReader.close();
		} catch (Exception e) {
			// io 异常
			logger.error("saveFileData：", e);
			// Unlike the preview methods, a failed import throws to the caller, wrapping the cause
			// and its message.
			throw new KDBizException(e, new ErrorCode("", e.getMessage()), new Object[0]);
		}
	}
}
