/*
 * Converts study records between the common StudyObject model and Hibernate entities, and runs
 * save, delete, count and query operations through the session held by M25SessionSingleton. Each
 * public operation first replaces that session with a new one if it has been closed, uses it, and
 * closes it at the end; the static converters read the same session, so they need it open while
 * they run. Writes turn the object graph into entities with toEntity, which records each converted
 * object in a cache map, and after commit copy the generated ids back into the objects. Reads join
 * filter map entries into an HQL WHERE clause and convert the results with toCommonObject, whose
 * archiveMode and journalMode flags decide how much of the graph is copied.
 */
package com.welvono.model.m25db.managers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.DecisionObject;
import com.welvono.common.model.objects.DiagnosisObject;
import com.welvono.common.model.objects.ECGFileObject;
import com.welvono.common.model.objects.ECGObject;
import com.welvono.common.model.objects.StudyObject;
import com.welvono.common.model.objects.StudyServerIdObject;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;
import com.welvono.model.m25db.entities.DecisionEntity;
import com.welvono.model.m25db.entities.DiagnosisEntity;
import com.welvono.model.m25db.entities.ECGEntity;
import com.welvono.model.m25db.entities.ECGFileEntity;
import com.welvono.model.m25db.entities.PatientEntity;
import com.welvono.model.m25db.entities.ServerStudyIdEntity;
import com.welvono.model.m25db.entities.StudyEntity;
import com.welvono.model.m25db.entities.StudyParametersEntity;
import com.welvono.model.m25db.utils.M25HibernateUtil;
import com.welvono.model.m25db.utils.M25SessionSingleton;
import com.welvono.model.managers.StudyManager;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.NoResultException;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * StudyManager implementation with no instance state; every method works on the shared singleton
 * session and builds or reads entities through the static converters below.
 */
public class M25StudyManager implements StudyManager {
    private final static Logger logger = LoggerFactory.getLogger(M25StudyManager.class);

    /**
     * Saves a study together with its ECGs, decisions and server ids in one transaction, then
     * writes the generated database ids back into the caller's objects.
     */
    @Override
    public void write(StudyObject studyObject) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException{
        if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        // The free space check runs before the transaction starts, so when it throws one of the
        // declared space exceptions nothing has been begun or written.
        M25SessionSingleton.getInstance().checkFreeSpace();
        sessionObj.beginTransaction();
        // Filled by toEntity and by the ECG and decision converters with object to entity pairs;
        // the loop after commit reads it to return the new ids.
        Map<Object, Object> cache = new HashMap<Object, Object>();
        try {
            StudyEntity studyEntity = toEntity(studyObject, cache);
            sessionObj.save(studyEntity);
            sessionObj.getTransaction().commit();
        } catch (RuntimeException e) {
            if (sessionObj.getTransaction().isActive())
                sessionObj.getTransaction().rollback();
            sessionObj.close();
            throw e;
        }
        // Ids exist only after commit, so they are copied here. The key's exact class is compared,
        // not instanceof, so keys that are not a StudyObject, DecisionObject or ECGObject fall to
        // the last branch and are cast as ECG file objects and entities.
        for(Map.Entry<Object, Object> entry: cache.entrySet()){
            // A study's new id is also pushed into each of its server id objects, so they point at
            // the saved study.
            if(entry.getKey().getClass() == StudyObject.class){
                ((StudyObject) entry.getKey()).setId(((StudyEntity) entry.getValue()).getId().longValue());
                for (StudyServerIdObject s : ((StudyObject) entry.getKey()).getServerIds())
                    s.setIdStudy(((StudyEntity) entry.getValue()).getId().longValue());
            }
            else if(entry.getKey().getClass() == DecisionObject.class){
                ((DecisionObject) entry.getKey()).setId(((DecisionEntity) entry.getValue()).getId().longValue());
            }
            else if(entry.getKey().getClass() == ECGObject.class){
                ((ECGObject) entry.getKey()).setId(((ECGEntity) entry.getValue()).getId().longValue());
            }
            else{
                ((ECGFileObject) entry.getKey()).setId(((ECGFileEntity) entry.getValue()).getId().longValue());
            }
        }
        cache.clear();
        sessionObj.close();
    }

