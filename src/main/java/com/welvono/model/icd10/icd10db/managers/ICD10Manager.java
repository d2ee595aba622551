/*
 * Stores and queries ICD10 rows through Hibernate, converting between the ICD10Entity mapping and
 * the ICDObject value that callers use. Sessions come from ICD10HibernateUtil's shared factory.
 * write opens one session inside toEntity to look up an existing row, then a second one to save it
 * in a transaction. read turns the filter map into an HQL WHERE clause.
 */
package com.welvono.model.icd10.icd10db.managers;

import com.welvono.model.icd10.icd10db.entities.ICD10Entity;
import com.welvono.model.icd10.icd10db.utils.ICD10HibernateUtil;
import com.welvono.model.icd10.managers.ICDManager;
import com.welvono.model.icd10.objects.ICDObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

public class ICD10Manager implements ICDManager {

    public ICD10Manager() {
    }

    /**
     * Inserts when the object's id is null or unknown and updates otherwise; toEntity runs inside
     * the try, so a conversion failure also rolls back, closes the session and is rethrown.
     */
    @Override
    public void write(ICDObject icdObject) throws Exception {
        SessionFactory sessionFactory = ICD10HibernateUtil.getSessionFactory();
        Session session = sessionFactory.openSession();
        try {
            session.beginTransaction();
            ICD10Entity icd10Entity = toEntity(icdObject);
            session.saveOrUpdate(icd10Entity);
            session.getTransaction().commit();
        } catch (Exception sqlException) {
            if (null != session.getTransaction()) {
                session.getTransaction().rollback();
            }
            session.close();
            throw sqlException;
        }
        session.close();
    }

    /**
     * Each entry becomes 'key value' and entries are joined by AND, so the value carries its own
     * operator: a map {code: '= 5'} yields 'from ICD10Entity WHERE code = 5'. Keys are ICD10Entity
     * property names; an empty map adds no WHERE and returns every row.
     */
    @Override
    public List<ICDObject> read(Map<String, String> filterData) {
        List<ICDObject> data = new ArrayList<>();
        SessionFactory sessionFactory = ICD10HibernateUtil.getSessionFactory();
        Session session = sessionFactory.openSession();

        StringBuilder whereClause = new StringBuilder();
        Iterator<String> it = filterData.keySet().iterator();
        while (it.hasNext()) {
            String item = it.next();
            whereClause.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext()) {
                whereClause.append(" AND ");
            }

        }
        List<ICD10Entity> entities = session.createQuery("from ICD10Entity" + (whereClause.length() > 0 ? " WHERE " + whereClause : ""), ICD10Entity.class).getResultList();

        for (ICD10Entity entity : entities) {
            data.add(toCommonObject(entity));
        }
        session.close();
        return data;
    }

    private ICD10Entity toEntity(ICDObject icdObject) {
        SessionFactory sessionFactory = ICD10HibernateUtil.getSessionFactory();
        Session session = sessionFactory.openSession();

        ICD10Entity icd10Entity = new ICD10Entity();

        // get already loads the row into this session, so load returns that same instance, which
        // is detached once the session closes; a null or unknown id leaves a fresh entity with a
        // null id, so saveOrUpdate inserts it under a generated id.
        if (icdObject.getId() != null && session.get(ICD10Entity.class, icdObject.getId()) != null){
            icd10Entity = session.load(ICD10Entity.class, icdObject.getId());
        }
        session.close();

        icd10Entity.setCode(icdObject.getCode());
        icd10Entity.setDiseaseCode(icdObject.getDiseaseCode());
        icd10Entity.setDiseaseSubCode(icdObject.getDiseaseSubCode());
        icd10Entity.setIcdClass(icdObject.getIcdClass());
        icd10Entity.setIcdGroup(icdObject.getIcdGroup());
        // A null name throws NullPointerException here.
        icd10Entity.setName(icdObject.getName().toUpperCase());
        icd10Entity.setParent(icdObject.getParent());
        icd10Entity.setSex(icdObject.getSex());
        icd10Entity.setUrgency(icdObject.getUrgency());
        icd10Entity.setSubClass(icdObject.getSubClass());

        return icd10Entity;
    }

    private ICDObject toCommonObject(ICD10Entity icd10Entity) {
        return new ICDObject(icd10Entity.getId(),
                icd10Entity.getIcdClass(),
                icd10Entity.getSubClass(),
                icd10Entity.getName(),
                icd10Entity.getIcdGroup(),
                icd10Entity.getCode(),
                icd10Entity.getDiseaseCode(),
                icd10Entity.getDiseaseSubCode(),
                icd10Entity.getParent(),
                icd10Entity.getSex(),
                icd10Entity.getUrgency());
    }
}
