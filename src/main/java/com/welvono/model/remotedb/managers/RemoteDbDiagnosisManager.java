/*
 * Maps diagnosis trees between DiagnosisObject and DiagnosisEntity in the remote database through
 * the shared session in RemoteDbSessionSingleton. write and delete begin a transaction only when
 * the session is not already in one, and they neither commit nor close it. Several writes and
 * deletes can therefore share one transaction, which closeSession later commits or rolls back.
 * toEntity walks children and parents recursively. toCommonObject reads and fills the diagnosis
 * cache in ObjectsCacheSingleton, so a stored id that is already cached comes back as the same
 * DiagnosisObject.
 */
package com.welvono.model.remotedb.managers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.DiagnosisObject;
import com.welvono.common.model.objects.ObjectsCacheSingleton;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;
import com.welvono.model.managers.DiagnosisManager;
import com.welvono.model.remotedb.entities.DiagnosisEntity;
import com.welvono.model.remotedb.entities.StudyParametersEntity;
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

public class RemoteDbDiagnosisManager implements DiagnosisManager {
    private static final Logger logger = LoggerFactory.getLogger(RemoteDbDiagnosisManager.class);

    @Override
    public void write(DiagnosisObject diagnosisObject, boolean cache) throws NotEnoughFreeSpaceException,
            CriticalFreeSpaceException {
        // A closed shared session is replaced before use. The transaction begun below stays open
        // after this method returns, so closeSession(true) is needed to make the insert durable.
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen()) {
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        if (!sessionObj.isJoinedToTransaction()) {
            sessionObj.beginTransaction();
        }
        // Collects each entity that toEntity had to create, keyed to its source object, so the
        // keys can be copied back after save.
        Map<DiagnosisEntity, DiagnosisObject> newEntitiesMap = new HashMap<>();
        DiagnosisEntity diagnosisEntity = toEntity(diagnosisObject, newEntitiesMap, null);
        sessionObj.save(diagnosisEntity);
        // After save, the key of each entity in the map is copied to its matching object. An
        // entity still without a key would make getId() return null and throw here.
        for (Map.Entry<DiagnosisEntity, DiagnosisObject> entry : newEntitiesMap.entrySet()) {
            entry.getValue().setId(entry.getKey().getId().longValue());
        }
    }

