/*
 * Base class for the file readers. It resolves a file URL to a stream through the temp-file cache
 * or the attachment service, uploads and deletes attachments, and holds the helpers subclasses use
 * while previewing and importing. Titles are unquoted and made unique, column classes are inferred
 * and widened across preview values, and dates are reprinted in a chosen pattern. During import,
 * handlerDataToDB batches rows, records done/total progress in the distributed cache, and at the
 * last row either deletes the version's rows on a stop mark or clears their del mark;
 * interruptDelete undoes a failed import.
 */
package kd.data.fsa.file;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.data.disf.cache.DistributeCache;
import kd.data.disf.cache.IDataCacheModule;
import kd.data.disf.constants.IDataCommonConstant;
import kd.data.disf.utils.IDataValueUtil;
import kd.data.fsa.common.enums.FSADimensionTypeEnum;

public abstract class FSASupFileReader implements FSAFileReader {

    /**
     * Distributed cache shared with subclasses; it holds import progress under the task's key and
     * is read for a stop mark keyed by file URL.
     */
    DistributeCache cache = DistributeCache.getCache(IDataCacheModule.FSA);
    private static final Log logger = LogFactory.getLog(FSASupFileReader.class);
    /**
     * Ranks the numeric classes from narrowest to widest, keyed by Class.toString(); the ranks
     * match positions in numberClassArr.
     */
    private static final Map<String, Integer> classMap = new HashMap<String, Integer>() {
        private static final long serialVersionUID = -1485945154834247168L;

        {
            put(Integer.class.toString(), 0);
            put(Long.class.toString(), 1);
            put(Double.class.toString(), 2);
            put(BigInteger.class.toString(), 3);
            put(BigDecimal.class.toString(), 4);
        }
    };

    private static final Class[] numberClassArr =
        {Integer.class, Long.class, Double.class, BigInteger.class, BigDecimal.class};

    /***
     * 删除临时文件
     * 
     * @param fileUrl
     */
    public void removeFile(String fileUrl) {
        final TempFileCache tfc = CacheFactory.getCommonCacheFactory().getTempFileCache();
        tfc.remove(fileUrl);
    }

