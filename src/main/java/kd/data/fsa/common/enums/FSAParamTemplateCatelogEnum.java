/*
 * Maps parameter-template categories to byte codes 0 to 2 and back. getEnum(Byte) performs the
 * lookup and yields null for null or unknown codes, and the String overload and parse both
 * delegate to it.
 */
package kd.data.fsa.common.enums;

import kd.data.disf.enums.IByteCodeEnum;

/**
 * 参数模板分类
 */
public enum FSAParamTemplateCatelogEnum implements IByteCodeEnum<FSAParamTemplateCatelogEnum> {
    /**
     * 数据源字段
     */
    DATASOURCE_FIELD((byte)0),
    /**
     * 组合面板参数模板
     */
    COMBINATION_PARAM((byte)1),
    /**
     * 同步参数模板
     */
    SYNC_PARAM((byte)2);
    byte value;

    private FSAParamTemplateCatelogEnum(byte value) {
        this.value = value;
    }

    public byte getCode() {
        return value;
    }

    public static FSAParamTemplateCatelogEnum getEnum(Byte code) {
        if (code == null) {
            return null;
        }
        // Switching on the boxed code unboxes it, which is why null is rejected first.
        switch (code) {
            case (byte)0:
                return DATASOURCE_FIELD;
            case (byte)1:
                return COMBINATION_PARAM;
            case (byte)2:
                return SYNC_PARAM;
            default:
                return null;
        }
    }

    /**
     * There is no null guard here: Byte.valueOf throws NumberFormatException for null or
     * non-numeric text.
     */
    public static FSAParamTemplateCatelogEnum getEnum(String code) {
        return getEnum(Byte.valueOf(code));
    }

    @Override
    public FSAParamTemplateCatelogEnum parse(Byte code) {

        return getEnum(code);
    }
}
