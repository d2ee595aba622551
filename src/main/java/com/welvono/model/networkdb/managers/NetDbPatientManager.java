/*
 * Reads and writes patient records in a network database through Hibernate, using the one session
 * kept in NetDbSessionSingleton. Each public method with a body first makes sure that singleton
 * holds an open session, opening a fresh one from NetDbHibernateUtil when it is null or closed.
 * Most methods build a query by joining the caller's "key value" fragments with AND, run it,
 * convert the results, and close the session, so the next call opens another. toCommonObject and
 * toEntity map between PatientEntity and PatientObject and hand studies to NetDbStudyManager. Some
 * reads go through readWithTimeout or readSingleWithTimeout, which tear down the session and
 * factory if a query runs past 20 seconds.
 */
package com.welvono.model.networkdb.managers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.PatientObject;
import com.welvono.common.model.objects.StudyObject;
import com.welvono.model.managers.PatientManager;
import com.welvono.model.networkdb.entities.EcgEntity;
import com.welvono.model.networkdb.entities.PatientEntity;
import com.welvono.model.networkdb.entities.StudyEntity;
import com.welvono.model.networkdb.utils.NetDbHibernateUtil;
import com.welvono.model.networkdb.utils.NetDbSessionSingleton;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.persistence.Query;
import javax.swing.Timer;

import org.hibernate.Filter;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-instance state: the session lives in NetDbSessionSingleton, and the only field is
 * the static call counter used by toCommonObject.
 */
public class NetDbPatientManager implements PatientManager {
	private static final Logger logger = LoggerFactory.getLogger(NetDbPatientManager.class);

	@Override
	public void write(PatientObject patientObject) {
		// The new session is stored back in the singleton, not just held locally, because toEntity
		// reads the session from the singleton and must use the same one this transaction runs on.
		if (NetDbSessionSingleton.getInstance().getSession() != null) {
			if (!NetDbSessionSingleton.getInstance().getSession().isOpen())
				NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
		} else NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());

