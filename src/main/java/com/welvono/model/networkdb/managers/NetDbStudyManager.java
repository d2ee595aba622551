/*
 * Converts studies between the network database, reached through Hibernate, and the StudyObject
 * model, and includes a packed binary codec for ECG samples. Each public database method first
 * reopens the session held by NetDbSessionSingleton when it is missing or closed, runs its query
 * or save on that shared session, and closes it afterwards. The static converters toEntity and
 * toCommonObject read that same session, so a caller must have opened it. Reading turns a
 * StudyEntity into a StudyObject: it resolves diagnoses from the network or M25 database, unpacks
 * each ECG's samples and zips its attached files under data/ecgfiles. Writing runs the reverse
 * path, re-encoding samples and the diagnosis, medicine and abnormality codes into the entity's
 * columns.
 */
package com.welvono.model.networkdb.managers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.DiagnosisObject;
import com.welvono.common.model.objects.ECGFileObject;
import com.welvono.common.model.objects.ECGObject;
import com.welvono.common.model.objects.StudyObject;
import com.welvono.common.model.objects.StudyServerIdObject;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;
import com.welvono.model.m25db.entities.DiagnosisEntity;
import com.welvono.model.m25db.managers.M25DiagnosisManager;
import com.welvono.model.m25db.utils.M25HibernateUtil;
import com.welvono.model.m25db.utils.M25SessionSingleton;
import com.welvono.model.managers.StudyManager;
import com.welvono.model.networkdb.entities.EcgEntity;
import com.welvono.model.networkdb.entities.EcgFileEntity;
import com.welvono.model.networkdb.entities.PatientEntity;
import com.welvono.model.networkdb.entities.StudyEntity;
import com.welvono.model.networkdb.utils.NetDbHibernateUtil;
import com.welvono.model.networkdb.utils.NetDbSessionSingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state of its own apart from the two constant tables; sessions live in
 * NetDbSessionSingleton and M25SessionSingleton, and every conversion helper is static.
 */
public class NetDbStudyManager implements StudyManager {

    /**
     * For a twelve-lead record, gives the 1-based position in the full lead list that each of the
     * ten stored leads fills, in storage order. Stored lead 8 fills index 3 and stored lead 9
     * fills index 5. Indices 2 and 4 are never stored and are rebuilt from other leads after
     * decoding.
     */
    private static final int[] intArrayForEcgDataPack = {1, 2, 7, 8, 9, 10, 11, 12, 4, 6};

    /**
     * Bit masks for the eight samples of a packed group, where bit i of the group's sign byte
     * marks sample i as a downward step. They are stored as short so that 128 stays positive when
     * masked.
     */
    private static final short[] byteArrayForEcgDataPack = {1, 2, 4, 8, 16, 32, 64, 128};

    private static final Logger logger = LoggerFactory.getLogger(NetDbStudyManager.class);

    /**
     * Saves a study in one transaction with a 30-second timeout. toEntity runs after
     * beginTransaction on the same session, so any existing study, patient and ECG rows it loads
     * are persistent in this session and their changes are written at commit. A RuntimeException
     * rolls back an active transaction and is rethrown, and the session is closed in every case.
     */
    @Override
    public void write(StudyObject studyObject) {
        // Reuses the shared session when it is open; otherwise opens a new one and stores it in
        // the singleton. The same check comes before the other database methods.
        if (NetDbSessionSingleton.getInstance().getSession() != null) {
            if (!NetDbSessionSingleton.getInstance().getSession().isOpen())
                NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
        } else {
            NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = NetDbSessionSingleton.getInstance().getSession();
        try {
            sessionObj.beginTransaction().setTimeout(30);
            StudyEntity studyEntity = toEntity(studyObject);
            sessionObj.save(studyEntity);
            sessionObj.getTransaction().commit();
        } catch (RuntimeException e) {
            if (sessionObj.getTransaction().isActive())
                sessionObj.getTransaction().rollback();
            throw e;
        } finally {
            // Closing the shared session means the next caller finds it closed and has to reopen
            // it, as each method here does.
            sessionObj.close();
        }
    }

    @Override
    public void write(StudyServerIdObject studyServerId) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
    }

    @Override
    public void delete(StudyObject studyObject) {
    }

    /**
     * Takes journal mode as the opposite of archive mode, so a non-archive read also resolves
     * diagnoses.
     */
    @Override
    public List<StudyObject> read(Map<String, String> filterData, boolean archiveMode) {
        return read(filterData, archiveMode, !archiveMode);
    }

    @Override
    public List<StudyObject> read(Map<String, String> filterData, boolean archiveMode, boolean journalMode, boolean includeDeleted) throws Exception {
        return null;
    }

