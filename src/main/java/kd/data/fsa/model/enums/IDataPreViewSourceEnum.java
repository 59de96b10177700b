/*
 * Tells a file-backed preview source (code 0) from a database-backed one (code 1), with getEnum
 * and parse resolving codes and returning null for anything else.
 */
package kd.data.fsa.model.enums;

import kd.data.disf.enums.IByteCodeEnum;

public enum IDataPreViewSourceEnum implements IByteCodeEnum<IDataPreViewSourceEnum> {
    File_Source((byte)0),
    DataBase_Source((byte)1);

    private byte code;

    IDataPreViewSourceEnum(byte code){
        this.code =code;
    }

    public byte getCode() {
        return this.code;
    }

    public static IDataPreViewSourceEnum getEnum(Byte code){
        if(code == null){
            return null;
        }
        switch (code) {
            case 0:
                return File_Source;
            case 1:
                return DataBase_Source;
            default:
                return null;
        }
    }

    public static IDataPreViewSourceEnum getEnum(String code){
        if(code == null){
            return null;
        }
        // Non-numeric text or a number outside the byte range makes Byte.valueOf throw
        // NumberFormatException; an in-range unknown code such as "5" gives null.
        return getEnum(Byte.valueOf(code));
    }

    @Override
    public IDataPreViewSourceEnum parse(Byte code) {
        return getEnum(code);
    }
}
