/*
 * Stores, deletes and queries medical personnel records in a remote database through Hibernate,
 * converting between MedPersonalObject and the MedPersonalEntity mapping. Every method works on
 * the one session held by RemoteDbSessionSingleton and reopens it when it is closed. write and
 * delete begin a transaction when none is joined but never commit it, so callers finish with
 * closeSession to commit or roll back. toCommonObject uses ObjectsCacheSingleton so that each
 * entity id yields one shared common object.
 */
package com.welvono.model.remotedb.managers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.MedPersonalObject;
import com.welvono.common.model.objects.ObjectsCacheSingleton;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;
import com.welvono.model.managers.MedPersonalManager;
import com.welvono.model.remotedb.entities.MedPersonalEntity;
import com.welvono.model.remotedb.entities.StudyEntity;
import com.welvono.model.remotedb.utils.RemoteDbHibernateUtil;
import com.welvono.model.remotedb.utils.RemoteDbSessionSingleton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteDbPersonalManager implements MedPersonalManager {

    private static final Logger logger = LoggerFactory.getLogger(RemoteDbPersonalManager.class);

    @Override
    public void write(MedPersonalObject medPersonalObject, boolean cache) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
        // closeSession leaves the shared session closed, so a fresh one is opened here and stored
        // for the calls that follow.
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen()) {
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        if (!sessionObj.isJoinedToTransaction()) {
            sessionObj.beginTransaction();
        }

        MedPersonalEntity personalEntity = toEntity(medPersonalObject);
        sessionObj.save(personalEntity);
        // The id is read from the entity after save and copied back as a long, so the caller's
        // object can match its row in later calls.
        medPersonalObject.setId(personalEntity.getId().longValue());
    }

    @Override
    public void write(MedPersonalObject medPersonalObject) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
        // Passes true for cache, a flag that the two-argument write does not read.
        write(medPersonalObject, true);
    }

    @Override
    public void delete(MedPersonalObject medPersonalObject) {
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen()) {
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        if (!sessionObj.isJoinedToTransaction()) {
            sessionObj.beginTransaction();
        }

        MedPersonalEntity personalEntity = toEntity(medPersonalObject);
        // Studies that point to this person as their doctor have that link set to null before the
        // row is deleted.
        for (StudyEntity studyEntity : personalEntity.getDoctorsStudy()) {
            studyEntity.setIdFromDoctor(null);
        }

        sessionObj.delete(personalEntity);
    }

    @Override
    public void closeSession(boolean commit) {
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen()) {
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        try {
            if (sessionObj.isJoinedToTransaction() && commit) {
                sessionObj.getTransaction().commit();
            } else {
                sessionObj.getTransaction().rollback();
            }
        } catch (RuntimeException e) {
            if (sessionObj.getTransaction().isActive()) {
                sessionObj.getTransaction().rollback();
            }
            throw e;
        } finally {
            sessionObj.close();
        }
    }

    @Override
    public List<MedPersonalObject> read(Map<String, String> filterData) {
        List<MedPersonalObject> data = new ArrayList<MedPersonalObject>();
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen()) {
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();

        // Each entry becomes "key value", and entries are joined with AND in the map's iteration
        // order. For example, {"id": "> 5"} gives "id > 5". An empty map adds no WHERE clause, so
        // every row is read.
        StringBuilder filterQuery = new StringBuilder();
        Iterator<String> it = filterData.keySet().iterator();
        while (it.hasNext()) {
            String item = it.next();
            filterQuery.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext()) {
                filterQuery.append(" AND ");
            }
        }
        List<MedPersonalEntity> entities = RemoteDbHibernateUtil.readWithTimeout(MedPersonalEntity.class,
                sessionObj.createQuery("from MedPersonalEntity" + (filterQuery.length() > 0 ? " WHERE " + filterQuery : ""), MedPersonalEntity.class));
        for (MedPersonalEntity entity : entities) {
            data.add(toCommonObject(entity));
        }

        return data;
    }

    /**
     * The entity's id must not be null, because it is unboxed for the cache lookup. A cached
     * object is returned as it is. Otherwise a new object is built from the name fields. If its
     * constructor throws MioObjectException, the error is logged and null is returned.
     */
    public static MedPersonalObject toCommonObject(MedPersonalEntity entity) {
        MedPersonalObject personalObject = null;
        if (ObjectsCacheSingleton.getInstance().getMedPersonalCache().containsKey(entity.getId().longValue())) {
            personalObject = ObjectsCacheSingleton.getInstance().getMedPersonalCache()
                    .get(entity.getId().longValue());
        } else {
            try {
                personalObject = new MedPersonalObject(entity.getFirstName(), entity.getPatronymic(), entity.getLastName());
                if (entity.getId() != null) {
                    personalObject.setId(entity.getId().longValue());
                }
                // The object is cached before its address is converted, so later lookups for this
                // id return this same instance.
                ObjectsCacheSingleton.getInstance().getMedPersonalCache().put(entity.getId().longValue(), personalObject);

                if (entity.getIdMedAddress() != null) {
                    personalObject.setIdMedAddress(RemoteDbMedAddressManager.toCommonObject(entity.getIdMedAddress()));
                }
            } catch (MioObjectException e) {
                logger.error(e.getMessage(), e);
            }
        }

        return personalObject;
    }

    /**
     * When the object's id matches an existing row, that row's entity is loaded and overwritten.
     * Otherwise a new entity is filled in, which save then inserts. A null address on the object
     * leaves a loaded entity's address unchanged.
     */
    public static MedPersonalEntity toEntity(MedPersonalObject object) {
        MedPersonalEntity personalEntity = new MedPersonalEntity();
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        if (object.getId() != null) {
            // get checks that the row exists, because load alone returns a proxy even when no such
            // row exists.
            if (sessionObj.get(MedPersonalEntity.class, object.getId().intValue()) != null) {
                personalEntity = sessionObj.load(MedPersonalEntity.class, object.getId().intValue());
            }
        }
        personalEntity.setFirstName(object.getFirstName());
        personalEntity.setPatronymic(object.getPatronymic());
        personalEntity.setLastName(object.getLastName());

        if (object.getIdMedAddress() != null) {
            personalEntity.setIdMedAddress(RemoteDbMedAddressManager.toEntity(object.getIdMedAddress()));
        }

        return personalEntity;
    }
}
