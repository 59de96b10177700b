/*
 * Maps the two report data-mapping source types, KD_GL (0) and KD_BCM (1), to byte codes and back.
 * getEnum(Byte) does the lookup, the String overload parses text first, and parse delegates for
 * IByteCodeEnum callers.
 */
package kd.data.fsa.common.enums;

import kd.data.disf.enums.IByteCodeEnum;

/**
 * 报表数据映射_数据源类型Enum
 */
public enum FSARptDataMappingSrcTypeEnum implements IByteCodeEnum<FSARptDataMappingSrcTypeEnum> {
    /**
     * KD_GL
     */
    KD_GL((byte)0),
    /**
     * KD_BCM
     */
    KD_BCM((byte)1);

    private byte value;

    private FSARptDataMappingSrcTypeEnum(byte value) {
        this.value = value;
    }

    public byte getCode() {
        return value;
    }

    @Override
    public FSARptDataMappingSrcTypeEnum parse(Byte code) {
        return getEnum(code);
    }

    public static FSARptDataMappingSrcTypeEnum getEnum(Byte code) {
        if (code == null) {
            return null;
        }
        switch (code) {
            case (byte)0:
                return KD_GL;
            case (byte)1:
                return KD_BCM;
            default:
                return null;
        }
    }

    /**
     * Null returns null, "0" gives KD_GL and "5" gives null, while non-numeric text throws
     * NumberFormatException.
     */
    public static FSARptDataMappingSrcTypeEnum getEnum(String code) {
        if (code == null) {
            return null;
        }
        return getEnum(Byte.valueOf(code));
    }
}
