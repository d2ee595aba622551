/*
 * Maps medical staff records between MedPersonalObject and MedPersonalEntity and writes, deletes
 * and queries them through the shared session of M25SessionSingleton. write and delete join or
 * start a transaction but never commit or close. Their changes persist only when
 * closeSession(true) is called afterwards; closeSession(false) rolls them back. Reads convert
 * entities through the staff cache of ObjectsCacheSingleton, and a staff record's address is
 * converted through M25MedAddressManager in both directions.
 */
package com.welvono.model.m25db.managers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.MedPersonalObject;
import com.welvono.common.model.objects.ObjectsCacheSingleton;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;
import com.welvono.model.m25db.entities.MedPersonalEntity;
import com.welvono.model.m25db.entities.StudyEntity;
import com.welvono.model.m25db.utils.M25HibernateUtil;
import com.welvono.model.m25db.utils.M25SessionSingleton;
import com.welvono.model.managers.MedPersonalManager;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class M25MedPersonalManager implements MedPersonalManager {

    private static final Logger logger = LoggerFactory.getLogger(M25MedPersonalManager.class);

    @Override
    public void write(MedPersonalObject medPersonalObject, boolean cache) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
        if(!M25SessionSingleton.getInstance().getSession().isOpen()){
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        // The declared exceptions come from checkFreeSpace. It runs before a transaction is begun
        // here.
        M25SessionSingleton.getInstance().checkFreeSpace();
        if (!sessionObj.isJoinedToTransaction())
            sessionObj.beginTransaction();
        MedPersonalEntity personalEntity = M25MedPersonalManager.toEntity(medPersonalObject);
        sessionObj.save(personalEntity);
        // The id is known after save and is copied back, so a later write or delete of this object
        // resolves the stored row.
        medPersonalObject.setId(personalEntity.getId().longValue());
    }

    @Override
    public void write(MedPersonalObject medPersonalObject) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
        this.write(medPersonalObject, true);
    }

    @Override
    public void delete(MedPersonalObject medPersonalObject) {
        if(!M25SessionSingleton.getInstance().getSession().isOpen()){
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        if (!sessionObj.isJoinedToTransaction())
            sessionObj.beginTransaction();
        // Studies that name this person as doctor, or as doctor for printing, are kept with that
        // field cleared, and each is saved before the person is deleted.
        MedPersonalEntity personalEntity = M25MedPersonalManager.toEntity(medPersonalObject);
        for (StudyEntity studyEntity: personalEntity.getDoctorsStudy()) {
            studyEntity.setIdFromDoctor(null);
            sessionObj.save(studyEntity);
        }
        for (StudyEntity studyEntity: personalEntity.getDoctorsForPrintingStudy()) {
            studyEntity.setIdDocForPrinting(null);
            sessionObj.save(studyEntity);
        }
        sessionObj.delete(personalEntity);
    }

    @Override
    public void closeSession(boolean commit) {
        if(!M25SessionSingleton.getInstance().getSession().isOpen()){
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        try {
            // Commits only if a transaction is joined and commit is true; otherwise it rolls back.
            // The session is always closed afterwards, so the next call opens a new one.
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
    public List<MedPersonalObject> read(Map<String, String> filterData) {
        List<MedPersonalObject> data = new ArrayList<>();
        if(!M25SessionSingleton.getInstance().getSession().isOpen()){
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        StringBuilder str = new StringBuilder();
        // Builds the WHERE text from key, space, value pairs joined by AND, so each value includes
        // its operator, e.g. {lastName: "= 'X'"}. An empty map queries every row.
        Iterator<String> it = filterData.keySet().iterator();
        while (it.hasNext()){
            String item = it.next();
            str.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext()){
                str.append(" AND ");
            }
        }
        // The session stays open and no transaction is used for the query.
        List<MedPersonalEntity> entities = sessionObj.createQuery("from MedPersonalEntity" + (str.length() > 0 ? " WHERE " + str : ""), MedPersonalEntity.class).getResultList();
        for (MedPersonalEntity entity: entities) {
            MedPersonalObject personalObject = M25MedPersonalManager.toCommonObject(entity);
            if (personalObject != null)
                data.add(personalObject);
        }
        return data;
    }

    /**
     * Returns the cached object for the entity's id if there is one. Otherwise it builds and
     * caches a new one before converting the address, so the address conversion sees this entry.
     * If a MioObjectException occurs, the entry is removed and null is returned, which makes read
     * skip it.
     */
    public static MedPersonalObject toCommonObject(MedPersonalEntity entity) {
        MedPersonalObject personalObject = null;
        if(ObjectsCacheSingleton.getInstance().getMedPersonalCache().containsKey(entity.getId().longValue()))
            personalObject = ObjectsCacheSingleton.getInstance().getMedPersonalCache().get(entity.getId().longValue());
        else {
            try {
                personalObject = new MedPersonalObject(entity.getFirstName(), entity.getPatronymic(), entity.getLastName());
                if (entity.getId() != null)
                    personalObject.setId(entity.getId().longValue());
                ObjectsCacheSingleton.getInstance().getMedPersonalCache().put(entity.getId().longValue(), personalObject);
                if (entity.getIdMedAddress() != null) {
                    personalObject.setIdMedAddress(M25MedAddressManager.toCommonObject(entity.getIdMedAddress()));
                }
            } catch (MioObjectException e) {
                logger.error(e.getMessage(), e);
                ObjectsCacheSingleton.getInstance().getMedPersonalCache().remove(entity.getId().longValue());
                personalObject = null;
            }
        }
        return personalObject;
    }

    /**
     * Starts from the persistent entity when the object's id exists in the database, otherwise
     * from a new entity without an id. Names are then overwritten. A set address is converted with
     * M25MedAddressManager.toEntity, which also converts that address's child subtree.
     */
    public static MedPersonalEntity toEntity(MedPersonalObject object){
        MedPersonalEntity personalEntity = new MedPersonalEntity();
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        if (object.getId() != null && sessionObj.get(MedPersonalEntity.class, BigInteger.valueOf(object.getId())) != null)
            personalEntity = sessionObj.load(MedPersonalEntity.class, BigInteger.valueOf(object.getId()));
        personalEntity.setFirstName(object.getFirstName());
        personalEntity.setPatronymic(object.getPatronymic());
        personalEntity.setLastName(object.getLastName());
        if (object.getIdMedAddress() != null) {
            personalEntity.setIdMedAddress(M25MedAddressManager.toEntity(object.getIdMedAddress()));
        }
        return personalEntity;
    }
}
