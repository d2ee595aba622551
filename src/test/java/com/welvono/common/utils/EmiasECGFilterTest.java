package com.welvono.common.utils;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Through the merged ECGFilterer of the printer. */
class EmiasECGFilterTest {
    private final EmiasECGFilter filter = new EmiasECGFilter();

    @Test
    void rrIntervalsFollowTheHeartRate() {
        for (int hr : new int[]{60, 100}) {
            int[] rr = filter.getRrIntervals(TestEcg.ecg(hr, 500, 10, false), 0, 10, 500);
            assertEquals(60000 / hr, rr[rr.length - 1]);
        }
    }

    @Test
    void filteredLeadsAndPacemakerSpikes() {
        List<int[]> filtered = filter.getFilteredECG(TestEcg.ecg(75, 250, 10, true), 0, 10, 250, 1);
        assertEquals(2500, filtered.size());
        assertEquals(12, filtered.get(0).length);
        int[] spikes = filter.getPacemakers();
        assertEquals(13, spikes.length);
        assertEquals(800, spikes[1] - spikes[0]);

        // 500 Hz: the same 13 spikes, none made up at the end of the record
        filter.getFilteredECG(TestEcg.ecg(75, 500, 10, true), 0, 10, 500, 1);
        assertEquals(13, filter.getPacemakers().length);
        // over 60 s at 500 Hz
        assertEquals(35000, filter.getFilteredECG(TestEcg.ecg(75, 500, 70, true), 0, 70, 500, 1).size());
    }
}
