/*
 * Maps selection methods for the multidimensional data model to byte codes 0 to 3 and back.
 * getEnum(Byte) returns null for null or unmatched codes, and the String overload and parse both
 * route through it.
 */
package kd.data.fsa.common.enums;

import kd.data.disf.enums.IByteCodeEnum;

/**
 * 多维数据模型-选择方式
 */
public enum FSASelectTypeEnum implements IByteCodeEnum<FSASelectTypeEnum> {
    /**
     * 按指标选择
     */
    MEASURE_TYPE((byte)0),
    /**
     * 按分析币别选择
     */
    TRANS_TYPE((byte)1),
    /**
     * 按指定取值选择
     */
    FIX_ROWKEY_TYPE((byte)2),
    /**
     * 按脚本取值动态选择
     */
    CHANGE_ROWKEY_TYPE((byte)3);

    byte value;

    private FSASelectTypeEnum(byte value) {
        this.value = value;
    }

    public byte getCode() {
        return value;
    }

    public static FSASelectTypeEnum getEnum(Byte code) {
        if (code == null) {
            return null;
        }
        switch (code) {
            case (byte)0:
                return MEASURE_TYPE;
            case (byte)1:
                return TRANS_TYPE;
            case (byte)2:
                return FIX_ROWKEY_TYPE;
            case (byte)3:
                return CHANGE_ROWKEY_TYPE;
            default:
                return null;
        }
    }

    /**
     * "3" gives CHANGE_ROWKEY_TYPE. Because there is no null guard, null or non-numeric text makes
     * Byte.valueOf throw NumberFormatException.
     */
    public static FSASelectTypeEnum getEnum(String code) {
        return getEnum(Byte.valueOf(code));
    }

    @Override
    public FSASelectTypeEnum parse(Byte code) {
        return getEnum(code);
    }
}
