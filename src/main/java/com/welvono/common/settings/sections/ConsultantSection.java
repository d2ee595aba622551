/*
 * Holds consultant-side settings: eighteen fields, mostly boolean toggles plus two path strings,
 * each with a plain getter and setter. copy returns a separate instance with all fields carried
 * over, so one instance can be edited while another stays unchanged. Only chooseTactics and
 * collapseIncomingCallsList default to true; the other flags start false and both paths start
 * empty.
 */
package com.welvono.common.settings.sections;

public class ConsultantSection {
    private boolean chooseTactics = true;
    private boolean chooseAnamCode = false;
    private boolean fullAreaForwarding = false;
    private boolean autoReceive = false;
    private boolean previousEcgFullScreen = false;
    private boolean sortExpertsByName = false;
    private boolean deleteStudyAfterSending = false;
    private boolean useECP = false;
    private boolean disableSoundNotification = false;
    private boolean singleEcgReceiveSignal = false;
    private boolean printQTcExplanation = false;
    private boolean collapseIncomingCallsList = true;
    private boolean incomingCallFiltering = false;
    /**
     * A separate flag from useECP above; both are stored, copied and exposed independently, and
     * nothing here keeps them in step.
     */
    private boolean ecp = false;
    /**
     * Belongs to this section only; IntegrationSection keeps its own gitSmp flag, and neither
     * class reads the other.
     */
    private boolean gitSmp = false;
    /**
     * Path strings default to empty rather than null, which copy relies on when it wraps them in
     * new String.
     */
    private String holterPath = "";
    private String bpLabPath = "";
    private boolean rememberServers = false;

    /**
     * Assigns fields in an order that differs from the declarations, so when adding a field, check
     * the list by name rather than by position; a field left out here keeps its default in the
     * copy.
     */
    public ConsultantSection copy() {
        ConsultantSection copy = new ConsultantSection();
        // Booleans are copied by value, so changing either instance afterwards never affects the
        // other.
        copy.chooseTactics = this.chooseTactics;
        copy.chooseAnamCode = this.chooseAnamCode;
        copy.fullAreaForwarding = this.fullAreaForwarding;
        copy.autoReceive = this.autoReceive;
        copy.previousEcgFullScreen = this.previousEcgFullScreen;
        copy.sortExpertsByName = this.sortExpertsByName;
        copy.deleteStudyAfterSending = this.deleteStudyAfterSending;
        copy.useECP = this.useECP;
        copy.disableSoundNotification = this.disableSoundNotification;
        copy.singleEcgReceiveSignal = this.singleEcgReceiveSignal;
        copy.printQTcExplanation = this.printQTcExplanation;
        copy.collapseIncomingCallsList = this.collapseIncomingCallsList;
        copy.incomingCallFiltering = this.incomingCallFiltering;
        // new String throws NullPointerException on null, so a copy fails if setHolterPath or
        // setBpLabPath was called with null.
        copy.holterPath = new String(this.holterPath);
        copy.bpLabPath = new String(this.bpLabPath);
        copy.ecp = this.ecp;
        copy.gitSmp = this.gitSmp;
        copy.rememberServers = this.rememberServers;
        return copy;
    }

    public boolean isChooseTactics() {
        return chooseTactics;
    }

    public boolean isChooseAnamCode() {
        return chooseAnamCode;
    }

    public boolean isFullAreaForwarding() {
        return fullAreaForwarding;
    }

    public boolean isAutoReceive() {
        return autoReceive;
    }

    public boolean isPreviousEcgFullScreen() {
        return previousEcgFullScreen;
    }

    public boolean isSortExpertsByName() {
        return sortExpertsByName;
    }

    public boolean isDeleteStudyAfterSending() {
        return deleteStudyAfterSending;
    }

    public boolean isUseECP() {
        return useECP;
    }

    public boolean isDisableSoundNotification() {
        return disableSoundNotification;
    }

    public boolean isSingleEcgReceiveSignal() {
        return singleEcgReceiveSignal;
    }

    public boolean isPrintQTcExplanation() {
        return printQTcExplanation;
    }

    public boolean isCollapseIncomingCallsList() {
        return collapseIncomingCallsList;
    }

    public boolean isIncomingCallFiltering() {
        return incomingCallFiltering;
    }

    public boolean isEcp() {
        return ecp;
    }

    public boolean isGitSmp() {
        return gitSmp;
    }

    public String getHolterPath() {
        return holterPath;
    }

    public String getBpLabPath() {
        return bpLabPath;
    }

    public boolean isRememberServers() {
        return rememberServers;
    }

    public void setChooseTactics(boolean chooseTactics) {
        this.chooseTactics = chooseTactics;
    }

    public void setChooseAnamCode(boolean chooseAnamCode) {
        this.chooseAnamCode = chooseAnamCode;
    }

    public void setFullAreaForwarding(boolean fullAreaForwarding) {
        this.fullAreaForwarding = fullAreaForwarding;
    }

    public void setAutoReceive(boolean autoReceive) {
        this.autoReceive = autoReceive;
    }

    public void setPreviousEcgFullScreen(boolean previousEcgFullScreen) {
        this.previousEcgFullScreen = previousEcgFullScreen;
    }

    public void setSortExpertsByName(boolean sortExpertsByName) {
        this.sortExpertsByName = sortExpertsByName;
    }

    public void setDeleteStudyAfterSending(boolean deleteStudyAfterSending) {
        this.deleteStudyAfterSending = deleteStudyAfterSending;
    }

    /**
     * Sets only useECP; setEcp below writes the other flag.
     */
    public void setUseECP(boolean useECP) {
        this.useECP = useECP;
    }

    public void setDisableSoundNotification(boolean disableSoundNotification) {
        this.disableSoundNotification = disableSoundNotification;
    }

    public void setSingleEcgReceiveSignal(boolean singleEcgReceiveSignal) {
        this.singleEcgReceiveSignal = singleEcgReceiveSignal;
    }

    public void setPrintQTcExplanation(boolean printQTcExplanation) {
        this.printQTcExplanation = printQTcExplanation;
    }

    public void setCollapseIncomingCallsList(boolean collapseIncomingCallsList) {
        this.collapseIncomingCallsList = collapseIncomingCallsList;
    }

    public void setIncomingCallFiltering(boolean incomingCallFiltering) {
        this.incomingCallFiltering = incomingCallFiltering;
    }

    /**
     * Sets only ecp, leaving useECP as it was.
     */
    public void setEcp(boolean ecp) {
        this.ecp = ecp;
    }

    public void setGitSmp(boolean gitSmp) {
        this.gitSmp = gitSmp;
    }

    /**
     * Stores the argument as is, without any null or path check.
     */
    public void setHolterPath(String holterPath) {
        this.holterPath = holterPath;
    }

    /**
     * Like setHolterPath, accepts null without complaint, but a null here makes a later copy
     * throw.
     */
    public void setBpLabPath(String bpLabPath) {
        this.bpLabPath = bpLabPath;
    }

    public void setRememberServers(boolean rememberServers) {
        this.rememberServers = rememberServers;
    }
}
