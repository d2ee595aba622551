/*
 * Contract for building an AutoDecisionObject from ECG data in three ways: from raw leads plus
 * patient fields, from one study of a PatientObject, or from several of its studies in one call.
 * Every decision method declares a checked Exception.
 */
package com.welvono.common.diagnostic;

import com.welvono.common.model.objects.PatientObject;

import java.util.Date;
import java.util.List;

public interface AutoDecision {

    void setWorkingDirPath(String path);

    /**
     * Raw form: the samples arrive as a list of int arrays, and the patient fields are passed one
     * by one.
     */
    AutoDecisionObject getAutoDecision(int leadsCount, int groupLeadsCount, byte[] ecgLeads, Long studyId, List<int[]> ecgData,
                                       Date studyDateTime, int ecgSecLen, int ecgType, Long patientId,
                                       Date birthDate, int gender, Boolean apm,
                                       boolean isPoverka) throws Exception;

    /**
     * Single-recording overloads; studyIndex is the study's index in the patient's study list.
     */
    AutoDecisionObject getAutoDecision(PatientObject patient, int studyIndex, boolean useAnam) throws Exception;

    /**
     * Adds isPoverka to the three-argument form.
     */
    AutoDecisionObject getAutoDecision(PatientObject patient, int studyIndex, boolean isPoverka,
                                       boolean useAnam) throws Exception;

    /**
     * Takes several study indexes in one call rather than one.
     */
    AutoDecisionObject getDynamicAutoDecision(PatientObject patient, List<Integer> studyIndexes,
                                              boolean useAnam) throws Exception;

}
