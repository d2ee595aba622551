/*
 * Declares storage of ECGFileObject records: write, delete, and a read chosen by a string filter
 * map.
 */
package com.welvono.model.managers;

import com.welvono.common.model.objects.ECGFileObject;

import java.util.List;
import java.util.Map;

public interface ECGFilesManager {
    void write(ECGFileObject ecgFileObject);
    void delete(ECGFileObject ecgFileObject);

    List<ECGFileObject> read(Map<String, String> filters);
}
