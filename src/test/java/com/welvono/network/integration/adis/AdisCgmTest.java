/*
 * Drives the AdisCgm client against a local MisServer that MisFixture starts with empty data and
 * the device as its only user, logging in before each test and stopping the server after it. The
 * first test sends two ECGs, each followed by an event, and reads back what the server recorded
 * under sendCardiography and cardioEvent. The second makes the server refuse the device and then
 * stops it, expecting a NetworkException both times.
 */
package com.welvono.network.integration.adis;

import com.welvono.network.exceptions.NetworkException;
import com.welvono.network.integration.MisFixture;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import stubs.mis.MisServer;

import static org.junit.jupiter.api.Assertions.*;

@Tag("workdir")
class AdisCgmTest {
    private MisServer mis;
    private final Adis adis = new AdisCgm();

    @BeforeEach
    void start() throws Exception {
        mis = MisFixture.startMis("{}");
        // Login needs the server from the line above to be listening already.
        adis.login();
    }

    @AfterEach
    void stop() {
        mis.stop();
    }

    @Test
    void sendsEcgsAndEvents() throws Exception {
        for (String id : List.of("C-1", "C-2")) {
            // Each payload carries its id, so the decoded contents show which record and which
            // field they came from.
            adis.sendEcg("Кардиограф 1", "SN-77", id, new Date(), ("DICM" + id).getBytes(), ("EDF" + id).getBytes());
            adis.sendEvent("SN-77", id, Adis.ECG_SENT);
        }
        JSONArray ecgs = mis.data().getJSONArray("sendCardiography");
        assertEquals(2, ecgs.length());
        JSONObject second = ecgs.getJSONObject(1);
        assertEquals(List.of("Кардиограф 1", "SN-77", "C-2", "dicom.dcm", "DICMC-2", "EDFC-2"), List.of(second.getString("cardiographName"),
                second.getString("cardiographSerialNumber"), second.getString("cardiogramSerialNumber"),
                second.getJSONObject("cardiogramFile").getString("filename"), decode(second.getJSONObject("cardiogramFile")),
                decode(second.getJSONObject("rawMetadata"))));
        JSONArray events = mis.data().getJSONArray("cardioEvent");
        // Events keep their send order, and ECG_SENT is expected to arrive as eventType "1".
        assertEquals("C-1 1, C-2 1", events.getJSONObject(0).getString("cardiogramSerialNumber") + " " + events.getJSONObject(0).getString("eventType")
                + ", " + events.getJSONObject(1).getString("cardiogramSerialNumber") + " " + events.getJSONObject(1).getString("eventType"));
    }

    /** A refused send throws (the stand-in keeps nothing); so does an unreachable service. */
    @Test
    void refusedSendIsNotKeptAndUnreachableServiceThrows() throws Exception {
        MisFixture.refuse(mis);
        assertThrows(NetworkException.class, () -> adis.sendEvent("SN-77", "C-1", Adis.ECG_SENT));
        // A refused call leaves no cardioEvent key at all, since the server data started as an
        // empty object.
        assertFalse(mis.data().has("cardioEvent"));
        // With the server stopped nothing listens on port 5005, so the next send fails to connect
        // rather than being refused.
        mis.stop();
        assertThrows(NetworkException.class, () -> adis.sendEcg("Кардиограф 1", "SN-77", "C-1", new Date(), new byte[1], new byte[1]));
    }

    /**
     * Reads the file's base64 field and turns the decoded bytes back into text for comparison.
     */
    private static String decode(JSONObject file) {
        return new String(Base64.getDecoder().decode(file.getString("base64")), StandardCharsets.UTF_8);
    }
}
