/*
 * Loads and saves the program settings as an XML file at res/configuration.xml, with reflection
 * linking XML elements to the getters and setters of ProgramSettings and its section objects.
 * getProgramSettings parses the file into a fresh ProgramSettings. saveSettings writes every
 * section's instance fields back to the file and then reloads it into the cached last-saved copy,
 * which getLastSavedProgramSettings fills lazily. getBookTags returns a JSON protocol layout,
 * taken from res/bookProtocol.json or from a built-in default.
 */
package com.welvono.common.settings;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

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

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The XML format is <configuration> holding <section name="..."> elements, each holding <option
 * name="..." type="...">value</option> elements.
 */
public class M25SettingsManager implements SettingsManager {

    /**
     * Cache of the settings as last read from disk. It is null until the first
     * getLastSavedProgramSettings call and is refreshed after every saveSettings call.
     */
    private ProgramSettings lastSavedProgramSettings;

    private static final Logger logger = LoggerFactory.getLogger(M25SettingsManager.class);

    /**
     * Reads the file only on the first call. It then returns the same cached instance, so a caller
     * that edits it also edits the cache until the next save.
     */
    @Override
    public ProgramSettings getLastSavedProgramSettings() {
        if (lastSavedProgramSettings == null) {
            lastSavedProgramSettings = getProgramSettings();
        }
        return lastSavedProgramSettings;
    }

