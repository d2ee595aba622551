/*
 * Keeps one process-wide instance holding three maps that cache diagnosis, medical address and
 * medical staff objects under keys of any type.
 */
package com.welvono.common.model.objects;

import java.util.HashMap;
import java.util.Map;

public class ObjectsCacheSingleton {

    private static ObjectsCacheSingleton instance;

    private final Map<Object, DiagnosisObject> diagnosisCache = new HashMap<>();
    private final Map<Object, MedAddressObject> medAddressCache = new HashMap<>();
    private final Map<Object, MedPersonalObject> medPersonalCache = new HashMap<>();

    private ObjectsCacheSingleton() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static ObjectsCacheSingleton getInstance() {
        if (instance == null) {
            instance = new ObjectsCacheSingleton();
        }
        return instance;
    }

    /**
     * Returns the live map, so callers add and remove cache entries directly; the same holds for
     * the other two getters.
     */
    public Map<Object, DiagnosisObject> getDiagnosisCache() {
        return diagnosisCache;
    }

    public Map<Object, MedAddressObject> getMedAddressCache() {
        return medAddressCache;
    }

    public Map<Object, MedPersonalObject> getMedPersonalCache() {
        return medPersonalCache;
    }
}
