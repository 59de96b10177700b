/*
 * Maps report-item mapping methods, direct (0) and formula (1), to byte codes and back.
 * getEnum(Byte) is the lookup used by both the String overload and parse, and any other code gives
 * null.
 */
package kd.data.fsa.common.enums;

import kd.data.disf.enums.IByteCodeEnum;

/**
 * 报表项目映射_映射方式类型枚举
 */
public enum FSARptItemMappingTypeEnum implements IByteCodeEnum<FSARptItemMappingTypeEnum> {

    /**
     * 直接映射
     */
    DIRECT_MAPPING((byte)0),

    /**
     * 计算公式映射
     */
    FORMULAR_MAPPING((byte)1);

    /**
     * The constructor overwrites the 0 initializer, and getValue and getCode both return this
     * byte.
     */
    private byte value = (byte)0;

    private FSARptItemMappingTypeEnum(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    public static FSARptItemMappingTypeEnum getEnum(Byte code) {
        if (code == null) {
            return null;
        }
        switch (code) {
            case (byte)0:
                return DIRECT_MAPPING;
            case (byte)1:
                return FORMULAR_MAPPING;
            default:
                return null;
        }
    }

    public byte getCode() {
        return value;
    }

    @Override
    public FSARptItemMappingTypeEnum parse(Byte code) {
        return getEnum(code);
    }

    /**
     * Null returns null, while non-numeric or out-of-range text throws NumberFormatException.
     */
    public static FSARptItemMappingTypeEnum getEnum(String code) {
        if (code == null) {
            return null;
        }
        return getEnum(Byte.valueOf(code));
    }
}
