package com.welvono.common.utils;

import com.welvono.common.model.objects.DiagnosisObject;
import com.welvono.common.model.objects.ECGObject;
import com.welvono.common.model.objects.PatientObject;
import com.welvono.common.model.objects.StudyObject;
import com.welvono.processor.ecg.TECGProcessor;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Test data: 12-lead ECGs made here, and a class loader for the native classes without their libraries. */
public final class TestEcg {
    public static final byte[] LEADS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    /** Sample-major, in µV: a 40 ms R wave of a per-lead height every 60/hr s; pace adds a spike 100 ms before it. */
    public static List<int[]> ecg(int hr, int freq, int seconds, boolean pace) {
        int[] amp = {800, 1200, 400, -1000, 300, 800, -500, 200, 900, 1500, 1300, 1000};
        int period = freq * 60 / hr, half = Math.max(1, freq / 50);
        List<int[]> data = new ArrayList<>();
        for (int i = 0; i < freq * seconds; i++) {
            int[] row = new int[12];
            for (int l = 0; l < 12; l++) {
                row[l] = (int) (amp[l] * Math.max(0, 1 - Math.abs(i % period - period / 2) / (double) half));
                if (pace && i % period == period / 2 - freq / 10) row[l] += 3000;
            }
            data.add(row);
        }
        return data;
    }

    /** A patient with one 10 s, 500 Hz study per heart rate. */
    public static PatientObject patient(int... heartRates) throws Exception {
        PatientObject patient = new PatientObject("Иван", "Петров", "Сергеевич", new Date(315532800000L));
        patient.setId(42L);
        patient.setGender(1);
        patient.setStudy(new ArrayList<>());
        for (int hr : heartRates) {
            DiagnosisObject diagnosis = new DiagnosisObject("Обследование", "Обследование");
            StudyObject study = new StudyObject(new Date(1700000000000L), diagnosis, diagnosis);
            ECGObject ecg = new ECGObject(0, study.getInputDateTime(), 12, 1, 10, 500, LEADS, 0);
            ecg.setEcgData(ecg(hr, 500, 10, false));
            study.setMainECG(ecg);
            patient.getStudy().add(study);
        }
        return patient;
    }

    /** Defines com.welvono.processor.* itself and names a library file that does not exist. */
    public static ClassLoader withoutLibraries() {
        URL classes = TECGProcessor.class.getProtectionDomain().getCodeSource().getLocation();
        return new URLClassLoader(new URL[]{classes}, null) {
            @Override
            protected String findLibrary(String name) {
                return "/nonexistent/lib" + name + ".so";
            }
        };
    }
}
