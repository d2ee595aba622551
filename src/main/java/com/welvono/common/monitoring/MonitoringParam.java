/*
 * Carries the results of one monitoring portion, filled in by M25ECGMonitoring from the native
 * reply. Anything the reply lacks keeps its zero, empty or false default. Setters and getters pass
 * array and list references straight through, so callers share them with this object.
 */
package com.welvono.common.monitoring;

import java.util.ArrayList;
import java.util.List;

public class MonitoringParam {

    private int heartRate = 0;
    /**
     * A zero here can also mean the reply had no value.
     */
    private double pq = 0;
    private double qrs = 0;
    private double qt = 0;
    /**
     * pause, ventricularExtras and supraVentricularExtras are filled from pause_count, vent_count
     * and svent_count.
     */
    private int pause = 0;
    private int ventricularExtras = 0;
    private int supraVentricularExtras = 0;
    /**
     * M25ECGMonitoring sets this to twelve zeros when the reply has no ST values.
     */
    private double[] st = new double[]{};
    /**
     * Holds one int array per lead, in lead-number order.
     */
    private List<int[]> avgQrs = new ArrayList<>();


    /**
     * Stays empty unless the reply has an abnormalities section.
     */
    private String[] abnormalities = new String[]{};


    /**
     * These flags are filled, in field order, from ritm_changed, group_exstrasistoles,
     * paroxysmal_tahicard, wpw_exists, conduction_degrade and ST_exists.
     */
    private boolean apmChanged = false;
    private boolean groupExtras = false;
    private boolean paroxysmalTachycardia = false;
    private boolean wpw = false;
    private boolean conductionDegrade = false;
    private boolean stShift = false;

    public MonitoringParam() {
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public double getPq() {
        return pq;
    }

    public void setPq(double pq) {
        this.pq = pq;
    }

    public double getQrs() {
        return qrs;
    }

    public void setQrs(double qrs) {
        this.qrs = qrs;
    }

    public double getQt() {
        return qt;
    }

    public void setQt(double qt) {
        this.qt = qt;
    }

    public int getPause() {
        return pause;
    }

    public void setPause(int pause) {
        this.pause = pause;
    }

    public int getVentricularExtras() {
        return ventricularExtras;
    }

    public void setVentricularExtras(int ventricularExtras) {
        this.ventricularExtras = ventricularExtras;
    }

    public int getSupraVentricularExtras() {
        return supraVentricularExtras;
    }

    public void setSupraVentricularExtras(int supraVentricularExtras) {
        this.supraVentricularExtras = supraVentricularExtras;
    }

    public double[] getSt() {
        return st;
    }

    public void setSt(double[] st) {
        this.st = st;
    }

    public List<int[]> getAvgQrs() {
        return avgQrs;
    }

    public void setAvgQrs(List<int[]> avgQrs) {
        this.avgQrs = avgQrs;
    }

    public String[] getAbnormalities() {
        return abnormalities;
    }

    public void setAbnormalities(String[] abnormalities) {
        this.abnormalities = abnormalities;
    }

    public boolean isApmChanged() {
        return apmChanged;
    }

    public void setApmChanged(boolean apmChanged) {
        this.apmChanged = apmChanged;
    }

    public boolean isGroupExtras() {
        return groupExtras;
    }

    public void setGroupExtras(boolean groupExtras) {
        this.groupExtras = groupExtras;
    }

    public boolean isParoxysmalTachycardia() {
        return paroxysmalTachycardia;
    }

    public void setParoxysmalTachycardia(boolean paroxysmalTachycardia) {
        this.paroxysmalTachycardia = paroxysmalTachycardia;
    }

    public boolean isWpw() {
        return wpw;
    }

    public void setWpw(boolean wpw) {
        this.wpw = wpw;
    }

    public boolean isConductionDegrade() {
        return conductionDegrade;
    }

    public void setConductionDegrade(boolean conductionDegrade) {
        this.conductionDegrade = conductionDegrade;
    }

    public boolean isStShift() {
        return stShift;
    }

    public void setStShift(boolean stShift) {
        this.stShift = stShift;
    }
}
