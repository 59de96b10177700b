package kd.data.disf.enums;

/**
 * Replacement of the data framework's status of data versions and tasks, stored by its code. The
 * task codes are those of the application's sync log status; a tombstoned version is "-1".
 */
public enum FSAStatusEnum {

    NEW("0"), PROCESSING("1"), SUCCESS("2"), TERMINATE("3"), ENABLE("4"), FAILURE("9"), DELETED("-1");

    private final String code;

    FSAStatusEnum(String code) {
        this.code = code;
    }

    public String getCodeString() {
        return code;
    }

    /** The status with this code; null for null or an unknown code. */
    public static FSAStatusEnum getEnum(String code) {
        for (FSAStatusEnum status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        return null;
    }
}
