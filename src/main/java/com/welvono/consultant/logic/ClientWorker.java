/*
 * Drives a consultant client's conversation with a remote server over sockets: a long-lived
 * control connection receives measurement notifications and carries logout and finish commands,
 * while each data operation opens its own short-lived connection on the items port. connect() runs
 * the login handshake on the control socket, which also learns that items port and, for billing
 * servers, checks the account. Every later method that calls connectSocket depends on that port
 * being set, so connect() must come first. Fetched studies are downloaded, decoded and unpacked
 * into Measurement objects, and finished studies or diagnoses are optionally signed, packed and
 * uploaded. Payloads pass through one password-keyed byte-wise add/subtract transform, mostly
 * keyed by the selected expert's password.
 */
package com.welvono.consultant.logic;

import com.welvono.common.model.objects.DecisionObject;
import com.welvono.common.signature.Signature;
import com.welvono.consultant.callbacks.UICallback;
import com.welvono.consultant.exceptions.ClentWorkerException;
import com.welvono.consultant.network.SocketClient;
import com.welvono.consultant.network.exceptions.DataParseException;
import com.welvono.consultant.network.exceptions.ServerException;
import com.welvono.consultant.objects.Measurement;
import com.welvono.consultant.objects.Server;
import com.welvono.consultant.tools.Ini;
import com.lanvetro.esnprinter.ECGPrinter.data.OleDate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Worker class that interacts with the server application
 * through socket connections.
 */
public class ClientWorker {
    private static final Logger logger = LoggerFactory.getLogger(ClientWorker.class);
    /**
     * Control connection opened by connect(); it carries notifications, acknowledgements, finish
     * commands and the logout message, while bulk transfers use separate SocketClient instances on
     * the items port.
     */
    private final SocketClient socket = new SocketClient();
    private final Server server;
    /**
     * Set only after connectToServer returns without throwing, and cleared at the start of
     * disconnect(); processTheMessage checks it before touching the socket.
     */
    private boolean connected = false;
    /**
     * Chunk size of 1 MiB (1048576 bytes) used by getMeasurementData when reading a measurement
     * body, so a large payload is read in several buffers and copied into one array.
     */
    private final int dataPortion = 1024 * 1024;
    /**
     * Chunk size of 1024 bytes for uploads in sendToServerCommand32; it also sets the progress
     * dialog's step count.
     */
    private final int writePortion = 1024;
    /**
     * Used to sign report and diagnosis content and to supply the encoded certificate written next
     * to each signature.
     */
    private final Signature signature;

    public ClientWorker(Server server, Signature signature) {
        this.server = server;
        this.signature = signature;
    }

    public Server getServer() {
        return server;
    }

    /**
     * The flag is cleared before any socket work, so processTheMessage stops reading even if the
     * logout write or the close fails.
     */
    public void disconnect() {
        connected = false;
        if (!socket.isClosed()) {
            // The logout message is sent only while the control socket is open; after the write
            // the thread pauses 500 ms before disconnect closes the socket, and an interrupt only
            // shortens that pause.
            socket.write(Server.MES_LOGOUT);
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
            socket.disconnect();
        }
    }

