package com.welvono.network.integration.gitsmp;

import com.welvono.network.cgm.Profile;
import com.welvono.network.exceptions.NetworkException;

import java.util.Date;

public interface GitSmp {
    public static final String MIS_GIT_SMP_PREFIX = "gitsmp";

    /**
     * result auto send type to client
     */
    final int GIT_SMP_SEND_DECISION_TYPE_AUTO = 0;
    /**
     * result send after doc check
     */
    final int GIT_SMP_SEND_DECISION_TYPE_DOC = 1;

    /**
     * simple login to GIT SMP system
     */
    void login() throws NetworkException;
    /**
     * login to GIT SMP system with defined profile
     * @param profile profile with GIT SMP connection settings
     */
    void login(Profile profile) throws NetworkException;
    /**
     * log out from GIT SMP system
     */
    void logout() throws NetworkException;

    /**
     * get MedicalReferral object from GIT SMP service by call card num and other index fields
     * @param call_card call card num
     * @param year_card call card year
     * @param substation substation id
     * @return MedicalReferral object
     */
    GitSmpMedicalReferral getReferral(int call_card, int year_card, int substation)
            throws NetworkException;

    /**
     * Send ECG result for some referral
     * @param id result uid
     * @param type automatic or human type (auto == 0 / manual == 1)
     * @param study_date study date
     * @param ecg_base64_pdf base64 encoded pdf with displayed result
     * @param call_card call card num (for referral determine)
     * @param year_card year card num (for referral determine)
     * @param substation substation id (for referral determine)
     */
    void sendEcg(String id, int type, Date study_date, String ecg_base64_pdf, int call_card,
                       int year_card, int substation) throws NetworkException;
}
