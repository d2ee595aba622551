package com.welvono.network.integration.ecp;

import com.welvono.network.cgm.Profile;
import com.welvono.network.exceptions.NetworkException;

import java.util.Date;
import java.util.List;

public interface Ecp {
    public static final String MIS_ECP_PREFIX = "ecp";

    /**
     * Stops running login process
     */
    void stopSearching();

    /**
     * Simple login to ECP system with last profile settings
     * @throws NetworkException when connection errors occurred
     */
    void login() throws NetworkException;

    /**
     * Login to ECP system with defined profile
     * @param profile profile with ECP connection settings
     * @throws NetworkException when connection errors occurred
     */
    void login(Profile profile) throws NetworkException;

    /**
     * log out from ECP system
     * @throws NetworkException when connection errors occurred
     */
    void logout() throws NetworkException;

    /**
     * get medical referral from ECP for current login profile and current date
     * @param currentDate current referral search date
     * @param referralDate referral date
     * @param MO_oid MO OID
     * @param FSS_Klin_name MO (or MO unit) name
     * @param referredDiagnosisList list of diagnosis
     * @param patientRegistryID patient ID
     * @param studyDate study date
     * @param isAuth authorization flag
     * @return list of referrals {@link EcpMedicalReferral}
     * @throws NetworkException when connection errors
     */
    List<EcpMedicalReferral> getReferrals(Date currentDate, Date referralDate, String MO_oid, String FSS_Klin_name,
                                          String[] referredDiagnosisList, String patientRegistryID,
                                          Date studyDate, boolean isAuth) throws NetworkException;

    /**
     * finds doctor ECP fields with defined snils
     * @param snils doctor snils
     * @return EcpDoctor object to get doctor ECP fields
     * @throws NetworkException when connection errors
     * @see EcpDoctor
     */
    EcpDoctor findDoctorBySnils(String snils) throws NetworkException;

    /**
     * When closing referral (after sending result) - add date and references
     */
    void modifyReferralServiceInfo(long evnDirectionId, long evnId, Date date, Date DirectionReferenceDate,
                                   String UslugaComplex_id, String MedStaffFact_id) throws NetworkException;

    /**
     * Finds medical worker profile id with snils.
     * @param snils worker SNILS
     * @return MedWorkerId string
     * @throws NetworkException when connection errors
     */
    String getMedWorkerId(String snils) throws NetworkException;

    /**
     * start ECP work with all MO referrals
     * @param authorizedLpuId Lpu id
     * @throws NetworkException when connection errors
     */
    void startWorkWithReferralsFromLpu(String authorizedLpuId) throws NetworkException;

    /**
     * check defined image document for existing in ECP system
     * @param uid image UID
     * @return true if image is found
     * @throws NetworkException when connection errors
     */
    boolean checkXmlDocExisting(String uid) throws NetworkException;

    /**
     * get study result XML document template from ECP system
     * @return XML template text
     * @throws NetworkException when connection errors
     */
    String loadXmlTemplate() throws NetworkException;

    /**
     * get study result HTML document template from ECP system
     * @return HTML template text
     * @throws NetworkException when connection errors
     */
    String loadHtmlTemplate() throws NetworkException;

    /**
     * send XML and HTML of some ECG study to specified referral
     * @param uid ECG uid
     * @param xml XML text
     * @param html HTML text
     * @param id referral id
     * @param Lpu_oid Lpu OID
     * @throws NetworkException when connection errors
     */
    void postXmlAndHtml(String uid, String xml, String html, String id, String Lpu_oid)
            throws NetworkException;

    /**
     * send PDF of some ECG study to specified referral
     * @param uid ECG uid
     * @param pdf PDF encoding text
     * @param id referral id
     * @param Lpu_oid Lpu OID
     * @throws NetworkException when connection errors
     */
    void postPdf(String uid, String pdf, String id, String Lpu_oid)
            throws NetworkException;
}
