/*
 * Integration tests write patients with studies, ECGs, decisions, diagnoses, medical addresses and
 * staff through the NetDb managers into a shared Firebird archive, then read them back and check
 * counts, date filters and ids. Setup runs once. It builds a local archive file in a temporary
 * folder with its default diagnoses, points the local session singleton at that file and gives the
 * network util its server path, so the local archive exists before any study is read. JUnit makes
 * a new instance for each test method by default, so each test gets its own RUN suffix and filters
 * every query by it. Teardown shuts down both the network and the local Hibernate utils.
 */
package com.welvono.model.networkdb;

import static org.junit.jupiter.api.Assertions.*;

import com.welvono.common.model.objects.*;
import com.welvono.model.m25db.managers.M25DiagnosisManager;
import com.welvono.model.m25db.utils.M25HibernateUtil;
import com.welvono.model.m25db.utils.M25SessionSingleton;
import com.welvono.model.networkdb.entities.*;
import com.welvono.model.networkdb.managers.*;
import com.welvono.model.networkdb.utils.NetDbHibernateUtil;

import java.nio.file.Path;
import java.util.*;
import java.util.zip.ZipFile;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/**
 * The network archive (networkdb) on the Firebird server that .ci/run starts and fills with the schema
 * (stubs/firebird/setup.sh), through the NetDb managers. Runs in the working folder: the ECG file export writes there.
 */
@Tag("workdir")
class NetDbArchiveTest {
    /**
     * Server host and database folder for NetDbHibernateUtil.setSettings, which gets two empty
     * strings with it; the server must be up with the schema in place before any test runs.
     */
    static final String FB = "localhost:/var/lib/firebird/3.0/data";
    /** marks the rows of this test: the database keeps those of other tests and earlier runs */
    final String RUN = "Т" + Long.toString(System.nanoTime(), 36).toUpperCase();
    /**
     * These are instance fields, so each test method gets fresh managers along with its own RUN.
     */
    final NetDbPatientManager patients = new NetDbPatientManager();
    final NetDbStudyManager studies = new NetDbStudyManager();

    @BeforeAll
    static void open(@TempDir Path dir) throws Exception {
        // the local archive with its default diagnoses: studies read in journal mode take diagnosis 1 from it
        String db = dir.resolve("m25.db").toString();
        // A separate export session factory creates the file and stores the default diagnoses in
        // one committed transaction. Try-with-resources closes that factory before the main
        // factory opens the same path below.
        try (SessionFactory f = M25HibernateUtil.getExportSessionFactory(db); Session s = f.openSession()) {
            s.beginTransaction();
            M25DiagnosisManager.recoverDefaultDiagnosis(s);
            s.getTransaction().commit();
        }
        // setDBPath comes before getSessionFactory, so the session opened next works on the file
        // just prepared.
        M25HibernateUtil.setDBPath(db);
        M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        NetDbHibernateUtil.setSettings(FB, "", "");
    }

    @AfterAll
    static void close() {
        // Both archives close only after the last test; JUnit removes the temporary folder after
        // that.
        NetDbHibernateUtil.shutdown();
        M25HibernateUtil.shutdown();
    }

    /**
     * Builds a local-time Date in a fixed month and year, at day d, hour h and minute 0. For
     * example, day(4, 13) is the 4th at 13:00, the value the decision test expects back.
     */
    static Date day(int d, int h) {
        return new GregorianCalendar(2024, Calendar.MAY, d, h, 0).getTime();
    }

    /** 12 leads, 1 s at 20 Hz; leads III and aVL follow from I, II, aVR and aVF as the packed format stores them */
    static ECGObject ecg(int type, int seed) throws Exception {
        ECGObject e = new ECGObject(type, day(1, 9), 12, 3, 1, 20, new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, 0);
        List<int[]> data = new ArrayList<>();
        for (int t = 0; t < 20; t++) {
            int[] v = new int[12];
            // Sample t of lead l is ((t*(l+seed)*37) mod 200 − 100)*10. Values therefore lie
            // between −1000 and 990 in steps of 10, and sample 0 is 0 on every lead. With seed 1,
            // t = 1 and l = 0: 37 − 100 = −63, times 10 gives −630.
            for (int l = 0; l < 12; l++) v[l] = t == 0 ? 0 : ((t * (l + seed) * 37) % 200 - 100) * 10; // steps under 255
            // Indexes 2 and 4 are overwritten after the inner loop, so every row obeys the
            // relations the packed format relies on; otherwise the element-wise comparison after
            // reading back could not hold for those leads.
            v[2] = v[1] - v[0];
            v[4] = -v[3] - v[5];
            data.add(v);
        }
        e.setEcgData(data);
        return e;
    }

