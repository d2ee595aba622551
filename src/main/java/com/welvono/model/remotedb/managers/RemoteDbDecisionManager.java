/*
 * Moves decision records between DecisionObject and DecisionEntity rows of the remote database
 * through the Hibernate session kept in RemoteDbSessionSingleton. Each of write, delete and read
 * first replaces that shared session from RemoteDbHibernateUtil's factory if it has been closed,
 * then does its work and closes the session, so a later call reopens it. The static converters do
 * the mapping. toEntity reuses a stored row when the object's id is found. The list of decision
 * text rows is stored as an XML byte array that toXml builds and toDecisionTexts parses back.
 */
package com.welvono.model.remotedb.managers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.DecisionObject;
import com.welvono.common.model.objects.DecisionTextObject;
import com.welvono.model.managers.DecisionManager;
import com.welvono.model.remotedb.entities.DecisionEntity;
import com.welvono.model.remotedb.utils.RemoteDbHibernateUtil;
import com.welvono.model.remotedb.utils.RemoteDbSessionSingleton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RemoteDbDecisionManager implements DecisionManager {
    private static final Logger logger = LoggerFactory.getLogger(RemoteDbDecisionManager.class);

    @Override
    public void write(DecisionObject decisionObject) {
        // A session closed by an earlier call is replaced with a new one from the factory.
        // toEntity reads the same singleton session, so this replacement has to happen before the
        // conversion.
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen()) {
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        try {
            // A runtime failure in conversion, save or commit rolls back the transaction if it is
            // still active and is rethrown. The finally block closes the session in both outcomes.
            sessionObj.beginTransaction();
            // The map that toEntity fills is not used after the call returns.
            DecisionEntity decisionEntity = toEntity(decisionObject, new HashMap<>());
            // When toEntity found an existing row, the entity is already persistent in this
            // session and the commit writes its changed fields. Otherwise a new row is inserted.
            sessionObj.save(decisionEntity);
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
    public void delete(DecisionObject decisionObject) {
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen()) {
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        try {
            sessionObj.beginTransaction();

            // toEntity loads the stored row when the id exists. An object with no id, or with an
            // id not found in the table, yields a new unsaved entity, which is handed to delete as
            // is.
            DecisionEntity decisionEntity = toEntity(decisionObject, new HashMap<>());
            sessionObj.delete(decisionEntity);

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
    public List<DecisionObject> read(Map<String, String> filterData) throws Exception {
        List<DecisionObject> data = new ArrayList<>();
        if (!RemoteDbSessionSingleton.getInstance().getSession().isOpen()) {
            RemoteDbSessionSingleton.getInstance().setSession(RemoteDbHibernateUtil.getSessionFactory().openSession());
        }
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        sessionObj.beginTransaction();
        // Each filter key is followed by a space and its raw value, and entries are joined with
        // AND in the map's iteration order. For example, {"cito": "= true", "version": "> 2"} can
        // give "cito = true AND version > 2". Values go into the query text unchanged, so each one
        // must carry its own operator and HQL literal.
        StringBuilder filterText = new StringBuilder();
        for (Iterator<String> it = filterData.keySet().iterator(); it.hasNext(); ) {
            String item = it.next();
            filterText.append(item).append(" ").append(filterData.get(item));
            if (it.hasNext()) {
                filterText.append(" AND ");
            }
        }

        // An empty map leaves the filter text empty, so the query selects every DecisionEntity.
        // The query timeout is set to 30 seconds.
        List<DecisionEntity> entities = RemoteDbHibernateUtil.readWithTimeout(DecisionEntity.class,
                sessionObj.createQuery("from DecisionEntity" + (filterText.length() > 0 ? " WHERE " + filterText : ""),
                        DecisionEntity.class).setTimeout(30));
        // The transaction is committed before conversion, but the session stays open until the
        // finally block. Anything toCommonObject reads from the entities is therefore fetched
        // while the session is still usable.
        sessionObj.getTransaction().commit();
        try {
            for (DecisionEntity entity : entities) {
                data.add(toCommonObject(entity));
            }
        } finally {
            sessionObj.close();
        }
        return data;
    }

    /**
     * Builds a DecisionObject from the entity and parses the stored XML into text rows only when
     * that XML is non-null. A MioObjectException from the constructor is logged and rethrown, and
     * read does not catch it, so one bad row makes the whole read fail.
     */
    public static DecisionObject toCommonObject(DecisionEntity entity) throws Exception {
        DecisionObject decisionObject = null;
        List<DecisionTextObject> decisionTextObjects = new ArrayList<>();
        if (entity.getDecision() != null) {
            decisionTextObjects = toDecisionTexts(entity.getDecision());
        }
        try {
            decisionObject = new DecisionObject(decisionTextObjects, entity.getDecisionDate(),
                    entity.getIsNetwork(), entity.getCito(), entity.getVersion());
        } catch (MioObjectException e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
        decisionObject.setTactics(entity.getTactics());
        decisionObject.setDynamicRec(entity.getDynamicRec());
        decisionObject.setDeliveryRec(entity.getDeliveryRec());
        decisionObject.setDecisionDate(entity.getDecisionDate());
        decisionObject.setSource(entity.getSource());
        decisionObject.setExpert(entity.getExpert());
        decisionObject.setExpertId(entity.getExpertId());
        // A null key leaves the object's id unset. Otherwise the numeric key is widened to long.
        if (entity.getId() != null) {
            decisionObject.setId(entity.getId().longValue());
        }

        return decisionObject;
    }

    /**
     * Fills a DecisionEntity from the object using the singleton session, which must already be
     * open. If the object has an id that get finds, the stored row is loaded and overwritten. In
     * every other case a fresh entity without an id is used, so write inserts a new row even when
     * the id is set but absent. The result is recorded in cache under the object.
     */
    public static DecisionEntity toEntity(DecisionObject object, Map<Object, Object> cache) {
        DecisionEntity decisionEntity = new DecisionEntity();
        Session sessionObj = RemoteDbSessionSingleton.getInstance().getSession();
        if (object.getId() != null) {
            // The lookup uses an Integer key made by casting the long id to int.
            if (sessionObj.get(DecisionEntity.class, Integer.valueOf((int) object.getId().longValue())) != null) {
                decisionEntity = sessionObj.load(DecisionEntity.class,
                        Integer.valueOf((int) object.getId().longValue()));
            }
        }

        // The text rows are stored as XML bytes. If toXml fails, it returns null and that null is
        // what gets stored.
        decisionEntity.setDecision(toXml(object.getDecision()));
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
        cache.put(object, decisionEntity);

        return decisionEntity;
    }

    /**
     * Serialises the text rows into one ROOT element that holds one Items element, with one Item
     * per row. ItemNo carries the row, StyleNo the style, ParaNo the alignment, and the element
     * text the row's text. For example, a row with row 0, style 2, alignment 1 and text ok becomes
     * an Item with ItemNo 0, StyleNo 2, ParaNo 1 and text content ok. Builder or transformer
     * failures are logged and return null.
     */
    public static byte[] toXml(List<DecisionTextObject> decisionTextObjects) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            Element root = doc.createElement("ROOT");
            Element items = doc.createElement("Items");
            for (DecisionTextObject d : decisionTextObjects) {
                Element item = doc.createElement("Item");
                item.setAttribute("ItemNo", String.valueOf(d.getRow()));
                item.setAttribute("StyleNo", String.valueOf(d.getStyle()));
                item.setAttribute("ParaNo", String.valueOf(d.getAlignment()));
                item.setTextContent(d.getText());
                items.appendChild(item);
            }
            root.appendChild(items);
            doc.appendChild(root);

            Transformer transformer
                    = TransformerFactory.newInstance().newTransformer();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            Result output = new StreamResult(bos);
            Source input = new DOMSource(doc);

            // The DOM is transformed into the in-memory stream, and its bytes are the value
            // returned.
            transformer.transform(input, output);
            byte[] out = bos.toByteArray();
            String str = new String(out);
            return out;
        } catch (ParserConfigurationException e) {
            logger.error(e.getMessage(), e);
        } catch (TransformerException e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Parses bytes written by toXml back into text rows, one per Item element anywhere in the
     * document, in document order. External general and parameter entities are switched off before
     * the builder is created. ItemNo becomes the row, StyleNo the style, and ParaNo is passed as
     * the third constructor argument.
     */
    public static List<DecisionTextObject> toDecisionTexts(byte[] xml) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Stored decision XML must not pull in external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new ByteArrayInputStream(xml));
            List<DecisionTextObject> decisionTextObjects = new ArrayList<>();
            NodeList itemNodes = doc.getElementsByTagName("Item");
            for (int i = 0; i < itemNodes.getLength(); i++) {
                String text = itemNodes.item(i).getTextContent();
                // A missing attribute makes getNamedItem return null, and a non-numeric value
                // makes parseInt throw. Neither exception is caught here, so both reach the
                // caller. Only parser setup, I/O and SAX failures are logged and turned into a
                // null result.
                int style = Integer.parseInt(itemNodes.item(i).getAttributes().getNamedItem("StyleNo").getNodeValue());
                int row = Integer.parseInt(itemNodes.item(i).getAttributes().getNamedItem("ItemNo").getNodeValue());
                int column = Integer.parseInt(itemNodes.item(i).getAttributes().getNamedItem("ParaNo").getNodeValue());
                decisionTextObjects.add(new DecisionTextObject(text, style, column, row));
            }
            return decisionTextObjects;
        } catch (ParserConfigurationException e) {
            logger.error(e.getMessage(), e);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        } catch (SAXException e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

}//End:RemoteDbDecisionManager
