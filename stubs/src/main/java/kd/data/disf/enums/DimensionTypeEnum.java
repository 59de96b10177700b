package kd.data.disf.enums;

/**
 * Replacement of the data framework's dimension type.
 */
public enum DimensionTypeEnum implements IByteCodeEnum<DimensionTypeEnum> {

    DATA_DIM((byte) 1);

    private final byte code;

    DimensionTypeEnum(byte code) {
        this.code = code;
    }

    @Override
    public byte getCode() {
        return code;
    }

    @Override
    public DimensionTypeEnum parse(Byte code) {
        for (DimensionTypeEnum type : values()) {
            if (code != null && type.code == code) {
                return type;
            }
        }
        return null;
    }
}
