/*
 * Converts diagnosis objects to and from Hibernate diagnosis entities and stores them through the
 * shared session held by M25SessionSingleton. write and delete reopen that session if it was
 * closed, begin a transaction if none is joined, and leave the transaction open. closeSession is
 * the call that commits or rolls back and then closes the session, so a write is only committed
 * after closeSession(true). toEntity walks the child tree recursively and reuses stored entities
 * by id. toCommonObject goes through the shared diagnosis cache, so each id maps to a single
 * object.
 */
package com.welvono.model.m25db.managers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.DiagnosisObject;
import com.welvono.common.model.objects.ObjectsCacheSingleton;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;
import com.welvono.model.m25db.entities.DiagnosisEntity;
import com.welvono.model.m25db.entities.StudyParametersEntity;
import com.welvono.model.m25db.utils.M25HibernateUtil;
import com.welvono.model.m25db.utils.M25SessionSingleton;
import com.welvono.model.managers.DiagnosisManager;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diagnosis manager object
 */
public class M25DiagnosisManager implements DiagnosisManager {

	private static final Logger logger = LoggerFactory.getLogger(M25DiagnosisManager.class);

	/**
	 * Write object to DB
	 * @param diagnosisObject object
	 * @param cache is cache using
	 */
	@Override
	public void write(DiagnosisObject diagnosisObject, boolean cache) throws NotEnoughFreeSpaceException, CriticalFreeSpaceException {
		// A closed shared session is replaced by a new one, so this works after closeSession or
		// after the ECG file manager has closed the session.
		if (!M25SessionSingleton.getInstance().getSession().isOpen())
			M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
		Session sessionObj = M25SessionSingleton.getInstance().getSession();
		// Free space is checked before a transaction is begun or anything is saved.
		M25SessionSingleton.getInstance().checkFreeSpace();
		// Consecutive writes join the same open transaction; only closeSession ends it.
		if (!sessionObj.isJoinedToTransaction())
			sessionObj.beginTransaction();
		// Collects every entity that toEntity had to create, including new children, so the ids
		// they get on save can be copied back to their objects.
		Map<DiagnosisEntity, DiagnosisObject> newEntitiesMap = new HashMap<>();
		DiagnosisEntity diagnosisEntity = toEntity(diagnosisObject, newEntitiesMap, null);
		sessionObj.save(diagnosisEntity);
		// Copies each saved entity's id back to its object, so a later write or delete of that
		// object finds the stored row instead of creating another one.
		for (Map.Entry<DiagnosisEntity, DiagnosisObject> entry : newEntitiesMap.entrySet())
			entry.getValue().setId(entry.getKey().getId().longValue());
	}

