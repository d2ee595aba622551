/*
 * Holds the full set of program settings as thirteen section objects, one per field. Each one is
 * created when the object is built, exposed through a getter and replaceable through a setter.
 * M25SettingsManager finds these sections by reflection, so each field needs a getter named get
 * plus the capitalised field name. Every declared field, static or not, is treated as a section
 * when saving. copy gives an independent set of section objects, for example for editing without
 * touching the cached last-saved settings.
 */
package com.welvono.common.settings;

import com.welvono.common.settings.sections.ArchiveSection;
import com.welvono.common.settings.sections.ConsultantSection;
import com.welvono.common.settings.sections.InstitutionSection;
import com.welvono.common.settings.sections.IntegrationSection;
import com.welvono.common.settings.sections.MainMenuSection;
import com.welvono.common.settings.sections.NetworkSection;
import com.welvono.common.settings.sections.OthersSection;
import com.welvono.common.settings.sections.PrinterSection;
import com.welvono.common.settings.sections.RegECGSection;
import com.welvono.common.settings.sections.StressTestSection;
import com.welvono.common.settings.sections.StudySection;
import com.welvono.common.settings.sections.UpdateSection;
import com.welvono.common.settings.sections.ViewECGSection;

public class ProgramSettings {

    /**
     * Each field name is also the section name in the configuration XML.
     */
    private PrinterSection printerSection;
    private StudySection studySection;
    private RegECGSection regECGSection;
    private ViewECGSection viewECGSection;
    private OthersSection othersSection;
    private NetworkSection networkSection;
    private UpdateSection updateSection;
    private InstitutionSection institutionSection;
    private ArchiveSection archiveSection;
    private MainMenuSection mainMenuSection;
    private IntegrationSection integrationSection;
    private StressTestSection stressTestSection;
    private ConsultantSection consultantSection;

    {
        // This instance initializer runs for every construction, including the one inside copy.
        // Each getter therefore returns a non-null section until a setter replaces it, and the
        // defaults come from the section constructors.
        printerSection = new PrinterSection();
        studySection = new StudySection();
        regECGSection = new RegECGSection();
        viewECGSection = new ViewECGSection();
        othersSection = new OthersSection();
        networkSection = new NetworkSection();
        updateSection = new UpdateSection();
        institutionSection = new InstitutionSection();
        archiveSection = new ArchiveSection();
        mainMenuSection = new MainMenuSection();
        integrationSection = new IntegrationSection();
        stressTestSection = new StressTestSection();
        consultantSection = new ConsultantSection();
    }

    /**
     * Starts from a new ProgramSettings, whose initializer creates default sections, and then
     * replaces each of the thirteen with that section's own copy. A section left out here would
     * keep its defaults instead of the current values.
     */
    public ProgramSettings copy() {
        ProgramSettings copy = new ProgramSettings();
        copy.printerSection = printerSection.copy();
        copy.studySection = studySection.copy();
        copy.regECGSection = regECGSection.copy();
        copy.viewECGSection = viewECGSection.copy();
        copy.othersSection = othersSection.copy();
        copy.networkSection = networkSection.copy();
        copy.updateSection = updateSection.copy();
        copy.institutionSection = institutionSection.copy();
        copy.archiveSection = archiveSection.copy();
        copy.mainMenuSection = mainMenuSection.copy();
        copy.integrationSection = integrationSection.copy();
        copy.stressTestSection = stressTestSection.copy();
        copy.consultantSection = consultantSection.copy();
        return copy;
    }

    /**
     * The loader calls these getters by reflection and then fills the returned section in place,
     * so each must return the stored object itself.
     */
    public PrinterSection getPrinterSection() {
        return printerSection;
    }

    public StudySection getStudySection() {
        return studySection;
    }

    public RegECGSection getRegECGSection() {
        return regECGSection;
    }

    public ViewECGSection getViewECGSection() {
        return viewECGSection;
    }

    public OthersSection getOthersSection() {
        return othersSection;
    }

    public NetworkSection getNetworkSection() {
        return networkSection;
    }

    public UpdateSection getUpdateSection() {
        return updateSection;
    }

    public InstitutionSection getInstitutionSection() {
        return institutionSection;
    }

    public ArchiveSection getArchiveSection() {
        return archiveSection;
    }

    public MainMenuSection getMainMenuSection() {
        return mainMenuSection;
    }

    public IntegrationSection getIntegrationSection() {
        return integrationSection;
    }

    public StressTestSection getStressTestSection() {
        return stressTestSection;
    }

    public ConsultantSection getConsultantSection() {
        return consultantSection;
    }

    /**
     * Nothing calls these setters during loading or saving, which work only through the getters. A
     * null passed here stays until replaced.
     */
    public void setPrinterSection(PrinterSection printerSection) {
        this.printerSection = printerSection;
    }

    public void setStudySection(StudySection studySection) {
        this.studySection = studySection;
    }

    public void setRegECGSection(RegECGSection regECGSection) {
        this.regECGSection = regECGSection;
    }

    public void setViewECGSection(ViewECGSection viewECGSection) {
        this.viewECGSection = viewECGSection;
    }

    public void setOthersSection(OthersSection othersSection) {
        this.othersSection = othersSection;
    }

    public void setNetworkSection(NetworkSection networkSection) {
        this.networkSection = networkSection;
    }

    public void setUpdateSection(UpdateSection updateSection) {
        this.updateSection = updateSection;
    }

    public void setInstitutionSection(InstitutionSection institutionSection) {
        this.institutionSection = institutionSection;
    }

    public void setArchiveSection(ArchiveSection archiveSection) {
        this.archiveSection = archiveSection;
    }

    public void setMainMenuSection(MainMenuSection mainMenuSection) {
        this.mainMenuSection = mainMenuSection;
    }

    public void setIntegrationSection(IntegrationSection integrationSection) {
        this.integrationSection = integrationSection;
    }

    public void setStressTestSection(StressTestSection stressTestSection) {
        this.stressTestSection = stressTestSection;
    }

    public void setConsultantSection(ConsultantSection consultantSection) {
        this.consultantSection = consultantSection;
    }
}
