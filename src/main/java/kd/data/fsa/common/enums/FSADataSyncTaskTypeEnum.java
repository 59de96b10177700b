/*
 * Maps report data-sync task types to byte codes and back. Lookups go through getEnum(Byte), which
 * returns null for null or unmatched codes. The String overload adds a null guard before parsing,
 * and parse delegates to getEnum.
 */
package kd.data.fsa.common.enums;

import kd.data.disf.enums.IByteCodeEnum;

/**
 * 报表数据同步任务类型枚举
 */
public enum FSADataSyncTaskTypeEnum implements IByteCodeEnum<FSADataSyncTaskTypeEnum> {

    /**
     * RPT_DATASYNC
     */
    RPT_DATASYNC((byte)0),

    /**
     * S_RPT_INDICATOR_CALC
     */
    S_RPT_INDICATOR_CALC((byte)1),

    /**
     * M_RPT_INDICATOR_CALC
     */
    M_RPT_INDICATOR_CALC((byte)2),

    /**
     * TABLE_CREATE
     */
    TABLE_CREATE((byte)98),

    /**
     * TABLE_DROP
     */
    TABLE_DROP((byte)99);

    /**
     * The initial 0 is always replaced by the constructor argument.
     */
    private byte value = (byte)0;

    private FSADataSyncTaskTypeEnum(byte value) {
        this.value = value;
    }

    /**
     * Returns the same byte as getCode, so the two accessors are interchangeable.
     */
    public byte getValue() {
        return value;
    }

    public static FSADataSyncTaskTypeEnum getEnum(Byte code) {
        if (code == null) {
            return null;
        }
        switch (code) {
            case (byte)0:
                return RPT_DATASYNC;
            case (byte)1:
                return S_RPT_INDICATOR_CALC;
            case (byte)2:
                return M_RPT_INDICATOR_CALC;
            // The table codes jump to 98 and 99, so any value from 3 to 97 falls to the default
            // and yields null.
            case (byte)98:
                return TABLE_CREATE;
            case (byte)99:
                return TABLE_DROP;
            default:
                return null;
        }
    }

    public byte getCode() {
        return value;
    }

    @Override
    public FSADataSyncTaskTypeEnum parse(Byte code) {
        return getEnum(code);
    }

    /**
     * Null gives null, but text that is not a byte, such as "abc" or "128", still throws
     * NumberFormatException.
     */
    public static FSADataSyncTaskTypeEnum getEnum(String code) {
        if (code == null) {
            return null;
        }
        return getEnum(Byte.valueOf(code));
    }
}
