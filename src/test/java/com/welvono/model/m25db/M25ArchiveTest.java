/*
 * Checks the local archive on a new SQLite file for each test, through the M25 patient, study,
 * ECG, diagnosis, address and staff managers. Setup clears the object caches and creates the file
 * with the export session factory, seeding the default diagnoses. It then loads the properties,
 * points the archive path at the file, and puts an open session into M25SessionSingleton; the
 * managers below use that session. Teardown shuts Hibernate down. Filters are maps from a property
 * name to condition text, and study filters passed to patients.read and getStudiesIds are nested
 * maps keyed by filter kind. The tests cover writing, filtering, counting and deleting patients
 * and studies, round trips of ECG samples, decisions and server ids, the diagnosis and address
 * trees, schema validation, and refusing writes while free space is critical.
 */
package com.welvono.model.m25db;

import static org.junit.jupiter.api.Assertions.*;

import com.welvono.common.model.objects.*;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.m25db.managers.*;
import com.welvono.model.m25db.utils.M25HibernateUtil;
import com.welvono.model.m25db.utils.M25SessionSingleton;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.tool.schema.spi.SchemaManagementException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The local archive (m25db) on a fresh SQLite file, through the M25 managers. */
class M25ArchiveTest {
    @TempDir Path dir;
    /**
     * Path of the archive file; the free-space test moves this file away and back.
     */
    Path db;
    final M25PatientManager patients = new M25PatientManager();
    final M25StudyManager studies = new M25StudyManager();

    /** A new archive seeded with the default diagnoses, then opened in the order the code expects. */
    @BeforeEach
    void open() throws Exception {
        // ids start again in every new archive
        ObjectsCacheSingleton.getInstance().getDiagnosisCache().clear();
        // Address and staff caches are cleared as well, for the same reason as the diagnosis
        // cache.
        ObjectsCacheSingleton.getInstance().getMedAddressCache().clear();
        ObjectsCacheSingleton.getInstance().getMedPersonalCache().clear();
        db = dir.resolve("archive.db");
        // The export factory builds the schema in the new file; the seed is committed and that
        // factory closed before the main factory opens the file.
        try (SessionFactory f = M25HibernateUtil.getExportSessionFactory(db.toString()); Session s = f.openSession()) {
            s.beginTransaction();
            M25DiagnosisManager.recoverDefaultDiagnosis(s);
            s.getTransaction().commit();
        }
        try {
            // loadProperties throws FileNotFoundException when the working folder has no settings
            // file; it is ignored because the path is set right after.
            M25HibernateUtil.loadProperties();
        } catch (FileNotFoundException noArchiveInTheWorkingFolder) {
        }
        assertEquals("m25.db", M25HibernateUtil.getDbPath()); // db.local
        // Set after loadProperties so that this path wins over the one just loaded.
        M25HibernateUtil.setDBPath(db.toString());
        // The managers take their session from this singleton, so it has to be set before any of
        // them is used.
        M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
    }

    @AfterEach
    void close() {
        M25HibernateUtil.shutdown();
    }

    static Date day(int y, int m, int d) {
        // The month is moved from 1-based to Calendar's 0-based form at 10:00, so day(2021, 1, 1)
        // is 1 January 2021 10:00, strictly inside any day-long range.
        return new GregorianCalendar(y, m - 1, d, 10, 0).getTime();
    }

    /**
     * Only the last name varies; first name, middle name and birth date are fixed.
     */
    static PatientObject patient(String last, StudyObject... st) throws Exception {
        PatientObject p = new PatientObject("Иван", last, "Иванович", day(1960, 3, 15));
        p.getStudy().addAll(List.of(st));
        return p;
    }

    /**
     * z lists the abnormality codes of the study.
     */
    static StudyObject study(Date date, int... z) throws Exception {
        StudyObject s = new StudyObject(date, null, null);
        s.setAbnormalities(z);
        return s;
    }

