/*
 * Hands out shared service objects through reflection: getBean scans the private factory methods
 * declared here for one whose return type equals the requested class and invokes it. Each factory
 * builds its object on first call and stores it in a static map keyed by the interface class. As a
 * result, every ApplicationContext instance gets the same SettingsManager, Signature and Ecp.
 * Factories marked with Qualifier are reachable only through the two-argument getBean.
 */
package com.welvono.consultant.context;

import com.welvono.common.settings.M25SettingsManager;
import com.welvono.common.settings.SettingsManager;
import com.welvono.common.signature.Signature;
import com.welvono.common.signature.SignatureImpl;
import com.welvono.network.integration.ecp.Ecp;
import com.welvono.network.integration.ecp.EcpCgm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationContext {
    private static final Logger logger = LoggerFactory.getLogger(ApplicationContext.class);

    /**
     * Static, so the cached objects are shared by all instances for the life of the class.
     */
    private static final Map<Object, Object> cache = new HashMap<>();

    public <T> T getBean(Class<T> tClass) {
        // Only methods declared on the runtime class are scanned, not inherited ones.
        for (Method method : getClass().getDeclaredMethods()) {
            // The match is exact, e.g. getBean(SettingsManager.class) finds settingsManager() but
            // getBean(M25SettingsManager.class) returns null; if several methods match, the first
            // in getDeclaredMethods order, which is unspecified, wins.
            if (method.getReturnType().equals(tClass) && method.getAnnotation(Qualifier.class) == null) {
                try {
                    Object o = method.invoke(this);

                    if (o == null)
                        continue;

                    //noinspection unchecked
                    return (T) o;
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // A failing factory is logged and the scan continues, ending in null when
                    // nothing else matches.
                    logger.error(e.getMessage(), e);
                }
            }
        }
        return null;
    }

    public <T> T getBean(Class<T> tClass, String context) {
        for (Method method : getClass().getDeclaredMethods()) {
            if (method.getReturnType().equals(tClass)) {
                Qualifier qualifier = method.getAnnotation(Qualifier.class);

                if (qualifier != null) {
                    // Only factories whose Qualifier value equals context count; none of the
                    // factories shown carries a Qualifier, so this overload returns null for them.
                    if (qualifier.value().equals(context)) {
                        try {
                            Object o = method.invoke(this);

                            if (o == null)
                                continue;

                            //noinspection unchecked
                            return (T) o;
                        } catch (IllegalAccessException | InvocationTargetException e) {
                            logger.error(e.getMessage(), e);
                        }
                    }
                }
            }
        }
        return null;
    }

    private SettingsManager settingsManager() {
        if (cache.containsKey(SettingsManager.class))
            return (SettingsManager) cache.get(SettingsManager.class);
        else {
            SettingsManager settingsManager = new M25SettingsManager();

            cache.put(SettingsManager.class, settingsManager);

            return settingsManager;
        }
    }

    private Signature signature() {
        if (cache.containsKey(Signature.class))
            return (Signature) cache.get(Signature.class);
        else {
            Signature signature = new SignatureImpl();

            cache.put(Signature.class, signature);

            return signature;
        }
    }

    private Ecp ecp() {
        if (cache.containsKey(Ecp.class))
            return (Ecp) cache.get(Ecp.class);
        else {
            Ecp ecp = new EcpCgm();

            cache.put(Ecp.class, ecp);

            return ecp;
        }
    }
}
