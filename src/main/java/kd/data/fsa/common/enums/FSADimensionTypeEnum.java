/*
 * Maps dimension types (time, data, measure) to byte codes 0 to 2 and back. getEnum(Byte) is the
 * single lookup that both the String overload and parse route through, and unknown codes give
 * null.
 */
package kd.data.fsa.common.enums;

import kd.data.disf.enums.IByteCodeEnum;

// @formatter:off
/**
 * 维度类型 Enum<br>
 * <li>0-时间</li>
 * <li>1-数据</li>
 * <li>2-核算</li>
 */
//@formatter:on
public enum FSADimensionTypeEnum implements IByteCodeEnum<FSADimensionTypeEnum> {
    /**
     * 时间
     */
    DATE_DIM((byte)0),
    /**
     * 数据
     */
    DATA_DIM((byte)1),
    /**
     * 核算
     */
    MEASURE_DIM((byte)2);

    byte value;

    private FSADimensionTypeEnum(byte value) {
        this.value = value;
    }

    public byte getCode() {
        return value;
    }

    public static FSADimensionTypeEnum getEnum(Byte code) {
        if (code == null) {
            return null;
        }
        switch (code) {
            case (byte)0:
                return DATE_DIM;
            case (byte)1:
                return DATA_DIM;
            case (byte)2:
                return MEASURE_DIM;
            default:
                return null;
        }
    }

    /**
     * Unlike the Byte overload, this one does not catch null input: Byte.valueOf throws
     * NumberFormatException for null or non-numeric text.
     */
    public static FSADimensionTypeEnum getEnum(String code) {
        return getEnum(Byte.valueOf(code));
    }

    @Override
    public FSADimensionTypeEnum parse(Byte code) {

        return getEnum(code);
    }

}
