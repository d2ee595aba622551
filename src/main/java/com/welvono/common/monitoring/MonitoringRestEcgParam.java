/*
 * Carries the rest-ECG baseline result. getRestEcgParam overwrites exitCode with the library's
 * code and fills the other fields only when that code is 0.
 */
package com.welvono.common.monitoring;

import java.util.ArrayList;
import java.util.List;

public class MonitoringRestEcgParam {

    public static final int EXIT_CODE_SUCCESS = 0;
    public static final int EXIT_CODE_FAIL = -1;

    private int heartRate = 0;
    private double[] st = new double[]{};
    private List<int[]> avgQrs = new ArrayList<>();
    /**
     * Starts as failure, so a result the library never filled does not read as success.
     */
    private int exitCode = EXIT_CODE_FAIL;

    public MonitoringRestEcgParam() {
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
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

    public int getExitCode() {
        return exitCode;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }
}