    /**
     * Runs the full login on the control socket; connected becomes true only if the handshake
     * throws nothing, so a failed login leaves the worker unconnected.
     */
    public void connect() throws ServerException, ConnectException {
        connectToServer(socket, server.getIp(), server.getPort());
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Метод клиентского подключения.
     * <p>
     * Сценарий подключения:
     * <p>
     * 1. Клиент ожидает от сервера номер версии протокола. В текущей версии
     * она - 1.
     * <p>
     * 2. В случае если номер версии протокола не совпадает, выбрасывается
     * ServerException.
     * <p>
     * 3. Если версия протокола совпала, клиент отсылает длину идентификатора
     * эксперта, а затем сам идентификатор в виде массива байт. Кроме того
     * клиент отсылает securityDescriptor, если заданы логин и пароль. Клиент
     * ожидает от сервера код 1: успешный вход.
     * <p>
     * 4. Клиент отсылает сообщение AWAIT MODE - код 3. Изменение состояния.
     * <p>
     * 5. Клиент ожидает от сервера код 1.
     *
     * @param socket  Сокет, который необходимо подключить.
     * @param address Ip адрес контрольного сервера.
     * @param port    Порт контрольного сервера.
     * @throws ServerException Ошибка сервера
     */
    private void connectSocket(SocketClient socket, String address, String port)
            throws ServerException, ConnectException {
        System.out.println("ClientWorker: socket connection(" + socket + ", " + address + ", " + port + ")");
        socket.connect(address, Integer.parseInt(port), SocketClient.PLANE_CONNECTION);
        int message = socket.read();
        if (message != 1)
            throw new ServerException("! This version of network protocol isn't supported !");

        // The expert id is sent as an int length followed by its bytes in the platform default
        // charset.
        byte[] idInBytes = server.getSelectedExpert().getId().getBytes();
        socket.write(idInBytes.length);
        socket.write(idInBytes);

        // The descriptor is the login transformed by the password; it is null when either login or
        // password is empty, and then neither a length nor any bytes are written.
        byte[] securityDescriptor = securityDescriptor(server.getSelectedExpert().getLogin(),
                server.getSelectedExpert().getPassword());
        if (securityDescriptor != null) {
            socket.write(securityDescriptor.length);
            socket.write(securityDescriptor);
        }

        // Two acknowledgements are required, one after the credentials and one after LOGIN_CLIENT;
        // any value other than 1 makes checkMessage throw ServerException.
        message = socket.read();
        checkMessage(message);

        socket.write(Server.LOGIN_CLIENT);

        message = socket.read();
        checkMessage(message);
        logger.info("Successfully connected to " + address + " " + port + " with message from server " + message);
        System.out.println("ClientWorker: socket connected(" + socket + ", " + address + ", " + port + ")");
    }

    /**
     * Runs the same handshake as connectSocket, but only for the control socket; after the second
     * acknowledgement it also receives an encrypted database info block and the items port, and
     * for billing servers (type 1) it runs an extra account check over an items connection.
     */
    private void connectToServer(SocketClient socket, String address, String port)
            throws ServerException {
        System.out.println("ClientWorker: socket connection(" + socket + ", " + address + ", " + port + ")");
        socket.connect(address, Integer.parseInt(port), SocketClient.PLANE_CONNECTION);
        int message = socket.read();
        if (message != 1)
            throw new ServerException("! This version of network protocol isn't supported !");

        byte[] idInBytes = server.getSelectedExpert().getId().getBytes();
        socket.write(idInBytes.length);
        socket.write(idInBytes);

        byte[] securityDescriptor = securityDescriptor(server.getSelectedExpert().getLogin(),
                server.getSelectedExpert().getPassword());
        if (securityDescriptor != null) {
            socket.write(securityDescriptor.length);
            socket.write(securityDescriptor);
        }

        message = socket.read();
        checkMessage(message);

        socket.write(Server.LOGIN_CLIENT);

        message = socket.read();
        checkMessage(message);

        // The server sends an int length, then that many bytes, which are decrypted with the
        // expert password; the result is only printed and is not kept.
        int dataBaseInfoSize = socket.read();
        byte[] xmlFile = decryptData(server.getSelectedExpert().getPassword(), socket.read(new byte[dataBaseInfoSize]));
        System.out.println(new String(xmlFile, StandardCharsets.UTF_8));
        // The next int is the items port, stored as a string on the shared Server object;
        // connectSocket reads it back for every later data transfer, which is why connect() must
        // precede them.
        server.setItemsDataPort(String.valueOf(socket.read()));
        // The billing check builds a ROOT document with Number, Password and GUID, sends it
        // encrypted under command 19 and validates the decrypted reply. Only ServerException
        // escapes; XML, digest and I/O failures are logged and the login continues.
        if (server.getType() == 1) {
            System.out.println("ClientWorker: server billing type(" + socket + ", " + address + ", " + port + ")");
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // no external entities or DTDs in server responses
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc;
                doc = db.newDocument();
                Element element, root = doc.createElement("ROOT");
                element = doc.createElement("Number");
                element.setTextContent(server.getBillingLogin());
                root.appendChild(element);
                // The Password element holds the uppercase hex MD5 of the billing password encoded
                // as windows-1251, so the 16 digest bytes become 32 hex characters.
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(server.getBillingPass().getBytes("windows-1251"));
                element = doc.createElement("Password");
                String s = printHex(md.digest());
                element.setTextContent(s);
                root.appendChild(element);
                element = doc.createElement("GUID");
                element.setTextContent(server.getSelectedExpert().getId());
                root.appendChild(element);
                doc.appendChild(root);
                StringWriter sw = new StringWriter();
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer transformer = tf.newTransformer();
                // The document is serialised to a StringWriter, so the declaration names
                // windows-1251 while the text is encoded to that charset only by the getBytes call
                // below.
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
                transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                transformer.setOutputProperty(OutputKeys.ENCODING, "windows-1251");
                transformer.transform(new DOMSource(doc), new StreamResult(sw));
                SocketClient itemsSocket = new SocketClient();
                // The items socket uses the port read just above, so this nested login runs on the
                // second port while the control socket stays open.
                connectSocket(itemsSocket, server.getIp(), server.getItemsDataPort());
                itemsSocket.write(19);
                byte[] data = encryptData(server.getSelectedExpert().getPassword(),
                        sw.toString().getBytes("windows-1251"));
                itemsSocket.write(data.length);
                itemsSocket.write(data);

                // A positive reply is the byte length of the answer, which is decrypted with the
                // billing password instead of the expert password. A reply of zero or less skips
                // every check below.
                message = itemsSocket.read();
                if (message > 0) {
                    xmlFile = decryptData(server.getBillingPass(), itemsSocket.read(new byte[message]));
                    itemsSocket.disconnect();

                    doc = db.parse(new ByteArrayInputStream(xmlFile));
                    // site_users_id and active must both parse to a positive integer. A missing
                    // element leaves the value at 0 and throws ServerException, with a message
                    // asking the user to register or to confirm registration on the site. Text
                    // that is not a number throws NumberFormatException, which is not caught here.
                    int suId = 0;
                    if (doc.getElementsByTagName("site_users_id") != null
                            && doc.getElementsByTagName("site_users_id").getLength() > 0
                            && doc.getElementsByTagName("site_users_id").item(0).getTextContent() != null)
                        suId = Integer.parseInt(doc.getElementsByTagName("site_users_id").item(0).getTextContent());
                    if (suId <= 0) {
                        throw new ServerException("Устройство не активировано. Зарегистрируйтесь на сайте.");
                    }
                    int suActive = 0;
                    if (doc.getElementsByTagName("active") != null
                            && doc.getElementsByTagName("active").getLength() > 0
                            && doc.getElementsByTagName("active").item(0).getTextContent() != null)
                        suActive = Integer.parseInt(doc.getElementsByTagName("active").item(0).getTextContent());
                    if (suActive <= 0) {
                        throw new ServerException("Пользователь не активен. Подтвердите регистрацию на сайте.");
                    }
                    // Name parts default to empty strings. The billing name is replaced only when
                    // the three parts together contain a non-space character, and it is stored as
                    // last name, first name and patronymic joined by single spaces.
                    String lastName = "";
                    String firstName = "";
                    String patronymic = "";
                    String login = "";
                    String pass = "";
                    if (doc.getElementsByTagName("Fam") != null
                            && doc.getElementsByTagName("Fam").getLength() > 0
                            && doc.getElementsByTagName("Fam").item(0).getTextContent() != null)
                        lastName = doc.getElementsByTagName("Fam").item(0).getTextContent();
                    if (doc.getElementsByTagName("Name") != null
                            && doc.getElementsByTagName("Name").getLength() > 0
                            && doc.getElementsByTagName("Name").item(0).getTextContent() != null)
                        firstName = doc.getElementsByTagName("Name").item(0).getTextContent();
                    if (doc.getElementsByTagName("PName") != null
                            && doc.getElementsByTagName("PName").getLength() > 0
                            && doc.getElementsByTagName("PName").item(0).getTextContent() != null)
                        patronymic = doc.getElementsByTagName("PName").item(0).getTextContent();
                    if (doc.getElementsByTagName("SULogin") != null
                            && doc.getElementsByTagName("SULogin").getLength() > 0
                            && doc.getElementsByTagName("SULogin").item(0).getTextContent() != null)
                        login = doc.getElementsByTagName("SULogin").item(0).getTextContent();
                    if (doc.getElementsByTagName("SUPassword") != null
                            && doc.getElementsByTagName("SUPassword").getLength() > 0
                            && doc.getElementsByTagName("SUPassword").item(0).getTextContent() != null)
                        pass = doc.getElementsByTagName("SUPassword").item(0).getTextContent();
                    if (!(lastName + " " + firstName + " " + patronymic).replaceAll(" ", "").equals(""))
                        server.setBillingName(lastName + " " + firstName + " " + patronymic);
                    // The digest() call above reset the MessageDigest, so this update hashes only
                    // the expert password. The reply's SUPassword must match its hex
                    // case-insensitively and SULogin must equal the expert login exactly,
                    // otherwise login fails.
                    md.update(server.getSelectedExpert().getPassword().getBytes("windows-1251"));

                    if (!pass.equalsIgnoreCase(printHex(md.digest())) || !login.equals(server.getSelectedExpert().getLogin())) {
                        throw new ServerException("Неправильно введен логин или пароль");
                    }
                }
            } catch (ParserConfigurationException | NoSuchAlgorithmException | TransformerException | IOException | SAXException e) {
                logger.error(e.getMessage(), e);
            }
        }
        System.out.println("ClientWorker: socket connected(" + socket + ", " + address + ", " + port + ")");
    }

    /**
     * The protocol's only success code is 1; every other value, including 0 or a negative, becomes
     * a ServerException carrying that value.
     */
    private void checkMessage(int message) throws ServerException {
        if (message != 1)
            throw new ServerException("unknown message from server (" + message + ")");
    }