    /**
     * Puts RUN into zAbbr, which the study counts filter on; any further ECGs are added as
     * additional ones.
     */
    StudyObject study(Date date, ECGObject main, ECGObject... more) throws Exception {
        StudyObject s = new StudyObject(date, null, null);
        s.setZAbbr(RUN);
        s.setMainECG(main);
        s.getAdditionalECG().addAll(List.of(more));
        return s;
    }

    /**
     * Appends RUN to the last name, which every patient query matches with like '%…RUN' or with
     * equality.
     */
    PatientObject patient(String last, StudyObject... st) throws Exception {
        PatientObject p = new PatientObject("Иван", last + RUN, "Иванович", day(15, 0));
        p.setGender(1);
        p.getStudy().addAll(List.of(st));
        return p;
    }

    /**
     * The filter value is the comparison text, such as "= 42". The assertion fails unless exactly
     * one study comes back.
     */
    StudyObject readStudy(long id) throws Exception {
        List<StudyObject> read = studies.read(Map.of("id", "= " + id), false);
        assertEquals(1, read.size());
        return read.get(0);
    }

    @Test
    void patientsWithStudiesAndEcgsAreWrittenReadCountedAndListedByDate() throws Exception {
        ECGObject main = ecg(0, 1);
        PatientObject first = patient("ПЕТРОВ", study(day(2, 10), main, ecg(25, 1)));
        patients.write(first);
        patients.write(patient("СИДОРОВ", study(day(20, 10), ecg(0, 3))));

        // The FAM pattern ends in RUN, so only this test's two patients match; sorting the names
        // makes the check independent of read order.
        List<PatientObject> read = patients.read(Map.of("FAM", "like '%" + RUN + "'"), false);
        assertEquals(List.of("ПЕТРОВ" + RUN, "СИДОРОВ" + RUN), read.stream().map(PatientObject::getLastName).sorted().toList());
        PatientObject petrov = read.stream().filter(p -> p.getLastName().startsWith("ПЕТРОВ")).findFirst().orElseThrow();
        assertEquals(first.getIdServerArchive(), petrov.getIdServerArchive());
        // one study, though both of its ECGs are of the main kinds (the same samples: either is the main one)
        assertEquals(1, petrov.getStudy().size());
        StudyObject st = petrov.getStudy().get(0);
        // Diagnosis 1 was never set on the study; its name comes from the defaults stored in the
        // local archive during setup.
        assertEquals("Обследование", st.getDiagnosis1().getName());
        for (int t = 0; t < 20; t++) assertArrayEquals(main.getEcgData().get(t), st.getMainECG().getEcgData().get(t));

        // The count filters use field names (lastName, zAbbr), while read above uses the column
        // name FAM.
        assertEquals(2, patients.getPatientsCount(Map.of("lastName", "like '%" + RUN + "'")));
        assertEquals(2, studies.getStudyCount(Map.of("zAbbr", "= '" + RUN + "'")));
        assertEquals(2, studies.read(Map.of("zAbbr", "= '" + RUN + "'"), false).size());
        // The second map narrows by date. ПЕТРОВ's study on day 2 lies between day 1 and day 10,
        // but СИДОРОВ's on day 20 does not, so exactly one id is expected.
        List<Long> inMay1to10 = patients.getStudiesIds(Map.of("FAM", "like '%" + RUN + "'"),
                Map.of("date", Map.of("afterDate", day(1, 0), "beforeDate", day(10, 0))), null);
        assertEquals(List.of(st.getId()), inMay1to10);
        assertTrue(studies.getLastStudyId() > st.getId()); // the generator gave the ids: СИДОРОВ's study came later
        // The assertion uses at least rather than equal, since СИДОРОВ was written later and the
        // database keeps other rows.
        assertTrue(patients.getLastPatientId() >= petrov.getId());
    }

