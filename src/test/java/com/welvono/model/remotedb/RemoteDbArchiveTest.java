/*
 * Integration tests run the RemoteDb managers against a shared Firebird archive. Patients with
 * studies, ECGs, ECG file links and abnormalities, decisions, a diagnosis tree, medical addresses
 * and staff are written, read back, counted, filtered by date and deleted. Before each test the
 * remote util is configured, the session singleton gets a new session and the three object caches
 * are cleared. The util is shut down once after all tests. The last test starts a query that would
 * run for hours and checks that readWithTimeout ends it, closes the remote session and connection,
 * and leaves a network session open.
 */
package com.welvono.model.remotedb;

import static org.junit.jupiter.api.Assertions.*;

import com.welvono.common.model.objects.*;
import com.welvono.model.networkdb.utils.NetDbHibernateUtil;
import com.welvono.model.networkdb.utils.NetDbSessionSingleton;
import com.welvono.model.remotedb.entities.ServerStudyIdEntity;
import com.welvono.model.remotedb.managers.*;
import com.welvono.model.remotedb.utils.RemoteDbHibernateUtil;
import com.welvono.model.remotedb.utils.RemoteDbSessionSingleton;

import java.math.BigInteger;
import java.util.*;

import javax.persistence.PersistenceException;

import org.hibernate.Session;
import org.junit.jupiter.api.*;

/**
 * The remote archive (remotedb) on the Firebird server that .ci/run starts and fills with the schema
 * (stubs/firebird/setup.sh), through the RemoteDb managers.
 */
class RemoteDbArchiveTest {
    /**
     * Host and folder of the Firebird server, passed to setSettings with two empty strings.
     */
    static final String FB = "localhost:/var/lib/firebird/3.0/data";
    /** marks the rows of this test: the database keeps those of other tests and earlier runs */
    final String RUN = "Т" + Long.toString(System.nanoTime(), 36).toUpperCase();
    final RemoteDbPatientManager patients = new RemoteDbPatientManager();
    final RemoteDbStudyManager studies = new RemoteDbStudyManager();

    /**
     * Each test gets a new session. This matters because the watchdog test ends with the remote
     * session closed and the util disconnected.
     */
    @BeforeEach
    void open() {
        RemoteDbHibernateUtil.setSettings(FB, "", "");
        RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        clearCaches();
    }

    /**
     * Also called inside tests after writes, so later reads rebuild diagnoses, addresses and staff
     * from the database.
     */
    void clearCaches() {
        ObjectsCacheSingleton.getInstance().getDiagnosisCache().clear();
        ObjectsCacheSingleton.getInstance().getMedAddressCache().clear();
        ObjectsCacheSingleton.getInstance().getMedPersonalCache().clear();
    }

    /**
     * Only the remote util is shut down here; the network util is shut down inside the watchdog
     * test that opens it.
     */
    @AfterAll
    static void close() {
        RemoteDbHibernateUtil.shutdown();
    }

    static Date day(int d, int h) {
        return new GregorianCalendar(2024, Calendar.MAY, d, h, 0).getTime();
    }

    /**
     * Three leads, ten samples: lead 0 is t*seed, lead 1 its negative, lead 2 is 1000 − t. With
     * seed 3, sample 9 is {27, −27, 991}, the row checked after reading back.
     */
    static ECGObject ecg(int type, int seed) throws Exception {
        ECGObject e = new ECGObject(type, day(1, 9), 3, 3, 1, 10, new byte[]{0, 1, 2}, 0);
        for (int t = 0; t < 10; t++) e.getEcgData().add(new int[]{t * seed, -t * seed, 1000 - t});
        return e;
    }

    /**
     * Every study has a type-0 main ECG with seed 3 and one type-1 additional ECG with seed 5, so
     * the ECG manager finds two ECGs per study.
     */
    StudyObject study(Date date, DecisionObject... decisions) throws Exception {
        StudyObject s = new StudyObject(date, null, null);
        s.setZAbbr(RUN);
        s.setMainECG(ecg(0, 3));
        s.getAdditionalECG().add(ecg(1, 5));
        s.getDecisions().addAll(List.of(decisions));
        return s;
    }

    PatientObject patient(String last, StudyObject... st) throws Exception {
        PatientObject p = new PatientObject("Иван", last + RUN, "Иванович", day(15, 0));
        p.setGender(1);
        p.getStudy().addAll(List.of(st));
        return p;
    }

