/*
 * Holds the LIS identifiers and patient contact data that LisDirectly's parsers fill, on top of
 * the inherited referral fields, and turns them into a flat JSON string in getIntegrationFile; the
 * other members are plain accessors.
 */
package com.welvono.network.integration.lis;

import com.welvono.network.integration.MedicalReferral;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class LisMedicalReferral extends MedicalReferral {

    /**
     * Any of these may stay null when the LIS response lacks the matching element.
     */
    private String evnId;
    private String ownerId;
    private String orderId;
    private String requesterId;
    private String docUrl;
    private String personId;
    private String snils;
    private String homeAddress;
    private String phoneMobile;
    private String cardNum;
    private String insuranceNum;

    /**
     * Builds the integration JSON from own and inherited fields. The birth date and the referral
     * creation date must be set, since formatting a null date throws. org.json drops a key whose
     * value is null, so missing strings such as snils or orderId are left out of the output.
     */
    @Override
    public String getIntegrationFile() {
        JSONObject integrationJson = new JSONObject();
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        integrationJson.put("lastname", getLastName());
        integrationJson.put("firstname", getFirstName());
        integrationJson.put("secondname", getPatronymic());
        integrationJson.put("birthday", simpleDateFormat.format(getBirthDate()));
        // Gender 0, which parsePatientInfo sets for female, is written as sex 2, and any other
        // value as 1.
        if (getGender() == 0)
            integrationJson.put("sex", "2");
        else
            integrationJson.put("sex", "1");
        integrationJson.put("snils", getSnils());
        // The numeric id keys are fixed at 0, and the real string ids go into the matching keys
        // ending in _s.
        integrationJson.put("Evn_Direction_id", "0");
        integrationJson.put("Evn_id", "0");
        integrationJson.put("Person_id", "0");
        integrationJson.put("Evn_Direction_id_s", getEvnDirectionId());
        integrationJson.put("Evn_id_s", getEvnId());
        integrationJson.put("Person_id_s", getPersonId());
        // The same birth date is written a second time under birthdate, next to birthday.
        integrationJson.put("birthdate", simpleDateFormat.format(getBirthDate()));
        // The Z in this pattern is a literal character, so the clock time printed is in the JVM
        // default time zone.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // getTime passes epoch milliseconds, which DateFormat accepts as a Number just like a
        // Date.
        integrationJson.put("EvnDirection_setDate", simpleDateFormat.format(getReferralCreationDate().getTime()));
        integrationJson.put("OrderId", getOrderId());
        integrationJson.put("OwnerId", getOwnerId());
        integrationJson.put("RequesterId", getRequesterId());
        integrationJson.put("DocumentURL", getDocUrl());
        return integrationJson.toString();
    }

    public String getEvnId() {
        return evnId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getRequesterId() {
        return requesterId;
    }

    public String getDocUrl() {
        return docUrl;
    }

    public String getPersonId() {
        return personId;
    }

    @Override
    public String getSnils() {
        return snils;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public String getPhoneMobile() {
        return phoneMobile;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getInsuranceNum() {
        return insuranceNum;
    }

    public void setEvnId(String evnId) {
        this.evnId = evnId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRequesterId(String requesterId) {
        this.requesterId = requesterId;
    }

    public void setDocUrl(String docUrl) {
        this.docUrl = docUrl;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    @Override
    public void setSnils(String snils) {
        this.snils = snils;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public void setPhoneMobile(String phoneMobile) {
        this.phoneMobile = phoneMobile;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setInsuranceNum(String insuranceNum) {
        this.insuranceNum = insuranceNum;
    }
}
