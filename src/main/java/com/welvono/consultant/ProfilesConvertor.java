/*
 * Converts a folder of per-expert subfolders plus one server ini into login profiles. main reads
 * the connection settings once. Then, for each subfolder with a DATA.xml, it reads the expert's
 * fields, attaches them to a Server built from those settings, and writes users/<login>.json
 * holding the login, a password hash and a one-element servers array. LogController re-hashes the
 * typed password with passwordHash and compares strings, so both sides depend on its parameters
 * staying fixed.
 */
package com.welvono.consultant;

import com.welvono.consultant.objects.Expert;
import com.welvono.consultant.objects.Server;
import com.welvono.consultant.tools.Ini;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.Objects;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ProfilesConvertor {

    /**
     * Expects args[0], the folder of expert subfolders, and args[1], the server ini path; users is
     * resolved against the working directory, where LogController also looks for it.
     */
    public static void main(String[] args) {
        String expertOrDevicesDirPath = args[0];
        String iniFilePath = args[1];

        File usersDir = new File("users");
        if (!usersDir.exists())
            if (!usersDir.mkdir())
                return;

        try {
            // The ini is decoded as windows-1251, and every setting used below comes from its
            // START section.
            Ini serverIni = new Ini(FileUtils.readFileToString(new File(iniFilePath), "windows-1251"), Charset.forName("windows-1251"));
            String ip = serverIni.get("START", "ServerIP");
            // Parsing to int and back normalises the text, e.g. a ServerPort of 08080 is stored as
            // "8080".
            int port = Integer.parseInt(serverIni.get("START", "ServerPort"));
            // The id is the literal prefix serverId followed by the ServerIP text, so every expert
            // converted against the same ini shares one server id.
            String serverId = "serverId" + serverIni.get("START", "ServerIP");
            int serverType = Integer.parseInt(serverIni.get("START", "ServerType"));

            File guidsDir = new File(expertOrDevicesDirPath);
            if (guidsDir.isDirectory()) {
                for (File f : Objects.requireNonNull(guidsDir.listFiles())) {
                    if (f.isDirectory()) {
                        // Each subfolder's name becomes the expert id; subfolders without a
                        // DATA.xml are passed over.
                        String expertId = f.getName();

                        File xml = new File(f.getAbsolutePath() + File.separatorChar + "DATA.xml");
                        if (xml.exists()) {
                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            dbf.setExpandEntityReferences(false);
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            Document doc = db.parse(xml);

                            // Each value is the text of the first child of the first element with
                            // that tag; an element with no child keeps the default, an empty
                            // string or role 0.
                            String loginName = "";
                            if (doc.getDocumentElement().getElementsByTagName("Name").item(0).getFirstChild() != null)
                                loginName = doc.getDocumentElement().getElementsByTagName("Name").item(0).getFirstChild().getNodeValue();

                            // Only leading spaces are removed, e.g. "  Petrov" becomes "Petrov";
                            // the result is the login, the JSON expert value and the file name.
                            while (loginName.charAt(0) == ' ') {
                                loginName = loginName.substring(1);
                            }

                            // The stored login password is the hash of the first three characters
                            // of the trimmed name, e.g. "Petrov" gives passwordHash of "Pet"; a
                            // name shorter than three characters throws
                            // StringIndexOutOfBoundsException, which none of the catches here
                            // handle.
                            String loginPass = passwordHash(loginName.substring(0, 3).toCharArray());
                            String serverPass = "";
                            if (doc.getDocumentElement().getElementsByTagName("Password").item(0).getFirstChild() != null) {
                                serverPass = doc.getDocumentElement().getElementsByTagName("Password").item(0).getFirstChild().getNodeValue();
                            }
                            String zone = "";

                            if (doc.getDocumentElement().getElementsByTagName("Zone").item(0).getFirstChild() != null)
                                zone = doc.getDocumentElement().getElementsByTagName("Zone").item(0).getFirstChild().getNodeValue();
                            String phone = "";
                            if (doc.getDocumentElement().getElementsByTagName("PhoneNumber").item(0).getFirstChild() != null)
                                phone = doc.getDocumentElement().getElementsByTagName("PhoneNumber").item(0).getFirstChild().getNodeValue();
                            String desc = "";
                            // TextDescription alone is read inside its own try, so a missing
                            // element leaves the description empty instead of ending the run.
                            try {
                                if (doc.getDocumentElement().getElementsByTagName("TextDescription").item(0).getFirstChild() != null)
                                    desc = doc.getDocumentElement().getElementsByTagName("TextDescription").item(0).getFirstChild().getNodeValue();
                            } catch (Exception ignored) {}
                            int role = 0;
                            if (doc.getDocumentElement().getElementsByTagName("Role").item(0).getFirstChild() != null)
                                role = Integer.parseInt(doc.getDocumentElement().getElementsByTagName("Role").item(0).getFirstChild().getNodeValue());

                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("expert", loginName);
                            jsonObject.put("password", loginPass);
                            JSONArray servers = new JSONArray();

                            jsonObject.put("servers", servers);
                            Server server = new Server();
                            server.setName(ip);
                            server.setIp(ip);
                            server.setServerId(serverId);
                            // The ini type is mapped as 2 minus its value: ServerType 1 gives 1
                            // and ServerType 2 gives 0.
                            server.setType(2 - serverType);
                            server.setPort(String.valueOf(port));
                            server.setActive(1);
                            server.setItemsDataPort("");
                            // The expert's account on this server, chosen, as ClientWorker connects with it.
                            Expert expert = new Expert();
                            expert.setId(expertId);
                            expert.setLogin(loginName);
                            expert.setPassword(serverPass);
                            expert.setZone(zone);
                            expert.setDescription(desc);
                            expert.setPhoneNumber(phone);
                            expert.setExpertRole(role);
                            server.getExperts().add(expert);
                            server.setSelectedExpert(expert);

                            ObjectMapper mapper = new ObjectMapper();
                            // The Server is serialised by Jackson and re-parsed into a JSONObject
                            // so it nests in servers as an object rather than as a quoted string.
                            JSONObject serverJson = new JSONObject(mapper.writeValueAsString(server));
                            servers.put(serverJson);

                            // Experts whose trimmed names are equal write the same file, and the
                            // one processed last replaces the others.
                            File profileFile = new File("users/" + loginName + ".json");

                            try {
                                FileUtils.writeByteArrayToFile(profileFile, jsonObject.toString().getBytes(StandardCharsets.UTF_8));
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (IOException | ParserConfigurationException | SAXException | NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
        }
    }

    private static final byte[] salt = "newpasswordsaltforsecurityimitationinexpert".getBytes(StandardCharsets.UTF_8);

    public static String passwordHash(char[] pass) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // 65536 iterations with a 128-bit key give 16 bytes, which Arrays.toString renders as
        // signed decimals like "[b0, b1, ..., b15]"; callers compare this text, not the bytes.
        KeySpec spec = new PBEKeySpec(pass, salt, 65536, 128);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] hash = factory.generateSecret(spec).getEncoded();
        return Arrays.toString(hash);
    }
}
