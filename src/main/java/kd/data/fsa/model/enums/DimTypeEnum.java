/*
 * Translates between one-byte codes 0 to 4 and the date, dimension and measure kinds, in both
 * directions. getEnum does the lookup, and parse and getIntCode route the IByteCodeEnum contract
 * through the same code table.
 */
package kd.data.fsa.model.enums;

import kd.data.disf.enums.IByteCodeEnum;

public enum DimTypeEnum implements IByteCodeEnum<DimTypeEnum> {
    Date((byte)0),
    UNIQUE_DATA_DIM((byte)1),//普通属性维度
    ENUM_DATA_DIM((byte)2),//基础资料维度
    Sum_Measure((byte)3),//合并计量
    Single_Measure((byte)4);//单个计量

    private byte code;

    DimTypeEnum(byte code){
        this.code =code;
    }

    public byte getCode() {
        return this.code;
    }

    @Override
    public int getIntCode() {
        return getCode();
    }

    /**
     * Null and any code outside 0 to 4 return null instead of throwing.
     */
    public static DimTypeEnum getEnum(Byte code){
        if(code == null){
            return null;
        }
        switch (code) {
            case 0:
                return Date;
            case 1:
                return UNIQUE_DATA_DIM;
            case 2:
                return ENUM_DATA_DIM;
            case 3:
                return Sum_Measure;
            case 4:
                return Single_Measure;
            default:
                return null;
        }
    }

    @Override
    public DimTypeEnum parse(Byte code) {
        return getEnum(code);
    }

    public static DimTypeEnum getEnum(String code){
        if(code == null){
            return null;
        }
        // Byte.valueOf throws NumberFormatException for text that is not a whole number in -128 to
        // 127; "7" parses but maps to null.
        return getEnum(Byte.valueOf(code));
    }
}
