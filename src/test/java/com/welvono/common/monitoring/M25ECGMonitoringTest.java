/*
 * Runs the monitoring flow at 60 and 100 bpm. A 10 s rest ECG sets the reference, and later
 * portions are compared with it. A portion at the same rate leaves the APM flag clear. A record at
 * double the rate sets the flag and reports tachycardia.
 */
package com.welvono.common.monitoring;

import com.welvono.common.jnalib.ESNProcessMonitoringJNALinker;
import com.welvono.common.utils.TestEcg;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Through the esnmonitoringprocessor stand-in (stubs/native) on java.library.path. */
class M25ECGMonitoringTest {
    private final M25ECGMonitoring monitoring = new M25ECGMonitoring(new ESNProcessMonitoringJNALinker());

    @Test
    void restEcgThenPortionsAtAnotherRate() {
        for (int hr : new int[]{60, 100}) {
            MonitoringRestEcgParam rest = monitoring.getRestEcgParam("/tmp", TestEcg.ecg(hr, 500, 10, false));
            assertEquals(MonitoringRestEcgParam.EXIT_CODE_SUCCESS, rest.getExitCode());
            assertEquals(hr, rest.getHeartRate());
            assertEquals(12, rest.getSt().length);
            // TestEcg gives lead index 3 an amplitude of -1000, so the averaged QRS minimum is
            // -1000.
            assertEquals(-1000, Arrays.stream(rest.getAvgQrs().get(3)).min().getAsInt());

            // Samples 5000 to 5999 are seconds 10 to 12 of a 12 s record at 500 Hz.
            MonitoringParam same = monitoring.getMonitoringParam(TestEcg.ecg(hr, 500, 12, false).subList(5000, 6000), 0.1);
            assertEquals(hr, same.getHeartRate());
            assertFalse(same.isApmChanged());
            MonitoringParam faster = monitoring.getMonitoringParam(TestEcg.ecg(2 * hr, 500, 10, false), null);
            assertEquals(2 * hr, faster.getHeartRate());
            assertTrue(faster.isApmChanged());
            assertTrue(Arrays.asList(faster.getAbnormalities()).contains("Тахикардия"));
        }
    }
}
