/*
 * Maps medical addresses, which form a tree through parent and child links, between
 * MedAddressObject and the Hibernate MedAddressEntity of the remote database, and writes, deletes
 * and reads them. Every database method uses the session in RemoteDbSessionSingleton and reopens
 * it when it is closed. write and delete join the current transaction if one exists, and commit
 * and close only when commit is true. Several calls with commit false can therefore be finished
 * together by closeSession. Reads build objects through the address cache of
 * ObjectsCacheSingleton, keyed by id, which reuses objects already built and keeps the
 * parent/child recursion from looping.
 */
package com.welvono.model.remotedb.managers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.MedAddressObject;
import com.welvono.common.model.objects.ObjectsCacheSingleton;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;
import com.welvono.model.managers.MedAddressManager;
import com.welvono.model.remotedb.entities.MedAddressEntity;
import com.welvono.model.remotedb.entities.MedPersonalEntity;
import com.welvono.model.remotedb.entities.StudyEntity;
import com.welvono.model.remotedb.utils.RemoteDbHibernateUtil;
import com.welvono.model.remotedb.utils.RemoteDbSessionSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the database operations with the address for the remote database
 */
public class RemoteDbMedAddressManager implements MedAddressManager {

    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(RemoteDbMedAddressManager.class);

    @Override
    public void write(MedAddressObject medAddressObject, boolean commit, boolean cache) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen()) {
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();

        // Begins a transaction only if none is under way, so a write can join one left open by an
        // earlier call with commit false.
        if (!sessionObj.isJoinedToTransaction()) {
            sessionObj.beginTransaction();
        }

        // Collects every entity built for this address and its descendants, paired with its
        // object, so that ids can be copied back after the save.
        Map<MedAddressEntity, MedAddressObject> newEntitiesMap = new HashMap<>();
        MedAddressEntity addressEntity = toEntity(medAddressObject, newEntitiesMap, null);

        sessionObj.save(addressEntity);

        // After the save, each object receives its entity's id, so objects created without one
        // learn their database id. Each object is also added to its parent object's child list if
        // missing, keeping the object tree in step with the entity tree.
        for (Map.Entry<MedAddressEntity, MedAddressObject> entry : newEntitiesMap.entrySet()) {
            entry.getValue().setId(entry.getKey().getId().longValue());

            if (entry.getValue().getParentAddress() != null &&
                    !entry.getValue().getParentAddress().getChildAddress().contains(entry.getValue()))
                entry.getValue().getParentAddress().getChildAddress().add(entry.getValue());
        }

        if (medAddressObject.getParentAddress() != null &&
                !medAddressObject.getParentAddress().getChildAddress().contains(medAddressObject)) {
            medAddressObject.getParentAddress().getChildAddress().add(medAddressObject);
        }

        // The cache key is the saved id, the same key toCommonObject looks up, so later reads
        // return this very object.
        if (cache) {
            ObjectsCacheSingleton.getInstance().getMedAddressCache().put(addressEntity.getId().longValue(), medAddressObject);
        }

        // With commit false, the transaction and the shared session stay open for a later call or
        // for closeSession.
        if (commit) sessionObj.getTransaction().commit();
        if (commit) sessionObj.close();
    }

    @Override
    public void write(MedAddressObject medAddressObject, boolean commit) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
        write(medAddressObject, commit, true);
    }

    @Override
    public void delete(MedAddressObject medAddressObject, boolean commit) {
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen()) {
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();

        if (!sessionObj.isJoinedToTransaction()) {
            sessionObj.beginTransaction();
        }

        // Loads the existing entity by id and rewrites its fields and children from the object
        // before it is unlinked and removed.
        MedAddressEntity addressEntity = toEntity(medAddressObject);

        // Detaches the address from both the object parent and the entity parent, so neither tree
        // still lists it.
        if (medAddressObject.getParentAddress() != null)
            medAddressObject.getParentAddress().getChildAddress().remove(medAddressObject);

        if (addressEntity.getIdParent() != null)
            addressEntity.getIdParent().getChildAddress().remove(addressEntity);

        // Staff and studies that point at this address lose their address link instead of being
        // deleted.
        for (MedPersonalEntity medPersonalEntity : addressEntity.getMedPersonal()) {
            medPersonalEntity.setIdMedAddress(null);
        }

        for (StudyEntity studyEntity : addressEntity.getStudy()) {
            studyEntity.setIdMedAddress(null);
        }

        // Children are deleted depth-first, before their parent.
        for (MedAddressEntity m : addressEntity.getChildAddress()) {
            delete(m);
        }

        sessionObj.delete(addressEntity);

        if (commit) sessionObj.getTransaction().commit();
        if (commit) sessionObj.close();
    }

    /**
     * Removes medical address entity recursively
     *
     * @param medAddressEntity medical address entity to remove
     */
    private void delete(MedAddressEntity medAddressEntity) {
        // Unlike the public delete, this neither opens a session nor touches parents. It is
        // reached only from a delete that has done both and whose own row is being removed too.
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();


        for (MedPersonalEntity medPersonalEntity : medAddressEntity.getMedPersonal()) {
            medPersonalEntity.setIdMedAddress(null);
        }

        for (StudyEntity studyEntity : medAddressEntity.getStudy()) {
            studyEntity.setIdMedAddress(null);
        }

        for (MedAddressEntity m : medAddressEntity.getChildAddress()) {
            delete(m);
        }

        sessionObj.delete(medAddressEntity);
    }

    @Override
    public void closeSession(boolean commit) {
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen()) {
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();

        try {
            // Commits only when a transaction is joined and commit is requested; every other case
            // rolls back. The shared session is closed either way.
            if (sessionObj.isJoinedToTransaction() && commit) {
                sessionObj.getTransaction().commit();
            } else {
                sessionObj.getTransaction().rollback();
            }
        } finally {
            sessionObj.close();
        }
    }

    @Override
    public List<MedAddressObject> read(Map<String, String> filterData)  {
        List<MedAddressObject> data = new ArrayList<>();

        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen()) {
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();

        StringBuilder str = new StringBuilder();
        // Builds the same "key value AND key value" condition as the ECG reader; an empty map
        // gives a query for all rows.
        for (Iterator<String> iterator = filterData.keySet().iterator(); iterator.hasNext(); ) {
            String item = iterator.next();
            str.append(item).append(" ").append(filterData.get(item));
            if (iterator.hasNext()) str.append(" AND ");
        }

        List<MedAddressEntity> entities = RemoteDbHibernateUtil.readWithTimeout(MedAddressEntity.class,
                sessionObj.createQuery("from MedAddressEntity" + (str.length() > 0 ? " WHERE " + str : ""), MedAddressEntity.class));

        // Each entity goes through toCommonObject, so the results share objects with the address
        // cache.
        for (MedAddressEntity entity : entities) {
            data.add(toCommonObject(entity));
        }

        return data;
    }

    /**
     * Converts medical address object to entity
     *
     * @param object medical address object
     * @return new address entity the same as object fields
     */
    public static MedAddressEntity toEntity(MedAddressObject object) {
        return toEntity(object, null, null);
    }


    /**
     * Converts the medical address object to entity
     *
     * @param object        medical address object
     * @param map           map of the recently added entities
     * @param parentEntity  current added parent entity
     * @return new address entity the same as object fields
     */
    private static MedAddressEntity toEntity(MedAddressObject object, Map<MedAddressEntity, MedAddressObject> map, MedAddressEntity parentEntity) {
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();

        MedAddressEntity addressEntity = null;
        // An id found in the database yields the loaded entity. An id not found is set on a new
        // entity, and no id gives a new entity without one.
        if (object.getId() != null && sessionObj.get(MedAddressEntity.class, object.getId().intValue()) != null) {
            addressEntity = sessionObj.load(MedAddressEntity.class, object.getId().intValue());
        }

        if (addressEntity == null) {
            addressEntity = new MedAddressEntity();
            if (object.getId() != null) {
                addressEntity.setId(object.getId().intValue());
            }
        }

        // Only write passes a map; the one-argument overload passes none, so its conversions
        // collect nothing.
        if (map != null) {
            map.put(addressEntity, object);
        }

        // Each child is converted with this entity as its parent, which sets the child's parent
        // link. The child is added to this entity's children unless it is already there.
        for (int i = 0; i < object.getChildAddress().size(); i++) {
            MedAddressEntity childEntity = toEntity(object.getChildAddress().get(i), map, addressEntity);
            if (!addressEntity.getChildAddress().contains(childEntity))
                addressEntity.getChildAddress().add(childEntity);
        }

        addressEntity.setName(object.getName());
        addressEntity.setAddress(object.getAddress());
        addressEntity.setPhoneNum(object.getPhoneNum());
        addressEntity.setDescription(object.getDescription());

        // Parent precedence: first the entity passed in by the recursion, then a reference loaded
        // from the object's parent id, then a conversion of the parent object. If none applies,
        // the entity's current parent link is left as it is.
        if (parentEntity != null) {
            addressEntity.setIdParent(parentEntity);
        } else if (object.getIdParent() != null) {
            addressEntity.setIdParent(sessionObj.load(
                    MedAddressEntity.class, object.getIdParent().intValue()));
        } else if (object.getParentAddress() != null) {
            // This conversion uses no map, so write does not copy the parent's id back.
            addressEntity.setIdParent(toEntity(object.getParentAddress()));
        }


        return addressEntity;
    }

    /**
     * Converts the medical address entity to medical address object
     *
     * @param entity        medical address entity
     * @return the medical address objects with all parents
     */
    public static MedAddressObject toCommonObject(MedAddressEntity entity) {
        return toCommonObject(entity, false);
    }

    /**
     * Converts the medical address entity to medical address object
     *
     * @param entity        medical address entity
     * @param parent        is this parent object of the generating object
     * @return the medical address objects with or without all parents
     */
    private static MedAddressObject toCommonObject(MedAddressEntity entity, boolean parent) {
        MedAddressObject addressObject = null;
        // A cached object is returned as it is, without refreshing its fields from the entity.
        if (ObjectsCacheSingleton.getInstance().getMedAddressCache().containsKey(entity.getId().longValue())) {
            addressObject = ObjectsCacheSingleton.getInstance().getMedAddressCache().get(entity.getId().longValue());
        } else {
            try {
                addressObject = new MedAddressObject(entity.getName());
                if (entity.getId() != null) {
                    addressObject.setId(entity.getId().longValue());
                }

                // Cached before the parent and children are converted. When a child's conversion
                // climbs back to this entity through its parent link, it gets this same object
                // instead of recursing again.
                ObjectsCacheSingleton.getInstance().getMedAddressCache().put(entity.getId().longValue(), addressObject);

                if (entity.getIdParent() != null) {
                    // Passing true stops the parent from walking its own children, so climbing the
                    // chain does not load every sibling subtree. The parent still gets this object
                    // added to its child list.
                    addressObject.setParentAddress(toCommonObject(entity.getIdParent(), true));
                    addressObject.setIdParent(entity.getIdParent().getId().longValue());
                    if (!addressObject.getParentAddress().getChildAddress().contains(addressObject))
                        addressObject.getParentAddress().getChildAddress().add(addressObject);
                }

                addressObject.setAddress(entity.getAddress());
                addressObject.setDescription(entity.getDescription());
                addressObject.setPhoneNum(entity.getPhoneNum());

                // Only a non-parent conversion walks the children. Each child goes through the
                // public overload, so it also descends into its own children.
                if (!parent) {
                    for (int i = 0; i < entity.getChildAddress().size(); i++) {
                        MedAddressObject child = toCommonObject(entity.getChildAddress().get(i));
                        if (!addressObject.getChildAddress().contains(child))
                            addressObject.getChildAddress().add(child);
                    }
                }


            } catch (MioObjectException e) {
                // On failure the half-built object is dropped from the cache and null is returned,
                // so a later read builds it again.
                logger.error(e.getMessage(), e);
                ObjectsCacheSingleton.getInstance().getMedAddressCache().remove(entity.getId().longValue());
                addressObject = null;
            }
        }

        return addressObject;
    }
}
