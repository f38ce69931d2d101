/*
 * Stand-in for the portal server's (MWS) OSGi service registry: services registered and looked up by their type.
 */
package com.zallador.mws.osgi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MWSServiceHelper {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

    private MWSServiceHelper() {
    }

    /**
     * @return the service registered for the type, or null
     */
    public static <T> T lookupOSGIService(Class<T> type) {
        return type.cast(services.get(type));
    }

    public static <T> void registerService(Class<T> type, T service) {
        services.put(type, service);
    }
}
