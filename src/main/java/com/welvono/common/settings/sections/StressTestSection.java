package com.welvono.common.settings.sections;

/**
 * Settings for the stress test: flags, timings, blood pressure points and per-criterion stage
 * counts. Every field is a primitive whose default comes from its initializer. No setter checks a
 * range, so any int is kept exactly as given, including zero or a negative value.
 */
public class StressTestSection {
    /**
     * Action codes 0 to 3. SIGNALIZE_AND_STOP equals SIGNALIZE | STOP_LOAD (1 | 2 = 3), so the two
     * lower codes combine by bits into the top one. Renumbering either of them breaks that
     * relation.
     */
    public static final int DO_NOTHING = 0;
    public static final int SIGNALIZE = 1;
    public static final int STOP_LOAD = 2;
    public static final int SIGNALIZE_AND_STOP = 3;

    //Единицы измерения скорости.
    //true - км/ч, false - миль/ч
    private boolean speedInKm = true;
    //true - производить смену угла дорожки по достижению требуемой скорости, false - не производить
    private boolean changeAngle = false;
    //true - производить АД после каждого изменения угла в автоматическом режиме, false - не производить
    private boolean autoAd = true;
    //true - выполнить ЭКГ после отдыха в конце теста, false - не выполнять
    private boolean afterRestECG = true;
    //true - измерять АД в конце каждой ступени нагрузки, false - нет
    private boolean afterEveryPhase = false;
    //true - измерение АД и запись ЭКГ на стадии отдыха, false - нет
    private boolean inRecoveryPhase = false;
    //время в минутах для измерения АД в ручном режиме на стадии отдыха после достижения ЧСС85%
    private int recoveryPhaseMinutes = 3;
    //время в минутах после последнего измерения АД, когда следующее измерение можно не выполнять из-за близости конца ступени
    private int timeToSkipAutoAdMeasurement = 1;
    //за сколько до конца ступени АД уже не измеряется
    private int timeToMeasureAdBeforeEndOfPhase = 45;
    //true - печать нужных ЭКГ для списка критериев дополнительно
    private boolean printNow = true;
    private boolean suggestManualMode = true;

    //true - управлять переходами по проценту максимальной ЧСС, false - по ступеням(phases)
    private boolean controlByLead = true;
    //номер ступени для увеличения нагрузки при контроле по позианции
    private int leadNumber = 10;
    //процент от максимальной ЧСС для увеличения нагрузки
    private int subMaxHR = 75;

    //кол-во экстасистол в минуту, после которого пациента рекомендуется перевести из автоматического режима в ручной
    private int extrasystolePerMin = 3;
    //как часто выполнять ЭКГ при выполнении условия extrasystolePerMin
    private int extrasystoleFrequency = 10;
    //кол-во пауз в минуту, после которого пациента рекомендуется перевести из автоматического режима в ручной
    private int pausePerMin = 3;

    //если нет автоматических режимов измерения АД, предлагать хотя бы точку по умолчанию

    // точка АД по умолчанию для стадии отдыха - систолическая часть
    private int adSystolic = 200;
    // точка АД по умолчанию для стадии отдыха - диастолическая часть
    private int adDiastolic = 100;
    // точка АД для снижения с каждой ступенью
    private int adDecreaseWithLoad = 10;

    //фаза, на которой завершение теста будет неизбежно
    //кол-во пройденных ступеней нагрузки (включаю ноль), которое можно превысить при ЧСС85%
    private int excessSubMaxHRCriterion = 3;
    //кол-во пройденных ступеней нагрузки (включаю ноль), которое можно превысить при наруашении правила АД после достижения пульса 85%
    private int excessAdCriterion = 0;
    //кол-во пройденных ступеней нагрузки (включаю ноль), которое можно превысить при наруашении правила АД во время нагрузки
    private int decreaseAdCriterion = 0;

