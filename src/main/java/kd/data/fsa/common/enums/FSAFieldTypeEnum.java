/*
 * Maps field kinds (custom, source, combination) to byte codes 0 to 2 and back through
 * getEnum(Byte). Both the String overload and the IByteCodeEnum parse method call it, and null or
 * unmatched codes give null.
 */
package kd.data.fsa.common.enums;

import kd.data.disf.enums.IByteCodeEnum;

/**
 * 字段类型 enum
 */
public enum FSAFieldTypeEnum implements IByteCodeEnum<FSAFieldTypeEnum> {
    /**
     * 自定义字段
     */
    CUSTOM_FIELD((byte)0),
    /**
     * 数据源字段
     */
    SOURCE_FIELD((byte)1),
    /**
     * 组合字段
     */
    COMBINATION_FIELD((byte)2);

    byte value;

    private FSAFieldTypeEnum(byte value) {
        this.value = value;
    }

    public byte getCode() {
        return value;
    }

    public static FSAFieldTypeEnum getEnum(Byte code) {
        if (code == null) {
            return null;
        }
        switch (code) {
            case (byte)0:
                return CUSTOM_FIELD;
            case (byte)1:
                return SOURCE_FIELD;
            case (byte)2:
                return COMBINATION_FIELD;
            default:
                return null;
        }
    }

    /**
     * For example, "2" gives COMBINATION_FIELD and "7" gives null, while null or "x" make
     * Byte.valueOf throw NumberFormatException.
     */
    public static FSAFieldTypeEnum getEnum(String code) {
        return getEnum(Byte.valueOf(code));
    }

    @Override
    public FSAFieldTypeEnum parse(Byte code) {

        return getEnum(code);
    }

}