    /**
     * Inserts or updates a single server id row; toEntity is given no study, so it finds the study
     * from the object's idStudy.
     */
    @Override
    public void write(StudyServerIdObject studyServerId) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException{
        if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        M25SessionSingleton.getInstance().checkFreeSpace();
        try {
            sessionObj.beginTransaction();
            ServerStudyIdEntity serverStudyIdEntity = toEntity(studyServerId, null);
            sessionObj.saveOrUpdate(serverStudyIdEntity);
            sessionObj.getTransaction().commit();
        } catch (RuntimeException e) {
            if (sessionObj.getTransaction().isActive())
                sessionObj.getTransaction().rollback();
            throw e;
        } finally {
            sessionObj.close();
        }
    }

    /**
     * Deletes a study. The object is first converted with toEntity, which loads the persistent
     * entity when its id exists and overwrites its fields from the object before deletion.
     */
    @Override
    public void delete(StudyObject studyObject) {
        if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        Map<Object, Object> cache = new HashMap<Object, Object>();
        try {
            sessionObj.beginTransaction();
            StudyEntity studyEntity = toEntity(studyObject, cache);
            // get queries the row and returns null when it is missing, while load may return a
            // proxy that fails only later, so existence is checked with get before load is used.
            if(studyEntity.getIdPatient() != null && sessionObj.get(PatientEntity.class, studyEntity.getIdPatient().getId()) != null) {
                PatientEntity patientEntity = sessionObj.load(PatientEntity.class, studyEntity.getIdPatient().getId());
                // Takes the study out of the patient's loaded study collection, so that collection
                // no longer refers to the entity being deleted in the same session.
                patientEntity.getStudy().remove(studyEntity);
            }
            sessionObj.delete(studyEntity);
            sessionObj.getTransaction().commit();
        } catch (RuntimeException e) {
            if (sessionObj.getTransaction().isActive())
                sessionObj.getTransaction().rollback();
            throw e;
        } finally {
            sessionObj.close();
        }
        // The cache is used only inside toEntity here; no ids are copied back after a delete.
        cache.clear();
    }

    /**
     * Passes journalMode as the opposite of archiveMode to the three-argument read; for example
     * archiveMode true gives journalMode false, so neither diagnoses nor the non-archive fields
     * are loaded.
     */
    @Override
    public List<StudyObject> read(Map<String, String> filterData, boolean archiveMode) throws Exception {
        return read(filterData, archiveMode, !archiveMode);
    }
    
    /**
     * Same as the three-argument read, but when includeDeleted is true it first turns off the
     * session filters named "deleted", "deletedStudy" and "deletedPat", so rows those filters
     * would hide are returned too.
     */
    @Override
    public List<StudyObject> read(Map<String, String> filterData, boolean archiveMode, boolean journalMode,
                                  boolean includeDeleted) throws Exception {
        List<StudyObject> data = new ArrayList<StudyObject>();
        if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        if (includeDeleted) {
            // The filters are not turned back on here; they stay off for this session, which is
            // closed at the end of the method.
            sessionObj.disableFilter("deleted");
            sessionObj.disableFilter("deletedStudy");
            sessionObj.disableFilter("deletedPat");
        }

        // Each filter entry becomes "key value" inserted verbatim into HQL, so keys must be
        // StudyEntity property paths and values must carry their operator and literal. For example
        // {"cito": "= true", "deleted": "= false"} gives "cito = true AND deleted = false", in the
        // map's iteration order.
        StringBuilder str = new StringBuilder();
        Iterator<String> it = filterData.keySet().iterator();
        while(it.hasNext()){
            String item = it.next();
            str.append(item).append(" ").append(filterData.get(item));
            if(it.hasNext())
                str.append(" AND ");
        }
        // An empty filter map leaves the clause empty, so the query becomes plain "from
        // StudyEntity" and returns every row the session's filters allow.
        Query<StudyEntity> query = sessionObj.createQuery("from StudyEntity" + (str.length() > 0 ? " WHERE " + str : ""), StudyEntity.class);
        List<StudyEntity> entities = query.getResultList();
        for(StudyEntity entity: entities) {
            data.add(toCommonObject(entity, archiveMode, journalMode));
        }
        sessionObj.close();
        return data;
    }

    /**
     * Runs the same filter-built HQL query as the four-argument read but leaves the session's
     * filters as they are.
     */
    @Override
    public List<StudyObject> read(Map<String, String> filterData, boolean archiveMode, boolean journalMode) throws Exception {
        List<StudyObject> data = new ArrayList<StudyObject>();
        if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();

        StringBuilder str = new StringBuilder();
        Iterator<String> it = filterData.keySet().iterator();
        while(it.hasNext()){
            String item = it.next();
            str.append(item).append(" ").append(filterData.get(item));
            if(it.hasNext())
                str.append(" AND ");
        }
        Query<StudyEntity> query = sessionObj.createQuery("from StudyEntity" + (str.length() > 0 ? " WHERE " + str : ""), StudyEntity.class);
        List<StudyEntity> entities = query.getResultList();
        for(StudyEntity entity: entities) {
            data.add(toCommonObject(entity, archiveMode, journalMode));
        }
        sessionObj.close();
        return data;
    }