    /**
     * Sorted, so that the result can be compared without depending on read order.
     */
    static List<String> names(List<PatientObject> list) {
        return list.stream().map(PatientObject::getLastName).sorted().toList();
    }

    @Test
    void newArchiveHasDefaultDiagnosesAndSetEmptyDbBacksUpAndStartsAgain() throws Exception {
        // Ids 1 to 23 are the seeded defaults, and the first of them is Обследование.
        List<DiagnosisObject> seeded = new M25DiagnosisManager().read(Map.of("id", "<= 23"));
        assertEquals(23, seeded.size());
        assertEquals("Обследование", seeded.get(0).getName());
        patients.write(patient("IVANOV", study(day(2021, 1, 1))));

        // setEmptyDb returns a factory for a new archive; the old file is kept as the only file in
        // backups.
        SessionFactory empty = M25HibernateUtil.setEmptyDb();
        try (Session s = empty.openSession()) {
            s.beginTransaction();
            M25DiagnosisManager.recoverDefaultDiagnosis(s);
            s.getTransaction().commit();
        }
        // The managers are moved to a session on the new archive before it is counted.
        M25SessionSingleton.getInstance().setSession(empty.openSession());
        assertEquals(1, Files.list(dir.resolve("backups")).count());
        assertEquals(0, patients.getPatientsCount(Map.of()));
        assertEquals(23, new M25DiagnosisManager().read(Map.of("id", "> 0")).size());

        // the new archive keeps its rows when the program is closed and opened again
        patients.write(patient("PETROV"));
        // Shutting down and opening the factory again reaches the same new file: only the patient
        // written after the reset is there.
        M25HibernateUtil.shutdown();
        M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        assertEquals(List.of("PETROV"), names(patients.read(Map.of("id", "> 0"), false)));
    }

    @Test
    void patientsWithStudiesAreWrittenFilteredCountedAndDeletedWithTheirStudies() throws Exception {
        // Three patients with 2, 1 and 1 studies make 4 studies; the 2020 study carries
        // abnormality 3.
        PatientObject ivanov = patient("IVANOV", study(day(2020, 1, 10), 3), study(day(2021, 5, 1)));
        patients.write(ivanov);
        PatientObject petrov = patient("PETROV", study(day(2021, 6, 1), 3, 5));
        patients.write(petrov);
        patients.write(patient("SIDOROV", study(day(2022, 2, 2))));
        assertNotNull(ivanov.getStudy().get(1).getId());

        assertEquals(List.of("IVANOV"), names(patients.read(Map.of("lastName", "= 'IVANOV'"), false)));
        assertEquals(1, patients.getPatientsCount(Map.of("lastName", "like 'S%'")));
        assertEquals(4, studies.getStudyCount(Map.of()));
        // Bounds are epoch milliseconds; the studies of 2021-05-01 and 2021-06-01 fall between
        // them, while those of 2020 and 2022 do not, which gives 2.
        assertEquals(2, studies.read(Map.of("inputDateTime",
                "between " + day(2021, 1, 1).getTime() + " and " + day(2022, 1, 1).getTime()), false).size());

        // study filters: only the studies of 2021 are loaded with their patients
        Map<String, Map<String, Object>> in2021 = Map.of("date",
                Map.of("afterDate", day(2021, 1, 1), "beforeDate", day(2021, 12, 31)));
        // Every patient is returned, including one with no study in 2021, which shows up with 0
        // studies.
        Map<String, Integer> perPatient = new TreeMap<>();
        for (PatientObject p : patients.read(Map.of("id", "> 0"), in2021, false))
            perPatient.put(p.getLastName(), p.getStudy().size());
        assertEquals(Map.of("IVANOV", 1, "PETROV", 1, "SIDOROV", 0), perPatient);
        // A zList of [3] with last names like 'I%' matches only the 2020 study; a zList of [7]
        // matches nothing.
        assertEquals(List.of(ivanov.getStudy().get(0).getId()),
                patients.getStudiesIds(Map.of("lastName", "like 'I%'"), Map.of("z", Map.of("zList", List.of(3))), null));
        assertEquals(List.of(), patients.getStudiesIds(Map.of("lastName", "like 'I%'"), Map.of("z", Map.of("zList", List.of(7))), null));

        // the next-id probes leave no blank row behind
        assertEquals(3, patients.getLastPatientId());
        // The last ids, 3 and 4, equal the row counts checked next.
        assertEquals(4, studies.getLastStudyId());
        assertEquals(3, patients.getPatientsCount(Map.of()));
        assertEquals(4, studies.read(Map.of("id", "> 0"), false).size());
        // an empty filter reads every row
        assertEquals(4, studies.read(Map.of(), false).size());
        assertEquals(List.of("IVANOV", "PETROV", "SIDOROV"), names(patients.read(Map.of(), false)));

        // abnormalities come back in the order they were set; a shorter list leaves none of the old ones
        Map<String, String> ofPetrov = Map.of("id", "= " + petrov.getStudy().get(0).getId());
        // Reads back the study of the second patient, which was written with abnormalities 3 and
        // 5.
        StudyObject z = studies.read(ofPetrov, false).get(0);
        assertArrayEquals(new int[]{3, 5}, z.getAbnormalities());
        z.setAbnormalities(new int[]{7});
        // Writing a shorter array replaces the whole list, so only 7 is read back.
        studies.write(z);
        assertArrayEquals(new int[]{7}, studies.read(ofPetrov, false).get(0).getAbnormalities());

        // Deleting the first patient also removes its two studies: 4 − 2 = 2 remain.
        patients.delete(ivanov);
        assertEquals(List.of("PETROV", "SIDOROV"), names(patients.read(Map.of("id", "> 0"), false)));
        assertEquals(2, studies.getStudyCount(Map.of()));

        // a study marked deleted is read only when deleted rows are asked for
        z.setDeleted(1);
        // With deleted set to 1, the plain read returns nothing, and only the call whose last flag
        // is true returns the row.
        studies.write(z);
        assertEquals(List.of(), studies.read(ofPetrov, false, true, false));
        assertEquals(1, studies.read(ofPetrov, false, true, true).size());
    }

