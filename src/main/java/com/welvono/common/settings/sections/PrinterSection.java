/*
 * Holds printing options as a plain mutable bean. The constructor gives every field a default, and
 * the public int constants name the codes the int-valued options take. copy() builds an
 * independent instance: it starts from those defaults and overwrites each field with this object's
 * value. No setter checks its argument against the constants or any range, so any int, float or
 * String is stored exactly as given.
 */
package com.welvono.common.settings.sections;

public class PrinterSection {

    /**
     * Codes for protocolType. A new instance starts at STANDARD_PROTOCOL (0).
     */
    public static final int STANDARD_PROTOCOL = 0;
    public static final int BOOK_PROTOCOL = 1;

    /**
     * The four codes for rrhr. A new instance starts at RRHR_NONE (0).
     */
    public static final int RRHR_NONE = 0;
    public static final int RRHR_ONLY_RR = 1;
    public static final int RRHR_ONLY_HR = 2;
    public static final int RRHR_RRHR = 3;

    /**
     * Codes for decision. The default is ON_NEXT_PAGE (0).
     */
    public static final int ON_NEXT_PAGE = 0;
    public static final int AFTER_GRAPH = 1;
    public static final int NOT_PRINT = 2;

    /**
     * Codes for printer. The default is THERMAL_PRINTER (0).
     */
    public static final int THERMAL_PRINTER = 0;
    public static final int OFFICE_PRINTER = 1;

    /**
     * Codes for leadsShift. The default is LEADS_SHIFT_ACROSS (0).
     */
    public static final int LEADS_SHIFT_ACROSS = 0;
    public static final int LEADS_SHIFT_DECREASE_SCALE = 1;
    public static final int LEADS_SHIFT_TWO_LEADS = 2;

    /**
     * Codes for gridType. The numbers do not follow the order written here: SPARSE is 1 and
     * STANDARD is 2, so code that ranks or indexes grid types must use the values. The default is
     * GRID_TYPE_STANDARD, which is 2.
     */
    public static final int GRID_TYPE_NO_GRID = 0;
    public static final int GRID_TYPE_STANDARD = 2;
    public static final int GRID_TYPE_SPARSE = 1;
    public static final int GRID_TYPE_DENSE = 3;

    /**
     * Codes for preview. The default is PREVIEW (0).
     */
    public static final int PREVIEW = 0;
    public static final int NO_PREVIEW = 1;
    public static final int PRINT_AND_CLOSE = 2;

    /**
     * Codes for bookProtocolDecisionPlace. The default, BOOK_DECISION_ON_TITLE_SPREAD, is 0, and
     * AFTER_ECG is 1, which is the reverse of declaration order.
     */
    public static final int BOOK_DECISION_AFTER_ECG = 1;
    public static final int BOOK_DECISION_ON_TITLE_SPREAD = 0;

    /**
     * The float settings default to speed 25, longAdditionalSpeed 25, scale 100 and gridDensity 1.
     * This class fixes no unit and no allowed range for them.
     */
    private float speed;
    private float longAdditionalSpeed;
    private float scale;
    private float gridDensity;
    private int protocolType;
    private int gridType;
    private int decision;
    private int preview;
    /**
     * offset defaults to 3 and thermalPrinterContrast to 20. Both are plain ints with no bound
     * enforced here.
     */
    private int offset;
    private int rrhr;
    private int printer;
    private int leadsShift;
    private int thermalPrinterContrast;
    private boolean additionalECG;
    private boolean additionalLongECG;
    private boolean onePageMode;
    private boolean fromEnd;
    private boolean doctorSignature;
    private boolean albumPageOrientation;
    private boolean ecgFilter;
    private boolean twoColumns;
    private boolean onlyDocDecision;
    /**
     * The String fields can be set to null through their setters, but copy() then throws, because
     * it passes each of them to new String(...).
     */
    private String autoDecisionHeader;
    private String doctorDecisionHeader;
    private String printerName;
    private String thermalPrinterName;
    private boolean additionalEcgOnTitle;
    private boolean additionalEcgSpeed50;
    private boolean fromCurrentPlace;
    private boolean printRecommendations;
    private boolean printMedAddressInGridHeader;
    private boolean printDynamic;
    private String signatureText;
    private int bookProtocolDecisionPlace;

