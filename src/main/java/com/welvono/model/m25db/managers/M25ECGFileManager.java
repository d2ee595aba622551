/*
 * Converts ECG file records between ECGFileObject and ECGFileEntity and stores them through the
 * same shared session that the diagnosis manager uses. Unlike the diagnosis manager, write and
 * delete each begin and commit their own transaction and then close the shared session. On a
 * runtime failure they roll back and rethrow. read also closes the session when it finishes, and
 * each method reopens it through the isOpen check. Any caller that still holds the session must
 * not reuse it after these calls.
 */
package com.welvono.model.m25db.managers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.ECGFileObject;
import com.welvono.model.m25db.entities.ECGFileEntity;
import com.welvono.model.m25db.utils.M25HibernateUtil;
import com.welvono.model.m25db.utils.M25SessionSingleton;
import com.welvono.model.managers.ECGFilesManager;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class M25ECGFileManager implements ECGFilesManager {

	private static final Logger logger = LoggerFactory.getLogger(M25ECGFileManager.class);

	@Override
	public void write(ECGFileObject ecgFileObject) {
		if (!M25SessionSingleton.getInstance().getSession().isOpen())
			M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
		Session sessionObj = M25SessionSingleton.getInstance().getSession();
		try {
			// Begins a new transaction on every call instead of joining an open one.
			sessionObj.beginTransaction();
			// The object-to-entity map is not used after conversion.
			ECGFileEntity filesEntity = toEntity(ecgFileObject, new HashMap<>());
			sessionObj.save(filesEntity);
			sessionObj.getTransaction().commit();
		} catch (RuntimeException e) {
			// Rolls back only an active transaction, because the failure may have come from commit
			// itself.
			if (sessionObj.getTransaction().isActive())
				sessionObj.getTransaction().rollback();
			throw e;
		} finally {
			// Closes the shared session after success and after failure.
			sessionObj.close();
		}
	}

	@Override
	public void delete(ECGFileObject ecgFileObject) {
		if (!M25SessionSingleton.getInstance().getSession().isOpen())
			M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
		Session sessionObj = M25SessionSingleton.getInstance().getSession();
		try {
			sessionObj.beginTransaction();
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
		if (!M25SessionSingleton.getInstance().getSession().isOpen())
			M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
		Session sessionObj = M25SessionSingleton.getInstance().getSession();
		// The transaction covers only building the filter string; it is committed before the query
		// runs.
		sessionObj.beginTransaction();

		// Filter entries are key, a space, then value, joined with AND; an empty map reads every
		// row.
		StringBuilder str = new StringBuilder();
		Iterator<String> it = filterData.keySet().iterator();
		while (it.hasNext()) {
			String item = it.next();
			str.append(item).append(" ").append(filterData.get(item));
			if (it.hasNext())
				str.append(" AND ");
		}
		sessionObj.getTransaction().commit();
		List<ECGFileEntity> entities = sessionObj.createQuery("from ECGFileEntity" + (str.length() > 0 ? " WHERE " + str : ""), ECGFileEntity.class).getResultList();
		for (ECGFileEntity entity: entities) {
			ECGFileObject object = toCommonObject(entity);
			// Entities that failed to convert come back as null and are skipped.
			if (object != null)
				data.add(object);
		}
		sessionObj.close();
		return data;
	}

	/**
	 * Convert entity object to object
	 * @param entity entity
	 * @return object
	 */
	public static ECGFileObject toCommonObject(ECGFileEntity entity) {
		ECGFileObject filesObject = null;
		try {
			// The file size must be non-null, because it is unboxed to a long.
			filesObject = new ECGFileObject(entity.getFileName(),
					entity.getFileSize().longValue(),
					entity.getFileLink(),
					entity.getFileType());
			filesObject.setFileLink(entity.getFileLink());
			if (entity.getId() != null)
				filesObject.setId(entity.getId().longValue());
		} catch (MioObjectException e) {
			logger.error(e.getMessage(), e);
		}
		return filesObject;
	}

	/**
	 * Convert object to entity
	 * @param object object
	 * @return entity
	 */
	public static ECGFileEntity toEntity(ECGFileObject object, Map<Object, Object> cache) {
		// Starts from a new entity and switches to the stored one only when the id has a row; a
		// new entity does not get the object's id.
		Session sessionObj = M25SessionSingleton.getInstance().getSession();
		ECGFileEntity fileEntity = new ECGFileEntity();
		if (object.getId() != null && sessionObj.get(ECGFileEntity.class, BigInteger.valueOf(object.getId())) != null)
			fileEntity = sessionObj.load(ECGFileEntity.class, BigInteger.valueOf(object.getId()));
		fileEntity.setFileSize(BigInteger.valueOf(object.getFileSize()));
		fileEntity.setFileLink(object.getFileLink());
		fileEntity.setFileName(object.getFileName());
		fileEntity.setFileType(object.getFileType());
		// Records the object-to-entity pair in the caller's map.
		cache.put(object, fileEntity);
		return fileEntity;
	}
}
