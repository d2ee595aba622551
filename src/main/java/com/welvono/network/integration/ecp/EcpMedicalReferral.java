/*
 * Extends the shared referral type with ECP-specific identifiers and turns the referral into a
 * JSON string for the ECP service. Patient data comes from inherited getters, while the string
 * fields below are filled through setters, and getIntegrationFile reads both back into one flat
 * object. Two date formats are used: a plain day for the birth date and a millisecond timestamp
 * for the referral creation date.
 */
package com.welvono.network.integration.ecp;

import com.welvono.network.integration.MedicalReferral;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class EcpMedicalReferral extends MedicalReferral {

    /**
     * ECP identifiers kept as strings; any field never passed to its setter stays null.
     */
    private String payTypeId;
    private String diagCode;
    private String personId;
    private String medPersonalId;

    private String medPersonalDid;
    private String lpuSectionId;
    private String lpuSectionDid;
    private String lpuDid;
    private String lpuSid;
    private String medStaffFactId;
    private String evnId;
    private String uslugaComplexId;

    @Override
    public String getIntegrationFile() {
        // Builds a flat JSON object; with org.json, putting a null value removes the key, so any
        // ECP field left unset is left out of the output rather than written as null.
        JSONObject integrationJson = new JSONObject();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        integrationJson.put("lastname", getLastName());
        integrationJson.put("firstname", getFirstName());
        integrationJson.put("secondname", getPatronymic());
        // The birth date must be set before calling, because formatting a null date throws; the
        // text has day precision only, with no time part.
        integrationJson.put("birthday", simpleDateFormat.format(getBirthDate()));
        // Gender code 0 maps to ECP sex "2"; every other value, including an unknown -1, maps to
        // "1".
        if (getGender() == 0) { //female
            integrationJson.put("sex", "2");
        } else {
            // male
            integrationJson.put("sex", "1");
        }
        integrationJson.put("snils", getSnils());
        integrationJson.put("UslugaComplex_id", getUslugaComplexId());
        integrationJson.put("Evn_Direction_id", getEvnDirectionId());
        integrationJson.put("Evn_id", getEvnId());
        integrationJson.put("Person_id", getPersonId());
        integrationJson.put("PayType_id", getPayTypeId());

        // The second pattern adds time down to the millisecond; the trailing Z is literal text,
        // not derived from a time zone.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The referral creation date must also be present, since its getTime() result is formatted
        // directly.
        integrationJson.put("EvnDirection_setDate", simpleDateFormat.format(getReferralCreationDate().getTime()));
        integrationJson.put("Diag_Code", getDiagCode());
        integrationJson.put("MedPersonal_id", getMedPersonalId());
        integrationJson.put("MedPersonal_did", getMedPersonalDid());
        integrationJson.put("LpuSection_id", getLpuSectionId());
        integrationJson.put("LpuSection_did", getLpuSectionDid());
        integrationJson.put("Lpu_sid", getLpuSid());
        integrationJson.put("Lpu_did", getLpuDid());
        integrationJson.put("MedStaffFact_id", getMedStaffFactId());

        // Key order in the returned text follows JSONObject's internal map, not the order of the
        // put calls.
        return integrationJson.toString();
    }

    public String getPayTypeId() {

        return payTypeId;
    }

    public String getDiagCode() {
        return diagCode;
    }

    public String getPersonId() {
        return personId;
    }

    public String getMedPersonalId() {
        return medPersonalId;
    }

    public String getMedPersonalDid() {
        return medPersonalDid;
    }

    public String getLpuSectionId() {
        return lpuSectionId;
    }

    public String getLpuSectionDid() {
        return lpuSectionDid;
    }

    public String getLpuDid() {
        return lpuDid;
    }

    public String getLpuSid() {
        return lpuSid;
    }

    public String getMedStaffFactId() {
        return medStaffFactId;
    }

    public String getEvnId() {
        return evnId;
    }

    public String getUslugaComplexId() {
        return uslugaComplexId;
    }

    public void setPayTypeId(String payTypeId) {
        this.payTypeId = payTypeId;
    }

    public void setDiagCode(String diagCode) {
        this.diagCode = diagCode;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setMedPersonalId(String medPersonalId) {
        this.medPersonalId = medPersonalId;
    }

    public void setMedPersonalDid(String medPersonalDid) {
        this.medPersonalDid = medPersonalDid;
    }

    public void setLpuSectionId(String lpuSectionId) {
        this.lpuSectionId = lpuSectionId;
    }

    public void setLpuSectionDid(String lpuSectionDid) {
        this.lpuSectionDid = lpuSectionDid;
    }

    public void setLpuDid(String lpuDid) {
        this.lpuDid = lpuDid;
    }

    public void setLpuSid(String lpuSid) {
        this.lpuSid = lpuSid;
    }

    public void setMedStaffFactId(String medStaffFactId) {
        this.medStaffFactId = medStaffFactId;
    }

    public void setEvnId(String evnId) {
        this.evnId = evnId;
    }

    public void setUslugaComplexId(String uslugaComplexId) {
        this.uslugaComplexId = uslugaComplexId;
    }
}
