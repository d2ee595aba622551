/*
 * Runs a device-side ServerApi and one or more ClientWorker experts against the study server that
 * UiFixture starts. The tests cover the ECG and Holter round trips, redirecting a study, removing
 * it from the call list, and refused logins. Before each test two expert accounts (a1 and b2) and
 * a device are registered. Each worker is opened through connect(), which records it in workers so
 * teardown can disconnect all of them. A study sent by the device is identified by the id its
 * ObservableMeasurement receives and is picked up with processTheMessage. Results are checked from
 * the device side through getStudyDecisions and getMeasurementStatus. Workers here are built
 * without a signature, so every result goes unsigned.
 */
package com.welvono.consultant.logic;

import static com.welvono.consultant.UiFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lanvetro.esnprinter.EdfSamples;
import com.welvono.consultant.UiFixture;
import com.welvono.consultant.network.exceptions.ServerException;
import com.welvono.consultant.objects.Measurement;
import com.welvono.consultant.objects.Server;
import com.welvono.network.cgm.server.MeasurementStatus;
import com.welvono.network.cgm.server.ServerApi;
import com.welvono.network.tools.measurement.ObservableMeasurement;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Device (cgm ServerApi) and expert (ClientWorker) against the study server stand-in. */
class ClientWorkerTest {

    /**
     * Second expert account, used as the target of the redirect test.
     */
    private static final String B = "Петров Пётр", B_PW = "pw2";

