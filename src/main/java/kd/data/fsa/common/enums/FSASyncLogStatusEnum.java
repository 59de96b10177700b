/*
 * Maps sync-log statuses NEW, PROCESSING, SUCCESS and FAILURE to byte codes 0, 1, 2 and 9 and
 * back. getEnum(Byte) returns null for null or other codes, and the String overload and parse
 * delegate to it.
 */
package kd.data.fsa.common.enums;

import kd.data.disf.enums.IByteCodeEnum;

/**
 * 数据集成日志表-状态字段枚举
 */
public enum FSASyncLogStatusEnum implements IByteCodeEnum<FSASyncLogStatusEnum> {

    NEW((byte)0), PROCESSING((byte)1), SUCCESS((byte)2), FAILURE((byte)9);

    /**
     * The value is stored boxed and getCode unboxes it, which works because every constant passes
     * a non-null code.
     */
    private Byte value = null;

    private FSASyncLogStatusEnum(Byte value) {
        this.value = value;
    }

    public static FSASyncLogStatusEnum getEnum(Byte code) {
        if (code == null) {
            return null;
        }
        switch (code) {
            case (byte)0:
                return NEW;
            case (byte)1:
                return PROCESSING;
            case (byte)2:
                return SUCCESS;
            case (byte)9:
                return FAILURE;
            default:
                return null;
        }
    }

    public byte getCode() {
        return value;
    }

    @Override
    public FSASyncLogStatusEnum parse(Byte code) {
        return getEnum(code);
    }

    /**
     * Null returns null and "9" gives FAILURE, while "3" to "8" give null.
     */
    public static FSASyncLogStatusEnum getEnum(String code) {
        if (code == null) {
            return null;
        }
        return getEnum(Byte.valueOf(code));
    }
}
