/*
 * Maps data-collection parameter source types to byte codes 0 to 4 and back. getEnum(Byte) returns
 * null for null or unknown codes, the String overload parses text to a Byte first, and parse
 * delegates to getEnum for IByteCodeEnum callers.
 */
package kd.data.fsa.common.enums;

import kd.data.disf.enums.IByteCodeEnum;

/**
 * 数据收集基础参数模版 Enum
 */
public enum FSADataCollectionParamSrcTypeEnum implements IByteCodeEnum<FSADataCollectionParamSrcTypeEnum> {
    /**
     * 自定义
     */
    CUSTOM((byte)0),
    /**
     * 星环Olap
     */
    XH_BCM((byte)1),
    /**
     * 星环财务模型
     */
    XH_BQM((byte)2),
    /**
     * 星环总账
     */
    XH_FI((byte)3),
    /**
     * 文件
     */
    KD_FILE((byte)4);

    byte value;

    private FSADataCollectionParamSrcTypeEnum(byte value) {
        this.value = value;
    }

    public byte getCode() {
        return value;
    }

    public static FSADataCollectionParamSrcTypeEnum getEnum(Byte code) {
        if (code == null) {
            return null;
        }
        // The earlier null check is needed because switching on a null Byte would throw
        // NullPointerException while unboxing.
        switch (code) {
            case (byte)0:
                return CUSTOM;
            case (byte)1:
                return XH_BCM;
            case (byte)2:
                return XH_BQM;
            case (byte)3:
                return XH_FI;
            case (byte)4:
                return KD_FILE;
            default:
                return null;
        }
    }

    /**
     * "2" yields XH_BQM, while a null or non-numeric string throws NumberFormatException from
     * Byte.valueOf rather than returning null.
     */
    public static FSADataCollectionParamSrcTypeEnum getEnum(String code) {
        return getEnum(Byte.valueOf(code));
    }

    @Override
    public FSADataCollectionParamSrcTypeEnum parse(Byte code) {

        return getEnum(code);
    }

}
