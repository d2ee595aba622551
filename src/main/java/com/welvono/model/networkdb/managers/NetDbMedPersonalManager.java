/*
 * Persists and reads medical staff through Hibernate, mapping each MedPersonalObject to a
 * DoctorEntity and/or ConsultantEntity row in the network database. Each method that uses a
 * session first makes sure the shared session held by NetDbSessionSingleton is usable, replacing a
 * missing or closed one with a new session from NetDbHibernateUtil. The two-argument write only
 * begins a transaction, with a 30-second timeout, and saves; the saves are committed only when
 * closeSession(true) is later called on the same shared session. read converts entities back
 * through toCommonObject, which reuses objects from a process-wide cache keyed by id and entity
 * class.
 */
package com.welvono.model.networkdb.managers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.MedPersonalObject;
import com.welvono.common.model.objects.ObjectsCacheSingleton;
import com.welvono.common.model.objects.Pair;
import com.welvono.model.managers.MedPersonalManager;
import com.welvono.model.networkdb.entities.ConsultantEntity;
import com.welvono.model.networkdb.entities.DoctorEntity;
import com.welvono.model.networkdb.utils.NetDbHibernateUtil;
import com.welvono.model.networkdb.utils.NetDbSessionSingleton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetDbMedPersonalManager implements MedPersonalManager {

    private static final Logger logger = LoggerFactory.getLogger(NetDbMedPersonalManager.class);

    @Override
    public void write(MedPersonalObject medPersonalObject, boolean cache) {

    }

    @Override
    public void write(MedPersonalObject medPersonalObject) {
        // The stored session is reused while it is open; otherwise a new one is opened and stored,
        // so the conversion helpers below, which read the singleton directly, work on this same
        // session.
        if (NetDbSessionSingleton.getInstance().getSession() != null) {
            if (!NetDbSessionSingleton.getInstance().getSession().isOpen()) {
                NetDbSessionSingleton.getInstance().setSession(
                        NetDbHibernateUtil.getSessionFactory()
                                .openSession());
            }
        } else {
            NetDbSessionSingleton.getInstance().setSession(
                    NetDbHibernateUtil.getSessionFactory()
                            .openSession());
        }
        Session sessionObj = NetDbSessionSingleton.getInstance().getSession();
        // A transaction is started only if none is active, so several writes share one transaction
        // until closeSession commits it; the timeout is in seconds.
        if (!sessionObj.isJoinedToTransaction()) {
            sessionObj.beginTransaction().setTimeout(30);
        }

        // With no entity class set, the person is stored as both a doctor and a consultant. The
        // doctor is saved first and its id is copied into idServerArchive, so toConsultantEntity
        // then looks up or creates the consultant under that same id.
        if (medPersonalObject.getEntityClass() == null) {
            DoctorEntity entity = toDoctorEntity(medPersonalObject);
            sessionObj.save(entity);
            // Ids are copied back only when the saved entity has one; otherwise the object's ids
            // stay as they were.
            if (entity.getId() != null) {
                medPersonalObject.setId(entity.getId().longValue());
                medPersonalObject.setIdServerArchive(entity.getId());
            }
            ConsultantEntity consultantEntity = toConsultantEntity(medPersonalObject);
            sessionObj.save(consultantEntity);
        } else {
            // An entity class other than these two matches neither branch, so nothing is saved.
            if (medPersonalObject.getEntityClass().equals(DoctorEntity.class)) {
                DoctorEntity entity = toDoctorEntity(medPersonalObject);
                sessionObj.save(entity);
                if (entity.getId() != null) {
                    medPersonalObject.setId(entity.getId().longValue());
                    medPersonalObject.setIdServerArchive(entity.getId());
                }
            } else if (medPersonalObject.getEntityClass().equals(ConsultantEntity.class)) {
                ConsultantEntity entity = toConsultantEntity(medPersonalObject);
                sessionObj.save(entity);
                if (entity.getId() != null) {
                    medPersonalObject.setId(entity.getId().longValue());
                    medPersonalObject.setIdServerArchive(entity.getId());
                }
            }
        }
    }

    @Override
    public void delete(MedPersonalObject medPersonalObject) {

    }

    @Override
    public void closeSession(boolean commit) {
        // A session is reopened here as well, so there is always a session to close; a freshly
        // opened one has no active transaction, so nothing is committed from it.
        if (NetDbSessionSingleton.getInstance().getSession() != null) {
            if (!NetDbSessionSingleton.getInstance().getSession().isOpen()) {
                NetDbSessionSingleton.getInstance().setSession(
                        NetDbHibernateUtil.getSessionFactory()
                                .openSession());
            }
        } else {
            NetDbSessionSingleton.getInstance().setSession(
                    NetDbHibernateUtil.getSessionFactory()
                            .openSession());
        }

        Session sessionObj = NetDbSessionSingleton.getInstance().getSession();
        // Without commit, or with no active transaction, the session is closed and its pending
        // saves are not committed.
        if (sessionObj.isJoinedToTransaction() && commit) {
            sessionObj.getTransaction().commit();
        }
        sessionObj.close();
    }

    @Override
    public List<MedPersonalObject> read(Map<String, String> filterData) {

        List<MedPersonalObject> data = new ArrayList<>();
        if (NetDbSessionSingleton.getInstance().getSession() != null) {
            if (!NetDbSessionSingleton.getInstance().getSession().isOpen()) {
                NetDbSessionSingleton.getInstance().setSession(
                        NetDbHibernateUtil.getSessionFactory()
                                .openSession());
            }
        } else {
            NetDbSessionSingleton.getInstance().setSession(
                    NetDbHibernateUtil.getSessionFactory()
                            .openSession());
        }
        Session sessionObj = NetDbSessionSingleton.getInstance().getSession();
        // Each map entry becomes "key value", and entries are joined by AND, so the value must
        // carry the operator: {name: "= 'X'"} gives " WHERE name = 'X'". Entry order follows the
        // map's iteration order; an empty map gives no WHERE clause, and all rows are read.
        StringBuilder condition = new StringBuilder();
        final Iterator<String> it = filterData.keySet().iterator();
        while (it.hasNext()) {
            final String item = it.next();
            condition.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext()) {
                condition.append(" AND ");
            }
        }
        // The same clause is appended to both queries below, so every key must be a property of
        // both ConsultantEntity and DoctorEntity.
        if (condition.length() > 0) {
            condition.insert(0, " WHERE ");
        }

        // получить консультантов
        List<ConsultantEntity> consultantEntities = sessionObj.createQuery("from ConsultantEntity"
                        + condition, ConsultantEntity.class).setTimeout(30)
                .getResultList();
        // Consultants are added before doctors; a null from toCommonObject, which comes from a
        // failed conversion, is skipped.
        for (ConsultantEntity entity : consultantEntities) {
            MedPersonalObject personalObject = toCommonObject(entity);
            if (personalObject != null)
                data.add(personalObject);
        }
        consultantEntities.clear();
        consultantEntities = null;

        // получить докторов
        List<DoctorEntity> docEntities = sessionObj.createQuery("from DoctorEntity"
                        + condition, DoctorEntity.class).setTimeout(30)
                .getResultList();
        for (DoctorEntity entity : docEntities) {
            MedPersonalObject personalObject = toCommonObject(entity);
            if (personalObject != null)
                data.add(personalObject);
        }

        return data;
    }

    /**
     * A cache hit returns the same instance on every read. The Pair key includes the entity class,
     * so a consultant and a doctor with equal ids stay separate entries. A new object is cached
     * only when the entity has an id, and null is returned if the constructor throws
     * MioObjectException.
     */
    public static MedPersonalObject toCommonObject(ConsultantEntity entity) {
        MedPersonalObject personalObject = null;
        if (ObjectsCacheSingleton.getInstance().getMedPersonalCache().containsKey(new Pair(entity.getId(), ConsultantEntity.class))) {
            personalObject = ObjectsCacheSingleton.getInstance().getMedPersonalCache()
                    .get(new Pair(entity.getId(), ConsultantEntity.class));
        } else {

            try {
                personalObject = new MedPersonalObject(" ", " ", entity.getName());
                if (entity.getId() != null) {
                    personalObject.setIdServerArchive(entity.getId());
                    personalObject.setId(entity.getId().longValue());
                    personalObject.setEntityClass(ConsultantEntity.class);
                    ObjectsCacheSingleton.getInstance().getMedPersonalCache().put(new Pair(entity.getId(), ConsultantEntity.class), personalObject);
                }
            } catch (MioObjectException e) {
                logger.error(e.getMessage(), e);
            }
        }
        return personalObject;
    }

    /**
     * Same as the consultant version, but keyed and tagged with DoctorEntity.class.
     */
    public static MedPersonalObject toCommonObject(DoctorEntity entity) {
        MedPersonalObject personalObject = null;
        if (ObjectsCacheSingleton.getInstance().getMedPersonalCache().containsKey(new Pair(entity.getId(), DoctorEntity.class))) {
            personalObject = ObjectsCacheSingleton.getInstance().getMedPersonalCache()
                    .get(new Pair(entity.getId(), DoctorEntity.class));
        } else {
            try {
                personalObject = new MedPersonalObject(" ", " ", entity.getName());
                if (entity.getId() != null) {
                    personalObject.setIdServerArchive(entity.getId());
                    personalObject.setId(entity.getId().longValue());
                    personalObject.setEntityClass(DoctorEntity.class);
                    ObjectsCacheSingleton.getInstance().getMedPersonalCache().put(new Pair(entity.getId(), DoctorEntity.class), personalObject);
                }
            } catch (MioObjectException e) {
                logger.error(e.getMessage(), e);
            }
        }
        return personalObject;
    }

    /**
     * Uses the shared session as it is, without reopening it, so the caller must already have an
     * open session, as write does. If an id is set and get finds the row, load returns the
     * session's persistent instance, so the name change applies to that row; otherwise a new
     * entity takes the same id. Only the name is copied, taken from the last name.
     */
    public static ConsultantEntity toConsultantEntity(MedPersonalObject medPersonalObject) {
        Session sessionObj = NetDbSessionSingleton.getInstance().getSession();
        ConsultantEntity consultantEntity = null;
        if (medPersonalObject.getIdServerArchive() != null
                && sessionObj.get(ConsultantEntity.class, medPersonalObject.getIdServerArchive()) != null) {
            consultantEntity = sessionObj.load(ConsultantEntity.class, medPersonalObject.getIdServerArchive());
        }

        if (consultantEntity == null) {    // create object
            consultantEntity = new ConsultantEntity();
            if (medPersonalObject.getIdServerArchive() != null) {
                consultantEntity.setId(medPersonalObject.getIdServerArchive());
            }
        } // else     - object was loaded

        consultantEntity.setName(medPersonalObject.getLastName());

        return consultantEntity;
    }

    /**
     * Same lookup-or-create as toConsultantEntity, for DoctorEntity.
     */
    public static DoctorEntity toDoctorEntity(MedPersonalObject medPersonalObject) {
        Session sessionObj = NetDbSessionSingleton.getInstance().getSession();
        DoctorEntity doctorEntity = null;
        if (medPersonalObject.getIdServerArchive() != null
                && sessionObj.get(DoctorEntity.class, medPersonalObject.getIdServerArchive()) != null) {
            doctorEntity = sessionObj.load(DoctorEntity.class, medPersonalObject.getIdServerArchive());
        }

        if (doctorEntity == null) {    // create object
            doctorEntity = new DoctorEntity();
            if (medPersonalObject.getIdServerArchive() != null) {
                doctorEntity.setId(medPersonalObject.getIdServerArchive());
            }
        } // else     - object was loaded

        doctorEntity.setName(medPersonalObject.getLastName());

        return doctorEntity;
    }

}
