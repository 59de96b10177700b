/*
 * Describes a source file and a preview of its contents: name, URL, sheet choice, row settings,
 * column names and types, rows of cell text and a row count. Each of the eleven fields is hidden
 * from fastjson and Jackson property output and travels instead as an extra slot after the base
 * model's array, written by appendSerializedArray and read back in the same order by
 * updateValueArray. Reading rebuilds lists and classes from the JSON forms it receives and can
 * fall back to a layout without the urlMapJson slot. Getters and setters pass the fields through
 * unchanged.
 */
package kd.data.fsa.model.file;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.data.disf.model.impl.IDataBaseModel;

/**
 * 文件信息DTO
 */
public class FSAFileInfoModel extends IDataBaseModel<Object, Object, Object> {
    //extend v1 fileName
    //extend v2 fileUrl
    //extend v3 urlMapJson
    //extend v4 titleRow
    //extend v5 previewRow
    //extend v6 sheetNameList
    //extend v7 sheetName
    //extend v8 columnList
    //extend v9 classList
    //extend v10 dataList
    //extend v11 dataCount

    private static final long serialVersionUID = -6723361737685905636L;

    @JSONField(serialize = false)
    @JsonIgnore
    private String fileName;

    @JSONField(serialize = false)
    @JsonIgnore
    private String fileUrl;

    @JSONField(serialize = false)
    @JsonIgnore
    private String urlMapJson;

    @JSONField(serialize = false)
    @JsonIgnore
    private Integer titleRow;

    @JSONField(serialize = false)
    @JsonIgnore
    private Integer previewRow;

    @JSONField(serialize = false)
    @JsonIgnore
    private List<String> sheetNameList;

    @JSONField(serialize = false)
    @JsonIgnore
    private String sheetName;

    @JSONField(serialize = false)
    @JsonIgnore
    private List<String> columnList;

    /**
     * On read, each entry is resolved with Class.forName from its string form, so names must be
     * fully qualified to resolve to anything but the String fallback.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    private List<Class> classList;

    /**
     * Each row is a String array of cell text; updateValueArray rebuilds it from JSON arrays.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    private List<String[]> dataList;

    @JSONField(serialize = false)
    @JsonIgnore
    private Integer dataCount;

    /**
     * 无参构造函数
     */
    public FSAFileInfoModel() {

    }

    /**
     * 有参构造函数
     */
    public FSAFileInfoModel(String fileName, String fileUrl, List<String> sheetNameList, int dataCount) {
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        this.sheetNameList = sheetNameList;
        // The int count is boxed into dataCount, so objects built this way never have a null
        // count, unlike the no-argument constructor.
        this.dataCount = dataCount;
    }

