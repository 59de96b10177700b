/*
 * Maps the two DV parameter-template kinds, sync (0) and indicator (1), to byte codes.
 * getEnum(Byte) does the lookup and returns null for null or other codes, and the String overload
 * and parse delegate to it.
 */
package kd.data.fsa.common.enums;

import kd.data.disf.enums.IByteCodeEnum;

/**
 * DV参数模板Enum
 */
public enum FSADvRefParamEnum implements IByteCodeEnum<FSADvRefParamEnum> {
    /**
     * 同步参数模板
     */
    FSASYNCPARAM((byte)0),
    /**
     * 指标参数模板
     */
    FSAINDICATORPARAM((byte)1);
    byte value;

    private FSADvRefParamEnum(byte value) {
        this.value = value;
    }

    public byte getCode() {
        return value;
    }

    public static FSADvRefParamEnum getEnum(Byte code) {
        if (code == null) {
            return null;
        }
        switch (code) {
            case (byte)0:
                return FSASYNCPARAM;
            case (byte)1:
                return FSAINDICATORPARAM;
            default:
                return null;
        }
    }

    /**
     * Null returns null and "1" gives FSAINDICATORPARAM, while non-numeric text throws
     * NumberFormatException.
     */
    public static FSADvRefParamEnum getEnum(String code) {
        if (code == null) {
            return null;
        }
        return getEnum(Byte.valueOf(code));
    }

    @Override
    public FSADvRefParamEnum parse(Byte code) {

        return getEnum(code);
    }
}