    @Override
    public void write(DiagnosisObject diagnosisObject) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
        this.write(diagnosisObject, true);
    }

    @Override
    public void delete(DiagnosisObject diagnosisObject) {
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen()) {
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        if (!sessionObj.isJoinedToTransaction()) {
            sessionObj.beginTransaction();
        }

        // This toEntity overload passes no map, so new entities are not recorded, but the child
        // and parent links are still built.
        DiagnosisEntity diagnosisEntity = toEntity(diagnosisObject);
        // Before the delete, each study parameter in the entity's first and second lists has its
        // matching diagnosis link pointed at the DiagnosisEntity whose key is 1, obtained through
        // load.
        for (StudyParametersEntity studyEntity : diagnosisEntity.getStudyParameter1()) {
            studyEntity.setIdDiagnosis1(sessionObj.load(DiagnosisEntity.class, Integer.valueOf(1)));
        }
        for (StudyParametersEntity studyEntity : diagnosisEntity.getStudyParameter2()) {
            studyEntity.setIdDiagnosis2(sessionObj.load(DiagnosisEntity.class, Integer.valueOf(1)));
        }
        // The delete joins the open transaction and becomes durable only when closeSession(true)
        // commits it.
        sessionObj.delete(diagnosisEntity);
    }

    @Override
    public void closeSession(boolean commit) {
        // Ends the unit of work opened by write or delete. It commits only when the session is in
        // a transaction and commit is true, and every other case rolls back. The session is closed
        // in all cases, so the next call reopens it.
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
        } finally {
            sessionObj.close();
        }
    }

    @Override
    public List<DiagnosisObject> read(Map<String, String> filterData) {
        List<DiagnosisObject> data = new ArrayList<>();
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen()) {
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        // Each key is followed by a space and its raw value, and entries are joined with AND. For
        // example, {"name": "= 'A'"} gives "name = 'A'". This read begins no transaction and
        // leaves the shared session open afterwards.
        StringBuilder filterText = new StringBuilder();
        for (Iterator<String> it = filterData.keySet().iterator(); it.hasNext(); ) {
            String item = it.next();
            filterText.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext()) {
                filterText.append(" AND ");
            }
        }

        List<DiagnosisEntity> entities = RemoteDbHibernateUtil.readWithTimeout(DiagnosisEntity.class,
                sessionObj.createQuery("from DiagnosisEntity"
                                + (filterText.length() > 0 ? " WHERE " + filterText.toString() : ""),
                        DiagnosisEntity.class));
        for (DiagnosisEntity entity : entities) {
            data.add(toCommonObject(entity));
        }
        return data;
    }

    /**
     * Public entry point with no new-entity map and no parent. delete uses it, and so does the
     * parent-link step of the private overload.
     */
    public static DiagnosisEntity toEntity(DiagnosisObject object) {
        return toEntity(object, null, null);
    }

    /**
     * Returns the persistent entity for a stored id, or else a new entity that keeps the object's
     * id when one is set. Only these new entities go into map. Children are converted with this
     * entity as their parent, so their parent link is set directly rather than rebuilt from the
     * child object, and the recursion does not climb back up. Only a top-level object converts its
     * own parent, through the public overload with no map.
     */
    private static DiagnosisEntity toEntity(DiagnosisObject object, Map<DiagnosisEntity, DiagnosisObject> map,
                                            DiagnosisEntity parentEntity) {
        DiagnosisEntity diagnosisEntity = null;
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        if (object.getId() != null) {
            if (sessionObj.get(DiagnosisEntity.class, Integer.valueOf((int) object.getId().longValue())) != null) {
                diagnosisEntity = sessionObj.load(DiagnosisEntity.class,
                        Integer.valueOf((int) object.getId().longValue()));
            }
        }
        if (diagnosisEntity == null) {
            diagnosisEntity = new DiagnosisEntity();
            if (object.getId() != null) {
                diagnosisEntity.setId(object.getId().intValue());
            }
            if (map != null) {
                map.put(diagnosisEntity, object);
            }
        }

        for (int i = 0; i < object.getChildDiagnosis().size(); i++) {
            diagnosisEntity.getChildDiagnosis().add(toEntity(object.getChildDiagnosis().get(i), map,
                    diagnosisEntity));
        }

        diagnosisEntity.setDescription(object.getDescription());
        diagnosisEntity.setName(object.getName());
        diagnosisEntity.setShortName(object.getShortName());
        diagnosisEntity.setIcdCode(object.getIcdCode());

        if (parentEntity != null) {
            diagnosisEntity.setIdParent(parentEntity);
        } else if (object.getParentDiagnosis() != null) {
            diagnosisEntity.setIdParent(toEntity(object.getParentDiagnosis()));
        }
        return diagnosisEntity;
    }

    public static DiagnosisObject toCommonObject(DiagnosisEntity entity) {
        return toCommonObject(entity, false);
    }

    /**
     * Returns the cached object when the entity's id is already cached. Otherwise it builds the
     * object and caches it before converting the parent and children. A child or parent that
     * points back to this entity therefore gets the cached object instead of being converted
     * again. If the constructor throws MioObjectException, the error is logged and null is
     * returned.
     */
    private static DiagnosisObject toCommonObject(DiagnosisEntity entity, boolean parent) {
        DiagnosisObject diagnosisObject = null;
        // The cache key is the entity id widened to long, the same value that is later set as the
        // object's id.
        if (ObjectsCacheSingleton.getInstance().getDiagnosisCache().containsKey(entity.getId().longValue())) {
            diagnosisObject = ObjectsCacheSingleton.getInstance().getDiagnosisCache().get(entity.getId().longValue());
        } else {
            try {
                diagnosisObject = new DiagnosisObject(entity.getShortName(), entity.getName());
                if (entity.getId() != null) {
                    diagnosisObject.setId(entity.getId().longValue());
                }
                ObjectsCacheSingleton.getInstance().getDiagnosisCache().put(entity.getId().longValue(), diagnosisObject);
                if (entity.getIdParent() != null) {
                    diagnosisObject.setParentDiagnosis(toCommonObject(entity.getIdParent(), true));
                }
                diagnosisObject.setIcdCode(entity.getIcdCode());
                diagnosisObject.setDescription(entity.getDescription());
                for (int i = 0; i < entity.getChildDiagnosis().size(); i++) {
                    diagnosisObject.getChildDiagnosis().add(toCommonObject(entity.getChildDiagnosis().get(i)));
                }
            } catch (MioObjectException e) {
                logger.error(e.getMessage(), e);
            }
        }
        return diagnosisObject;
    }
}//End:RemoteDbDiagnosisManager
