/*
 * Stores and queries patients through Hibernate, converting between the shared PatientObject model
 * and PatientEntity rows, together with their server id links and studies. Each public method
 * first reopens the session held by M25SessionSingleton if an earlier call closed it, works on
 * that one session and closes it before returning. write and delete go through toEntity, which
 * fills a conversion cache that it shares with M25StudyManager.toEntity; write later reads
 * generated ids out of that cache. The read methods build their conditions by joining raw filter
 * map entries as "key value" with AND, and turn rows back into objects through toCommonObject.
 */
package com.welvono.model.m25db.managers;

import com.welvono.common.model.objects.DecisionObject;
import com.welvono.common.model.objects.ECGFileObject;
import com.welvono.common.model.objects.ECGObject;
import com.welvono.common.model.objects.PatientObject;
import com.welvono.common.model.objects.ServerIdObject;
import com.welvono.common.model.objects.StudyObject;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;
import com.welvono.model.m25db.entities.DecisionEntity;
import com.welvono.model.m25db.entities.ECGEntity;
import com.welvono.model.m25db.entities.ECGFileEntity;
import com.welvono.model.m25db.entities.PatientEntity;
import com.welvono.model.m25db.entities.ServerPatientIdEntity;
import com.welvono.model.m25db.entities.StudyEntity;
import com.welvono.model.m25db.utils.M25HibernateUtil;
import com.welvono.model.m25db.utils.M25SessionSingleton;
import com.welvono.model.managers.PatientManager;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.persistence.NoResultException;

