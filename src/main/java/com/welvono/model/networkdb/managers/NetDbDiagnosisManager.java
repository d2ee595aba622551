/*
 * Reads diagnosis rows from the network database and turns them into DiagnosisObject instances.
 * read reuses the session held by NetDbSessionSingleton, builds an HQL condition from the filter
 * map and runs it against DiagnosisEntity. Each row then goes through toCommonObject. That method
 * returns the instance already in the shared diagnosis cache for that id, or builds, caches and
 * returns a new one, so repeated reads of one id give the same object.
 */
package com.welvono.model.networkdb.managers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.DiagnosisObject;
import com.welvono.common.model.objects.ObjectsCacheSingleton;
import com.welvono.model.managers.DiagnosisManager;
import com.welvono.model.networkdb.entities.DiagnosisEntity;
import com.welvono.model.networkdb.utils.NetDbHibernateUtil;
import com.welvono.model.networkdb.utils.NetDbSessionSingleton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetDbDiagnosisManager implements DiagnosisManager {

    private static final Logger logger = LoggerFactory.getLogger(NetDbDiagnosisManager.class);

    /**
     * @param diagnosisObject - объект для записи
     * @param cache - добавить ли в кэш
     */
    @Override
    public void write(DiagnosisObject diagnosisObject, boolean cache) {
    }

    @Override
    public void write(DiagnosisObject diagnosisObject) {

    }

    /**
     * Метод удаление объекта диагноза
     * @param diagnosisObject
     */
    @Override
    public void delete(DiagnosisObject diagnosisObject) {

    }

    /**
     * Метод закрытия сессии
     * @param commit Флаг коммита транзакции
     */
    @Override
    public void closeSession(boolean commit) {

    }

    @Override
    public List<DiagnosisObject> read(Map<String, String> filterData) {
        List<DiagnosisObject> data = new ArrayList<>();
        // The session is shared with other managers, and NetDbMedAddressManager.closeSession
        // closes it, so a closed session is replaced with a new one before querying.
        if (!NetDbSessionSingleton.getInstance().getSession().isOpen())
            NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
        Session sessionObj = NetDbSessionSingleton.getInstance().getSession();
        StringBuilder str = new StringBuilder();
        // Each key is followed by its value, which carries the operator and operand, and entries
        // are joined with AND; for example {change_number: "> 0"} gives "change_number > 0".
        Iterator<String> it = filterData.keySet().iterator();
        for (; it.hasNext(); ) {
            String item = it.next();
            str.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext())
                str.append(" AND ");
        }
        // An empty map adds no WHERE, so every row is returned; the query is limited to 30
        // seconds.
        List<DiagnosisEntity> entities = sessionObj.createQuery("from DiagnosisEntity" + (str.length() > 0 ? " WHERE " + str : ""), DiagnosisEntity.class)
                .setTimeout(30)
                .getResultList();
        for (DiagnosisEntity entity : entities) {
            DiagnosisObject diagnosisObject = toCommonObject(entity);
            // toCommonObject returns null when construction failed, and such rows are left out of
            // the result.
            if (diagnosisObject != null)
                data.add(diagnosisObject);
        }
        return data;
    }

    public static DiagnosisObject toCommonObject(DiagnosisEntity entity) {
        DiagnosisObject diagnosisObject = null;
        if (ObjectsCacheSingleton.getInstance().getDiagnosisCache().containsKey(entity.getId().longValue()))
            diagnosisObject = ObjectsCacheSingleton.getInstance().getDiagnosisCache().get(entity.getId().longValue());
        else {
            try {
                diagnosisObject = new DiagnosisObject(entity.getName(), entity.getName());
                if (entity.getId() != null)
                    diagnosisObject.setId(entity.getId().longValue());
                ObjectsCacheSingleton.getInstance().getDiagnosisCache().put(entity.getId().longValue(), diagnosisObject);
            } catch (MioObjectException e) {
                // The failure is logged and null is returned; nothing is cached for this id, so
                // the next read tries to build it again.
                logger.error(e.getMessage(), e);
            }
        }
        return diagnosisObject;
    }    
}
