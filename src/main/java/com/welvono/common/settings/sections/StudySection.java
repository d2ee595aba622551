/*
 * Keeps the settings of a study as mutable primitives: an int and a long default plus boolean
 * marker flags, with getters that return each field as stored, setters that store the argument
 * without checks, and copy() for an independent duplicate. The markers form pairs, each plain flag
 * having a same-named flag ending in Always, and the two are separate fields, so no setter changes
 * any field but its own. bigScale stands apart from both kinds of marker. No method depends on
 * another having been called first, since a fresh instance already holds every default from the
 * field initializers.
 */
package com.welvono.common.settings.sections;

public class StudySection {
    /**
     * Starts at 0; its setter takes any int, negative included, because no range is checked here.
     */
    private int defaultConstitution = 0;
    /**
     * A long rather than an int, also 0 until set; copy() passes it over as a plain value.
     */
    private long defaultMedAddress = 0;

    //defaultMarkers
    private boolean fio = true;
    /**
     * With fio above, this group has fourteen flags, of which nine start true (fio through snils,
     * plus workPlace), while insurancePolis, homeAddress, medicine, fromDoctor and oneLineFIO
     * start false.
     */
    private boolean constitution = true;
    private boolean diagnosis1 = true;
    private boolean diagnosis2 = true;
    private boolean ad = true;
    private boolean anam = true;
    private boolean cardNum = true;
    private boolean snils = true;
    private boolean insurancePolis = false;
    private boolean workPlace = true;
    private boolean homeAddress = false;
    private boolean medicine = false;
    private boolean fromDoctor = false;
    /**
     * Stored apart from fio, so turning this on leaves fio as it was, and the reverse.
     */
    private boolean oneLineFIO = false;

    //defaultVisibleMarkers
    private boolean medAddress = true;
    /**
     * With medAddress above, all three flags of this group start true.
     */
    private boolean weight = true;
    private boolean height = true;

    //notDeletedMarkers
    private boolean fioAlways = true;
    /**
     * This group repeats the fourteen names of the first group with Always appended, in the same
     * order; fioAlways is the only one of them that starts true.
     */
    private boolean constitutionAlways = false;
    private boolean diagnosis1Always = false;
    private boolean diagnosis2Always = false;
    private boolean adAlways = false;
    private boolean anamAlways = false;
    private boolean cardNumAlways = false;
    private boolean snilsAlways = false;
    private boolean insurancePolisAlways = false;
    private boolean workPlaceAlways = false;
    private boolean homeAddressAlways = false;
    private boolean medicineAlways = false;
    private boolean fromDoctorAlways = false;
    /**
     * Last of the fourteen; like every flag in the group except fioAlways, it starts false, as
     * oneLineFIO does.
     */
    private boolean oneLineFIOAlways = false;

    //notDeletedVisibleMarkers
    private boolean medAddressAlways = false;
    /**
     * With medAddressAlways above, all three flags here start false, while their plain partners
     * start true.
     */
    private boolean weightAlways = false;
    private boolean heightAlways = false;

    //ЭКГ во весь масштаб
    private boolean bigScale = false;

    /**
     * Leaves each field at its initializer value; copy() calls it to get that baseline before
     * overwriting every field.
     */
    public StudySection() {
    }