    /**
     * Each decision holds one text line and the same expert and date; only the text differs.
     */
    static DecisionObject decision(String text) throws Exception {
        DecisionObject d = new DecisionObject(List.of(new DecisionTextObject(text, 1, 0, 0)), day(4, 13), 0, 0, 1);
        d.setExpert("Эксперт");
        return d;
    }

    /**
     * Exact match on the uppercased name plus RUN; exactly one patient must come back.
     */
    PatientObject readPatient(String last) throws Exception {
        List<PatientObject> read = patients.read(Map.of("lastName", "= '" + last.toUpperCase() + RUN + "'"), false);
        assertEquals(1, read.size());
        return read.get(0);
    }

    @Test
    void patientsWithStudiesAndEcgsAreWrittenReadCountedListedByDateAndDeleted() throws Exception {
        PatientObject first = patient("ПЕТРОВ", study(day(2, 10)), study(day(21, 10)));
        // The file is given a stored link rather than bytes, and reading back must return that
        // link unchanged.
        first.getStudy().get(0).getMainECG().getEcgFiles().add(new ECGFileObject("ecg.dat", 3L, "files/ecg.zip", 0));
        first.getStudy().get(0).setAbnormalities(new int[]{3, 7, 9});
        patients.write(first);
        patients.write(patient("СИДОРОВ", study(day(20, 10))));
        // deleted = 0 (not deleted) under another name and zAbbr: the filter on deleted must not let it into the counts below
        StudyObject other = study(day(22, 10));
        other.setZAbbr(RUN + "Д");
        other.setDeleted(0);
        PatientObject notOurs = patient("ДРУГОЙ", other);
        // The last name now starts with RUN instead of ending in it, so like '%…RUN' misses it,
        // and its zAbbr of RUN plus Д is not equal to RUN either.
        notOurs.setLastName(RUN + "ДРУГОЙ");
        notOurs.setDeleted(0);
        patients.write(notOurs);

        assertEquals(2, patients.read(Map.of("lastName", "like '%" + RUN + "'"), false).size());
        PatientObject petrov = readPatient("ПЕТРОВ");
        assertEquals(first.getId(), petrov.getId());
        // Studies can come back in any order, so the day-2 one is picked by comparing times in
        // milliseconds.
        StudyObject st = petrov.getStudy().stream().filter(s -> s.getInputDateTime().getTime() == day(2, 10).getTime()).findFirst().orElseThrow();
        assertArrayEquals(new int[]{27, -27, 991}, st.getMainECG().getEcgData().get(9));
        assertEquals(1, st.getAdditionalECG().get(0).getEcgType());
        assertEquals("files/ecg.zip", st.getMainECG().getEcgFiles().get(0).getFileLink());
        // The two ECGs are the main one and the additional one.
        assertEquals(2, new RemoteDbECGManager().read(Map.of("idStudy.id", "= " + st.getId())).size());
        assertArrayEquals(new int[]{3, 7, 9}, st.getAbnormalities());

        assertEquals(2, patients.getPatientsCount(Map.of("lastName", "like '%" + RUN + "'")));
        // Three studies carry RUN as zAbbr: ПЕТРОВ's two and СИДОРОВ's one; the other patient's
        // study is left out.
        assertEquals(3, studies.getStudyCount(Map.of("zAbbr", "= '" + RUN + "'")));
        // Only the day-2 study falls between day 1 and day 10; the day-20 and day-21 ones do not.
        assertEquals(List.of(st.getId()), patients.getStudiesIds(Map.of("lastName", "like '%" + RUN + "'"),
                Map.of("date", Map.of("afterDate", day(1, 0), "beforeDate", day(10, 0))), null));
        assertTrue(studies.getLastStudyId() >= studies.read(Map.of("zAbbr", "= '" + RUN + "'"), false).stream()
                .mapToLong(StudyObject::getId).max().orElseThrow()); // the generator gave the ids
        long lastPatientId = patients.getLastPatientId(); // reads the last id: adds no patient
        assertEquals(lastPatientId, patients.getLastPatientId());
        assertTrue(lastPatientId >= notOurs.getId());

        // Deleting one study leaves the patient with only the day-21 study.
        studies.delete(st);
        assertEquals(List.of(day(21, 10).getTime()), readPatient("ПЕТРОВ").getStudy().stream().map(s -> s.getInputDateTime().getTime()).toList());
        patients.delete(readPatient("ПЕТРОВ"));
        // After ПЕТРОВ is deleted, only СИДОРОВ is left, and with him one study, so the patient's
        // remaining study went too.
        assertEquals(1, patients.getPatientsCount(Map.of("lastName", "like '%" + RUN + "'")));
        assertEquals(1, studies.getStudyCount(Map.of("zAbbr", "= '" + RUN + "'")));
    }

