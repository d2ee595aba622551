/*
 * Holds six main-menu toggles, all defaulting to true, each with a plain getter and setter; copy
 * returns an independent instance with the same six values.
 */
package com.welvono.common.settings.sections;

public class MainMenuSection {
    private boolean registration = true;
    private boolean archive = true;
    private boolean journal = true;
    private boolean statistic = true;
    private boolean check = true;
    private boolean server = true;

    /**
     * All fields are primitive booleans, so this field-by-field copy is fully separate from the
     * original; a toggle added to the class must also be assigned here or copies reset it to its
     * default.
     */
    public MainMenuSection copy() {
        MainMenuSection copy = new MainMenuSection();
        copy.registration = this.registration;
        copy.archive = this.archive;
        copy.journal = this.journal;
        copy.statistic = this.statistic;
        copy.check = this.check;
        copy.server = this.server;
        return copy;
    }

    public boolean isRegistration() {
        return registration;
    }

    public boolean isArchive() {
        return archive;
    }

    public boolean isJournal() {
        return journal;
    }

    public boolean isStatistic() {
        return statistic;
    }

    public boolean isCheck() {
        return check;
    }

    public boolean isServer() {
        return server;
    }

    /**
     * Setters apply immediately with no notification; a copy made earlier keeps the old value.
     */
    public void setRegistration(boolean registration) {
        this.registration = registration;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    public void setJournal(boolean journal) {
        this.journal = journal;
    }

    public void setStatistic(boolean statistic) {
        this.statistic = statistic;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setServer(boolean server) {
        this.server = server;
    }
}
