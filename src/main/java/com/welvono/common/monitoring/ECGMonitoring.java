/*
 * Abstracts an ECG analysis backend with three operations: rest-ECG analysis, per-portion
 * monitoring with an ST level, and library shutdown.
 */
package com.welvono.common.monitoring;

import java.util.List;

public interface ECGMonitoring {

    MonitoringRestEcgParam getRestEcgParam(String dataPath, List<int[]> data) throws Exception;

    MonitoringParam getMonitoringParam(List<int[]> data, Double stLevel) throws Exception;

    void closeLibrary() throws Exception;
}
