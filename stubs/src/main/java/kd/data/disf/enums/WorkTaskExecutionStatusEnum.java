package kd.data.disf.enums;

/**
 * Replacement of the data framework's execution status of a task step.
 */
public enum WorkTaskExecutionStatusEnum {
    PROCESSING, SUCCESS, FAILURE
}
