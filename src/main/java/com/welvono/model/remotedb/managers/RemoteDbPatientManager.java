/*
 * Stores and queries patient records in a remote relational database through Hibernate, converting
 * between shared PatientObject graphs and mapped entities. Each operation starts by replacing the
 * session in RemoteDbSessionSingleton with a new one if it was closed, works on that one session,
 * and closes it before returning. Read methods build a WHERE clause by joining each filter key
 * with its value text, run it as native SQL or HQL through the RemoteDbHibernateUtil timeout
 * helpers, and convert every entity with toCommonObject, which hands studies to
 * RemoteDbStudyManager. Writes go through toEntity, which reads the singleton session itself, so
 * it must run while that session is open.
 */
package com.welvono.model.remotedb.managers;

import com.welvono.common.model.objects.DecisionObject;
import com.welvono.common.model.objects.ECGFileObject;
import com.welvono.common.model.objects.ECGObject;
import com.welvono.common.model.objects.PatientObject;
import com.welvono.common.model.objects.StudyObject;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;
import com.welvono.model.managers.PatientManager;
import com.welvono.model.remotedb.entities.DecisionEntity;
import com.welvono.model.remotedb.entities.ECGEntity;
import com.welvono.model.remotedb.entities.ECGFileEntity;
import com.welvono.model.remotedb.entities.PatientEntity;
import com.welvono.model.remotedb.entities.StudyEntity;
import com.welvono.model.remotedb.utils.RemoteDbHibernateUtil;
import com.welvono.model.remotedb.utils.RemoteDbSessionSingleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.hibernate.Filter;
import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements PatientManager against the remote database; it holds no per-instance state, and all
 * session state lives in RemoteDbSessionSingleton.
 */
public class RemoteDbPatientManager implements PatientManager {
    private static final Logger logger = LoggerFactory.getLogger(RemoteDbPatientManager.class);