    /**
     * Returns a copy built from a fresh instance. All copied fields are primitives, so assignment
     * leaves the two objects independent. Any field left out of the list below keeps its
     * initializer value in the copy, so a new marker must be added here as well as to its getter
     * and setter.
     */
    public StudySection copy() {
        // The new object first holds the defaults, for example fio true and insurancePolis false,
        // and each line below replaces one of them with this object's value.
        final StudySection copyOfStudySection = new StudySection();
        copyOfStudySection.defaultConstitution = defaultConstitution;
        copyOfStudySection.defaultMedAddress = defaultMedAddress;

        // Assigned in declaration order, plain markers first and their Always partners after, so
        // this list can be checked against the fields line by line.
        copyOfStudySection.fio = fio;
        copyOfStudySection.constitution = constitution;
        copyOfStudySection.diagnosis1 = diagnosis1;
        copyOfStudySection.diagnosis2 = diagnosis2;
        copyOfStudySection.ad = ad;
        copyOfStudySection.anam = anam;
        copyOfStudySection.cardNum = cardNum;
        copyOfStudySection.snils = snils;
        copyOfStudySection.insurancePolis = insurancePolis;
        copyOfStudySection.workPlace = workPlace;
        copyOfStudySection.homeAddress = homeAddress;
        copyOfStudySection.medicine = medicine;
        copyOfStudySection.fromDoctor = fromDoctor;
        copyOfStudySection.oneLineFIO = oneLineFIO;
        copyOfStudySection.medAddress = medAddress;
        copyOfStudySection.weight = weight;
        copyOfStudySection.height = height;
        // The Always flags begin here; each is copied on its own, so a copy keeps, for example,
        // fio false with fioAlways true if the source had that pair.
        copyOfStudySection.fioAlways = fioAlways;
        copyOfStudySection.constitutionAlways = constitutionAlways;
        copyOfStudySection.diagnosis1Always = diagnosis1Always;
        copyOfStudySection.diagnosis2Always = diagnosis2Always;
        copyOfStudySection.adAlways = adAlways;
        copyOfStudySection.anamAlways = anamAlways;
        copyOfStudySection.cardNumAlways = cardNumAlways;
        copyOfStudySection.snilsAlways = snilsAlways;
        copyOfStudySection.insurancePolisAlways = insurancePolisAlways;
        copyOfStudySection.workPlaceAlways = workPlaceAlways;
        copyOfStudySection.homeAddressAlways = homeAddressAlways;
        copyOfStudySection.medicineAlways = medicineAlways;
        copyOfStudySection.fromDoctorAlways = fromDoctorAlways;
        copyOfStudySection.oneLineFIOAlways = oneLineFIOAlways;
        copyOfStudySection.medAddressAlways = medAddressAlways;
        copyOfStudySection.weightAlways = weightAlways;
        copyOfStudySection.heightAlways = heightAlways;
        // Outside the marker groups but still copied; it starts false in a fresh instance.
        copyOfStudySection.bigScale = bigScale;

        // After return, a setter on either object leaves the other unchanged, since every field is
        // a primitive and none is shared.
        return copyOfStudySection;
    }

    /**
     * Returns the stored value as is, 0 on a fresh instance; nothing is computed on read.
     */
    public int getDefaultConstitution() {
        return defaultConstitution;
    }

    /**
     * Returns the long as stored, 0 until setDefaultMedAddress is called.
     */
    public long getDefaultMedAddress() {
        return defaultMedAddress;
    }

    /**
     * Reads only fio; whether fioAlways is set plays no part in the result.
     */
    public boolean isFio() {
        return fio;
    }

    public boolean isConstitution() {
        return constitution;
    }

    public boolean isDiagnosis1() {
        return diagnosis1;
    }

    public boolean isDiagnosis2() {
        return diagnosis2;
    }

    public boolean isAd() {
        return ad;
    }

    public boolean isAnam() {
        return anam;
    }

    public boolean isCardNum() {
        return cardNum;
    }

    public boolean isSnils() {
        return snils;
    }

    public boolean isInsurancePolis() {
        return insurancePolis;
    }

    public boolean isWorkPlace() {
        return workPlace;
    }

    public boolean isHomeAddress() {
        return homeAddress;
    }

    public boolean isMedicine() {
        return medicine;
    }

    public boolean isFromDoctor() {
        return fromDoctor;
    }

    public boolean isOneLineFIO() {
        return oneLineFIO;
    }

    public boolean isMedAddress() {
        return medAddress;
    }

    public boolean isWeight() {
        return weight;
    }

    public boolean isHeight() {
        return height;
    }

    /**
     * Reads only fioAlways, true on a fresh instance, independent of isFio().
     */
    public boolean isFioAlways() {
        return fioAlways;
    }

    public boolean isConstitutionAlways() {
        return constitutionAlways;
    }

    public boolean isDiagnosis1Always() {
        return diagnosis1Always;
    }

    public boolean isDiagnosis2Always() {
        return diagnosis2Always;
    }

    public boolean isAdAlways() {
        return adAlways;
    }

    public boolean isAnamAlways() {
        return anamAlways;
    }

    public boolean isCardNumAlways() {
        return cardNumAlways;
    }

    public boolean isSnilsAlways() {
        return snilsAlways;
    }

    public boolean isInsurancePolisAlways() {
        return insurancePolisAlways;
    }

    public boolean isWorkPlaceAlways() {
        return workPlaceAlways;
    }

    public boolean isHomeAddressAlways() {
        return homeAddressAlways;
    }

    public boolean isMedicineAlways() {
        return medicineAlways;
    }

    public boolean isFromDoctorAlways() {
        return fromDoctorAlways;
    }

    public boolean isOneLineFIOAlways() {
        return oneLineFIOAlways;
    }

    public boolean isMedAddressAlways() {
        return medAddressAlways;
    }

    public boolean isWeightAlways() {
        return weightAlways;
    }

    public boolean isHeightAlways() {
        return heightAlways;
    }

    /**
     * Starts false and is reported exactly as last stored by setBigScale.
     */
    public boolean isBigScale() {
        return bigScale;
    }