    /**
     * Finds the id of the last study by saving an empty StudyEntity in a transaction to obtain the
     * next generated id, then rolling the transaction back so the row is not kept. If the id
     * handed out is 42, the method returns 41.
     */
    @Override
    public long getLastStudyId() {
        if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        sessionObj.beginTransaction();
        StudyEntity entity = new StudyEntity();
        sessionObj.save(entity);
        // The id is read right after save, which assigns the identifier before the rollback.
        BigInteger id = entity.getId();
        sessionObj.getTransaction().rollback();
        sessionObj.close();
        return id.longValue() - 1;
    }

    /**
     * Counts studies matching the filter. Unlike read, "where " is added only when the map has
     * entries, so {"deleted": "= false"} gives "select count(*) from StudyEntity where deleted =
     * false", and an empty map counts all rows the session's filters allow.
     */
    @Override
    public long getStudyCount(Map<String,String> filterData) {
        if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();

        StringBuilder str = new StringBuilder();
        if(filterData.size() > 0)
            str.append("where ");
        Iterator<String> it = filterData.keySet().iterator();
        while(it.hasNext()){
            String item = it.next();
            str.append(item).append(" ").append(filterData.get(item));
            if(it.hasNext())
                str.append(" AND ");
        }
        long i = sessionObj.createQuery("select count(*) from StudyEntity " + str, Long.class).getSingleResult();
        sessionObj.close();
        return i;
    }

    /**
     * Finds the single undeleted study linked to the given server study id on the given server,
     * using native SQL over the Study and ServerStudyId tables.
     */
    @Override
    public StudyObject getStudyByServerId(long serverStudyId, String serverId) throws Exception {
        StudyObject data = null;
        if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        try {
            // The numeric serverStudyId is concatenated into the SQL text while serverId is bound
            // as a named parameter; addEntity maps the returned columns onto StudyEntity.
            // getSingleResult throws NonUniqueResultException when more than one study matches,
            // and that exception is not caught here.
            Object studyEntity = sessionObj.createSQLQuery("select * from Study WHERE id in (select idStudy from ServerStudyId where serverStudyId=" + serverStudyId + " and serverId=:serverId) and (deleted is null or deleted = false)")
                    .addEntity(StudyEntity.class)
                    .setParameter("serverId", serverId)
                    .getSingleResult();
            // A match is converted with archiveMode false, which also means journalMode true, so
            // diagnoses and all the non-archive fields are filled in.
            if (studyEntity != null && (studyEntity instanceof StudyEntity))
                data = toCommonObject((StudyEntity) studyEntity, false);
            // Detaches the loaded entities from the session before it is closed.
            sessionObj.clear();
            sessionObj.close();
            return data;
        }
        catch(NoResultException ex){return null;}
    }

    /**
     * Reads server id records using the same "key value" joined with AND filter rule as the study
     * reads, here applied to ServerStudyIdEntity properties.
     */
    @Override
    public List<StudyServerIdObject> read(Map<String, String> filterData){
        List<StudyServerIdObject> data = new ArrayList<StudyServerIdObject>();
        if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();

        StringBuilder str = new StringBuilder();
        Iterator<String> it = filterData.keySet().iterator();
        while(it.hasNext()){
            String item = it.next();
            str.append(item).append(" ").append(filterData.get(item));
            if(it.hasNext())
                str.append(" AND ");
        }
        Query<ServerStudyIdEntity> query = sessionObj.createQuery("from ServerStudyIdEntity" + (str.length() > 0 ? " WHERE " + str : ""), ServerStudyIdEntity.class);
        List<ServerStudyIdEntity> entities = query.getResultList();
        for(ServerStudyIdEntity entity: entities) {
            data.add(toCommonObject(entity));
        }
        sessionObj.close();
        return data;
    }

