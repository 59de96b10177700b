package kd.data.disf.enums;

/**
 * Replacement of the data framework's status of data versions and tasks, stored by its code. The
 * task codes are those of the application's sync log status; a tombstoned version is -1.
 */
public enum FSAStatusEnum {

    NEW((byte) 0), PROCESSING((byte) 1), SUCCESS((byte) 2), TERMINATE((byte) 3), ENABLE((byte) 4), FAILURE((byte) 9),
    DELETED((byte) -1);

    private final byte code;

    FSAStatusEnum(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public String getCodeString() {
        return String.valueOf(code);
    }

    /** The status with this code; null for null or an unknown code. */
    public static FSAStatusEnum getEnum(String code) {
        for (FSAStatusEnum status : values()) {
            if (status.getCodeString().equals(code)) {
                return status;
            }
        }
        return null;
    }
}
