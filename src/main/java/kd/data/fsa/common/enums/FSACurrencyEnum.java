/*
 * Maps the currencies listed here to fixed byte codes and back. getEnum(Byte) switches on the
 * unboxed code after a null check. The String overload parses text to a Byte first, and parse
 * meets IByteCodeEnum by delegating to getEnum.
 */
package kd.data.fsa.common.enums;

import kd.data.disf.enums.IByteCodeEnum;

/**
 * 币种类型 Enum
 */
public enum FSACurrencyEnum implements IByteCodeEnum<FSACurrencyEnum> {
    /**
     * RMB 人民币
     */
    CNY((byte)1),
    /**
     * HKD 港币
     */
    HKD((byte)2),
    /**
     * JPY 日元
     */
    JPY((byte)3),
    /**
     * USD 美元
     */
    USD((byte)6),
    /**
     * EUR 欧元
     */
    EUR((byte)7),
    /**
     * GBP 英镑 GBP
     */
    GBP((byte)8);

    /**
     * Stored code for each constant; codes 4 and 5 are not assigned, so getEnum returns null for
     * them.
     */
    byte value;

    private FSACurrencyEnum(byte value) {
        this.value = value;
    }

    public byte getCode() {
        return value;
    }

    public static FSACurrencyEnum getEnum(Byte code) {
        if (code == null) {
            return null;
        }
        switch (code) {
            case (byte)1:
                return CNY;
            case (byte)2:
                return HKD;
            case (byte)3:
                return JPY;
            case (byte)6:
                return USD;
            case (byte)7:
                return EUR;
            case (byte)8:
                return GBP;
            default:
                return null;
        }
    }

    /**
     * This overload has no null check. A null, non-numeric or out-of-range string such as "300"
     * makes Byte.valueOf throw NumberFormatException instead of returning null.
     */
    public static FSACurrencyEnum getEnum(String code) {
        return getEnum(Byte.valueOf(code));
    }

    @Override
    public FSACurrencyEnum parse(Byte code) {

        return getEnum(code);
    }

}
