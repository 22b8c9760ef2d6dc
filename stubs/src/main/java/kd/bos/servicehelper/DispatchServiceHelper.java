/*
 * Stand-in for the host's service dispatcher: calls the stand-in service registered for the app
 * and service name, by method name and arguments.
 */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.kingdee.bos.qing.dw.service.QingDwDBQuerySupportService;
import com.kingdee.bos.qing.dw.service.QingDwExternalService;

import kd.bos.license.LicenseService;

public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        register("qing_dw", "QingDwExternalService", new QingDwExternalService());
        register("qing_dw", "QingDwDBQuerySupportService", new QingDwDBQuerySupportService());
        register("xkbase", "ILicenseService", new LicenseService());
    }

    public static void register(String appId, String serviceName, Object service) {
        SERVICES.put(appId + "/" + serviceName, service);
    }

    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
        return invoke(appId, serviceName, methodName, args);
    }

    /**
     * cloudId is ignored in this stub, so a service is found by app and service name alone; the
     * host also routes by cloud.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        return invoke(appId, serviceName, methodName, args);
    }

    private static Object invoke(String appId, String serviceName, String methodName, Object[] args) {
        Object service = SERVICES.get(appId + "/" + serviceName);
        if (service == null) {
            throw new IllegalStateException("no service " + serviceName + " in app " + appId);
        }
        Object[] actual = args == null ? new Object[0] : args;
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == actual.length) {
                try {
                    return method.invoke(service, actual);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
                } catch (ReflectiveOperationException | IllegalArgumentException e) {
                    throw new IllegalStateException("cannot call " + serviceName + "." + methodName, e);
                }
            }
        }
        throw new IllegalStateException("no method " + methodName + " with " + actual.length + " arguments in " + serviceName);
    }
}
