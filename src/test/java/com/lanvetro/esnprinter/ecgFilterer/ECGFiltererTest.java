/*
 * Checks that the printer's ECG filter removes 50 Hz mains interference from a synthetic 500 Hz,
 * 75 bpm record and keeps the R wave height. The mains helper measures the 50 Hz amplitude with a
 * single-bin Fourier sum, before and after filtering.
 */
package com.lanvetro.esnprinter.ecgFilterer;

import com.lanvetro.esnprinter.EdfSamples;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ECGFiltererTest {

    /** Amplitude of the 50 Hz component of x[from..from+n) sampled at hz. */
    private static double mains(int[] x, int from, int n, int hz) {
        double re = 0, im = 0;
        for (int i = 0; i < n; i++) {
            re += x[from + i] * Math.cos(2 * Math.PI * 50 * i / hz);
            im += x[from + i] * Math.sin(2 * Math.PI * 50 * i / hz);
        }
        // Twice the magnitude divided by n gives the sine amplitude. A 0.2 mV sine, stored as 200
        // units, yields about 200.
        return 2 * Math.hypot(re, im) / n;
    }

    @Test
    void filterRemovesMainsNoiseFrom500HzRecordAndKeepsQrs() {
        int[][] noisy = EdfSamples.leads(500, 75, 10, 0.2);
        ECGFilterer filterer = new ECGFilterer(12, 0, 500, 12000, 12, 10, noisy);
        filterer.filterData();
        // rows are leads 1..12, sample k at index k + 1
        int[] lead2 = filterer.getFilteredECG()[2];

        // Filtered rows are shifted by one, so the second window starts at 501 to cover the same
        // samples. 4000 samples at 500 Hz are 8 s, which is 400 whole 50 Hz cycles.
        double before = mains(noisy[1], 500, 4000, 500), after = mains(lead2, 501, 4000, 500);
        assertEquals(200, before, 10);
        assertTrue(after < before / 10, "50 Hz amplitude before " + before + ", after " + after);
        int[] clean = EdfSamples.leads(500, 75, 10, 0)[1];
        // Sample 1000 is t = 2 s, an R peak (first R at 0.4 s, RR 0.8 s). Sample 900 lies 0.2 s
        // earlier. Their difference is the R height, which may be 20% off.
        int rClean = clean[1000] - clean[900], rFiltered = lead2[1001] - lead2[901];
        assertEquals(rClean, rFiltered, rClean * 0.2);
    }
}
