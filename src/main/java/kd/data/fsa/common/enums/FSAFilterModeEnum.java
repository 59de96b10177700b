/*
 * Maps dimension filter modes to byte codes 1 to 5 and back. getEnum(Byte) holds the only mapping
 * and returns null for null or unmatched codes, and both the String overload and parse delegate to
 * it.
 */
package kd.data.fsa.common.enums;

import kd.data.disf.enums.IByteCodeEnum;

/**
 * 维度过滤模式 Enum
 */
public enum FSAFilterModeEnum implements IByteCodeEnum<FSAFilterModeEnum> {
    /**
     * 预置条件
     */
    PRESET((byte)1),
    /**
     * 必选条件
     */
    REQUIRED((byte)2),
    /**
     * 固定条件
     */
    FIXED_CONDITION((byte)3),
    /**
     * 行维度
     */
    ROW_DIMENSION((byte)4),
    /**
     * 列维度
     */
    COLUMN_DIMENSION((byte)5);

    /**
     * Codes start at 1, so 0 is not a valid mode and resolves to null.
     */
    byte value;

    private FSAFilterModeEnum(byte value) {
        this.value = value;
    }

    public byte getCode() {
        return value;
    }

    public static FSAFilterModeEnum getEnum(Byte code) {
        if (code == null) {
            return null;
        }
        switch (code) {
            case (byte)1:
                return PRESET;
            case (byte)2:
                return REQUIRED;
            case (byte)3:
                return FIXED_CONDITION;
            case (byte)4:
                return ROW_DIMENSION;
            case (byte)5:
                return COLUMN_DIMENSION;
            default:
                return null;
        }
    }

    /**
     * "4" gives ROW_DIMENSION, while null or non-numeric text throws NumberFormatException.
     */
    public static FSAFilterModeEnum getEnum(String code) {
        return getEnum(Byte.valueOf(code));
    }

    @Override
    public FSAFilterModeEnum parse(Byte code) {

        return getEnum(code);
    }

}
