/*
 * Exports a patient's study to EDF and imports it back through both importEDF overloads, one
 * returning a patient and one an EdfStructure. The checks cover patient data, leads, frequency,
 * length and every sample. A 3000 Hz record is round-tripped too. EDF+ patient fields lacking a
 * date or a sex must still import.
 */
package com.welvono.common.utils;

import com.welvono.common.model.objects.ECGObject;
import com.welvono.common.model.objects.PatientObject;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class M25EdfTest {
    @Test
    void exportedStudyImportsBack() throws Exception {
        PatientObject patient = TestEcg.patient(75);
        M25Edf edf = new M25Edf();
        byte[] bytes = edf.exportEDF(patient, 0);

        PatientObject back = edf.importEDF(bytes, "study.edf");
        ECGObject sent = patient.getStudy().get(0).getMainECG(), got = back.getStudy().get(0).getMainECG();
        assertEquals(patient.getBirthDate(), back.getBirthDate());
        // TestEcg.patient sets gender 1.
        assertEquals(1, back.getGender());
        assertEquals(patient.getStudy().get(0).getInputDateTime(), back.getStudy().get(0).getInputDateTime());
        assertArrayEquals(sent.getLeads(), got.getLeads());
        assertEquals(500, got.getFrequency());
        assertEquals(10, got.getLengthSeconds());
        // 10 s at 500 Hz is 5000 sample rows, and each row is compared lead by lead.
        assertEquals(5000, got.getEcgData().size());
        for (int i = 0; i < 5000; i++) assertArrayEquals(sent.getEcgData().get(i), got.getEcgData().get(i));

        EdfStructure structure = edf.importEDF(bytes);
        assertEquals(12, structure.getEcgLeadsCount());
        assertEquals(500, structure.getEcgFrequency());
        assertArrayEquals(sent.getEcgData().get(250), structure.getEcgData().get(250));

        // 3000 Hz: still one record a second, ten in all
        sent.setFrequency(3000);
        // setFrequency alone would leave 5000 rows, so the data is replaced with 30000 rows to
        // match 3000 Hz.
        sent.setEcgData(TestEcg.ecg(75, 3000, 10, false));
        back = edf.importEDF(edf.exportEDF(patient, 0), "study.edf");
        assertNotNull(back);
        assertEquals(3000, back.getStudy().get(0).getMainECG().getFrequency());
        assertEquals(10, back.getStudy().get(0).getMainECG().getLengthSeconds());
    }

    /** EDF+ patient fields with nothing known, "X X X X" (no date text: the year 2001), and with the sex unknown. */
    @Test
    void patientFieldWithoutADateOrSexImports() throws Exception {
        M25Edf edf = new M25Edf();
        byte[] bytes = edf.exportEDF(TestEcg.patient(75), 0);
        for (String[] field : new String[][]{{"X X X X", "2001"}, {"X X 01-FEB-1950 Sidorov Sidor", "1950"}}) {
            // The patient field is bytes 8 to 87 of the EDF header, after the 8-byte version. The
            // text is space-padded to 80 characters.
            System.arraycopy(String.format("%-80s", field[0]).getBytes(), 0, bytes, 8, 80);
            PatientObject back = edf.importEDF(bytes, "study.edf");
            // Only the year is compared: 2001 when the date is X, 1950 when a date is given.
            assertEquals(field[1], new SimpleDateFormat("yyyy").format(back.getBirthDate()));
            assertEquals(5000, back.getStudy().get(0).getMainECG().getEcgData().size());
            assertEquals(12, edf.importEDF(bytes).getEcgLeadsCount());
        }
    }
}