    /**
     * Converts the patient graph to entities, saves it in one transaction, then copies each
     * generated database id back into the matching common object so the caller's objects carry
     * their new ids.
     */
    @Override
    public void write(PatientObject patientObject) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
        // Reopening here keeps toEntity, which fetches the singleton session without checking it,
        // on the same open session as this transaction.
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen())
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        sessionObj.beginTransaction();
        // Filled by toEntity and the study conversions: each converted common object is a key and
        // its entity is the value, which lets the loop below write the ids back.
        Map<Object, Object> cache = new HashMap<>();
        try {
            PatientEntity patientEntity = toEntity(patientObject, cache);
            sessionObj.saveOrUpdate(patientEntity);
            sessionObj.getTransaction().commit();
        } catch (RuntimeException e) {
            if (sessionObj.getTransaction().isActive())
                sessionObj.getTransaction().rollback();
            sessionObj.close();
            throw e;
        }

        // Runs only after commit, when the entities hold their keys. Keys are matched by exact
        // runtime class, and any key that is not one of the first four classes is cast to
        // ECGFileObject with an ECGFileEntity value, so a new kind of object placed in the cache
        // needs its own branch here.
        for (Map.Entry<Object, Object> entry : cache.entrySet()) {
            if (entry.getKey().getClass() == PatientObject.class)
                ((PatientObject) entry.getKey()).setId(((PatientEntity) entry.getValue()).getId().longValue());
            else if (entry.getKey().getClass() == StudyObject.class)
                ((StudyObject) entry.getKey()).setId(((StudyEntity) entry.getValue()).getId().longValue());
            else if (entry.getKey().getClass() == DecisionObject.class)
                ((DecisionObject) entry.getKey()).setId(((DecisionEntity) entry.getValue()).getId().longValue());
            else if (entry.getKey().getClass() == ECGObject.class)
                ((ECGObject) entry.getKey()).setId(((ECGEntity) entry.getValue()).getId().longValue());
            else
                ((ECGFileObject) entry.getKey()).setId(((ECGFileEntity) entry.getValue()).getId().longValue());
        }
        // Closes the session on the success path only; the catch block closes it on failure.
        sessionObj.close();
    }

    /**
     * Rebuilds the entity through toEntity, which loads the stored row when the object has an id
     * and a matching row exists, then deletes it in one transaction; finally closes the session on
     * both paths.
     */
    @Override
    public void delete(PatientObject patientObject) {
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen())
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        try {
            // The transaction starts before toEntity so its get and load calls run inside it.
            sessionObj.beginTransaction();
            PatientEntity patientEntity = toEntity(patientObject, new HashMap<>());
            sessionObj.delete(patientEntity);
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
     * Native SQL read of patients that are not soft-deleted. Filter entries are joined as "key
     * value" in map iteration order with " AND " between them, so {"lastName": "= 'IVANOV'"} gives
     * lastName = 'IVANOV'.
     */
    @Override
    public List<PatientObject> read(Map<String, String> filterData, boolean archiveFlag) throws Exception {
        List<PatientObject> data = new ArrayList<>();
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen())
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();

        StringBuilder whereClause = new StringBuilder();

        Iterator<String> it = filterData.keySet().iterator();

        while (it.hasNext()) {
            String item = it.next();
            whereClause.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext())
                whereClause.append(" AND ");
        }

        // The text goes straight into SQL, so entity names are replaced by table names:
        // "PatientEntity.id = 5" becomes "Patient.id = 5". These patterns contain no regex
        // metacharacters, so replaceAll matches them literally.
        String query = whereClause.toString().replaceAll("StudyEntity", "Study").replaceAll("PatientEntity", "Patient").replaceAll("DecisionEntity", "Decision");
        // The soft-delete condition is always added; an empty filter gives select * from Patient
        // WHERE (deleted is null or deleted = false).
        List<PatientEntity> entities = RemoteDbHibernateUtil.readWithTimeout(PatientEntity.class,
                sessionObj.createSQLQuery("select * from Patient WHERE " + (query.isEmpty() ? "" : query + " and ") + "(deleted is null or deleted = false)").addEntity(PatientEntity.class));
        for (PatientEntity entity : entities) {
            data.add(toCommonObject(entity, archiveFlag));
        }
        // Every entity is converted before clear and close, while the session that loaded it is
        // still open.
        sessionObj.clear();
        sessionObj.close();
        return data;
    }

    /**
     * Same native SQL read as above. When includeDeleted is true, the soft-delete condition is
     * dropped and WHERE appears only for a non-empty filter, so an empty filter reads every row of
     * Patient.
     */
    @Override
    public List<PatientObject> read(Map<String, String> filterData, boolean archiveFlag, boolean includeDeleted) throws Exception {
        List<PatientObject> data = new ArrayList<>();
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen())
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();

        StringBuilder whereClause = new StringBuilder();

        Iterator<String> it = filterData.keySet().iterator();

        while (it.hasNext()) {
            String item = it.next();
            whereClause.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext())
                whereClause.append(" AND ");
        }
        String query = whereClause.toString().replaceAll("StudyEntity", "Study").replaceAll("PatientEntity", "Patient").replaceAll("DecisionEntity", "Decision");
        if (includeDeleted)
            query = "select * from Patient" + (query.isEmpty() ? "" : " WHERE " + query);
        else
            query = "select * from Patient WHERE " + (query.isEmpty() ? "" : query + " and ") + "(deleted is null or deleted = false)";
        List<PatientEntity> entities = RemoteDbHibernateUtil.readWithTimeout(PatientEntity.class,
                sessionObj.createSQLQuery(query).addEntity(PatientEntity.class));
        for (PatientEntity entity : entities) {
            data.add(toCommonObject(entity, archiveFlag));
        }
        sessionObj.clear();
        sessionObj.close();
        return data;
    }

    /**
     * HQL read with Hibernate filters. Here the filter keys must be HQL property paths, because no
     * entity-to-table renaming is done, and no soft-delete condition is added.
     */
    @Override
    public List<PatientObject> read(Map<String, String> filterData, Map<String, Map<String, Object>> studyFilter, boolean archiveFlag) throws Exception {
        List<PatientObject> data = new ArrayList<>();
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen())
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();

        StringBuilder whereClause = new StringBuilder();

        Iterator<String> it = filterData.keySet().iterator();

        while (it.hasNext()) {
            String item = it.next();
            whereClause.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext())
                whereClause.append(" AND ");
        }

        // studyFilter maps a filter name to its parameters. Each filter is enabled on the shared
        // session before the query runs and applies to that query; closing the session discards
        // it. The names must match filters defined in the entity mappings.
        for (Map.Entry<String, Map<String, Object>> entry : studyFilter.entrySet()) {
            Filter filter = sessionObj.enableFilter(entry.getKey());
            for (Map.Entry<String, Object> entryIn : entry.getValue().entrySet()) {
                // A parameter whose name contains "list", in any case, is bound as a collection,
                // so its value must be a Collection; all other values are bound singly.
                if (entryIn.getKey().toLowerCase(Locale.ROOT).contains("list"))
                    filter.setParameterList(entryIn.getKey(), (Collection<?>) entryIn.getValue());
                else
                    filter.setParameter(entryIn.getKey(), entryIn.getValue());
            }
        }

        List<PatientEntity> entities = RemoteDbHibernateUtil.readWithTimeout(PatientEntity.class,
                sessionObj.createQuery("from PatientEntity" + (whereClause.length() > 0 ? " WHERE " + whereClause : ""), PatientEntity.class));
        for (PatientEntity entity : entities) {
            data.add(toCommonObject(entity, archiveFlag));
        }
        sessionObj.clear();
        sessionObj.close();
        return data;
    }

    /**
     * Same as the filtered HQL read, but setMaxResults caps the row count at limit. The query has
     * no order by, so the database decides which rows are kept.
     */
    @Override
    public List<PatientObject> read(Map<String, String> filterData, Map<String, Map<String, Object>> studyFilter, boolean archiveFlag, int limit) throws Exception {
        List<PatientObject> data = new ArrayList<>();
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen())
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();

        StringBuilder whereClause = new StringBuilder();

        Iterator<String> it = filterData.keySet().iterator();

        while (it.hasNext()) {
            String item = it.next();
            whereClause.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext())
                whereClause.append(" AND ");
        }

        // Enables each named filter and binds its parameters exactly as the unlimited variant
        // does.
        for (Map.Entry<String, Map<String, Object>> entry : studyFilter.entrySet()) {
            Filter filter = sessionObj.enableFilter(entry.getKey());
            for (Map.Entry<String, Object> entryIn : entry.getValue().entrySet()) {
                if (entryIn.getKey().toLowerCase(Locale.ROOT).contains("list"))
                    filter.setParameterList(entryIn.getKey(), (Collection<?>) entryIn.getValue());
                else
                    filter.setParameter(entryIn.getKey(), entryIn.getValue());
            }
        }

        List<PatientEntity> entities = RemoteDbHibernateUtil.readWithTimeout(PatientEntity.class,
                sessionObj.createQuery("from PatientEntity" + (whereClause.length() > 0 ? " WHERE " + whereClause : ""), PatientEntity.class).setMaxResults(limit));

        for (PatientEntity entity : entities) {
            data.add(toCommonObject(entity, archiveFlag));
        }
        sessionObj.clear();
        sessionObj.close();
        return data;
    }

    /**
     * HQL read with no Hibernate filters, capped at limit rows; soft-deleted patients are not
     * excluded here.
     */
    @Override
    public List<PatientObject> read(Map<String, String> filterData, boolean archiveFlag, int limit) throws Exception {
        List<PatientObject> data = new ArrayList<>();
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen())
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();

        StringBuilder whereClause = new StringBuilder();

        Iterator<String> it = filterData.keySet().iterator();

        while (it.hasNext()) {
            String item = it.next();
            whereClause.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext())
                whereClause.append(" AND ");
        }

        List<PatientEntity> entities = RemoteDbHibernateUtil.readWithTimeout(PatientEntity.class,
                sessionObj.createQuery("from PatientEntity" + (whereClause.length() > 0 ? " WHERE " + whereClause : ""), PatientEntity.class).setMaxResults(limit));
        for (PatientEntity entity : entities) {
            data.add(toCommonObject(entity, archiveFlag));
        }
        sessionObj.clear();
        sessionObj.close();
        return data;
    }

    /**
     * Counts patients matching the filter with an HQL count. No soft-delete condition is added, so
     * deleted rows are counted too.
     */
    @Override
    public long getPatientsCount(Map<String, String> filterData) {
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen())
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        StringBuilder whereClause = new StringBuilder();

        // "where " is added only for a non-empty map, so an empty filter counts every
        // PatientEntity row.
        if (filterData.size() > 0)
            whereClause.append("where ");

        Iterator<String> it = filterData.keySet().iterator();

        while (it.hasNext()) {
            String item = it.next();
            whereClause.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext())
                whereClause.append(" AND ");
        }

        // count('id') counts a constant that is never null, so every matching row is counted; the
        // typed query returns Long.
        long count = (Long) RemoteDbHibernateUtil.readSingleWithTimeout(sessionObj.createQuery
                ("select count('id') from PatientEntity " + whereClause, Long.class));

        sessionObj.close();
        return count;
    }

    /**
     * Returns the largest Patient id, read with native SQL and cast to Number because the driver
     * decides the numeric type; max over an empty table is null, which is returned as 0.
     */
    @Override
    public long getLastPatientId() {
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen())
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();

        Number id = (Number) sessionObj.createNativeQuery("select max(id) from Patient").uniqueResult();

        sessionObj.clear();
        sessionObj.close();
        return id == null ? 0 : id.longValue();
    }

    /**
     * Finds the local patient mapped to a patient id on a given server, using a subquery on
     * ServerPatientIdEntity. uniqueResult gives null when nothing matches, and then this method
     * returns null. The query runs directly on the session, not through the timeout helper, and
     * studies are converted with archiveFlag false.
     */
    @Override
    public PatientObject getPatientByServerId(long serverPatientId, String serverId) throws Exception {
        PatientObject data = null;
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen())
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        PatientEntity patientEntity = sessionObj.createQuery("from PatientEntity WHERE id = (select idPatient from ServerPatientIdEntity where serverPatientId = :serverPatientId" +
                " and serverId = :serverId)", PatientEntity.class)
                .setParameter("serverPatientId", serverPatientId)
                .setParameter("serverId", serverId)
                .uniqueResult();
        if (patientEntity != null)
            data = toCommonObject(patientEntity, false);
        sessionObj.clear();
        sessionObj.close();
        return data;
    }

    /**
     * Copies scalar fields into a new PatientObject. The id is set only when the entity has one,
     * and it is widened to long. Each study is converted by RemoteDbStudyManager with the same
     * archiveFlag, so the study collection must be loadable from the session.
     */
    public static PatientObject toCommonObject(PatientEntity entity, boolean archiveFlag) throws Exception {
        PatientObject patientObject = new PatientObject(entity.getFirstName(),
                entity.getLastName(),
                entity.getPatronymic(),
                entity.getBirthDate());
        if (entity.getId() != null)
            patientObject.setId((long) entity.getId());
        patientObject.setSnils(entity.getSnils());
        patientObject.setCardNum(entity.getCardNum());
        patientObject.setOnlyBirthYear(entity.getOnlyBirthYear());
        patientObject.setGender(entity.getGender());
        patientObject.setHomeAddress(entity.getHomeAddress());
        patientObject.setPhoneMobile(entity.getPhoneMobile());
        patientObject.setWorkPlace(entity.getWorkPlace());
        patientObject.setInsuranceNum(entity.getInsuranceNum());
        patientObject.setDeleted(entity.getDeleted());
        for (StudyEntity studyEntity : entity.getStudy())
            patientObject.getStudy().add(RemoteDbStudyManager.toCommonObject(studyEntity, archiveFlag));
        return patientObject;
    }

    /**
     * Builds or updates the PatientEntity for a common object and adds it, and through
     * RemoteDbStudyManager its studies, to cache. It uses the singleton session without opening
     * it, so callers must make sure it is open first. First name, last name and patronymic must be
     * non-null, since they are uppercased without a null check.
     */
    public static PatientEntity toEntity(PatientObject object, Map<Object, Object> cache) {
        PatientEntity patientEntity = new PatientEntity();
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        // When the object has an id and the row exists, the persistent instance from the session
        // is edited so saving updates it. If the id is set but no row is found, a new entity is
        // built without that id and saving it inserts a new row.
        if (object.getId() != null)
            if (sessionObj.get(PatientEntity.class, object.getId().intValue()) != null)
                    patientEntity = sessionObj.load(PatientEntity.class, object.getId().intValue()); // update
        patientEntity.setFirstName(object.getFirstName().toUpperCase());
        patientEntity.setLastName(object.getLastName().toUpperCase());
        patientEntity.setPatronymic(object.getPatronymic().toUpperCase());
        // Snils and card number are uppercased only when present; the address, phone and work
        // place fields are copied unchanged.
        if (object.getSnils() != null)
            patientEntity.setSnils(object.getSnils().toUpperCase());
        patientEntity.setHomeAddress(object.getHomeAddress());
        patientEntity.setPhoneMobile(object.getPhoneMobile());
        patientEntity.setWorkPlace(object.getWorkPlace());
        if (object.getCardNum() != null)
            patientEntity.setCardNum(object.getCardNum().toUpperCase());
        patientEntity.setBirthDate(object.getBirthDate());
        patientEntity.setOnlyBirthYear(object.getOnlyBirthYear());
        patientEntity.setGender(object.getGender());
        patientEntity.setInsuranceNum(object.getInsuranceNum());
        patientEntity.setDeleted(object.getDeleted());
        // When the entity already has studies, each incoming study replaces the existing one with
        // the same id at the same index, or else is appended. Existing studies with no incoming
        // match stay. Example: stored ids [3, 7], incoming [7, new] gives [3, converted 7, new].
        if (patientEntity.getStudy().size() > 0) {
            for (StudyObject studyObject : object.getStudy()) {
                StudyEntity tmpStudyEntity = RemoteDbStudyManager.toEntity(studyObject, cache);
                tmpStudyEntity.setIdPatient(patientEntity);
                boolean existFlag = false;
                for (StudyEntity existingStudy : patientEntity.getStudy()) {
                    // Entity ids are Integer and object ids are narrowed with intValue, so equals
                    // compares two Integers.
                    if (existingStudy.getId() != null && studyObject.getId() != null)
                        if (existingStudy.getId().equals(studyObject.getId().intValue())) {
                            patientEntity.getStudy().set(patientEntity.getStudy().indexOf(existingStudy), tmpStudyEntity);
                            existFlag = true;
                            break;
                        }
                }
                if (!existFlag)
                    patientEntity.getStudy().add(tmpStudyEntity);
            }
        } else {
            // A new entity, or one with no stored studies, simply gets every converted study
            // appended with its back-reference set.
            for (StudyObject studyObject : object.getStudy()) {
                StudyEntity tmpStudyEntity = RemoteDbStudyManager.toEntity(studyObject, cache);
                tmpStudyEntity.setIdPatient(patientEntity);
                patientEntity.getStudy().add(tmpStudyEntity);
            }
        }
        // The patient is registered last, after its studies, so write can copy the patient id back
        // as well.
        cache.put(object, patientEntity);
        return patientEntity;
    }

    /**
     * Returns the ids of studies that are not soft-deleted, for patients matching filterData,
     * using a native SQL join of Patient and Study, optionally sorted.
     */
    @Override
    public List<Long> getStudiesIds(Map<String, String> filterData, Map<String, Map<String, Object>> studyFilter, String order) throws Exception {
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen())
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();

        StringBuilder whereClause = new StringBuilder();
        Iterator<String> it = filterData.keySet().iterator();

        while (it.hasNext()) {
            String item = it.next();
            // Patient filters are prefixed with the alias "p."; a value whose text contains "id"
            // gets "p." in front of it as well.
            if (filterData.get(item).contains("id"))
                whereClause.append("p.").append(item).append(" p.").append(filterData.get(item));
            else
                whereClause.append("p.").append(item).append(" ").append(filterData.get(item));
            if (it.hasNext())
                whereClause.append(" AND ");
        }
        // Soft-deleted studies are excluded on every call.
        whereClause.append(" and (s.deleted = 0 or s.deleted is null)");
        // Only the keys date, medAddress, doctor and z are read; any other studyFilter key is
        // ignored.
        for (Map.Entry<String, Map<String, Object>> entry : studyFilter.entrySet()) {
            switch (entry.getKey()) {
                case "date":
                    // Dates are written as named parameters, bound later by setProperties from the
                    // same "date" map.
                    if (entry.getValue().containsKey("afterDate"))
                        whereClause.append(" and s.inputDateTime >= :afterDate");
                    if (entry.getValue().containsKey("beforeDate"))
                        whereClause.append(" and s.inputDateTime <= :beforeDate");
                    break;
                case "medAddress":
                    // The list is inlined through its toString with brackets turned into
                    // parentheses, so [4, 9] becomes in (4, 9).
                    if (entry.getValue().containsKey("idMedAddressList"))
                        whereClause.append(" and s.idMedAddress in " + entry.getValue().get("idMedAddressList").toString().replace("[", "(").replace("]", ")"));
                    break;
                case "doctor":
                    if (entry.getValue().containsKey("idFromDoctorList"))
                        whereClause.append(" and s.idFromDoctor in " + entry.getValue().get("idFromDoctorList").toString().replace("[", "(").replace("]", ")"));
                    break;
                case "z":
                    // A study matches if any of the ten columns z1 to z10 is in zList; the final
                    // replace adds the extra parenthesis that closes the whole group.
                    if (entry.getValue().containsKey("zList"))
                        whereClause.append(" and (s.z1 in " + entry.getValue().get("zList").toString().replace("[", "(").replace("]", ")") +
                                        " or s.z2 in " + entry.getValue().get("zList").toString().replace("[", "(").replace("]", ")") +
                                        " or s.z3 in " + entry.getValue().get("zList").toString().replace("[", "(").replace("]", ")") +
                                        " or s.z4 in " + entry.getValue().get("zList").toString().replace("[", "(").replace("]", ")") +
                                        " or s.z5 in " + entry.getValue().get("zList").toString().replace("[", "(").replace("]", ")") +
                                        " or s.z6 in " + entry.getValue().get("zList").toString().replace("[", "(").replace("]", ")") +
                                        " or s.z7 in " + entry.getValue().get("zList").toString().replace("[", "(").replace("]", ")") +
                                        " or s.z8 in " + entry.getValue().get("zList").toString().replace("[", "(").replace("]", ")") +
                                        " or s.z9 in " + entry.getValue().get("zList").toString().replace("[", "(").replace("]", ")") +
                                        " or s.z10 in " + entry.getValue().get("zList").toString().replace("[", "(").replace("]", "))")
                        );
                    break;
            }
        }


        List<Long> entities;

        // "lastName" sorts by the patient's last name. Any other non-null order is taken as a
        // Study column and prefixed with "s."; a null order leaves the result unsorted.
        if (order != null) {
            whereClause.append(" order by ");
            if (order.equals("lastName")) {
                whereClause.append("p.lastName");
                // The "id" column is read as a LONG scalar. When there is no date entry,
                // setProperties gets an empty map, so nothing is bound.
                entities = RemoteDbHibernateUtil.readWithTimeout(Long.class,
                        sessionObj.createSQLQuery("select s.id from Patient as p join Study as s on s.idPatient = p.id where " + whereClause)
                                .addScalar("id", StandardBasicTypes.LONG).setProperties(studyFilter.getOrDefault("date", Map.of())));
            } else {
                whereClause.append("s.").append(order);
                entities = RemoteDbHibernateUtil.readWithTimeout(Long.class,
                        sessionObj.createSQLQuery("select s.id from Study as s join Patient as p on s.idPatient = p.id where " + whereClause)
                                .addScalar("id", StandardBasicTypes.LONG).setProperties(studyFilter.getOrDefault("date", Map.of())));
            }
        } else
            entities = RemoteDbHibernateUtil.readWithTimeout(Long.class,
                    sessionObj.createSQLQuery("select s.id from Patient as p join Study as s on s.idPatient = p.id where " + whereClause)
                            .addScalar("id", StandardBasicTypes.LONG).setProperties(studyFilter.getOrDefault("date", Map.of())));

        sessionObj.clear();
        sessionObj.close();
        return entities;
    }

}
