/*
 * Holds ECG recording options as a mutable bean. The constructor sets defaults, the setters store
 * values without checks, and copy() builds a default instance and overwrites each of its 13
 * fields. Every field is a primitive, so a copy shares no state with its source.
 */
package com.welvono.common.settings.sections;

public class RegECGSection {

    /**
     * Codes for emergencyModeLeads, whose default is EMERGENCY_MODE_LEADS_6. The first two codes
     * carry the counts their names state, 6 and 12, while the group code is 2.
     */
    public static final int EMERGENCY_MODE_LEADS_6 = 6;
    public static final int EMERGENCY_MODE_LEADS_12 = 12;
    public static final int EMERGENCY_MODE_LEADS_GROUP = 2;

    private boolean liningOn;
    private boolean neb;
    private boolean oneScreenForDiftTime;
    private boolean withoutIIIRLF;
    private boolean useLeadsMask;
    private boolean emergencyMode;
    private boolean doctorForPrintingAfterReg;
    private boolean newECG;
    /**
     * Defaults to 0xE00. This class stores and copies the mask without interpreting it.
     */
    private int leadsMask;
    private int emergencyModeLeads;
    /**
     * emergencyModeLength defaults to 10 and additionalEcgSecLen to 5. No unit or range is fixed
     * here.
     */
    private int emergencyModeLength;
    private int additionalEcgSecLen;
    private boolean orthostaticAdditionalIn3Phases;

    /**
     * Of the booleans, only liningOn and orthostaticAdditionalIn3Phases start true, and all the
     * rest start false.
     */
    public RegECGSection() {
        liningOn = true;
        neb = false;
        oneScreenForDiftTime = false;
        withoutIIIRLF = false;
        useLeadsMask = false;
        emergencyMode = false;
        doctorForPrintingAfterReg = false;
        newECG = false;
        leadsMask = 0xE00;
        emergencyModeLeads = EMERGENCY_MODE_LEADS_6;
        emergencyModeLength = 10;
        additionalEcgSecLen = 5;

        orthostaticAdditionalIn3Phases = true;
    }

    /**
     * A field added later must also be assigned here. Otherwise the copy carries the constructor
     * default instead of the source's value.
     */
    public RegECGSection copy() {
        RegECGSection es = new RegECGSection();
        es.liningOn = liningOn;
        es.neb = neb;
        es.oneScreenForDiftTime = oneScreenForDiftTime;
        es.withoutIIIRLF = withoutIIIRLF;
        es.useLeadsMask = useLeadsMask;
        es.emergencyMode = emergencyMode;
        es.doctorForPrintingAfterReg = doctorForPrintingAfterReg;
        es.newECG = newECG;
        es.leadsMask = leadsMask;
        es.emergencyModeLeads = emergencyModeLeads;
        es.emergencyModeLength = emergencyModeLength;
        es.additionalEcgSecLen = additionalEcgSecLen;
        es.orthostaticAdditionalIn3Phases = orthostaticAdditionalIn3Phases;

        return es;
    }

    public void setLiningOn(boolean liningOn) {
        this.liningOn = liningOn;
    }

    public void setNeb(boolean neb) {
        this.neb = neb;
    }

    public void setOneScreenForDiftTime(boolean oneScreenForDiftTime) {
        this.oneScreenForDiftTime = oneScreenForDiftTime;
    }

    public void setWithoutIIIRLF(boolean withoutIIIRLF) {
        this.withoutIIIRLF = withoutIIIRLF;
    }

    public void setUseLeadsMask(boolean useLeadsMask) {
        this.useLeadsMask = useLeadsMask;
    }

    public void setEmergencyMode(boolean emergencyMode) {
        this.emergencyMode = emergencyMode;
    }

    public void setDoctorForPrintingAfterReg(boolean doctorForPrintingAfterReg) {
        this.doctorForPrintingAfterReg = doctorForPrintingAfterReg;
    }

    public void setNewECG(boolean newECG) {
        this.newECG = newECG;
    }

    /**
     * Any int is stored, including 0.
     */
    public void setLeadsMask(int leadsMask) {
        this.leadsMask = leadsMask;
    }

    /**
     * Accepts any int, not only the three EMERGENCY_MODE_LEADS codes.
     */
    public void setEmergencyModeLeads(int emergencyModeLeads) {
        this.emergencyModeLeads = emergencyModeLeads;
    }

    /**
     * Zero or negative lengths are stored without a check.
     */
    public void setEmergencyModeLength(int emergencyModeLength) {
        this.emergencyModeLength = emergencyModeLength;
    }

    public void setAdditionalEcgSecLen(int additionalEcgSecLen) {
        this.additionalEcgSecLen = additionalEcgSecLen;
    }

    public void setOrthostaticAdditionalIn3Phases(boolean orthostaticAdditionalIn3Phases) {
        this.orthostaticAdditionalIn3Phases = orthostaticAdditionalIn3Phases;
    }

    public boolean isLiningOn() {
        return liningOn;
    }

    public boolean isNeb() {
        return neb;
    }

    public boolean isOneScreenForDiftTime() {
        return oneScreenForDiftTime;
    }

    public boolean isWithoutIIIRLF() {
        return withoutIIIRLF;
    }

    public boolean isUseLeadsMask() {
        return useLeadsMask;
    }

    public boolean isEmergencyMode() {
        return emergencyMode;
    }

    public boolean isDoctorForPrintingAfterReg() {
        return doctorForPrintingAfterReg;
    }

    public boolean isNewECG() {
        return newECG;
    }

    public int getLeadsMask() {
        return leadsMask;
    }

    public int getEmergencyModeLeads() {
        return emergencyModeLeads;
    }

    public int getEmergencyModeLength() {
        return emergencyModeLength;
    }

    public int getAdditionalEcgSecLen() {
        return additionalEcgSecLen;
    }

    public boolean isOrthostaticAdditionalIn3Phases() {
        return orthostaticAdditionalIn3Phases;
    }
}