    /***
     * 文件上传返回输入流
     *
     * @param fileUrl
     */
    public InputStream getInputStream(String fileUrl) throws Exception {
        try {
            final TempFileCacheDownloadable downLoad =
                (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory().getTempFileCache();
            // The URL's query string is split into name=value pairs, and the configKey and id
            // pairs locate the file in the temp-file cache.
            String[] queryParams = new URL(fileUrl).getQuery().split("&");
            final Map<String, String> downloadFileParams = new HashMap<>(queryParams.length);
            for (String queryParam : queryParams) {
                String[] p = queryParam.split("=");
                downloadFileParams.put(p[0], p[1]);
            }
            final TempFileCacheDownloadable.Content content =
                downLoad.get(downloadFileParams.get("configKey"), downloadFileParams.get("id"));
            return content.getInputStream();
        } catch (Exception e) {
            // Any failure here, such as a URL with no query, a pair without '=', or no cached
            // content, falls back to reading fileUrl as an attachment-service path.
            return getInputStreamByPath(fileUrl);
        }
    }

    /***
     * 保存数据至数据库
     *
     * @param dyoList
     */
    public void saveToDataBase(List<DynamicObject> dyoList) {
        SaveServiceHelper.save(dyoList.toArray(new DynamicObject[0]));
    }

    /**
     * 上传文件
     * 
     * @param entityType 实体类型
     * @param fileName 文件名称
     * @param fileUrl 文件地址
     * @return 文件上传后地址
     */
    public String upload(MainEntityType entityType, String fileName, String fileUrl) {
        final FileService fileService = FileServiceFactory.getAttachmentFileService();
        RequestContext ctx = RequestContext.getOrCreate();
        // The path is account/appId/entity name followed directly by a short UUID, then /file
        // name, so repeated uploads of one name get distinct folders.
        String path =
            ctx.getAccountId() + '/' + entityType.getAppId() + '/' + entityType.getName() + Uuid8.generateShortUuid()
                + '/' + fileName;
        try (final InputStream inputStream = getInputStream(fileUrl)) {
            return fileService.upload(new FileItem(fileName, path, inputStream));
        } catch (Exception e) {
            // Failures are logged and the method returns null.
            logger.error("upload：", e);
        }
        return null;
    }

    /**
     * 上传文件
     * 
     * @param entityType 实体类型
     * @param fileName 文件名称
     * @param inputStream 文件输入流
     * @return 文件上传后地址
     */
    public String upload(MainEntityType entityType, String fileName, InputStream inputStream) {
        final FileService fileService = FileServiceFactory.getAttachmentFileService();
        RequestContext ctx = RequestContext.getOrCreate();
        String path =
            ctx.getAccountId() + '/' + entityType.getAppId() + '/' + entityType.getName() + Uuid8.generateShortUuid()
                + '/' + fileName;
        // The stream is not closed here, so the caller keeps ownership of it; exceptions from the
        // service propagate.
        return fileService.upload(new FileItem(fileName, path, inputStream));
    }

    /**
     * 返回输入流
     * 
     * @param path
     */
    public InputStream getInputStreamByPath(String path) throws Exception {
        final FileService fileService = FileServiceFactory.getAttachmentFileService();
        return fileService.getInputStream(path);
    }

    /**
     * 删除文件
     * 
     * @param path
     */
    public void deleteFileByPath(String path) {
        final FileService fileService = FileServiceFactory.getAttachmentFileService();
        fileService.delete(path);
    }

    /**
     * 格式化title
     * 
     * @param title 标题
     * @param columnSet 存储列名set
     * @param addCount set以列名为主键，如果相同列名则需要标记
     */
    public void formatTitle(String title, Set<String> columnSet, int addCount) {
        if (StringUtils.isNotEmpty(title)) {
            title = replaceHeadAndTailChar(title, "\"", "").trim();
        }
        // Empty titles, or titles longer than 50 characters, are replaced by field plus the
        // 1-based position, e.g. field3 for the third cell.
        if (StringUtils.isEmpty(title) || title.length() > 50) {
            title = "field" + addCount;
        }
        // A repeated name gets the position appended: Amount in cells 1 and 4 yields Amount and
        // Amount4.
        if (columnSet.contains(title)) {
            title = title + addCount;
        }
        columnSet.add(title);
    }

    /*****
     * 更换选中的首尾内容
     *
     * @param text 内容
     * @param strToReplace 视为要被替换的内容
     * @param replaceWithThis 替换成什么
     */
    public String replaceHeadAndTailChar(String text, String strToReplace, String replaceWithThis) {
        // Only text that both starts and ends with the marker changes, so "abc" becomes abc while
        // "abc is left as is. The marker is used as a regular expression.
        if (StringUtils.isNotEmpty(text) && text.startsWith(strToReplace) && text.endsWith(strToReplace)) {
            text = replaceLast(text, strToReplace, replaceWithThis).replaceFirst(strToReplace, replaceWithThis);
        }
        return text;
    }

    /**
     * 替换选中的最后内容
     *
     * @param text 内容
     * @param strToReplace 视为要被替换的内容
     * @param replaceWithThis 替换成什么
     */
    public String replaceLast(String text, String strToReplace, String replaceWithThis) {
        // The negative lookahead matches the occurrence with no later occurrence, and (?s) lets
        // the dot cross line breaks, so only the final match is replaced.
        return text.replaceFirst("(?s)" + strToReplace + "(?!.*?" + strToReplace + ")", replaceWithThis);
    }

    /**
     * 中断数据
     *
     * @param dataCount 数据量
     * @param version 版本号
     * @param cacheKey 缓存key
     * @param tableNumber 表id
     */
    public void interruptDelete(Integer dataCount, Long version, String cacheKey, String tableNumber) {
        // Rows of this version still marked with del equal to the version are the ones the
        // interrupted import wrote.
        QFilter filter = new QFilter("version", "=", version).and(new QFilter("del", "=", version));
        DeleteServiceHelper.delete("fsa_" + tableNumber, filter.toArray());
        // Progress is reset to 0/total and kept for 30 minutes.
        cache.put(cacheKey, "0/" + dataCount, 30 * 60);
    }

    /*****
     * boolean dataTrueFlag 错误标识表示是否是要忽略错误数据
     * boolean nullFlag 错误标识表示是否是要忽略空维度数据
     * List<DynamicObject> dyoList 需要批量保存到数据库的动态对象集合
     * Integer dataCount 数据总数量
     * DynamicObject dyo 保存数据库对象
     * Integer titleRow 指定标题所在行
     * Integer rowCount 当前所在行
     * String cacheKey 获取当前解析状态的缓存key值
     * String tableNumber 资源目录绑定的表id
     * String fileUrl 文件url地址
     * Long version 当前事务的版本号
     ***/
    public void handlerDataToDB(boolean dataTrueFlag, boolean nullFlag, List<DynamicObject> dyoList, Integer dataCount,
        DynamicObject dyo, Integer titleRow, Integer rowCount, String cacheKey, String tableNumber, String fileUrl,
        Long version) {
        // Rows flagged as bad or empty are left out. Kept rows are saved in batches of 1500, and
        // the list is cleared after each batch.
        if (dataTrueFlag && nullFlag) {
            dyoList.add(dyo);
            if (dyoList.size() >= 1500) {
                saveToDataBase(dyoList);
                dyoList.clear();
            }
        }
        // rowCount is 1-based, so with titleRow 1 and dataCount 100 the last data row arrives as
        // rowCount 101 and the remaining partial batch is saved.
        if (dataCount + titleRow == rowCount && !dyoList.isEmpty()) {
            saveToDataBase(dyoList);
        }
        // 当读完100行或者正好读到结尾再记录状态
        if (((rowCount - titleRow) / 100) > 0 && (rowCount - titleRow) % 100 == 0 || dataCount + titleRow == rowCount) {
            // Example: titleRow 1 and rowCount 201 give 200 rows done, stored as 200/dataCount for
            // 30 minutes; the final row writes dataCount/dataCount.
            cache.put(cacheKey, rowCount - titleRow + "/" + dataCount, 30 * 60);
        }
        if (dataCount + titleRow == rowCount) {
            // A stop mark stored for this file URL means the import was cancelled, so every row of
            // this version is deleted instead of kept.
            String stopMark = cache.get("fsa_stop_" + fileUrl);
            if (StringUtils.isNotEmpty(stopMark)) {
                QFilter filter = new QFilter("version", "=", version).and("del", "=", version);
                DeleteServiceHelper.delete("fsa_" + tableNumber, filter.toArray());
            } else {
                // 直接用SQL修改逻辑删除字段
                QFilter updateFilter = new QFilter("fversion", "=", version).and("fdel", "=", version);
                // Otherwise fdel is set to 0 for rows whose fversion and fdel equal the version,
                // clearing the in-progress mark set during saveFileData.
                StringBuilder sqlBuilder = new StringBuilder("update ").append("t_fsa_")
                    .append(tableNumber).append(" set f").append("del").append(" = ? ")
                    .append(" where ").append(updateFilter);
                DB.execute(IDataCommonConstant.DBRoute_BDAI, sqlBuilder.toString(), new Object[] {0L});
            }
        }
    }

    /**
     * 推断列的数据类型：同列类型不一致时合并数值类型，否则视为String
     * 
     * @param classList 类列表
     * @param index 列下标
     * @param value 需要判断的类型值
     * @return 去除掉头尾双引号的String【可能有数据是双引号扩起来的】
     */
    public String parseType(List<Class> classList, int index, String value) {
        int classSize = classList.size();
        // A column once inferred as String stays String, and later values are only unquoted.
        if (classSize > index && String.class.equals(classList.get(index))) {
            return value == null ? "" : replaceHeadAndTailChar(value, "\"", "");
        }
        Class valueClass;
        // A null value becomes an empty string with no class, so it leaves an existing column
        // class alone but can add a null slot for a new column.
        if (value == null) {
            value = "";
            valueClass = null;
        } else {
            valueClass = IDataValueUtil.parseObjectDataType(value);
        }
        if (classSize > index) {
            Class columnClass = classList.get(index);
            if (valueClass == null) {
                return replaceHeadAndTailChar(value, "\"", "");
            } else if (columnClass == null) {
                // The first classified value seen after empty ones sets the column's class.
                classList.set(index, valueClass);
                return replaceHeadAndTailChar(value, "\"", "");
            }
            // Differing classes are merged, e.g. an Integer column meeting 3.5 parsed as Double
            // becomes Double, and any non-numeric class gives String.
            if (!valueClass.equals(columnClass)) {
                valueClass = handlerClassIfNumerical(columnClass, valueClass);
                classList.set(index, valueClass);
            }
        } else {
            // The first value for a new column index appends its class, which can be null.
            classList.add(valueClass);
        }
        return replaceHeadAndTailChar(value, "\"", "");
    }

    /**
     * if both classes are Number then merge them into the wider class: 1.Double&amp;Integer = Double 2.Long&amp;Integer = Long
     * 3.Double&amp;BigDecimal = BigDecimal 4.BigDecimal&amp;BigInteger = BigDecimal 5.BigDecimal&amp;Integer = BigDecimal
     * 6.Double&amp;BigInteger = BigDecimal; otherwise String
     * 
     * @param columnClass
     * @param valueClass
     */
    private Class handlerClassIfNumerical(Class columnClass, Class valueClass) {
        Integer columnClassIdx = classMap.get(columnClass.toString());
        Integer valueClassIdx = classMap.get(valueClass.toString());
        if (columnClassIdx == null || valueClassIdx == null) {
            return String.class;
        } else {
            // Double and BigInteger have no common class among the ranks, so together they widen
            // to BigDecimal.
            if (IDataValueUtil.isInRange(columnClassIdx, 2, 3) && IDataValueUtil.isInRange(valueClassIdx, 2, 3)) {
                // one is Double and the other BigInteger
                return numberClassArr[4];
            } else {
                // Otherwise the wider rank wins: Long (1) with Integer (0) gives Long, and Long
                // with Double (2) gives Double.
                return numberClassArr[Math.max(columnClassIdx, valueClassIdx)];
            }
        }
    }

    /*****
     * 解析出来的数据类型有null值 则需要替换成String
     * 
     * @param classList
     */
    public void handlerClassList(List<Class> classList) {
        for (int i = 0; i < classList.size(); i++) {
            // A null entry means the column had no classified value in the preview.
            if (classList.get(i) == null) {
                classList.set(i, String.class);
            }
        }
    }

    /*****
     * 获取日期格式
     * 2: d/m/y 3: m/d/y 其他: y/m/d
     *
     * @param combValue 日期格式对应的枚举
     * @return 日期格式
     */
    public SimpleDateFormat getSimpleDateFormatByComb(String combValue) {
        // combValue must not be null, because switching on a null String throws
        // NullPointerException; any unknown value uses year/month/day.
        switch (combValue) {
            case "2":
                return new SimpleDateFormat("dd/MM/yyyy");
            case "3":
                return new SimpleDateFormat("MM/dd/yyyy");
            default:
                return new SimpleDateFormat("yyyy/MM/dd");
        }
    }

    /***
     * 格式日期格式
     * 
     * @param dimensionType 维度类型，日期维度时格式化
     * @param fieldValue 当前字段值
     * @param sdf 数据格式拿出的默认日期格式
     * @return 格式化后的字段值
     */
    public String formatDate(String dimensionType, String fieldValue, SimpleDateFormat sdf) {
        if (FSADimensionTypeEnum.DATE_DIM.getCodeString().equals(dimensionType)) {
            // Date-dimension values are parsed by IDataValueUtil.getDate and reprinted with the
            // chosen pattern. Unparseable values become an empty string, and other dimensions pass
            // through unchanged.
            Date date = IDataValueUtil.getDate(fieldValue);
            if (date != null) {
                fieldValue = sdf.format(date);
            } else {
                fieldValue = "";
            }
        }
        return fieldValue;
    }

}
