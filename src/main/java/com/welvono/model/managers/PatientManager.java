/*
 * Declares storage and lookup of PatientObject records. The read overloads differ in whether
 * studies or ECGs come with each patient, in whether study filters are a nested map, and in a
 * pages count. Counting, the last id, lookup by server id and IP, and a sorted list of study ids
 * are also declared.
 */
package com.welvono.model.managers;

import com.welvono.common.model.objects.PatientObject;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;

import java.util.List;
import java.util.Map;

public interface PatientManager {
    void write(PatientObject patientObject) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException;
    void delete(PatientObject patientObject);

    /**
     * Study filters here are a nested map from a key to its own name-to-value map, and orderBy is
     * passed as a plain string.
     */
    List<Long> getStudiesIds(Map<String, String> filters, Map<String, Map<String, Object>> extendedFilters, String orderBy) throws Exception;
    List<PatientObject> read(Map<String, String> patientsFilters, boolean withStudies) throws Exception;
    List<PatientObject> read(Map<String, String> patientFilters, boolean withStudies, boolean withECGs) throws Exception;
    List<PatientObject> read(Map<String, String> patientFilters, Map<String, Map<String, Object>> studiesFilters, boolean withECGs) throws Exception;
    /**
     * Same filters as the three-argument form, plus a pages count.
     */
    List<PatientObject> read(Map<String, String> patientFilters, Map<String, Map<String, Object>> studiesFilters, boolean withECGs, int pages) throws Exception;
    List<PatientObject> read(Map<String, String> filters, boolean withECGs, int pages) throws Exception;
    long getPatientsCount(Map<String, String> filters);
    long getLastPatientId();
    PatientObject getPatientByServerId(long serverId, String serverIP) throws Exception;

}