    /**
     * 有参构造函数
     */
    public FSAFileInfoModel(String fileName, String fileUrl, List<String> sheetNameList, String sheetName, int dataCount) {
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        this.sheetNameList = sheetNameList;
        this.sheetName = sheetName;
        this.dataCount = dataCount;
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    protected int getArraySize() {
        // Eleven slots, one per field, in the order appendSerializedArray writes them; this size
        // and both array overrides must change together.
        return super.getArraySize() + 11;
    }

    @Override
    protected Object[] appendSerializedArray(Object[] targetArray) {
        super.appendSerializedArray(targetArray);
        int i = super.getArraySize();
        targetArray[i++] = fileName;
        targetArray[i++] = fileUrl;
        targetArray[i++] = urlMapJson;
        targetArray[i++] = titleRow;
        targetArray[i++] = previewRow;
        targetArray[i++] = sheetNameList;
        targetArray[i++] = sheetName;
        targetArray[i++] = columnList;
        targetArray[i++] = classList;
        targetArray[i++] = dataList;
        targetArray[i] = dataCount;
        return targetArray;
    }

    @Override
    protected void updateValueArray(Object[] values) {
        super.updateValueArray(values);
        int i = super.getArraySize();

        fileName = this.getString(values, i++);
        fileUrl = this.getString(values, i++);
        urlMapJson = this.getString(values, i++);
        try{
            // The parsed result is discarded; the call only tests whether the slot holds a JSON
            // list of objects.
            JSON.parseObject(urlMapJson, new TypeReference<List<Map<String, Object>>>(){});
        }catch(Exception e){
            // Stepping i back makes the same slot be re-read as titleRow, so every later field
            // shifts one slot earlier; if the slot after fileUrl held 2 and parsing it threw, 2
            // would become titleRow and the next slot previewRow. A value that parses keeps the
            // full layout.
            urlMapJson = null;
            i--;//如果解析报错，则说明urlMapJson应该是标题行字段的赋值
        }
        titleRow = this.getInteger(values, i++);
        previewRow = this.getInteger(values, i++);
        // Arrays.asList returns a fixed-size list backed by the array; add or remove on it throws
        // UnsupportedOperationException. A missing sheet name array leaves sheetNameList null.
        String[] sheetNameArr = getArrayObject(values, i++, String.class);
        sheetNameList = sheetNameArr == null ? null : Arrays.asList(sheetNameArr);
        sheetName = this.getString(values, i++);
        String[] columnArr = getArrayObject(values, i++, String.class);
        // Same fixed-size, array-backed list as sheetNameList.
        columnList = columnArr == null ? null : Arrays.asList(columnArr);
        // Raw cast: the slot must hold a List or null, whose entries are class names as text.
        List classStrList = (List)values[i++];
        if(classStrList != null) {
            classList = new ArrayList(classStrList.size());
            for (Object classStr : classStrList) {
                Class clazz;
                try {
                    clazz = Class.forName(classStr.toString());
                } catch (ClassNotFoundException e) {
                    // An unknown class name falls back to String.class, so classList keeps one
                    // entry per input entry, in order.
                    clazz = String.class;
                }
                classList.add(clazz);
            }
        }
        dataList = (List) values[i++];
        // Only JSONArray rows are converted, each to a String array, so ["a","1"] becomes
        // {"a","1"}; rows of any other type are not copied, so the rebuilt list can be shorter
        // than the slot's list.
        if(dataList != null){
            List<String[]> dataListNew = new ArrayList<>(dataList.size());
            for(Object data : dataList){
                if(data instanceof JSONArray){
                    JSONArray dataJsonArr = (JSONArray)data;
                    List<String> list = dataJsonArr.toJavaList(String.class);
                    dataListNew.add(list.toArray(new String[0]));
                }
            }
            dataList = dataListNew;
        }
        // The last slot is read without advancing i; in the fallback layout it sits one index
        // earlier than in the full layout.
        dataCount = this.getInteger(values, i);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getUrlMapJson() {
        return urlMapJson;
    }

    public void setUrlMapJson(String urlMapJson) {
        this.urlMapJson = urlMapJson;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Integer getTitleRow() {
        return titleRow;
    }

    public void setTitleRow(Integer titleRow) {
        this.titleRow = titleRow;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Integer getPreviewRow() {
        return previewRow;
    }

    public void setPreviewRow(Integer previewRow) {
        this.previewRow = previewRow;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public List<String> getSheetNameList() {
        return sheetNameList;
    }

    public void setSheetNameList(List<String> sheetNameList) {
        this.sheetNameList = sheetNameList;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public List<String> getColumnList() {
        return columnList;
    }

    public void setColumnList(List<String> columnList) {
        this.columnList = columnList;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public List<Class> getClassList() {
        return classList;
    }

    public void setClassList(List<Class> classList) {
        this.classList = classList;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public List<String[]> getDataList() {
        return dataList;
    }

    public void setDataList(List<String[]> dataList) {
        this.dataList = dataList;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Integer getDataCount() {
        return dataCount;
    }

    public void setDataCount(Integer dataCount) {
        this.dataCount = dataCount;
    }

    @Override
    public String toString() {
        // String[] rows in dataList print as array identities, not cell values.
        return "FSAFileInfoModel{" +
                "fileName='" + fileName + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", urlMapJson='" + urlMapJson + '\'' +
                ", titleRow=" + titleRow +
                ", previewRow=" + previewRow +
                ", sheetNameList=" + sheetNameList +
                ", sheetName='" + sheetName + '\'' +
                ", columnList=" + columnList +
                ", classList=" + classList +
                ", dataList=" + dataList +
                ", dataCount=" + dataCount +
                '}';
    }
}
