/*
 * Declares storage and lookup of StudyObject records. Writing also accepts a StudyServerIdObject,
 * and both writes can report low or critical disk space. The read overloads differ in whether
 * parameters, diagnoses, decisions or ECGs come with each study. Counting, the last id and lookup
 * by server id and IP are also declared.
 */
package com.welvono.model.managers;

import com.welvono.common.model.objects.StudyObject;
import com.welvono.common.model.objects.StudyServerIdObject;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;

import java.util.List;
import java.util.Map;

public interface StudyManager {
    void write(StudyObject studyObject) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException;
    void write(StudyServerIdObject studyServerIdObject) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException;
    void delete(StudyObject studyObject);

    List<StudyObject> read(Map<String, String> studyFilters, boolean withParameters, boolean withDiagnoses, boolean withDecisions) throws Exception;
    /**
     * Distinguished from the four-argument read only by parameter count, so callers must pass the
     * flags in this order.
     */
    List<StudyObject> read(Map<String, String> filters, boolean withDiagnoses, boolean withECG) throws Exception;
    List<StudyObject> read(Map<String, String> filters, boolean withParameters) throws Exception;

    long getLastStudyId();
    long getStudyCount(Map<String, String> filters);
    StudyObject getStudyByServerId(long serverId, String serverIP) throws Exception;
    /**
     * Unlike the other reads, this one returns StudyServerIdObject entries and declares no checked
     * exception.
     */
    List<StudyServerIdObject> read(Map<String, String> filters);
}
