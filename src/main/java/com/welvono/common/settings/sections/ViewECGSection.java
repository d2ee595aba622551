/*
 * Holds a set of display settings as a mutable object: small int codes taken from the constant
 * groups below, boolean flags and two path strings, each read and written through a plain getter
 * and setter pair. copy() builds a separate instance field by field, so a caller can change the
 * copy while the original keeps its values. Fields start at the defaults given in their
 * declarations, and nothing in the class ties one field to another.
 */
package com.welvono.common.settings.sections;

/**
 * Определяем настройки отображения ЭКГ
 * 
 * 
 */
public class ViewECGSection {

    /**
     * Константы для выбора расчетных величин
     */
    public static final int RRHR_NONE = 0; // Пустое значение
    /**
     * As numbers, RRHR_RRHR (3) equals RRHR_ONLY_RR (1) bitwise OR RRHR_ONLY_HR (2), while
     * RRHR_NONE is 0.
     */
    public static final int RRHR_ONLY_RR = 1; // Только R-R
    public static final int RRHR_ONLY_HR = 2; // Рассчитывать ЧСС
    public static final int RRHR_RRHR = 3; // R-R и
    // рассчитывать ЧСС

    /**
     * Константы для выбора сетки
     */
    public static final int GRID_TYPE_STANDARD = 0;
    /**
     * Grid codes run 0 to 2 and are stored in the grid field as indices, not sizes.
     */
    public static final int GRID_TYPE_10_AND_5 = 1;
    public static final int GRID_TYPE_25_AND_5 = 2;

    /**
     * Константы для выбора скорости
     */
    public static final int SPEED_5 = 0;
    /**
     * Speed codes are positions 0 to 4, not the speeds named: SPEED_25 is 3, so the default speed
     * field holds 3, and any mapping to an actual speed happens outside this class.
     */
    public static final int SPEED_10 = 1;
    public static final int SPEED_12_5 = 2;
    public static final int SPEED_25 = 3;
    public static final int SPEED_50 = 4;

    /**
     * Константы для выбора масштаба
     */
    public static final int SCALE_40 = 0;
    /**
     * Scale codes also count up from 0 while the named value halves each step, from SCALE_40 at 0
     * to SCALE_2_5 at 4; the default SCALE_10 is 2.
     */
    public static final int SCALE_20 = 1;
    public static final int SCALE_10 = 2;
    public static final int SCALE_5 = 3;
    public static final int SCALE_2_5 = 4;

    /**
     * Константы для выбора вида ЭКГ
     */
    public static final int VIEW_TYPE_12_LEADS = 0;
    /**
     * View type codes for the viewType field, which starts at 0.
     */
    public static final int VIEW_TYPE_MAKET = 1;

    /**
     * Константы для выбора Динамического ЭКГ
     */
    public static final int DYNAMIC_NO = 0;
    /**
     * The ecgDynamic field starts at DYNAMIC_PREVIOUS, which is 1, not at the 0 of DYNAMIC_NO.
     */
    public static final int DYNAMIC_PREVIOUS = 1;
    public static final int DYNAMIC_SERIES = 2;

    /**
     * Holds a GRID_TYPE code and starts at GRID_TYPE_STANDARD.
     */
    private int grid = GRID_TYPE_STANDARD;
    private int gridSizeValue = 50;
    private int rrhr = RRHR_NONE;
    /**
     * lastRrhr, lastSpeed and lastScale sit beside rrhr, speed and scale but are never updated
     * from them here; each field of a pair is set by its own setter and copied separately.
     */
    private int lastRrhr = RRHR_NONE;
    private int ecgDynamic = DYNAMIC_PREVIOUS;
    private int viewType = VIEW_TYPE_12_LEADS;
    private int speed = SPEED_25;
    private int lastSpeed = SPEED_25;
    private int lastScale = SCALE_10;
    private int scale = SCALE_10;
    private boolean autoScaling = true;
    private boolean antialias = false;
    /**
     * The boolean gridSize and the int gridSizeValue are separate fields; setting one leaves the
     * other as it was.
     */
    private boolean gridSize = false;
    private boolean editDecision = true;
    private boolean useAnam = false;
    private boolean screening = false;
    private boolean tactics = true;
    private boolean autoDecision = true;
    private boolean printNorma = true;
    private boolean ecgNumFromCityArchive = true;
    private boolean fillScreenSamples = false;
    private boolean chestLeadsRight = false;
    private boolean useLastViewSettings = true;
    private boolean decisionBottomView = true;
    /**
     * Both paths default to the same text and can be replaced with any String, including null,
     * through their setters.
     */
    private String holterPath = "utils";
    private String veloPath = "utils";

