/*
 * Checks the monitoring delta format. A lead packed by toMonitoringData must unpack through
 * toChannel close to the original, with the carried MonitorSmallint ending equal on both sides.
 * calculateAmplDiff must reach that same value without unpacking. A second test checks that
 * monitoring events append rows to a shared JSON object.
 */
package com.welvono.common.monitoring;

import com.welvono.common.utils.TestEcg;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ESNMonitoringFormatTest {
    @Test
    void deltaFormatRoundTrip() {
        int[] lead = TestEcg.ecg(75, 500, 2, false).stream().mapToInt(row -> row[1]).toArray();
        MonitorSmallint sent = new MonitorSmallint((short) 0), got = new MonitorSmallint((short) 0);
        byte[] packed = ESNMonitoringFormat.toMonitoringData(lead, sent);
        // The packed size is three quarters of the sample count: 2 s at 500 Hz gives 1000 samples
        // and 750 bytes.
        assertEquals(lead.length * 3 / 4, packed.length);
        int[] back = ESNMonitoringFormat.toChannel(packed, got);
        assertEquals(sent.value, got.value);
        // The round trip is lossy, so each sample may differ by up to 20.
        for (int i = 0; i < lead.length; i++) assertTrue(Math.abs(lead[i] - back[i]) <= 20, "sample " + i);
        MonitorSmallint skipped = new MonitorSmallint((short) 0);
        ESNMonitoringFormat.calculateAmplDiff(packed, skipped);
        assertEquals(got.value, skipped.value);
    }

    @Test
    void monitoringEventsAppendRows() {
        MonitoringEvent pressure = new MonitoringEvent();
        pressure.setType(MonitoringEvent.ME_TYPE_ONLY_AD);
        pressure.setDateTime("01.02.2024 10:00:00");
        pressure.setSystolic(120);
        pressure.setDiastolic(80);
        MonitoringEvent note = new MonitoringEvent();
        note.setType(MonitoringEvent.ME_TYPE_ONLY_TEXT);
        note.setText("Боль");
        // note.updateJson adds its row to the object built from the pressure event, which gives
        // two rows in event order.
        JSONArray rows = note.updateJson(pressure.toJson()).getJSONArray("rows");
        assertEquals(2, rows.length());
        JSONObject first = rows.getJSONObject(0), second = rows.getJSONObject(1);
        assertEquals("01.02.2024 10:00:00", first.getString("dataTime"));
        assertEquals(120, first.getInt("systolic"));
        // The test expects position -1 when the event never sets one.
        assertEquals(-1, first.getInt("position"));
        assertFalse(first.has("text"));
        assertEquals("Боль", second.getString("text"));
        assertTrue(second.has("dataTime"));
    }
}