		Session sessionObj = NetDbSessionSingleton.getInstance().getSession();
		Transaction transaction = sessionObj.beginTransaction();
		try {
			// Limits each statement in this transaction to 30 seconds.
			transaction.setTimeout(30);
			// When the patient already exists, toEntity loads the persistent instance into this
			// session, so saveOrUpdate updates that row instead of inserting a new one.
			PatientEntity patientEntity = toEntity(patientObject);
			sessionObj.saveOrUpdate(patientEntity);
			sessionObj.getTransaction().commit();
			// The id is copied back only after commit, so the caller's object carries the stored
			// row's id and a later write updates the same row.
			patientObject.setIdServerArchive(patientEntity.getId());
		} catch (RuntimeException e) {
			// A failed commit may already have ended the transaction, so rollback is attempted
			// only while it is still active; the original exception is then rethrown.
			if (transaction.isActive())
				transaction.rollback();
			throw e;
		} finally {
			// Closing leaves the closed session in the singleton; the next call sees isOpen()
			// false and replaces it.
			sessionObj.close();
		}
	}

	@Override
	public void delete(PatientObject patientObject) {
	}

	@Override
	public List<Long> getStudiesIds(Map<String, String> filterData, Map<String, Map<String, Object>> studyFilter, String order) throws Exception {
		if (NetDbSessionSingleton.getInstance().getSession() != null) {
			if (!NetDbSessionSingleton.getInstance().getSession().isOpen())
				NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
		} else NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());

		Session sessionObj = NetDbSessionSingleton.getInstance().getSession();

		StringBuilder filterBuilder = new StringBuilder();

		Iterator<String> it = filterData.keySet().iterator();
		while (it.hasNext()) {
			String item = it.next();
			if (filterData.get(item).contains("id"))
				filterBuilder.
						append("p.").append(item).
						append(" p.").append(filterData.get(item));
			else
				filterBuilder.
						append("p.").append(item).
						append(" ").append(filterData.get(item));
			if (it.hasNext())
				filterBuilder.append(" AND ");
		}

		// Each recognised studyFilter key adds a clause that starts with " and ", so it chains
		// after the patient clauses; any other key adds nothing. A collection's toString such as
		// [3, 7] is turned into (3, 7) for use in SQL IN.
		for (Map.Entry<String, Map<String, Object>> entry : studyFilter.entrySet()) {
			switch (entry.getKey()) {
				case "date":
					if (entry.getValue().containsKey("afterDate"))
						filterBuilder.append(" and s.INPUTDATETIME >= :afterDate");
					if (entry.getValue().containsKey("beforeDate"))
						filterBuilder.append(" and s.INPUTDATETIME <= :beforeDate");
					break;
				case "doctor":
					if (entry.getValue().containsKey("idFromDoctorList"))
						filterBuilder.append(" and s.DOCTOR_ID in ").append(entry.getValue().get("idFromDoctorList").toString().replace("[","(").replace("]",")"));
					break;
				case "medAddress":
					if (entry.getValue().containsKey("idMedAddressList")) {
						filterBuilder.append(" and (s.CLINIC_ID in ").append(entry.getValue().get("idMedAddressList").toString().replace("[", "(").replace("]", ")"));
						filterBuilder.append(" or s.AREA_ID in ").append(entry.getValue().get("idMedAddressList").toString().replace("[", "(").replace("]", ")"));
						filterBuilder.append(" or s.OTDEL_ID in ").append(entry.getValue().get("idMedAddressList").toString().replace("[", "(").replace("]", ")")).append(" )");
					}
					break;
				// Matches when any of Z1 to Z10 is in the list. The last replace closes both the
				// IN list and the parenthesis opened before Z1, so a list [4] ends in "or s.Z10 in
				// (4))".
				case "z":
					if (entry.getValue().containsKey("zList")) {
						filterBuilder.append(" and (s.Z1 in ").append(entry.getValue().get("zList").toString().replace("[","(").replace("]",")"));
						filterBuilder.append(" or s.Z2 in ").append(entry.getValue().get("zList").toString().replace("[","(").replace("]",")"));
						filterBuilder.append(" or s.Z3 in ").append(entry.getValue().get("zList").toString().replace("[","(").replace("]",")"));
						filterBuilder.append(" or s.Z4 in ").append(entry.getValue().get("zList").toString().replace("[","(").replace("]",")"));
						filterBuilder.append(" or s.Z5 in ").append(entry.getValue().get("zList").toString().replace("[","(").replace("]",")"));
						filterBuilder.append(" or s.Z6 in ").append(entry.getValue().get("zList").toString().replace("[","(").replace("]",")"));
						filterBuilder.append(" or s.Z7 in ").append(entry.getValue().get("zList").toString().replace("[","(").replace("]",")"));
						filterBuilder.append(" or s.Z8 in ").append(entry.getValue().get("zList").toString().replace("[","(").replace("]",")"));
						filterBuilder.append(" or s.Z9 in ").append(entry.getValue().get("zList").toString().replace("[","(").replace("]",")"));
						filterBuilder.append(" or s.Z10 in ").append(entry.getValue().get("zList").toString().replace("[","(").replace("]","))"));
					}
					break;
			}
		}

		// The logical names are mapped to column names only after the whole string is built. A
		// leading " and " is then cut off for the case where filterData was empty, so the clause
		// does not start with "and".
		String filterStr = filterBuilder.toString().replace("idPatient", "PACIENT_ID").replace("idStudy", "STUDY_ID");
		if (filterStr.startsWith(" and "))
			filterStr = filterStr.substring(5);

		Query query;
		// "lastName" sorts by p.FAM, "id" adds no ORDER BY, any other value is taken as a STUDY
		// column to sort by, and null means no ordering. The join order differs between branches,
		// but all are inner joins, so they return the same row set.
		if (order != null) {
			if (order.equals("lastName")) {
				filterStr = filterStr + " order by p.FAM";
				query = sessionObj.createSQLQuery("select s.id from PACIENT as p join STUDY as s on s.PACIENT_ID = p.id where " + filterStr)
						.addScalar("id", StandardBasicTypes.LONG);
			}
			else if (order.equals("id")) {
				query = sessionObj.createSQLQuery("select s.id from STUDY as s join PACIENT as p on s.PACIENT_ID = p.id where " + filterStr)
						.addScalar("id", StandardBasicTypes.LONG);
			}
			else{
				filterStr = filterStr + " order by s." + order;
				query = sessionObj.createSQLQuery("select s.id from STUDY as s join PACIENT as p on s.PACIENT_ID = p.id where " + filterStr)
						.addScalar("id", StandardBasicTypes.LONG);
			}
		}
		else{
			query = sessionObj.createSQLQuery("select s.id from PACIENT as p join STUDY as s on s.PACIENT_ID = p.id where " + filterStr)
					.addScalar("id", StandardBasicTypes.LONG);
		}

		// The keys afterDate and beforeDate of the "date" map fill the :afterDate and :beforeDate
		// placeholders added above. Every other filter value is already written into the SQL text.
		if (studyFilter.containsKey("date"))
			studyFilter.get("date").forEach(query::setParameter);
		// The addScalar calls above make each row come back as a Long id rather than an untyped
		// column value.
		List<Long> entities = query.getResultList();
		sessionObj.clear();
		sessionObj.close();
		return entities;
	}

	@Override
	public List<PatientObject> read(Map<String, String> filterData, boolean archiveFlag) {
		List<PatientObject> data = new ArrayList<>();

		if (NetDbSessionSingleton.getInstance().getSession() != null) {
			if (!NetDbSessionSingleton.getInstance().getSession().isOpen())
				NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
		} else NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());

		Session sessionObj = NetDbSessionSingleton.getInstance().getSession();

		StringBuilder filterBuilder = new StringBuilder();

		Iterator<String> it = filterData.keySet().iterator();
		while (it.hasNext()) {
			String item = it.next();
			filterBuilder.
					append(item).
					append(" ").append(filterData.get(item));
			if (it.hasNext())
				filterBuilder.append(" AND ");
		}

		// replaceAll takes a regex, but these patterns contain no special characters, so they act
		// as plain text replacements turning entity names into table names.
		String filterStr = filterBuilder.toString().
				replace("idPatient", "PACIENT_ID").
				replace("idStudy", "STUDY_ID").
				replaceAll("StudyEntity", "STUDY").
				replaceAll("PatientEntity", "PACIENT");

		Query query = sessionObj.createSQLQuery("select * from PACIENT" + (filterStr.isEmpty() ? "" : " WHERE " + filterStr))
				.addEntity(PatientEntity.class);
		List<PatientEntity> entities = query.getResultList();
		// Entities are converted before the session is cleared and closed, because the conversion
		// reads their study and ECG collections.
		for (PatientEntity entity : entities)
			data.add(toCommonObject(entity, archiveFlag));
		sessionObj.clear();
		sessionObj.close();
		return data;
	}

	@Override
	public List<PatientObject> read(Map<String, String> filterData, boolean archiveFlag, boolean includeDeleted) throws Exception {
		List<PatientObject> data = new ArrayList<>();

		if (NetDbSessionSingleton.getInstance().getSession() != null) {
			if (!NetDbSessionSingleton.getInstance().getSession().isOpen())
				NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
		} else NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());

		Session sessionObj = NetDbSessionSingleton.getInstance().getSession();

		StringBuilder filterBuilder = new StringBuilder();

		Iterator<String> it = filterData.keySet().iterator();
		while (it.hasNext()) {
			String item = it.next();
			filterBuilder.
					append(item).
					append(" ").append(filterData.get(item));
			if (it.hasNext())
				filterBuilder.append(" AND ");
		}

		String filterStr = filterBuilder.toString().
				replace("idPatient", "PACIENT_ID").
				replace("idStudy", "STUDY_ID").
				replaceAll("StudyEntity", "STUDY").
				replaceAll("PatientEntity", "PACIENT");

		Query query = sessionObj.createSQLQuery("select * from PACIENT" + (filterStr.isEmpty() ? "" : " WHERE " + filterStr))
				.addEntity(PatientEntity.class);
		List<PatientEntity> entities = query.getResultList();
		for (PatientEntity entity : entities)
			data.add(toCommonObject(entity, archiveFlag));
		sessionObj.clear();
		sessionObj.close();
		return data;
	}

	/**
	 * Runs the query on the calling thread while a one-shot Swing timer counts 20 seconds. The
	 * timer action runs on the event dispatch thread, so the finished flag is an AtomicBoolean. If
	 * the flag is still false when the timer fires, the caller is interrupted, the shared session
	 * is disconnected and closed, and the session factory is shut down to break off the pending
	 * query. The finally block stops the timer whether the query returns or throws.
	 */
	private List<PatientEntity> readWithTimeout(Query query) {
		Thread dbThread = Thread.currentThread();
		final AtomicBoolean success = new AtomicBoolean(false);

		Timer timer = new Timer(20_000, e -> {
			if (!success.get()) {
				dbThread.interrupt();

				if (NetDbSessionSingleton.getInstance().getSession() != null) {
					NetDbSessionSingleton.getInstance().getSession().disconnect();
					NetDbSessionSingleton.getInstance().getSession().close();
				}

				NetDbHibernateUtil.shutdown();
			}
		});
		timer.setRepeats(false);
		timer.start();
		try {
			List<PatientEntity> entities = query.getResultList();
			success.set(true);
			return entities;
		} finally {
			timer.stop();
		}
	}

	/**
	 * Same watchdog as readWithTimeout, but for a query that yields one value through
	 * getSingleResult; getPatientsCount uses it for its count.
	 */
	private Object readSingleWithTimeout(Query query) {
		Thread dbThread = Thread.currentThread();
		final AtomicBoolean success = new AtomicBoolean(false);

		Timer timer = new Timer(20_000, e -> {
			if (!success.get()) {
				dbThread.interrupt();

				if (NetDbSessionSingleton.getInstance().getSession() != null) {
					NetDbSessionSingleton.getInstance().getSession().disconnect();
					NetDbSessionSingleton.getInstance().getSession().close();
				}

				NetDbHibernateUtil.shutdown();
			}
		});
		timer.setRepeats(false);
		timer.start();
		try {
			Object result = query.getSingleResult();
			success.set(true);
			return result;
		} finally {
			timer.stop();
		}
	}

	@Override
	public List<PatientObject> read(Map<String, String> filterData, Map<String, Map<String, Object>> studyFilter, boolean archiveFlag) {
		List<PatientObject> data = new ArrayList<>();

		if (NetDbSessionSingleton.getInstance().getSession() != null) {
			if (!NetDbSessionSingleton.getInstance().getSession().isOpen())
				NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
		} else NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());

		Session sessionObj = NetDbSessionSingleton.getInstance().getSession();

		StringBuilder filterBuilder = new StringBuilder();

		Iterator<String> it = filterData.keySet().iterator();
		while (it.hasNext()) {
			String item = it.next();
			// A birthDate value must look like "between <ms> and <ms>" with epoch milliseconds.
			// Spaces are removed, then the text is split on "between" and "and". Each number is
			// written as a quoted dd.MM.yyyy date in the JVM default time zone; in UTC, "between 0
			// and 86400000" becomes "between '01.01.1970' and '02.01.1970'".
			if (item.equals("birthDate")) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
				String[] dates = filterData.get(item).replace(" ", "").split("between")[1].split("and");
				filterBuilder.
						append(item).
						append(" ").append("between '").append(simpleDateFormat.format(new Date(Long.parseLong(dates[0]))))
						.append("' and '").append(simpleDateFormat.format(new Date(Long.parseLong(dates[1])))).append("'");
			}
			else{
				filterBuilder.
					append(item).
					append(" ").append(filterData.get(item));
			}
			if (it.hasNext())
				filterBuilder.append(" AND ");
		}

		// Each outer key is enabled as a filter, and its inner entries become that filter's
		// parameters, chosen by a case-insensitive check of the parameter name. Names containing
		// afterdate or beforedate take a Date formatted as "yyyy-MM-dd HH:mm:ss". Names containing
		// list are bound as a collection, and any other value is bound unchanged. The date checks
		// come first, so a name containing both "afterdate" and "list" is formatted as a date.
		for (Map.Entry<String, Map<String, Object>> entry : studyFilter.entrySet()) {
			Filter filter = sessionObj.enableFilter(entry.getKey());
			for (Map.Entry<String, Object> entryIn : entry.getValue().entrySet()) {
				if (entryIn.getKey().toLowerCase(Locale.ROOT).contains("afterdate")) {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					filter.setParameter(entryIn.getKey(), simpleDateFormat.format(entryIn.getValue()));
				} else if (entryIn.getKey().toLowerCase(Locale.ROOT).contains("beforedate")) {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					filter.setParameter(entryIn.getKey(), simpleDateFormat.format(entryIn.getValue()));
				} else if (entryIn.getKey().toLowerCase(Locale.ROOT).contains("list")) {
					filter.setParameterList(entryIn.getKey(), (Collection<?>) entryIn.getValue());
				} else {
					filter.setParameter(entryIn.getKey(), entryIn.getValue());
				}
			}
		}

		// This overload renames only birthDate, so every other key must already be something the
		// HQL query can resolve.
		String filterStr = filterBuilder.toString().
				replace("birthDate", "BIRTH_DATE");

		
		// Filters enabled above stay active on this session until it is closed, so they apply to
		// this query and to anything it loads.
		Query query = sessionObj.createQuery("from PatientEntity" + (filterStr.isEmpty() ? "" : " WHERE " + filterStr), PatientEntity.class);
		// Goes through readWithTimeout, so a query that hangs for 20 seconds shuts down the shared
		// session factory instead of blocking this thread.
		List<PatientEntity> entities = readWithTimeout(query);
		for (PatientEntity entity : entities)
			data.add(toCommonObject(entity, archiveFlag));
		
		// This session is only closed, not cleared first as in the native-query reads.
		sessionObj.close();

		return data;
	}

	@Override
	public List<PatientObject> read(Map<String, String> filterData, Map<String, Map<String, Object>> studyFilter, boolean archiveFlag, int limit) {
		List<PatientObject> data = new ArrayList<>();

		if (NetDbSessionSingleton.getInstance().getSession() != null) {
			if (!NetDbSessionSingleton.getInstance().getSession().isOpen())
				NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
		} else NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());

		Session sessionObj = NetDbSessionSingleton.getInstance().getSession();

		StringBuilder filterBuilder = new StringBuilder();

		Iterator<String> it = filterData.keySet().iterator();
		while (it.hasNext()) {
			String item = it.next();
			if (item.equals("birthDate")) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
				// The same "between <ms> and <ms>" parsing as the unlimited overload: a missing
				// "between" or a non-numeric bound throws here, before any query runs.
				String[] dates = filterData.get(item).replace(" ", "").split("between")[1].split("and");
				filterBuilder.
						append(item).
						append(" ").append("between '").append(simpleDateFormat.format(new Date(Long.parseLong(dates[0]))))
						.append("' and '").
						append(simpleDateFormat.format(new Date(Long.parseLong(dates[1])))).append("'");
			}
			else{
				filterBuilder.
					append(item).
					append(" ").append(filterData.get(item));
			}
			if (it.hasNext())
				filterBuilder.append(" AND ");
		}

		for (Map.Entry<String, Map<String, Object>> entry : studyFilter.entrySet()) {
			Filter filter = sessionObj.enableFilter(entry.getKey());
			for (Map.Entry<String, Object> entryIn : entry.getValue().entrySet()) {
				if (entryIn.getKey().toLowerCase(Locale.ROOT).contains("afterdate")) {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					filter.setParameter(entryIn.getKey(), simpleDateFormat.format(entryIn.getValue()));
				} else if (entryIn.getKey().toLowerCase(Locale.ROOT).contains("beforedate")) {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					filter.setParameter(entryIn.getKey(), simpleDateFormat.format(entryIn.getValue()));
				} else if (entryIn.getKey().toLowerCase(Locale.ROOT).contains("list")) {
					filter.setParameterList(entryIn.getKey(), (Collection<?>) entryIn.getValue());
				} else {
					filter.setParameter(entryIn.getKey(), entryIn.getValue());
				}
			}
		}

		String filterStr = filterBuilder.toString().
				replace("birthDate", "BIRTH_DATE");
		
		Query query = sessionObj.createQuery("from PatientEntity" + (filterStr.isEmpty() ? "" : " WHERE " + filterStr), PatientEntity.class).setMaxResults(limit);
		List<PatientEntity> entities = readWithTimeout(query);
		for (PatientEntity entity : entities)
			data.add(toCommonObject(entity, archiveFlag));
		
		sessionObj.close();

		return data;
	}

	@Override
	public List<PatientObject> read(Map<String, String> filterData, boolean archiveFlag, int limit) {
		if (NetDbSessionSingleton.getInstance().getSession() != null) {
			if (!NetDbSessionSingleton.getInstance().getSession().isOpen())
				NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
		} else NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());

		List<PatientObject> data = new ArrayList<>();
		Session sessionObj = NetDbSessionSingleton.getInstance().getSession();

		StringBuilder filterBuilder = new StringBuilder();

		Iterator<String> it = filterData.keySet().iterator();
		while (it.hasNext()) {
			String item = it.next();
				filterBuilder.
						append(item).
						append(" ").append(filterData.get(item));
			if (it.hasNext())
				filterBuilder.append(" AND ");
		}

		String filterStr = filterBuilder.toString().
				replace("idPatient", "PACIENT_ID").
				replace("idStudy", "STUDY_ID");

		Query query = sessionObj.createQuery("from PatientEntity" + (filterStr.isEmpty() ? "" : " WHERE " + filterStr), PatientEntity.class).setMaxResults(limit);
		List<PatientEntity> entities = readWithTimeout(query);
		for (PatientEntity entity : entities)
			data.add(toCommonObject(entity, archiveFlag));
		sessionObj.close();
		return data;
	}

	@Override
	public long getPatientsCount(Map<String, String> filterData) {
		if (NetDbSessionSingleton.getInstance().getSession() != null) {
			if (!NetDbSessionSingleton.getInstance().getSession().isOpen())
				NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
		} else NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());

		Session sessionObj = NetDbSessionSingleton.getInstance().getSession();

		StringBuilder filterBuilder = new StringBuilder();

		if (filterData.size() > 0) filterBuilder.append("where ");
		Iterator<String> it = filterData.keySet().iterator();
		while (it.hasNext()) {
			String item = it.next();
			filterBuilder.
					append(item).
					append(" ").append(filterData.get(item));
			if (it.hasNext())
				filterBuilder.append(" AND ");
		}

		String filterStr = filterBuilder.toString().
				replace("idPatient", "PACIENT_ID");


		// count(*) comes back as a Long. readSingleWithTimeout returns Object, so the value is
		// cast and then unboxed into the primitive.
		long patientsCount = (Long) readSingleWithTimeout(sessionObj.createQuery("select count(*) from PatientEntity "  + filterStr, Long.class));

		sessionObj.close();

		return patientsCount;
	}

	@Override
	public long getLastPatientId() {
		if (NetDbSessionSingleton.getInstance().getSession() != null) {
			if (!NetDbSessionSingleton.getInstance().getSession().isOpen())
				NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
		} else NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());

		Session sessionObj = NetDbSessionSingleton.getInstance().getSession();
		try {
			// The native query returns a BigInteger. Math.toIntExact throws ArithmeticException
			// for values above Integer.MAX_VALUE, and the int result is then widened back to long.
			long lastId = Math.toIntExact(((BigInteger) sessionObj.createNativeQuery("select gen_id(gen_pacient_id,0) from rdb$database")
					.uniqueResult()).longValue());
			sessionObj.close();
			return lastId;
		} catch (NullPointerException ex) {
			return 0;
		}
	}

	@Override
	public PatientObject getPatientByServerId(long serverPatientId, String serverId) throws Exception {
		PatientObject data = null;
		if (NetDbSessionSingleton.getInstance().getSession() == null || !NetDbSessionSingleton.getInstance().getSession().isOpen())
			NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());

		Session sessionObj = NetDbSessionSingleton.getInstance().getSession();

		PatientEntity patientEntity = sessionObj.createQuery("from PatientEntity WHERE id = " + serverPatientId, PatientEntity.class).uniqueResult();
		if (patientEntity != null)
			data = toCommonObject(patientEntity, false);
		sessionObj.clear();
		sessionObj.close();
		return data;
	}

	/**
	 * Shared across all instances; each toCommonObject call prints it and then adds one, so the
	 * first call prints 0.
	 */
	public static int count = 0;

	/**
	 * Builds a PatientObject from an entity. A null or empty first name or patronymic is replaced
	 * by a single space before the constructor is called. A MioObjectException is logged rather
	 * than thrown: it yields null if the constructor failed, or a partly filled object if a later
	 * step failed.
	 */
	public static PatientObject toCommonObject(PatientEntity entity, boolean archiveFlag) {
		System.out.println(count);
		count++;
		PatientObject patientObject = null;
		try {
			String firstName = entity.getFirstName();
			if (firstName == null) {
				firstName = " ";
			}
			if (firstName.equals("")) {
				firstName = " ";
			}
			String patronymic = entity.getPatronymic();
			if (patronymic == null) {
				patronymic = " ";
			}
			if (patronymic.equals("")) {
				patronymic = " ";
			}
			patientObject = new PatientObject(
					firstName,
					entity.getLastName(),
					patronymic,
					entity.getBirthDate());
			// A non-null entity id is stored both as the server archive id and as the local id.
			if (entity.getId() != null) {
				patientObject.setIdServerArchive(entity.getId());
				patientObject.setId(entity.getId().longValue());
			}
			patientObject.setCardNum(entity.getCard());
			// onlyBirthYear and gender are unboxed through shortValue, so these entity fields must
			// be non-null; a null here throws NullPointerException, which the catch does not
			// handle.
			patientObject.setOnlyBirthYear((int)entity.getOnlyBirthYear().shortValue());
			patientObject.setGender((int) entity.getGender().shortValue());
			patientObject.setHomeAddress(entity.getAddress());
			patientObject.setWorkPlace(entity.getWorkPlace());
			patientObject.setInsuranceNum(entity.getInsuranceContract());
			// A study is copied only if at least one of its ECG entries has type 0, 22 or 25. The
			// break stops at the first match, so each study is added at most once however many
			// ECGs match.
			for (StudyEntity studyEntity : entity.getStudy()) {
				if (studyEntity.getEcg() != null && studyEntity.getEcg().size() > 0) {
					for (EcgEntity ecgEntity : studyEntity.getEcg()) {
						if (ecgEntity.getEcgType() != null && (ecgEntity.getEcgType() == 0 || ecgEntity.getEcgType() == 22 || ecgEntity.getEcgType() == 25)) {
							patientObject.getStudy().add(NetDbStudyManager.toCommonObject(studyEntity, archiveFlag));
							break;
						}
					}
				}
			}
		} catch (MioObjectException ex) {
			logger.error(ex.getMessage(), ex);
		}
		return patientObject;
	}

	/**
	 * Reads the session from the singleton, so an open session must already be stored there, as
	 * write arranges. If the object has an archive id and get finds that row, load returns the
	 * persistent instance and the fields are overwritten in place; otherwise a new entity is used,
	 * given that id when one is present.
	 */
	public static PatientEntity toEntity(PatientObject object) {
		PatientEntity patientEntity = new PatientEntity();
		Session sessionObj = NetDbSessionSingleton.getInstance().getSession();
		if (object.getIdServerArchive() != null && sessionObj.get(PatientEntity.class, object.getIdServerArchive()) != null) {
			patientEntity = sessionObj.load(PatientEntity.class, object.getIdServerArchive());
		}
		if (object.getIdServerArchive() != null) patientEntity.setId(object.getIdServerArchive());
		// The name fields are upper-cased and must be non-null, while the card number is
		// upper-cased only when present. onlyBirthYear and gender must also be non-null for the
		// shortValue calls.
		patientEntity.setFirstName(object.getFirstName().toUpperCase());
		patientEntity.setLastName(object.getLastName().toUpperCase());
		patientEntity.setPatronymic(object.getPatronymic().toUpperCase());
		patientEntity.setAddress(object.getHomeAddress());
		patientEntity.setWorkPlace(object.getWorkPlace());
		if (object.getCardNum() != null) {
			patientEntity.setCard(object.getCardNum().toUpperCase());
		}
		patientEntity.setBirthDate(object.getBirthDate());
		patientEntity.setOnlyBirthYear(object.getOnlyBirthYear().shortValue());
		patientEntity.setGender(object.getGender().shortValue());
		patientEntity.setInsuranceContract(object.getInsuranceNum());
		// Merges into an existing study list. An incoming study whose archive id equals an
		// existing study's id replaces it at the same index, and any other incoming study is
		// appended. Existing studies not in the object stay in the list. With existing ids [10,
		// 11] and incoming ids 11 and null, the result is [10, new 11, new study].
		if (patientEntity.getStudy().size() > 0) {
			for (StudyObject studyObject : object.getStudy()) {
				StudyEntity tmpStudyEntity = NetDbStudyManager.toEntity(studyObject);
				// Each converted study points back to this patient entity so the association is
				// set on both sides.
				tmpStudyEntity.setPACIENT_ID(patientEntity);
				boolean existFlag = false;
				for (StudyEntity s : patientEntity.getStudy()) {
					if (s.getId() != null && studyObject.getIdServerArchive() != null) {
						if (s.getId().equals(studyObject.getIdServerArchive())) {
							patientEntity.getStudy().set(patientEntity.getStudy().indexOf(s), tmpStudyEntity);
							existFlag = true;
							break;
						}
					}
				}
				if (!existFlag) {
					patientEntity.getStudy().add(tmpStudyEntity);
				}
			}
		} else {
			// The entity has no studies yet, as with a new patient, so every incoming study is
			// converted and appended.
			for (StudyObject studyObject : object.getStudy()) {
				StudyEntity tmpStudyEntity = NetDbStudyManager.toEntity(studyObject);
				tmpStudyEntity.setPACIENT_ID(patientEntity);
				patientEntity.getStudy().add(tmpStudyEntity);
			}
		}
		return patientEntity;
	}
}
