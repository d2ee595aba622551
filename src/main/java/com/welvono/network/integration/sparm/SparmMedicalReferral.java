/*
 * Holds one referral as raw XML bytes and, when a study date-time is set, rewrites that XML so it
 * carries that date and time. getIntegrationFile parses xmlData, replaces or adds OdrDate and
 * OdrTime under the root element, and serializes the result. With no date set, or if a parse,
 * configuration or transform step fails, it returns the stored bytes unchanged as text.
 */
package com.welvono.network.integration.sparm;

import com.welvono.network.integration.MedicalReferral;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SparmMedicalReferral extends MedicalReferral {
    private static final Logger logger = LoggerFactory.getLogger(SparmMedicalReferral.class);

    private byte[] xmlData;
    private Date inputStudyDateTime;

    @Override
    public String getIntegrationFile() {
        // Without a date no parsing happens, and the bytes are decoded with the platform default
        // charset rather than as UTF-8, as on the rewritten path.
        if (inputStudyDateTime == null)
            return new String(xmlData);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        try {
            // do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            db = dbf.newDocumentBuilder();
            Document doc = db.parse(new ByteArrayInputStream(xmlData));
            Node inputDateNode;
            NodeList ordDateNodeList = doc.getElementsByTagName("OdrDate");
            // Only the first OdrDate anywhere in the document is taken. It is detached from its
            // parent and later appended to the root, so an element nested deeper ends up as the
            // root's last direct child. Any further OdrDate elements stay where they were.
            if (ordDateNodeList.getLength() > 0) {
                inputDateNode = ordDateNodeList.item(0);
                inputDateNode.getParentNode().removeChild(inputDateNode);
            } else {
                inputDateNode = doc.createElement("OdrDate");
            }
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            // Day, month and year, zero-padded and dot-separated: day 5 of month 3 becomes
            // "05.03." followed by the four-digit year.
            inputDateNode.setTextContent(sdf.format(inputStudyDateTime));
            doc.getDocumentElement().appendChild(inputDateNode);

            Node inputTimeNode;
            NodeList ordTimeNodeList = doc.getElementsByTagName("OdrTime");
            if (ordTimeNodeList.getLength() > 0) {
                inputTimeNode = ordTimeNodeList.item(0);
                inputTimeNode.getParentNode().removeChild(inputTimeNode);
            } else {
                inputTimeNode = doc.createElement("OdrTime");
            }
            // 24-hour clock, so 2:07:09 PM becomes "14:07:09".
            sdf = new SimpleDateFormat("HH:mm:ss");
            inputTimeNode.setTextContent(sdf.format(inputStudyDateTime));
            doc.getDocumentElement().appendChild(inputTimeNode);

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Result output = new StreamResult(bos);
            Source input = new DOMSource(doc);
            transformer.transform(input, output);
            // The transformer uses its default XML output settings, which encode as UTF-8, so the
            // bytes are decoded the same way.
            return bos.toString("UTF-8");
        } catch (ParserConfigurationException | IOException | SAXException | TransformerException e) {
            // For these checked errors the caller gets the original, unmodified XML text instead
            // of an exception.
            logger.error(e.getMessage(), e);
            return new String(xmlData);
        }
    }

    public byte[] getXmlData() {
        return xmlData;
    }

    public Date getInputStudyDateTime() {
        return inputStudyDateTime;
    }

    public void setXmlData(byte[] xmlData) {
        this.xmlData = xmlData;
    }

    public void setInputStudyDateTime(Date studyDate) {
        this.inputStudyDateTime = studyDate;
    }
}
