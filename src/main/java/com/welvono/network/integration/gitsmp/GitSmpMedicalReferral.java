/*
 * Adds the call card number, year and substation to the shared referral type; these three ints
 * identify the referral to the GIT SMP service.
 */
package com.welvono.network.integration.gitsmp;

import com.welvono.network.integration.MedicalReferral;

import org.json.JSONObject;

public class GitSmpMedicalReferral extends MedicalReferral {
    private int callCard;
    private int callCardYear;
    private int substation;

    @Override
    public String getIntegrationFile() {
        // Serialises only the three identifiers; unset ones are written as 0 because int fields
        // default to zero, e.g. {"call_card":12,"call_card_year":7,"substation":3}.
        JSONObject integrationJson = new JSONObject();

        integrationJson.put("call_card", callCard);
        integrationJson.put("call_card_year", callCardYear);
        integrationJson.put("substation", substation);

        return integrationJson.toString();
    }

    public int getCallCard() {
        return callCard;
    }

    public int getCallCardYear() {
        return callCardYear;
    }

    public int getSubstation() {
        return substation;
    }

    public void setCallCard(int callCard) {
        this.callCard = callCard;
    }

    public void setCallCardYear(int callCardYear) {
        this.callCardYear = callCardYear;
    }

    public void setSubstation(int substation) {
        this.substation = substation;
    }
}
