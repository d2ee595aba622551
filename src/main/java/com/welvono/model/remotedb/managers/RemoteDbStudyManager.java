/*
 * Converts study records between the common StudyObject graph and Hibernate StudyEntity rows in a
 * remote database, and runs saves, deletes, filtered reads, counts and lookups against them. Every
 * database method reopens the shared session held by RemoteDbSessionSingleton if it is closed,
 * works on it, and closes it again, so the next call starts on a fresh session. write turns the
 * object graph into entities through toEntity, which shares a cache map with the ECG and decision
 * converters, then commits and copies generated ids back into the objects. Reads build an HQL
 * WHERE clause from a filter map and convert each entity with toCommonObject, whose archiveMode
 * and journalMode flags decide how much of the graph is copied.
 */
package com.welvono.model.remotedb.managers;

import com.welvono.common.model.objects.DecisionObject;
import com.welvono.common.model.objects.DiagnosisObject;
import com.welvono.common.model.objects.ECGFileObject;
import com.welvono.common.model.objects.ECGObject;
import com.welvono.common.model.objects.StudyObject;
import com.welvono.common.model.objects.StudyServerIdObject;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;
import com.welvono.model.managers.StudyManager;
import com.welvono.model.remotedb.entities.DecisionEntity;
import com.welvono.model.remotedb.entities.ECGEntity;
import com.welvono.model.remotedb.entities.ECGFileEntity;
import com.welvono.model.remotedb.entities.PatientEntity;
import com.welvono.model.remotedb.entities.StudyEntity;
import com.welvono.model.remotedb.entities.StudyParametersEntity;
import com.welvono.model.remotedb.utils.RemoteDbHibernateUtil;
import com.welvono.model.remotedb.utils.RemoteDbSessionSingleton;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * StudyManager implementation whose every operation goes through the singleton Hibernate session
 * rather than one held by the instance, so instances carry no state of their own.
 */
