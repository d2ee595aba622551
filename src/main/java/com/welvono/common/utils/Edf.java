/*
 * Declares EDF conversion both ways: bytes become a PatientObject or a flat EdfStructure, and a
 * stored study or loose ECG fields become bytes.
 */
package com.welvono.common.utils;

import com.welvono.common.model.objects.PatientObject;

import java.util.Date;
import java.util.List;

public interface Edf {
    /**
     * Interface fields are implicitly public static final, so every implementation shares this one
     * array of 21 lead names.
     */
    String[] leads = new String[]{"I","II","III","AVR","AVL","AVF","V1","V2","V3","V4","V5","V6","CS2","SM5","IS","D","A","J","V7","V8","V9"};

    PatientObject importEDF(byte[] data, String filename);
    EdfStructure importEDF(byte[] data);
    byte[] exportEDF(PatientObject patientObject,int studyIndex);
    byte[] exportEDF(int ecgLeadsCount, int ecgGroupLeadsCount, byte[] ecgLeads,
                                Long ecgId,List<int[]> ECG, Date patDate, int ecgSecLen, int ecgType,
                                Long patId, Date patBirthDate, int patGender);
}
