/*
 * Stores and reads medical addresses arranged as clinic, department and area, mapping each level
 * between its Hibernate entity and the single MedAddressObject type. The two-argument write, read
 * and closeSession first make sure the session in NetDbSessionSingleton exists and is open. write
 * works inside a transaction on that session, and with commit false it leaves the transaction open
 * so that several writes can be finished together by closeSession. read applies one filter to all
 * three entity tables, and the toCommonObject overloads turn rows into objects through a shared
 * cache keyed by id and entity class. The entity builders pick the object for each level by
 * walking up the parent chain.
 */
package com.welvono.model.networkdb.managers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.MedAddressObject;
import com.welvono.common.model.objects.ObjectsCacheSingleton;
import com.welvono.common.model.objects.Pair;
import com.welvono.model.managers.MedAddressManager;
import com.welvono.model.networkdb.entities.AreaEntity;
import com.welvono.model.networkdb.entities.ClinicEntity;
import com.welvono.model.networkdb.entities.DepartmentEntity;
import com.welvono.model.networkdb.utils.NetDbHibernateUtil;
import com.welvono.model.networkdb.utils.NetDbSessionSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class NetDbMedAddressManager implements MedAddressManager {

    /**
     * @param medAddressObject - объект для записи
     * @param commit           - коммиттить ли сразу же запись в БД
     * @param cache            - добавить ли в кэш
     */
    @Override
    public void write(MedAddressObject medAddressObject, boolean commit, boolean cache) {
    }

    @Override
    public void write(MedAddressObject medAddressObject, boolean commit) {
        Session sessionObj;
        // Creates the shared session when it is absent and replaces it when an earlier commit or
        // closeSession has closed it.
        if (NetDbSessionSingleton.getInstance().getSession() != null) {
            if (!NetDbSessionSingleton.getInstance().getSession().isOpen())
                NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
        } else
            NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());

        sessionObj = NetDbSessionSingleton.getInstance().getSession();
        // A transaction already joined is reused, so writes made with commit false accumulate in
        // one transaction; a new transaction gets a 30 second timeout.
        if (!sessionObj.isJoinedToTransaction())
            sessionObj.beginTransaction().setTimeout(30);

        // With no entity class, all three levels are saved in the order clinic, area, department,
        // each taken from the parent chain by its builder. An object with no parent feeds all
        // three builders. The id on the passed object is overwritten after each save, so it ends
        // as the department row's id.
        if (medAddressObject.getEntityClass() == null) {
            ClinicEntity addressEntity = getClinicEntity(medAddressObject);
            sessionObj.save(addressEntity);
            // The saved row's id is copied back as both the id and the server-archive id; the
            // entity builders look up stored rows by the server-archive id.
            if (addressEntity.getId() != null) {
                medAddressObject.setId(addressEntity.getId().longValue());
                medAddressObject.setIdServerArchive(addressEntity.getId());
            }
            AreaEntity areaEntity = getAreaEntity(medAddressObject);
            sessionObj.save(areaEntity);
            if (areaEntity.getId() != null) {
                medAddressObject.setId(areaEntity.getId().longValue());
                medAddressObject.setIdServerArchive(areaEntity.getId());
            }

            DepartmentEntity departmentEntity = getDepartmentEntity(medAddressObject);
            sessionObj.save(departmentEntity);
            if (departmentEntity.getId() != null) {
                medAddressObject.setId(departmentEntity.getId().longValue());
                medAddressObject.setIdServerArchive(departmentEntity.getId());
            }
        } else {
            // Otherwise only the level named by the entity class is saved; any other class saves
            // nothing, though the transaction is still committed when commit is true.
            if (medAddressObject.getEntityClass().equals(AreaEntity.class)) {
                AreaEntity addressEntity = getAreaEntity(medAddressObject);
                sessionObj.save(addressEntity);
                if (addressEntity.getId() != null) {
                    medAddressObject.setId(addressEntity.getId().longValue());
                    medAddressObject.setIdServerArchive(addressEntity.getId());
                }
            } else if (medAddressObject.getEntityClass().equals(ClinicEntity.class)) {
                ClinicEntity addressEntity = getClinicEntity(medAddressObject);
                sessionObj.save(addressEntity);
                if (addressEntity.getId() != null) {
                    medAddressObject.setId(addressEntity.getId().longValue());
                    medAddressObject.setIdServerArchive(addressEntity.getId());
                }

            } else if (medAddressObject.getEntityClass().equals(DepartmentEntity.class)) {
                DepartmentEntity addressEntity = getDepartmentEntity(medAddressObject);
                sessionObj.save(addressEntity);
                if (addressEntity.getId() != null) {
                    medAddressObject.setId(addressEntity.getId().longValue());
                    medAddressObject.setIdServerArchive(addressEntity.getId());
                }
            }
        }
        // With commit false, both the transaction and the session stay open, and closeSession must
        // be called later to commit and close them.
        if (commit)
            sessionObj.getTransaction().commit();
        if (commit)
            sessionObj.close();
    }

    /**
     * @param medAddressObject - объект для удаления
     * @param commit           - коммиттить ли сразу же запись в БД
     */
    @Override
    public void delete(MedAddressObject medAddressObject, boolean commit) {
    }


    @Override
    public void closeSession(boolean commit) {
        // A missing or closed session is replaced by a fresh one first, so the steps below never
        // run on a closed session.
        if (NetDbSessionSingleton.getInstance().getSession() != null) {
            if (!NetDbSessionSingleton.getInstance().getSession().isOpen())
                NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
        } else
            NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());

        Session sessionObj = NetDbSessionSingleton.getInstance().getSession();

        // The commit happens only when it is asked for and a transaction is active; the session is
        // closed in both cases, and write opens a new one the next time it runs.
        if (sessionObj.isJoinedToTransaction() && commit)
            sessionObj.getTransaction().commit();
        sessionObj.close();
    }

    @Override
    public List<MedAddressObject> read(Map<String, String> filterData) throws MioObjectException {
        List<MedAddressObject> data = new ArrayList<>();
        if (NetDbSessionSingleton.getInstance().getSession() != null) {
            if (!NetDbSessionSingleton.getInstance().getSession().isOpen())
                NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
        } else
            NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = NetDbSessionSingleton.getInstance().getSession();
        // Builds the same "key value AND key value" condition as the diagnosis reader; an empty
        // map becomes 1 = 1, so the WHERE below stays valid and all rows match.
        StringBuilder str = new StringBuilder();
        Iterator<String> it = filterData.keySet().iterator();
        for (; it.hasNext(); ) {
            String item = it.next();
            str.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext())
                str.append(" AND ");
        }
        if (str.length() == 0)
            str.append("1 = 1");
        //по условию теста образуем вид запроса change_number > 0....

        List<AreaEntity> areaEntities = sessionObj.createQuery("from AreaEntity WHERE " + str, AreaEntity.class)
                .setTimeout(30)
                .getResultList();
        // The same condition is sent to all three entities, so each filter key must be a property
        // of AreaEntity, ClinicEntity and DepartmentEntity; results come in the order areas, then
        // clinics, then departments.
        for (AreaEntity entity : areaEntities)
            data.add(toCommonObject(entity));

        List<ClinicEntity> clinicEntities = sessionObj.createQuery("from ClinicEntity WHERE " + str, ClinicEntity.class)
                .setTimeout(30)
                .getResultList();
        for (ClinicEntity entity : clinicEntities)
            data.add(toCommonObject(entity));

        List<DepartmentEntity> departmentEntities = sessionObj.createQuery("from DepartmentEntity WHERE " + str, DepartmentEntity.class)
                .setTimeout(30)
                .getResultList();
        for (DepartmentEntity entity : departmentEntities)
            data.add(toCommonObject(entity));
        return data;
    }

    /**
     * The cache key pairs the id with the entity class, so an area and a department that share a
     * numeric id stay separate objects.
     */
    private static MedAddressObject toCommonObject(AreaEntity areaEntity) throws MioObjectException {
        MedAddressObject areaObject = null;
        if (ObjectsCacheSingleton.getInstance().getMedAddressCache().containsKey(new Pair(areaEntity.getId().longValue(), AreaEntity.class)))
            areaObject = ObjectsCacheSingleton.getInstance().getMedAddressCache().get(new Pair(areaEntity.getId().longValue(), AreaEntity.class));
        else {
            areaObject = new MedAddressObject(areaEntity.getName());
            areaObject.setId(areaEntity.getId().longValue());
            areaObject.setIdServerArchive(areaEntity.getId());
            // String.valueOf turns a null comment into the text "null", which is why the entity
            // builders below ignore a description equal to "null".
            areaObject.setDescription(String.valueOf(areaEntity.getComment()));
            areaObject.setEntityClass(AreaEntity.class);
            ObjectsCacheSingleton.getInstance().getMedAddressCache().put(new Pair(areaEntity.getId().longValue(), AreaEntity.class), areaObject);
        }
        return areaObject;
    }

    public static MedAddressObject toCommonObject(ClinicEntity clinicEntity) throws MioObjectException {
        MedAddressObject clinicObject = null;
        if (ObjectsCacheSingleton.getInstance().getMedAddressCache().containsKey(new Pair(clinicEntity.getId().longValue(), ClinicEntity.class)))
            clinicObject = ObjectsCacheSingleton.getInstance().getMedAddressCache().get(new Pair(clinicEntity.getId().longValue(), ClinicEntity.class));
        else {
            clinicObject = new MedAddressObject(clinicEntity.getName());
            clinicObject.setId(clinicEntity.getId().longValue());
            clinicObject.setIdServerArchive(clinicEntity.getId());
            clinicObject.setDescription(String.valueOf(clinicEntity.getComment()));
            // Only the clinic level carries a phone number and a street address.
            clinicObject.setPhoneNum(clinicEntity.getTel());
            clinicObject.setAddress(clinicEntity.getAddress());
            clinicObject.setEntityClass(ClinicEntity.class);
            ObjectsCacheSingleton.getInstance().getMedAddressCache().put(new Pair(clinicEntity.getId().longValue(), ClinicEntity.class), clinicObject);
        }
        return clinicObject;
    }

    /**
     * The clinic is the top of the chain: the walk stops at the object with no parent, which is
     * the passed object itself when it has none.
     */
    public static ClinicEntity getClinicEntity(MedAddressObject medAddressObject) {
        MedAddressObject clinicObject = medAddressObject;
        while (clinicObject.getParentAddress() != null)
            clinicObject = clinicObject.getParentAddress();

        Session sessionObj = NetDbSessionSingleton.getInstance().getSession();

        ClinicEntity clinicEntity = null;
        // get checks that a row with the archive id exists, and load then returns that persistent
        // entity, so the fields set below update the stored row when the session flushes.
        if (clinicObject.getIdServerArchive() != null)
            if (sessionObj.get(ClinicEntity.class, clinicObject.getIdServerArchive()) != null)
                clinicEntity = sessionObj.load(ClinicEntity.class, clinicObject.getIdServerArchive());

        if (clinicEntity == null) {
            clinicEntity = new ClinicEntity();
            if (clinicObject.getIdServerArchive() != null) //установка head id
                clinicEntity.setId(clinicObject.getIdServerArchive());
        }
        // Name, address and phone are always overwritten from the object; the stored comment is
        // kept when the description is null or the text "null".
        clinicEntity.setAddress(clinicObject.getAddress());
        if (clinicObject.getDescription() != null && !clinicObject.getDescription().equals("null"))
            clinicEntity.setComment(clinicObject.getDescription());
        clinicEntity.setName(clinicObject.getName());
        clinicEntity.setTel(clinicObject.getPhoneNum());
        return clinicEntity;
    }

    /**
     * The department is the child of the top object. Starting at the area in a chain area,
     * department, clinic, the walk moves up once and stops at the department, whose parent has no
     * parent. An object with no parent is used as it is.
     */
    public static DepartmentEntity getDepartmentEntity(MedAddressObject medAddressObject) {
        MedAddressObject departmentObject = medAddressObject;
        if (departmentObject.getParentAddress() != null)
            while (departmentObject.getParentAddress().getParentAddress() != null)
                departmentObject = departmentObject.getParentAddress();
        Session sessionObj = NetDbSessionSingleton.getInstance().getSession();

        DepartmentEntity departmentEntity = null;
        if (departmentObject.getIdServerArchive() != null)
            if (sessionObj.get(DepartmentEntity.class, departmentObject.getIdServerArchive()) != null)
                departmentEntity = sessionObj.load(DepartmentEntity.class, departmentObject.getIdServerArchive());

        if (departmentEntity == null) {
            departmentEntity = new DepartmentEntity();
            if (departmentObject.getIdServerArchive() != null) //установка head id
                departmentEntity.setId(departmentObject.getIdServerArchive());
        }
        // The stored comment is an Integer, so the description is parsed; text that is not a whole
        // number throws NumberFormatException.
        if (departmentObject.getDescription() != null && !departmentObject.getDescription().equals("null"))
            departmentEntity.setComment(Integer.valueOf(departmentObject.getDescription()));
        departmentEntity.setName(departmentObject.getName());
        return departmentEntity;
    }

    /**
     * The area sits two levels below the top. Starting at the area in a chain area, department,
     * clinic, the loop finds no great-grandparent and keeps the area; with fewer than two
     * ancestors the passed object is used.
     */
    public static AreaEntity getAreaEntity(MedAddressObject medAddressObject) {
        MedAddressObject areaObject = medAddressObject;
        if (areaObject.getParentAddress() != null && areaObject.getParentAddress().getParentAddress() != null)
            while (areaObject.getParentAddress().getParentAddress().getParentAddress() != null)
                areaObject = areaObject.getParentAddress();
        Session sessionObj = NetDbSessionSingleton.getInstance().getSession();

        AreaEntity areaEntity = null;
        if (areaObject.getIdServerArchive() != null)
            if (sessionObj.get(AreaEntity.class, areaObject.getIdServerArchive()) != null)
                areaEntity = sessionObj.load(AreaEntity.class, areaObject.getIdServerArchive());

        if (areaEntity == null) {
            areaEntity = new AreaEntity();
            if (areaObject.getIdServerArchive() != null) //установка head id
                areaEntity.setId(areaObject.getIdServerArchive());
        }
        if (areaObject.getDescription() != null && !areaObject.getDescription().equals("null"))
            areaEntity.setComment(Integer.valueOf(areaObject.getDescription()));
        areaEntity.setName(areaObject.getName());
        return areaEntity;
    }


    public static MedAddressObject toCommonObject(DepartmentEntity departmentEntity) throws MioObjectException {
        MedAddressObject departmentObject = null;
        if (ObjectsCacheSingleton.getInstance().getMedAddressCache().containsKey(new Pair(departmentEntity.getId().longValue(), DepartmentEntity.class)))
            departmentObject = ObjectsCacheSingleton.getInstance().getMedAddressCache().get(new Pair(departmentEntity.getId().longValue(), DepartmentEntity.class));
        else {
            departmentObject = new MedAddressObject(departmentEntity.getName());
            departmentObject.setId(departmentEntity.getId().longValue());
            departmentObject.setIdServerArchive(departmentEntity.getId());
            // Uses the same cache scheme as the area conversion; the numeric comment becomes its
            // text form, or "null" when absent.
            departmentObject.setDescription(String.valueOf(departmentEntity.getComment()));
            departmentObject.setEntityClass(DepartmentEntity.class);

            ObjectsCacheSingleton.getInstance().getMedAddressCache().put(new Pair(departmentEntity.getId().longValue(), DepartmentEntity.class), departmentObject);
        }
        return departmentObject;
    }

    /**
     * Converts whichever levels are given, through the cache, then links them as clinic,
     * department, area with one child each and returns the clinic. Without a clinic entity the
     * result is null, even when the other levels were converted.
     */
    public static MedAddressObject toCommonObject(AreaEntity areaEntity, ClinicEntity clinicEntity, DepartmentEntity departmentEntity) throws MioObjectException {
        MedAddressObject areaObject = null;
        if (areaEntity != null)
            areaObject = toCommonObject(areaEntity);
        MedAddressObject departmentObject = null;
        if (departmentEntity != null)
            departmentObject = toCommonObject(departmentEntity);
        MedAddressObject clinicObject = null;
        if (clinicEntity != null)
            clinicObject = toCommonObject(clinicEntity);

        // Links are set on cached instances, so they stay on those objects for later reads; a
        // missing department leaves the clinic with a one-element child list holding null.
        if (clinicObject != null)
            clinicObject.setChildAddress(Collections.singletonList(departmentObject));
        if (departmentObject != null) {
            departmentObject.setParentAddress(clinicObject);
            departmentObject.setChildAddress(Collections.singletonList(areaObject));
        }
        if (areaObject != null)
            areaObject.setParentAddress(departmentObject);
        return clinicObject;
    }
}
