/*
 * Maps ECG file records between ECGFileObject and ECGFileEntity in the remote database. It uses
 * the Hibernate session held by RemoteDbSessionSingleton and reopens it from
 * RemoteDbHibernateUtil's factory when it is closed. write and delete each run one transaction,
 * roll back and rethrow on a runtime failure, and close the session afterwards. read builds an HQL
 * filter from key/value pairs and converts every matching row. The static converters carry name,
 * size, link and type across, and toEntity reuses the stored row when the object's id exists.
 */
package com.welvono.model.remotedb.managers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.ECGFileObject;
import com.welvono.model.managers.ECGFilesManager;
import com.welvono.model.remotedb.entities.ECGFileEntity;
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

public class RemoteDbECGFileManager implements ECGFilesManager {
    private static final Logger logger = LoggerFactory.getLogger(RemoteDbECGFileManager.class);

    @Override
    public void write(ECGFileObject ecgFileObject) {
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen()) {
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        try {
            sessionObj.beginTransaction();
            // toEntity reads the session opened above. The map it fills is not used after the
            // call.
            ECGFileEntity filesEntity = toEntity(ecgFileObject, new HashMap<>());
            // A loaded entity is already persistent, so the commit writes its changes. A fresh
            // entity is inserted as a new row.
            sessionObj.save(filesEntity);
            sessionObj.getTransaction().commit();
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
    public void delete(ECGFileObject ecgFileObject) {
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen()) {
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        try {
            sessionObj.beginTransaction();
            // An object with no id, or with an unknown id, yields a new unsaved entity, which is
            // passed to delete as is.
            ECGFileEntity filesEntity = toEntity(ecgFileObject, new HashMap<>());
            sessionObj.delete(filesEntity);
            sessionObj.getTransaction().commit();
        } catch (RuntimeException e) {
            if (sessionObj.getTransaction().isActive())
                sessionObj.getTransaction().rollback();
            throw e;
        } finally {
            sessionObj.close();
        }
    }

    @Override
    public List<ECGFileObject> read(Map<String, String> filterData) {
        List<ECGFileObject> data = new ArrayList<>();
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen()) {
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        sessionObj.beginTransaction();
        // The filter is each key, a space and its raw value, joined with AND. For example,
        // {"fileType": "= 'pdf'"} gives "fileType = 'pdf'", and an empty map selects every row.
        StringBuilder filterText = new StringBuilder();
        for (Iterator<String> it = filterData.keySet().iterator(); it.hasNext(); ) {
            String item = it.next();
            filterText.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext()) {
                filterText.append(" AND ");
            }
        }
        sessionObj.getTransaction().commit();
        // The transaction was already committed above, so this query runs after the commit and has
        // no timeout set.
        List<ECGFileEntity> entities = RemoteDbHibernateUtil.readWithTimeout(ECGFileEntity.class,
                sessionObj.createQuery("from ECGFileEntity" + (filterText.length() > 0 ? " WHERE " + filterText : ""),
                        ECGFileEntity.class));
        for (ECGFileEntity entity : entities) {
            data.add(toCommonObject(entity));
        }
        // The session is closed only after every entity has been converted, so the converters read
        // the entities while the session is still open.
        sessionObj.close();
        return data;
    }

    /**
     * The size is widened from the entity's number to a Long, and the id is copied only when
     * present. If the constructor throws MioObjectException, the error is logged and null is
     * returned, and read adds that null to its list as is.
     */
    public static ECGFileObject toCommonObject(ECGFileEntity entity) {
        ECGFileObject filesObject = null;
        try {
            filesObject = new ECGFileObject(entity.getFileName(), Long.valueOf(entity.getFileSize().longValue()),
                    entity.getFileLink(), entity.getFileType());
            filesObject.setFileLink(entity.getFileLink());
            if (entity.getId() != null) {
                filesObject.setId(entity.getId().longValue());
            }
        } catch (MioObjectException e) {
            logger.error(e.getMessage(), e);
        }

        return filesObject;
    }

    /**
     * Uses the singleton session, which must be open. It loads the stored row when the object's id
     * is found there, and otherwise starts a new entity without an id. The file size is stored
     * through intValue as an int. The entity is recorded in cache under the object.
     */
    public static ECGFileEntity toEntity(ECGFileObject object, Map<Object, Object> cache) {
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        ECGFileEntity fileEntity = new ECGFileEntity();
        if (object.getId() != null) {
            if (sessionObj.get(ECGFileEntity.class, Integer.valueOf((int) object.getId().longValue())) != null) {
                fileEntity = sessionObj.load(ECGFileEntity.class,
                        Integer.valueOf((int) object.getId().longValue()));
            }
        }

        fileEntity.setFileSize(object.getFileSize().intValue());
        fileEntity.setFileLink(object.getFileLink());
        fileEntity.setFileName(object.getFileName());
        fileEntity.setFileType(object.getFileType());

        cache.put(object, fileEntity);

        return fileEntity;
    }

}//End:RemoteDbECGFileManager
