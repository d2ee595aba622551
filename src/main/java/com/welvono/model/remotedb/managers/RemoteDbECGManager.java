/*
 * Maps ECG records between the shared ECGObject model and the Hibernate ECGEntity of the remote
 * database, and runs delete and filtered read against that database. Both delete and read take the
 * session held by RemoteDbSessionSingleton, open a new one from RemoteDbHibernateUtil when the
 * held one is closed, and close it when done, so each call starts from a fresh session. Samples
 * are held in the object as a list of int arrays with one value per lead. In the entity they are a
 * flat byte array of 16-bit big-endian values. toEntity and toCommonObject convert between the two
 * forms and hand attached files to RemoteDbECGFileManager.
 */
package com.welvono.model.remotedb.managers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.ECGFileObject;
import com.welvono.common.model.objects.ECGObject;
import com.welvono.model.managers.ECGManager;
import com.welvono.model.remotedb.entities.ECGEntity;
import com.welvono.model.remotedb.entities.ECGFileEntity;
import com.welvono.model.remotedb.utils.RemoteDbHibernateUtil;
import com.welvono.model.remotedb.utils.RemoteDbSessionSingleton;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteDbECGManager implements ECGManager {

    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(RemoteDbECGManager.class);

    @Override
    public void write(ECGObject ecgObject) {
        // Writing does nothing for the remote database
    }

    @Override
    public void delete(ECGObject ecgObject) {
        // The session is shared and an earlier call may have closed it, so a new one is opened and
        // stored before use.
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen()) {
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();

        sessionObj.beginTransaction();
        try {
            // toEntity reads the shared session, so it must run after the session is known to be
            // open. An object whose id exists in the database yields the loaded entity; otherwise
            // the entity is new and unsaved.
            ECGEntity ecgEntity = toEntity(ecgObject, new HashMap<>());
            sessionObj.delete(ecgEntity);

            sessionObj.getTransaction().commit();
        } catch (RuntimeException e) {
            // Rolls back only if the failure left the transaction active, then rethrows so the
            // caller still sees the error.
            if (sessionObj.getTransaction().isActive()) sessionObj.getTransaction().rollback();
            throw e;
        } finally {
            // The session is closed on success and on failure alike; the next call reopens it.
            sessionObj.close();
        }
    }

    @Override
    public List<ECGObject> read(Map<String, String> filterData) {
        List<ECGObject> data = new ArrayList<>();

        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen()) {
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();

        sessionObj.beginTransaction();

        StringBuilder str = new StringBuilder();
        // Joins each key to its value with a space, so values must carry their own operator. For
        // example, {leadsCount: "> 2", frequency: "= 500"} gives "leadsCount > 2 AND frequency =
        // 500", in the map's iteration order.
        for (Iterator<String> iterator = filterData.keySet().iterator(); iterator.hasNext(); ) {
            String item = iterator.next();
            str.append(item).append(" ").append(filterData.get(item));
            if (iterator.hasNext()) str.append(" AND ");
        }

        // The transaction only wraps the string building; the query below runs after the commit.
        sessionObj.getTransaction().commit();

        // An empty filter map yields the bare "from ECGEntity" query, which returns every row.
        List<ECGEntity> entities = RemoteDbHibernateUtil.readWithTimeout(ECGEntity.class,
                sessionObj.createQuery("from ECGEntity" + (str.length() > 0 ? " WHERE " + str : ""), ECGEntity.class));

        for (ECGEntity entity : entities) {
            data.add(toCommonObject(entity));
        }

        sessionObj.close();

        return data;
    }

    /**
     * Converts entity to the calculated ecg object
     *
     * @param entity the value to convert
     * @return calculated ecg object
     */
    public static ECGObject toCommonObject(ECGEntity entity) {

        return toCommonObject(entity, true);
    }

    /**
     * Converts entity to the calculated ecg object
     *
     * @param entity   the value to convert
     * @param withData with ECG data
     * @return calculated ecg object
     */
    public static ECGObject toCommonObject(ECGEntity entity, boolean withData) {
        ECGObject ecgObject = null;
        try {
            ecgObject = new ECGObject(entity.getEcgType(),
                    entity.getInputDateTime(), entity.getLeadsCount(), entity
                    .getGroupLeadsCount(), entity.getLengthSeconds(),
                    entity.getFrequency(), entity.getLeads(), entity.getNeb());

            if (entity.getBreath() != null)
                ecgObject.setBreath(entity.getBreath());

            if (entity.getId() != null)
                ecgObject.setId(entity.getId().longValue());

            ecgObject.setDeviceNumber(entity.getDeviceNumber());

            for (ECGFileEntity i : entity.getEcgFiles()) {
                ecgObject.getEcgFiles().add(RemoteDbECGFileManager.toCommonObject(i));
            }

            if (withData) {
                // Each sample holds one big-endian short per lead
                List<int[]> ecgData = new ArrayList<>();
                // Walks the bytes one sample at a time. With 3 leads each sample is 6 bytes, and
                // lead n of the sample starting at i sits at bytes i+2n and i+2n+1.
                for (int i = 0; i < entity.getEcgData().length; i += entity.getLeadsCount() * 2) {
                    int[] tmp = new int[entity.getLeadsCount()];
                    for (int n = 0; n < entity.getLeadsCount(); n++) {
                        // The bytes are written at absolute positions, so getShort reads both from
                        // position 0. ByteBuffer is big-endian by default, so bytes 0x01,0x02 give
                        // 258 and 0xFF,0xFE give -2.
                        ByteBuffer buffer = ByteBuffer.allocate(2);
                        buffer.put(0, entity.getEcgData()[i + n * 2]);
                        buffer.put(1, entity.getEcgData()[i + n * 2 + 1]);
                        tmp[n] = buffer.getShort();
                    }
                    ecgData.add(tmp);
                }
                ecgObject.setEcgData(ecgData);
            }
        } catch (MioObjectException e) {
            logger.error(e.getMessage(), e);
        }

        return ecgObject;
    }

    public static ECGEntity toEntity(ECGObject object, Map<Object, Object> cache) {
        ECGEntity ecgEntity = new ECGEntity();

        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        // If the id exists in the database, the loaded entity is updated in place; otherwise a
        // fresh entity without an id is filled.
        if (object.getId() != null && sessionObj.get(ECGEntity.class, object.getId().intValue()) != null) {
            ecgEntity = sessionObj.load(ECGEntity.class, object.getId().intValue());
        }

        // A null breath keeps whatever value a loaded entity already holds.
        if (object.getBreath() != null)
            ecgEntity.setBreath(object.getBreath());

        ecgEntity.setEcgType(object.getEcgType());
        ecgEntity.setDeviceNumber(object.getDeviceNumber());
        ecgEntity.setLeads(object.getLeads());
        ecgEntity.setLengthSeconds(object.getLengthSeconds());
        ecgEntity.setGroupLeadsCount(object.getGroupLeadsCount());
        ecgEntity.setFrequency(object.getFrequency());
        ecgEntity.setInputDateTime(object.getInputDateTime());
        ecgEntity.setNeb(object.getNeb());
        ecgEntity.setLeadsCount(object.getLeadsCount());

        for (ECGFileObject i : object.getEcgFiles()) {
            ECGFileEntity tmpECGFileEntity = RemoteDbECGFileManager.toEntity(i, cache);
            // Each file entity is linked back to this ECG entity.
            tmpECGFileEntity.setIdECG(ecgEntity);
            ecgEntity.getEcgFiles().add(tmpECGFileEntity);
        }

        // Two bytes per lead per sample: for example, 10 samples of 3 leads need 60 bytes.
        byte[] dbArray = new byte[object.getEcgData().size() * object.getLeadsCount() * 2];
        int count = 0;
        for (int[] tmp : object.getEcgData()) {
            for (int n = 0; n < object.getLeadsCount(); n++) {
                ByteBuffer buffer = ByteBuffer.allocate(2);
                // Each value is cut to 16 bits, so 70000 is stored as 4464. Only values within the
                // short range come back unchanged through toCommonObject.
                buffer.putShort((short) tmp[n]);
                for (byte b : buffer.array()) {
                    dbArray[count] = b;
                    count++;
                }
            }
        }

        ecgEntity.setEcgData(dbArray);

        // Records the object-to-entity pairing in the caller's map, the same map that file
        // conversion receives.
        cache.put(object, ecgEntity);
        return ecgEntity;
    }
}