    /**
     * Lookup table mapping a 4-bit value 0..15 to its uppercase hex digit.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two characters, high nibble first. Example: byte -85 masks to 171 (0xAB);
     * 171 >>> 4 = 10 gives 'A' and 171 & 0x0F = 11 gives 'B', so the pair is "AB". An empty array
     * gives an empty string.
     */
    private String printHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte into 0..255 before the shift, so both table
            // indexes stay within 0..15.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Метод обработки команд с сервера. Проверка случая если нет обрабатываемых
     * данных.
     *
     * @throws ServerException Ошибка сервера
     */
    public Measurement processTheMessage() throws ServerException, ConnectException {
        // Returns null both when disconnected and when the message read is not one of the two
        // measurement notifications, so the result alone does not tell these cases apart.
        if (!connected) {
            return null;
        }
        // This read is given 2000, unlike the other reads; any value other than the two
        // measurement codes is consumed and dropped.
        int message = socket.read(2000);
        if (message != Server.MEASUREMENT_WITH_PRIORITY && message != Server.MEASUREMENT_SPECIFICALLY) {
            return null;
        }
        return processStudyWithPriorityMessage(message);
    }

    /**
     * Reads a measurement notification from the control socket in a fixed order: process id,
     * sender id length and encrypted bytes, object id, measurement id, an extra type int only for
     * MEASUREMENT_SPECIFICALLY, then process type and priority. It then fetches sender and patient
     * details over an items connection and acknowledges with MEASUREMENT_IS_ARRIVED followed by
     * the process id.
     */
    private Measurement processStudyWithPriorityMessage(int mesType) throws ServerException, ConnectException {
        int processId = socket.read();
        // A zero process id, a non-positive length, empty sender data or a zero object id ends
        // reading early and returns null, and no acknowledgement is sent.
        if (processId == 0) {
            return null;
        }
        int size = socket.read();
        if (size <= 0) {
            return null;
        }
        byte[] senderId = new byte[size];
        byte[] data = socket.read(senderId);
        if (data.length == 0) {
            return null;
        }
        senderId = decryptData(server.getSelectedExpert().getPassword(), data);
        int objectId = socket.read();
        if (objectId == 0) {
            return null;
        }
        // The next int goes to the Measurement constructor; getMeasurementList builds measurements
        // the same way from an ID element.
        Measurement measurement = new Measurement(socket.read());
        measurement.setIdInSession(processId);
        // The sender id bytes are decoded as windows-1251 after decryption.
        measurement.setSenderId(new String(senderId, Charset.forName("windows-1251")));
        measurement.setObjectId(objectId);
        // Priority notifications carry no type field and get type 0; only the specific-measurement
        // variant reads the type from the socket, so this branch controls how many ints are
        // consumed.
        if (mesType == Server.MEASUREMENT_WITH_PRIORITY) {
            measurement.setMeasurementType(0);
        } else if (mesType == Server.MEASUREMENT_SPECIFICALLY)
            measurement.setMeasurementType(socket.read());
        measurement.setProcessType(socket.read());
        measurement.setPriority(socket.read());

        // The items socket is closed in finally even if a detail request throws; a ServerException
        // from them propagates and the acknowledgement is not sent.
        SocketClient itemsSocket = new SocketClient();
        connectSocket(itemsSocket, server.getIp(), server.getItemsDataPort());

        try {
            getSenderInfo(measurement, itemsSocket);
            getMeasurementInfo(measurement, itemsSocket);
        } finally {
            itemsSocket.disconnect();
        }
        // Each acknowledgement write is guarded by a closed check; if the socket has closed, null
        // is returned even though the details were already fetched.
        if (socket.isClosed()) {
            return null;
        }
        socket.write(Server.MEASUREMENT_IS_ARRIVED);
        if (socket.isClosed()) {
            return null;
        }
        socket.write(processId);
        return measurement;
    }

    /**
     * Sender request on an items socket: the command, the encrypted sender id as a length plus
     * bytes, a trailing 0, then a reply that must be 1. The answer is five length-prefixed
     * encrypted strings (name, zone, description, phone, Skype), with an unencrypted role int
     * between phone and Skype.
     */
    private void getSenderInfo(Measurement measurement, SocketClient socket) throws ServerException {
        socket.write(Server.GET_SENDER_INFO);
        // The sender id is re-encoded as UTF-8. encryptData changes this array in place, so the
        // bytes written below are already encrypted even though the returned reference is not
        // stored.
        byte[] data = (measurement.getSenderId()).getBytes(StandardCharsets.UTF_8);
        encryptData(server.getSelectedExpert().getPassword(), data);
        socket.write(data.length);
        socket.write(data);
        socket.write(0);
        checkMessage(socket.read());

        // Each string is read as an int length, a buffer of that size, decryption and windows-1251
        // decoding; a zero length gives an empty string.
        data = new byte[socket.read()];
        data = decryptData(server.getSelectedExpert().getPassword(), socket.read(data));
        measurement.setSenderName(getStringFromBytes(data));
        data = new byte[socket.read()];
        data = decryptData(server.getSelectedExpert().getPassword(), socket.read(data));
        measurement.setSenderZone(getStringFromBytes(data));
        data = new byte[socket.read()];
        data = decryptData(server.getSelectedExpert().getPassword(), socket.read(data));
        measurement.setSenderDescription(getStringFromBytes(data));
        data = new byte[socket.read()];
        data = decryptData(server.getSelectedExpert().getPassword(), socket.read(data));
        measurement.setSenderPhone(getStringFromBytes(data));
        measurement.setSenderRole(socket.read());
        data = new byte[socket.read()];
        data = decryptData(server.getSelectedExpert().getPassword(), socket.read(data));
        measurement.setSenderSkype(getStringFromBytes(data));
    }

    /**
     * Перенаправление иссследования на другого эксперта
     */
    public void redirect(Measurement measurement, String expertId) {
        // A redirect is a finish command with result code -5 whose data is the target expert id as
        // ASCII bytes, which finished() encrypts.
        finished(measurement.getIdInSession(), -5, expertId.getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * An empty array returns "" without decoding; if windows-1251 is unavailable the error is
     * logged and "" is returned as well.
     */
    private String getStringFromBytes(byte[] data) {
        if (data.length == 0)
            return "";
        String res = "";
        try {
            res = new String(data, "windows-1251");
        } catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage(), e);
        }
        return res;
    }