    @Test
    void ecgSamplesDecisionsAndServerIdsRoundTrip() throws Exception {
        StudyObject st = study(day(2023, 4, 5));
        ECGObject ecg = new ECGObject(0, day(2023, 4, 5), 2, 1, 10, 500, new byte[]{1, 2}, 0);
        // The samples include 32767 and −32768, the ends of the 16-bit range, which are read back
        // unchanged below.
        ecg.setEcgData(new ArrayList<>(List.of(new int[]{1, -2}, new int[]{32767, -32768}, new int[]{0, 300})));
        st.setMainECG(ecg);
        // Built with first argument 1, unlike 0 for the main ECG; the "ecgType = 1" filter below
        // finds this one.
        ECGObject rhythm = new ECGObject(1, day(2023, 4, 5), 1, 1, 60, 250, new byte[]{1}, 0);
        rhythm.setEcgData(new ArrayList<>(List.of(new int[]{5}, new int[]{-5})));
        st.getAdditionalECG().add(rhythm);
        DecisionObject decision = new DecisionObject(List.of(new DecisionTextObject("Ритм синусовый", 1, 0, 0),
                new DecisionTextObject("ЧСС 72", 0, 1, 1)), day(2023, 4, 6), 1, 0, 1);
        decision.setHr(72);
        st.getDecisions().add(decision);
        // Server ids tie the study (9001) and the patient (501) to server srvA.
        st.getServerIds().add(new StudyServerIdObject(9001, "srvA"));
        PatientObject p = patient("KOZLOV", st);
        p.getServerIds().add(new ServerIdObject(501, "srvA"));
        patients.write(p);
        patients.write(patient("ORLOV", study(day(2023, 4, 5))));

        // A lookup needs both the id and the server name; the same id on srvB gives null.
        PatientObject back = patients.getPatientByServerId(501, "srvA");
        assertEquals("KOZLOV", back.getLastName());
        assertNull(patients.getPatientByServerId(501, "srvB"));
        StudyObject s = back.getStudy().get(0);
        assertArrayEquals(new int[]{32767, -32768}, s.getMainECG().getEcgData().get(1));
        assertArrayEquals(new int[]{-5}, s.getAdditionalECG().get(0).getEcgData().get(1));
        DecisionObject d = s.getDecisions().get(0);
        assertEquals(72, d.getHr());
        assertEquals(List.of("Ритм синусовый", "ЧСС 72"), d.getDecision().stream().map(DecisionTextObject::getText).toList());
        assertEquals(1, d.getDecision().get(1).getAlignment());
        ECGObject rhythmBack = new M25ECGManager().read(Map.of("ecgType", "= 1")).get(0);
        assertEquals(List.of(1, 250), List.of(rhythmBack.getLeadsCount(), rhythmBack.getFrequency()));

        assertEquals(st.getId(), studies.getStudyByServerId(9001, "srvA").getId());
        assertNull(studies.getStudyByServerId(9001, "srvB"));
        // A server id row for srvB is written on its own through the study manager and is linked
        // by idStudy.
        StudyServerIdObject sent = new StudyServerIdObject(77, "srvB");
        sent.setIdStudy(st.getId());
        sent.setStatus("sent");
        studies.write(sent);
        List<StudyServerIdObject> onB = studies.read(Map.of("serverId", "= 'srvB'"));
        assertEquals(1, onB.size());
        assertEquals(List.of(st.getId(), "sent"), List.of(onB.get(0).getIdStudy(), onB.get(0).getStatus()));
    }