import org.hibernate.Filter;
import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class M25PatientManager implements PatientManager {

    private static final Logger logger = LoggerFactory.getLogger(M25PatientManager.class);
    
    /**
     * Saves or updates the patient with its whole study graph in one transaction, then copies the
     * generated ids back onto every source object that was converted. The free-space check runs
     * before the transaction begins, so either free-space exception leaves no transaction open.
     */
    @Override
    public void write(PatientObject patientObject) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
        // A previous call may have closed the shared session, so a new one is opened and stored in
        // the singleton; toEntity reads the session from the singleton directly and must see this
        // same one.
        if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        // Throws before any database work when free space is short.
        M25SessionSingleton.getInstance().checkFreeSpace();

        sessionObj.beginTransaction();
        // Maps each source object (patient, study, decision, ECG or ECG file) to the entity built
        // from it; lookups use the key classes' equals and hashCode.
        Map<Object, Object> cache = new HashMap<>();
        try {
            // Conversion runs inside the transaction because toEntity loads any existing row
            // through this session.
            PatientEntity patientEntity = toEntity(patientObject, cache);
            sessionObj.saveOrUpdate(patientEntity);

            // Generated ids can be read only after the commit, so the copy-back loop below comes
            // after it.
            sessionObj.getTransaction().commit();
        } catch (RuntimeException e) {
            // The active check keeps rollback from being called on a transaction that is already
            // finished; the session is closed before rethrowing so the next call opens a new one.
            if (sessionObj.getTransaction().isActive()) {
                sessionObj.getTransaction().rollback();
            }
            sessionObj.close();
            throw e;
        }

        // copy the generated ids back to the converted objects
        for (Map.Entry<Object, Object> entry : cache.entrySet()) {
            // Classes are compared exactly rather than with instanceof, so any key that is not
            // exactly one of the first four classes reaches the last branch and is cast to
            // ECGFileObject.
            if (entry.getKey().getClass() == PatientObject.class) {
                ((PatientObject) entry.getKey()).setId(((PatientEntity) entry.getValue()).getId().longValue());
            } else if (entry.getKey().getClass() == StudyObject.class) {
                ((StudyObject) entry.getKey()).setId(((StudyEntity) entry.getValue()).getId().longValue());
            } else if (entry.getKey().getClass() == DecisionObject.class) {
                ((DecisionObject) entry.getKey()).setId(((DecisionEntity) entry.getValue()).getId().longValue());
            } else if (entry.getKey().getClass() == ECGObject.class) {
                ((ECGObject) entry.getKey()).setId(((ECGEntity) entry.getValue()).getId().longValue());
            } else {
                ((ECGFileObject) entry.getKey()).setId(((ECGFileEntity) entry.getValue()).getId().longValue());
            }
        }
        // On success the cache and session are released here; the failure path already closed the
        // session in the catch block.
        cache.clear();
        sessionObj.close();
    }

    /**
     * Converts the object, loading the stored row when its id exists, and deletes the resulting
     * entity in one transaction; the finally block closes the session whether or not the delete
     * succeeds. No free-space check is made here.
     */
    @Override
    public void delete(PatientObject patientObject) {
        if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        Map<Object, Object> cache = new HashMap<>();
        try {
            sessionObj.beginTransaction();
            // toEntity first merges the object's fields, server ids and studies into the loaded
            // entity, so the graph being deleted is the merged one.
            PatientEntity patientEntity = toEntity(patientObject, cache);

            sessionObj.delete(patientEntity);
            sessionObj.getTransaction().commit();
        } catch (RuntimeException e) {
            if (sessionObj.getTransaction().isActive())
                sessionObj.getTransaction().rollback();
            throw e;
        } finally {
            sessionObj.close();
        }
        cache.clear();
    }

    /**
     * Returns the ids of studies that match patient conditions and study filter groups, using
     * native SQL over Patient aliased p joined to Study aliased s. Each patient entry becomes
     * "p.<key> <value>", so the entry lastName to "like 'IV%'" gives "p.lastName like 'IV%'"; when
     * the value contains "id", the value is also prefixed with "p.".
     */
    @Override
    public List<Long> getStudiesIds(Map<String, String> filterData, Map<String, Map<String, Object>> studyFilter, String order) throws Exception {
        if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        List<Long> entities;
        StringBuilder conditions = new StringBuilder();
        Iterator<String> it = filterData.keySet().iterator();

        while (it.hasNext()) {
            String item = it.next();
            if (filterData.get(item).contains("id")) {
                conditions.append("p.").append(item).append(" p.").append(filterData.get(item));
            } else {
                conditions.append("p.").append(item).append(" ").append(filterData.get(item));
            }
            if (it.hasNext()) {
                conditions.append(" AND ");
            }
        }
        // The deleted-study condition is always added, joined with " and " only when patient
        // conditions came before it, so the WHERE clause is never empty.
        conditions.append(conditions.length() > 0 ? " and " : "").append("(s.deleted == 0 or s.deleted is null)");
        for (Map.Entry<String, Map<String, Object>> entry : studyFilter.entrySet()) {
            // Only the keys "date", "doctor", "medAddress" and "z" are recognized; any other study
            // filter key adds nothing.
            switch (entry.getKey()) {
                case "date":
                    if (entry.getValue().containsKey("afterDate")) {
                        // Dates are compared as epoch milliseconds from getTime(), so a Date whose
                        // getTime() is 1000 appends " and s.inputDateTime >= 1000".
                        conditions.append(" and s.inputDateTime >= ").append(((Date) entry.getValue().get("afterDate")).getTime());
                    }
                    if (entry.getValue().containsKey("beforeDate")) {
                        conditions.append(" and s.inputDateTime <= ").append(((Date) entry.getValue().get("beforeDate")).getTime());
                    }
                    break;
                case "doctor":
                    if (entry.getValue().containsKey("idFromDoctorList")) {
                        // The list goes in through its toString form with the brackets swapped, so
                        // a List holding 3 and 7 prints as "[3, 7]" and becomes "(3, 7)" for the
                        // IN clause.
                        conditions.append(" and s.idFromDoctor in ").append(entry.getValue().get("idFromDoctorList").toString().replace("[", "(").replace("]", ")"));
                    }
                    break;
                case "medAddress":
                    if (entry.getValue().containsKey("idMedAddressList")) {
                        conditions.append(" and s.idMedAddress in ").append(entry.getValue().get("idMedAddressList").toString().replace("[", "(").replace("]", ")"));
                    }
                    break;
                case "z":
                    if (entry.getValue().containsKey("zList")) {
                        // The same list is tested against each column z1 to z10, all joined by OR
                        // inside one parenthesis group; the last replace writes "))" to close both
                        // the list and that group.
                        conditions.append(" and (s.z1 in ").append(entry.getValue().get("zList").toString().replace("[", "(").replace("]", ")"))
                                .append(" or s.z2 in ").append(entry.getValue().get("zList").toString().replace("[", "(").replace("]", ")"))
                                .append(" or s.z3 in ").append(entry.getValue().get("zList").toString().replace("[", "(").replace("]", ")"))
                                .append(" or s.z4 in ").append(entry.getValue().get("zList").toString().replace("[", "(").replace("]", ")"))
                                .append(" or s.z5 in ").append(entry.getValue().get("zList").toString().replace("[", "(").replace("]", ")"))
                                .append(" or s.z6 in ").append(entry.getValue().get("zList").toString().replace("[", "(").replace("]", ")"))
                                .append(" or s.z7 in ").append(entry.getValue().get("zList").toString().replace("[", "(").replace("]", ")"))
                                .append(" or s.z8 in ").append(entry.getValue().get("zList").toString().replace("[", "(").replace("]", ")"))
                                .append(" or s.z9 in ").append(entry.getValue().get("zList").toString().replace("[", "(").replace("]", ")"))
                                .append(" or s.z10 in ").append(entry.getValue().get("zList").toString().replace("[", "(").replace("]", "))"));
                    }
                    break;
            }
        }
        // "lastName" sorts on the patient column; any other value is used as a Study column name,
        // giving "s.<order>". Every branch selects s.id over the same join condition.
        if (order != null) {
            conditions.append(" order by ");
            if (order.equals("lastName")) {
                conditions.append("p.lastName");
                entities = sessionObj.createSQLQuery("select s.id from Patient as p join Study as s on s.idPatient = p.id where " + conditions).addScalar("id", StandardBasicTypes.LONG).getResultList();
            } else {
                conditions.append("s.").append(order);
                entities = sessionObj.createSQLQuery("select s.id from Study as s join Patient as p on s.idPatient = p.id where " + conditions).addScalar("id", StandardBasicTypes.LONG).getResultList();
            }
        } else {
            entities = sessionObj.createSQLQuery("select s.id from Patient as p join Study as s on s.idPatient = p.id where " + conditions).addScalar("id", StandardBasicTypes.LONG).getResultList();
        }
        // Results are plain Long values mapped through addScalar, so clearing and closing the
        // session does not affect them.
        sessionObj.clear();
        sessionObj.close();
        return entities;
    }

    /**
     * Reads non-deleted patients with native SQL; conditions may name entity classes, which are
     * rewritten to table names, so "id in (select idPatient from StudyEntity)" becomes "... from
     * Study)". No entity name is a substring of another, so the order of the replacements does not
     * matter.
     */
    @Override
    public List<PatientObject> read(Map<String, String> filterData, boolean archiveFlag) throws Exception {
        List<PatientObject> data = new ArrayList<>();
        if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        StringBuilder conditions = new StringBuilder();
        Iterator<String> it = filterData.keySet().iterator();
        while (it.hasNext()) {
            String item = it.next();
            conditions.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext()) {
                conditions.append(" AND ");
            }
        }
        String query = conditions.toString().replaceAll("StudyEntity", "Study")
                .replaceAll("PatientEntity", "Patient")
                .replaceAll("DecisionEntity", "Decision")
                .replaceAll("ServerStudyIdEntity", "ServerStudyId")
                .replaceAll("ServerPatientIdEntity", "ServerPatientId");
        // Rows whose deleted column is null or zero are kept, and the filter conditions come
        // first, joined to that test by "and".
        List<PatientEntity> entities = sessionObj.createSQLQuery("select * from Patient WHERE " + (query.isEmpty() ? "" : query + " and ") + "(deleted is null or deleted == 0)").addEntity(PatientEntity.class)
                .getResultList();
        for (PatientEntity entity : entities) {
            // archiveFlag is passed on to M25StudyManager.toCommonObject for every study of every
            // patient.
            data.add(toCommonObject(entity, archiveFlag));
        }
        sessionObj.clear();
        sessionObj.close();
        return data;
    }

	/**
	 * Same as the two-argument read, except that includeDeleted drops the deleted test, and with
	 * no conditions it also drops the WHERE keyword.
	 */
	@Override
    public List<PatientObject> read(Map<String, String> filterData, boolean archiveFlag, boolean includeDeleted) throws Exception {
        List<PatientObject> data = new ArrayList<>();
        if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        StringBuilder conditions = new StringBuilder();
        Iterator<String> it = filterData.keySet().iterator();
        while (it.hasNext()) {
            String item = it.next();
            conditions.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext()) {
                conditions.append(" AND ");
            }
        }
        String query = conditions.toString().replaceAll("StudyEntity", "Study")
                .replaceAll("PatientEntity", "Patient")
                .replaceAll("DecisionEntity", "Decision")
                .replaceAll("ServerStudyIdEntity", "ServerStudyId")
                .replaceAll("ServerPatientIdEntity", "ServerPatientId");
        if (includeDeleted) {
        	query = "select * from Patient" + (query.isEmpty() ? "" : " WHERE " + query);
        } else {
        	query = "select * from Patient WHERE " + (query.isEmpty() ? "" : query + " and ") + "(deleted is null or deleted == 0)";
        }
        List<PatientEntity> entities = sessionObj.createSQLQuery(query).addEntity(PatientEntity.class)
                .getResultList();
        for (PatientEntity entity : entities) {
            data.add(toCommonObject(entity, archiveFlag));
        }
        sessionObj.clear();
        sessionObj.close();
        return data;
    }

    /**
     * Reads patients with an HQL query over PatientEntity property names, adding no deleted test.
     * Each study filter key enables the Hibernate filter of that name, which must be defined in
     * the mappings, and each inner entry sets one of its parameters.
     */
    @Override
    public List<PatientObject> read(Map<String, String> filterData, Map<String, Map<String, Object>> studyFilter, boolean archiveFlag) throws Exception {
        List<PatientObject> data = new ArrayList<>();
        if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        StringBuilder conditions = new StringBuilder();
        Iterator<String> it = filterData.keySet().iterator();
        while (it.hasNext()) {
            String item = it.next();
            conditions.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext()) {
                conditions.append(" AND ");
            }
        }
        // Filters are enabled on the shared session and end when it is closed at the end of this
        // method.
        for (Map.Entry<String, Map<String, Object>> entry : studyFilter.entrySet()) {
            Filter filter = sessionObj.enableFilter(entry.getKey());
            for (Map.Entry<String, Object> entryIn : entry.getValue().entrySet()) {
                // Any parameter name containing "list", in any case, is bound as a collection, so
                // "idFromDoctorList" binds its whole Collection while "afterDate" binds one value.
                if (entryIn.getKey().toLowerCase(Locale.ROOT).contains("list")) {
                    filter.setParameterList(entryIn.getKey(), (Collection) entryIn.getValue());
                } else {
                    filter.setParameter(entryIn.getKey(), entryIn.getValue());
                }
            }
        }
        List<PatientEntity> entities = sessionObj.createQuery("from PatientEntity" + (conditions.length() > 0 ? " WHERE " + conditions : ""), PatientEntity.class)
                .getResultList();
        for (PatientEntity entity : entities) {
            data.add(toCommonObject(entity, archiveFlag));
        }
        sessionObj.clear();
        sessionObj.close();
        return data;
    }

    /**
     * Same as the three-argument filtered read, with at most limit patients returned.
     */
    @Override
    public List<PatientObject> read(Map<String, String> filterData, Map<String, Map<String, Object>> studyFilter,
                                    boolean archiveFlag, int limit) throws Exception {
        List<PatientObject> data = new ArrayList<>();
        if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        StringBuilder conditions = new StringBuilder();
        Iterator<String> it = filterData.keySet().iterator();
        while (it.hasNext()) {
            String item = it.next();
            conditions.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext()) {
                conditions.append(" AND ");
            }
        }
        for (Map.Entry<String, Map<String, Object>> entry : studyFilter.entrySet()) {
            Filter filter = sessionObj.enableFilter(entry.getKey());
            for (Map.Entry<String, Object> entryIn : entry.getValue().entrySet()) {
                if (entryIn.getKey().toLowerCase(Locale.ROOT).contains("list")) {
                    filter.setParameterList(entryIn.getKey(), (Collection) entryIn.getValue());
                } else {
                    filter.setParameter(entryIn.getKey(), entryIn.getValue());
                }
            }
        }
        // setMaxResults caps the rows in the query itself, before any conversion.
        List<PatientEntity> entities = sessionObj.createQuery("from PatientEntity" + (conditions.length() > 0 ? " WHERE " + conditions : ""), PatientEntity.class)
                .setMaxResults(limit)
                .getResultList();
        for (PatientEntity entity : entities) {
            data.add(toCommonObject(entity, archiveFlag));
        }
        sessionObj.clear();
        sessionObj.close();
        return data;
    }

    /**
     * HQL read with no study filters and no deleted test, returning at most limit patients.
     */
    @Override
    public List<PatientObject> read(Map<String, String> filterData, boolean archiveFlag, int limit) throws Exception {
        List<PatientObject> data = new ArrayList<>();
        if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        StringBuilder conditions = new StringBuilder();
        Iterator<String> it = filterData.keySet().iterator();
        while (it.hasNext()) {
            String item = it.next();
            conditions.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext()) {
                conditions.append(" AND ");
            }
        }
        List<PatientEntity> entities = sessionObj.createQuery("from PatientEntity" + (conditions.length() > 0 ? " WHERE " + conditions : ""), PatientEntity.class)
                .setMaxResults(limit)
                .getResultList();
        for (PatientEntity entity : entities) {
            data.add(toCommonObject(entity, archiveFlag));
        }
        sessionObj.clear();
        sessionObj.close();
        return data;
    }

    /**
     * Counts patients with HQL over entity properties; deleted rows are counted too, since no
     * deleted test is added. The entry gender to "= 1" gives "select count(*) from PatientEntity
     * where gender = 1".
     */
    @Override
    public long getPatientsCount(Map<String, String> filterData) {
        if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        StringBuilder conditions = new StringBuilder();
        // "where " is written only for a non-empty map, so an empty map counts every row.
        if (filterData.size() > 0) {
            conditions.append("where ");
        }
        Iterator<String> it = filterData.keySet().iterator();
        while (it.hasNext()) {
            String item = it.next();
            conditions.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext()) {
                conditions.append(" AND ");
            }
        }
        long count = sessionObj.createQuery("select count(*) from PatientEntity " + conditions, Long.class).getSingleResult();
        sessionObj.close();
        return count;
    }

    /**
     * Returns the id that the generator would assign next, minus one.
     */
    @Override
    public long getLastPatientId() {
        if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        sessionObj.beginTransaction();
        // saving a blank entity yields the next generated id; the transaction is rolled back
        PatientEntity entity = new PatientEntity();
        sessionObj.save(entity);
        BigInteger id = entity.getId();
        sessionObj.getTransaction().rollback();
        sessionObj.close();
        // If the blank entity received id 42, the method returns 41.
        return id.longValue() - 1;
    }

    /**
     * Finds the non-deleted patient that a ServerPatientId row links to the given server pair,
     * converting its studies without the archive flag. serverId is bound as a named parameter,
     * while serverPatientId is written into the SQL as a number.
     */
    @Override
    public PatientObject getPatientByServerId(long serverPatientId, String serverId) throws Exception {
        PatientObject data = null;
        if (!M25SessionSingleton.getInstance().getSession().isOpen()) {
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        try {
            Object patientEntity = sessionObj.createSQLQuery("select * from Patient WHERE id=(select idPatient from ServerPatientId where serverPatientId=" + serverPatientId + " and serverId=:serverId) and (deleted is null or deleted == 0)")
                    .addEntity(PatientEntity.class).setParameter("serverId", serverId).getSingleResult();
            // instanceof is already false for null, so only a real PatientEntity is converted.
            if (patientEntity != null && patientEntity instanceof PatientEntity) {
                data = toCommonObject((PatientEntity) patientEntity, false);
            }
            sessionObj.clear();
            sessionObj.close();
            return data;
        } catch (NoResultException ex) {
            return null;
        }
    }

    /**
     * Builds a PatientObject from the entity's names and birth date, then copies the remaining
     * scalar fields, each server id link as a ServerIdObject, and each study through
     * M25StudyManager. The read methods in this class call it before clearing and closing the
     * session, so the collections can still be read.
     */
    public static PatientObject toCommonObject(PatientEntity entity, boolean archiveFlag) throws Exception {
        PatientObject patientObject = new PatientObject(entity.getFirstName(),
                entity.getLastName(),
                entity.getPatronymic(),
                entity.getBirthDate());
        // The id stays unset for an entity that has no generated id yet.
        if (entity.getId() != null) {
            patientObject.setId(entity.getId().longValue());
        }
        patientObject.setSnils(entity.getSnils());
        patientObject.setCardNum(entity.getCardNum());
        patientObject.setOnlyBirthYear(entity.getOnlyBirthYear());
        patientObject.setGender(entity.getGender());
        patientObject.setHomeAddress(entity.getHomeAddress());
        patientObject.setPhoneMobile(entity.getPhoneMobile());
        patientObject.setWorkPlace(entity.getWorkPlace());
        patientObject.setInsuranceNum(entity.getInsuranceNum());
        patientObject.setDeleted(entity.getDeleted());

        for (ServerPatientIdEntity serverPatientIdEntity : entity.getServerPatientIds()) {
            patientObject.getServerIds().add(new ServerIdObject(serverPatientIdEntity.getServerPatientId().longValue(), serverPatientIdEntity.getServerId()));
        }
        for (StudyEntity studyEntity : entity.getStudy()) {
            patientObject.getStudy().add(M25StudyManager.toCommonObject(studyEntity, archiveFlag));
        }
        return patientObject;
    }

    /**
     * Fills an entity from the object, reusing the stored row when the object's id exists in the
     * database; otherwise a new, unsaved entity is filled. Server ids and studies from the object
     * are merged into what is stored, and nothing that is stored is removed. The patient and each
     * study go into the cache.
     */
    public static PatientEntity toEntity(PatientObject object, Map<Object, Object> cache) {
        PatientEntity patientEntity = new PatientEntity();
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        // get checks first that the row exists, so load is called only for an id that is present
        // and does not hand back a proxy for a missing row.
        if (object.getId() != null && sessionObj.get(PatientEntity.class, BigInteger.valueOf(object.getId())) != null) {
            patientEntity = sessionObj.load(PatientEntity.class, BigInteger.valueOf(object.getId()));
        }
        // First name, last name and patronymic must not be null, since each is upper-cased in the
        // default locale.
        patientEntity.setFirstName(object.getFirstName().toUpperCase());
        patientEntity.setLastName(object.getLastName().toUpperCase());
        patientEntity.setPatronymic(object.getPatronymic().toUpperCase());
        // A null SNILS or card number leaves the stored value as it was, while the other fields
        // below are copied as they are, nulls included.
        if (object.getSnils() != null) {
            patientEntity.setSnils(object.getSnils().toUpperCase());
        }
        patientEntity.setHomeAddress(object.getHomeAddress());
        patientEntity.setPhoneMobile(object.getPhoneMobile());
        patientEntity.setWorkPlace(object.getWorkPlace());
        if (object.getCardNum() != null) {
            patientEntity.setCardNum(object.getCardNum().toUpperCase());
        }
        patientEntity.setBirthDate(object.getBirthDate());
        patientEntity.setOnlyBirthYear(object.getOnlyBirthYear());
        patientEntity.setGender(object.getGender());
        patientEntity.setInsuranceNum(object.getInsuranceNum());
        patientEntity.setDeleted(object.getDeleted());
        boolean existFlag;

        // Only pairs that are not already stored are added, and a stored pair matches on both the
        // numeric id and the serverId string. With (5,"A") stored and (5,"A") and (6,"A") given,
        // only (6,"A") is added.
        if (patientEntity.getServerPatientIds().size() > 0) {
            List<ServerIdObject> serverIdObjects = new ArrayList<>(object.getServerIds());
            for (ServerIdObject si : serverIdObjects) {
                existFlag = false;
                for (ServerPatientIdEntity spie : patientEntity.getServerPatientIds()) {
                    if (spie.getServerPatientId().longValue() == si.getServerObjectId() && spie.getServerId().equals(si.getServerId())) {
                        existFlag = true;
                        break;
                    }
                }
                if (!existFlag)
                    patientEntity.getServerPatientIds().add(new ServerPatientIdEntity(patientEntity, BigInteger.valueOf(si.getServerObjectId()), si.getServerId()));
            }
        } else {
            for (ServerIdObject si : new ArrayList<>(object.getServerIds())) {
                patientEntity.getServerPatientIds().add(new ServerPatientIdEntity(patientEntity, BigInteger.valueOf(si.getServerObjectId()), si.getServerId()));
            }
        }
        // Each study is converted with the shared cache and linked to this patient. A stored study
        // with the same id is replaced at its index, and any other study is appended.
        if (patientEntity.getStudy().size() > 0) {
            List<StudyObject> studyObjects = new ArrayList<>(object.getStudy());
            for (StudyObject studyObject : studyObjects) {
                StudyEntity tmpStudyEntity = M25StudyManager.toEntity(studyObject, cache);
                tmpStudyEntity.setIdPatient(patientEntity);
                existFlag = false;
                for (StudyEntity s : patientEntity.getStudy()) {
                    // A study without an id never matches, so a new study is always appended.
                    if (s.getId() != null && studyObject.getId() != null && s.getId().equals(BigInteger.valueOf(studyObject.getId()))) {
                        patientEntity.getStudy().set(patientEntity.getStudy().indexOf(s), tmpStudyEntity);
                        existFlag = true;
                        break;
                    }
                }
                if (!existFlag) {
                    patientEntity.getStudy().add(tmpStudyEntity);
                }
            }
        } else {
            List<StudyObject> studyObjects = new ArrayList<>(object.getStudy());
            for (StudyObject studyObject : studyObjects) {
                StudyEntity tmpStudyEntity = M25StudyManager.toEntity(studyObject, cache);
                tmpStudyEntity.setIdPatient(patientEntity);
                patientEntity.getStudy().add(tmpStudyEntity);
            }
        }
        // Keyed by the source object, so write can copy the generated patient id back after the
        // commit.
        cache.put(object, patientEntity);
        return patientEntity;
    }
}