    @Test
    void decisionsAreWrittenWithTheStudyReadChangedAndDeleted() throws Exception {
        patients.write(patient("РЕШЕНИЙ", study(day(4, 12), decision("Ритм синусовый"), decision("Без динамики"))));
        long studyId = readPatient("РЕШЕНИЙ").getStudy().get(0).getId();
        RemoteDbDecisionManager decisions = new RemoteDbDecisionManager();
        List<DecisionObject> read = decisions.read(Map.of("idStudy.id", "= " + studyId));
        // Sorted because the two decisions may come back in either order.
        assertEquals(List.of("Без динамики", "Ритм синусовый"), read.stream().map(d -> d.getDecision().get(0).getText()).sorted().toList());
        assertEquals("Эксперт", read.get(0).getExpert());

        DecisionObject changed = new DecisionObject(List.of(new DecisionTextObject("Ритм фибрилляции", 0, 1, 2)), day(5, 9), 0, 0, 2);
        // The new object takes an existing decision's id, so write updates that row. After one
        // delete a single decision remains, carrying the changed text.
        changed.setId(read.get(0).getId());
        decisions.write(changed);
        decisions.delete(read.get(1));
        List<DecisionObject> left = readPatient("РЕШЕНИЙ").getStudy().get(0).getDecisions();
        assertEquals(1, left.size());
        DecisionTextObject text = left.get(0).getDecision().get(0);
        // Text, style, alignment and row must all read back as written.
        assertEquals(List.of("Ритм фибрилляции", 0, 1, 2), List.of(text.getText(), text.getStyle(), text.getAlignment(), text.getRow()));
    }

    @Test
    void diagnosesAreWrittenReadJoinedToStudiesAndDeletedToTheFirst() throws Exception {
        RemoteDbDiagnosisManager diagnoses = new RemoteDbDiagnosisManager();
        DiagnosisObject group = new DiagnosisObject("Гр " + RUN, "Группа " + RUN), child = new DiagnosisObject("Д " + RUN, "Диагноз " + RUN);
        // Only the group is written, yet the child is later read as a study diagnosis, so writing
        // the parent also stores the child.
        group.getChildDiagnosis().add(child);
        diagnoses.write(group);
        diagnoses.closeSession(true);
        assertEquals(List.of("Группа " + RUN), diagnoses.read(Map.of("shortName", "= 'Гр " + RUN + "'"))
                .stream().map(DiagnosisObject::getName).toList());

        StudyObject s = study(day(6, 10));
        s.setDiagnosis1(group);
        s.setDiagnosis2(child);
        patients.write(patient("ДИАГНОЗОВ", s));
        StudyObject st = readPatient("ДИАГНОЗОВ").getStudy().get(0);
        assertEquals(List.of("Группа " + RUN, "Диагноз " + RUN), List.of(st.getDiagnosis1().getName(), st.getDiagnosis2().getName()));

        // Deleting the child must leave the study's second diagnosis at id 1, as the check below
        // requires; clearing the caches first forces that read from the database.
        diagnoses.delete(child);
        diagnoses.closeSession(true);
        clearCaches();
        st = readPatient("ДИАГНОЗОВ").getStudy().get(0);
        assertEquals(List.of("Группа " + RUN, 1L), List.of(st.getDiagnosis1().getName(), st.getDiagnosis2().getId()));
    }