	/**
	 * Write object to DB
	 * @param diagnosisObject object
	 */
	@Override
	public void write(DiagnosisObject diagnosisObject) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
		write(diagnosisObject, true);
	}

	/**
	 * Delete object from DB
	 * @param diagnosisObject object
	 */
	@Override
	public void delete(DiagnosisObject diagnosisObject) {
		if (!M25SessionSingleton.getInstance().getSession().isOpen())
			M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
		Session sessionObj = M25SessionSingleton.getInstance().getSession();
		if (!sessionObj.isJoinedToTransaction())
			sessionObj.beginTransaction();
		// The entity is either the stored one found by id or a newly built one.
		DiagnosisEntity diagnosisEntity = toEntity(diagnosisObject);
		// Detaches the diagnosis from its parent in both trees: the object list is matched by
		// equals, and the entity list by reference identity.
		if (diagnosisObject.getParentDiagnosis() != null)
			diagnosisObject.getParentDiagnosis().getChildDiagnosis().remove(diagnosisObject);
		if (diagnosisEntity.getIdParent() != null)
			diagnosisEntity.getIdParent().getChildDiagnosis().removeIf(e -> e == diagnosisEntity);
		// Study parameters that point at this diagnosis are repointed to the diagnosis with id 1
		// before the delete; load returns a reference to that row without querying it.
		for (StudyParametersEntity studyEntity: diagnosisEntity.getStudyParameter1())
			studyEntity.setIdDiagnosis1(sessionObj.load(DiagnosisEntity.class, BigInteger.ONE));
		for (StudyParametersEntity studyEntity: diagnosisEntity.getStudyParameter2())
			studyEntity.setIdDiagnosis2(sessionObj.load(DiagnosisEntity.class, BigInteger.ONE));
		sessionObj.delete(diagnosisEntity);
	}

	@Override
	public void closeSession(boolean commit) {
		if (!M25SessionSingleton.getInstance().getSession().isOpen())
			M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
		Session sessionObj = M25SessionSingleton.getInstance().getSession();
		try {
			// Commits only when a transaction is joined and commit is true; every other case rolls
			// back.
			if (sessionObj.isJoinedToTransaction() && commit)
				sessionObj.getTransaction().commit();
			else
				sessionObj.getTransaction().rollback();
		} finally {
			// Closing here makes the next write, delete or read open a new session through the
			// isOpen check.
			sessionObj.close();
		}
	}

	/**
	 * Read objects from DB
	 * @param filterData filter data
	 * @return list of read objects
	 */
	@Override
	public List<DiagnosisObject> read(Map<String, String> filterData){
		List<DiagnosisObject> data = new ArrayList<>();
		if (!M25SessionSingleton.getInstance().getSession().isOpen())
			M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
		Session sessionObj = M25SessionSingleton.getInstance().getSession();

		// Each key is followed by a space and its value, and the pairs are joined with AND in map
		// iteration order. For example, {"name": "= 'A'", "icdCode": "is null"} gives "from
		// DiagnosisEntity WHERE name = 'A' AND icdCode is null". The value must include the
		// operator. An empty map gives no WHERE clause and returns every row.
		StringBuilder str = new StringBuilder();
		Iterator<String> it = filterData.keySet().iterator();
		while (it.hasNext()) {
			String item = it.next();
			str.append(item).append(" ").append(filterData.get(item));
			if (it.hasNext())
				str.append(" AND ");
		}
		List<DiagnosisEntity> entities = sessionObj.createQuery("from DiagnosisEntity" + (str.length() > 0 ? " WHERE " + str : ""), DiagnosisEntity.class).getResultList();
		for (DiagnosisEntity entity: entities) {
			data.add(toCommonObject(entity));
		}
		return data;
	}

	/**
	 * Convert object to entity
	 * @param object object
	 * @return entity
	 */
	public static DiagnosisEntity toEntity(DiagnosisObject object) {
		return toEntity(object, null, null);
	}

	/**
	 * map receives the newly created entities and is null when called from the public overload.
	 * parentEntity is set only on recursion from a parent. An id with no stored row gives a new
	 * entity that keeps that id.
	 */
	private static DiagnosisEntity toEntity(DiagnosisObject object, Map<DiagnosisEntity, DiagnosisObject> map, DiagnosisEntity parentEntity) {
		DiagnosisEntity diagnosisEntity = null;
		Session sessionObj = M25SessionSingleton.getInstance().getSession();
		if (object.getId() != null && sessionObj.get(DiagnosisEntity.class, BigInteger.valueOf(object.getId())) != null)
			diagnosisEntity = sessionObj.load(DiagnosisEntity.class, BigInteger.valueOf(object.getId()));
		if (diagnosisEntity == null) {
			diagnosisEntity = new DiagnosisEntity();
			if (object.getId() != null)
				diagnosisEntity.setId(BigInteger.valueOf(object.getId()));
			if (map != null)
				map.put(diagnosisEntity, object);
		}
		// Each child is converted with this entity as its parent, so the child's parent link is
		// set without converting the parent again.
		for (int i = 0; i < object.getChildDiagnosis().size(); ++i) {
			diagnosisEntity.getChildDiagnosis().add(toEntity(object.getChildDiagnosis().get(i), map, diagnosisEntity));
		}
		diagnosisEntity.setDescription(object.getDescription());
		diagnosisEntity.setName(object.getName());
		diagnosisEntity.setShortName(object.getShortName());
		diagnosisEntity.setIcdCode(object.getIcdCode());
		if (parentEntity != null)
			diagnosisEntity.setIdParent(parentEntity);
		else if (object.getParentDiagnosis() != null)
			diagnosisEntity.setIdParent(toEntity(object.getParentDiagnosis()));
		return diagnosisEntity;
	}

	/**
	 * Convert entity object to object
	 * @param entity entity
	 * @return object
	 */
	public static DiagnosisObject toCommonObject(DiagnosisEntity entity) {
		return toCommonObject(entity, false);
	}

	/**
	 * The public overload passes false and both recursive calls go through it, so children are
	 * always converted.
	 */
	@SuppressWarnings("Duplicates")
	private static DiagnosisObject toCommonObject(DiagnosisEntity entity, boolean parent) {
		DiagnosisObject diagnosisObject = null;
		// Entity ids must be non-null here, because the cache is keyed by the id's long value.
		if (ObjectsCacheSingleton.getInstance().getDiagnosisCache().containsKey(entity.getId().longValue()))
			diagnosisObject = ObjectsCacheSingleton.getInstance().getDiagnosisCache().get(entity.getId().longValue());
		else
		try {
			diagnosisObject = new DiagnosisObject(entity.getShortName(), entity.getName());
			if (entity.getId() != null)
				diagnosisObject.setId(entity.getId().longValue());
			// The object is cached before its parent and children are converted, so a recursive
			// call that reaches this id again returns it from the cache.
			ObjectsCacheSingleton.getInstance().getDiagnosisCache().put(entity.getId().longValue(), diagnosisObject);
			if (entity.getIdParent() != null)
				diagnosisObject.setParentDiagnosis(toCommonObject(entity.getIdParent()));
			diagnosisObject.setIcdCode(entity.getIcdCode());
			diagnosisObject.setDescription(entity.getDescription());

			if (!parent)
			for (int i = 0; i < entity.getChildDiagnosis().size(); ++i) {
				diagnosisObject.getChildDiagnosis().add(toCommonObject(entity.getChildDiagnosis().get(i)));
			}
		} catch (MioObjectException e) {
			logger.error(e.getMessage(), e);
		}
		return diagnosisObject;
	}

	/**
	 * Insert to DB default diagnosis
	 * @param session session
	 * @throws Exception exception
	 */
	public static void recoverDefaultDiagnosis(Session session) throws Exception {
		// Saves 23 fixed entities, each built with a numeric argument from 1 to 23, through the
		// caller's session; no transaction is begun or committed here.
		DiagnosisEntity[] diagnosisObjects = new DiagnosisEntity[23];
		diagnosisObjects[0] = new DiagnosisEntity("Обследование", null, "Обследование", 1L);
		diagnosisObjects[1] = new DiagnosisEntity("Гипертония", null, "Гипертония", 2L);
		diagnosisObjects[2] = new DiagnosisEntity("Нефрит или пиелонефрит", null, "Нефрит или пиелонефрит", 3L);
		diagnosisObjects[3] = new DiagnosisEntity("Нарушение мозгового крофообращения", null, "Нарушение мозгового крофообращения", 4L);
		diagnosisObjects[4] = new DiagnosisEntity("1", null, "1", 5L);
		diagnosisObjects[5] = new DiagnosisEntity("ИБС: стенокардия", null, "ИБС: стенокардия", 6L);
		diagnosisObjects[6] = new DiagnosisEntity("ИБС: постинфарктный кардиосклероз", null, "ИБС: постинфарктный кардиосклероз", 7L);
		diagnosisObjects[7] = new DiagnosisEntity("ИБС: инфаркт миокарда, подострая ст", null, "ИБС: инфаркт миокарда, подострая ст", 8L);
		diagnosisObjects[8] = new DiagnosisEntity("1", null, "1", 9L);
		diagnosisObjects[9] = new DiagnosisEntity("НЦД", null, "НЦД", 10L);
		diagnosisObjects[10] = new DiagnosisEntity("Хрон. неспецифич. заболевания легких", null, "Хрон. неспецифич. заболевания легких", 11L);
		diagnosisObjects[11] = new DiagnosisEntity("Бронхиальная астма", null, "Бронхиальная астма", 12L);
		diagnosisObjects[12] = new DiagnosisEntity("ИБС: инфаркт миокарда, острая стад.", null, "ИБС: инфаркт миокарда, острая стад.", 13L);
		diagnosisObjects[13] = new DiagnosisEntity("Ревматизм: митральный порок сердца", null, "Ревматизм: митральный порок сердца", 14L);
		diagnosisObjects[14] = new DiagnosisEntity("Ревматизм: аортальный порок сердца", null, "Ревматизм: аортальный порок сердца", 15L);
		diagnosisObjects[15] = new DiagnosisEntity("Дефект межжелудочковой перегородки", null, "Дефект межжелудочковой перегородки", 16L);
		diagnosisObjects[16] = new DiagnosisEntity("Дефект межпредсердной перегородки", null, "Дефект межпредсердной перегородки", 17L);
		diagnosisObjects[17] = new DiagnosisEntity("Общий артериальный порок", null, "Общий артериальный порок", 18L);
		diagnosisObjects[18] = new DiagnosisEntity("Стеноз аорты", null, "Стеноз аорты", 19L);
		diagnosisObjects[19] = new DiagnosisEntity("Коарктация аорты", null, "Коарктация аорты", 20L);
		diagnosisObjects[20] = new DiagnosisEntity("Стеноз лег.арт, тетр.и триада Фалло", null, "Стеноз лег.арт, тетр.и триада Фалло", 21L);
		diagnosisObjects[21] = new DiagnosisEntity("Искусственный водитель ритма", null, "Искусственный водитель ритма", 22L);
		diagnosisObjects[22] = new DiagnosisEntity("1", null, "1", 23L);
		for(int i = 0; i < 23; i++) {
			session.save(diagnosisObjects[i]);
		}
	}
}
