/*
 * Declares storage of MedAddressObject records. Writes can report low or critical disk space, and
 * delete takes a useTransaction flag. Reads may throw MioObjectException, and closeSession takes a
 * commit flag.
 */
package com.welvono.model.managers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.MedAddressObject;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;

import java.util.List;
import java.util.Map;

public interface MedAddressManager {
    /**
     * Only this form adds a checkSpace flag; the shorter form still declares both space
     * exceptions.
     */
    void write(MedAddressObject medAddressObject, boolean useTransaction, boolean checkSpace) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException;
    void write(MedAddressObject medAddressObject, boolean useTransaction) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException;
    void delete(MedAddressObject medAddressObject, boolean useTransaction);
    void closeSession(boolean commit);

    List<MedAddressObject> read(Map<String, String> filters) throws MioObjectException;
}
