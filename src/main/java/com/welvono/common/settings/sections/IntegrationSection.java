/*
 * Holds the settings for several external integrations, grouped by field-name prefix: standalone
 * flags for unifiedCardiologist and pacs, an ecp group with identifiers, a search interval,
 * filters and a doctors file path, an odii group with a service number and file path, flags for
 * lis and adis, and bakulev and gitSmp each paired with their own details. Every field has a plain
 * getter and setter with no validation. copy yields an independent instance carrying all
 * twenty-six fields.
 */
package com.welvono.common.settings.sections;

public class IntegrationSection {
    private boolean unifiedCardiologist = false;
    private boolean pacs = false;

    /**
     * Enables the ecp group; the ecp fields below keep their values whether or not this flag is
     * set, and are copied either way.
     */
    private boolean ecp = false;

    /**
     * Identifier strings default to empty, not null; copy relies on that, since new String throws
     * NullPointerException on null.
     */
    private String ecpLpuNum = "";
    private String ecpServiceNum = "";
    private String ecpMedAddressId = "";
    private String ecpReferralType = "";
    private String ecpRegionCode = "";
    private String ecpRegionName = "";
    private String ecpXmlType = "";
    private String ecpXmlId = "";
    /**
     * Starts at 0; setEcpSearchingInterval accepts any int, including negatives, without a check.
     */
    private int ecpSearchingInterval = 0;
    /**
     * The only ecp boolean that defaults to true.
     */
    private boolean ecpLpuFilter = true;
    private boolean ecpShowSearchingWarning = false;
    private boolean ecpSearchReferralsFromServerList = false;
    /**
     * Relative path string; nothing in this class checks that the file exists or opens it.
     */
    private String ecpDoctorsFilePath = "res/ecpdoctors.json";

    private boolean odii = false;
    private String odiiServiceNum = "";
    private String odiiSelectedLpuFilePath = "res/odiilpu.ini";
    private boolean lis = false;
    private boolean adis = false;
    private boolean bakulev = false;
    private String bakulevKabNum = "";
    private boolean gitSmp = false;
    /**
     * Starts at -1 while gitSmpSubstationName starts empty; the two are set by separate setters,
     * so nothing here keeps them matching.
     */
    private int gitSmpSubstationId = -1;
    private String gitSmpSubstationName = "";

    /**
     * Copies field by field; a field added later must also be assigned here or a copy quietly
     * falls back to that field's default.
     */
    public IntegrationSection copy() {
        IntegrationSection copy = new IntegrationSection();
        copy.unifiedCardiologist = this.unifiedCardiologist;
        copy.pacs = this.pacs;

        copy.ecp = this.ecp;
        // Each string is rebuilt with new String, so a null set through its setter makes this
        // method throw NullPointerException.
        copy.ecpLpuNum = new String(this.ecpLpuNum);
        copy.ecpServiceNum = new String(this.ecpServiceNum);
        copy.ecpMedAddressId = new String(this.ecpMedAddressId);
        copy.ecpReferralType = new String(this.ecpReferralType);
        copy.ecpRegionCode = new String(this.ecpRegionCode);
        copy.ecpRegionName = new String(this.ecpRegionName);
        copy.ecpXmlType = new String(this.ecpXmlType);
        copy.ecpXmlId = new String(this.ecpXmlId);
        copy.ecpSearchingInterval = this.ecpSearchingInterval;
        copy.ecpLpuFilter = this.ecpLpuFilter;
        copy.ecpShowSearchingWarning = this.ecpShowSearchingWarning;
        copy.ecpSearchReferralsFromServerList = this.ecpSearchReferralsFromServerList;
        // Unlike the neighbouring lines, this path is shared by reference rather than rebuilt;
        // Strings are immutable, so the copy still behaves independently, and a null here is
        // carried over instead of throwing.
        copy.ecpDoctorsFilePath = this.ecpDoctorsFilePath;

        copy.odii = this.odii;
        copy.odiiServiceNum = new String(this.odiiServiceNum);
        // The odii file path goes through new String, so unlike ecpDoctorsFilePath it must not be
        // null when copy runs.
        copy.odiiSelectedLpuFilePath = new String(this.odiiSelectedLpuFilePath);
        copy.lis = this.lis;
        copy.adis = this.adis;
        copy.bakulev = this.bakulev;
        copy.bakulevKabNum = new String(this.bakulevKabNum);
        copy.gitSmp = this.gitSmp;
        copy.gitSmpSubstationId = this.gitSmpSubstationId;
        copy.gitSmpSubstationName = new String(this.gitSmpSubstationName);
        return copy;
    }

    public boolean isUnifiedCardiologist() {
        return unifiedCardiologist;
    }

    public boolean isPacs() {
        return pacs;
    }

    public boolean isEcp() {
        return ecp;
    }

    public String getEcpLpuNum() {
        return ecpLpuNum;
    }

    public String getEcpServiceNum() {
        return ecpServiceNum;
    }

    public String getEcpMedAddressId() {
        return ecpMedAddressId;
    }

    public String getEcpReferralType() {
        return ecpReferralType;
    }