    //особые паттерны в ходе исследования(можно выставить значение в 0, чтобы отключить проверку)
    //кол-во пройденных ступеней нагрузки (включаю ноль), которое можно превысить при наруашении пейсмейкер-кривой
    private int changeOfPacemakerCriterion = 0;
    //кол-во пройденных ступеней нагрузки (включаю ноль), которое можно превысить при наруашении кол-ва экстрасистол в минуту
    private int extrasystoleNumberCriterion = 0;
    //кол-во пройденных ступеней нагрузки (включаю ноль), которое можно превысить при наруашении кол-ва пауз в минуту
    private int pausesAppearanceCriterion = 0;
    //кол-во пройденных ступеней нагрузки (включаю ноль), которое можно превысить при наруашении частоты экстрасистол
    private int groupExtrasystoleCriterion = 0;
    //кол-во пройденных ступеней нагрузки (включаю ноль), которое можно превысить при появлении пароксизмальной тахикардии
    private int paroxysmalTachycardiaCriterion = 0;
    //кол-во пройденных ступеней нагрузки (включаю ноль), которое можно превысить при нарушении проведения допрлнительного пути
    private int transientWPWCriterion = 0;
    //кол-во пройденных ступеней нагрузки (включаю ноль), которое можно превысить при нарушении внутрижелудочного проведения
    private int intraventricularConductionCriterion = 0;
    //кол-во пройденных ступеней нагрузки (включаю ноль), которое можно превысить при возникновении смещения сегмента ST
    private int stSegmentDisplacementCriterion = 0;

    /**
     * A new instance holds exactly the initializer defaults. copy() starts from this constructor
     * and then overwrites every field.
     */
    public StressTestSection() {}

    /**
     * Returns an independent copy. Every field is a primitive, so plain assignment is enough, and
     * later changes to either object never reach the other. A field added to the class but not to
     * this list comes back in the copy with its initializer default instead of the current value.
     */
    public StressTestSection copy(){
        final StressTestSection copyOfStressTestSection = new StressTestSection();

        // The assignments follow the declaration order of the fields, so the two lists can be
        // compared line by line when a field is added.
        copyOfStressTestSection.speedInKm = speedInKm;
        copyOfStressTestSection.changeAngle = changeAngle;
        copyOfStressTestSection.autoAd = autoAd;
        copyOfStressTestSection.afterRestECG = afterRestECG;
        copyOfStressTestSection.afterEveryPhase = afterEveryPhase;
        copyOfStressTestSection.inRecoveryPhase = inRecoveryPhase;
        copyOfStressTestSection.recoveryPhaseMinutes = recoveryPhaseMinutes;
        copyOfStressTestSection.timeToSkipAutoAdMeasurement = timeToSkipAutoAdMeasurement;
        copyOfStressTestSection.timeToMeasureAdBeforeEndOfPhase = timeToMeasureAdBeforeEndOfPhase;
        copyOfStressTestSection.printNow = printNow;
        copyOfStressTestSection.suggestManualMode = suggestManualMode;
        copyOfStressTestSection.controlByLead = controlByLead;
        copyOfStressTestSection.leadNumber = leadNumber;
        copyOfStressTestSection.subMaxHR = subMaxHR;
        copyOfStressTestSection.extrasystolePerMin = extrasystolePerMin;
        copyOfStressTestSection.extrasystoleFrequency = extrasystoleFrequency;
        copyOfStressTestSection.pausePerMin = pausePerMin;
        copyOfStressTestSection.adSystolic = adSystolic;
        copyOfStressTestSection.adDiastolic = adDiastolic;
        copyOfStressTestSection.adDecreaseWithLoad = adDecreaseWithLoad;
        copyOfStressTestSection.excessSubMaxHRCriterion = excessSubMaxHRCriterion;
        copyOfStressTestSection.excessAdCriterion = excessAdCriterion;
        copyOfStressTestSection.decreaseAdCriterion = decreaseAdCriterion;
        copyOfStressTestSection.changeOfPacemakerCriterion = changeOfPacemakerCriterion;
        copyOfStressTestSection.extrasystoleNumberCriterion = extrasystoleNumberCriterion;
        copyOfStressTestSection.pausesAppearanceCriterion = pausesAppearanceCriterion;
        copyOfStressTestSection.groupExtrasystoleCriterion = groupExtrasystoleCriterion;
        copyOfStressTestSection.paroxysmalTachycardiaCriterion = paroxysmalTachycardiaCriterion;
        copyOfStressTestSection.transientWPWCriterion = transientWPWCriterion;
        copyOfStressTestSection.intraventricularConductionCriterion = intraventricularConductionCriterion;
        copyOfStressTestSection.stSegmentDisplacementCriterion = stSegmentDisplacementCriterion;

        return copyOfStressTestSection;
    }