    /**
     * Fills every field with its default. copy() also starts from these values, so a newly added
     * field needs both a default here and an assignment in copy(). Without that assignment, a copy
     * quietly carries this default instead of the source's value.
     */
    public PrinterSection() {
        speed = 25;
        longAdditionalSpeed = 25;
        scale = 100;
        gridDensity = 1;
        protocolType = STANDARD_PROTOCOL;
        gridType = GRID_TYPE_STANDARD;
        decision = ON_NEXT_PAGE;
        preview = PREVIEW;
        offset = 3;
        rrhr = RRHR_NONE;
        printer = THERMAL_PRINTER;
        leadsShift = LEADS_SHIFT_ACROSS;
        thermalPrinterContrast = 20;
        additionalECG = true;
        additionalLongECG = true;
        onePageMode = false;
        fromEnd = false;
        doctorSignature = true;
        albumPageOrientation = false;
        ecgFilter = true;
        twoColumns = false;
        onlyDocDecision = false;
        // Default header texts, stored as literal Russian strings. setAutoDecisionHeader and
        // setDoctorDecisionHeader replace them.
        autoDecisionHeader = "Компьютерное заключение";
        doctorDecisionHeader = "Врачебное заключение";
        // Both printer names start as empty strings. Nothing in this class treats an empty name
        // differently from any other name.
        printerName = "";
        thermalPrinterName = "";
        additionalEcgOnTitle = true;
        additionalEcgSpeed50 = false;

        fromCurrentPlace = false;
        printRecommendations = false;
        printMedAddressInGridHeader = false;

        printDynamic = true;

        signatureText = "Подпись врача";

        bookProtocolDecisionPlace = BOOK_DECISION_ON_TITLE_SPREAD;
    }

    /**
     * Creates a default instance and then overwrites all 34 fields. Primitives are copied by
     * value, and each String gets a new object with the same characters, so later setter calls on
     * either object never affect the other. For example, if the original holds speed 50, the copy
     * also holds 50, and calling setSpeed(25) on the copy leaves the original at 50.
     */
    public PrinterSection copy() {
        PrinterSection ps = new PrinterSection();
        ps.speed = speed;
        ps.longAdditionalSpeed = longAdditionalSpeed;
        ps.scale = scale;
        ps.gridDensity = gridDensity;
        ps.protocolType = protocolType;
        ps.gridType = gridType;
        ps.decision = decision;
        ps.preview = preview;
        ps.offset = offset;
        ps.rrhr = rrhr;
        ps.printer = printer;
        ps.leadsShift = leadsShift;
        ps.thermalPrinterContrast = thermalPrinterContrast;
        ps.additionalECG = additionalECG;
        ps.additionalLongECG = additionalLongECG;
        ps.onePageMode = onePageMode;
        ps.fromEnd = fromEnd;
        ps.doctorSignature = doctorSignature;
        ps.albumPageOrientation = albumPageOrientation;

        ps.ecgFilter = ecgFilter;
        ps.twoColumns = twoColumns;
        ps.onlyDocDecision = onlyDocDecision;
        // new String(x) throws NullPointerException when x is null. Each of the five String fields
        // must therefore be non-null before copy() is called.
        ps.autoDecisionHeader = new String(autoDecisionHeader);
        ps.doctorDecisionHeader = new String(doctorDecisionHeader);
        ps.printerName = new String(printerName);
        ps.thermalPrinterName = new String(thermalPrinterName);
        ps.additionalEcgOnTitle = additionalEcgOnTitle;
        ps.additionalEcgSpeed50 = additionalEcgSpeed50;

        ps.fromCurrentPlace = fromCurrentPlace;
        ps.printRecommendations = printRecommendations;
        ps.printMedAddressInGridHeader = printMedAddressInGridHeader;

        ps.printDynamic = printDynamic;

        ps.signatureText = new String(signatureText);

        ps.bookProtocolDecisionPlace = bookProtocolDecisionPlace;

        return ps;
    }

    /**
     * The getters return stored values unchanged. The String getters return the stored reference,
     * which callers cannot alter because Java strings are immutable.
     */
    public float getSpeed() {
        return speed;
    }

    public float getLongAdditionalSpeed() {
        return longAdditionalSpeed;
    }

    public float getScale() {
        return scale;
    }