    @Test
    void medicalAddressesAndStaffAreWrittenReadJoinedToStudiesAndDeleted() throws Exception {
        MedAddressObject clinic = new MedAddressObject("Больница " + RUN), dep = new MedAddressObject("Отделение " + RUN);
        clinic.setAddress("ул. Ленина, 1");
        dep.setParentAddress(clinic);
        // The parent and child links are set both ways, and writing the clinic alone stores the
        // department too, as the read below shows.
        clinic.getChildAddress().add(dep);
        RemoteDbMedAddressManager addresses = new RemoteDbMedAddressManager();
        addresses.write(clinic, true);
        MedPersonalObject doctor = new MedPersonalObject("Пётр", "Петрович", "Врачев " + RUN);
        // The doctor is tied to the department, and that link is checked by reading the doctor
        // back.
        doctor.setIdMedAddress(dep);
        RemoteDbPersonalManager staff = new RemoteDbPersonalManager();
        staff.write(doctor);
        staff.closeSession(true);
        clearCaches();
        assertEquals(List.of("Больница " + RUN, "Отделение " + RUN),
                addresses.read(Map.of("name", "like '%" + RUN + "'")).stream().map(MedAddressObject::getName).sorted().toList());
        assertEquals("Отделение " + RUN, staff.read(Map.of("lastName", "= 'Врачев " + RUN + "'")).get(0).getIdMedAddress().getName());

        StudyObject s = study(day(7, 10));
        s.setMedAddress(dep);
        s.setFromDoctor(doctor);
        patients.write(patient("АДРЕСОВ", s));
        clearCaches();
        StudyObject st = readPatient("АДРЕСОВ").getStudy().get(0);
        assertEquals("Врачев " + RUN, st.getFromDoctor().getLastName());
        // The study holds the department, and the street is on its parent, the clinic.
        assertEquals("ул. Ленина, 1", st.getMedAddress().getParentAddress().getAddress());

        // Staff go first, then the clinic with true. Afterwards no address of this run remains,
        // and the study reads back with neither address nor referring doctor.
        staff.delete(doctor);
        staff.closeSession(true);
        addresses.delete(clinic, true);
        clearCaches();
        assertTrue(addresses.read(Map.of("name", "like '%" + RUN + "'")).isEmpty());
        st = readPatient("АДРЕСОВ").getStudy().get(0);
        assertNull(st.getMedAddress());
        assertNull(st.getFromDoctor());
    }

    @Test
    void studiesAreFoundByTheirServerIds() throws Exception {
        patients.write(patient("СЕРВЕРОВ", study(day(8, 10))));
        PatientObject p = readPatient("СЕРВЕРОВ");
        // A ServerStudyIdEntity row is saved through a separate session. It links the study,
        // loaded by int id, to the number patient id + 7000 and a source string;
        // getStudyByServerId must find the study from that same pair.
        Session s = RemoteDbHibernateUtil.getSessionFactory().openSession();
        s.beginTransaction();
        s.save(new ServerStudyIdEntity(s.load(com.welvono.model.remotedb.entities.StudyEntity.class, p.getStudy().get(0).getId().intValue()),
                BigInteger.valueOf(p.getId() + 7000), "srv-" + RUN));
        s.getTransaction().commit();
        s.close();
        assertEquals(p.getStudy().get(0).getId(), studies.getStudyByServerId(p.getId() + 7000, "srv-" + RUN).getId());
    }

    @Test
    @Timeout(value = 90, threadMode = Timeout.ThreadMode.SEPARATE_THREAD) // a query left running fails the test
    void theWatchdogEndsAQueryOfOver20sOnTheRemoteArchiveAndLeavesTheNetworkOneOpen() throws Exception {
        // The network util is configured and its singleton gets an open session, so the test can
        // check the watchdog leaves it alone.
        NetDbHibernateUtil.setSettings(FB, "", "");
        Session network = NetDbHibernateUtil.getSessionFactory().openSession();
        NetDbSessionSingleton.getInstance().setSession(network);
        Session remote = RemoteDbSessionSingleton.getInstance().getSession();
        // 254^5 rows: runs for hours unless cancelled
        assertThrows(PersistenceException.class, () -> RemoteDbHibernateUtil.readWithTimeout(Long.class,
                remote.createNativeQuery("select count(*) from rdb$types a, rdb$types b, rdb$types c, rdb$types d, rdb$types e")));
        // Clears any interrupt flag the cancelled query left on this thread, so the blocking
        // invokeAndWait below is not cut short.
        Thread.interrupted();
        javax.swing.SwingUtilities.invokeAndWait(() -> { }); // the watchdog (on the event thread) has finished
        assertFalse(remote.isOpen());
        assertFalse(RemoteDbHibernateUtil.isConnected());
        assertTrue(network.isOpen());
        // The network util is shut down here, since the @AfterAll method closes only the remote
        // one.
        NetDbHibernateUtil.shutdown();
    }
}