    /**
     * Создание копии объекта, хранящего данные
     * 
     * @return копия объекта, хранящего данные
     */
    public ViewECGSection copy() {
        // The copy starts from the field defaults and then has every field overwritten, so a field
        // added to the class must also be assigned here or the copy will carry its default instead
        // of this instance's value.
        ViewECGSection v = new ViewECGSection();

        v.grid = grid;
        v.gridSizeValue = gridSizeValue;
        v.rrhr = rrhr;
        v.lastRrhr = lastRrhr;
        v.ecgDynamic = ecgDynamic;
        v.viewType = viewType;
        v.speed = speed;
        v.lastSpeed = lastSpeed;
        v.lastScale = lastScale;
        v.scale = scale;
        v.autoScaling = autoScaling;
        v.antialias = antialias;
        v.gridSize = gridSize;
        v.editDecision = editDecision;
        v.useAnam = useAnam;
        v.screening = screening;
        v.tactics = tactics;
        v.autoDecision = autoDecision;
        v.printNorma = printNorma;
        v.ecgNumFromCityArchive = ecgNumFromCityArchive;
        v.fillScreenSamples = fillScreenSamples;
        v.chestLeadsRight = chestLeadsRight;
        v.useLastViewSettings = useLastViewSettings;
        v.decisionBottomView = decisionBottomView;

        // new String makes a distinct String object with the same text; it throws
        // NullPointerException when the path is null, so copy() needs both paths set to non-null
        // values.
        v.holterPath = new String(holterPath);
        v.veloPath = new String(veloPath);

        return v;
    }

    /**
     * Getters return the stored field unchanged, with no mapping from code to the value it names.
     */
    public int getGrid() {
        return grid;
    }

    public int getGridSizeValue() {
        return gridSizeValue;
    }

    public int getRrhr() {
        return rrhr;
    }

    public int getLastRrhr() {
        return lastRrhr;
    }

    public int getEcgDynamic() {
        return ecgDynamic;
    }

    public int getViewType() {
        return viewType;
    }

    public int getSpeed() {
        return speed;
    }

    public int getLastSpeed() {
        return lastSpeed;
    }

    public int getLastScale() {
        return lastScale;
    }

    public int getScale() {
        return scale;
    }

    public boolean isAutoScaling() {
        return autoScaling;
    }

    public boolean isAntialias() {
        return antialias;
    }

    public boolean isGridSize() {
        return gridSize;
    }

    public boolean isEditDecision() {
        return editDecision;
    }

    public boolean isUseAnam() {
        return useAnam;
    }

    public boolean isScreening() {
        return screening;
    }

    public boolean isTactics() {
        return tactics;
    }

    public boolean isAutoDecision() {
        return autoDecision;
    }

    public boolean isPrintNorma() {
        return printNorma;
    }

    public boolean isEcgNumFromCityArchive() {
        return ecgNumFromCityArchive;
    }

    public boolean isFillScreenSamples() {
        return fillScreenSamples;
    }

    public boolean isChestLeadsRight() {
        return chestLeadsRight;
    }

    public boolean isUseLastViewSettings() {
        return useLastViewSettings;
    }

    public boolean isDecisionBottomView() {
        return decisionBottomView;
    }

    public String getHolterPath() {
        return holterPath;
    }

    public String getVeloPath() {
        return veloPath;
    }

    /**
     * Setters store the argument as given, without checking it against the matching constant
     * group, so an out-of-range code is kept and later returned by the getter.
     */
    public void setGrid(int grid) {
        this.grid = grid;
    }

    public void setGridSizeValue(int gridSizeValue) {
        this.gridSizeValue = gridSizeValue;
    }

    public void setRrhr(int rrhr) {
        this.rrhr = rrhr;
    }

    public void setLastRrhr(int lastRrhr) {
        this.lastRrhr = lastRrhr;
    }

    public void setEcgDynamic(int ecgDynamic) {
        this.ecgDynamic = ecgDynamic;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Changing speed leaves lastSpeed as it was; a caller that wants both updated must call both
     * setters.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setLastSpeed(int lastSpeed) {
        this.lastSpeed = lastSpeed;
    }

    public void setLastScale(int lastScale) {
        this.lastScale = lastScale;
    }

    /**
     * Likewise, setScale does not touch lastScale.
     */
    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setAutoScaling(boolean autoScaling) {
        this.autoScaling = autoScaling;
    }

    public void setAntialias(boolean antialias) {
        this.antialias = antialias;
    }

    public void setGridSize(boolean gridSize) {
        this.gridSize = gridSize;
    }

    public void setEditDecision(boolean editDecision) {
        this.editDecision = editDecision;
    }

    public void setUseAnam(boolean useAnam) {
        this.useAnam = useAnam;
    }

    public void setScreening(boolean screening) {
        this.screening = screening;
    }

    public void setTactics(boolean tactics) {
        this.tactics = tactics;
    }

    public void setAutoDecision(boolean autoDecision) {
        this.autoDecision = autoDecision;
    }

    public void setPrintNorma(boolean printNorma) {
        this.printNorma = printNorma;
    }

    public void setEcgNumFromCityArchive(boolean ecgNumFromCityArchive) {
        this.ecgNumFromCityArchive = ecgNumFromCityArchive;
    }

    public void setFillScreenSamples(boolean fillScreenSamples) {
        this.fillScreenSamples = fillScreenSamples;
    }

    public void setChestLeadsRight(boolean chestLeadsRight) {
        this.chestLeadsRight = chestLeadsRight;
    }

    public void setUseLastViewSettings(boolean useLastViewSettings) {
        this.useLastViewSettings = useLastViewSettings;
    }

    public void setDecisionBottomView(boolean decisionBottomView) {
        this.decisionBottomView = decisionBottomView;
    }

    /**
     * A null path is accepted here but makes a later copy() call fail at its new String step.
     */
    public void setHolterPath(String holterPath) {
        this.holterPath = holterPath;
    }

    public void setVeloPath(String veloPath) {
        this.veloPath = veloPath;
    }

}
