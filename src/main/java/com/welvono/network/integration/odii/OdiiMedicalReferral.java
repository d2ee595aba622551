/*
 * Referral type for this source: it adds source-side identifiers to the base MedicalReferral and
 * serializes the whole referral into a flat JSON string for integration. getIntegrationFile reads
 * the patient fields that OdiiCgm.getPatientInfo fills in, plus the ids and creation date set in
 * getReferrals.
 */
package com.welvono.network.integration.odii;

import com.welvono.network.integration.MedicalReferral;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class OdiiMedicalReferral extends MedicalReferral {
    /**
     * OdiiCgm stores the Task id here; personId and evnId get the last segments of the patient and
     * focus references, while ownerId and requesterId get the full references.
     */
    private String evnDirectionId;
    private String personId;
    private String evnId;
    private String ownerId;
    private String requesterId;

    @Override
    public String getIntegrationFile() {
        // Birth date and creation date must be set, because both are formatted without a null
        // check.
        JSONObject integrationJson = new JSONObject();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        integrationJson.put("lastname", getLastName());
        integrationJson.put("firstname", getFirstName());
        integrationJson.put("secondname", getPatronymic());
        integrationJson.put("birthday", simpleDateFormat.format(getBirthDate()));
        // Gender 0, which OdiiCgm sets for female, is written as sex "2"; any other value is
        // written as "1".
        if (getGender() == 0) {
            integrationJson.put("sex", "2");
        } else {
            integrationJson.put("sex", "1");
        }
        integrationJson.put("snils", getSnils());
        // The numeric id fields are fixed to "0"; the real identifiers go into the _s string
        // fields.
        integrationJson.put("Evn_Direction_id", "0");
        integrationJson.put("Evn_id", "0");
        integrationJson.put("Person_id", "0");
        integrationJson.put("Evn_Direction_id_s", getEvnDirectionId());
        integrationJson.put("Evn_id_s", getEvnId());
        integrationJson.put("Person_id_s", getPersonId());
        integrationJson.put("birthdate", simpleDateFormat.format(getBirthDate()));
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        integrationJson.put("EvnDirection_setDate", simpleDateFormat.format(getReferralCreationDate().getTime()));
        integrationJson.put("OwnerId", getOwnerId());
        integrationJson.put("RequesterId", getRequesterId());
        return integrationJson.toString();
    }

    @Override
    public String getEvnDirectionId() {
        return evnDirectionId;
    }

    public String getPersonId() {
        return personId;
    }

    public String getEvnId() {
        return evnId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getRequesterId() {
        return requesterId;
    }

    @Override
    public void setEvnDirectionId(String evnDirectionId) {
        this.evnDirectionId = evnDirectionId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setEvnId(String evnId) {
        this.evnId = evnId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setRequesterId(String requesterId) {
        this.requesterId = requesterId;
    }
}
