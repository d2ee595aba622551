/*
 * Holds miscellaneous device settings as primitive fields with plain getters and setters: display
 * brightness, power timers, interface language and theme, sound and vibration, access restrictions
 * and battery cell count. Setters store values without range checks or cross-checks. copy()
 * assigns every field to a fresh instance; since all fields are primitives, the result shares
 * nothing with the original.
 */
package com.welvono.common.settings.sections;

public class OthersSection {
    /**
     * The named battery cell counts are 3 and 6, but batteryCellCount starts at 0, which equals
     * neither, and setBatteryCellCount stores any int unchanged.
     */
    public static final int BATTERY_CELL_COUNT_3 = 3;
    public static final int BATTERY_CELL_COUNT_6 = 6;

    /**
     * Language and theme codes both use 0 and 1, so only the field, not the number, tells them
     * apart. The defaults are LANGUAGE_RU and THEME_LIGHT.
     */
    public static final int LANGUAGE_RU = 0;
    public static final int LANGUAGE_ENG = 1;

    public static final int THEME_LIGHT = 0;
    public static final int THEME_DARK = 1;

    private boolean hideTaskbar = false;
    private boolean debugMode = false;
    private boolean autoBrightness = true;
    /**
     * Brightness defaults are upper 100, lower 0 and manual 50, so the manual level starts midway.
     * No code here keeps lower below upper or manual between them.
     */
    private int brightnessUpper = 100;
    private int brightnessLower = 0;
    private int manualBrightness = 50;
    private boolean timeFromNet = false;
    private boolean rohmineDb = false;
    private boolean disableEditing = false;
    private boolean disableCopying = false;
    private boolean onlyReading = false;
    private boolean beep = true;
    private boolean vibration = true;
    private int language = LANGUAGE_RU;
    private int theme = THEME_LIGHT;
    private int batteryCellCount = 0;
    private boolean remote = false;
    /**
     * Timer defaults in seconds rise in order: 300 (5 minutes), 600 (10 minutes), 20 * 60 = 1200
     * (20 minutes) and 60 * 60 = 3600 (one hour). The setters do not keep that order.
     */
    private int lowBrightnessTimerSec = 300;
    private int screenOffTimerSec = 600;
    private int sleepTimerSec = 20 * 60;
    private int powerOffTimerSec = 60 * 60;

    /**
     * Copies all fields by plain assignment. A field added to the class must also be listed here,
     * or the copy keeps its declared default instead of this object's value.
     */
    public OthersSection copy() {
        OthersSection copy = new OthersSection();
        copy.hideTaskbar = hideTaskbar;
        copy.debugMode = debugMode;
        copy.autoBrightness = autoBrightness;
        copy.brightnessUpper = brightnessUpper;
        copy.brightnessLower = brightnessLower;
        copy.manualBrightness = manualBrightness;
        copy.timeFromNet = timeFromNet;
        copy.rohmineDb = rohmineDb;
        copy.disableEditing = disableEditing;
        copy.disableCopying = disableCopying;
        copy.onlyReading = onlyReading;
        copy.beep = beep;
        copy.vibration = vibration;
        copy.language = language;
        copy.theme = theme;
        // remote is assigned before batteryCellCount, out of declaration order; the order is
        // irrelevant because each line writes a separate field.
        copy.remote = remote;
        copy.batteryCellCount = batteryCellCount;
        copy.lowBrightnessTimerSec = lowBrightnessTimerSec;
        copy.screenOffTimerSec = screenOffTimerSec;
        copy.sleepTimerSec = sleepTimerSec;
        copy.powerOffTimerSec = powerOffTimerSec;
        return copy;
    }

    /**
     * Getters return primitives by value, so callers get snapshots that later setter calls do not
     * change.
     */
    public boolean isHideTaskbar() {
        return hideTaskbar;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isAutoBrightness() {
        return autoBrightness;
    }

    public int getBrightnessUpper() {
        return brightnessUpper;
    }

    public int getBrightnessLower() {
        return brightnessLower;
    }

    public int getManualBrightness() {
        return manualBrightness;
    }

    public boolean isTimeFromNet() {
        return timeFromNet;
    }

    public boolean isRohmineDb() {
        return rohmineDb;
    }

    public boolean isDisableEditing() {
        return disableEditing;
    }

    public boolean isDisableCopying() {
        return disableCopying;
    }

    public boolean isOnlyReading() {
        return onlyReading;
    }

    public boolean isBeep() {
        return beep;
    }

    public boolean isVibration() {
        return vibration;
    }

    public int getLanguage() {
        return language;
    }

    public int getTheme() {
        return theme;
    }

    public int getBatteryCellCount() {
        return batteryCellCount;
    }

    public boolean isRemote() {
        return remote;
    }

    public int getLowBrightnessTimerSec() {
        return lowBrightnessTimerSec;
    }

    public int getScreenOffTimerSec() {
        return screenOffTimerSec;
    }

    public int getSleepTimerSec() {
        return sleepTimerSec;
    }

    public int getPowerOffTimerSec() {
        return powerOffTimerSec;
    }

    /**
     * Setters assign directly with no range checks, so negative brightness or timer seconds are
     * stored as given.
     */
    public void setHideTaskbar(boolean hideTaskbar) {
        this.hideTaskbar = hideTaskbar;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setAutoBrightness(boolean autoBrightness) {
        this.autoBrightness = autoBrightness;
    }

    public void setBrightnessUpper(int brightnessUpper) {
        this.brightnessUpper = brightnessUpper;
    }

    public void setBrightnessLower(int brightnessLower) {
        this.brightnessLower = brightnessLower;
    }

    public void setManualBrightness(int manualBrightness) {
        this.manualBrightness = manualBrightness;
    }

    public void setTimeFromNet(boolean timeFromNet) {
        this.timeFromNet = timeFromNet;
    }

    public void setRohmineDb(boolean rohmineDb) {
        this.rohmineDb = rohmineDb;
    }

    public void setDisableEditing(boolean disableEditing) {
        this.disableEditing = disableEditing;
    }

    public void setDisableCopying(boolean disableCopying) {
        this.disableCopying = disableCopying;
    }

    public void setOnlyReading(boolean onlyReading) {
        this.onlyReading = onlyReading;
    }

    public void setBeep(boolean beep) {
        this.beep = beep;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public void setBatteryCellCount(int batteryCellCount) {
        this.batteryCellCount = batteryCellCount;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public void setLowBrightnessTimerSec(int lowBrightnessTimerSec) {
        this.lowBrightnessTimerSec = lowBrightnessTimerSec;
    }

    public void setScreenOffTimerSec(int screenOffTimerSec) {
        this.screenOffTimerSec = screenOffTimerSec;
    }

    public void setSleepTimerSec(int sleepTimerSec) {
        this.sleepTimerSec = sleepTimerSec;
    }

    /**
     * Changing a timer here affects only this object, not copies taken earlier by copy().
     */
    public void setPowerOffTimerSec(int powerOffTimerSec) {
        this.powerOffTimerSec = powerOffTimerSec;
    }
}