    public float getGridDensity() {
        return gridDensity;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public int getGridType() {
        return gridType;
    }

    public int getDecision() {
        return decision;
    }

    public int getPreview() {
        return preview;
    }

    public int getOffset() {
        return offset;
    }

    public int getRrhr() {
        return rrhr;
    }

    public int getPrinter() {
        return printer;
    }

    public int getLeadsShift() {
        return leadsShift;
    }

    public int getThermalPrinterContrast() {
        return thermalPrinterContrast;
    }

    public boolean isAdditionalECG() {
        return additionalECG;
    }

    public boolean isAdditionalLongECG() {
        return additionalLongECG;
    }

    public boolean isOnePageMode() {
        return onePageMode;
    }

    public boolean isFromEnd() {
        return fromEnd;
    }

    public boolean isDoctorSignature() {
        return doctorSignature;
    }

    public boolean isAlbumPageOrientation() {
        return albumPageOrientation;
    }

    public boolean isEcgFilter() {
        return ecgFilter;
    }

    public boolean isTwoColumns() {
        return twoColumns;
    }

    public boolean isOnlyDocDecision() {
        return onlyDocDecision;
    }

    public String getAutoDecisionHeader() {
        return autoDecisionHeader;
    }

    public String getDoctorDecisionHeader() {
        return doctorDecisionHeader;
    }

    public String getPrinterName() {
        return printerName;
    }

    public String getThermalPrinterName() {
        return thermalPrinterName;
    }

    public boolean isAdditionalEcgOnTitle() {
        return additionalEcgOnTitle;
    }

    public boolean isAdditionalEcgSpeed50() {
        return additionalEcgSpeed50;
    }

    public boolean isFromCurrentPlace() {
        return fromCurrentPlace;
    }

    public boolean isPrintRecommendations() {
        return printRecommendations;
    }

    public boolean isPrintMedAddressInGridHeader() {
        return printMedAddressInGridHeader;
    }

    public boolean isPrintDynamic() {
        return printDynamic;
    }

    public String getSignatureText() {
        return signatureText;
    }

    public int getBookProtocolDecisionPlace() {
        return bookProtocolDecisionPlace;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setLongAdditionalSpeed(float longAdditionalSpeed) {
        this.longAdditionalSpeed = longAdditionalSpeed;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setGridDensity(float gridDensity) {
        this.gridDensity = gridDensity;
    }

    /**
     * Stores any int. A value other than STANDARD_PROTOCOL or BOOK_PROTOCOL is kept as given.
     */
    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    /**
     * Stores any int without checking it against the GRID_TYPE codes. Note that passing 1 selects
     * SPARSE, not STANDARD.
     */
    public void setGridType(int gridType) {
        this.gridType = gridType;
    }

    public void setDecision(int decision) {
        this.decision = decision;
    }

    public void setPreview(int preview) {
        this.preview = preview;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setRrhr(int rrhr) {
        this.rrhr = rrhr;
    }

    public void setPrinter(int printer) {
        this.printer = printer;
    }

    public void setLeadsShift(int leadsShift) {
        this.leadsShift = leadsShift;
    }

    /**
     * No clamping: a negative or very large contrast is kept as given.
     */
    public void setThermalPrinterContrast(int thermalPrinterContrast) {
        this.thermalPrinterContrast = thermalPrinterContrast;
    }

    public void setAdditionalECG(boolean additionalECG) {
        this.additionalECG = additionalECG;
    }

    public void setAdditionalLongECG(boolean additionalLongECG) {
        this.additionalLongECG = additionalLongECG;
    }

    public void setOnePageMode(boolean onePageMode) {
        this.onePageMode = onePageMode;
    }

    public void setFromEnd(boolean fromEnd) {
        this.fromEnd = fromEnd;
    }

    public void setDoctorSignature(boolean doctorSignature) {
        this.doctorSignature = doctorSignature;
    }

    public void setAlbumPageOrientation(boolean albumPageOrientation) {
        this.albumPageOrientation = albumPageOrientation;
    }

    public void setEcgFilter(boolean ecgFilter) {
        this.ecgFilter = ecgFilter;
    }

    public void setTwoColumns(boolean twoColumns) {
        this.twoColumns = twoColumns;
    }

    public void setOnlyDocDecision(boolean onlyDocDecision) {
        this.onlyDocDecision = onlyDocDecision;
    }

    public void setAutoDecisionHeader(String autoDecisionHeader) {
        this.autoDecisionHeader = autoDecisionHeader;
    }

    public void setDoctorDecisionHeader(String doctorDecisionHeader) {
        this.doctorDecisionHeader = doctorDecisionHeader;
    }

    /**
     * Accepts null, but a null name here makes a later copy() throw NullPointerException.
     */
    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public void setThermalPrinterName(String thermalPrinterName) {
        this.thermalPrinterName = thermalPrinterName;
    }

    public void setAdditionalEcgOnTitle(boolean additionalEcgOnTitle) {
        this.additionalEcgOnTitle = additionalEcgOnTitle;
    }

    public void setAdditionalEcgSpeed50(boolean additionalEcgSpeed50) {
        this.additionalEcgSpeed50 = additionalEcgSpeed50;
    }

    public void setFromCurrentPlace(boolean fromCurrentPlace) {
        this.fromCurrentPlace = fromCurrentPlace;
    }

    public void setPrintRecommendations(boolean printRecommendations) {
        this.printRecommendations = printRecommendations;
    }

    public void setPrintMedAddressInGridHeader(boolean printMedAddressInGridHeader) {
        this.printMedAddressInGridHeader = printMedAddressInGridHeader;
    }

    public void setPrintDynamic(boolean printDynamic) {
        this.printDynamic = printDynamic;
    }

    /**
     * Null is accepted here too, and it makes copy() fail in the same way.
     */
    public void setSignatureText(String signatureText) {
        this.signatureText = signatureText;
    }

    /**
     * Expects one of the BOOK_DECISION codes, where 0 means the title spread and 1 means after the
     * ECG. Any other int is stored unchecked.
     */
    public void setBookProtocolDecisionPlace(int bookProtocolDecisionPlace) {
        this.bookProtocolDecisionPlace = bookProtocolDecisionPlace;
    }
}