    @Test
    void diagnosisTreeIsWrittenReadAndADeletedDiagnosisFallsBackToTheDefault() throws Exception {
        M25DiagnosisManager diagnoses = new M25DiagnosisManager();
        DiagnosisObject parent = new DiagnosisObject("Кардио", "Кардиология");
        DiagnosisObject child = new DiagnosisObject("ИБС-Х", "ИБС хроническая");
        child.setParentDiagnosis(parent);
        parent.getChildDiagnosis().add(child);
        diagnoses.write(parent);
        diagnoses.closeSession(true);
        // New ids continue after the 23 seeded diagnoses: the parent gets 24 and the child 25.
        assertEquals(List.of(24L, 25L), List.of(parent.getId(), child.getId()));

        DiagnosisObject readChild = diagnoses.read(Map.of("name", "= 'ИБС хроническая'")).get(0);
        assertEquals("Кардиология", readChild.getParentDiagnosis().getName());
        // The parent read back lists exactly the child read earlier.
        assertEquals(List.of(readChild), diagnoses.read(Map.of("name", "= 'Кардиология'")).get(0).getChildDiagnosis());
        StudyObject st = new StudyObject(day(2023, 1, 1), readChild, null);
        patients.write(patient("PAVLOV", st));

        // The study below refers to the child diagnosis, which is then deleted.
        diagnoses.delete(readChild);
        diagnoses.closeSession(true);
        // Only the parent, 24, is left above the seeded ids.
        assertEquals(List.of(24L), diagnoses.read(Map.of("id", "> 23")).stream().map(DiagnosisObject::getId).toList());
        // The study's first diagnosis falls back to id 1, the first default.
        assertEquals(1L, studies.read(Map.of("id", "= " + st.getId()), false).get(0).getDiagnosis1().getId());
    }

