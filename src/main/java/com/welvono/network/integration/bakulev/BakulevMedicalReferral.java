/*
 * Holds the Bakulev-specific referral fields on top of the shared MedicalReferral fields, filled
 * in by BakulevCgm from the server's items. getIntegrationFile combines these fields with the
 * inherited ones (number, names, dates, gender, SNILS) into one JSON string in a fixed key layout.
 * Other fields are stored through the getters and setters and are not part of that JSON.
 */
package com.welvono.network.integration.bakulev;

import com.welvono.network.integration.MedicalReferral;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class BakulevMedicalReferral extends MedicalReferral {

    private String kabName;
    private Long kabId;
    private String deptName;
    private Long patId;
    private Date prStTime;
    private Date prEndTime;
    private String numIb;
    private Boolean prishel;
    private String palNmr;
    private String snn;

    /**
     * get integration file
     *
     * @return integration file
     */
    @Override
    public String getIntegrationFile() {
        final JSONObject integrationJson = new JSONObject();
        // The referral number is parsed back to a long, matching the NapravlenieId that BakulevCgm
        // stored as text; a non-numeric number throws NumberFormatException.
        integrationJson.put("NapravlenieId", Long.parseLong(getReferralNum()));
        // org.json's put removes the key when the value is null, so a missing patient id leaves
        // PatId out of the JSON.
        integrationJson.put("PatId", getPatId());
        // Dates are written as yyyy-MM-dd, dropping the time; a null birth or creation date makes
        // format throw.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        integrationJson.put("lastname", getLastName());
        integrationJson.put("firstname", getFirstName());
        integrationJson.put("secondname", getPatronymic());
        integrationJson.put("birthdate", simpleDateFormat.format(getBirthDate()));
        // dat takes the referral creation date, not the appointment date.
        integrationJson.put("dat", simpleDateFormat.format(getReferralCreationDate()));
        integrationJson.put("serv_name", getKabName());
        integrationJson.put("internal_customer", getDeptName());
        // Gender 0 gives "F" and any other value gives "M", the reverse of BakulevCgm's mapping of
        // "M" to 1 and anything else to 0.
        if (getGender() == 0) {
            integrationJson.put("sex", "F");
        } else {
            integrationJson.put("sex", "M");
        }
        integrationJson.put("snils", getSnils());
        integrationJson.put("snn", getSnn());

        return integrationJson.toString();
    }

    public String getKabName() {
        return kabName;
    }

    public Long getKabId() {
        return kabId;
    }

    public String getDeptName() {
        return deptName;
    }

    public Long getPatId() {
        return patId;
    }

    public Date getPrStTime() {
        return prStTime;
    }

    public Date getPrEndTime() {
        return prEndTime;
    }

    public String getNumIb() {
        return numIb;
    }

    public Boolean getPrishel() {
        return prishel;
    }

    public String getPalNmr() {
        return palNmr;
    }

    public String getSnn() {
        return snn;
    }

    public void setKabName(String kabName) {
        this.kabName = kabName;
    }

    public void setKabId(Long kabId) {
        this.kabId = kabId;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setPatId(Long patId) {
        this.patId = patId;
    }

    public void setPrStTime(Date prStTime) {
        this.prStTime = prStTime;
    }

    public void setPrEndTime(Date prEndTime) {
        this.prEndTime = prEndTime;
    }

    public void setNumIb(String numIb) {
        this.numIb = numIb;
    }

    public void setPrishel(Boolean prishel) {
        this.prishel = prishel;
    }

    public void setPalNmr(String palNmr) {
        this.palNmr = palNmr;
    }

    public void setSnn(String snn) {
        this.snn = snn;
    }
}
