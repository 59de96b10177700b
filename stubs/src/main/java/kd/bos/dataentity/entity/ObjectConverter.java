package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Stand-in for the host platform's value converter, for the target types the code asks for.
 */
public class ObjectConverter {

    private ObjectConverter() {
    }

    /**
     * Converts the value to the target type. A value that cannot be converted gives null, or
     * raises IllegalArgumentException when throwOnError is set.
     */
    public static Object convert(Object value, Class<?> targetType, boolean throwOnError) {
        if (value == null || targetType.isInstance(value)) {
            return value;
        }
        try {
            if (targetType == Date.class && value instanceof Number) {
                return new Date(((Number) value).longValue());
            } else if (targetType == Long.class) {
                return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
            } else if (targetType == Integer.class) {
                return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
            } else if (targetType == BigDecimal.class) {
                return new BigDecimal(value.toString().trim());
            } else if (targetType == String.class) {
                return value.toString();
            }
        } catch (RuntimeException e) {
            if (throwOnError) {
                throw new IllegalArgumentException("Cannot convert " + value + " to " + targetType.getName(), e);
            }
            return null;
        }
        if (throwOnError) {
            throw new IllegalArgumentException("Cannot convert " + value + " to " + targetType.getName());
        }
        return null;
    }
}