public class RemoteDbStudyManager implements StudyManager{
    @Override
    public void write(StudyObject studyObject) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
        // Each method closes the shared session when it finishes, so the next caller has to open a
        // new one from the session factory before using it.
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen())
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        // The transaction starts before conversion because toEntity calls get and load on this
        // same session to find existing study, patient and parameter rows.
        sessionObj.beginTransaction();
        // Keys are the common objects converted during this write and values are the entities
        // built for them; toEntity and the ECG and decision converters fill it, and it is read
        // only after a successful commit.
        Map<Object, Object> cache = new HashMap<>();
        try {
            StudyEntity studyEntity = toEntity(studyObject, cache);
            sessionObj.save(studyEntity);
            sessionObj.getTransaction().commit();
        } catch (RuntimeException e) {
            // Rollback is only attempted while the transaction is still active; the session is
            // closed and the exception rethrown, so on failure no ids are copied back to the
            // objects.
            if (sessionObj.getTransaction().isActive())
                sessionObj.getTransaction().rollback();
            sessionObj.close();
            throw e;
        }
        // propagate the generated ids back to the common objects
        for(Map.Entry<Object, Object> entry: cache.entrySet()) {
            // Dispatch compares exact runtime classes, so any key that is not exactly StudyObject,
            // DecisionObject or ECGObject falls to the last branch and is cast as an
            // ECGFileObject. The entity ids are read after commit, once the save has been flushed,
            // and are widened to long.
            if(entry.getKey().getClass() == StudyObject.class)
                ((StudyObject)entry.getKey()).setId(((StudyEntity)entry.getValue()).getId().longValue());
            else if(entry.getKey().getClass() == DecisionObject.class)
                ((DecisionObject)entry.getKey()).setId(((DecisionEntity)entry.getValue()).getId().longValue());
            else if(entry.getKey().getClass() == ECGObject.class)
                ((ECGObject)entry.getKey()).setId(((ECGEntity)entry.getValue()).getId().longValue());
            else
                ((ECGFileObject)entry.getKey()).setId(((ECGFileEntity)entry.getValue()).getId().longValue());
        }
        // Closed only on the success path; the failure path closed it before rethrowing.
        sessionObj.close();
    }

    @Override
    public void write(StudyServerIdObject studyServerId) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {

    }

    /**
     * Rebuilds the entity from the object with a throwaway cache; when the object's id exists in
     * the database toEntity returns the persistent entity, which is what gets deleted.
     */
    @Override
    public void delete(StudyObject studyObject) {
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen())
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        try {
            sessionObj.beginTransaction();
            StudyEntity studyEntity = toEntity(studyObject, new HashMap<>());
            // The study is removed from its patient's in-memory study collection first, so the
            // parent no longer references the entity being deleted.
            studyEntity.getIdPatient().getStudy().remove(studyEntity);
            sessionObj.delete(studyEntity);
            sessionObj.getTransaction().commit();
        } catch (RuntimeException e) {
            if (sessionObj.getTransaction().isActive())
                sessionObj.getTransaction().rollback();
            throw e;
        } finally {
            // The finally block closes the session on both commit and rethrow.
            sessionObj.close();
        }
    }

    /**
     * Archive reads pass journalMode as false, so diagnoses are not loaded; normal reads pass
     * true.
     */
    @Override
    public List<StudyObject> read(Map<String, String> filterData, boolean archiveMode) throws Exception {
        return read(filterData, archiveMode, !archiveMode);
    }

    /**
     * Same query as the three-argument read, except that includeDeleted first turns off the three
     * Hibernate filters named deleted, deletedStudy and deletedPat on this session, which is
     * closed before returning.
     */
    @Override
    public List<StudyObject> read(Map<String, String> filterData, boolean archiveMode, boolean journalMode, boolean includeDeleted) throws Exception {
        List<StudyObject> data = new ArrayList<>();
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen())
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        if (includeDeleted) {
            sessionObj.disableFilter("deleted");
            sessionObj.disableFilter("deletedStudy");
            sessionObj.disableFilter("deletedPat");
        }

        // Each key is followed by a space and its value, so the key must name an entity property
        // and the value must carry the operator and operand; for example {caseHistoryNum: "=
        // '12'", cito: "= 1"} yields "caseHistoryNum = '12' AND cito = 1", joined in the map's key
        // iteration order.
        StringBuilder str = new StringBuilder();
        Iterator<String> it = filterData.keySet().iterator();
        while(it.hasNext()){
            String item = it.next();
            str.append(item).append(" ").append(filterData.get(item));
            if(it.hasNext())
                str.append(" AND ");
        }
        // An empty filter map leaves the builder empty, so no WHERE is added and every row visible
        // through the active filters is read.
        List<StudyEntity> entities = RemoteDbHibernateUtil.readWithTimeout(StudyEntity.class,
                sessionObj.createQuery("from StudyEntity " + (str.length() > 0 ? "WHERE " + str : ""), StudyEntity.class));
        // Conversion runs before the session is closed because toCommonObject walks the study's
        // ECGs, decisions, parameters and related entities.
        for(StudyEntity entity: entities) {
            data.add(toCommonObject(entity, archiveMode, journalMode));
        }

        sessionObj.close();
        return data;
    }

    /**
     * Builds the same WHERE clause as the four-argument read but leaves the session's filters as
     * they are.
     */
    @Override
    public List<StudyObject> read(Map<String, String> filterData, boolean archiveMode, boolean journalMode) throws Exception {
        List<StudyObject> data = new ArrayList<>();
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen())
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        StringBuilder str = new StringBuilder();
        Iterator<String> it = filterData.keySet().iterator();
        while(it.hasNext()){
            String item = it.next();
            str.append(item).append(" ").append(filterData.get(item));
            if(it.hasNext())
                str.append(" AND ");
        }
        List<StudyEntity> entities = RemoteDbHibernateUtil.readWithTimeout(StudyEntity.class,
                sessionObj.createQuery("from StudyEntity " + (str.length() > 0 ? "WHERE " + str : ""), StudyEntity.class));
        for(StudyEntity entity: entities) {
            data.add(toCommonObject(entity, archiveMode, journalMode));
        }
        sessionObj.close();
        return data;
    }

    /**
     * gen_id with a step of 0 returns the current value of the gen_study_id generator without
     * advancing it. The BigInteger result is narrowed with intValue and widened to long on return;
     * if the query yields null, the cast result throws NullPointerException and 0 is returned
     * instead.
     */
    @Override
    public long getLastStudyId() {
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen())
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        sessionObj.beginTransaction();
        try {
            long i = Math.toIntExact(((BigInteger) sessionObj.createNativeQuery("select gen_id(gen_study_id,0) from rdb$database").uniqueResult()).intValue());
            sessionObj.close();
            return i;
        }catch(NullPointerException e){
            return 0;
        }
    }

    /**
     * Unlike the list reads, the "where " prefix is written into the builder up front and only
     * when the map has entries; the conditions use the same key, space, value format joined by
     * AND.
     */
    @Override
    public long getStudyCount(Map<String, String> filterData) {
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen())
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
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
        long i = (long) RemoteDbHibernateUtil.readSingleWithTimeout(sessionObj.createQuery("select count(*) from StudyEntity " +
                str, Long.class));
        sessionObj.close();
        return i;
    }

    /**
     * The subquery picks the idStudy of the ServerStudyIdEntity row matching both server study id
     * and server id; serverId is bound as a named parameter, while the numeric id is concatenated
     * into the query text.
     */
    @Override
    public StudyObject getStudyByServerId(long serverStudyId, String serverId) throws Exception {
        StudyObject data = null;
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen())
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();

        StudyEntity studyEntity = sessionObj.createQuery("from StudyEntity WHERE id = " +
                        "(select idStudy from ServerStudyIdEntity where serverStudyId=" + serverStudyId + " and serverId=:serverId)",
                StudyEntity.class).setParameter("serverId", serverId).uniqueResult();
        // uniqueResult yields null when no study matches, and the method then returns null; a
        // match is converted with archiveMode false, which copies the full graph including
        // diagnoses.
        if (studyEntity != null) {
            data = toCommonObject(studyEntity, false);
        }
        // Clearing detaches every entity loaded here before the session is closed.
        sessionObj.clear();
        sessionObj.close();
        return data;
    }

    @Override
    public List<StudyServerIdObject> read(Map<String, String> filterData) {
        return null;
    }

    /**
     * journalMode controls only whether the two diagnoses are converted; archiveMode false adds
     * ECGs, dynamic abnormalities, study parameters and decisions. Abnormalities, ids, case
     * history number, doctor and medical address are copied in every mode.
     */
    public static StudyObject toCommonObject(StudyEntity entity, boolean archiveMode, boolean journalMode) throws Exception {
        DiagnosisObject d2 = null;
        DiagnosisObject d1 = null;
        if(journalMode) {
            if (entity.getIdStudyParameters().getIdDiagnosis1() != null)
                d1 = RemoteDbDiagnosisManager.toCommonObject(entity.getIdStudyParameters().getIdDiagnosis1());
            if (entity.getIdStudyParameters().getIdDiagnosis2() != null)
                d2 = RemoteDbDiagnosisManager.toCommonObject(entity.getIdStudyParameters().getIdDiagnosis2());
        }
        StudyObject studyObject = new StudyObject(entity.getInputDateTime(), d1, d2);
        studyObject.setScreening(entity.getScreening());
        studyObject.setDynamicRec(entity.getDynamicRec());
        studyObject.setConsultation(entity.getConsultation());
        studyObject.setConsultant(entity.getConsultant());
        studyObject.setSource(entity.getSource());
        studyObject.setDeleted(entity.getDeleted());
        if (!archiveMode) {
            for (ECGEntity i : entity.getEcg()) {
                // The else-if condition is the exact negation of the if, so every ECG goes either
                // to setMainECG or to the additional list; setMainECG is called once for each ECG
                // whose type is one of the five listed values, in collection order.
                if(i.getEcgType() == 0 || i.getEcgType() == 22 || i.getEcgType() == 25 || i.getEcgType() == 15 || i.getEcgType() == 26)
                    studyObject.setMainECG(RemoteDbECGManager.toCommonObject(i));
                else if(i.getEcgType() != 0 && i.getEcgType() != 22 && i.getEcgType() != 25 && i.getEcgType() != 15 && i.getEcgType() != 26)
                    studyObject.getAdditionalECG().add(RemoteDbECGManager.toCommonObject(i));
            }
            studyObject.setCito(entity.getCito());
            studyObject.setCitoComment(entity.getCitoComment());
            studyObject.setDaysAfterInfarct(entity.getDaysAfterInfarct());
            studyObject.setIntegrationFileName(entity.getIntegrationFileName());
            studyObject.setZdAbbr(entity.getZdAbbr());
            // Zd1 to Zd10 are collected in column order with null columns skipped, then reversed,
            // so the last array element comes from Zd1, matching how toEntity writes them.
            // Example: Zd1=5, Zd2=null, Zd3=9 gives [5, 9], reversed to [9, 5]; writing that back
            // stores Zd1=5 and Zd2=9, closing the gap.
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
            // No non-null columns gives null rather than an empty array.
            if (zds.size() == 0)
                studyObject.setDynamicAbnormalities(null);
            else {
                int[] tmp = new int[zds.size()];
                for (int i = 0; i < tmp.length; i++) {
                    tmp[i] = zds.get(i);
                }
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
            for (DecisionEntity i : entity.getDecisions()) {
                studyObject.getDecisions().add(RemoteDbDecisionManager.toCommonObject(i));
            }
        }
        // Same reversed collection as the dynamic columns, over Z1 to Z10, and done in every mode.
        // Example: Z1=6, Z2=8, Z3=4 gives [4, 8, 6].
        List<Integer> zs = new ArrayList<>();
        if(entity.getZ1() != null)
            zs.add(entity.getZ1());
        if(entity.getZ2() != null)
            zs.add(entity.getZ2());
        if(entity.getZ3() != null)
            zs.add(entity.getZ3());
        if(entity.getZ4() != null)
            zs.add(entity.getZ4());
        if(entity.getZ5() != null)
            zs.add(entity.getZ5());
        if(entity.getZ6() != null)
            zs.add(entity.getZ6());
        if(entity.getZ7() != null)
            zs.add(entity.getZ7());
        if(entity.getZ8() != null)
            zs.add(entity.getZ8());
        if(entity.getZ9() != null)
            zs.add(entity.getZ9());
        if(entity.getZ10() != null)
            zs.add(entity.getZ10());
        Collections.reverse(zs);
        if(zs.size() == 0)
            studyObject.setAbnormalities(null);
        else {
            int[] tmp = new int[zs.size()];
            for (int i = 0; i < tmp.length; i++) {
                tmp[i] = zs.get(i);
            }
            studyObject.setAbnormalities(tmp);
        }
        // An entity that has not yet been saved has no id, so the object's id is left as it was.
        if(entity.getId() != null)
            studyObject.setId(entity.getId().longValue());
        // The patient association itself is dereferenced without a check; only its id is tested
        // for null.
        if(entity.getIdPatient().getId() != null)
            studyObject.setIdPatient(entity.getIdPatient().getId().longValue());
        studyObject.setCaseHistoryNum(entity.getCaseHistoryNum());
        studyObject.setZAbbr(entity.getZAbbr());
        if (entity.getIdFromDoctor() != null) {
            studyObject.setFromDoctor(RemoteDbPersonalManager.toCommonObject(entity.getIdFromDoctor()));
        }
        if (entity.getIdMedAddress() != null) {
            studyObject.setMedAddress(RemoteDbMedAddressManager.toCommonObject(entity.getIdMedAddress()));
        }
        return studyObject;
    }

    /**
     * Uses the same rule as the two-flag read: journal data is loaded exactly when not in archive
     * mode.
     */
    public static StudyObject toCommonObject(StudyEntity entity, boolean archiveMode) throws Exception {
        return toCommonObject(entity, archiveMode, !archiveMode);
    }

    /**
     * Works on the singleton session without opening it, so the caller must have an open session
     * first, as write and delete do. The object's Long ids are narrowed to int for lookup.
     */
    public static StudyEntity toEntity(StudyObject object, Map<Object, Object> cache){
        StudyEntity studyEntity = new StudyEntity();
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        // get returns null for a missing row, which keeps the fresh entity; otherwise load returns
        // the persistent entity, so the setters below update the existing row.
        if(object.getId() != null && (sessionObj.get(StudyEntity.class, (int)(long)object.getId()) != null))
            studyEntity = sessionObj.load(StudyEntity.class, (int)(long)object.getId());
        if(object.getIdPatient() != null && (sessionObj.get(PatientEntity.class, (int)(long)object.getIdPatient()) != null))
            studyEntity.setIdPatient(sessionObj.load(PatientEntity.class, (int)(long)object.getIdPatient()));
        // Doctor and medical address are set only when present, so a null in the object leaves a
        // loaded entity's existing association unchanged.
        if(object.getFromDoctor() != null) {
            studyEntity.setIdFromDoctor(RemoteDbPersonalManager.toEntity(object.getFromDoctor()));
        }
        if(object.getMedAddress() != null) {
            studyEntity.setIdMedAddress(RemoteDbMedAddressManager.toEntity(object.getMedAddress()));
        }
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
        // abnormalities are stored into Z1..Z10 starting from the last array element
        if(object.getAbnormalities() != null) {
            int count = object.getAbnormalities().length - 1;
            if(count != -1) {
                studyEntity.setZ1(object.getAbnormalities()[count]);
                count--;
            }
            if(count != -1) {
                studyEntity.setZ2(object.getAbnormalities()[count]);
                count--;
            }
            if(count != -1) {
                studyEntity.setZ3(object.getAbnormalities()[count]);
                count--;
            }
            if(count != -1) {
                studyEntity.setZ4(object.getAbnormalities()[count]);
                count--;
            }
            if(count != -1) {
                studyEntity.setZ5(object.getAbnormalities()[count]);
                count--;
            }
            if(count != -1) {
                studyEntity.setZ6(object.getAbnormalities()[count]);
                count--;
            }
            if(count != -1) {
                studyEntity.setZ7(object.getAbnormalities()[count]);
                count--;
            }
            if(count != -1) {
                studyEntity.setZ8(object.getAbnormalities()[count]);
                count--;
            }
            if(count != -1) {
                studyEntity.setZ9(object.getAbnormalities()[count]);
                count--;
            }
            if(count != -1) {
                studyEntity.setZ10(object.getAbnormalities()[count]);
            }
        }
        // Same reversed layout as the abnormalities, written into Zd1 to Zd10.
        if(object.getDynamicAbnormalities() != null) {
            int count = object.getDynamicAbnormalities().length - 1;
            if(count != -1) {
                studyEntity.setZd1(object.getDynamicAbnormalities()[count]);
                count--;
            }
            if(count != -1) {
                studyEntity.setZd2(object.getDynamicAbnormalities()[count]);
                count--;
            }
            if(count != -1) {
                studyEntity.setZd3(object.getDynamicAbnormalities()[count]);
                count--;
            }
            if(count != -1) {
                studyEntity.setZd4(object.getDynamicAbnormalities()[count]);
                count--;
            }
            if(count != -1) {
                studyEntity.setZd5(object.getDynamicAbnormalities()[count]);
                count--;
            }
            if(count != -1) {
                studyEntity.setZd6(object.getDynamicAbnormalities()[count]);
                count--;
            }
            if(count != -1) {
                studyEntity.setZd7(object.getDynamicAbnormalities()[count]);
                count--;
            }
            if(count != -1) {
                studyEntity.setZd8(object.getDynamicAbnormalities()[count]);
                count--;
            }
            if(count != -1) {
                studyEntity.setZd9(object.getDynamicAbnormalities()[count]);
                count--;
            }
            if(count != -1) {
                studyEntity.setZd10(object.getDynamicAbnormalities()[count]);
            }
        }
        studyEntity.setForm(object.getForm());
        // A study that already has parameters reuses its persistent parameters row; otherwise a
        // new one is created and attached below.
        StudyParametersEntity parametersEntity = new StudyParametersEntity();
        if(studyEntity.getIdStudyParameters() != null)
            parametersEntity = sessionObj.load(StudyParametersEntity.class, studyEntity.getIdStudyParameters().getId());
        // Diagnoses are overwritten only when present in the object; the remaining parameters are
        // copied unconditionally.
        if(object.getDiagnosis1() != null) {
            parametersEntity.setIdDiagnosis1(RemoteDbDiagnosisManager.toEntity(object.getDiagnosis1()));
        }
        if(object.getDiagnosis2() != null) {
            parametersEntity.setIdDiagnosis2(RemoteDbDiagnosisManager.toEntity(object.getDiagnosis2()));
        }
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
        // Each ECG is converted with the shared cache, given a back-reference to this study and
        // added to the entity's ECG collection, which on a loaded entity already holds its stored
        // ECGs.
        for(ECGObject i: object.getAdditionalECG()) {
            ECGEntity tmpECGEntity = RemoteDbECGManager.toEntity(i, cache);
            tmpECGEntity.setIdStudy(studyEntity);
            studyEntity.getEcg().add(tmpECGEntity);
        }
        if(object.getMainECG() != null) {
            ECGEntity tmpECGEntity = RemoteDbECGManager.toEntity(object.getMainECG(), cache);
            tmpECGEntity.setIdStudy(studyEntity);
            studyEntity.getEcg().add(tmpECGEntity);
        }
        // Unlike the ECG collection, the decisions list is replaced with a new list before the
        // object's decisions are added.
        studyEntity.setDecisions(new ArrayList<>());
        for(DecisionObject d: object.getDecisions()) {
            DecisionEntity tmpDecisionEntity = RemoteDbDecisionManager.toEntity(d, cache);
            tmpDecisionEntity.setIdStudy(studyEntity);
            studyEntity.getDecisions().add(tmpDecisionEntity);
        }
        // The study itself enters the cache last, after its ECG and decision children have been
        // converted.
        cache.put(object, studyEntity);
        return studyEntity;
    }
}