    @TempDir
    Path folder;
    private UiFixture fx;
    private ServerApi device;
    /**
     * Every worker opened through connect is kept here, so teardown disconnects each one even when
     * a test fails partway through.
     */
    private final List<ClientWorker> workers = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        fx = new UiFixture(folder).account("Servers/Local/Experts/a1", A, A_PW).account("Servers/Local/Experts/b2", B, B_PW)
                .account("Profile/Devices/dev1", "Кардиограф", "devpw").start();
        device = fx.device();
    }

    @AfterEach
    void stop() throws Exception {
        workers.forEach(ClientWorker::disconnect);
        fx.close();
    }

    @Test
    void ecgStudyReachesExpertAndItsDiagnosisTheDevice() throws Exception {
        // Creates the patient on the server from CP1251 XML; the returned id is expected to come
        // back as the measurement's object id.
        long patient = device.createServerPatient("<ROOT><Name>Сидоров Сидор</Name></ROOT>".getBytes(CP1251));
        ObservableMeasurement sent = new ObservableMeasurement();
        // Priority 2 is sent here so that the assertion below can tell the priority apart from
        // other fields.
        device.sendStudy(zip("ecg.edf", edf(4)), sent, "a1", 2, null, 0, true);
        int id = sent.getMeasurementId().intValue();

        ClientWorker a = connect("a1", A, A_PW, Server.SERVER_USUAL_TYPE);
        Measurement m = a.processTheMessage();
        // Measurement id, patient id and priority are compared in a single list, so one failure
        // shows all three.
        assertEquals(List.of(id, (int) patient, 2), List.of(m.getId(), m.getObjectId(), m.getPriority()));
        assertEquals(List.of("Сидоров Сидор", "Кардиограф", "Москва"), List.of(m.getPatientName(), m.getSenderName(), m.getSenderZone()));
        // The expert's call list holds just this study.
        assertEquals(List.of(id), a.getMeasurementList().stream().map(Measurement::getId).toList());

        // Fetching the data fills the study: 12 leads, samples that match what EdfSamples
        // generates for the same arguments, and the expert's login as consultant.
        a.getMeasurementEcgData(m);
        assertEquals(12, m.getStudy().getMainECG().getLeadsCount());
        assertEquals(EdfSamples.leads(250, 60, 4, 0)[7][300], m.getStudy().getMainECG().getEcgData().get(300)[7]);
        assertEquals(A, m.getStudy().getConsultant());

        String diagnosis = "<ROOT><Items><Item ItemNo=\"0\" StyleNo=\"0\" ParaNo=\"0\">Синусовый ритм</Item></Items></ROOT>";
        // Unsigned, so the device gets back the exact XML string, decoded as CP1251.
        assertEquals(1, a.sendToServerFromConsultant(m, diagnosis, false));
        assertEquals(diagnosis, new String(device.getStudyDecisions(new long[]{id}).get((long) id), CP1251));
        // After the result is sent, the study is completed and credited to expert a1.
        MeasurementStatus status = device.getMeasurementStatus(id);
        assertEquals(MeasurementStatus.MEASUREMENT_STATUS_COMPLETED, status.getStatus());
        assertEquals("a1", status.getExpertId());
    }

    @Test
    void holterStudyFetchedAndItsResultSentReportOnlyThenFull() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("hol7/ecg.dat"));
            // 3000 bytes make three transfer chunks: 1024 + 1024 + 952.
            zip.write(new byte[3000]); // more than the 1024-byte chunks of command 32
            zip.putNextEntry(new ZipEntry("hol7/report.rtf"));
            zip.write("{\\rtf1 Заключение}".getBytes(CP1251));
        }
        ObservableMeasurement sent = new ObservableMeasurement();
        // Holter studies go through sendHolStudy; the zip keeps its hol7 folder.
        device.sendHolStudy(bytes.toByteArray(), sent, "a1", 0, null, 0, false);
        long id = sent.getMeasurementId();

        ClientWorker a = connect("a1", A, A_PW, Server.SERVER_USUAL_TYPE);
        Measurement m = a.processTheMessage();
        assertEquals(Measurement.MEASUREMENT_HOLTER_TYPE, m.getMeasurementType());
        File hview = Files.createDirectory(folder.resolve("hview")).toFile();
        a.getHolterMeasurementEcgData(m, hview.getPath());
        // The study is unpacked as hview/hol/hol7, so the zip's own folder ends up under a hol
        // subfolder.
        File dir = new File(hview, "hol/hol7");
        assertEquals(dir.getAbsoluteFile(), m.getStudyDir().getAbsoluteFile());

        // Report only: the returned zip holds just device.info and report.rtf.
        assertEquals(1, a.sentToServerHolterStudyFromConsultant(m, false, ClientWorker.SEND_HOLTER_ONLY_REPORT, null));
        assertEquals(Set.of("hol7/device.info", "hol7/report.rtf"), entries(device.getStudyDecisions(new long[]{id}).get(id)));
        assertEquals(A, device.getMeasurementStatus(id).getExpertName()); // the name follows the zip unpadded
        // Full study: Pacient.dta, data.xml and ecg.dat are added to the two report entries.
        assertEquals(1, a.sentToServerHolterStudyFromConsultant(m, false, ClientWorker.SEND_HOLTER_FULL_STUDY, null));
        assertEquals(Set.of("hol7/Pacient.dta", "hol7/data.xml", "hol7/device.info", "hol7/ecg.dat", "hol7/report.rtf"),
                entries(device.getStudyDecisions(new long[]{id}).get(id)));

        // fetched again, the study is found in hol/ by its Pacient.dta and data.xml, not downloaded
        Files.delete(dir.toPath().resolve("ecg.dat"));
        // Clearing the study dir makes the next fetch look the study up again.
        m.setStudyDir(null);
        a.getHolterMeasurementEcgData(m, hview.getPath());
        assertEquals(dir.getAbsoluteFile(), m.getStudyDir().getAbsoluteFile());
        // ecg.dat is still missing after the fetch, which shows the study was found on disk and
        // not downloaded again.
        assertFalse(new File(dir, "ecg.dat").exists());
    }

    @Test
    void redirectedCallReachesTheOtherExpert() throws Exception {
        // The ECG study is addressed to a1 only.
        int id = sendEcg("a1");
        ClientWorker a = connect("a1", A, A_PW, Server.SERVER_USUAL_TYPE);
        ClientWorker b = connect("b2", B, B_PW, Server.SERVER_USUAL_TYPE);
        // After the redirect, b2 receives the same measurement id and a1's list is empty.
        a.redirect(a.processTheMessage(), "b2");
        Measurement m = b.processTheMessage();
        assertEquals(id, m.getId());
        assertTrue(a.getMeasurementList().isEmpty());
    }

    @Test
    void deletedCallLeavesTheList() throws Exception {
        // Sent with no expert id; a1 still receives it, as the list check shows.
        int id = sendEcg(null);
        ClientWorker a = connect("a1", A, A_PW, Server.SERVER_USUAL_TYPE);
        Measurement m = a.processTheMessage();
        assertEquals(List.of(id), a.getMeasurementList().stream().map(Measurement::getId).toList());
        // Deletion is keyed by the session id of the call, not by the measurement id.
        a.deleteStudyFromServerCallList(m.getIdInSession());
        assertTrue(a.getMeasurementList().isEmpty());
    }

    @Test
    void wrongPasswordIsRefused() {
        // A wrong password fails inside connect and raises ServerException with the server's error
        // text.
        ServerException e = assertThrows(ServerException.class, () -> connect("a1", A, "wrong", Server.SERVER_USUAL_TYPE));
        assertEquals("! Server error: client is not authorized !", e.getMessage());
    }

    @Test
    void billingCheckPassesOnlyWithTheRightLoginAndPassword() throws Exception {
        // With the billing type, a wrong billing password is refused with the same message as a
        // wrong login, even though the server login is correct.
        ServerException e = assertThrows(ServerException.class, () -> connect("a1", A, A_PW, Server.SERVER_BILLING_TYPE, A, "wrong"));
        assertEquals("! Server error: client is not authorized !", e.getMessage());
        ClientWorker a = connect("a1", A, A_PW, Server.SERVER_BILLING_TYPE, A, A_PW);
        assertTrue(a.isConnected());
        assertEquals("Иванов Иван Иванович", a.getExpertName()); // the billing name from the reply
    }

    /**
     * Sends a two-second ECG and returns the id the server assigned to it.
     */
    private int sendEcg(String expertId) throws Exception {
        ObservableMeasurement sent = new ObservableMeasurement();
        device.sendStudy(zip("ecg.edf", edf(2)), sent, expertId, 0, null, 0, true);
        return sent.getMeasurementId().intValue();
    }

    /**
     * billing is either empty or holds the login followed by the password; billing[1] is read
     * whenever any value is given.
     */
    private ClientWorker connect(String id, String login, String password, int type, String... billing) throws Exception {
        Server s = fx.server(id, login, password);
        s.setType(type);
        if (billing.length > 0) { // as the login window stores them
            s.setBillingLogin(billing[0]);
            s.setBillingPass(billing[1]);
        }
        // A null signature means results are sent unsigned.
        ClientWorker worker = new ClientWorker(s, null);
        workers.add(worker);
        worker.connect();
        return worker;
    }

    private static byte[] zip(String name, byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(data);
        }
        return bytes.toByteArray();
    }

    /**
     * Entry names are gathered into a set, so the comparison ignores their order in the zip.
     */
    private static Set<String> entries(byte[] zip) throws IOException {
        Set<String> names = new TreeSet<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry())
                names.add(e.getName());
        }
        return names;
    }
}