    /**
     * Builds a StudyObject from an entity. journalMode decides whether the two diagnoses are
     * converted; archiveMode false adds the ECGs, dynamic abnormalities, study parameters and
     * decisions. Abnormalities, ids, doctors, address and server ids are copied in every mode. The
     * entity's collections are read here, so the session it came from should still be open.
     */
    public static StudyObject toCommonObject(StudyEntity entity, boolean archiveMode, boolean journalMode) throws Exception {
        //prepare diagnosis objects
        DiagnosisObject d1 = null;
        DiagnosisObject d2 = null;
        // A study without a first diagnosis gets a default DiagnosisEntity built in memory instead
        // of null.
        if(journalMode) {
            try {
                if (entity.getIdStudyParameters().getIdDiagnosis1() != null)
                    d1 = M25DiagnosisManager.toCommonObject(entity.getIdStudyParameters().getIdDiagnosis1());
                else
                    d1 = M25DiagnosisManager.toCommonObject(new DiagnosisEntity("Обследование", null, "Обследование", 1L));
            }
            catch(Exception ex){
                // If converting the first diagnosis fails, the default diagnosis is restored
                // through M25DiagnosisManager in its own transaction and the conversion is
                // retried; if the retry fails as well, the in-memory default is used.
                logger.error(ex.getMessage(), ex);
                // Records whether the session had to be opened here, so that it is closed
                // afterwards only in that case and a caller's open session is left open.
                boolean openedHere = !M25SessionSingleton.getInstance().getSession().isOpen();
                if (openedHere) {
                    M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
                }
                Session sessionObj = M25SessionSingleton.getInstance().getSession();
                sessionObj.beginTransaction();
                M25DiagnosisManager.recoverDefaultDiagnosis(sessionObj);
                try {
                    d1 = M25DiagnosisManager.toCommonObject(entity.getIdStudyParameters().getIdDiagnosis1());
                }
                catch(Exception exc){
                    logger.error(exc.getMessage(), exc);
                    d1 = M25DiagnosisManager.toCommonObject(new DiagnosisEntity("Обследование", null, "Обследование", 1L));
                }
                sessionObj.getTransaction().commit();
                if (openedHere)
                    sessionObj.close();
            }
            // The second diagnosis stays null when the entity has none; only a failed conversion
            // leads to recovery and the default value.
            try {
                if (entity.getIdStudyParameters().getIdDiagnosis2() != null)
                    d2 = M25DiagnosisManager.toCommonObject(entity.getIdStudyParameters().getIdDiagnosis2());
            }
            catch(Exception ex){
                logger.error(ex.getMessage(), ex);
                // The same recovery as for the first diagnosis, except that this branch closes the
                // session at the end whether or not it opened it.
                if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
                    M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
                }
                Session sessionObj = M25SessionSingleton.getInstance().getSession();
                sessionObj.beginTransaction();
                M25DiagnosisManager.recoverDefaultDiagnosis(sessionObj);
                try {
                    d2 = M25DiagnosisManager.toCommonObject(entity.getIdStudyParameters().getIdDiagnosis2());
                }
                catch(Exception exc){
                    logger.error(exc.getMessage(), exc);
                    d2 = M25DiagnosisManager.toCommonObject(new DiagnosisEntity("Обследование", null, "Обследование", 1L));
                }
                sessionObj.getTransaction().commit();
                sessionObj.close();
            }
        }

        //create StudyObject
        StudyObject studyObject = new StudyObject(entity.getInputDateTime(), d1, d2);
        studyObject.setScreening(entity.getScreening());
        studyObject.setDynamicRec(entity.getDynamicRec());
        studyObject.setConsultation(entity.getConsultation());
        studyObject.setConsultant(entity.getConsultant());
        studyObject.setSource(entity.getSource());
        studyObject.setDeleted(entity.getDeleted());

