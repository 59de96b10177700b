package kd.data.disf.utils;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * Replacement of the data framework's micro-service call. The service of another application is
 * the stand-in class kd.{cloud}.{app}.mservice.{service} (public, no-arg constructor), made
 * once; a call runs its public method of the given name that takes as many parameters as given.
 * A stand-in for one more service is one more class there; the general ledger is cloud "fi", app "gl".
 */
public class IDataMServiceUtil {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    public IDataMServiceUtil() {
    }

    /**
     * With a null result type the service's own result; otherwise that result as the type, JSON
     * text being parsed into it.
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeBizService(Class<T> resultType, String cloud, String app, String serviceName, String methodName,
            Object... params) {
        Object service = SERVICES.computeIfAbsent(String.join(".", "kd", cloud, app, "mservice", serviceName),
                name -> IDataBeanUtil.getClassNewInstance(IDataBeanUtil.getClassByName(name), new Object[0]));
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                Object result;
                try {
                    result = method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new KDBizException(e.getCause(), new ErrorCode("", e.getCause().getMessage()));
                } catch (IllegalAccessException e) {
                    throw new KDBizException(e, new ErrorCode("", e.getMessage()));
                }
                if (resultType == null || result == null || resultType.isInstance(result)) {
                    return (T) result;
                }
                return JSON.parseObject(result instanceof String ? (String) result : JSON.toJSONString(result), resultType);
            }
        }
        throw new KDBizException(String.format("%s has no method %s taking %s parameters", serviceName, methodName,
                params.length));
    }

    public static <T> T invokeGLBizService(Class<T> resultType, String serviceName, String methodName, Object[] params) {
        return invokeBizService(resultType, "fi", "gl", serviceName, methodName, params);
    }
}