    /**
     * Loads matching studies and converts each one that has at least one ECG of type 0, 22 or 25;
     * studies without such an ECG are left out. Each filter entry becomes an HQL condition of key,
     * a space and value, joined by AND, so each map value carries its own operator. Example:
     * {"idPatient": "= 5"} yields "from StudyEntity WHERE PACIENT_ID = 5".
     */
    @Override
    public List<StudyObject> read(Map<String, String> filterData, boolean archiveMode, boolean journalMode) {
        List<StudyObject> data = new ArrayList<>();
        if (NetDbSessionSingleton.getInstance().getSession() != null) {
            if (!NetDbSessionSingleton.getInstance().getSession().isOpen())
                NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
        } else {
            NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = NetDbSessionSingleton.getInstance().getSession();

        StringBuilder str = new StringBuilder();
        for (Iterator<String> iterator = filterData.keySet().iterator(); iterator.hasNext(); ) {
            String item = iterator.next();
            str.append(item).append(" ").append(filterData.get(item));
            if (iterator.hasNext()) {
                str.append(" AND ");
            }
        }
        // Only this method renames idPatient and idStudy to the entity property names. replace
        // acts on the whole string, so the same text inside a value is rewritten as well.
        String filterStr = str.toString().replace("idPatient", "PACIENT_ID");
        filterStr = filterStr.replace("idStudy", "STUDY_ID");
        // An empty filter map produces no WHERE clause and loads every study. The 30 is the query
        // timeout in seconds.
        List<StudyEntity> entities = sessionObj.createQuery("from StudyEntity" + (filterStr.isEmpty() ? "" : " WHERE " + filterStr), StudyEntity.class).setTimeout(30).getResultList();
        for (StudyEntity entity : entities) {
            for (EcgEntity ecgEntity : entity.getEcg()) {
                // The break adds a study only once, even when several of its ECGs qualify.
                // Conversion runs before the session is closed, because toCommonObject reads the
                // ECG collection and, in journal mode, looks up diagnoses through this same
                // singleton session.
                if (ecgEntity.getEcgType() == 0 || ecgEntity.getEcgType() == 25 || ecgEntity.getEcgType() == 22) {
                    data.add(toCommonObject(entity, archiveMode, journalMode));
                    break;
                }
            }
        }
        sessionObj.close();
        return data;
    }

    @Override
    public long getLastStudyId() {
        if (NetDbSessionSingleton.getInstance().getSession() != null) {
            if (!NetDbSessionSingleton.getInstance().getSession().isOpen())
                NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
        } else {
            NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = NetDbSessionSingleton.getInstance().getSession();
        try {
            // gen_id with an increment of 0 reads the generator's current value without advancing
            // it, and rdb$database is a one-row system table. Math.toIntExact throws
            // ArithmeticException for values outside the int range, even though the result is
            // returned as long.
            long i = Math.toIntExact(((BigInteger) sessionObj.createNativeQuery("select gen_id(gen_study_id,0) from rdb$database").uniqueResult()).longValue());
            sessionObj.close();
            return i;
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * Counts studies using the same key, space, value and AND format as read, but adds "where"
     * only for a non-empty filter and does not rename idPatient or idStudy, so keys must already
     * be entity property names. Example: {"cito": "= 1"} builds "select count(*) from StudyEntity
     * where cito = 1".
     */
    @Override
    public long getStudyCount(Map<String, String> filterData) {
        if (NetDbSessionSingleton.getInstance().getSession() != null) {
            if (!NetDbSessionSingleton.getInstance().getSession().isOpen())
                NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
        } else {
            NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = NetDbSessionSingleton.getInstance().getSession();
        StringBuilder str = new StringBuilder();
        if (filterData.size() > 0) {
            str.append("where ");
        }
        for (Iterator<String> iterator = filterData.keySet().iterator(); iterator.hasNext(); ) {
            String item = iterator.next();
            str.append(item).append(" ").append(filterData.get(item));
            if (iterator.hasNext()) {
                str.append(" AND ");
            }
        }
        // A count query always returns exactly one row, so getSingleResult gives 0 when nothing
        // matches.
        long i = sessionObj.createQuery("select count(*) from StudyEntity " + str, Long.class).setTimeout(30).getSingleResult();
        sessionObj.close();
        return i;
    }

    /**
     * Finds the study whose id ServerStudyIdEntity maps to the given server study id and server
     * id, and converts it with archive mode off, which also turns journal mode on. Unlike the
     * other methods, this one expects the singleton to already hold a session and only reopens it
     * when it is closed. getSingleResult reports no match or several matches by throwing, and this
     * method passes that on to the caller.
     */
    @Override
    public StudyObject getStudyByServerId(long serverStudyId, String serverId) throws Exception {
        StudyObject data = null;
        if (!NetDbSessionSingleton.getInstance().getSession().isOpen())
            NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = NetDbSessionSingleton.getInstance().getSession();
        StudyEntity studyEntity = sessionObj.createQuery("from StudyEntity WHERE id = (select idStudy from ServerStudyIdEntity where serverStudyId = :serverStudyId and serverId = :serverId)", StudyEntity.class)
                .setParameter("serverStudyId", serverStudyId)
                .setParameter("serverId", serverId)
                .getSingleResult();
        if (studyEntity != null) {
            data = toCommonObject(studyEntity, false);
        }
        // Detaches the loaded entities before the shared session is closed.
        sessionObj.clear();
        sessionObj.close();
        return data;
    }

    @Override
    public List<StudyServerIdObject> read(Map<String, String> filterData) {
        return null;
    }

    /**
     * Builds an ECGObject from a stored ECG: it restores 0-based lead numbers, packs the attached
     * files into a zip on disk and unpacks the delta-coded samples into one int array per tick. A
     * MioObjectException or IOException is logged and the object built so far is returned, which
     * is null if the constructor itself failed.
     */
    public static ECGObject toCommonObject(EcgEntity entity) {
        ECGObject ecgObject = null;
        try {
            // Drops entries equal to -1 and shifts the rest from 1-based to 0-based, the inverse
            // of the +1 in toEntity. Example: stored {1, 2, -1} becomes {0, 1}.
            List<Byte> leadsList = new ArrayList<>();
            for (Byte b : entity.getLeads()) {
                if (b != -1) {
                    leadsList.add(b);
                }
            }
            byte[] leads = new byte[leadsList.size()];
            for (int i = 0; i < leads.length; i++) {
                leads[i] = (byte) (leadsList.get(i) - 1);
            }
            // A null neb is passed to the constructor as 0.
            int neb = 0;
            if (entity.getNeb() != null)
                neb = Integer.valueOf(entity.getNeb());
            ecgObject = new ECGObject(entity.getEcgType().intValue(), entity.getInputDateTime(), entity.getLeadsCount().intValue(), entity.getGroupLeadsCount().intValue(), entity.getLengthSeconds().intValue(), entity.getFrequency().intValue(), leads, neb);
            if (entity.getBreath() != null) {
                ecgObject.setBreath(entity.getBreath());
            }
            // An ECG read from the database carries its row id as both the archive id and the
            // local id.
            if (entity.getId() != null) {
                ecgObject.setIdServerArchive(entity.getId());
                ecgObject.setId(entity.getId().longValue());
            }

            // Each attached file is first written under temp/data by its stored name, relative to
            // the working directory, so two files with the same name overwrite each other there.
            for (EcgFileEntity i : entity.getFiles()) {
                File temp = new File("temp");
                if (!temp.exists()) {
                     if (!temp.mkdir()) {
                         logger.error("Failed to create \"temp\" directory");
                     }
                }
                File dataDir = new File("temp/data");
                if (!dataDir.exists()) {
                    if (!dataDir.mkdir()) {
                        logger.error("Failed to create \"data\" directory");
                    }
                }
                File ecgFile = new File(dataDir.getPath() + "/" + i.getFileName());
                FileUtils.writeByteArrayToFile(ecgFile, i.getFileData());
            }

            // Packs everything found in temp/data into one zip under data/ecgfiles, named after
            // the study id, the ECG id and the ECG input time in ddMMyyyyHHmmss form. Converting
            // the same ECG again therefore overwrites its earlier zip.
            if (entity.getFiles().size() > 0) {
                File tempDir = new File("temp");
                if (tempDir.exists()) {
                    File tempDataDir = new File("temp/data");
                    if (tempDataDir.exists()) {
                        List<ECGFileObject> ecgFileObjects = new ArrayList<>();
                        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
                        String fileName = entity.getSTUDY_ID().getId() + "_" + entity.getId() + "_" + sdf.format(entity.getInputDateTime()) + ".zip";
                        Properties fileNameProp = new Properties();
                        // ecgfilenames.properties maps keys to file names, and the segment after a
                        // key's first dot is parsed as the file's numeric type. For example, a key
                        // "ecg.3" whose value matches a file name gives type 3. An IOException
                        // while reading is logged and leaves the properties empty, so no file
                        // objects are recorded.
                        try (InputStream propStream = NetDbStudyManager.class.getClassLoader().getResourceAsStream("properties/ecgfilenames.properties")) {
                            fileNameProp.load(propStream);
                        } catch (IOException e) {
                            logger.error(e.getMessage(), e);
                        }
                        // Directory creation failures are only logged; if the zip cannot then be
                        // opened, the FileOutputStream error is caught and logged by the handler
                        // below.
                        File dataDir = new File("data");
                        if (!dataDir.exists()) {
                             if (!dataDir.mkdir()) {
                                 logger.error("Failed to create \"data\" directory");
                             }
                        }
                        File ecgFiles = new File(dataDir.getPath() + "/ecgfiles");
                        if (!ecgFiles.exists()) {
                            if (!ecgFiles.mkdir()) {
                                logger.error("Failed to create \"ecgfiles\" directory");
                            }
                        }
                        // Every file in temp/data is written to the zip. Only files whose name
                        // matches a property value, ignoring case, become ECGFileObjects, and all
                        // of them point at the same zip path with their own name and size. Any
                        // failure while zipping is logged, and the file objects recorded up to
                        // that point are kept.
                        try (ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(ecgFiles.getPath() + "/" + fileName))) {
                            if (tempDataDir.isDirectory() && tempDataDir.listFiles() != null) {
                                for (File f : Objects.requireNonNull(tempDataDir.listFiles())) {
                                    ZipEntry entry = new ZipEntry(f.getName());
                                    zout.putNextEntry(entry);
                                    zout.write(FileUtils.readFileToByteArray(f));
                                    zout.closeEntry();
                                    for (Object key : fileNameProp.keySet()) {
                                        if (f.getName().equalsIgnoreCase(fileNameProp.getProperty((String) key))) {
                                            ecgFileObjects.add(new ECGFileObject(f.getName(), f.length(), ecgFiles.getPath() + "/" + fileName, Integer.parseInt(((String) key).split("\\.")[1])));
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            logger.error(ex.getMessage(), ex);
                        }
                        ecgObject.setEcgFiles(ecgFileObjects);
                        // temp/data is removed after zipping so that the next ECG's files start
                        // from an empty directory; the zip stays as the files' storage.
                        FileUtils.deleteQuietly(tempDataDir);
                    }
                }
            }

            // Twelve-lead records store only ten leads, and the other two are computed after
            // decoding.
            int lc = entity.getLeadsCount();

            if (entity.getLeadsCount() == 12) {
                lc = 10;
            }

            // Each stored lead is a run of groups, each made of one sign byte and up to eight
            // magnitude bytes, so a lead takes ceil(samples * 9 / 8) bytes. For 10 s at 500 Hz,
            // 5000 samples take 5625 bytes. For 10 samples there is a full group of 9 bytes plus a
            // partial group of 1 + 2 = 3 bytes, and ceil(11.25) = 12.
            int packedLeadLen = (int) Math.ceil(entity.getLengthSeconds() * entity.getFrequency() * 9.0f / 8.0f);

            List<int[]> dataArray = new ArrayList<>();

            // dataArray has one array for every lead, including derived ones, so a twelve-lead
            // record gets twelve arrays while the loop below fills only ten.
            for (int l = 0; l < entity.getLeadsCount(); l++) {
                dataArray.add(new int[entity.getLengthSeconds() * entity.getFrequency()]);
            }

            // Stored lead l is read from its own slice of the blob, where leads are laid out one
            // after another, and written to position ll.
            for (int l = 0; l < lc; l++) {
                int ll = l;

                if (entity.getLeadsCount() == 12) {
                    ll = intArrayForEcgDataPack[l] - 1;
                }

                int byteId = 0;

                // ne1 is the running sample value. It starts at 0 for each lead, and every
                // magnitude byte is a step from the previous sample.
                int j = 0, ne1 = 0;

                byte[] tmpEcgData = Arrays.copyOfRange(entity.getEcgData(), l * packedLeadLen, (l + 1) * packedLeadLen);

                while (j < entity.getLengthSeconds() * entity.getFrequency()) {
                    // element2 is the group's sign byte, and byteId then advances over the
                    // magnitude bytes that follow it.
                    byte element2 = tmpEcgData[byteId];
                    int i1 = 0;
                    // The inner loop also stops at the sample count, so the last group may hold
                    // fewer than eight samples.
                    while (i1 < 8 && j < (entity.getLengthSeconds() * entity.getFrequency())) {
                        byteId++;
                        // Magnitudes are read unsigned, so each step is between 0 and 255.
                        // Example: sign byte 2 with magnitudes 5 and 3 gives samples 5 and then 5
                        // - 3 = 2.
                        if ((element2 & byteArrayForEcgDataPack[i1]) > 0) {  //отрицательное значение
                            ne1 -= (short) tmpEcgData[byteId] & 0xFF;
                        } else {
                            ne1 += (short) tmpEcgData[byteId] & 0xFF;
                        }
                        dataArray.get(ll)[j] = ne1;
                        j++;
                        i1++;
                    }
                    // Steps past the last magnitude byte onto the next group's sign byte.
                    byteId++;
                }
            }

            // Derives the two unstored positions sample by sample: index 2 is index 1 minus index
            // 0, and index 4 is the negated sum of indices 3 and 5. Example: 100 at index 0 and
            // 250 at index 1 give 150 at index 2.
            if (entity.getLeadsCount() == 12) {
                for (int i = 0; i < (entity.getLengthSeconds() * entity.getFrequency()); i++) {
                    dataArray.get(2)[i] = dataArray.get(1)[i] - dataArray.get(0)[i];
                    dataArray.get(4)[i] = -dataArray.get(3)[i] - dataArray.get(5)[i];
                }
            }

            // Transposes the lead-major arrays into one array per tick holding a value for each
            // lead. Values are multiplied by 10 to undo the division in toEntity, so precision
            // below 10 is lost on the round trip: 1234 is stored as 123 and read back as 1230.
            // Indexing lead 0 requires at least one lead.
            List<int[]> ecgData = new ArrayList<>();
            for (int i = 0; i < dataArray.get(0).length; i++) {
                int[] oneTickData = new int[dataArray.size()];
                for (int j = 0; j < dataArray.size(); j++) {
                    oneTickData[j] = dataArray.get(j)[i] * 10;
                }
                ecgData.add(oneTickData);
            }

            ecgObject.setEcgData(ecgData);
        } catch (MioObjectException | IOException e) {
            logger.error(e.getMessage(), e);
        }
        return ecgObject;
    }

    /**
     * Journal mode follows as the opposite of archive mode.
     */
    public static StudyObject toCommonObject(StudyEntity entity, boolean archiveMode) {
        return toCommonObject(entity, archiveMode, !archiveMode);
    }

    /**
     * Converts a study entity. Journal mode resolves the two diagnoses, and archive mode skips the
     * ECGs and the fields in the block below. Abnormality codes, ids, patient, case number, doctor
     * and address are filled in every mode. A MioObjectException is logged and the partly built
     * object, or null, is returned.
     */
    public static StudyObject toCommonObject(StudyEntity entity, boolean archiveMode, boolean journalMode) {
        StudyObject studyObject = null;
        DiagnosisObject d1 = null, d2 = null;
        // Diagnoses are looked up only in journal mode; otherwise both stay null. The M25 session
        // is reused when open, but it must already exist in its singleton.
        if (journalMode) {
            if (!M25SessionSingleton.getInstance().getSession().isOpen())
                M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
            Session sessionObjM25 = M25SessionSingleton.getInstance().getSession();
            if (entity.getDiagnosis() != null) {
                if (entity.getDiagnosis().length > 0) {
                    // The first two bytes hold diagnosis 1 as a big-endian short id. Zero, or an
                    // id unknown to the network database, maps to the M25 diagnosis with key 1.
                    // This branch reads index 1, so a non-empty array needs at least two bytes.
                    // Example: bytes 0x00, 0x11 give id 17.
                    if (entity.getDiagnosis()[0] == 0 && entity.getDiagnosis()[1] == 0) {
                        d1 = M25DiagnosisManager.toCommonObject(sessionObjM25.load(DiagnosisEntity.class, BigInteger.valueOf(1)));
                    } else {
                        ByteBuffer bb = ByteBuffer.allocate(2);
                        bb.put(entity.getDiagnosis()[0]);
                        bb.put(entity.getDiagnosis()[1]);
                        // getShort sign-extends, so bytes 0xFF, 0xFF give -1, not 65535.
                        int id = bb.getShort(0);
                        bb.clear();
                        // get tests whether the row exists first, because Hibernate's load returns
                        // a proxy without checking the row.
                        if (NetDbSessionSingleton.getInstance().getSession().get(com.welvono.model.networkdb.entities.DiagnosisEntity.class, id) != null) {
                            d1 = NetDbDiagnosisManager.toCommonObject(NetDbSessionSingleton.getInstance().getSession().load(com.welvono.model.networkdb.entities.DiagnosisEntity.class, id));
                        } else {
                            d1 = M25DiagnosisManager.toCommonObject(sessionObjM25.load(DiagnosisEntity.class, BigInteger.valueOf(1)));
                        }
                    }
                } else {
                    d1 = M25DiagnosisManager.toCommonObject(sessionObjM25.load(DiagnosisEntity.class, BigInteger.valueOf(1)));
                }
                // Diagnosis 2 uses bytes 2 and 3 in the same way, so an array longer than two
                // bytes needs at least four.
                if (entity.getDiagnosis().length > 2) {
                    if (entity.getDiagnosis()[2] == 0 && entity.getDiagnosis()[3] == 0) {
                        d2 = M25DiagnosisManager.toCommonObject(sessionObjM25.load(DiagnosisEntity.class, BigInteger.valueOf(1)));
                    } else {
                        ByteBuffer bb = ByteBuffer.allocate(2);
                        bb.put(entity.getDiagnosis()[2]);
                        bb.put(entity.getDiagnosis()[3]);
                        int id = bb.getShort(0);
                        bb.clear();

                        if (NetDbSessionSingleton.getInstance().getSession().get(com.welvono.model.networkdb.entities.DiagnosisEntity.class, id) != null) {
                            d2 = NetDbDiagnosisManager.toCommonObject(NetDbSessionSingleton.getInstance().getSession().load(com.welvono.model.networkdb.entities.DiagnosisEntity.class, id));
                        } else {
                            d2 = M25DiagnosisManager.toCommonObject(sessionObjM25.load(DiagnosisEntity.class, BigInteger.valueOf(1)));
                        }
                    }
                } else {
                    d2 = M25DiagnosisManager.toCommonObject(sessionObjM25.load(DiagnosisEntity.class, BigInteger.valueOf(1)));
                }

            } else {
                // Without a diagnosis array, both diagnoses fall back to the M25 record with key
                // 1.
                d1 = M25DiagnosisManager.toCommonObject(sessionObjM25.load(DiagnosisEntity.class, BigInteger.valueOf(1)));
                d2 = M25DiagnosisManager.toCommonObject(sessionObjM25.load(DiagnosisEntity.class, BigInteger.valueOf(1)));
            }
        }
        try {
            studyObject = new StudyObject(entity.getInputDateTime(), d1, d2);
            // Screening comes from the same cito column that sets cito below.
            if (entity.getCito() != null)
                studyObject.setScreening(entity.getCito().intValue());
            studyObject.setDynamicRec(entity.getDynamicRec());
            // Archive mode skips this whole block: ECGs, cito, cito comment, days after infarct,
            // integration file name, Zd codes, constitution, ad values, apm type, anam codes,
            // medicine and decisions.
            if (!archiveMode) {
                // If several ECGs have a main type (0, 22 or 25), each one replaces the previous,
                // so the last in the collection becomes the main ECG. Every other type goes to the
                // additional list.
                for (EcgEntity i : entity.getEcg()) {
                    if (i.getEcgType() == 0 || i.getEcgType() == 22 || i.getEcgType() == 25) {
                        studyObject.setMainECG(toCommonObject(i));
                    }
                }
                for (EcgEntity i : entity.getEcg()) {
                    if (i.getEcgType() != 0 && i.getEcgType() != 22 && i.getEcgType() != 25) {
                        studyObject.getAdditionalECG().add(toCommonObject(i));
                    }
                }

                if (entity.getCito() != null)
                    studyObject.setCito(entity.getCito().intValue());
                studyObject.setCitoComment(entity.getCitoComment());
                if (entity.getDaysAfterInfarct() != null)
                    studyObject.setDaysAfterInfarct(entity.getDaysAfterInfarct().intValue());
                studyObject.setIntegrationFileName(entity.getParusFileName());
                studyObject.setZdAbbr(entity.getZdAbbr());

                // Collects the non-null Zd1..Zd10 in column order and reverses them, so the array
                // ends with the lowest column, matching toEntity, which fills Zd1 from the last
                // element. Example: Zd1 = 4 and Zd2 = 7 give [7, 4]. Gaps close up, so Zd1 = 4 and
                // Zd3 = 7 come back through toEntity as Zd1 and Zd2. No values gives null, not an
                // empty array.
                List<Integer> zds = new ArrayList<>();
                if (entity.getZd1() != null)
                    zds.add(entity.getZd1().intValue());
                if (entity.getZd2() != null)
                    zds.add(entity.getZd2().intValue());
                if (entity.getZd3() != null)
                    zds.add(entity.getZd3().intValue());
                if (entity.getZd4() != null)
                    zds.add(entity.getZd4().intValue());
                if (entity.getZd5() != null)
                    zds.add(entity.getZd5().intValue());
                if (entity.getZd6() != null)
                    zds.add(entity.getZd6().intValue());
                if (entity.getZd7() != null)
                    zds.add(entity.getZd7().intValue());
                if (entity.getZd8() != null)
                    zds.add(entity.getZd8().intValue());
                if (entity.getZd9() != null)
                    zds.add(entity.getZd9().intValue());
                if (entity.getZd10() != null)
                    zds.add(entity.getZd10().intValue());
                Collections.reverse(zds);
                if (zds.size() == 0) {
                    studyObject.setDynamicAbnormalities(null);
                } else {
                    int[] tmp = new int[zds.size()];
                    for (int i = 0; i < tmp.length; i++) {
                        tmp[i] = zds.get(i);
                    }
                    studyObject.setDynamicAbnormalities(tmp);
                }
                // A missing constitution is read as 0.
                if (entity.getConstitution() != null) {
                    studyObject.setConstitution(entity.getConstitution().intValue());
                } else {
                    studyObject.setConstitution(0);
                }
                if (entity.getAdSystolic() != null)
                    studyObject.setAdSystolic(entity.getAdSystolic().intValue());
                if (entity.getAdDiastolic() != null)
                    studyObject.setAdDiastolic(entity.getAdDiastolic().intValue());
                if (entity.getApmType() != null)
                    studyObject.setApmType(entity.getApmType().intValue());
                if (entity.getAnam1() != null)
                    studyObject.setAnam1(entity.getAnam1().intValue());
                if (entity.getAnam2() != null)
                    studyObject.setAnam2(entity.getAnam2().intValue());
                // Medicine is a two-byte big-endian code; an array shorter than two bytes or an
                // all-zero pair leaves it unset.
                if (entity.getMedicine() != null) {
                    if (entity.getMedicine().length >= 2) {
                        if (entity.getMedicine()[0] != 0 || entity.getMedicine()[1] != 0) {
                            ByteBuffer bb = ByteBuffer.allocate(2);
                            bb.put(entity.getMedicine()[0]);
                            bb.put(entity.getMedicine()[1]);
                            studyObject.setMedicine((int) bb.getShort(0));
                            bb.clear();
                        }
                    }
                }
                studyObject.setDecisions(NetDbDecisionManager.toCommonObjects(entity.getDecision()));
            }

            // Z1..Z10 follow the same collect-and-reverse rule as the Zd codes, but in every mode.
            List<Integer> zs = new ArrayList<>();
            if (entity.getZ1() != null)
                zs.add(entity.getZ1().intValue());
            if (entity.getZ2() != null)
                zs.add(entity.getZ2().intValue());
            if (entity.getZ3() != null)
                zs.add(entity.getZ3().intValue());
            if (entity.getZ4() != null)
                zs.add(entity.getZ4().intValue());
            if (entity.getZ5() != null)
                zs.add(entity.getZ5().intValue());
            if (entity.getZ6() != null)
                zs.add(entity.getZ6().intValue());
            if (entity.getZ7() != null)
                zs.add(entity.getZ7().intValue());
            if (entity.getZ8() != null)
                zs.add(entity.getZ8().intValue());
            if (entity.getZ9() != null)
                zs.add(entity.getZ9().intValue());
            if (entity.getZ10() != null)
                zs.add(entity.getZ10().intValue());
            Collections.reverse(zs);
            if (zs.size() == 0) {
                studyObject.setAbnormalities(null);
            } else {
                int[] tmp = new int[zs.size()];
                for (int i = 0; i < tmp.length; i++) {
                    tmp[i] = zs.get(i);
                }
                studyObject.setAbnormalities(tmp);
            }
            if (entity.getId() != null) {
                studyObject.setId(entity.getId().longValue());
                studyObject.setIdServerArchive((entity.getId()));
            }
            // The patient relation itself must be present; only its id may be null.
            if( entity.getPACIENT_ID().getId()!=null )
                studyObject.setIdPatient(entity.getPACIENT_ID().getId().longValue());
            // A non-empty case history number must be numeric. Otherwise Integer.valueOf throws
            // NumberFormatException, which the MioObjectException handler does not catch.
            if (entity.getCaseHistoryNum() != null && !entity.getCaseHistoryNum().equals("")) {
                studyObject.setCaseHistoryNum(Integer.valueOf(entity.getCaseHistoryNum()));
            }
            studyObject.setZAbbr(entity.getZAbbr());
            if (entity.getDOCTOR_ID() != null) {
                studyObject.setFromDoctor(NetDbMedPersonalManager.toCommonObject(entity.getDOCTOR_ID()));
            }
            studyObject.setMedAddress(
                    NetDbMedAddressManager.toCommonObject(entity.getAREA_ID(), entity.getCLINIC_ID(), entity.getOTDEL_ID()));
        } catch (MioObjectException e) {
            logger.error(e.getMessage(), e);
        }
        return studyObject;
    }

    /**
     * Builds or updates the entity for a study using the singleton session as it stands, so the
     * caller must have opened it, as write does. An archive id that names an existing row updates
     * that loaded row; otherwise a new entity without an id is created. Abnormality, diagnosis and
     * medicine values are packed into the column layout that toCommonObject reads, and ECGs are
     * converted and linked back to the study.
     */
    public static StudyEntity toEntity(StudyObject object) {
        StudyEntity studyEntity = new StudyEntity();

        Session sessionObj = NetDbSessionSingleton.getInstance().getSession();

        if (object.getIdServerArchive() != null && sessionObj.get(StudyEntity.class, object.getIdServerArchive()) != null) {
            studyEntity = sessionObj.load(StudyEntity.class, object.getIdServerArchive());
        }

        // The patient is linked only when a row with that id exists, and the id is narrowed to int
        // for the lookup.
        if (object.getIdPatient() != null && sessionObj.get(PatientEntity.class, object.getIdPatient().intValue()) != null) {
            studyEntity.setPACIENT_ID(sessionObj.load(PatientEntity.class, object.getIdPatient().intValue()));
        }

        if (object.getFromDoctor() != null) {
            studyEntity.setDOCTOR_ID(NetDbMedPersonalManager.toDoctorEntity(object.getFromDoctor()));
        }
        if (object.getMedAddress() != null) {
            studyEntity.setAREA_ID(NetDbMedAddressManager.getAreaEntity(object.getMedAddress()));
            studyEntity.setOTDEL_ID(NetDbMedAddressManager.getDepartmentEntity(object.getMedAddress()));
            studyEntity.setCLINIC_ID(NetDbMedAddressManager.getClinicEntity(object.getMedAddress()));
        }

        // Numeric fields are narrowed with shortValue, so values outside the short range wrap.
        if (object.getCito() != null)
            studyEntity.setCito(object.getCito().shortValue());
        studyEntity.setCitoComment(object.getCitoComment());

        studyEntity.setInputDateTime(object.getInputDateTime());
        if (object.getCaseHistoryNum() != null) {
            studyEntity.setCaseHistoryNum(object.getCaseHistoryNum().toString());
        }
        if (object.getDaysAfterInfarct() != null)
            studyEntity.setDaysAfterInfarct(object.getDaysAfterInfarct().shortValue());
        studyEntity.setParusFileName(object.getIntegrationFileName());
        studyEntity.setZdAbbr(object.getZdAbbr());
        studyEntity.setZAbbr(object.getZAbbr());
        studyEntity.setDynamicRec(object.getDynamicRec());
        // Writes the array from its end: Z1 takes the last element, Z2 the one before it, and so
        // on, so [7, 4] gives Z1 = 4 and Z2 = 7. At most ten values fit; for a twelve-element
        // array, Z1..Z10 take elements 11 down to 2 and elements 0 and 1 are dropped. Columns
        // beyond the array length keep their old values on a loaded row.
        if (object.getAbnormalities() != null) {
            int count = object.getAbnormalities().length - 1;
            if (count != -1) {
                studyEntity.setZ1((short) object.getAbnormalities()[count--]);
            }
            if (count != -1) {
                studyEntity.setZ2((short) object.getAbnormalities()[count--]);
            }
            if (count != -1) {
                studyEntity.setZ3((short) object.getAbnormalities()[count--]);
            }
            if (count != -1) {
                studyEntity.setZ4((short) object.getAbnormalities()[count--]);
            }
            if (count != -1) {
                studyEntity.setZ5((short) object.getAbnormalities()[count--]);
            }
            if (count != -1) {
                studyEntity.setZ6((short) object.getAbnormalities()[count--]);
            }
            if (count != -1) {
                studyEntity.setZ7((short) object.getAbnormalities()[count--]);
            }
            if (count != -1) {
                studyEntity.setZ8((short) object.getAbnormalities()[count--]);
            }
            if (count != -1) {
                studyEntity.setZ9((short) object.getAbnormalities()[count--]);
            }
            if (count != -1) {
                studyEntity.setZ10((short) object.getAbnormalities()[count]);
            }
            }
        // Dynamic abnormalities use the same end-first layout in Zd1..Zd10.
        if (object.getDynamicAbnormalities() != null) {
            int count = object.getDynamicAbnormalities().length - 1;
            if (count != -1) {
                studyEntity.setZd1((short) object.getDynamicAbnormalities()[count--]);
            }
            if (count != -1) {
                studyEntity.setZd2((short) object.getDynamicAbnormalities()[count--]);
            }
            if (count != -1) {
                studyEntity.setZd3((short) object.getDynamicAbnormalities()[count--]);
            }
            if (count != -1) {
                studyEntity.setZd4((short) object.getDynamicAbnormalities()[count--]);
            }
            if (count != -1) {
                studyEntity.setZd5((short) object.getDynamicAbnormalities()[count--]);
            }
            if (count != -1) {
                studyEntity.setZd6((short) object.getDynamicAbnormalities()[count--]);
            }
            if (count != -1) {
                studyEntity.setZd7((short) object.getDynamicAbnormalities()[count--]);
            }
            if (count != -1) {
                studyEntity.setZd8((short) object.getDynamicAbnormalities()[count--]);
            }
            if (count != -1) {
                studyEntity.setZd9((short) object.getDynamicAbnormalities()[count--]);
            }
            if (count != -1) {
                studyEntity.setZd10((short) object.getDynamicAbnormalities()[count]);
            }
        }
        // A ten-byte column holds diagnosis 1 in bytes 0-1 and diagnosis 2 in bytes 2-3 as
        // big-endian shorts. An id above 23, or a missing diagnosis, leaves its bytes zero, which
        // reads back as the M25 record with key 1. Example: id 17 gives bytes 0x00, 0x11.
        byte[] diag = new byte[10];
        if (object.getDiagnosis1() != null) {
            if (object.getDiagnosis1().getId() <= 23) {
                ByteBuffer bb = ByteBuffer.allocate(2);
                bb.putShort(object.getDiagnosis1().getId().shortValue());
                System.arraycopy(bb.array(), 0, diag, 0, 2);
                bb.clear();
            }
        }
        if (object.getDiagnosis2() != null) {
            if (object.getDiagnosis2().getId() <= 23) {
                ByteBuffer bb = ByteBuffer.allocate(2);
                bb.putShort(object.getDiagnosis2().getId().shortValue());
                System.arraycopy(bb.array(), 0, diag, 2, 2);
                bb.clear();
            }
        }
        studyEntity.setDiagnosis(diag);
        if (object.getConstitution() != null)
            studyEntity.setConstitution(object.getConstitution().shortValue());
        if (object.getAdSystolic() != null)
            studyEntity.setAdSystolic(object.getAdSystolic().shortValue());
        if (object.getAdDiastolic() != null)
            studyEntity.setAdDiastolic(object.getAdDiastolic().shortValue());
        if (object.getApmType() != null)
            studyEntity.setApmType(object.getApmType().shortValue());
        if (object.getAnam1() != null)
            studyEntity.setAnam1(object.getAnam1().shortValue());
        if (object.getAnam2() != null)
            studyEntity.setAnam2(object.getAnam2().shortValue());
        // Medicine is stored as two big-endian bytes. A value of 0 gives two zero bytes, which
        // toCommonObject treats as no medicine.
        if (object.getMedicine() != null) {
            ByteBuffer bb = ByteBuffer.allocate(2);
            bb.putShort(object.getMedicine().shortValue());
            studyEntity.setMedicine(bb.array());
        }
        // Additional ECGs are added before the main one, and each is linked to this study. The
        // contains check keeps an ECG already in a loaded study's collection from being added
        // twice.
        for (ECGObject i : object.getAdditionalECG()) {
            EcgEntity tmpECGEntity = toEntity(i);
            tmpECGEntity.setSTUDY_ID(studyEntity);
            if (!studyEntity.getEcg().contains(tmpECGEntity)) {
                studyEntity.getEcg().add(tmpECGEntity);
            }
        }

        if (object.getMainECG() != null) {
            EcgEntity tmpECGEntity = toEntity(object.getMainECG());
            tmpECGEntity.setSTUDY_ID(studyEntity);
            if (!studyEntity.getEcg().contains(tmpECGEntity)) {
                studyEntity.getEcg().add(tmpECGEntity);
            }
        }

        // An empty decision list leaves the decision column as it was.
        if (object.getDecisions().size() != 0) {
            studyEntity.setDecision(NetDbDecisionManager.toBlob(object.getDecisions()));
        }

        return studyEntity;
    }

    /**
     * Builds or updates an ECG row and packs its samples, as the inverse of
     * toCommonObject(EcgEntity). The singleton session must already be open.
     */
    private static EcgEntity toEntity(ECGObject ecgObject) {
        Session sessionObj = NetDbSessionSingleton.getInstance().getSession();
        EcgEntity ecgEntity = null;

        if (ecgObject.getIdServerArchive() != null && sessionObj.get(EcgEntity.class, ecgObject.getIdServerArchive()) != null) {
            ecgEntity = sessionObj.load(EcgEntity.class, ecgObject.getIdServerArchive());
        }
        // A new entity still takes the archive id when one is given but no row with that id
        // exists.
        if (ecgEntity == null) {
            ecgEntity = new EcgEntity();
            if (ecgObject.getIdServerArchive() != null) {
                ecgEntity.setId(ecgObject.getIdServerArchive());
            }
        }
        ecgEntity.setBreath(ecgObject.getBreath());
        ecgEntity.setEcgType(ecgObject.getEcgType().shortValue());
        ecgEntity.setFrequency(ecgObject.getFrequency().shortValue());
        ecgEntity.setNeb(ecgObject.getNeb().shortValue());
        ecgEntity.setLengthSeconds(ecgObject.getLengthSeconds().shortValue());
        ecgEntity.setLeadsCount(ecgObject.getLeadsCount().shortValue());
        ecgEntity.setInputDateTime(ecgObject.getInputDateTime());
        ecgEntity.setGroupLeadsCount(ecgObject.getGroupLeadsCount().shortValue());
        // The file list is replaced on every call, so a loaded ECG ends up with exactly the files
        // the object lists.
        ecgEntity.setFiles(new ArrayList<>());

        for (ECGFileObject ecgFileObject : ecgObject.getEcgFiles()) {
            EcgFileEntity ecgFileEntity = new EcgFileEntity();
            // An existing file row is loaded and updated; a new one still takes the archive id if
            // it is present.
            if (ecgFileObject.getIdServerArchive() != null && sessionObj.get(EcgFileEntity.class, ecgFileObject.getIdServerArchive()) != null) {
                ecgFileEntity = sessionObj.load(EcgFileEntity.class, ecgFileObject.getIdServerArchive());
            }
            if (ecgFileObject.getIdServerArchive() != null) {
                ecgFileEntity.setId(ecgFileObject.getIdServerArchive());
            }
            ecgFileEntity.setFileData(ecgFileObject.getFileData());
            ecgFileEntity.setFileName(ecgFileObject.getFileName());
            ecgFileEntity.setFileSize(ecgFileObject.getFileSize().intValue());
            ecgFileEntity.setID_ECG(ecgEntity);
            ecgEntity.getFiles().add(ecgFileEntity);
        }

        // Lead numbers are stored 1-based, and only the first leadsCount entries of getLeads are
        // used.
        byte[] leads = new byte[ecgObject.getLeadsCount()];
        for (int i = 0; i < leads.length; i++) {
            leads[i] = (byte) (ecgObject.getLeads()[i] + 1);
        }

        ecgEntity.setLeads(leads);

        // For twelve leads, only the ten positions in intArrayForEcgDataPack are encoded; indices
        // 2 and 4 are dropped and rebuilt on read.
        int lc = ecgObject.getLeadsCount();

        if (ecgObject.getLeadsCount() == 12) {
            lc = 10;
        }

        int packedLeadLen = (int) Math.ceil(ecgObject.getLengthSeconds() * ecgObject.getFrequency() * 9.0f / 8.0f);

        // One row of packedLeadLen slots per stored lead; each slot is later narrowed to a byte.
        int[][] dataArray = new int[lc][packedLeadLen];

        for (int l = 0; l < lc; l++) {
            int ll = l;
            if (ecgObject.getLeadsCount() == 12) {
                ll = intArrayForEcgDataPack[l] - 1;
            }

            int[] tmpData = dataArray[l];

            int byteId = 0, signId;
            int j = 0;
            // element1 tracks the value the decoder will reconstruct, not the true sample.
            int element2, element1 = 0, i1;

            while (j < (ecgObject.getLengthSeconds() * ecgObject.getFrequency())) {
                signId = byteId;
                // The sign byte starts clear for each group, and bit i1 is set below when sample
                // i1 steps down.
                tmpData[signId] = 0;

                i1 = 0;
                while (i1 < 8 && j < (ecgObject.getLengthSeconds() * ecgObject.getFrequency())) {
                    byteId++;

                    // Samples are divided by 10, truncating toward zero, and coded as the step
                    // from the reconstructed previous value.
                    element2 = ecgObject.getEcgData().get(j)[ll] / 10 - element1;

                    // Steps are clamped to 255 in either direction, and element1 moves by the
                    // clamped step, so a jump too large for one byte carries into the following
                    // steps instead of being lost. Example: scaled samples 0, 300, 310 give steps
                    // 0, 255, 55 and decode to 0, 255, 310.
                    if (element2 < 0) {
                        tmpData[signId] |= byteArrayForEcgDataPack[i1] & 0x7FFF;
                        if (element2 < -255) {
                            tmpData[byteId] = 255;
                        } else {
                            tmpData[byteId] = -element2;
                        }
                        element1 -= tmpData[byteId];
                    } else {
                        tmpData[byteId] = Math.min(element2, 255);
                        element1 += tmpData[byteId];
                    }

                    j++;
                    i1++;
                }
                // Moves to the slot for the next group's sign byte.
                byteId++;
            }
        }

        // Leads are written one after another, each packedLeadLen bytes long, matching the slices
        // read back in toCommonObject. Values 128..255 become negative bytes and are restored by
        // the decoder's & 0xFF.
        byte[] ecgData = new byte[lc * packedLeadLen];

        for (int i = 0; i < lc; i++) {
            for (int n = 0; n < packedLeadLen; n++) {
                ecgData[n + i * packedLeadLen] = (byte) dataArray[i][n];
            }
        }

        ecgEntity.setEcgData(ecgData);

        return ecgEntity;
    }
}