        if(!archiveMode) {
            for (ECGEntity i : entity.getEcg()) {
                // ECGs of types 0, 22, 25, 15 and 26 become the main ECG, and the else-if below is
                // the exact complement, so every other ECG goes to the additional list. When
                // several ECGs have main types, setMainECG overwrites and the last one iterated is
                // kept.
                if (i.getEcgType() == 0 || i.getEcgType() == 22 || i.getEcgType() == 25 || i.getEcgType() == 15 || i.getEcgType() == 26)
                    studyObject.setMainECG(M25ECGManager.toCommonObject(i));
                else if (i.getEcgType() != 0 && i.getEcgType() != 22 && i.getEcgType() != 25 && i.getEcgType() != 15 && i.getEcgType() != 26)
                    studyObject.getAdditionalECG().add(M25ECGManager.toCommonObject(i));
            }
            studyObject.setCito(entity.getCito());
            studyObject.setCitoComment(entity.getCitoComment());
            studyObject.setDaysAfterInfarct(entity.getDaysAfterInfarct());
            studyObject.setIntegrationFileName(entity.getIntegrationFileName());
            studyObject.setZdAbbr(entity.getZdAbbr());
            // Gathers the non-null zd columns in order zd1 to zd10 and then reverses them, which
            // undoes toEntity's mapping of the last array element into zd1. For example zd1=7,
            // zd2=3 gives [7, 3], reversed to [3, 7], the array that had produced those columns.
            // Null columns are skipped, so gaps close up.
            List<Integer> zds = new ArrayList<>();
            if (entity.getZd1() != null)
                zds.add(entity.getZd1());
            if (entity.getZd2() != null)
                zds.add(entity.getZd2());
            if (entity.getZd3() != null)
                zds.add(entity.getZd3());
            if (entity.getZd4() != null)
                zds.add(entity.getZd4());
            if (entity.getZd5() != null)
                zds.add(entity.getZd5());
            if (entity.getZd6() != null)
                zds.add(entity.getZd6());
            if (entity.getZd7() != null)
                zds.add(entity.getZd7());
            if (entity.getZd8() != null)
                zds.add(entity.getZd8());
            if (entity.getZd9() != null)
                zds.add(entity.getZd9());
            if (entity.getZd10() != null)
                zds.add(entity.getZd10());
            Collections.reverse(zds);
            // No stored values gives a null array rather than an empty one, matching toEntity,
            // where a null array leaves every column null.
            if (zds.size() == 0) studyObject.setDynamicAbnormalities(null);
            else {
                int[] tmp = new int[zds.size()];
                for (int i = 0; i < tmp.length; i++)
                    tmp[i] = zds.get(i);
                studyObject.setDynamicAbnormalities(tmp);
            }
            studyObject.setForm(entity.getForm());
            studyObject.setConstitution(entity.getIdStudyParameters().getConstitution());
            studyObject.setAdSystolic(entity.getIdStudyParameters().getAdSystolic());
            studyObject.setAdDiastolic(entity.getIdStudyParameters().getAdDiastolic());
            studyObject.setApmType(entity.getIdStudyParameters().getApmType());
            studyObject.setAnam1(entity.getIdStudyParameters().getAnam1());
            studyObject.setAnam2(entity.getIdStudyParameters().getAnam2());
            studyObject.setMedicine(entity.getIdStudyParameters().getMedicine());
            studyObject.setWeight(entity.getIdStudyParameters().getWeight());
            studyObject.setHeight(entity.getIdStudyParameters().getHeight());
            studyObject.setDiagnosticCache(entity.getDiagnosticCache());

            for (DecisionEntity i : entity.getDecisions())
                studyObject.getDecisions().add(M25DecisionManager.toCommonObject(i));
        }

        // Abnormalities are rebuilt in every mode using the same reverse-order rule as the dynamic
        // ones, from columns z1 to z10.
        List<Integer> zs = new ArrayList<>();
        if(entity.getZ1()!=null) zs.add(entity.getZ1());
        if(entity.getZ2()!=null) zs.add(entity.getZ2());
        if(entity.getZ3()!=null) zs.add(entity.getZ3());
        if(entity.getZ4()!=null) zs.add(entity.getZ4());
        if(entity.getZ5()!=null) zs.add(entity.getZ5());
        if(entity.getZ6()!=null) zs.add(entity.getZ6());
        if(entity.getZ7()!=null) zs.add(entity.getZ7());
        if(entity.getZ8()!=null) zs.add(entity.getZ8());
        if(entity.getZ9()!=null) zs.add(entity.getZ9());
        if(entity.getZ10()!=null) zs.add(entity.getZ10());
        Collections.reverse(zs);
        if (zs.size() == 0) studyObject.setAbnormalities(null);
        else {
        int[] tmp = new int[zs.size()];
        for (int i=0; i<tmp.length;i++) tmp[i] = zs.get(i);
        studyObject.setAbnormalities(tmp); }

        // A new, unsaved entity has no id yet, so the object's id is left unset.
        if(entity.getId() != null)
            studyObject.setId(entity.getId().longValue());

        if(entity.getIdPatient() != null && entity.getIdPatient().getId() != null)
            studyObject.setIdPatient(entity.getIdPatient().getId().longValue());

        studyObject.setCaseHistoryNum(entity.getCaseHistoryNum());
        studyObject.setZAbbr(entity.getZAbbr());

        if(entity.getIdFromDoctor() != null)
            studyObject.setFromDoctor(M25MedPersonalManager.toCommonObject(entity.getIdFromDoctor()));

