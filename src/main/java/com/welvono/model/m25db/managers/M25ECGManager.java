/*
 * Converts ECG records between the common ECGObject and the stored ECGEntity, and deletes and
 * queries them through the one Hibernate session held by M25SessionSingleton. Each public
 * operation reopens that session if it was closed and closes it when done. toEntity reads the same
 * session without reopening it, so it must be called while the session is open. Samples are a list
 * of per-row int arrays on the object side and one flat byte array on the entity side: toEntity
 * packs them and toCommonObject unpacks them.
 */
package com.welvono.model.m25db.managers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.ECGFileObject;
import com.welvono.common.model.objects.ECGObject;
import com.welvono.model.m25db.entities.ECGEntity;
import com.welvono.model.m25db.entities.ECGFileEntity;
import com.welvono.model.m25db.utils.M25HibernateUtil;
import com.welvono.model.m25db.utils.M25SessionSingleton;
import com.welvono.model.managers.ECGManager;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class M25ECGManager implements ECGManager {

    private static final Logger logger = LoggerFactory.getLogger(M25ECGManager.class);

    @Override
    public void write(ECGObject ecgObject) {

    }

    @Override
    public void delete(ECGObject ecgObject) {
        if(!M25SessionSingleton.getInstance().getSession().isOpen()){
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        try {
            sessionObj.beginTransaction();
            // The fresh map is only the cache argument that toEntity fills. When the object's id
            // matches a stored row, the entity is the session's persistent instance.
            ECGEntity ecgEntity = M25ECGManager.toEntity(ecgObject, new HashMap<>());
            sessionObj.delete(ecgEntity);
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
    public List<ECGObject> read(Map<String, String> filterData) {
        List<ECGObject> data = new ArrayList<>();
        if(!M25SessionSingleton.getInstance().getSession().isOpen()){
            M25SessionSingleton.getInstance().setSession(M25HibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        sessionObj.beginTransaction();
        StringBuilder str = new StringBuilder();
        // Each key is followed by a space and its value, and pairs are joined with AND, so the
        // value must carry the operator: {leadsCount: "= 12"} gives "leadsCount = 12". An empty
        // map adds no WHERE clause.
        Iterator<String> it = filterData.keySet().iterator();
        while (it.hasNext()){
            String item = it.next();
            str.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext()){
                str.append(" AND ");
            }
        }
        sessionObj.getTransaction().commit();
        List<ECGEntity> entities = sessionObj.createQuery("from ECGEntity" + (str.length() > 0 ? " WHERE " + str : ""), ECGEntity.class).getResultList();
        // Entities whose conversion returns null are dropped, so the list can be shorter than the
        // query result.
        for (ECGEntity entity: entities) {
            ECGObject ecgObject = M25ECGManager.toCommonObject(entity);
            if (ecgObject != null) {
                data.add(ecgObject);
            }
        }
        sessionObj.close();
        return data;
    }

    public static ECGObject toCommonObject(ECGEntity entity){
        return M25ECGManager.toCommonObject(entity, true);
    }

    /**
     * Copies the scalar fields and file entities, and decodes samples only when withData is true.
     * A MioObjectException is logged and makes the result null.
     */
    public static ECGObject toCommonObject(ECGEntity entity, boolean withData){
        ECGObject ecgObject = null;
        try {
            ecgObject = new ECGObject(entity.getEcgType(), entity.getInputDateTime(), entity.getLeadsCount(), entity.getGroupLeadsCount(), entity.getLengthSeconds(), entity.getFrequency(), entity.getLeads(), entity.getNeb());
            if (entity.getBreath() != null)
                ecgObject.setBreath(entity.getBreath());
            if (entity.getId() != null){
                ecgObject.setId(entity.getId().longValue());
            }
            ecgObject.setDeviceNumber(entity.getDeviceNumber());
            for (ECGFileEntity i: entity.getEcgFiles()) {
                ecgObject.getEcgFiles().add(M25ECGFileManager.toCommonObject(i));
            }
            if (withData) {
                List<int[]> ecgData = new ArrayList<>();
                // Each row is leadsCount values of two bytes each, so the index advances by
                // leadsCount * 2 per row.
                for (int i = 0; i < entity.getEcgData().length; i += entity.getLeadsCount() * 2) {
                    int[] tmp = new int[entity.getLeadsCount()];
                    for (int n = 0; n < entity.getLeadsCount(); n++) {
                        // ByteBuffer is big-endian by default and getShort is signed: with two
                        // leads, bytes 00 05 FF FE decode to the row {5, -2}.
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
            ecgObject = null;
        }
        return ecgObject;
    }

    /**
     * Uses the persistent entity when the object's id exists in the database, otherwise a new one.
     * It then overwrites the fields and appends each converted file, pointed back at this entity.
     * Finally it records object→entity in cache.
     */
    public static ECGEntity toEntity(ECGObject object, Map<Object, Object> cache){
        ECGEntity ecgEntity = new ECGEntity();
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        if (object.getId() != null && sessionObj.get(ECGEntity.class, BigInteger.valueOf(object.getId())) != null)
            ecgEntity = sessionObj.load(ECGEntity.class, BigInteger.valueOf(object.getId()));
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
        List<ECGFileObject> ecgFileObjects = new ArrayList<>(object.getEcgFiles());
        for (ECGFileObject i: ecgFileObjects) {
            ECGFileEntity tmpECGFileEntity = M25ECGFileManager.toEntity(i, cache);
            tmpECGFileEntity.setIdECG(ecgEntity);
            ecgEntity.getEcgFiles().add(tmpECGFileEntity);
        }
        byte[] dbArray = new byte[object.getEcgData().size() * object.getLeadsCount() * 2];
        int count = 0;
        List<int[]> ecgData = new ArrayList<>(object.getEcgData());
        for (int[] tmp: ecgData) {
            for(int n = 0; n < object.getLeadsCount(); n++) {
                ByteBuffer buffer = ByteBuffer.allocate(2);
                // The cast keeps the low 16 bits, so 40000 is stored as -25536. putShort is
                // big-endian, matching toCommonObject, so {5, -2} becomes 00 05 FF FE.
                buffer.putShort((short)tmp[n]);
                for (byte b: buffer.array()) {
                    dbArray[count] = b;
                    count++;
                }
            }
        }
        ecgEntity.setEcgData(dbArray);
        cache.put(object, ecgEntity);
        return ecgEntity;
    }
}
