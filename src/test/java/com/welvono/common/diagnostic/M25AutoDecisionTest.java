/*
 * Drives the automatic ECG decision with synthetic 12-lead recordings and checks what comes back.
 * It covers raw samples, a patient's study, a comparison of two studies and a record with no
 * beats. The checks look at heart rate, RR intervals, the decision table, screening text and HTML.
 * Parameters are looked up by name through param.
 */
package com.welvono.common.diagnostic;

import com.welvono.common.model.objects.PatientObject;
import com.welvono.common.utils.M25Edf;
import com.welvono.common.utils.TestEcg;

import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Through the ecgprocessor stand-in (stubs/native), loaded from the working folder (workdir). */
@Tag("workdir")
class M25AutoDecisionTest {
    private final M25AutoDecision decision = new M25AutoDecision(new M25Edf());

    private static String param(AutoDecisionObject o, String name) {
        // Throws from orElseThrow when no parameter has that name, so a missing parameter fails
        // the test.
        return o.getDecisionParam().stream().filter(p -> p.getName().equals(name)).findFirst().orElseThrow().getValue();
    }

    @Test
    void decisionFollowsTheHeartRateOfTheRecording() throws Exception {
        for (int hr : new int[]{60, 100}) {
            AutoDecisionObject o = decision.getAutoDecision(12, 1, TestEcg.LEADS, 5L, TestEcg.ecg(hr, 500, 10, false),
                    new Date(), 10, 0, 7L, new Date(0), 1, false, false);
            assertEquals(String.valueOf(hr), param(o, "ЧСС"));
            // At 60 bpm the RR interval is 60000 / 60 = 1000 ms; at 100 bpm it is 600 ms. Index 1
            // is the one compared.
            assertEquals(60000 / hr, o.getRrIntervals()[1]);
            assertEquals(12, o.getDecisionTable().size());
            assertEquals(1, o.getVersion());
            assertEquals(hr == 60 ? "Норма" : "Отклонение от нормы", o.getScreeningText());
            assertTrue(o.getDecisionHTML().contains(hr == 60 ? "Нормосистолия" : "Тахикардия"));
        }
    }

    @Test
    void decisionForAStudyOfAPatient() throws Exception {
        PatientObject patient = TestEcg.patient(75);
        // A fresh temporary folder is set as the working directory before the patient-based call.
        decision.setWorkingDirPath(Files.createTempDirectory("us").toString());
        AutoDecisionObject o = decision.getAutoDecision(patient, 0, true);
        assertEquals("75", param(o, "ЧСС"));
        assertEquals(75, new JSONObject(o.getDiagnosticCache()).getInt("heartRate"));
        assertEquals("Нормосистолия", o.getDecisionText().get(0).getText());
    }

    @Test
    void dynamicDecisionComparesWithThePreviousStudy() throws Exception {
        PatientObject patient = TestEcg.patient(60, 100);
        // The studies at indices 0 and 1 are at 60 and 100 bpm. The current rate is therefore 100,
        // and the previous RR is 60000 / 60 = 1000 ms.
        AutoDecisionObject o = decision.getDynamicAutoDecision(patient, List.of(0, 1), false);
        assertEquals(1, o.getDynamicRec());
        assertEquals("100", param(o, "ЧСС"));
        assertEquals(1000, o.getPreviousRRIntervals()[1]);
        assertTrue(o.getDynamicPreviousHTML().contains("ЧСС 60 → 100 уд/мин"));
        assertTrue(o.getDynamicSeriesHTML().contains("<p class='red'><b>ЭКГ 2: ЧСС 100</b></p>"));
        // With a single study index there is no earlier study to compare, and the result is null.
        assertNull(decision.getDynamicAutoDecision(patient, List.of(1), false));
    }

    @Test
    void recordingWithoutBeatsGivesAnEmptyDecision() throws Exception {
        // 200 samples at 500 Hz are 0.4 s. The TestEcg R wave at 60 bpm spans samples 240 to 260,
        // so no beat falls inside. The decision comes back empty apart from its version.
        AutoDecisionObject o = decision.getAutoDecision(12, 1, TestEcg.LEADS, null, TestEcg.ecg(60, 500, 1, false).subList(0, 200),
                new Date(), 1, 0, null, new Date(0), 0, null, false);
        assertEquals(1, o.getVersion());
        assertEquals("", o.getScreeningText());
        assertTrue(o.getDecisionParam().isEmpty());
    }
}
