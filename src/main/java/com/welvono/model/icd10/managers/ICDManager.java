/*
 * Contract for storing one ICDObject and reading back those matching a map of filter expressions.
 */
package com.welvono.model.icd10.managers;

import com.welvono.model.icd10.objects.ICDObject;

import java.util.List;
import java.util.Map;

public interface ICDManager {

    void write(ICDObject icdObject) throws Exception;

    List<ICDObject> read(Map<String, String> filterData);
}
