package com.welvono.common.diagnostic;

import com.welvono.common.model.objects.PatientObject;

import java.util.Date;
import java.util.List;

/**
 * Source of automatic ECG decisions.
 */
public interface AutoDecision {

    void setWorkingDirPath(String path);

    /**
     * The Long and Boolean parameters are boxed, so this overload can receive null for them.
     */
    AutoDecisionObject getAutoDecision(int ageIj, int sexIj, byte[] bufferij, Long ecgIDj, List<int[]> blockListIj,
                                       Date recordDateIj, int ecgTypeij, int anamnesisNsotisItemIj, Long previousEcgID,
                                       Date previousEcgDateIj, int previousEcgTypeIj, Boolean isCabinetecgIj,
                                       boolean useCache) throws Exception;

    /**
     * Single-recording overloads; ecgType is passed as a plain int code.
     */
    AutoDecisionObject getAutoDecision(PatientObject patient, int ecgType, boolean isUrgent) throws Exception;

    AutoDecisionObject getAutoDecision(PatientObject patient, int ecgType, boolean isRefresh,
                                       boolean useCache) throws Exception;

    /**
     * Takes several type codes in one call rather than one.
     */
    AutoDecisionObject getDynamicAutoDecision(PatientObject patient, List<Integer> ecgTypes,
                                              boolean useCache) throws Exception;

}
