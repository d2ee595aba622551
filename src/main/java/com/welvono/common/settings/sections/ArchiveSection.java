/*
 * Holds archive settings as plain mutable fields: display flags, a sort mode chosen from three int
 * codes, and a custom database path with its own enable flag. copy builds an independent instance,
 * so a caller can edit the copy and keep or discard it without touching the original.
 */
package com.welvono.common.settings.sections;

public class ArchiveSection {
    /**
     * Codes stored in sort; setSort does not check them, so any other int can end up there.
     */
    public static final int SORT_NUMBER = 0;
    public static final int SORT_FIO = 1;
    public static final int SORT_DATE = 2;

    private boolean dateAndTime = true;
    private boolean defaultLastOpenECG = false;
    private boolean doctor = true;
    private boolean area = true;
    private boolean source = true;
    private boolean cardNum = true;
    private boolean consultant = true;
    private boolean useCustomDbPath = false;
    private int sort = SORT_NUMBER;
    private String customDbPath = "";

    /**
     * Copies every field one by one; a field added to the class is lost in copies unless it is
     * also assigned here.
     */
    public ArchiveSection copy() {
        ArchiveSection copy = new ArchiveSection();
        copy.dateAndTime = this.dateAndTime;
        copy.defaultLastOpenECG = this.defaultLastOpenECG;
        copy.doctor = this.doctor;
        copy.area = this.area;
        copy.source = this.source;
        copy.cardNum = this.cardNum;
        copy.consultant = this.consultant;
        copy.useCustomDbPath = this.useCustomDbPath;
        copy.sort = this.sort;
        // Builds a new String from the path; if setCustomDbPath was given null, this line throws
        // NullPointerException.
        copy.customDbPath = new String(this.customDbPath);
        return copy;
    }

    public boolean isDateAndTime() {
        return dateAndTime;
    }

    public boolean isDefaultLastOpenECG() {
        return defaultLastOpenECG;
    }

    public boolean isDoctor() {
        return doctor;
    }

    public boolean isArea() {
        return area;
    }

    public boolean isSource() {
        return source;
    }

    public boolean isCardNum() {
        return cardNum;
    }

    public boolean isConsultant() {
        return consultant;
    }

    public boolean isUseCustomDbPath() {
        return useCustomDbPath;
    }

    public int getSort() {
        return sort;
    }

    public String getCustomDbPath() {
        return customDbPath;
    }

    public void setDateAndTime(boolean dateAndTime) {
        this.dateAndTime = dateAndTime;
    }

    public void setDefaultLastOpenECG(boolean defaultLastOpenECG) {
        this.defaultLastOpenECG = defaultLastOpenECG;
    }

    public void setDoctor(boolean doctor) {
        this.doctor = doctor;
    }

    public void setArea(boolean area) {
        this.area = area;
    }

    public void setSource(boolean source) {
        this.source = source;
    }

    public void setCardNum(boolean cardNum) {
        this.cardNum = cardNum;
    }

    public void setConsultant(boolean consultant) {
        this.consultant = consultant;
    }

    public void setUseCustomDbPath(boolean useCustomDbPath) {
        this.useCustomDbPath = useCustomDbPath;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Stores the reference as given, with no null or empty check; an empty path is the default.
     */
    public void setCustomDbPath(String customDbPath) {
        this.customDbPath = customDbPath;
    }
}
