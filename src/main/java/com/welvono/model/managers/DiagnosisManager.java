/*
 * Declares storage of DiagnosisObject records. Both write forms can report low or critical disk
 * space, and one takes a useTransaction flag. There is also delete, a read chosen by a string
 * filter map, and closeSession, which takes a commit flag.
 */
package com.welvono.model.managers;

import com.welvono.common.model.objects.DiagnosisObject;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;

import java.util.List;
import java.util.Map;

public interface DiagnosisManager {
    void write(DiagnosisObject diagnosisObject, boolean useTransaction) throws NotEnoughFreeSpaceException, CriticalFreeSpaceException;
    void write(DiagnosisObject diagnosisObject) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException;
    void delete(DiagnosisObject diagnosisObject);
    void closeSession(boolean commit);

    List<DiagnosisObject> read (Map<String, String> filters);
}