    @Test
    void ecgFilesAreExportedIntoAZipOfTheStudy() throws Exception {
        ECGObject main = ecg(0, 4);
        for (int[] v : main.getEcgData()) { // the first sample is 500, not 0: the packed samples start from 0
            for (int l = 0; l < 12; l++) v[l] += 500;
            v[2] = v[1] - v[0];
            v[4] = -v[3] - v[5];
        }
        // A three-byte file is attached to the main ECG. After the round trip it must come back as
        // one file whose link is a zip holding an entry of that name.
        main.getEcgFiles().add(new ECGFileObject("ECGDATA.DAT", 3L, new byte[]{7, 8, 9}));
        PatientObject p = patient("ФАЙЛОВ", study(day(3, 11), main));
        patients.write(p);
        StudyObject st = patients.read(Map.of("FAM", "= '" + p.getLastName().toUpperCase() + "'"), false).get(0).getStudy().get(0);
        for (int t = 0; t < 20; t++) assertArrayEquals(main.getEcgData().get(t), st.getMainECG().getEcgData().get(t));
        List<ECGFileObject> files = st.getMainECG().getEcgFiles();
        assertEquals(1, files.size());
        assertEquals(0, files.get(0).getFileType());
        Path zip = Path.of(files.get(0).getFileLink());
        // The zip name starts with the study id, the ECG id and the ECG's time as day, month,
        // year, hour, minute and second. That time is the day(1, 9) set in ecg(), hence the fixed
        // digits.
        assertTrue(zip.getFileName().toString().startsWith(st.getId() + "_" + st.getMainECG().getId() + "_01052024090000"), zip.toString());
        try (ZipFile z = new ZipFile(zip.toFile())) {
            // The entry's bytes must equal the three bytes attached before the write.
            assertArrayEquals(new byte[]{7, 8, 9}, z.getInputStream(z.getEntry("ECGDATA.DAT")).readAllBytes());
        }
    }

    @Test
    void decisionsAreWrittenWithTheStudyReadBackAndDeleted() throws Exception {
        StudyObject s = study(day(4, 12), ecg(0, 5));
        DecisionObject d = new DecisionObject(List.of(new DecisionTextObject("Ритм синусовый", 1, 0, 0),
                new DecisionTextObject("ЧСС 70", 0, 0, 1)), day(4, 13), 0, 0, 1);
        // The expert name and id are set after construction and must survive the round trip
        // unchanged.
        d.setExpert("Иванов И.И.");
        d.setExpertId("17");
        s.getDecisions().add(d);
        s.getDecisions().add(new DecisionObject(List.of(new DecisionTextObject("Без динамики", 0, 0, 0)), day(5, 9), 0, 0, 2));
        PatientObject p = patient("РЕШЕНИЙ", s);
        patients.write(p);
        StudyObject st = patients.read(Map.of("FAM", "= '" + p.getLastName().toUpperCase() + "'"), false).get(0).getStudy().get(0);

        List<DecisionObject> read = st.getDecisions();
        assertEquals(2, read.size());
        // Index 0 is taken as the first decision added, so the check depends on read keeping that
        // order.
        assertEquals("Иванов И.И.", read.get(0).getExpert());
        assertEquals("17", read.get(0).getExpertId());
        assertEquals(day(4, 13), read.get(0).getDecisionDate()); // 13:00, not 01:00
        assertEquals(List.of("Ритм синусовый", "ЧСС 70"), read.get(0).getDecision().stream().map(DecisionTextObject::getText).toList());
        assertEquals("Без динамики", read.get(1).getDecision().get(0).getText());

        // the decisions of a study are its DECISION column: deleting one (by the study's id) clears them
        read.get(0).setId(st.getId());
        new NetDbDecisionManager().delete(read.get(0));
        // Re-reading by id shows both decisions gone, not only the one passed to delete.
        assertTrue(readStudy(st.getId()).getDecisions().isEmpty());
    }

    @Test
    void diagnosesAreReadAndNamedInTheStudies() throws Exception {
        // The diagnoses go straight into the table through native SQL. Firebird's update or insert
        // matches on the primary key, so a rerun overwrites ids 21, 22 and 24 with the new RUN
        // name instead of failing on duplicates.
        try (Session s = NetDbHibernateUtil.getSessionFactory().openSession()) {
            s.beginTransaction();
            for (int id : new int[]{21, 22, 24})
                s.createNativeQuery("update or insert into DIAGNOSIS (ID, NAME) values (?, ?)")
                        .setParameter(1, id).setParameter(2, "Диагноз " + id + " " + RUN).executeUpdate();
            s.getTransaction().commit();
        }
        // Only names ending in this RUN match, so exactly these three ids come back even though
        // earlier runs used the same ids.
        List<DiagnosisObject> read = new NetDbDiagnosisManager().read(Map.of("name", "like '%" + RUN + "'"));
        assertEquals(List.of(21L, 22L, 24L), read.stream().map(DiagnosisObject::getId).sorted().toList());

        StudyObject s = study(day(6, 10), ecg(0, 6));
        s.setDiagnosis1(read.stream().filter(d -> d.getId() == 22).findFirst().orElseThrow());
        PatientObject p = patient("ДИАГНОЗОВ", s);
        patients.write(p);
        StudyObject st = patients.read(Map.of("FAM", "= '" + p.getLastName().toUpperCase() + "'"), false).get(0).getStudy().get(0);
        assertEquals("Диагноз 22 " + RUN, st.getDiagnosis1().getName());
        // Diagnosis 2 was left unset and reads back under the default name.
        assertEquals("Обследование", st.getDiagnosis2().getName());
    }

