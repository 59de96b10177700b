package kd.data.disf.enums;

/**
 * Replacement of the data framework's field data type, by the code a data collection stores.
 */
public enum FSADataTypeEnum implements IByteCodeEnum<FSADataTypeEnum> {

    STRING_TYPE((byte) 0, "text"), INTEGER_TYPE((byte) 1, "int"), LONG_TYPE((byte) 2, "long"),
    DECIMAL_TYPE((byte) 3, "decimal"), DATE_TYPE((byte) 4, "date"), BOOLEAN_TYPE((byte) 5, "bool");

    private final byte code;
    private final String fieldType;

    FSADataTypeEnum(byte code, String fieldType) {
        this.code = code;
        this.fieldType = fieldType;
    }

    @Override
    public byte getCode() {
        return code;
    }

    /** The field type of the entity schema. */
    public String getFieldType() {
        return fieldType;
    }

    @Override
    public FSADataTypeEnum parse(Byte code) {
        for (FSADataTypeEnum type : values()) {
            if (code != null && type.code == code) {
                return type;
            }
        }
        return null;
    }

    /** The type with this code; null for null or an unknown code. */
    public static FSADataTypeEnum getEnum(String code) {
        return code == null || !code.trim().matches("-?\\d+") ? null : STRING_TYPE.parse(Byte.valueOf(code.trim()));
    }
}
