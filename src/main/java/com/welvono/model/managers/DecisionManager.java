/*
 * Declares storage of DecisionObject records: write, delete, and a read chosen by a string filter
 * map that may throw any exception.
 */
package com.welvono.model.managers;

import com.welvono.common.model.objects.DecisionObject;

import java.util.List;
import java.util.Map;

public interface DecisionManager {
    void write(DecisionObject decisionObject);

    void delete(DecisionObject decisionObject);
    List<DecisionObject> read(Map<String, String> filters) throws Exception;
}
