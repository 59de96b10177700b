package kd.data.disf.utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.data.disf.enums.FSADataTypeEnum;

/**
 * Replacement of the data framework's description of an entity to be made at run time: its
 * number, name and application, its fields in the entity schema form (see the host's
 * EntityMetadataCache) with their default values, and the indexes of its table (index name to
 * columns, "f" + field name).
 */
public class CustomizedFormBuilderInfo {

    private final String number;
    private final String name;
    private final String appId;
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private final Map<String, Object> defaultValues = new HashMap<>();
    private Map<String, String> tableIndexMap = new HashMap<>();
    /** Made by a developer, not by a user; the stand-in treats both alike. */
    private boolean developer;

    public CustomizedFormBuilderInfo(String number, String name, String appId) {
        this.number = number;
        this.name = name;
        this.appId = appId;
    }

    public void addBigIntField(String fieldNumber, String fieldName, Object defaultValue) {
        addField(fieldNumber, FSADataTypeEnum.LONG_TYPE.getFieldType(), defaultValue);
    }

    /** A text field; the stand-in's columns have no width, so the length is not kept. */
    public void addTextField(String fieldNumber, String fieldName, int length, Object defaultValue) {
        addField(fieldNumber, FSADataTypeEnum.STRING_TYPE.getFieldType(), defaultValue);
    }

    public void addDecimalField(String fieldNumber, String fieldName, Object defaultValue) {
        addField(fieldNumber, FSADataTypeEnum.DECIMAL_TYPE.getFieldType(), defaultValue);
    }

    public void addBasicField(FSADataTypeEnum dataType, String fieldNumber, String fieldName, Object defaultValue) {
        addField(fieldNumber, dataType.getFieldType(), defaultValue);
    }

    private void addField(String fieldNumber, String fieldType, Object defaultValue) {
        fields.put(fieldNumber, fieldType);
        if (defaultValue != null) {
            defaultValues.put(fieldNumber.toLowerCase(Locale.ENGLISH), defaultValue);
        }
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    /** Default values by field name in lower case. */
    public Map<String, Object> getDefaultValues() {
        return defaultValues;
    }

    public Map<String, String> getTableIndexMap() {
        return tableIndexMap;
    }

    public void setTableIndexMap(Map<String, String> tableIndexMap) {
        this.tableIndexMap = tableIndexMap;
    }

    public void setDeveloper(boolean developer) {
        this.developer = developer;
    }
}