    /**
     * Stores the int as given; for example -1 is kept and returned by getDefaultConstitution()
     * unchanged.
     */
    public void setDefaultConstitution(final int defaultConstitution) {
        this.defaultConstitution = defaultConstitution;
    }

    /**
     * Takes a long, so values above the int range, such as 3000000000, fit without loss.
     */
    public void setDefaultMedAddress(final long defaultMedAddress) {
        this.defaultMedAddress = defaultMedAddress;
    }

    /**
     * Writes only fio; fioAlways keeps its own value.
     */
    public void setFio(final boolean fio) {
        this.fio = fio;
    }

    public void setConstitution(final boolean constitution) {
        this.constitution = constitution;
    }

    public void setDiagnosis1(final boolean diagnosis1) {
        this.diagnosis1 = diagnosis1;
    }

    public void setDiagnosis2(final boolean diagnosis2) {
        this.diagnosis2 = diagnosis2;
    }

    public void setAd(final boolean ad) {
        this.ad = ad;
    }

    public void setAnam(final boolean anam) {
        this.anam = anam;
    }

    public void setCardNum(final boolean cardNum) {
        this.cardNum = cardNum;
    }

    public void setSnils(final boolean snils) {
        this.snils = snils;
    }

    public void setInsurancePolis(final boolean insurancePolis) {
        this.insurancePolis = insurancePolis;
    }

    public void setWorkPlace(final boolean workPlace) {
        this.workPlace = workPlace;
    }

    public void setHomeAddress(final boolean homeAddress) {
        this.homeAddress = homeAddress;
    }

    public void setMedicine(final boolean medicine) {
        this.medicine = medicine;
    }

    public void setFromDoctor(final boolean fromDoctor) {
        this.fromDoctor = fromDoctor;
    }

    /**
     * Changes only oneLineFIO; fio and oneLineFIOAlways are left as they were.
     */
    public void setOneLineFIO(final boolean oneLineFIO) {
        this.oneLineFIO = oneLineFIO;
    }

    public void setMedAddress(final boolean medAddress) {
        this.medAddress = medAddress;
    }

    public void setWeight(final boolean weight) {
        this.weight = weight;
    }

    public void setHeight(final boolean height) {
        this.height = height;
    }

    /**
     * Can be set false while fio stays true, or the reverse; the class accepts every combination
     * of the two.
     */
    public void setFioAlways(final boolean fioAlways) {
        this.fioAlways = fioAlways;
    }

    public void setConstitutionAlways(final boolean constitutionAlways) {
        this.constitutionAlways = constitutionAlways;
    }

    public void setDiagnosis1Always(final boolean diagnosis1Always) {
        this.diagnosis1Always = diagnosis1Always;
    }

    public void setDiagnosis2Always(final boolean diagnosis2Always) {
        this.diagnosis2Always = diagnosis2Always;
    }

    public void setAdAlways(final boolean adAlways) {
        this.adAlways = adAlways;
    }

    public void setAnamAlways(final boolean anamAlways) {
        this.anamAlways = anamAlways;
    }

    public void setCardNumAlways(final boolean cardNumAlways) {
        this.cardNumAlways = cardNumAlways;
    }

    public void setSnilsAlways(final boolean snilsAlways) {
        this.snilsAlways = snilsAlways;
    }

    public void setInsurancePolisAlways(final boolean insurancePolisAlways) {
        this.insurancePolisAlways = insurancePolisAlways;
    }

    public void setWorkPlaceAlways(final boolean workPlaceAlways) {
        this.workPlaceAlways = workPlaceAlways;
    }

    public void setHomeAddressAlways(final boolean homeAddressAlways) {
        this.homeAddressAlways = homeAddressAlways;
    }

    public void setMedicineAlways(final boolean medicineAlways) {
        this.medicineAlways = medicineAlways;
    }

    public void setFromDoctorAlways(final boolean fromDoctorAlways) {
        this.fromDoctorAlways = fromDoctorAlways;
    }

    public void setOneLineFIOAlways(final boolean oneLineFIOAlways) {
        this.oneLineFIOAlways = oneLineFIOAlways;
    }

    public void setMedAddressAlways(final boolean medAddressAlways) {
        this.medAddressAlways = medAddressAlways;
    }

    public void setWeightAlways(final boolean weightAlways) {
        this.weightAlways = weightAlways;
    }

    public void setHeightAlways(final boolean heightAlways) {
        this.heightAlways = heightAlways;
    }

    /**
     * Last setter; the value is read back by isBigScale() and carried over by copy().
     */
    public void setBigScale(final boolean bigScale) {
        this.bigScale = bigScale;
    }
}