        if(entity.getIdDocForPrinting() != null)
            studyObject.setDocForPrintingAfterReg(M25MedPersonalManager.toCommonObject(entity.getIdDocForPrinting()));

        if(entity.getIdMedAddress() != null)
            studyObject.setMedAddress(M25MedAddressManager.toCommonObject(entity.getIdMedAddress()));

        // Each linked server id row is converted with the ServerStudyIdEntity overload and added
        // to the object's list.
        for (ServerStudyIdEntity serverStudyId : entity.getServerStudyIds())
            studyObject.getServerIds().add(toCommonObject(serverStudyId));

        return studyObject;
    }


    /**
     * Converts a server id row; the server study id must not be null, because longValue is called
     * on it directly.
     */
    public static StudyServerIdObject toCommonObject(ServerStudyIdEntity entity){
        StudyServerIdObject studyServerIdObject = new StudyServerIdObject(entity.getServerStudyId().longValue(), entity.getServerId());
        studyServerIdObject.setStatus(entity.getStatus());

        // The study id is copied only when the row is linked to a study.
        if(entity.getIdStudy() != null)
            studyServerIdObject.setIdStudy(entity.getIdStudy().getId().longValue());

        studyServerIdObject.setSendDate(entity.getSendDate());
        studyServerIdObject.setStatusCode(entity.getStatusCode());
        studyServerIdObject.setExpertId(entity.getExpertId());
        studyServerIdObject.setEdition(entity.getEdition());
        return studyServerIdObject;
    }

    /**
     * Uses journalMode as the opposite of archiveMode, as the two-flag read does.
     */
    public static StudyObject toCommonObject(StudyEntity entity, boolean archiveMode) throws Exception {
        return toCommonObject(entity, archiveMode, !archiveMode);
    }

    /**
     * Builds or updates the entity for a study object using the singleton session, which must be
     * open. If the object has an id and that row exists, the persistent entity is loaded and its
     * fields are overwritten. Otherwise a new entity is used, so an id whose row is missing leads
     * to an insert under a new generated id.
     */
    public static StudyEntity toEntity(StudyObject object, Map<Object, Object> cache) {
        StudyEntity studyEntity = new StudyEntity();
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        if(object.getId() != null && sessionObj.get(StudyEntity.class, BigInteger.valueOf(object.getId())) != null)
            studyEntity = sessionObj.load(StudyEntity.class, BigInteger.valueOf(object.getId()));
        // The patient is linked only when its row exists; otherwise the entity keeps the patient
        // it already had, or none.
        if(object.getIdPatient() != null && sessionObj.get(PatientEntity.class, BigInteger.valueOf(object.getIdPatient())) != null)
            studyEntity.setIdPatient(sessionObj.load(PatientEntity.class, BigInteger.valueOf(object.getIdPatient())));
        if(object.getFromDoctor() != null)
            studyEntity.setIdFromDoctor(M25MedPersonalManager.toEntity(object.getFromDoctor()));
        // A missing print doctor clears the link, while a missing source doctor or medical address
        // leaves the current value unchanged.
        if(object.getDocForPrintingAfterReg() != null)
            studyEntity.setIdDocForPrinting(M25MedPersonalManager.toEntity(object.getDocForPrintingAfterReg()));
        else studyEntity.setIdDocForPrinting(null);
        if(object.getMedAddress() != null)
            studyEntity.setIdMedAddress(M25MedAddressManager.toEntity(object.getMedAddress()));
        studyEntity.setDeleted(object.getDeleted());
        studyEntity.setCito(object.getCito());
        studyEntity.setCitoComment(object.getCitoComment());
        studyEntity.setInputDateTime(object.getInputDateTime());
        studyEntity.setCaseHistoryNum(object.getCaseHistoryNum());
        studyEntity.setDaysAfterInfarct(object.getDaysAfterInfarct());
        studyEntity.setIntegrationFileName(object.getIntegrationFileName());
        studyEntity.setZdAbbr(object.getZdAbbr());
        studyEntity.setZAbbr(object.getZAbbr());
        studyEntity.setScreening(object.getScreening());
        studyEntity.setDynamicRec(object.getDynamicRec());
        studyEntity.setConsultation(object.getConsultation());
        studyEntity.setConsultant(object.getConsultant());
        studyEntity.setSource(object.getSource());
        studyEntity.setDiagnosticCache(object.getDiagnosticCache());
        // All ten columns are cleared first so that a loaded entity keeps no old values when the
        // new array is shorter than what was stored.
        studyEntity.setZ1(null); studyEntity.setZ2(null); studyEntity.setZ3(null); studyEntity.setZ4(null); studyEntity.setZ5(null);
        studyEntity.setZ6(null); studyEntity.setZ7(null); studyEntity.setZ8(null); studyEntity.setZ9(null); studyEntity.setZ10(null);
        // array elements go into the columns starting from the last element
        if (object.getAbnormalities() != null) {
            // count starts at the last index and moves back one slot per column, and -1 means the
            // array is used up. For example [4, 9, 2] gives z1=2, z2=9, z3=4 and leaves z4 to z10
            // null. An array longer than ten keeps only its last ten elements, and the earlier
            // ones are dropped.
            int count = object.getAbnormalities().length-1;
            if (count != -1) {
                studyEntity.setZ1(object.getAbnormalities()[count]);
                count--;
            }
            if (count != -1) {
                studyEntity.setZ2(object.getAbnormalities()[count]);
                count--;
            }
            if (count != -1) {
                studyEntity.setZ3(object.getAbnormalities()[count]);
                count--;
            }
            if (count != -1) {
                studyEntity.setZ4(object.getAbnormalities()[count]);
                count--;
            }
            if (count != -1) {
                studyEntity.setZ5(object.getAbnormalities()[count]);
                count--;
            }
            if (count != -1) {
                studyEntity.setZ6(object.getAbnormalities()[count]);
                count--;
            }
            if (count != -1) {
                studyEntity.setZ7(object.getAbnormalities()[count]);
                count--;
            }
            if (count != -1) {
                studyEntity.setZ8(object.getAbnormalities()[count]);
                count--;
            }
            if (count != -1) {
                studyEntity.setZ9(object.getAbnormalities()[count]);
                count--;
            }
            if (count != -1) {
                studyEntity.setZ10(object.getAbnormalities()[count]);
            }
        }
        // The dynamic abnormalities follow the same clear-then-fill rule in reverse order, using
        // columns zd1 to zd10.
        studyEntity.setZd1(null); studyEntity.setZd2(null); studyEntity.setZd3(null); studyEntity.setZd4(null); studyEntity.setZd5(null);
        studyEntity.setZd6(null); studyEntity.setZd7(null); studyEntity.setZd8(null); studyEntity.setZd9(null); studyEntity.setZd10(null);
        if (object.getDynamicAbnormalities() != null) {
            int count = object.getDynamicAbnormalities().length-1;
            if (count != -1) {
                studyEntity.setZd1(object.getDynamicAbnormalities()[count]);
                count--;
            }
            if (count != -1) {
                studyEntity.setZd2(object.getDynamicAbnormalities()[count]);
                count--;
            }
            if (count != -1) {
                studyEntity.setZd3(object.getDynamicAbnormalities()[count]);
                count--;
            }
            if (count != -1) {
                studyEntity.setZd4(object.getDynamicAbnormalities()[count]);
                count--;
            }
            if (count != -1) {
                studyEntity.setZd5(object.getDynamicAbnormalities()[count]);
                count--;
            }
            if (count != -1) {
                studyEntity.setZd6(object.getDynamicAbnormalities()[count]);
                count--;
            }
            if (count != -1) {
                studyEntity.setZd7(object.getDynamicAbnormalities()[count]);
                count--;
            }
            if (count != -1) {
                studyEntity.setZd8(object.getDynamicAbnormalities()[count]);
                count--;
            }
            if (count != -1) {
                studyEntity.setZd9(object.getDynamicAbnormalities()[count]);
                count--;
            }
            if (count != -1) {
                studyEntity.setZd10(object.getDynamicAbnormalities()[count]);
            }
        }

        studyEntity.setForm(object.getForm());
        StudyParametersEntity parametersEntity = new StudyParametersEntity();
        // An existing study keeps its parameters row, which is loaded and updated; a new study
        // gets a new parameters entity.
        if(studyEntity.getIdStudyParameters() != null)
            parametersEntity = sessionObj.load(StudyParametersEntity.class, studyEntity.getIdStudyParameters().getId());
        if(object.getDiagnosis1() != null)
            parametersEntity.setIdDiagnosis1(M25DiagnosisManager.toEntity(object.getDiagnosis1()));
        else
            try{parametersEntity.setIdDiagnosis1(new DiagnosisEntity("Обследование", null, "Обследование", 1L));}catch(MioObjectException e){}
        if(object.getDiagnosis2() != null)
            parametersEntity.setIdDiagnosis2(M25DiagnosisManager.toEntity(object.getDiagnosis2()));
        else
            try{parametersEntity.setIdDiagnosis2(new DiagnosisEntity("Обследование", null, "Обследование", 1L));}catch(MioObjectException e){}
        parametersEntity.setConstitution(object.getConstitution());
        parametersEntity.setAdSystolic(object.getAdSystolic());
        parametersEntity.setAdDiastolic(object.getAdDiastolic());
        parametersEntity.setApmType(object.getApmType());
        parametersEntity.setAnam1(object.getAnam1());
        parametersEntity.setAnam2(object.getAnam2());
        parametersEntity.setMedicine(object.getMedicine());
        parametersEntity.setWeight(object.getWeight());
        parametersEntity.setHeight(object.getHeight());
        studyEntity.setIdStudyParameters(parametersEntity);

        // The converted ECGs are appended to the entity's current ECG collection, additional ones
        // first and the main ECG last, and each is linked back to this study. A copy of the list
        // is iterated.
        List<ECGObject> ecgObjects = new ArrayList<ECGObject>(object.getAdditionalECG());
        for(ECGObject i: ecgObjects){
            ECGEntity tmpECGEntity = M25ECGManager.toEntity(i, cache);
            tmpECGEntity.setIdStudy(studyEntity);
            studyEntity.getEcg().add(tmpECGEntity);
        }
        if(object.getMainECG() != null){
            ECGEntity tmpECGEntity = M25ECGManager.toEntity(object.getMainECG(), cache);
            tmpECGEntity.setIdStudy(studyEntity);
            studyEntity.getEcg().add(tmpECGEntity);
        }

        // Decisions, unlike ECGs, are rebuilt from an empty list each time, so the entity's
        // decision list is replaced.
        studyEntity.setDecisions(new ArrayList<DecisionEntity>());
        List<DecisionObject> decisionObjects = new ArrayList<DecisionObject>(object.getDecisions());
        for(DecisionObject d: decisionObjects){
            DecisionEntity tmpDecisionEntity = M25DecisionManager.toEntity(d, cache);
            tmpDecisionEntity.setIdStudy(studyEntity);
            studyEntity.getDecisions().add(tmpDecisionEntity);
        }
        List<StudyServerIdObject> serverIdObjects = new ArrayList<StudyServerIdObject>(object.getServerIds());
        // When the entity already has server ids, a new one is added only if no existing row
        // matches both its server study id and its server id; a study without any simply takes all
        // of them.
        if(studyEntity.getServerStudyIds().size() > 0) {
            for (StudyServerIdObject si : serverIdObjects) {
                boolean exist = false;
                for (ServerStudyIdEntity spie : studyEntity.getServerStudyIds()) {
                    if (spie.getServerStudyId().longValue() == si.getServerObjectId() && spie.getServerId().equals(si.getServerId())) {
                        exist = true;
                        break;
                    }
                }
                if (!exist)
                    studyEntity.getServerStudyIds().add(toEntity(si, studyEntity));
            }
        }
        else {
            for (StudyServerIdObject si : serverIdObjects)
                studyEntity.getServerStudyIds().add(toEntity(si, studyEntity));
        }
        // Registers the pair so that write can copy the generated study id back after commit.
        cache.put(object, studyEntity);
        return studyEntity;
    }


    /**
     * Builds a server id entity. When no study entity is passed, the study is looked up by the
     * object's idStudy; if that row is missing or idStudy is null, the new entity has no study
     * link.
     */
    public static ServerStudyIdEntity toEntity(StudyServerIdObject object, StudyEntity studyEntity){
        if(studyEntity == null && object.getIdStudy() != null){
            Session sessionObj = M25SessionSingleton.getInstance().getSession();
            if(sessionObj.get(StudyEntity.class, BigInteger.valueOf(object.getIdStudy())) != null)
                studyEntity = sessionObj.load(StudyEntity.class, BigInteger.valueOf(object.getIdStudy()));
        }
        // The study entity passed from the study converter may not have an id yet; Hibernate
        // resolves the link when the whole graph is saved.
        ServerStudyIdEntity entity = new ServerStudyIdEntity(studyEntity, BigInteger.valueOf(object.getServerObjectId()), object.getServerId());
        entity.setStatusCode(object.getStatusCode());
        entity.setStatus(object.getStatus());
        entity.setExpertId(object.getExpertId());
        entity.setSendDate(object.getSendDate());
        entity.setEdition(object.getEdition());
        return entity;
    }


}
