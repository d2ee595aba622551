/*
 * Converts and clears the decision history kept in a study's DECISION blob in the network
 * database. delete nulls that blob for one study inside a Hibernate transaction on the session
 * held by NetDbSessionSingleton. The static toCommonObjects turns a blob into DecisionObjects and
 * toBlob does the reverse, through an outer History XML in windows-1251 whose numbered items each
 * carry a Base64 Data field. toDecisionTexts and toXml handle the inner XML of text items held in
 * that field. A blob without a History element is read as a single decision.
 */
package com.welvono.model.networkdb.managers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.DecisionObject;
import com.welvono.common.model.objects.DecisionTextObject;
import com.welvono.model.managers.DecisionManager;
import com.welvono.model.networkdb.entities.StudyEntity;
import com.welvono.model.networkdb.utils.NetDbHibernateUtil;
import com.welvono.model.networkdb.utils.NetDbSessionSingleton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NetDbDecisionManager implements DecisionManager {
    private static final Logger logger = LoggerFactory.getLogger(NetDbDecisionManager.class);

    @Override
    public void write(DecisionObject decisionObject) {
        //ignore
    }

    /**
     * Uses the decision's id as the study id, nulls that study's whole DECISION blob and commits.
     * Every decision in the blob goes, not only the one passed in. Any RuntimeException, such as a
     * null id or a study row that does not exist, rolls the transaction back and is rethrown.
     */
    @Override
    public void delete(DecisionObject decisionObject) {
        // Reuses the shared session only if it exists and is open; otherwise it opens a new one
        // and stores it back. Because the finally block below closes it, the next call always
        // finds it closed and opens a fresh one.
        if (NetDbSessionSingleton.getInstance().getSession() != null) {
            if (!NetDbSessionSingleton.getInstance().getSession().isOpen()) {
                NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
            }
        } else {
            NetDbSessionSingleton.getInstance().setSession(NetDbHibernateUtil.getSessionFactory().openSession());
        }
        Session session = NetDbSessionSingleton.getInstance().getSession();
        // The 30-second timeout is set before begin so that it applies to this transaction.
        session.getTransaction().setTimeout(30);
        session.getTransaction().begin();
        try {
            // load returns a proxy without querying. The row is fetched only when setDecision
            // touches the proxy, and a missing study raises Hibernate's ObjectNotFoundException at
            // that point.
            StudyEntity studyEntity = session.load(StudyEntity.class, decisionObject.getId().intValue());
            studyEntity.setDecision(null);
            session.saveOrUpdate(studyEntity);
            session.getTransaction().commit();
        } catch (RuntimeException e) {
            // Rolls back only while the transaction is still active, since a failed commit may
            // already have ended it; the original exception is rethrown unchanged.
            if (session.getTransaction().isActive()) session.getTransaction().rollback();
            throw e;
        } finally {
            // This also closes the session held in the singleton, so the same Session object is
            // not reused after this call.
            session.close();
        }
    }

    @Override
    public List<DecisionObject> read(Map<String, String> filterData) {
        return null;
    }

    /**
     * A null or empty blob gives an empty list. A checked parse failure is logged and the list
     * built so far is returned, so a bad date in the third item still leaves the first two.
     * Runtime errors, such as a non-numeric item suffix or invalid Base64, escape to the caller
     * instead.
     */
    public static List<DecisionObject> toCommonObjects(byte[] blob){
        List<DecisionObject> decisionObjects = new ArrayList<>();
        if(blob == null) return decisionObjects;
        if(blob.length == 0) return decisionObjects;
        try {
            // Decodes and re-encodes with windows-1251, the charset toBlob declares, so the parser
            // receives bytes in that charset.
            String xml = new String(blob, "windows-1251");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // With these features off, parsing does not load entities or DTDs from outside the
            // blob.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new ByteArrayInputStream(xml.getBytes("windows-1251")));
            // This is the form toBlob writes. Only the direct children of the first History
            // element are read.
            if(doc.getElementsByTagName("History").getLength()>0) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                NodeList itemNodes = doc.getElementsByTagName("History").item(0).getChildNodes();
                for(int i = 0; i< itemNodes.getLength(); i++){
                    // Picks out Item1, Item2 and so on; the Edition element that toBlob appends is
                    // skipped because its name does not contain Item.
                    if(itemNodes.item(i).getNodeName().contains("Item")) {
                        Node itemNode = itemNodes.item(i);
                        // Defaults used when an item lacks a child element: the current time, no
                        // expert and no text items.
                        Date date = new Date();
                        String expertId = null;
                        String expert = null;
                        List<DecisionTextObject> decisionTextObjects = new ArrayList<>();
                        NodeList itemChild = itemNode.getChildNodes();
                        for(int j =0; j< itemChild.getLength(); j++){
                            if(itemChild.item(j).getNodeName().equals("Date"))date = sdf.parse(itemChild.item(j).getTextContent());
                            if(itemChild.item(j).getNodeName().equals("ExpertID"))expertId = itemChild.item(j).getTextContent();
                            if(itemChild.item(j).getNodeName().equals("Expert"))expert = itemChild.item(j).getTextContent();
                            // Line breaks are removed first because the basic Base64 decoder
                            // rejects them. The decoded bytes are the inner XML read by
                            // toDecisionTexts.
                            if(itemChild.item(j).getNodeName().equals("Data"))decisionTextObjects = toDecisionTexts(Base64.getDecoder().decode(itemChild.item(j).getTextContent().replace("\n","")));
                        }
                        // The element name minus its first four characters becomes the last
                        // constructor argument; for example, Item3 gives 3. The two zeros are
                        // always passed as they are.
                        DecisionObject decisionObject = new DecisionObject(decisionTextObjects, date, 0, 0, Integer.parseInt(itemNode.getNodeName().substring(4)));
                        if (expertId!=null) decisionObject.setExpertId(expertId);
                        if(expert!=null) decisionObject.setExpert(expert);
                        decisionObjects.add(decisionObject);
                    }
                }
            }else {
                // Non-History blob: the date comes from the first text shaped like dd.MM.yyyy
                // HH:mm, searched in the blob decoded with the platform charset, or else it is the
                // current time. The whole blob is then parsed as inner XML and becomes one
                // decision numbered 1.
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                Date date = new Date();
                Matcher matcher = Pattern.compile("\\d{2}[.]\\d{2}[.]\\d{4}[ ]\\d{2}[:]\\d{2}").matcher(new String(blob));
                if(matcher.find()){
                    date = sdf.parse(matcher.group(0));
                }
                List<DecisionTextObject> decisionTextObjects = toDecisionTexts(blob);
                DecisionObject decisionObject = new DecisionObject(decisionTextObjects, date, 0, 0, 1);
                decisionObjects.add(decisionObject);
            }
        } catch (ParserConfigurationException | IOException | SAXException | ParseException | MioObjectException e) {
            logger.error(e.getMessage(), e);
        }
        return decisionObjects;
    }

    /**
     * An empty list gives an empty array, which toCommonObjects reads back as an empty list. Items
     * are named by list position, so index 0 becomes Item1, and the numbers read back reflect
     * order only. Returns null if the XML cannot be built or written.
     */
    public static byte[] toBlob(List<DecisionObject> decisionObjects){
        if(decisionObjects.size()==0) return new byte[0];
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            Element el;
            Element root = doc.createElement("History");
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            int edition = 0;
            for (int i =0 ;  i<decisionObjects.size(); i++) {
                el = doc.createElement("Item" + (i + 1));
                Element itemEl = doc.createElement("Date");
                // Written with seconds, the same pattern toCommonObjects uses to parse History
                // dates.
                itemEl.setTextContent(sdf.format(decisionObjects.get(i).getDecisionDate()));
                el.appendChild(itemEl);
                // ExpertID is written only when Expert is also set, so an expert id without an
                // expert name is dropped.
                if(decisionObjects.get(i).getExpert() != null) {
                    if (decisionObjects.get(i).getExpertId() != null) {
                        itemEl = doc.createElement("ExpertID");
                        itemEl.setTextContent(String.valueOf(decisionObjects.get(i).getExpertId()));
                        el.appendChild(itemEl);
                    }
                    itemEl = doc.createElement("Expert");
                    itemEl.setTextContent(decisionObjects.get(i).getExpert());
                    el.appendChild(itemEl);
                }
                itemEl = doc.createElement("Data");
                itemEl.setTextContent(Base64.getEncoder().encodeToString(toXml(decisionObjects.get(i).getDecision())));
                el.appendChild(itemEl);
                root.appendChild(el);
                // Ends equal to the list size; for three decisions Edition is 3.
                edition++;
            }
            el = doc.createElement("Edition");
            el.setTextContent(String.valueOf(edition));
            root.appendChild(el);
            doc.appendChild(root);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Declares and writes windows-1251, which toCommonObjects uses to decode.
            transformer.setOutputProperty(OutputKeys.ENCODING, "windows-1251");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Result output = new StreamResult(bos);
            Source input = new DOMSource(doc);
            transformer.transform(input, output);
            return bos.toByteArray();

        } catch (ParserConfigurationException | TransformerException e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Bytes containing RVStyle, checked in the platform charset, give an empty list without
     * parsing. Otherwise every Item element anywhere in the document becomes one
     * DecisionTextObject, in document order. A parse error is logged and also gives an empty list.
     */
    private static List<DecisionTextObject> toDecisionTexts(byte[] xml) {
        if(new String(xml).contains("RVStyle"))return new ArrayList<>();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Parsed straight from the bytes, so the XML declaration, or UTF-8 when it names none,
            // decides the charset.
            Document doc = db.parse(new ByteArrayInputStream(xml));
            List<DecisionTextObject> decisionTextObjects = new ArrayList<>();
            NodeList itemNodes = doc.getElementsByTagName("Item");
            for (int i = 0; i < itemNodes.getLength(); i++) {
                String text = itemNodes.item(i).getTextContent();
                // Each Item must carry integer StyleNo, ItemNo and ParaNo attributes; a missing or
                // non-numeric one throws a runtime exception that is not caught here. ItemNo
                // becomes the row and ParaNo the constructor's third argument.
                int style = Integer.parseInt(itemNodes.item(i).getAttributes().getNamedItem("StyleNo").getNodeValue());
                int row = Integer.parseInt(itemNodes.item(i).getAttributes().getNamedItem("ItemNo").getNodeValue());
                int column = Integer.parseInt(itemNodes.item(i).getAttributes().getNamedItem("ParaNo").getNodeValue());
                decisionTextObjects.add(new DecisionTextObject(text, style, column, row));
            }
            return decisionTextObjects;

        } catch (ParserConfigurationException | IOException | SAXException e) {
            logger.error(e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    /**
     * Builds ROOT/Items with one Item per text in list order, the layout toDecisionTexts reads:
     * ItemNo from getRow, StyleNo from getStyle and ParaNo from getAlignment. No output encoding
     * is set, so the transformer's default, UTF-8, is written and declared. An empty list yields
     * an empty Items element. Returns null on failure.
     */
    private static byte[] toXml(List<DecisionTextObject> decisionTextObjects){
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            Element el;
            Element root = doc.createElement("ROOT");
            el = doc.createElement("Items");
            for (DecisionTextObject d : decisionTextObjects) {
                Element item = doc.createElement("Item");
                item.setAttribute("ItemNo", String.valueOf(d.getRow()));
                item.setAttribute("StyleNo", String.valueOf(d.getStyle()));
                item.setAttribute("ParaNo", String.valueOf(d.getAlignment()));
                item.setTextContent(d.getText());
                el.appendChild(item);
            }
            root.appendChild(el);
            doc.appendChild(root);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Result output = new StreamResult(bos);
            Source input = new DOMSource(doc);
            transformer.transform(input, output);
            return bos.toByteArray();

        } catch (ParserConfigurationException | TransformerException e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }
}