    @Test
    void medicalAddressesAndStaffAreWrittenReadAndJoinedToStudies() throws Exception {
        MedAddressObject clinic = new MedAddressObject("Больница " + RUN), dep = new MedAddressObject("Отделение " + RUN),
                area = new MedAddressObject("Участок " + RUN);
        clinic.setAddress("ул. Ленина, 1");
        clinic.setPhoneNum("123-45-67");
        dep.setParentAddress(clinic);
        area.setParentAddress(dep);
        NetDbMedAddressManager addresses = new NetDbMedAddressManager();
        // Each address gets its paired entity class just before its write. Going clinic,
        // department, area writes every parent before its child.
        for (Object[] a : new Object[][]{{clinic, ClinicEntity.class}, {dep, DepartmentEntity.class}, {area, AreaEntity.class}}) {
            ((MedAddressObject) a[0]).setEntityClass((Class<?>) a[1]);
            addresses.write((MedAddressObject) a[0], true);
        }
        MedPersonalObject doctor = new MedPersonalObject(" ", " ", "Врачев " + RUN), consultant = new MedPersonalObject(" ", " ", "Консультантов " + RUN);
        doctor.setEntityClass(DoctorEntity.class);
        consultant.setEntityClass(ConsultantEntity.class);
        NetDbMedPersonalManager staff = new NetDbMedPersonalManager();
        staff.write(doctor);
        staff.write(consultant);
        // The staff manager's session is closed after both writes, before anything is read back.
        staff.closeSession(true);

        // Clearing both caches means the objects just written cannot be handed back from memory by
        // the reads below.
        ObjectsCacheSingleton.getInstance().getMedAddressCache().clear();
        ObjectsCacheSingleton.getInstance().getMedPersonalCache().clear();
        assertEquals(List.of("Больница " + RUN, "Отделение " + RUN, "Участок " + RUN),
                addresses.read(Map.of("name", "like '%" + RUN + "'")).stream().map(MedAddressObject::getName).sorted().toList());
        List<MedPersonalObject> people = staff.read(Map.of("name", "like '%" + RUN + "'"));
        // There is no sorting here, so the expected consultant-then-doctor order is the order read
        // returns.
        assertEquals(List.of(ConsultantEntity.class, DoctorEntity.class), people.stream().map(MedPersonalObject::getEntityClass).toList());

        StudyObject s = study(day(7, 10), ecg(0, 7));
        s.setMedAddress(area);
        s.setFromDoctor(doctor);
        PatientObject p = patient("АДРЕСОВ", s);
        patients.write(p);
        // The address cache is cleared again, so the study's address is rebuilt from the database.
        ObjectsCacheSingleton.getInstance().getMedAddressCache().clear();
        StudyObject st = patients.read(Map.of("FAM", "= '" + p.getLastName().toUpperCase() + "'"), false).get(0).getStudy().get(0);
        assertEquals("Врачев " + RUN, st.getFromDoctor().getLastName());
        // The study's address comes back as the top clinic, which carries the street. The area it
        // was given sits two levels down, under the department.
        MedAddressObject c = st.getMedAddress();
        assertEquals("ул. Ленина, 1", c.getAddress());
        assertEquals("Участок " + RUN, c.getChildAddress().get(0).getChildAddress().get(0).getName());
        // of two studies in the area, the one of 20 May stays out of those read in 1-10 May there
        StudyObject early = study(day(8, 10), ecg(0, 8)), later = study(day(20, 10), ecg(0, 8));
        early.setMedAddress(area);
        later.setMedAddress(area);
        PatientObject two = patient("УЧАСТКОВ", early, later);
        patients.write(two);
        // Address ids are passed as ints, hence intValue() on the Long id. The date map then keeps
        // only studies from day 1 to day 10.
        List<StudyObject> inArea = patients.read(Map.of("FAM", "= '" + two.getLastName().toUpperCase() + "'"),
                Map.of("medAddress", Map.of("idMedAddressList", List.of(area.getId().intValue())),
                        "date", Map.of("afterDate", day(1, 0), "beforeDate", day(10, 0))), false).get(0).getStudy();
        assertEquals(List.of(day(8, 10)), inArea.stream().map(StudyObject::getInputDateTime).toList());
        // An empty second string is enough for getPatientByServerId to find the АДРЕСОВ patient by
        // the server archive id it was written with.
        assertEquals(p.getIdServerArchive(), patients.getPatientByServerId(p.getIdServerArchive(), "").getIdServerArchive());
    }
}
