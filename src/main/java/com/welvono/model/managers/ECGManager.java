/*
 * Declares storage of ECGObject records: write, delete, and a read chosen by a string filter map.
 */
package com.welvono.model.managers;

import com.welvono.common.model.objects.ECGObject;

import java.util.List;
import java.util.Map;

public interface ECGManager {
    void write(ECGObject ecgObject);
    void delete(ECGObject ecgObject);

    List<ECGObject> read(Map<String, String> filters);
}
