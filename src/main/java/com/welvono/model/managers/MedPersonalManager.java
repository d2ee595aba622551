/*
 * Declares storage of MedPersonalObject records. It has two write forms, one with a useTransaction
 * flag, and both can report low or critical disk space. There are also delete, a read chosen by a
 * string filter map, and closeSession with a commit flag.
 */
package com.welvono.model.managers;

import com.welvono.common.model.objects.MedPersonalObject;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;

import java.util.List;
import java.util.Map;

public interface MedPersonalManager {
    void write(MedPersonalObject medPersonalObject, boolean useTransaction) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException;
    void write(MedPersonalObject medPersonalObject) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException;
    void delete(MedPersonalObject medPersonalObject);
    void closeSession(boolean commit);

    List<MedPersonalObject> read(Map<String, String> filters);
}