    @Test
    void addressesAndStaffFilterStudiesAndAnAddressDeleteUnlinksThem() throws Exception {
        M25MedAddressManager addresses = new M25MedAddressManager();
        M25MedPersonalManager staff = new M25MedPersonalManager();
        MedAddressObject clinic = new MedAddressObject("Поликлиника 1");
        MedAddressObject ward = new MedAddressObject("Отделение 2");
        ward.setParentAddress(clinic);
        clinic.getChildAddress().add(ward);
        // Writing the clinic with true also writes its ward, whose id is used below.
        addresses.write(clinic, true);
        MedPersonalObject petrova = new MedPersonalObject("Анна", "Сергеевна", "Петрова");
        petrova.setIdMedAddress(ward);
        MedPersonalObject smirnov = new MedPersonalObject("Олег", "Петрович", "Смирнов");
        staff.write(petrova);
        staff.write(smirnov);
        staff.closeSession(true);

        StudyObject byPetrova = study(day(2023, 2, 1));
        byPetrova.setFromDoctor(petrova);
        byPetrova.setMedAddress(ward);
        StudyObject bySmirnov = study(day(2023, 2, 2));
        bySmirnov.setFromDoctor(smirnov);
        patients.write(patient("BELOV", byPetrova, bySmirnov));

        assertEquals("Поликлиника 1", addresses.read(Map.of("name", "= 'Отделение 2'")).get(0).getParentAddress().getName());
        assertEquals("Отделение 2", staff.read(Map.of("lastName", "= 'Петрова'")).get(0).getIdMedAddress().getName());
        // The doctor filter keeps only the study from the second staff member.
        List<StudyObject> st = patients.read(Map.of("id", "> 0"),
                Map.of("doctor", Map.of("idFromDoctorList", List.of(smirnov.getId()))), false).get(0).getStudy();
        assertEquals(List.of(bySmirnov.getId()), st.stream().map(StudyObject::getId).toList());
        // The address filter keeps only the study whose address is the ward.
        st = patients.read(Map.of("id", "> 0"),
                Map.of("medAddress", Map.of("idMedAddressList", List.of(ward.getId()))), false).get(0).getStudy();
        assertEquals(List.of(byPetrova.getId()), st.stream().map(StudyObject::getId).toList());

        // Deleting the clinic with true also removes the ward; the study loses its address and the
        // staff member is kept with no address.
        addresses.delete(clinic, true);
        assertEquals(List.of(), addresses.read(Map.of("id", "> 0")));
        assertNull(studies.read(Map.of("id", "= " + byPetrova.getId()), false).get(0).getMedAddress());
        assertEquals("Петрова", staff.read(Map.of("idMedAddress", "is null and lastName = 'Петрова'")).get(0).getLastName());
    }

    @Test
    void validateSchemaAcceptsTheBuiltArchiveAndRejectsAnEmptyFile() throws Exception {
        // The built archive passes validation, while an empty file fails with
        // SchemaManagementException.
        M25HibernateUtil.validateSchema();
        Path blank = Files.createFile(dir.resolve("blank.db"));
        M25HibernateUtil.setDBPath(blank.toString());
        assertThrows(SchemaManagementException.class, M25HibernateUtil::validateSchema);
    }

    @Test
    void writesStopWhileFreeSpaceIsCritical() throws Exception {
        patients.write(patient("ZAITSEV"));
        // With the archive file in place, free space is reported as enough.
        assertEquals(M25HibernateUtil.FREE_SPACE_IS_ENOUGH, M25HibernateUtil.getFreeSpaceStatus());
        // a missing archive file counts as no free space: under 100 MiB, refused on every write
        Files.move(db, dir.resolve("moved.db"));
        // Both the patient and the study writes are refused while the file is missing.
        assertThrows(CriticalFreeSpaceException.class, () -> patients.write(patient("VOLKOV")));
        assertThrows(CriticalFreeSpaceException.class, () -> studies.write(study(day(2023, 1, 1))));
        assertEquals(M25HibernateUtil.FREE_SPACE_IS_CRITICAL, M25HibernateUtil.getFreeSpaceStatus());
        Files.move(dir.resolve("moved.db"), db);
        // Once the file is back, checkFreeSpace reports enough space again, and only the patient
        // written first is stored.
        assertEquals(M25HibernateUtil.FREE_SPACE_IS_ENOUGH, M25HibernateUtil.checkFreeSpace());
        assertEquals(List.of("ZAITSEV"), names(patients.read(Map.of("id", "> 0"), false)));
    }
}