    public boolean isSpeedInKm() {
        return speedInKm;
    }

    public boolean isChangeAngle() {
        return changeAngle;
    }

    public boolean isAutoAd() {
        return autoAd;
    }

    public boolean isAfterRestECG() {
        return afterRestECG;
    }

    public boolean isAfterEveryPhase() {
        return afterEveryPhase;
    }

    public boolean isInRecoveryPhase() {
        return inRecoveryPhase;
    }

    public int getRecoveryPhaseMinutes() {
        return recoveryPhaseMinutes;
    }

    public int getTimeToSkipAutoAdMeasurement() {
        return timeToSkipAutoAdMeasurement;
    }

    public int getTimeToMeasureAdBeforeEndOfPhase() {
        return timeToMeasureAdBeforeEndOfPhase;
    }

    public boolean isPrintNow() {
        return printNow;
    }

    public boolean isSuggestManualMode() {
        return suggestManualMode;
    }

    public boolean isControlByLead() {
        return controlByLead;
    }

    public int getLeadNumber() {
        return leadNumber;
    }

    public int getSubMaxHR() {
        return subMaxHR;
    }

    public int getExtrasystolePerMin() {
        return extrasystolePerMin;
    }

    public int getExtrasystoleFrequency() {
        return extrasystoleFrequency;
    }

    public int getPausePerMin() {
        return pausePerMin;
    }

    public int getAdSystolic() {
        return adSystolic;
    }

    public int getAdDiastolic() {
        return adDiastolic;
    }

    public int getAdDecreaseWithLoad() {
        return adDecreaseWithLoad;
    }

    public int getExcessSubMaxHRCriterion() {
        return excessSubMaxHRCriterion;
    }

    public int getExcessAdCriterion() {
        return excessAdCriterion;
    }

    public int getDecreaseAdCriterion() {
        return decreaseAdCriterion;
    }

    public int getChangeOfPacemakerCriterion() {
        return changeOfPacemakerCriterion;
    }

    public int getExtrasystoleNumberCriterion() {
        return extrasystoleNumberCriterion;
    }

    public int getPausesAppearanceCriterion() {
        return pausesAppearanceCriterion;
    }

    public int getGroupExtrasystoleCriterion() {
        return groupExtrasystoleCriterion;
    }

    public int getParoxysmalTachycardiaCriterion() {
        return paroxysmalTachycardiaCriterion;
    }

    public int getTransientWPWCriterion() {
        return transientWPWCriterion;
    }

    public int getIntraventricularConductionCriterion() {
        return intraventricularConductionCriterion;
    }

    public int getStSegmentDisplacementCriterion() {
        return stSegmentDisplacementCriterion;
    }

    public void setSpeedInKm(final boolean speedInKm) {
        this.speedInKm = speedInKm;
    }

    public void setChangeAngle(final boolean changeAngle) {
        this.changeAngle = changeAngle;
    }

    public void setAutoAd(final boolean autoAd) {
        this.autoAd = autoAd;
    }

    public void setAfterRestECG(final boolean afterRestECG) {
        this.afterRestECG = afterRestECG;
    }

    public void setAfterEveryPhase(final boolean afterEveryPhase) {
        this.afterEveryPhase = afterEveryPhase;
    }

    public void setInRecoveryPhase(final boolean inRecoveryPhase) {
        this.inRecoveryPhase = inRecoveryPhase;
    }

    /**
     * The field comment reads this value as minutes. Zero or a negative count is stored as is,
     * because no setter in this class validates input.
     */
    public void setRecoveryPhaseMinutes(final int recoveryPhaseMinutes) {
        this.recoveryPhaseMinutes = recoveryPhaseMinutes;
    }

    public void setTimeToSkipAutoAdMeasurement(final int timeToSkipAutoAdMeasurement) {
        this.timeToSkipAutoAdMeasurement = timeToSkipAutoAdMeasurement;
    }