    /**
     * Builds a new ProgramSettings on every call. An option without a usable file entry keeps the
     * default that the section constructors set, so a missing or partial file still gives a
     * complete object.
     */
    @Override
    public ProgramSettings getProgramSettings() {
        ProgramSettings programSettings = new ProgramSettings();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities from the configuration file
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The path is relative to the process working directory, and saveSettings writes to
            // the same path.
            File conf = new File("res/configuration.xml");
            // When there is no file yet, the defaults are returned and nothing is logged.
            if (!conf.exists()) return programSettings;
            Document doc = db.parse(conf);
            NodeList sectionsList = doc.getDocumentElement().getElementsByTagName("section");
            for (int i = 0; i < sectionsList.getLength(); i++) {
                // The section name picks a getter on ProgramSettings: "printerSection" becomes
                // getPrinterSection().
                String sectionName = sectionsList.item(i).getAttributes().getNamedItem("name").getNodeValue();
                Object section;
                try {
                    section = programSettings.getClass().getMethod("get" + sectionName.substring(0, 1).toUpperCase() + sectionName.substring(1)).invoke(programSettings);
                } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                    // Sections with no matching getter are ignored, so stale or unknown sections
                    // in the file do no harm.
                    continue;
                }
                NodeList sectionNode = sectionsList.item(i).getChildNodes();
                for (int j = 0; j < sectionNode.getLength(); j++) {
                    NamedNodeMap attributes = sectionNode.item(j).getAttributes();
                    // Whitespace text nodes between options have no attributes and are skipped. An
                    // option with empty text is also skipped, so its field keeps the default.
                    if (attributes == null || sectionNode.item(j).getTextContent().equals("")) continue;
                    String option = sectionNode.item(j).getTextContent();
                    try {
                        // The option name becomes a setter name: name "port" becomes setPort.
                        String methodName = "set" + attributes.getNamedItem("name").getNodeValue().substring(0, 1).toUpperCase() + attributes.getNamedItem("name").getNodeValue().substring(1);
                        // Any setter name starting with setUdp is redirected to the matching
                        // setEcp setter on the same section.
                        if (methodName.startsWith("setUdp")) {
                            methodName = methodName.replaceFirst("setUdp", "setEcp");
                        }
                        // The type attribute picks the setter's parameter type and the parser. For
                        // example, type "int" with text "5000" calls setX(int) with 5000. Types
                        // other than these five match no case, and the option is left unset.
                        switch (attributes.getNamedItem("type").getNodeValue()) {
                            case "string":
                                section.getClass().getMethod(methodName, String.class).invoke(section, option);
                                break;
                            case "int":
                                section.getClass().getMethod(methodName, int.class).invoke(section, Integer.parseInt(option));
                                break;
                            case "float":
                                section.getClass().getMethod(methodName, float.class).invoke(section, Float.parseFloat(option));
                                break;
                            case "boolean":
                                section.getClass().getMethod(methodName, boolean.class).invoke(section, Boolean.parseBoolean(option));
                                break;
                            case "long":
                                section.getClass().getMethod(methodName, long.class).invoke(section, Long.parseLong(option));
                                break;
                        }
                    } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                        // A missing setter is skipped without logging. Only failures inside the
                        // reflective call are logged.
                        if (!(e instanceof NoSuchMethodException)) {
                            logger.error(e.getMessage(), e);
                        }
                    }
                }
            }
        } catch (ParserConfigurationException | SAXException| IOException e) {
            // A parse or IO error is logged, and the settings applied up to that point are still
            // returned.
            logger.error(e.getMessage(), e);
        }
        return programSettings;
    }

    /**
     * Builds the whole document in memory before writing anything. Each declared field of
     * ProgramSettings becomes a section, read through its get-getter, so every field there needs a
     * getter named get plus the capitalised field name.
     */
    @Override
    public void saveSettings(ProgramSettings settings) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            Element root = doc.createElement("configuration");
            for (Field sectionField : settings.getClass().getDeclaredFields()) {
                Element sectionNode = doc.createElement("section");
                sectionNode.setAttribute("name", sectionField.getName());
                Object section = settings.getClass().getMethod("get" + sectionField.getName().substring(0, 1).toUpperCase() + sectionField.getName().substring(1)).invoke(settings);
                for (Field option : section.getClass().getDeclaredFields()) {
                    // Static fields, such as constants, are not written as options.
                    if ((option.getModifiers() & Modifier.STATIC) != 0) continue;
                    Element optionNode = doc.createElement("option");
                    optionNode.setAttribute("name", option.getName());
                    // The type attribute is the lowercased simple type name, so int gives "int"
                    // and String gives "string". These are the values the loader's switch expects.
                    optionNode.setAttribute("type", option.getType().getSimpleName().toLowerCase());
                    // Only primitive boolean fields are read with an is-getter, since
                    // Class.getName gives "boolean" for them and "java.lang.Boolean" for the
                    // wrapper.
                    if (option.getType().getName().toLowerCase().equals("boolean")) {
                        optionNode.setTextContent(String.valueOf(section.getClass().getMethod("is" + option.getName().substring(0, 1).toUpperCase() + option.getName().substring(1)).invoke(section)));
                    } else {
                        optionNode.setTextContent(String.valueOf(section.getClass().getMethod("get" + option.getName().substring(0, 1).toUpperCase() + option.getName().substring(1)).invoke(section)));
                    }
                    sectionNode.appendChild(optionNode);
                }
                root.appendChild(sectionNode);
            }
            doc.appendChild(root);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            Result output = new StreamResult(new File("res/configuration.xml"));
            Source input = new DOMSource(doc);
            transformer.transform(input, output);
        } catch (ParserConfigurationException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | TransformerException e) {
            // Any failure is logged, and no file is written, because the transform is the final
            // step.
            logger.error(e.getMessage(), e);
        }
        // Read back from the file, so later edits of the given object (e.g. in the settings
        // window before Cancel) do not reach the last-saved settings; after a failed write this is
        // what the file still holds.
        lastSavedProgramSettings = getProgramSettings();
    }

    /**
     * Reads the JSON text using the platform default charset.
     */
    @Override
    public JSONObject getBookTags() throws IOException {
        File tagsFile = new File("res/bookProtocol.json");
        if (!tagsFile.exists()) {
            // This built-in default protocol is used when no file exists. Each entry holds a
            // fontSize, a style, an alignment and text with an XML-like placeholder tag.
            return new JSONObject("{\"protocol\":[{\"fontSize\":16,\"style\":0,\"text\":\"<Office/>\",\"alignment\":1},{\"fontSize\":12,\"style\":0,\"text\":\"Амбулаторная карта № <Amcart/>\",\"alignment\":0},{\"fontSize\":12,\"style\":0,\"text\":\"№ исследования: <NumECG/>\",\"alignment\":0},{\"fontSize\":12,\"style\":0,\"text\":\"Ф.И.О.: <fio/>\",\"alignment\":0},{\"fontSize\":12,\"style\":0,\"text\":\"Год рожд.: <Birthyear/>\",\"alignment\":0},{\"fontSize\":12,\"style\":0,\"text\":\"Возраст: <Age/>\",\"alignment\":0},{\"fontSize\":12,\"style\":0,\"text\":\"Пол: <POL/>\",\"alignment\":0},{\"fontSize\":12,\"style\":0,\"text\":\"Адрес: <Address/>\",\"alignment\":0},{\"fontSize\":12,\"style\":0,\"text\":\"Место работы: <Workplace/>\",\"alignment\":0},{\"fontSize\":12,\"style\":0,\"text\":\"№ полиса: <Policy/>\",\"alignment\":0},{\"fontSize\":12,\"style\":0,\"text\":\"Конституция: <Constitution/>\",\"alignment\":0},{\"fontSize\":12,\"style\":0,\"text\":\"АД: <AD/>\",\"alignment\":0},{\"fontSize\":12,\"style\":0,\"text\":\"Принимает: <Medic/>\",\"alignment\":0},{\"fontSize\":12,\"style\":0,\"text\":\"Участок: <MedAddress/>\",\"alignment\":0},{\"fontSize\":12,\"style\":0,\"text\":\"Направлил врач: <Doctor/>\",\"alignment\":0},{\"fontSize\":12,\"style\":0,\"text\":\"Диагнозы: <Diagnosis/>\",\"alignment\":0},{\"fontSize\":12,\"style\":0,\"text\":\"Дата исследования: <DateTime/>\",\"alignment\":0}]}\n");
        }
        return new JSONObject(new String(FileUtils.readFileToByteArray(tagsFile)));
    }
}
