/*
 * Maps medical addresses, which form a parent/child tree, between MedAddressObject and
 * MedAddressEntity, and writes, deletes and queries them through the shared session of
 * M25SessionSingleton. write and delete join an open transaction or start one. With commit false
 * they leave it open, so several calls can be grouped and finished later by closeSession.
 * Conversion to objects goes through the address cache in ObjectsCacheSingleton, keyed by id, so
 * each database row maps to one object instance. Conversion to entities walks the whole child
 * subtree of the given object.
 */
package com.welvono.model.m25db.managers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.MedAddressObject;
import com.welvono.common.model.objects.ObjectsCacheSingleton;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;
import com.welvono.model.m25db.entities.MedAddressEntity;
import com.welvono.model.m25db.entities.MedPersonalEntity;
import com.welvono.model.m25db.entities.StudyEntity;
import com.welvono.model.m25db.utils.M25HibernateUtil;
import com.welvono.model.m25db.utils.M25SessionSingleton;
import com.welvono.model.managers.MedAddressManager;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class M25MedAddressManager implements MedAddressManager {

    private static final Logger logger = LoggerFactory.getLogger(M25MedAddressManager.class);

    @Override
    public void write(MedAddressObject medAddressObject, boolean commit, boolean cache) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
        if(!M25SessionSingleton.getInstance().getSession().isOpen()){
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        M25SessionSingleton.getInstance().checkFreeSpace();
        if (!sessionObj.isJoinedToTransaction())
            sessionObj.beginTransaction();
        Map<MedAddressEntity, MedAddressObject> newEntitiesMap = new HashMap<>();
        // The map collects every entity built for this address and its descendants, paired with
        // its source object. After the save, their ids can be copied back.
        MedAddressEntity addressEntity = M25MedAddressManager.toEntity(medAddressObject, newEntitiesMap, null);
        sessionObj.save(addressEntity);
        // Sets each object's id from its entity and makes sure it appears once in its parent
        // object's child list.
        for (Map.Entry<MedAddressEntity, MedAddressObject> entry: newEntitiesMap.entrySet()){
            entry.getValue().setId(entry.getKey().getId().longValue());
            if (entry.getValue().getParentAddress() != null && !entry.getValue().getParentAddress().getChildAddress().contains(entry.getValue()))
                entry.getValue().getParentAddress().getChildAddress().add(entry.getValue());
        }
        if (medAddressObject.getParentAddress() != null && !medAddressObject.getParentAddress().getChildAddress().contains(medAddressObject))
            medAddressObject.getParentAddress().getChildAddress().add(medAddressObject);
        // The cache key is the id assigned by the save, so later reads of this row return this
        // same object.
        if (cache)
            ObjectsCacheSingleton.getInstance().getMedAddressCache().put(addressEntity.getId().longValue(), medAddressObject);
        // With commit false the transaction and session stay open for further writes and a later
        // closeSession(true).
        if (commit) {
            sessionObj.getTransaction().commit();
            if (commit)
                sessionObj.close();
        }
    }

    @Override
    public void write(MedAddressObject medAddressObject, boolean commit) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
        this.write(medAddressObject, commit, true);
    }

    @Override
    public void delete(MedAddressObject medAddressObject, boolean commit) {
        if(!M25SessionSingleton.getInstance().getSession().isOpen()){
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        if (!sessionObj.isJoinedToTransaction())
            sessionObj.beginTransaction();
        // Resolves the persistent entity by the object's id. The unlinking below keeps both the
        // object tree and the entity tree from still listing the removed address.
        MedAddressEntity addressEntity = M25MedAddressManager.toEntity(medAddressObject);
        if (medAddressObject.getParentAddress() != null)
            medAddressObject.getParentAddress().getChildAddress().remove(medAddressObject);
        if (addressEntity.getIdParent() != null)
            addressEntity.getIdParent().getChildAddress().remove(addressEntity);
        // Staff and studies are kept: only their reference to this address is cleared, before the
        // row goes away.
        for (MedPersonalEntity medPersonalEntity : addressEntity.getMedPersonal()) {
            medPersonalEntity.setIdMedAddress(null);
        }
        for (StudyEntity studyEntity : addressEntity.getStudy()) {
            studyEntity.setIdMedAddress(null);
        }
        // Descendants are deleted depth-first, each through the private overload, before this
        // entity itself.
        for (MedAddressEntity m: addressEntity.getChildAddress()){
            this.delete(m);
        }
        sessionObj.delete(addressEntity);
        if (commit) {
            sessionObj.getTransaction().commit();
            if (commit)
                sessionObj.close();
        }
    }

    /**
     * Recursive step of delete. It clears staff and study references, deletes the children, then
     * deletes this entity. It neither opens nor commits, and relies on the caller's open session
     * and transaction.
     */
    private void delete(MedAddressEntity medAddressEntity){
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        for (MedPersonalEntity medPersonalEntity : medAddressEntity.getMedPersonal()) {
            medPersonalEntity.setIdMedAddress(null);
        }
        for (StudyEntity studyEntity : medAddressEntity.getStudy()) {
            studyEntity.setIdMedAddress(null);
        }
        for (MedAddressEntity m: medAddressEntity.getChildAddress()){
            this.delete(m);
        }
        sessionObj.delete(medAddressEntity);
    }

    @Override
    public void closeSession(boolean commit) {
        // If the session had to be reopened, it has no joined transaction, so the rollback branch
        // is taken.
        if(!M25SessionSingleton.getInstance().getSession().isOpen()){
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        try {
            // Commits only when a transaction is joined and commit is true; every other case rolls
            // back. The session is closed either way.
            if (sessionObj.isJoinedToTransaction() && commit) {
                sessionObj.getTransaction().commit();
            }
            else {
                sessionObj.getTransaction().rollback();
            }
        } finally {
            sessionObj.close();
        }
    }

    @Override
    public List<MedAddressObject> read(Map<String, String> filterData) {
        List<MedAddressObject> data = new ArrayList<>();
        if(!M25SessionSingleton.getInstance().getSession().isOpen()){
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        StringBuilder str = new StringBuilder();
        // Same filter format as the other managers: key, space, value (holding the operator),
        // joined by AND.
        Iterator<String> it = filterData.keySet().iterator();
        while (it.hasNext()){
            String item = it.next();
            str.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext()){
                str.append(" AND ");
            }
        }
        // Unlike delete and write, read leaves the session open and runs outside a transaction.
        List<MedAddressEntity> entities = sessionObj.createQuery("from MedAddressEntity" + (str.length() > 0 ? " WHERE " + str : ""), MedAddressEntity.class).getResultList();
        for (MedAddressEntity entity: entities) {
            MedAddressObject addressObject = M25MedAddressManager.toCommonObject(entity);
            if (addressObject != null)
                data.add(addressObject);
        }
        return data;
    }

    public static MedAddressEntity toEntity(MedAddressObject object){
        return M25MedAddressManager.toEntity(object, null, null);
    }

    /**
     * Reuses the persistent entity for a known id. Otherwise it makes a new entity and copies any
     * id the object already has. The entity is registered in map before its children are
     * converted.
     */
    private static MedAddressEntity toEntity(MedAddressObject object, Map<MedAddressEntity, MedAddressObject> map, MedAddressEntity parentEntity){
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        MedAddressEntity addressEntity = null;
        if (object.getId() != null && sessionObj.get(MedAddressEntity.class, BigInteger.valueOf(object.getId())) != null)
            addressEntity = sessionObj.load(MedAddressEntity.class, BigInteger.valueOf(object.getId()));
        if (addressEntity == null) {
            addressEntity = new MedAddressEntity();
            if (object.getId() != null) {
                addressEntity.setId(BigInteger.valueOf(object.getId().longValue()));
            }
        }
        if (map != null)
            map.put(addressEntity, object);
        for (int i = 0; i < object.getChildAddress().size(); i++) {
            // Children are converted with this entity as their parent, so they take the first
            // branch below and never walk back up the tree.
            addressEntity.getChildAddress().add(M25MedAddressManager.toEntity(object.getChildAddress().get(i), map, addressEntity));
        }
        addressEntity.setName(object.getName());
        addressEntity.setAddress(object.getAddress());
        addressEntity.setPhoneNum(object.getPhoneNum());
        addressEntity.setDescription(object.getDescription());
        // The parent is chosen in order: the entity passed down by recursion, then a reference
        // loaded from idParent, then a conversion of the parent object. The last one also converts
        // that parent's children.
        if (parentEntity != null){
            addressEntity.setIdParent(parentEntity);
        }
        else{
            if (object.getIdParent() != null){
                addressEntity.setIdParent(sessionObj.load(MedAddressEntity.class, BigInteger.valueOf(object.getIdParent())));
            }
            else {
                if (object.getParentAddress() != null) {
                    addressEntity.setIdParent(M25MedAddressManager.toEntity(object.getParentAddress()));
                }
            }
        }
        return addressEntity;
    }

    public static MedAddressObject toCommonObject(MedAddressEntity entity) {
        return M25MedAddressManager.toCommonObject(entity, false);
    }

    /**
     * parent is true when converting an ancestor on behalf of a child. In that case the child list
     * is not walked; each child adds itself to the ancestor's list instead.
     */
    private static MedAddressObject toCommonObject(MedAddressEntity entity, boolean parent) {
        MedAddressObject addressObject = null;
        // A cached object is returned as it is, without refreshing its fields from the entity.
        if(ObjectsCacheSingleton.getInstance().getMedAddressCache().containsKey(entity.getId().longValue()))
            addressObject = ObjectsCacheSingleton.getInstance().getMedAddressCache().get(entity.getId().longValue());
        else {
            try {
                addressObject = new MedAddressObject(entity.getName());
                if (entity.getId() != null)
                    addressObject.setId(entity.getId().longValue());
                // Caching before resolving the parent lets that recursion find this object already
                // built. This ends the cycle where a parent walks its children and each child
                // looks up its parent.
                ObjectsCacheSingleton.getInstance().getMedAddressCache().put(entity.getId().longValue(), addressObject);
                if (entity.getIdParent() != null) {
                    addressObject.setParentAddress(M25MedAddressManager.toCommonObject(entity.getIdParent(), true));
                    addressObject.setIdParent(entity.getIdParent().getId().longValue());
                    if (!addressObject.getParentAddress().getChildAddress().contains(addressObject))
                        addressObject.getParentAddress().getChildAddress().add(addressObject);
                }
                addressObject.setAddress(entity.getAddress());
                addressObject.setDescription(entity.getDescription());
                addressObject.setPhoneNum(entity.getPhoneNum());
                if (!parent) {
                    for (int i = 0; i < entity.getChildAddress().size(); i++) {
                        MedAddressObject child = M25MedAddressManager.toCommonObject(entity.getChildAddress().get(i));
                        if (child != null && !addressObject.getChildAddress().contains(child))
                            addressObject.getChildAddress().add(child);
                    }
                }
            } catch (MioObjectException e) {
                logger.error(e.getMessage(), e);
            }
        }
        return addressObject;
    }
}