    public String getEcpRegionCode() {
        return ecpRegionCode;
    }

    public String getEcpRegionName() {
        return ecpRegionName;
    }

    public String getEcpXmlType() {
        return ecpXmlType;
    }

    public String getEcpXmlId() {
        return ecpXmlId;
    }

    public int getEcpSearchingInterval() {
        return ecpSearchingInterval;
    }

    public boolean isEcpLpuFilter() {
        return ecpLpuFilter;
    }

    public boolean isEcpShowSearchingWarning() {
        return ecpShowSearchingWarning;
    }

    public boolean isEcpSearchReferralsFromServerList() {
        return ecpSearchReferralsFromServerList;
    }

    public String getEcpDoctorsFilePath() {
        return ecpDoctorsFilePath;
    }

    public boolean isOdii() {
        return odii;
    }

    public String getOdiiServiceNum() {
        return odiiServiceNum;
    }

    public String getOdiiSelectedLpuFilePath() {
        return odiiSelectedLpuFilePath;
    }

    public boolean isLis() {
        return lis;
    }

    public boolean isAdis() {
        return adis;
    }

    public boolean isBakulev() {
        return bakulev;
    }

    public String getBakulevKabNum() {
        return bakulevKabNum;
    }

    public boolean isGitSmp() {
        return gitSmp;
    }

    public int getGitSmpSubstationId() {
        return gitSmpSubstationId;
    }

    public String getGitSmpSubstationName() {
        return gitSmpSubstationName;
    }

    public void setUnifiedCardiologist(boolean unifiedCardiologist) {
        this.unifiedCardiologist = unifiedCardiologist;
    }

    public void setPacs(boolean pacs) {
        this.pacs = pacs;
    }

    public void setEcp(boolean ecp) {
        this.ecp = ecp;
    }

    public void setEcpLpuNum(String ecpLpuNum) {
        this.ecpLpuNum = ecpLpuNum;
    }

    public void setEcpServiceNum(String ecpServiceNum) {
        this.ecpServiceNum = ecpServiceNum;
    }

    public void setEcpMedAddressId(String ecpMedAddressId) {
        this.ecpMedAddressId = ecpMedAddressId;
    }

    public void setEcpReferralType(String ecpReferralType) {
        this.ecpReferralType = ecpReferralType;
    }

    public void setEcpRegionCode(String ecpRegionCode) {
        this.ecpRegionCode = ecpRegionCode;
    }

    public void setEcpRegionName(String ecpRegionName) {
        this.ecpRegionName = ecpRegionName;
    }

    public void setEcpXmlType(String ecpXmlType) {
        this.ecpXmlType = ecpXmlType;
    }

    public void setEcpXmlId(String ecpXmlId) {
        this.ecpXmlId = ecpXmlId;
    }

    /**
     * Stores the value as given; 0, negative or very large values are all accepted.
     */
    public void setEcpSearchingInterval(int ecpSearchingInterval) {
        this.ecpSearchingInterval = ecpSearchingInterval;
    }

    public void setEcpLpuFilter(boolean ecpLpuFilter) {
        this.ecpLpuFilter = ecpLpuFilter;
    }

    public void setEcpShowSearchingWarning(boolean ecpShowSearchingWarning) {
        this.ecpShowSearchingWarning = ecpShowSearchingWarning;
    }

    public void setEcpSearchReferralsFromServerList(boolean ecpSearchReferralsFromServerList) {
        this.ecpSearchReferralsFromServerList = ecpSearchReferralsFromServerList;
    }

    public void setEcpDoctorsFilePath(String ecpDoctorsFilePath) {
        this.ecpDoctorsFilePath = ecpDoctorsFilePath;
    }

    public void setOdii(boolean odii) {
        this.odii = odii;
    }

    public void setOdiiServiceNum(String odiiServiceNum) {
        this.odiiServiceNum = odiiServiceNum;
    }

    public void setOdiiSelectedLpuFilePath(String odiiSelectedLpuFilePath) {
        this.odiiSelectedLpuFilePath = odiiSelectedLpuFilePath;
    }

    public void setLis(boolean lis) {
        this.lis = lis;
    }

    public void setAdis(boolean adis) {
        this.adis = adis;
    }

    public void setBakulev(boolean bakulev) {
        this.bakulev = bakulev;
    }

    /**
     * Stores the string as given; a null here makes copy throw at its bakulevKabNum line.
     */
    public void setBakulevKabNum(String bakulevKabNum) {
        this.bakulevKabNum = bakulevKabNum;
    }

    public void setGitSmp(boolean gitSmp) {
        this.gitSmp = gitSmp;
    }

    /**
     * Does not update gitSmpSubstationName; call setGitSmpSubstationName as well to keep the pair
     * matching.
     */
    public void setGitSmpSubstationId(int gitSmpSubstationId) {
        this.gitSmpSubstationId = gitSmpSubstationId;
    }

    public void setGitSmpSubstationName(String gitSmpSubstationName) {
        this.gitSmpSubstationName = gitSmpSubstationName;
    }
}
