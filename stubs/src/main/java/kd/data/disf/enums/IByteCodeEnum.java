package kd.data.disf.enums;

/**
 * Replacement of the data framework's enum with a byte code.
 */
public interface IByteCodeEnum<E> {

    byte getCode();

    E parse(Byte code);

    default int getIntCode() {
        return getCode();
    }

    default String getCodeString() {
        return String.valueOf(getCode());
    }
}