    /**
     * Sends GET_MEASUREMENT_INFO and the measurement id, then reads one encrypted string of the
     * form name,timestamp.
     */
    private void getMeasurementInfo(Measurement measurement, SocketClient socket) throws ServerException {
        socket.write(Server.GET_MEASUREMENT_INFO);
        socket.write(measurement.getId());
        byte[] data = new byte[socket.read()];
        data = decryptData(server.getSelectedExpert().getPassword(), socket.read(data));
        String nameAndDate = getStringFromBytes(data);
        // split always yields at least one element, so the first part becomes the patient name. A
        // second part is parsed with pattern ddMMyyHHmmss (day, month, two-digit year, hour,
        // minute, second); a parse failure is logged and leaves the date unset, and text after a
        // second comma is ignored.
        String[] nameAndDateArray = nameAndDate.split(",");
        if (nameAndDateArray.length > 0) {
            measurement.setPatientName(nameAndDateArray[0]);
            if (nameAndDateArray.length > 1) {
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
                try {
                    measurement.setRegistrationDate(sdf.parse(nameAndDateArray[1]));
                } catch (ParseException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        } else {
            measurement.setPatientName(nameAndDate);
        }
    }

    /**
     * Downloads the raw packed body of one measurement: it sends MES_GET_OBJECT_MEASUREMENT_1 with
     * the path objectId/Measurements/measurementId encrypted, reads the body's int length, then
     * reads the body in chunks.
     */
    private byte[] getMeasurementData(Measurement measurement) throws ServerException, ConnectException {
        SocketClient itemsSocket = new SocketClient();
        connectSocket(itemsSocket, server.getIp(), server.getItemsDataPort());

        itemsSocket.write(Server.MES_GET_OBJECT_MEASUREMENT_1);
        byte[] objMeasId = encryptData(server.getSelectedExpert().getPassword(),
                (measurement.getObjectId() + "/Measurements/" + measurement.getId()).getBytes());
        itemsSocket.write(objMeasId.length);
        itemsSocket.write(objMeasId);

        int message = itemsSocket.read();
        byte[] data = new byte[message];
        // Reads at most dataPortion bytes per pass and copies each pass into place. Example: a
        // 2621440-byte body (2.5 MiB) is read as 1048576, 1048576 and 524288 bytes at offsets 0,
        // 1048576 and 2097152.
        for (int summarySize = 0; summarySize < data.length; summarySize += +dataPortion) {
            int portion = Math.min(data.length - summarySize, dataPortion);
            byte[] tmpData = new byte[portion];
            itemsSocket.read(tmpData);
            System.arraycopy(tmpData, 0, data, summarySize, portion);
        }

        // Decryption works in place on data, so the returned array is the decoded body.
        decryptData(server.getSelectedExpert().getPassword(), data);
        itemsSocket.disconnect();
        return data;
    }

    /**
     * Метод получения данных исследования BpLab с удаленного сервера.
     *
     * @param measurement Объект-измерение для которого необходимо получить данные с
     *                    сервера.
     * @param holterPath  Путь, передаваемый при распаковке измерения
     * @throws ServerException Ошибка сервера
     * @throws DataParseException Не удалось распаковать данные измерения
     */
    public Measurement getBpLabMeasurementEcgData(Measurement measurement, String holterPath)
            throws ServerException, ConnectException, DataParseException {
        // The body is unpacked by ZipWorker with holterPath. An IOException there is logged and
        // reported as DataParseException, while network errors from the download propagate
        // unchanged.
        byte[] data = getMeasurementData(measurement);
        try {
            ZipWorker.unpackBpLabMeasurement(data, measurement, holterPath);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new DataParseException("! Can't unpack measurement !");
        }
        return measurement;
    }

    /**
     * Метод получения данных сигнала ЭКГ холтеровского исследования с удаленного
     * сервера.
     *
     * @param measurement Объект-измерение для которого необходимо получить данные с
     *                    сервера.
     * @param holterPath  Путь к исполняемому файлу HView.exe
     * @throws ServerException Ошибка сервера
     * @throws DataParseException Не удалось распаковать данные измерения
     */
    public Measurement getHolterMeasurementEcgData(Measurement measurement, String holterPath)
            throws ServerException, ConnectException, DataParseException {
        // If a matching study is already unpacked under the HView directory, its study directory
        // has been set and no download happens.
        if (checkHolterStudyExist(measurement, holterPath))
            return measurement;

        byte[] data = getMeasurementData(measurement);
        try {
            ZipWorker.unpackHolterMeasurement(data, measurement, holterPath);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new DataParseException("! Can't unpack measurement !");
        }
        return measurement;
    }

    /**
     * Looks for a local copy of the study under holterPath/hol. A subdirectory matches when its
     * Pacient.dta INI (windows-1251) has a DB section whose MeasurementID equals the measurement
     * id (empty counts as 0), and its data.xml has a first Type element equal to the measurement
     * type. A missing holterPath or an uncreatable hol directory throws DataParseException; an
     * IOException while reading an INI returns false.
     */
    private boolean checkHolterStudyExist(Measurement measurement, String holterPath) throws DataParseException {

        File hview = new File(holterPath);
        if (hview.exists()) {
            // hol is created on first use, so a fresh installation reports no existing study
            // instead of failing.
            File holDir = new File(hview.getAbsolutePath() + "/hol");
            if (!holDir.exists()) {
                if (!holDir.mkdir())
                    throw new DataParseException("! Cant create hol directory by the path: " + holDir.getAbsolutePath() + " !");
            } else {
                if (holDir.isDirectory() && holDir.listFiles() != null)
                    for (File f : Objects.requireNonNull(holDir.listFiles())) {
                        if (f.isDirectory()) {
                            File patIni = new File(f.getAbsolutePath() + "/Pacient.dta");
                            if (patIni.exists()) {
                                try {
                                    Ini ini = new Ini(patIni, Charset.forName("windows-1251"));
                                    if (ini.sectionExist("DB"))
                                        if (Integer.parseInt(ini.get("DB", "MeasurementID").isEmpty() ?
                                                "0" : ini.get("DB", "MeasurementID")) == measurement.getId()) {
                                            File dataXml = new File(f.getAbsolutePath() + "/data.xml");
                                            if (dataXml.exists()) {
                                                try {
                                                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                                    // no external entities or DTDs
                                                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                                    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                                                    DocumentBuilder db = dbf.newDocumentBuilder();
                                                    // An unreadable or malformed data.xml throws
                                                    // DataParseException and stops the scan. A
                                                    // non-numeric MeasurementID or Type throws
                                                    // NumberFormatException, which is not caught here.
                                                    Document doc = db.parse(new ByteArrayInputStream(FileUtils.readFileToByteArray(dataXml)));
                                                    if (doc.getElementsByTagName("Type").getLength() > 0)
                                                        if (Integer.parseInt(doc.getElementsByTagName("Type").item(0).getTextContent()) ==
                                                                measurement.getMeasurementType()) {
                                                            // The matching directory becomes the measurement's
                                                            // study directory, which the upload methods later
                                                            // use to find their files.
                                                            measurement.setStudyDir(f);
                                                            return true;
                                                        }
                                                } catch (SAXException | IOException | ParserConfigurationException e) {
                                                    logger.error(e.getMessage(), e);
                                                    throw new DataParseException("! Can't parse root data xml file !");
                                                }

                                                byte[] buffer = new byte[1024];
                                                ZipInputStream zin = new ZipInputStream(FileUtils.openInputStream(dataXml));
                                                ZipEntry entry = zin.getNextEntry();
                                                while (entry != null) {
                                                    String[] splitName = entry.getName().split("/");
                                                    if (splitName.length == 0) {
                                                        entry = zin.getNextEntry();
                                                        continue;
                                                    }
                                                    if (splitName[splitName.length - 1].equalsIgnoreCase("data.xml"))
                                                        if (splitName.length == 2) {
                                                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                                            for (int len = zin.read(buffer); len > 0; len = zin.read(buffer))
                                                                bos.write(buffer, 0, len);
                                                        }
                                                }
                                                zin.close();
                                            }
                                        }
                                } catch (IOException e) {
                                    logger.error(e.getMessage(), e);
                                    return false;
                                }
                            }
                        }
                    }
            }
        } else
            throw new DataParseException("! HView.exe not found by the path: " + holterPath + " !");

        return false;
    }

    /**
     * Fetches a decoded study: sends command 17, the measurement id and the process type on an
     * items socket, requires a 1 reply, then reads one length-prefixed encrypted archive and
     * unpacks it with the server id.
     */
    public Measurement getMeasurementEcgData(Measurement measurement)
            throws ServerException, ConnectException, DataParseException {

        SocketClient itemsSocket = new SocketClient();
        connectSocket(itemsSocket, server.getIp(), server.getItemsDataPort());

        itemsSocket.write(17);
        itemsSocket.write(measurement.getId());
        itemsSocket.write(measurement.getProcessType());
        int message = itemsSocket.read();
        // On a reply other than 1 the socket is closed first, and then checkMessage throws.
        if (message != 1)
            itemsSocket.disconnect();
        checkMessage(message);

        byte[] data = new byte[itemsSocket.read()];
        data = decryptData(server.getSelectedExpert().getPassword(), itemsSocket.read(data));
        itemsSocket.disconnect();
        try {
            ZipWorker.unpackMeasurement(data, measurement, server.getServerId());
            // Billing servers (type 1) label the study's consultant with the billing name and
            // other servers use the expert login; a null study is left alone.
            if (server.getType() == 1) {
                if (measurement.getStudy() != null)
                    measurement.getStudy().setConsultant(server.getBillingName());
            } else {
                if (measurement.getStudy() != null)
                    measurement.getStudy().setConsultant(server.getSelectedExpert().getLogin());
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new DataParseException("! Can't unpack measurement !");
        }
        return measurement;
    }

    /**
     * Requests the server's measurement list as an encrypted XML query and builds one Measurement
     * per ItemN child of the first Items element. Parse and I/O errors are logged and whatever was
     * built so far is returned, so an empty list may also mean failure.
     */
    public List<Measurement> getMeasurementList() throws ServerException, ConnectException {
        List<Measurement> measurementList = new ArrayList<>();
        String request = createRequest("Measurements.List", 0, 0);
        SocketClient itemsSocket = new SocketClient();
        connectSocket(itemsSocket, server.getIp(), server.getItemsDataPort());

        // MES_PROCESS_REQUEST is followed by the encrypted request's length and bytes; a
        // non-positive reply size yields an empty list.
        itemsSocket.write(Server.MES_PROCESS_REQUEST);
        try {
            byte[] requestBytes = encryptData(server.getSelectedExpert().getPassword(),
                    request.getBytes("windows-1251"));
            itemsSocket.write(requestBytes.length);
            itemsSocket.write(requestBytes);
            int size = itemsSocket.read();
            if (size > 0) {
                byte[] receive = new byte[size];
                receive = decryptData(server.getSelectedExpert().getPassword(), itemsSocket.read(receive));
                String r = new String(receive, "windows-1251");
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // no external entities or DTDs in server responses
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc;
                doc = db.parse(new InputSource(new StringReader(r)));
                // Count gives the number of items to expect; items are matched by the names Item0
                // to Item(Count-1), and a child with any other name is ignored. Each pass rescans
                // all children, so the work grows with Count times the number of children.
                int count = Integer.parseInt(doc.getElementsByTagName("Count").item(0).getTextContent());
                for (int i = 0; i < count; i++) {
                    NodeList itemsList = doc.getElementsByTagName("Items");
                    if (itemsList.getLength() > 0)
                        itemsList = itemsList.item(0).getChildNodes();
                    for (int l = 0; l < itemsList.getLength(); l++) {
                        if (itemsList.item(l).getNodeName().equals("Item" + i)) {
                            Measurement m = null;
                            // The ID child is looked up first because it is needed to construct
                            // the Measurement; an item without an ID is skipped entirely.
                            for (int j = 0; j < itemsList.item(l).getChildNodes().getLength(); j++) {
                                if (itemsList.item(l).getChildNodes().item(j).getNodeName().equals("ID")) {
                                    m = new Measurement(Integer.parseInt(
                                            itemsList.item(l).getChildNodes().item(j).getTextContent()));
                                    break;
                                }
                            }
                            if (m != null) {
                                for (int j = 0; j < itemsList.item(l).getChildNodes().getLength(); j++) {
                                    String nodeName = itemsList.item(l).getChildNodes().item(j).getNodeName();
                                    String textContent = itemsList.item(l).getChildNodes().item(j).getTextContent();
                                    // Unlisted child names are ignored. Pacient_ID and HolterType
                                    // must be integers, otherwise parseInt throws
                                    // NumberFormatException, which this catch does not cover.
                                    switch (nodeName) {
                                        case "Source":
                                            m.setSenderName(textContent);
                                            break;
                                        case "Domains":
                                            m.setSenderZone(textContent);
                                            break;
                                        case "Pacient_ID":
                                            m.setObjectId(Integer.parseInt(textContent));
                                            break;
                                        case "HolterType":
                                            m.setMeasurementType(Integer.parseInt(textContent));
                                            break;
                                        case "FIO":
                                            m.setPatientName(textContent);
                                    }
                                }
                                measurementList.add(m);
                            }
                        }
                    }
                }
            }
        } catch (ParserConfigurationException | IOException | SAXException e) {
            logger.error(e.getMessage(), e);
        }
        return measurementList;
    }

    /**
     * Builds <ROOT><Type>type</Type><MeasurementID>id</MeasurementID><State>state</State></ROOT>
     * with an XML declaration naming windows-1251; for getMeasurementList the call gives Type
     * Measurements.List and 0 for both numbers. On a parser or transformer error the stack trace
     * is printed and an empty string is returned.
     */
    private String createRequest(String type, int id, int state) {
        String request = "";
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc;
            doc = db.newDocument();
            Element element, root = doc.createElement("ROOT");
            element = doc.createElement("Type");
            element.setTextContent(type);
            root.appendChild(element);
            element = doc.createElement("MeasurementID");
            element.setTextContent(String.valueOf(id));
            root.appendChild(element);
            element = doc.createElement("State");
            element.setTextContent(String.valueOf(state));
            root.appendChild(element);
            doc.appendChild(root);
            StringWriter sw = new StringWriter();
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.ENCODING, "windows-1251");
            transformer.transform(new DOMSource(doc), new StreamResult(sw));
            request = sw.toString();
        } catch (ParserConfigurationException | TransformerException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Mode values passed through to ZipWorker.packHolterMeasurement.
     */
    public final static int SEND_HOLTER_ONLY_REPORT = 0;
    public final static int SEND_HOLTER_FULL_STUDY = 1;

    /**
     * Holter upload: rewrites device.info in the study directory, optionally signs report.rtf and
     * ad.bpw, packs the study, then uploads it through sendToServerCommand32. Returns 1 on success
     * and 0 on failure or cancel; each progress dialog's cancel action sets exit[0], which is
     * checked between steps.
     */
    public int sentToServerHolterStudyFromConsultant(Measurement measurement, boolean signature, int mode, UICallback callback)
            throws ClentWorkerException {

        String expertName = getExpertName();
        File deviceInfo;
        try {
            // device.info is deleted and created fresh, so the [Info] section holds only this
            // upload's values. A failure to delete or create throws ClentWorkerException, while a
            // write error returns 0.
            deviceInfo = new File(measurement.getStudyDir().getAbsolutePath() + "/device.info");
            if (deviceInfo.exists())
                if (!deviceInfo.delete())
                    throw new ClentWorkerException("Невозможно удалить " + measurement.getStudyDir().getAbsolutePath() + "/device.info file!");

            if (!deviceInfo.createNewFile())
                throw new ClentWorkerException("Невозможно создать " + measurement.getStudyDir().getAbsolutePath() + "/device.info file!");

            OutputStreamWriter outputStreamWriter;
            FileOutputStream fileOutputStream = new FileOutputStream(deviceInfo);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, "windows-1251");
            try {
                outputStreamWriter.write("[Info]\n");
                outputStreamWriter.write("From=" + measurement.getSenderName() + "\n");
                // The timestamp comes from OleDate.UTCCurrentTimestamp; Sender=false and
                // Expert_Name, taken from getExpertName, are written as plain key=value lines.
                outputStreamWriter.write("DateTime=" + OleDate.UTCCurrentTimestamp() + "\n");
                outputStreamWriter.write("Sender=false\n");
                outputStreamWriter.write("Expert_Name=" + expertName + "\n");
            } finally {
                outputStreamWriter.close();
                fileOutputStream.close();
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            return 0;
        }
        // A one-element array lets the cancel lambdas set a flag that this method can read, since
        // lambdas can capture only effectively final locals.
        boolean[] exit = {false};

        byte[] hashSignature = null;
        if (signature) {
            if (callback != null) {
                callback.closeProgressDialog();
                callback.showProgressDialog("Подпись ЭЦП...", -1, () -> exit[0] = true);
            }
            // If report.rtf is absent no signature is made, hashSignature stays null and the
            // upload carries a zero-length signature.
            File reportRtf = new File(measurement.getStudyDir().getAbsolutePath() + "/report.rtf");
            if (reportRtf.exists()) {
                try {
                    if (exit[0])
                        return 0;
                    // The report's signature and certificate go to sign.dta and cert.dta; ad.bpw,
                    // when present, gets its own signad.dta and certad.dta. Only the report's
                    // signature is later sent with the upload.
                    hashSignature = this.signature.makeSign(FileUtils.readFileToByteArray(reportRtf));
                    FileUtils.writeByteArrayToFile(new File(measurement.getStudyDir().getAbsolutePath() + "/sign.dta"),
                            hashSignature);
                    FileUtils.writeByteArrayToFile(new File(measurement.getStudyDir().getAbsolutePath() + "/cert.dta"),
                            this.signature.getEncodedCert());
                    if (exit[0])
                        return 0;

                    File adBpw = new File(measurement.getStudyDir().getAbsolutePath() + "/ad.bpw");
                    if (adBpw.exists()) {
                        byte[] hashSignatureAd = this.signature.makeSign(FileUtils.readFileToByteArray(adBpw));
                        FileUtils.writeByteArrayToFile(new File(measurement.getStudyDir().getAbsolutePath() + "/signad.dta"),
                                hashSignatureAd);
                        FileUtils.writeByteArrayToFile(new File(measurement.getStudyDir().getAbsolutePath() + "/certad.dta"),
                                this.signature.getEncodedCert());
                    }
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                    return 0;
                }
            }
        }

        if (callback != null) {
            callback.closeProgressDialog();
            callback.showProgressDialog("Упаковка...", -1, () -> exit[0] = true);
        }
        // Packing cannot be interrupted; a cancel pressed during it is noticed only after it
        // finishes, before the upload starts.
        File zip = ZipWorker.packHolterMeasurement(measurement, mode);
        if (exit[0])
            return 0;

        try {
            return sendToServerCommand32(measurement, expertName, FileUtils.readFileToByteArray(zip), hashSignature, callback);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * For billing servers with a known billing name that name is used, otherwise the expert login.
     */
    public String getExpertName() {
        String expertName = server.getSelectedExpert().getLogin();
        if (server.getType() == 1 && server.getBillingName() != null) {
            expertName = server.getBillingName();
        }
        return expertName;
    }

    /**
     * Blood-pressure upload: abbreviates the expert name, optionally signs d<id>.bpw into
     * sign<id>.dta and cert<id>.dta, packs with ZipWorker and uploads through
     * sendToServerCommand32; it returns 1 or 0 like the Holter variant.
     */
    public int sendToServerBpStudyFromConsultant(Measurement measurement, boolean signature, UICallback callback)
            throws ClentWorkerException {
        String expertName = getExpertName();
        // Keeps the first word and reduces the rest to initials. Example: "Smith John Paul" gives
        // "Smith J P" and "Smith JP" gives "Smith J P", while "Smith John" or "Smith" gives
        // "Smith" followed by two spaces. A two-word name yields initials only when its second
        // word is exactly two characters long.
        String[] splitExpertName = expertName.split(" ");
        if (splitExpertName.length > 0) {
            expertName = splitExpertName[0] + " ";
            if (splitExpertName.length > 2)
                expertName += splitExpertName[1].charAt(0) + " " + splitExpertName[2].charAt(0);
            else
            if (splitExpertName.length == 2) {
                if (splitExpertName[1].length() == 2)
                    expertName += splitExpertName[1].charAt(0) + " " + splitExpertName[1].charAt(1);
                else
                    expertName += " ";
            } else
                expertName += " ";
        }

        boolean[] exit = {false};

        byte[] hashSignature = null;
        if (signature) {
            if (callback != null) {
                callback.closeProgressDialog();
                callback.showProgressDialog("Подпись ЭЦП...", -1, () -> exit[0] = true);
            }
            // Unlike the Holter path, a missing bpw file throws ClentWorkerException when signing
            // is requested.
            File bpw = new File(measurement.getStudyDir().getAbsolutePath() + "/d" + measurement.getId() + ".bpw");
            if (!bpw.exists()) {
                logger.error("! File " + bpw.getAbsolutePath() + " doesn't exist !");
                throw new ClentWorkerException("Bpw файл исследования не найден!");
            }
            try {
                if (exit[0])
                    return 0;
                hashSignature = this.signature.makeSign(FileUtils.readFileToByteArray(bpw));
                byte[] cert = this.signature.getEncodedCert();

                // Old sign and cert files are deleted before writing; a failed delete is only
                // logged, and writeByteArrayToFile then overwrites the file.
                File signFile = new File(measurement.getStudyDir().getAbsolutePath()
                        + "/sign" + measurement.getId() + ".dta");
                if (signFile.exists())
                    if (!signFile.delete())
                        logger.error("cant delete " + signFile.getAbsolutePath());
                FileUtils.writeByteArrayToFile(signFile, hashSignature);
                File certFile = new File(measurement.getStudyDir().getAbsolutePath()
                        + "/cert" + measurement.getId() + ".dta");
                if (certFile.exists())
                    if (!certFile.delete())
                        logger.error("cant delete " + certFile.getAbsolutePath());
                FileUtils.writeByteArrayToFile(certFile, cert);
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
                return 0;
            }
        }

        if (callback != null) {
            callback.closeProgressDialog();
            callback.showProgressDialog("Упаковка...", -1, () -> exit[0] = true);
        }
        // The abbreviated name and the signature flag are passed to packing as well as to the
        // upload.
        File zip = ZipWorker.packBpLabMeasurement(measurement, expertName, signature);
        if (exit[0])
            return 0;

        try {
            return sendToServerCommand32(measurement, expertName, FileUtils.readFileToByteArray(zip), hashSignature, callback);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * Upload protocol on an items socket: MES_SET_OBJECT_MEASUREMENT_DIAGNOSIS_1, the measurement
     * id, the encrypted archive length and body in writePortion chunks, the encrypted expert name,
     * then the encrypted signature or a 0 length, and finally a reply that must be 1. Every
     * ServerException and IOException is logged and returns 0.
     */
    private int sendToServerCommand32(Measurement measurement, String expertName, byte[] data, byte[] hashSignature,
                                      UICallback callback) {
        try {
            SocketClient itemsSocket = new SocketClient();
            connectSocket(itemsSocket, server.getIp(), server.getItemsDataPort());
            itemsSocket.write(Server.MES_SET_OBJECT_MEASUREMENT_DIAGNOSIS_1);
            itemsSocket.write(measurement.getId());
            // Encryption is applied in place to data, the caller's array, before its length is
            // written.
            encryptData(server.getSelectedExpert().getPassword(), data);
            itemsSocket.write(data.length);
            boolean[] exit = {false};
            if (callback != null) {
                callback.closeProgressDialog();
                // The step count is data.length / writePortion in integer division, and one
                // progress iteration is added per chunk written.
                callback.showProgressDialog("Отправка...", data.length / writePortion, () -> exit[0] = true);
            }
            int writeSize = data.length;
            while (writeSize > 0) {
                if (exit[0]) {
                    itemsSocket.disconnect();
                    return 0;
                }
                // Writes the next slice and then shrinks the remaining count. Example: 2500 bytes
                // go out as [0,1024), [1024,2048) and [2048,2500), leaving writeSize at 1476, 452
                // and 0; a cancel between chunks closes the socket and returns 0.
                itemsSocket.write(Arrays.copyOfRange(data, data.length - writeSize, Math.min(data.length, data.length - writeSize + writePortion)));
                writeSize = Math.max(0, writeSize - writePortion);
                if (callback != null)
                    callback.addProgressIteration();
            }
            if (exit[0]) {
                itemsSocket.disconnect();
                return 0;
            }
            // data is reused for the encrypted expert name, which is sent as a length plus bytes.
            data = encryptData(server.getSelectedExpert().getPassword(), expertName.getBytes("windows-1251"));
            itemsSocket.write(data.length);
            itemsSocket.write(data);
            if (hashSignature != null) {
                // The signature array is encrypted in place, so the caller's hashSignature holds
                // the encrypted bytes afterwards.
                encryptData(server.getSelectedExpert().getPassword(), hashSignature);
                itemsSocket.write(hashSignature.length);
                itemsSocket.write(hashSignature);
            } else
                itemsSocket.write(0);
            int message = itemsSocket.read();
            if (message != 1) {
                itemsSocket.disconnect();
                if (callback != null)
                    callback.closeProgressDialog();
            }
            checkMessage(message);
            itemsSocket.disconnect();
            if (callback != null)
                callback.closeProgressDialog();
            // checkMessage has already thrown for any value other than 1, so reaching this point
            // means success.
            if (message == 1)
                return 1;
            else
                return 0;
        } catch (ServerException | IOException e) {
            logger.error(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * Sends a text diagnosis for the measurement. When signing, the XML part of the diagnosis
     * (from its first '<') must have exactly one ROOT and one Items element; the Items text is
     * signed as UTF-8, and sign and cert elements holding Base64 are appended to ROOT. Returns 1
     * on a 1 reply and 0 on any caught error.
     */
    public int sendToServerFromConsultant(Measurement measurement, String diagnosis, boolean signature) {
        int measurementId = measurement.getId();
        try {
            System.out.println("Send to server!");

            String expertSignature = "";
            if (signature) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // no external entities or DTDs
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new InputSource(new StringReader(
                        diagnosis.substring(diagnosis.indexOf("<")))));

                // If the document has another shape, or makeSign or getEncodedCert returns null,
                // the diagnosis is sent unsigned.
                if (doc.getElementsByTagName("ROOT") != null && doc.getElementsByTagName("Items") != null
                        && doc.getElementsByTagName("ROOT").getLength() == 1
                        && doc.getElementsByTagName("Items").getLength() == 1) {
                    Node root = doc.getElementsByTagName("ROOT").item(0);
                    Element el = doc.createElement("sign");
                    Node items = doc.getElementsByTagName("Items").item(0);
                    String itemsString = items.getTextContent();

                    byte[] hash = this.signature.makeSign(itemsString.getBytes(StandardCharsets.UTF_8));
                    byte[] cert = this.signature.getEncodedCert();
                    if (cert != null && hash != null) {
                        el.setTextContent(Base64.getEncoder().encodeToString(hash));
                        root.appendChild(el);
                        el = doc.createElement("cert");
                        el.setTextContent(Base64.getEncoder().encodeToString(cert));
                        root.appendChild(el);
                        StringWriter sw = new StringWriter();
                        TransformerFactory tf = TransformerFactory.newInstance();
                        Transformer transformer = tf.newTransformer();
                        transformer.transform(new DOMSource(doc), new StreamResult(sw));

                        // Text before the first '<' is kept and the signed XML replaces the rest;
                        // the serialised XML is also written to diagnosis.xml in the working
                        // directory.
                        diagnosis = diagnosis.substring(0, diagnosis.indexOf("<")) + sw;

                        FileUtils.writeStringToFile(new File("diagnosis.xml"), sw.toString());

                        if (measurement.getStudy().getDecisions().size() > 0) {
                            // The comparator returns 1 when o1 is earlier, so decisions are
                            // ordered newest first and the hash and certificate are stored on the
                            // most recent decision.
                            measurement.getStudy().getDecisions().sort((o1, o2) -> {
                                if (o1.getDecisionDate().before(o2.getDecisionDate()))
                                    return 1;
                                else if (o1.getDecisionDate().after(o2.getDecisionDate()))
                                    return -1;
                                else
                                    return 0;
                            });
                            measurement.getStudy().getDecisions().get(0).setEds(hash);
                            measurement.getStudy().getDecisions().get(0).setEdsCert(cert);
                        }
                    }
                }
            }

            // The expert name sent here is the login followed by " GUID" and the expert id, not
            // the result of getExpertName().
            String expertName = server.getSelectedExpert().getLogin();
            expertName += " GUID" + server.getSelectedExpert().getId();

            SocketClient itemsSocket = new SocketClient();
            connectSocket(itemsSocket, server.getIp(), server.getItemsDataPort());
            // Sends MES_SET_OBJECT_MEASUREMENT_DIAGNOSIS and the measurement id, then the
            // diagnosis and the expert name, each encoded as windows-1251, encrypted and sent as a
            // length plus bytes.
            itemsSocket.write(Server.MES_SET_OBJECT_MEASUREMENT_DIAGNOSIS);
            itemsSocket.write(measurementId);

            byte[] diagnosisData = diagnosis.getBytes("windows-1251");
            byte[] encryptedDiagnosisData = encryptData(server.getSelectedExpert().getPassword(), diagnosisData);
            itemsSocket.write(encryptedDiagnosisData.length);
            itemsSocket.write(encryptedDiagnosisData);

            byte[] expertNameData = expertName.getBytes("windows-1251");
            byte[] encryptedExpertNameData = encryptData(server.getSelectedExpert().getPassword(), expertNameData);
            itemsSocket.write(encryptedExpertNameData.length);
            itemsSocket.write(encryptedExpertNameData);

            byte[] expertSignatureData = expertSignature.getBytes("windows-1251");
            if (expertSignatureData.length > 0) {
                byte[] encryptedExpertSignatureData = encryptData(server.getSelectedExpert().getPassword(),
                        expertSignatureData);
                itemsSocket.write(encryptedExpertSignatureData.length);
                itemsSocket.write(encryptedExpertSignatureData);
            } else
                itemsSocket.write(0);
            // Any reply other than 1 closes the socket and throws through checkMessage, which the
            // catch turns into a return of 0.
            int message = itemsSocket.read();
            if (message != 1)
                itemsSocket.disconnect();
            checkMessage(message);
            itemsSocket.disconnect();
            if (message <= 0)
                return 0;
            else
                return 1;
        } catch (ServerException | IOException | SAXException | ParserConfigurationException
                | TransformerException e) {
            logger.error(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * Sends the finish command (7) for the study with the given session id
     * to the server.
     *
     * @param idInSession   The ID in session of the study.
     * @param resultCode    The result code sent to the server.
     * @param resultDataLot The data sent with the result, encrypted before
     *                      sending. If it is null or empty, a zero length is sent.
     */
    public void finished(int idInSession, int resultCode, byte[] resultDataLot) {
        System.out.println("Deleting study from server's call list...");
        socket.write(Server.MES_MEASUREMENT_PROCESS_IS_FINISHED);
        socket.write(idInSession);
        socket.write(resultCode);
        // The data array is encrypted in place before its length and bytes are written; null and
        // empty both send a single 0 length.
        if (resultDataLot != null) {
            if (resultDataLot.length > 0) {
                encryptData(server.getSelectedExpert().getPassword(), resultDataLot);
                socket.write(resultDataLot.length);
                socket.write(resultDataLot);
            } else
                socket.write(0);
        } else
            socket.write(0);
    }

    /**
     * @param idInSession The ID in session of the study.
     */
    public void deleteStudyFromServerCallList(int idInSession) {
        // Result code 0 with no data.
        finished(idInSession, 0, null);
    }

    /**
     * Reverses encryptData: it subtracts the password's windows-1251 bytes from data in place,
     * with byte arithmetic wrapping modulo 256, and returns the same array. Empty data or an empty
     * password leaves data unchanged.
     */
    private byte[] decryptData(String password, byte[] data) {
        if (data.length == 0)
            return data;
        try {
            byte[] passwordData = password.getBytes("windows-1251");
            if (passwordData.length > 0) {
                int i = 0;
                int j = 0;

                // When the password is no longer than the data, the password repeats along the
                // data; otherwise the data index wraps so that every password byte is subtracted.
                // For equal lengths both branches pair byte k with password byte k, so using <=
                // here and < in encryptData gives the same result.
                if (passwordData.length <= data.length) {
                    while (i < data.length) {
                        if (j >= passwordData.length)
                            j = 0;
                        data[i] = (byte) (data[i] - passwordData[j]);
                        i++;
                        j++;
                    }
                } else {
                    while (i < passwordData.length) {
                        // j > [0 .. data.length - 1]; i > [0 .. passwordData.length - 1]
                        if (j >= data.length)
                            j = 0;
                        data[j] = (byte) (data[j] - passwordData[i]);
                        i++;
                        j++;
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage(), e);
        }
        return data;
    }

    /**
     * Adds the password's windows-1251 bytes to data in place and returns the same array. Example:
     * password "ab" (97, 98) and data {1, 2, 3} give {98, 100, 100} because the password repeats;
     * data {1} with the same password gives 1 + 97 + 98 = 196, stored as byte -60, and decryptData
     * subtracts both back to 1.
     */
    private byte[] encryptData(String password, byte[] data) {
        try {
            byte[] passwordData = password.getBytes("windows-1251");
            if (passwordData.length > 0) {
                int i = 0;
                int j = 0;

                if (passwordData.length < data.length) {
                    while (i < data.length) {
                        // j > [0 .. passwordData.length - 1]; i > [0 .. data.length - 1]
                        if (j >= passwordData.length) {
                            j = 0;
                        }
                        data[i] = (byte) (data[i] + passwordData[j]);
                        i++;
                        j++;
                    }
                } else {
                    while (i < passwordData.length) {
                        if (j >= data.length)
                            j = 0;
                        data[j] = (byte) (data[j] + passwordData[i]);
                        i++;
                        j++;
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage(), e);
        }
        return data;
    }

    /**
     * Builds the login credential: the login's windows-1251 bytes with the password added, using
     * the same scheme as encryptData. Returns null when either string is empty, which makes the
     * handshake skip the descriptor.
     */
    private byte[] securityDescriptor(String name, String password) {
        byte[] securityDescriptor = null;
        if (!password.isEmpty() && !name.isEmpty()) {
            try {
                securityDescriptor = name.getBytes("windows-1251");
                byte[] passwordData = password.getBytes("windows-1251");
                int i = 0;
                int j = 0;
                // The >= test gives the same result as encryptData for equal lengths, since both
                // branches then add password byte k to login byte k.
                if (securityDescriptor.length >= passwordData.length)
                    while (i < securityDescriptor.length) {
                        if (j >= passwordData.length)
                            j = 0;
                        securityDescriptor[i] = (byte) (securityDescriptor[i] + passwordData[j]);
                        i += 1;
                        j += 1;
                    }
                else
                    while (i < passwordData.length) {
                        if (j >= securityDescriptor.length)
                            j = 0;
                        securityDescriptor[j] = (byte) (securityDescriptor[j] + passwordData[i]);
                        i += 1;
                        j += 1;
                    }
            } catch (UnsupportedEncodingException e) {
                logger.error(e.getMessage(), e);
            }
        } else
            return null;
        return securityDescriptor;
    }

}
