/*
 * Parses INI-style text into one map where plain keys hold String values and section names hold
 * nested key-to-value maps, then offers lookups, edits and a write-back. The constructor trims
 * each line and opens a section on a bracketed line. It stores each key=value pair at top level
 * before the first header, or in the current section after it. Plain keys and sections share that
 * map, so a key and a section of the same name replace each other. store writes to the file given
 * to the File constructor and drops every line that had no '='.
 */
package com.welvono.consultant.tools;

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
    /**
     * Set only by the File constructor; store writes here, so it needs that constructor.
     */
    private File file;
    private final Charset charset;
    /**
     * Each value is either a String (a key outside any section) or a Map<String, String> (a
     * section).
     */
    private final Map<String, Object> iniDict = new HashMap<>();

    @SuppressWarnings("unchecked")
    public Ini(String data, Charset charset){
        this.charset = charset;
        String fileString = data;
        // Dropping carriage returns lets CRLF input split on "\n" the same way as LF input.
        fileString =fileString.replaceAll("\r", "");
        String[] rows = fileString.split("\n");
        Map<String, String> section = null;
        String sectionName = null;
        String key = null;
        for(String s : rows){
            if(s.length() == 0) continue;
            // Strips only spaces, not tabs, from both ends, so "  [db] " becomes "[db]".
            while(s.charAt(s.length() - 1) == ' '){s = s.length() > 1 ? s.substring(0, s.length() - 1) : ""; if(s.length() == 0) break;}
            while(s.length() > 0 && s.charAt(0) == ' '){s = s.length() > 1 ? s.substring(1) : ""; if(s.length() == 0) break;}
            if(s.length() > 0) {
                if (s.charAt(0) == '[' && s.charAt(s.length() - 1) == ']') {
                    // The section is saved only when the next header is reached. A repeated header
                    // starts a fresh map that replaces the earlier one, so "[a]", "x=1", "[a]",
                    // "y=2" leaves section a holding only y.
                    if (section != null) {
                        iniDict.put(sectionName, section);
                    }
                    section = new HashMap<>();
                    // Every bracket is removed, not just the outer pair, so "[a[b]]" names section
                    // "ab".
                    sectionName = s.replaceAll("\\[", "").replaceAll("]", "");
                    continue;
                }

                // Splits on every '=' and rejoins the rest, so "a=b=c" gives key "a" and value
                // "b=c". "a=" splits to key "a" and an empty part, so the value is empty.
                String[] entry = s.split("=", -1);
                StringBuilder value;
                // A line with no '=' is skipped and never stored.
                if (entry.length > 1 || s.contains("=")) {
                    key = entry[0];
                    // A line like "=x" leaves the key empty, and it is stored under "".
                    if (key.length() > 0) {
                        while (key.charAt(key.length() - 1) == ' ') {
                            key = key.length() > 1 ? key.substring(0, key.length() - 1) : "";
                            if (key.length() == 0) break;
                        }

                        while (key.charAt(0) == ' ') {
                            key = key.length() > 1 ? key.substring(1) : "";
                            if (key.length() == 0) break;
                        }
                    }

                    // With "a= b=c", entry is ["a", " b", "c"], which rejoins to " b=c" and then
                    // trims to "b=c".
                    if (entry.length > 1) {
                        value = new StringBuilder(entry[1]);
                        for (int i = 2; i < entry.length; i++)
                            value.append("=").append(entry[i]);
                    } else value = new StringBuilder();
                } else continue;

                if (value.length() > 0) {
                    while (value.charAt(value.length() - 1) == ' ') {
                        value = new StringBuilder(value.length() > 1 ? value.substring(0, value.length() - 1) : "");
                        if (value.length() == 0) break;
                    }
                    while (value.charAt(0) == ' ') {
                        value = new StringBuilder(value.length() > 1 ? value.substring(1) : "");
                        if (value.length() == 0) break;
                    }
                }
            // A later duplicate key in the same scope overwrites the earlier value.
            if (section == null) iniDict.put(key, value.toString());
            else section.put(key, value.toString());
        }
        }
        // The last section has no following header, so it is saved here.
        if (section != null) {
            iniDict.put(sectionName, section);
        }
    }

    public Ini(File file, Charset charset) throws IOException {
        // The whole file is read into memory with the same charset that store later writes with.
        this(FileUtils.readFileToString(file, charset), charset);
        this.file = file;
    }

    @SuppressWarnings("unchecked")
    public boolean keyExist(String section, String key){
        if(!iniDict.containsKey(section)) return false;
        // The name may belong to a plain key rather than a section, so both cases report no key.
        if(!(iniDict.get(section) instanceof Map)) return false;
        Map<String, String> sect = (Map<String, String>)iniDict.get(section);
        return sect.containsKey(key);
    }

    public boolean keyExist(String key){
        if(!iniDict.containsKey(key)) return false;
        return iniDict.get(key) instanceof String;
    }

    public boolean sectionExist(String section){
        if(!iniDict.containsKey(section)) return false;
        return iniDict.get(section) instanceof Map;
    }

    /**
     * Returns every top-level name, plain keys as well as sections, in hash-map order.
     */
    public String[] getSections(){
       String[] sections = new String[iniDict.keySet().size()];
       sections = iniDict.keySet().toArray(sections);
       return sections;
    }

    /**
     * Removes whichever entry has this name, a plain key or a whole section.
     */
    public void remove(String section){
        iniDict.remove(section);
    }

    @SuppressWarnings("unchecked")
    public void remove(String section, String key){
        // A null section means the key lives at top level.
        if(section == null) iniDict.remove(key);
        else {
            if (!iniDict.containsKey(section)) return;
            if (!(iniDict.get(section) instanceof Map)) return;
            Map<String, String> sect = (Map<String, String>) iniDict.get(section);
            sect.remove(key);
        }
    }

    /**
     * Collects only the names whose value is a String, leaving out sections.
     */
    public String[] getKeys(){
        List<String> keysList = new ArrayList<>();
        for(Map.Entry<String, Object> entry : iniDict.entrySet())
            if(entry.getValue() instanceof String) keysList.add(entry.getKey());
        String[] keys = keysList.toArray(new String[0]);
        return keys;
    }

    @SuppressWarnings("unchecked")
    public String[] getKeys(String section){
        if(!iniDict.containsKey(section)) return new String[]{};
        if(!(iniDict.get(section) instanceof Map)) return new String[]{};
        Map<String, String> sect = (Map<String, String>)iniDict.get(section);
        String[] sections = new String[sect.keySet().size()];
        sections = sect.keySet().toArray(sections);
        return sections;
    }

    /**
     * A missing section, a missing key and an empty value all return "", so use keyExist to tell
     * them apart.
     */
    @SuppressWarnings("unchecked")
    public String get(String section, String key){
        if(!iniDict.containsKey(section)) return "";
        if(!(iniDict.get(section) instanceof Map)) return "";
        Map<String, String> sect = (Map<String, String>)iniDict.get(section);
        if(sect.containsKey(key)) return sect.get(key);
        return "";
    }

    public String get(String key){
        if(!iniDict.containsKey(key)) return "";
        if(!(iniDict.get(key) instanceof String)) return "";
        return (String)iniDict.get(key);
    }

    /**
     * Replaces a section of the same name with this plain value.
     */
    public void put(String key, String value){
        iniDict.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public void put(String section, String key, String value){
        // If the name holds a plain value, the call changes nothing.
        if (iniDict.containsKey(section)) {
            if(iniDict.get(section) instanceof Map) {
                Map<String, String> sect = (Map<String, String>) iniDict.get(section);
                sect.put(key, value);
            }
        }
        else {
            Map<String, String> sect = new HashMap<>();
            sect.put(key, value);
            iniDict.put(section, sect);
        }
    }

    @SuppressWarnings("unchecked")
    public void store() throws IOException {
        // Truncates the file and rewrites it fully from the map.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
             OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, charset)) {
        // Output follows hash-map order, not the input order.
        for(Map.Entry<String, Object> entry : iniDict.entrySet()) {
            if(entry.getValue() instanceof Map){
                outputStreamWriter.write("[" + entry.getKey() + "]\n");
                Map<String, String> section = (Map<String, String>)entry.getValue();
                for(Map.Entry<String, String> sectEntry : section.entrySet())
                    outputStreamWriter.write(sectEntry.getKey() + "=" + sectEntry.getValue() + "\n");
            }
            else if(entry.getValue() instanceof String)
                outputStreamWriter.write(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        }
    }
}
