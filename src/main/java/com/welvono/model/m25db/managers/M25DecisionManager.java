/*
 * Maps decisions both ways between the in-memory DecisionObject and the Hibernate DecisionEntity,
 * copying the same set of fields in each direction. toCommonObject reads an entity into a new
 * object and parses the stored decision XML into texts. toEntity writes an object onto the
 * existing row of the same id, or onto a new entity, and turns the texts back into XML. It also
 * records the pair in a cache the caller supplies. toEntity uses the shared session from
 * M25SessionSingleton, so it must run while that session is open.
 */
package com.welvono.model.m25db.managers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.DecisionObject;
import com.welvono.model.m25db.entities.DecisionEntity;
import com.welvono.model.m25db.utils.M25SessionSingleton;
import com.welvono.model.remotedb.managers.RemoteDbDecisionManager;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Map;

import org.hibernate.Session;

/**
 * Converts study decisions between DecisionObject and the m25 StudyDecision rows; the decision
 * text is the same ROOT/Items/Item XML as in the remote DB.
 */
public class M25DecisionManager {

    /**
     * A null decision column gives an empty text list, and toDecisionTexts is not called. The
     * constructor takes the texts, date, network flag, cito and version, and the remaining fields
     * are copied one by one with setters.
     */
    public static DecisionObject toCommonObject(DecisionEntity entity) throws MioObjectException {
        DecisionObject decisionObject = new DecisionObject(
                entity.getDecision() != null ? RemoteDbDecisionManager.toDecisionTexts(entity.getDecision()) : new ArrayList<>(),
                entity.getDecisionDate(), entity.getIsNetwork(), entity.getCito(), entity.getVersion());
        // The BigInteger key is narrowed with longValue. An entity that has no id yet leaves the
        // object's id unset.
        if (entity.getId() != null)
            decisionObject.setId(entity.getId().longValue());
        decisionObject.setAuthor(entity.getAuthor());
        decisionObject.setTactics(entity.getTactics());
        decisionObject.setDynamicRec(entity.getDynamicRec());
        decisionObject.setDeliveryRec(entity.getDeliveryRec());
        decisionObject.setSource(entity.getSource());
        decisionObject.setExpert(entity.getExpert());
        decisionObject.setExpertId(entity.getExpertId());
        decisionObject.setEds(entity.getEds());
        decisionObject.setEdsCert(entity.getEdsCert());
        decisionObject.setP(entity.getP());
        decisionObject.setPq(entity.getPq());
        decisionObject.setQrs(entity.getQrs());
        decisionObject.setQt(entity.getQt());
        decisionObject.setQtd(entity.getQtd());
        decisionObject.setQts(entity.getQts());
        decisionObject.setQtsf(entity.getQtsf());
        decisionObject.setHr(entity.getHr());
        decisionObject.setMinHr(entity.getMinHr());
        decisionObject.setMaxHr(entity.getMaxHr());
        decisionObject.setElAxisValue(entity.getElAxisValue());
        decisionObject.setElAxisDirection(entity.getElAxisDirection());
        decisionObject.setSokolovIndex(entity.getSokolovIndex());
        decisionObject.setSp(entity.getSp());
        return decisionObject;
    }

    /**
     * The object's id is never written onto the entity. A matching row keeps its own key, and a
     * new entity is left without one.
     */
    public static DecisionEntity toEntity(DecisionObject object, Map<Object, Object> cache) {
        Session sessionObj = M25SessionSingleton.getInstance().getSession();
        DecisionEntity decisionEntity = new DecisionEntity();
        // get runs first because load returns a proxy without querying and fails only later if the
        // row is missing. For example, id 42 with a stored row loads that row and overwrites it,
        // while id 42 with no row falls through to a fresh, unrelated entity.
        if (object.getId() != null && sessionObj.get(DecisionEntity.class, BigInteger.valueOf(object.getId())) != null)
            decisionEntity = sessionObj.load(DecisionEntity.class, BigInteger.valueOf(object.getId()));
        decisionEntity.setDecision(RemoteDbDecisionManager.toXml(object.getDecision()));
        decisionEntity.setAuthor(object.getAuthor());
        decisionEntity.setCito(object.getCito());
        decisionEntity.setIsNetwork(object.getIsNetwork());
        decisionEntity.setVersion(object.getVersion());
        decisionEntity.setTactics(object.getTactics());
        decisionEntity.setDeliveryRec(object.getDeliveryRec());
        decisionEntity.setDynamicRec(object.getDynamicRec());
        decisionEntity.setDecisionDate(object.getDecisionDate());
        decisionEntity.setExpert(object.getExpert());
        decisionEntity.setExpertId(object.getExpertId());
        decisionEntity.setSource(object.getSource());
        decisionEntity.setEds(object.getEds());
        decisionEntity.setEdsCert(object.getEdsCert());
        decisionEntity.setP(object.getP());
        decisionEntity.setPq(object.getPq());
        decisionEntity.setQrs(object.getQrs());
        decisionEntity.setQt(object.getQt());
        decisionEntity.setQtd(object.getQtd());
        decisionEntity.setQts(object.getQts());
        decisionEntity.setQtsf(object.getQtsf());
        decisionEntity.setHr(object.getHr());
        decisionEntity.setMinHr(object.getMinHr());
        decisionEntity.setMaxHr(object.getMaxHr());
        decisionEntity.setElAxisValue(object.getElAxisValue());
        decisionEntity.setElAxisDirection(object.getElAxisDirection());
        decisionEntity.setSokolovIndex(object.getSokolovIndex());
        decisionEntity.setSp(object.getSp());
        // Keyed by the source object, so callers that convert a graph can find the entity already
        // built for a decision. Converting the same object again replaces the earlier entry.
        cache.put(object, decisionEntity);
        return decisionEntity;
    }
}
