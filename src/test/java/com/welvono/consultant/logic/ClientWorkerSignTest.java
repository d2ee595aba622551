/*
 * Takes an ECG study and a Holter study from a device to an expert and back with signing switched
 * on, and checks that the returned result carries a signature that verifies. Before each test a
 * UiFixture is started with expert account a1 and a device account, and a ClientWorker is built
 * for a1 with a SignatureImpl and connected. After each test the worker is disconnected and the
 * fixture closed. In each test the device sends a study addressed to a1 and the expert receives it
 * with processTheMessage and fetches its data. The expert then sends a signed result, and the
 * device reads it back by the measurement id it was given.
 */
package com.welvono.consultant.logic;

import static com.welvono.consultant.UiFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welvono.common.model.objects.DecisionTextObject;
import com.welvono.common.signature.SignatureImpl;
import com.welvono.consultant.UiFixture;
import com.welvono.consultant.objects.Measurement;
import com.welvono.consultant.objects.Server;
import com.welvono.model.remotedb.managers.RemoteDbDecisionManager;
import com.welvono.network.cgm.server.ServerApi;
import com.welvono.network.tools.measurement.ObservableMeasurement;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** Sending with signing on (useECP) through the JCSP stand-in installed by stubs/jcsp.security (surefire argLine). */
class ClientWorkerSignTest {

    /**
     * JUnit makes a new folder for every test, so the fixture's files never carry over from one
     * test to the next.
     */
    @TempDir
    Path folder;
    private UiFixture fx;
    private ServerApi device;
    private ClientWorker expert;
    /**
     * One instance serves both the worker, which signs, and the Holter check, which verifies.
     */
    private final SignatureImpl signature = new SignatureImpl();

    @BeforeEach
    void start() throws Exception {
        // Registers expert a1 with login A and password A_PW and the device dev1; the expert sees
        // the device's display name as the sender.
        fx = new UiFixture(folder).account("Servers/Local/Experts/a1", A, A_PW).account("Profile/Devices/dev1", "Кардиограф", "devpw").start();
        device = fx.device();
        Server s = fx.server("a1", A, A_PW);
        // The usual type needs no billing login; the billing type in ClientWorkerTest also needs
        // billing credentials.
        s.setType(Server.SERVER_USUAL_TYPE);
        // The signature is given here, not null as in ClientWorkerTest, so the send calls below
        // can sign when their sign flag is true.
        expert = new ClientWorker(s, signature);
        expert.connect();
    }

    @AfterEach
    void stop() throws Exception {
        // Teardown runs in the reverse order of setup: the worker first, then the fixture that
        // holds the server.
        expert.disconnect();
        fx.close();
        Files.deleteIfExists(Path.of("diagnosis.xml")); // left in the working folder by the signing
    }

    @Test
    void signedDiagnosisReachesTheServerWithAValidSign() throws Exception {
        ObservableMeasurement sent = new ObservableMeasurement();
        // Addressed to expert a1 with priority 0; the ObservableMeasurement receives the id the
        // server assigns, which is read on the next line.
        device.sendStudy(zipBytes("ecg.edf", edf(2)), sent, "a1", 0, null, 0, true);
        long id = sent.getMeasurementId();
        // Only one study is waiting for a1, so this is the one just sent.
        Measurement m = expert.processTheMessage();
        expert.getMeasurementEcgData(m);

        // as the queue window makes it: UTF-8 XML with its declaration, Cyrillic text
        String diagnosis = new String(RemoteDbDecisionManager.toXml(List.of(new DecisionTextObject("Синусовый ритм", 0, 0, 0))),
                StandardCharsets.UTF_8);
        // The last argument true asks for a signed result; 1 is the value a successful send
        // returns here.
        assertEquals(1, expert.sendToServerFromConsultant(m, diagnosis, true));

        // Decisions come back as a map keyed by measurement id, and the bytes are decoded as
        // CP1251.
        String received = new String(device.getStudyDecisions(new long[]{id}).get(id), CP1251);
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(received.substring(received.indexOf("<")))));
        // The sign and the cert are Base64 text in their own elements of the returned XML.
        byte[] sign = Base64.getDecoder().decode(doc.getElementsByTagName("sign").item(0).getTextContent());
        byte[] cert = Base64.getDecoder().decode(doc.getElementsByTagName("cert").item(0).getTextContent());
        String items = doc.getElementsByTagName("Items").item(0).getTextContent();
        assertEquals("Синусовый ритм", items);
        // Verifies against the UTF-8 bytes of the Items text alone, so the sign has to cover
        // exactly the decision text and not the XML around it.
        assertTrue(new SignatureImpl().verifySign(items.getBytes(StandardCharsets.UTF_8), sign, cert));
    }

    @Test
    void holterReportSentSigned() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Builds a Holter archive that holds only the report, in the hol7 folder.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("hol7/report.rtf"));
            zip.write("{\\rtf1 Заключение}".getBytes(CP1251));
        }
        ObservableMeasurement sent = new ObservableMeasurement();
        device.sendHolStudy(bytes.toByteArray(), sent, "a1", 0, null, 0, false);
        long id = sent.getMeasurementId();
        Measurement m = expert.processTheMessage();
        // The Holter study is unpacked under a new hview folder inside the temp folder.
        expert.getHolterMeasurementEcgData(m, Files.createDirectory(folder.resolve("hview")).toString());

        // Report only, signed: the returned zip is expected to hold the report with sign.dta and
        // cert.dta beside it in hol7.
        assertEquals(1, expert.sentToServerHolterStudyFromConsultant(m, true, ClientWorker.SEND_HOLTER_ONLY_REPORT, null));
        Map<String, byte[]> result = zip(device.getStudyDecisions(new long[]{id}).get(id));
        // The raw report bytes are checked against the sign and cert entries, using the same
        // SignatureImpl that signed them.
        assertTrue(signature.verifySign(result.get("hol7/report.rtf"), result.get("hol7/sign.dta"), result.get("hol7/cert.dta")));
    }

    /**
     * Wraps a single named entry in a zip held in memory.
     */
    private static byte[] zipBytes(String name, byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(data);
        }
        return bytes.toByteArray();
    }

    /**
     * Reads every entry into a map keyed by entry name; readAllBytes stops at the end of the
     * current entry, and if a name repeats the later entry replaces the earlier one.
     */
    private static Map<String, byte[]> zip(byte[] zip) throws IOException {
        Map<String, byte[]> entries = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry())
                entries.put(e.getName(), in.readAllBytes());
        }
        return entries;
    }
}
