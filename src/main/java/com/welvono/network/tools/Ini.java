/*
 * Parses INI-style text into a map and writes it back out. Lines before the first [section] become
 * top-level key-to-String entries. Each section becomes a key-to-Map entry holding its own keys,
 * all in the one iniDict, so a section and a top-level key share a single namespace. Lookups check
 * the stored type to tell the two apart. store writes to the file given to the File constructor,
 * and toBytes returns the same text as bytes, both in the maps' iteration order rather than the
 * input order.
 */
package com.welvono.network.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class Ini {
    private File file;
    private final Charset charset;
    /**
     * Values are either String (top-level keys) or Map<String,String> (sections).
     */
    private final Map<String, Object> iniDict = new HashMap<>();

    public Ini(File file, Charset charset) throws IOException {
        this(FileUtils.readFileToString(file, charset), charset);
        // The file is kept only so store() can write back to it.
        this.file = file;
    }

    public Ini(String data, Charset charset) {
        this.charset = charset;
        String line;
        String fileString = data;
        // Dropping carriage returns lets CRLF and LF input split the same way on "\n".
        fileString = fileString.replaceAll("\r", "");
        String[] fileAsArray = fileString.split("\n");

        Map<String, String> section = null;
        String sectionName = null;
        String lastKey = null;
        for (String s : fileAsArray) {
            line = s;
            if (line.length() == 0)
                continue;
            // Only space characters are trimmed from both ends; tabs and other whitespace stay
            // part of the line.
            while (line.charAt(line.length() - 1) == ' ') {
                line = line.length() > 1 ? line.substring(0, line.length() - 1) : "";
                if (line.length() == 0)
                    break;
            }
            while (line.length() > 0 && line.charAt(0) == ' ') {
                line = line.length() > 1 ? line.substring(1) : "";
                if (line.length() == 0)
                    break;
            }
            if (line.length() == 0) // empty line
                continue;
            // A section's map is stored when the next header starts, and the last one after the
            // loop. A repeated section name replaces the earlier map rather than merging with it.
            if (line.charAt(0) == '[' && line.charAt(line.length() - 1) == ']') { // section
                if (section != null)
                    iniDict.put(sectionName, section);
                section = new HashMap<>();
                // Every bracket is removed, not only the outer pair: "[a[b]]" gives "ab". Inner
                // spaces are kept, so "[ a ]" names " a ".
                sectionName = line.replaceAll("\\[", "");
                sectionName = sectionName.replaceAll("]", "");
                continue;
            }
            // The pieces after the first are rejoined:
            // "a=b=c" gives key "a", value "b=c"; "a=" gives value ""; "a=b=" gives "b=".
            String[] values = line.split("=", -1);
            StringBuilder val;
            // With split limit -1, both tests are true exactly when the line contains "=". Lines
            // without it, such as plain comments, are skipped, but a line starting with ";" that
            // has "=" is still read as a key.
            if (values.length > 1 || line.contains("=")) {
                lastKey = values[0];
                if (lastKey.length() > 0) {
                    while (lastKey.charAt(lastKey.length() - 1) == ' ') {
                        lastKey = lastKey.length() > 1 ? lastKey.substring(0, lastKey.length() - 1) : "";
                        if (lastKey.length() == 0)
                            break;
                    }
                    while (lastKey.length() > 0 && lastKey.charAt(0) == ' ') {
                        lastKey = lastKey.length() > 1 ? lastKey.substring(1) : "";
                        if (lastKey.length() == 0)
                            break;
                    }
                }
                if (values.length > 1) {
                    val = new StringBuilder(values[1]);
                    for (int i = 2; i < values.length; i++)
                        val.append("=").append(values[i]);
                } else
                    val = new StringBuilder();
            } else
                continue;
            // The rebuilt value gets the same space-only trim as the key, so "k = v " stores key
            // "k" and value "v".
            if (val.length() > 0) {
                while (val.charAt(val.length() - 1) == ' ') {
                    val = new StringBuilder(val.length() > 1 ? val.substring(0, val.length() - 1) : "");
                    if (val.length() == 0)
                        break;
                }
                while (val.length() > 0 && val.charAt(0) == ' ') {
                    val = new StringBuilder(val.length() > 1 ? val.substring(1) : "");
                    if (val.length() == 0)
                        break;
                }
            }
            // Keys seen before any section header go to the top level. A repeated key in the same
            // place keeps the last value, and a later section of the same name replaces it.
            if (section == null) {
                iniDict.put(lastKey, val.toString());
                continue;
            }
            section.put(lastKey, val.toString());
        }
        if (section != null)
            iniDict.put(sectionName, section);
    }

    public boolean keyExist(String section, String key) {
        // The instanceof check keeps a top-level String of the same name from being treated as a
        // section.
        if (iniDict.containsKey(section) && iniDict.get(section) instanceof Map) {
            Map sect = (Map) iniDict.get(section);
            return sect.containsKey(key);
        }
        return false;
    }

    public boolean keyExist(String key) {
        if (iniDict.containsKey(key))
            return iniDict.get(key) instanceof String;
        return false;
    }

    public boolean sectionExist(String section) {
        if (iniDict.containsKey(section))
            return iniDict.get(section) instanceof Map;
        return false;
    }

    /**
     * Returns every top-level name, plain keys included, not only sections.
     */
    public String[] getSections() {
        String[] sections = new String[iniDict.keySet().size()];
        sections = iniDict.keySet().toArray(sections);
        return sections;
    }

    public void remove(String section) {
        iniDict.remove(section);
    }

    public void remove(String section, String key) {
        Map<String, String> sect;
        // A null section removes a top-level key; a section name that holds a String is left
        // alone.
        if (section == null)
            iniDict.remove(key);
        else if (iniDict.containsKey(section) && iniDict.get(section) instanceof Map) {
            sect = (Map) iniDict.get(section);
            sect.remove(key);
        }
    }

    public String[] getKeys() {
        List<String> keysList = new ArrayList<>();
        for (Map.Entry<String, Object> entry : iniDict.entrySet())
            if (entry.getValue() instanceof String)
                keysList.add(entry.getKey());
        String[] keys = keysList.toArray(new String[0]);
        return keys;
    }

    public String[] getKeys(String section) {
        Map<String, String> sect;
        if (iniDict.containsKey(section) && iniDict.get(section) instanceof Map) {
            sect = (Map) iniDict.get(section);
            String[] sections = new String[sect.keySet().size()];
            sections = sect.keySet().toArray(sections);
            return sections;
        }
        return new String[0];
    }

    public String get(String section, String key) {
        // A missing section gives "", but a missing key in an existing section gives null from the
        // map lookup.
        if (iniDict.containsKey(section) && iniDict.get(section) instanceof Map) {
            Map sect = (Map) iniDict.get(section);
            return (String) sect.get(key);
        }
        return "";
    }

    public String get(String key) {
        if (iniDict.containsKey(key) && iniDict.get(key) instanceof String)
            return (String) iniDict.get(key);
        return "";
    }

    public void put(String key, String value) {
        // Stored at top level, replacing a section of the same name if one exists.
        iniDict.put(key, value);
    }

    public void put(String section, String key, String value) {
        Map<String, String> sect;
        // An existing name that holds a String is left as is and the value is dropped; a new name
        // creates the section.
        if (iniDict.containsKey(section)) {
            if (iniDict.get(section) instanceof Map) {
                sect = (Map) iniDict.get(section);
                sect.put(key, value);
            }
        } else {
            sect = new HashMap<>();
            sect.put(key, value);
            iniDict.put(section, sect);
        }
    }

    public void store() throws IOException {
        // Overwrites the file in the constructor's charset with "\n" line ends, writing each
        // section header followed by its key=value lines, and plain keys as key=value.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
             OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, charset)) {
            for (Map.Entry<String, Object> entry : iniDict.entrySet()) {
                if (entry.getValue() instanceof Map) {
                    outputStreamWriter.write("[" + entry.getKey() + "]\n");
                    @SuppressWarnings("unchecked")
                    Map<String, String> section = (Map) entry.getValue();
                    for (Map.Entry<String, String> sectEntry : section.entrySet())
                        outputStreamWriter.write(sectEntry.getKey() + "=" + sectEntry.getValue() + "\n");
                } else if (entry.getValue() instanceof String)
                    outputStreamWriter.write(entry.getKey() + "=" + entry.getValue() + "\n");
            }
        }
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(bos, charset);
        for (Map.Entry<String, Object> entry : iniDict.entrySet()) {
            if (entry.getValue() instanceof Map) {
                outputStreamWriter.write("[" + entry.getKey() + "]\n");
                @SuppressWarnings("unchecked")
                Map<String, String> section = (Map) entry.getValue();
                for (Map.Entry<String, String> sectEntry : section.entrySet())
                    outputStreamWriter.write(sectEntry.getKey() + "=" + sectEntry.getValue() + "\n");
            } else if (entry.getValue() instanceof String)
                outputStreamWriter.write(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        // Closing the writer flushes its encoder buffer into bos; reading bos before that could
        // miss the last characters.
        outputStreamWriter.close();
        bos.close();
        return bos.toByteArray();
    }
}
