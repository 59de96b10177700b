package kd.data.disf.utils;

import java.lang.reflect.Constructor;

/**
 * Replacement of the data framework's bean helper.
 */
public class IDataBeanUtil {

    private IDataBeanUtil() {
    }

    public static Class<?> getClassByName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Class not found: " + className, e);
        }
    }

    /** A new instance from the constructor whose parameters take the arguments. */
    @SuppressWarnings("unchecked")
    public static <T> T getClassNewInstance(Class<?> cls, Object[] args) {
        for (Constructor<?> constructor : cls.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length != args.length) {
                continue;
            }
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) {
                fits = args[i] == null ? !types[i].isPrimitive() : types[i].isInstance(args[i]);
            }
            if (fits) {
                try {
                    return (T) constructor.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create " + cls.getName(), e);
                }
            }
        }
        throw new IllegalArgumentException("No constructor of " + cls.getName() + " takes the arguments");
    }
}