    /**
     * Unlike the minute-based fields next to it, the field comment gives no unit for this value.
     * The default is 45, and it is stored without conversion or check.
     */
    public void setTimeToMeasureAdBeforeEndOfPhase(final int timeToMeasureAdBeforeEndOfPhase) {
        this.timeToMeasureAdBeforeEndOfPhase = timeToMeasureAdBeforeEndOfPhase;
    }

    public void setPrintNow(final boolean printNow) {
        this.printNow = printNow;
    }

    public void setSuggestManualMode(final boolean suggestManualMode) {
        this.suggestManualMode = suggestManualMode;
    }

    public void setControlByLead(final boolean controlByLead) {
        this.controlByLead = controlByLead;
    }

    public void setLeadNumber(final int leadNumber) {
        this.leadNumber = leadNumber;
    }

    /**
     * Stored as given with no range check. The field comment treats it as a percentage of maximum
     * heart rate, yet this setter also accepts values above 100.
     */
    public void setSubMaxHR(final int subMaxHR) {
        this.subMaxHR = subMaxHR;
    }

    public void setExtrasystolePerMin(final int extrasystolePerMin) {
        this.extrasystolePerMin = extrasystolePerMin;
    }

    public void setExtrasystoleFrequency(final int extrasystoleFrequency) {
        this.extrasystoleFrequency = extrasystoleFrequency;
    }

    public void setPausePerMin(final int pausePerMin) {
        this.pausePerMin = pausePerMin;
    }

    /**
     * Stored as given. Nothing in this class compares it with adDiastolic, so a systolic point at
     * or below the diastolic one can be kept.
     */
    public void setAdSystolic(final int adSystolic) {
        this.adSystolic = adSystolic;
    }

    public void setAdDiastolic(final int adDiastolic) {
        this.adDiastolic = adDiastolic;
    }

    /**
     * By the field comment, this is the amount by which the point drops with each load stage, with
     * a default of 10. No lower or upper bound is applied.
     */
    public void setAdDecreaseWithLoad(final int adDecreaseWithLoad) {
        this.adDecreaseWithLoad = adDecreaseWithLoad;
    }

    /**
     * This is the only stage-count criterion with a non-zero default (3). All the criteria
     * declared after it start at 0.
     */
    public void setExcessSubMaxHRCriterion(final int excessSubMaxHRCriterion) {
        this.excessSubMaxHRCriterion = excessSubMaxHRCriterion;
    }

    public void setExcessAdCriterion(final int excessAdCriterion) {
        this.excessAdCriterion = excessAdCriterion;
    }

    public void setDecreaseAdCriterion(final int decreaseAdCriterion) {
        this.decreaseAdCriterion = decreaseAdCriterion;
    }

    /**
     * By the field comments, 0 turns off the check for this criterion and the pattern criteria
     * after it. The setter stores any int unchanged, negatives included.
     */
    public void setChangeOfPacemakerCriterion(final int changeOfPacemakerCriterion) {
        this.changeOfPacemakerCriterion = changeOfPacemakerCriterion;
    }

    public void setExtrasystoleNumberCriterion(final int extrasystoleNumberCriterion) {
        this.extrasystoleNumberCriterion = extrasystoleNumberCriterion;
    }

    public void setPausesAppearanceCriterion(final int pausesAppearanceCriterion) {
        this.pausesAppearanceCriterion = pausesAppearanceCriterion;
    }

    public void setGroupExtrasystoleCriterion(final int groupExtrasystoleCriterion) {
        this.groupExtrasystoleCriterion = groupExtrasystoleCriterion;
    }

    public void setParoxysmalTachycardiaCriterion(final int paroxysmalTachycardiaCriterion) {
        this.paroxysmalTachycardiaCriterion = paroxysmalTachycardiaCriterion;
    }

    public void setTransientWPWCriterion(final int transientWPWCriterion) {
        this.transientWPWCriterion = transientWPWCriterion;
    }

    public void setIntraventricularConductionCriterion(final int intraventricularConductionCriterion) {
        this.intraventricularConductionCriterion = intraventricularConductionCriterion;
    }

    public void setStSegmentDisplacementCriterion(final int stSegmentDisplacementCriterion) {
        this.stSegmentDisplacementCriterion = stSegmentDisplacementCriterion;
    }
}
