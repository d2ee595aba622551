/*
 * Implements the client side of a binary, length-prefixed protocol to a process server that has a
 * main port and an items port, over plain or SSL sockets. Each public request opens a fresh socket
 * and runs the handshake through connect. It then writes a command code and payloads through
 * writeData, reads replies through checkResponse and readResponse, and closes in a finally block
 * through disconnect. Most strings travel as windows-1251 bytes, scrambled in place by encryptData
 * and restored by decryptData with the device password. A static flag shared by all instances
 * limits plain-socket items-port sessions to one at a time. The networkStop field lets another
 * caller end the loops of the study senders.
 */
package com.welvono.network.cgm.server;

import com.welvono.network.cgm.Profile;
import com.welvono.network.cgm.items.ExpertItem;
import com.welvono.network.cgm.items.PatientItem;
import com.lanvetro.esnprinter.ECGPrinter.data.OleDate;
import com.welvono.network.exceptions.ExpertNotFoundException;
import com.welvono.network.exceptions.NetworkException;
import com.welvono.network.tools.measurement.ObservableMeasurement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Per-instance state is the current socket, the profile and the stop flag. Every connect
 * overwrites socket, so requests on one instance must not overlap; the synchronized methods
 * enforce this only among themselves.
 */
public class ServerApi implements Server {
    /**
     * connectionTimeout goes to setSoTimeout in milliseconds, so a blocking read fails after that
     * long. tryCounter bounds the socket-setup attempts in connect. connectionType selects plain
     * sockets (0) or SSL sockets (1), and any other value makes connect throw.
     */
    private final int connectionTimeout, tryCounter, connectionType;
    /**
     * Replaced by each connect and closed by disconnect; all read and write helpers use it, so
     * they only work between those two calls.
     */
    private Socket socket;
    /**
     * Supplies the server address, ports and server id, plus the device item whose id, name,
     * password and zone feed the handshake, the encryption and the zone filter. A null profile is
     * replaced by a default Profile on first use.
     */
    private Profile profile;
    /**
     * Read by the receive loop in sendStudy and the chunk loop in sendHolStudy. Both reset it to
     * false on entry, so only a networkStop call made during the transfer has any effect.
     */
    private boolean networkStop;
    private final static Logger logger = LoggerFactory.getLogger(ServerApi.class);

    /**
     * Static, so one flag covers every instance. While it is true, connect for server 1 waits in
     * 10 ms sleeps. takeItemsPort sets it and disconnect clears it.
     */
    private static volatile boolean itemsPortIsBusy = false;
    /**
     * Tells disconnect that this instance owns the shared items-port flag and must release it;
     * connect sets it after a successful takeItemsPort.
     */
    private boolean itemsPortConnection = true;


    /**
     * Leaves profile null; connect, getServerId and getZone then create a default Profile, unless
     * setProfile supplies one first.
     */
    public ServerApi(int connectionTimeout, int tryCounter, int connectionType) {
        this.connectionTimeout = connectionTimeout;
        this.tryCounter = tryCounter;
        this.connectionType = connectionType;
    }

    /**
     * Same settings plus the profile used for the handshake, the encryption passwords and the zone
     * lookups.
     */
    public ServerApi(int connectionTimeout, int tryCounter, int connectionType, Profile profile) {
        this.connectionTimeout = connectionTimeout;
        this.tryCounter = tryCounter;
        this.connectionType = connectionType;
        this.profile = profile;
    }

    /**
     * Осуществляет коннект с сервером.
     * @param server Тип подключения: 0 - основной сервер, 1 - сервер Items
     * @throws NetworkException Ошибки сети.
     */
    private void connect(int server) throws NetworkException {
        // Counts only failures of socket creation and setup; losing the race for the items port
        // does not use up a try. With tryCounter 3, the third failed setup throws.
        int tries = tryCounter;
        SSLSocket sslsocket;
        // Guarantees a non-null profile for the rest of connect; whether its address and server id
        // are set is checked only in the plain-socket branch.
        if (profile == null) {
            profile = new Profile();
        }
        while (true) {
            try {
                // This check is not atomic with takeItemsPort below, so another thread can take
                // the flag in between; that case is caught after the socket opens.
                while (server == 1 && itemsPortIsBusy) {//если сервер берет итемc,
                    // то ожидание пока предыдущий запрос завершится
                    Thread.sleep(10);
                }
                switch (connectionType) {
                    case 0:
                        if (profile.getServerAddress() == null || profile.getServerId() == null) {
                            throw new NetworkException("Настройки сервера не найдены или некорректны, подключение невозможно!");
                        }
                        if (server == 0) {
                            socket = new Socket(profile.getServerAddress(), profile.getServerPort());
                        } else if (server == 1) {
                            socket = new Socket(profile.getServerAddress(), profile.getItemsServerPort());
                            // The socket opens before the flag is claimed; if the claim fails, the
                            // socket is closed and the loop goes back to the wait above.
                            if (!takeItemsPort()) {// порт успел занять другой запрос
                                socket.close();
                                continue;
                            }
                            // Records ownership so disconnect will clear the shared flag for this
                            // session.
                            itemsPortConnection = true;
                        }
                        break;

                    case 1:
                        // Builds a new SSL context per connection with default key and trust
                        // managers; its socket factory then connects to the secure main or items
                        // port.
                        SSLContext sslContext = SSLContext.getInstance("SSL");
                        sslContext.init(null, null, new SecureRandom());
                        if (server == 0) {
                            sslsocket = (SSLSocket) sslContext.getSocketFactory().createSocket(profile.getServerAddress(), profile.getSecureServerPort());
                            socket = sslsocket;
                        } else if (server == 1) {
                            sslsocket = (SSLSocket) sslContext.getSocketFactory().createSocket(profile.getServerAddress(), profile.getSecureItemsServerPort());
                            socket = sslsocket;
                        }
                        break;

                    default:
                        throw new NetworkException("! Unknown connection type (" + connectionType + ")");
                }
                // Applied to both socket kinds, so every later read blocks for at most
                // connectionTimeout ms. A failure of these calls counts as a setup failure and is
                // retried.
                socket.setSoTimeout(connectionTimeout);
                socket.setKeepAlive(true);
                socket.setSendBufferSize(10000);
            } catch (NoSuchAlgorithmException | KeyManagementException | IOException | InterruptedException e) {
                // Pre-decrement, so tryCounter attempts are made in total; a failure of creation,
                // SSL setup, option setting or the wait sleep each counts as one.
                if (--tries == 0) {
                    throw new NetworkException("! Connection to the server is not established !");
                }
                continue;
            }
            // Handshake phase: any failure here closes the socket and rethrows, without retrying.
            try {
                // The first int from the server is the protocol version and must be 1; other
                // non-negative values abort here, and negative ones throw inside checkResponse.
                if (checkResponse() != 1) {
                    throw new NetworkException("! This version of network protocol isn't supported !");
                }
                byte[] data = null;
                try {
                    // The device id goes as a length plus unencrypted windows-1251 bytes, and only
                    // the main server answers it with an extra int. An IOException while writing
                    // it is swallowed, so the handshake goes on to the credentials.
                    data = profile.getDeviceItem().getId().getBytes("windows-1251");
                    writeData(data.length);
                    writeData(data);
                    if (server == 0) {
                        checkResponse();
                    }
                } catch (IOException ignored) {
                }
                // securityDescriptor combines name and password; when either is empty it returns
                // null and a bare zero length is sent instead.
                byte[] securityDescriptor = securityDescriptor(profile.getDeviceItem().getName(), profile.getDeviceItem().getPassword());
                if (securityDescriptor != null) {
                    writeData(securityDescriptor.length);
                    writeData(securityDescriptor);
                } else {
                    writeData(0);
                }
                // The reply to the credentials; for the main server it is only required to be
                // non-negative, which checkResponse enforces.
                int message = checkResponse();
                if (server == 1) {//подключение к серверу Items
                    // An items-server session then sends code 3 and needs 1 back; any other
                    // non-negative answer fails the connect.
                    writeData(3);
                    message = checkResponse();
                    if (message != 1) {
                        throw new NetworkException("! Connect error to Items Server with code:" + message + " !");
                    }
                }
                // Only a completed handshake leaves the retry loop.
                break;
            } catch (NetworkException e) {
                // Closes the socket and releases the items-port flag before passing the error up.
                disconnect();
                throw e;
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
                disconnect();
                throw new NetworkException(e.getMessage());
            }
        }
    }

    /**
     * Synchronized on the class, so testing and setting the shared flag happen as one step. It
     * returns true only to the caller that switched the flag from false to true.
     */
    private static synchronized boolean takeItemsPort() {
        if (itemsPortIsBusy) {
            return false;
        }
        itemsPortIsBusy = true;
        return true;
    }

    /**
     * Осуществляет дисконект с сервером.
     *
     * @throws NetworkException Ошибки сети.
     */
    private void disconnect() throws NetworkException {
        // Most error paths call this twice, once in catch and once in finally; closing an already
        // closed java.net.Socket has no effect.
        try {
            socket.close();
            // The owner flag is cleared as well, so a second disconnect on the same session cannot
            // release a flag that another instance has taken since.
            if (itemsPortConnection) { // проверка, что итемс порт.
                itemsPortIsBusy = false;//если да, вернуть доступным
                itemsPortConnection = false;
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new NetworkException(e.getMessage());
        }
    }

    /**
     * Проверяет готовность сервера предоставить данные.
     *
     * @throws NetworkException Ошибки сети.
     */
    private boolean checkDataTransmission() throws NetworkException {
        if (socket.isClosed()) { //если процесс был прерван, и сокет закрыт
            return false;
        }

        boolean result;
        try {
            // SSL sockets skip available() and always report data as ready, so the caller goes
            // straight to a blocking read bounded by the socket timeout. Plain sockets report
            // ready only when bytes are already buffered.
            if (socket instanceof SSLSocket) {
                result = true;
            } else {
                result = (socket.getInputStream().available() > 0);
            }
            // A plain socket with nothing buffered that is also not connected is an error, not a
            // reason to keep polling.
            if (!result && !socket.isConnected()) {
                throw new NetworkException("! Connection doesn't exist !");
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new NetworkException(e.getMessage());
        }
        return result;
    }

    /**
     * Ожидает получения кода ответа от сервера.
     *
     * @return Код (или ошибка).
     * @throws NetworkException Ошибки сети.
     */
    private int checkResponse() throws NetworkException {
        // Every control value is a 4-byte little-endian int: bytes 01 00 00 00 give 1, and 05 00
        // 00 00 give 5.
        byte[] data = new byte[4];
        readResponse(data);

        //Преобразование массива данных в целочисленное значение
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(data);
        int result = bb.getInt(0);
        // A negative code becomes an exception whose message holds "Code:", the number and a
        // space. stopProcess and getExpertStatus(String) match on that text, so the format must
        // not change.
        if (result < 0) {
            throw new NetworkException("! Wrong response. Code:" + result + " !");
        }
        return result;
    }

    /**
     * Считывает ответ со стороны сервера.
     *
     * @param data Принимающий массив.
     * @throws NetworkException Ошибки сети.
     */
    private void readResponse(byte[] data) throws NetworkException {
        // Loops because one read may return fewer bytes than asked. It blocks until the array is
        // full, so the expected length must be exact; a zero-length array returns at once.
        int summarySize = 0;
        while (summarySize < data.length) {
            try {
                int size = socket.getInputStream().read(data, summarySize, data.length - summarySize);
                // End of stream (-1) and a zero-byte read are both treated as no response.
                if (size > 0) {
                    summarySize += size;
                } else {
                    throw new NetworkException("! No response from server !");
                }
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
                throw new NetworkException(e.getMessage());
            }
        }
    }

    /**
     * Отсылает данные на сервер.
     *
     * @param data Массив.
     * @throws IOException Ошибки записи.
     */
    private void writeData(byte[] data) throws IOException {
        // Writes raw bytes without a length prefix; callers send the length first through the int
        // overload.
        socket.getOutputStream().write(data, 0, data.length);
    }

    /**
     * Отсылает данные на сервер.
     *
     * @param data Целочисленное значение.
     * @throws IOException Ошибки записи.
     */
    private void writeData(int data) throws IOException {
        // Encodes the value as 4 little-endian bytes, matching checkResponse: 26 goes as 1A 00 00
        // 00, and -1 as FF FF FF FF.
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(data);
        byte[] sendingData = bb.array();
        socket.getOutputStream().write(sendingData, 0, sendingData.length);
    }

    /**
     * Builds the credential block for the handshake: the windows-1251 name bytes with the password
     * bytes added into them cyclically, wrapping modulo 256. The result always has the length of
     * the name. Example: name "ab" (97, 98) and password "x" (120) give 217 and 218, stored as the
     * signed bytes -39 and -38. It returns null when either string is empty.
     */
    private byte[] securityDescriptor(String name, String password) {
        byte[] securityDescriptor = null;
        // A null name or password throws NullPointerException here; an empty one leads to the null
        // return below.
        if (password.length() != 0 && name.length() != 0) {
            try {
                securityDescriptor = name.getBytes("windows-1251");
                byte[] passwordData = password.getBytes("windows-1251");
                // добавление значение пароля к массиву имени
                if (securityDescriptor.length >= passwordData.length) {
                    for (int i = 0, j = 0; i < securityDescriptor.length; i++, j++) {
                        if (j >= passwordData.length) {
                            j = 0;
                        }
                        securityDescriptor[i] += passwordData[j]; // полученное значение
                    }
                } else {
                    // Password longer than name: j cycles over the name, so with a name of length
                    // n, name byte k receives password bytes k, k+n, k+2n and so on.
                    for (int i = 0, j = 0; i < passwordData.length; i++, j++) {
                        if (j >= securityDescriptor.length) {
                            j = 0;
                        }
                        securityDescriptor[j] += passwordData[i]; // полученное значение
                    }
                }
            } catch (UnsupportedEncodingException e) {
                logger.error(e.getMessage(), e);
            }
            return securityDescriptor;
        }
        return null;
    }

    /**
     * Метод шифровки данных.
     *
     * @param password Пароль.
     * @param data Входящие нешифрованные данные.
     */
    private static void encryptData(String password, byte[] data) {
        // Scrambles data in place by adding windows-1251 password bytes with byte wraparound. The
        // caller's array is changed, so it no longer holds plaintext afterwards. Null or empty
        // data, or an empty password, leaves data unchanged.
        if (data == null) {
            return;
        }
        if (data.length == 0) {
            return;
        }

        try {
            byte[] passwordData = password.getBytes("windows-1251");
            if (passwordData.length > 0) {
                // Data longer than password: the password repeats along the data, so password
                // bytes 1, 2 turn data 10, 10, 10 into 11, 12, 11.
                if (passwordData.length < data.length) {
                    for (int i = 0, j = 0; i < data.length; i++, j++) {
                        if (j >= passwordData.length) {
                            j = 0;
                        }
                        data[i] += passwordData[j];
                    }
                } else {
                    // Otherwise each password byte folds onto data index i mod data length: data
                    // 10, 10 with password 1, 2, 3 becomes 14, 12. Equal lengths land here and add
                    // byte for byte.
                    for (int i = 0, j = 0; i < passwordData.length; i++, j++) {
                        if (j >= data.length) {
                            j = 0;
                        }
                        data[j] += passwordData[i];
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * The exact inverse of encryptData for the same password and length. It walks the same index
     * pattern but subtracts, and byte arithmetic wraps, so data 14, 12 with password 1, 2, 3 comes
     * back as 10, 10. It has no null check, so null data throws.
     */
    private static void decryptData(String password, byte[] data) {
        if (data.length == 0) {
            return;
        }
        try {
            byte[] passwordData = password.getBytes("windows-1251");
            if (passwordData.length > 0) {
                if (passwordData.length < data.length) {
                    for (int i = 0, j = 0; i < data.length; i++, j++) {
                        if (j >= passwordData.length) {
                            j = 0;
                        }
                        data[i] -= passwordData[j];
                    }
                } else {
                    for (int i = 0, j = 0; i < passwordData.length; i++, j++) {
                        if (j >= data.length) {
                            j = 0;
                        }
                        data[j] -= passwordData[i];
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Reads the status list from the items server with command 37 on the open socket. After the
     * expert count, each record holds: id, name, role, status, standby flag (non-zero means true),
     * work mode, two 8-byte timestamps, queue size, items to start, processed count and an extra
     * string. On any exception it logs, closes the socket directly and returns the experts read so
     * far; the caller's disconnect releases the items-port flag.
     */
    private List<ExpertItem> getExpertStatus() {
        List<ExpertItem> expertsStatus = new ArrayList<>();
        try {
            writeData(37);
            int expertsCount = checkResponse();
            for (int i = 0; i < expertsCount; i++) {
                int messageLength = checkResponse();
                // The id length is not checked for zero; a zero length gives an empty id, because
                // readResponse returns at once.
                byte[] expertData = new byte[messageLength];
                readResponse(expertData);
                decryptData(profile.getDeviceItem().getPassword(), expertData);
                ExpertItem expert = new ExpertItem();
                expert.setId(new String(expertData, "windows-1251"));

                messageLength = checkResponse();
                if (messageLength > 0) {
                    expertData = new byte[messageLength];
                    readResponse(expertData);
                    decryptData(profile.getDeviceItem().getPassword(), expertData);
                    expert.setName(new String(expertData, "windows-1251"));
                } else {
                    expert.setName("");
                }
                expert.setRole(checkResponse());
                expert.setStatus(checkResponse());
                expert.setStandBy(checkResponse() != 0);
                expert.setWorkMode(checkResponse());
                expertData = new byte[8];
                readResponse(expertData);
                // One 8-byte buffer serves both timestamps: each little-endian double is taken
                // with getDouble(0) and passed through OleDate. clear resets the position, so the
                // second put overwrites the first value.
                ByteBuffer bb = ByteBuffer.allocate(8);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                bb.put(expertData);
                expert.setOnlineStatusTimestamp(new OleDate(bb.getDouble(0)).GetDateTime());
                readResponse(expertData);
                bb.clear();
                bb.put(expertData);
                expert.setOfflineStatusTimestamp(new OleDate(bb.getDouble(0)).GetDateTime());
                expert.setProcessQueue(checkResponse());
                expert.setProcessQueueItemsToStart(checkResponse());
                expert.setProcessedCount(checkResponse());
                messageLength = checkResponse();
                if (messageLength > 0) {
                    expertData = new byte[messageLength];
                    readResponse(expertData);
                    decryptData(profile.getDeviceItem().getPassword(), expertData);
                    expert.setExtra(new String(expertData, "windows-1251"));
                } else {
                    expert.setExtra("");
                }
                expertsStatus.add(expert);
            }

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        return expertsStatus;
    }

    /**
     * Sends command 7, then each expert id (encrypted, length-prefixed), then a zero length as
     * terminator. It then reads one status int and one reply per requested expert, filling name,
     * zone, description and phone into the given items. Replies are matched to items by position
     * only, so the list order must not change between request and reply.
     */
    private void getExpertInfo(List<ExpertItem> expertItems) throws NetworkException {
        try {
            writeData(7);
            for (ExpertItem i : expertItems) {
                byte[] item = i.getId().getBytes("windows-1251");
                encryptData(profile.getDeviceItem().getPassword(), item);
                writeData(item.length);
                writeData(item);
            }
            writeData(0);
            // This status value is read and discarded; a negative one throws in checkResponse.
            int message = checkResponse();
            for (ExpertItem i : expertItems) {
                message = checkResponse();
                if (message >= 0) {
                    // A zero name length reads nothing and keeps the name set by getExpertStatus,
                    // while zone, description and phone fall back to empty strings.
                    byte[] item = new byte[message];
                    readResponse(item);
                    if (message > 0) {
                        decryptData(profile.getDeviceItem().getPassword(), item);
                        i.setName(new String(item, "windows-1251"));
                    }
                    message = checkResponse();
                    if (message > 0) {
                        item = new byte[message];
                        readResponse(item);
                        decryptData(profile.getDeviceItem().getPassword(), item);
                        i.setZone(new String(item, "windows-1251"));
                    } else {
                        i.setZone("");
                    }
                    message = checkResponse();
                    if (message > 0) {
                        item = new byte[message];
                        readResponse(item);
                        decryptData(profile.getDeviceItem().getPassword(), item);
                        i.setTextDescription(new String(item, "windows-1251"));
                    } else {
                        i.setTextDescription("");
                    }
                    message = checkResponse();
                    if (message > 0) {
                        item = new byte[message];
                        readResponse(item);
                        decryptData(profile.getDeviceItem().getPassword(), item);
                        i.setPhoneNumber(new String(item, "windows-1251"));
                    } else {
                        i.setPhoneNumber("");
                    }
                } else {
                    i.setName("?");
                    i.setZone("?");
                    i.setTextDescription("?");
                    i.setPhoneNumber("?");
                }
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new NetworkException(e.getMessage());
        }
    }

    /**
     * Keeps the experts that serve the device zone. A dotted device zone such as A.B.C is a path:
     * every part but the last (A and B) counts as a parent. An expert matches when its zone equals
     * the device zone ignoring case, or when its zone, or one of its comma- or dot-separated
     * parts, equals the device zone or a parent. Device A.B.C keeps experts with zones a.b.c, B
     * and X,A, and drops C. A device zone without dots has no parents, so only exact matches
     * remain.
     */
    private List<ExpertItem> checkZone(List<ExpertItem> expertItems, String zone) {
        List<ExpertItem> result = new ArrayList<>();
        String[] deviceParentZones = new String[0];
        if (zone.contains(".")) {
            deviceParentZones = zone.split("\\.");
        }
        for (ExpertItem i : expertItems) {
            if (i.getZone().equalsIgnoreCase(zone)) {
                result.add(i);
            } else if (!(i.getZone().contains(",") || i.getZone().contains("."))) {
                for (int j = 0; j < deviceParentZones.length - 1; j++) {
                    String parent = deviceParentZones[j];
                    if (parent.equalsIgnoreCase(i.getZone())) {
                        result.add(i);
                        break;
                    }
                }
            } else {
                String[] zones;
                // Commas take precedence: a zone holding both commas and dots is split only on
                // commas, so a part such as A.B is compared whole.
                if (i.getZone().contains(",")) {
                    zones = i.getZone().split(",");
                } else {
                    zones = i.getZone().split("\\.");
                }
                // added carries a parent match out of the inner loop; an exact part match breaks
                // the outer loop directly.
                boolean added = false;
                for (String z : zones) {
                    if (z.equalsIgnoreCase(zone)) {
                        result.add(i);
                        break;
                    } else {
                        for (int j = 0; j < deviceParentZones.length - 1; j++) {
                            String parent = deviceParentZones[j];
                            if (parent.equalsIgnoreCase(z)) {
                                result.add(i);
                                added = true;
                                break;
                            }
                        }
                        if (added) {
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Метод установки значения профиля
     *
     * @param profile ссылка на настройки профиля
     */
    @Override
    public void setProfile(Profile profile) {
        // Not synchronized; the next connect and every later encryption step read the new profile.
        this.profile = profile;
    }

    /**
     * Создание объекта пациента на ProcessServer
     *
     * @param serverPatientItemData Объект пациента
     * @return ID пациента в ProcessServer
     */
    @Override
    public synchronized long createServerPatient(byte[] serverPatientItemData) throws NetworkException {
        // Stays 0 when an IOException interrupts the exchange; a zero or negative id size throws
        // instead.
        long serverID = 0;
        connect(0);
        try {
            writeData(10);
            // Encrypts the caller's array in place before sending it.
            encryptData(profile.getDeviceItem().getPassword(), serverPatientItemData);
            writeData(serverPatientItemData.length);
            writeData(serverPatientItemData);
            int objectIDSize = checkResponse();
            if (objectIDSize <= 0) {
                throw new NetworkException("! Object Id isn't obtained !");
            }
            byte[] objectID = new byte[objectIDSize];
            readResponse(objectID);
            decryptData(profile.getDeviceItem().getPassword(), objectID);
            // The id comes back as decimal text; any other content makes Long.parseLong throw
            // NumberFormatException, which reaches the caller after the finally disconnect.
            serverID = Long.parseLong(new String(objectID, "windows-1251"));
        } catch (IOException e) {
            // The connection is closed here and again in finally; the second call only closes an
            // already closed socket.
            disconnect();
            logger.error(e.getMessage(), e);
        } finally {
            disconnect();
        }
        return serverID;
    }

    /**
     * Retrieving the list of patients from ProcessServer with the corresponding description
     */
    @Override
    public synchronized List<PatientItem> getObjectByDescription(byte[] description) throws NetworkException {

        // Stays null when the server reports size 0 or the reply cannot be parsed, so callers must
        // handle null as well as an empty list.
        List<PatientItem> patientItems = null;
        connect(0);
        try {
            writeData(8);
            // Encrypts the caller's description array in place.
            encryptData(profile.getDeviceItem().getPassword(), description);
            writeData(description.length);
            writeData(description);
            int size = checkResponse();
            if (size > 0) {
                patientItems = new ArrayList<>();
                byte[] result = new byte[size];
                readResponse(result);
                decryptData(profile.getDeviceItem().getPassword(), result);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // без загрузки внешних сущностей и DTD
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new ByteArrayInputStream(result));
                SimpleDateFormat simple = new SimpleDateFormat("dd.MM.yyyy");
                // The record count is the number of Name elements anywhere in the document, and
                // records are read from elements named O1, O2 and so on. Two Name elements
                // therefore require O1 and O2, or item(0) is null and a NullPointerException
                // escapes.
                for (int i = 1; i <= doc.getElementsByTagName("Name").getLength(); i++) {
                    PatientItem patientItem = new PatientItem();
                    NodeList nodeList = doc.getElementsByTagName("O" + i).item(0).getChildNodes();
                    for (int l = 0; l < nodeList.getLength(); l++) {
                        // Unknown child elements are ignored. BirthDate must be in dd.MM.yyyy
                        // form, or the ParseException turns the whole result into null.
                        switch (nodeList.item(l).getNodeName()) {
                            case "ID":
                                patientItem.setId(nodeList.item(l).getTextContent());
                                break;
                            case "Name":
                                patientItem.setName(nodeList.item(l).getTextContent());
                                break;
                            case "BirthDate":
                                patientItem.setBirthDate(simple.parse(nodeList.item(l).getTextContent()));
                                break;
                            case "Gender":
                                patientItem.setGender(nodeList.item(l).getTextContent());
                                break;
                            case "Address":
                                patientItem.setAddress(nodeList.item(l).getTextContent());
                                break;
                        }
                    }
                    patientItems.add(patientItem);
                }
            }
        } catch (IOException ex) {
            disconnect();
            logger.error(ex.getMessage(), ex);
        } catch (ParseException | SAXException | ParserConfigurationException e) {
            disconnect();
            patientItems = null;
        } finally {
            disconnect();
        }
        return patientItems;
    }

    /**
     * Retrieving the list of patients from ProcessServer with a certain RemoteID
     */
    @Override
    public synchronized String[] getObjectByRemoteID(String remoteID) throws NetworkException {

        // Uses the items server, so it waits for the shared items-port flag and holds it until the
        // finally disconnect.
        connect(1);
        String[] result = new String[0];
        try {
            writeData(12);
            // This id and the reply below use the platform default charset rather than
            // windows-1251.
            byte[] objectID = remoteID.getBytes();
            encryptData(profile.getDeviceItem().getPassword(), objectID);
            writeData(objectID.length);
            writeData(objectID);

            int objectSize = checkResponse();
            if (objectSize > 0) {
                byte[] data = new byte[objectSize];
                readResponse(data);
                decryptData(profile.getDeviceItem().getPassword(), data);

                // The reply is a comma-separated list; a size of 0 leaves the empty array.
                result = new String(data).split(",");
            }
        } catch (IOException e) {
            disconnect();
            throw new NetworkException(e.getMessage());
        } finally {
            disconnect();
        }
        return result;
    }

    /**
     * Getting ECG pack
     */
    @Override
    public synchronized byte[] getECGsPack(long objectID, Date measurementDate) throws NetworkException {
        byte[] pack;
        connect(1);
        try {
            SimpleDateFormat simple = new SimpleDateFormat("ddMMyyHHmmss");
            writeData(13);
            // The path is the object id, the literal /Measurements/ and the date in ddMMyyHHmmss
            // form, so object 42 gives 42/Measurements/ followed by twelve digits.
            String measurementPath = objectID + "/Measurements/" + simple.format(measurementDate);
            byte[] data = measurementPath.getBytes();
            encryptData(profile.getDeviceItem().getPassword(), data);
            writeData(data.length);
            writeData(data);
            int size = checkResponse();
            if (size > 0) {
                pack = new byte[size];
                readResponse(pack);
                decryptData(profile.getDeviceItem().getPassword(), pack);
            } else {
                // Returning here still runs the finally disconnect.
                return null;
            }
        } catch (IOException e) {
            disconnect();
            throw new NetworkException(e.getMessage());
        } finally {
            disconnect();
        }
        return pack;
    }

    /**
     * Retrieving a list of experts
     */
    @Override
    public synchronized List<ExpertItem> getExperts(boolean checkZone) throws NetworkException {
        // The status list and the expert details are fetched on the same items-server session, so
        // getExpertInfo uses the ids that getExpertStatus just read.
        connect(1);
        List<ExpertItem> expertItems;
        try {
            expertItems = getExpertStatus();
            getExpertInfo(expertItems);
            if (checkZone) {
                // The profile zone stays in use if asking the server fails; the filtering itself
                // works in memory and needs no socket.
                String zone = profile.getDeviceItem().getZone();
                try {
                    zone = getDeviceZone();
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                }
                expertItems = checkZone(expertItems, zone);

            }
        } finally {
            disconnect();
        }
        return expertItems;
    }

    /**
     * Asks the items server for this device's zone with command 28 and the encrypted device id. An
     * empty reply gives an empty zone, which only experts with an empty zone match in checkZone.
     */
    private String getDeviceZone() throws NetworkException {
        try {
            byte[] data = profile.getDeviceItem().getId().getBytes("windows-1251");
            writeData(28);
            encryptData(profile.getDeviceItem().getPassword(), data);
            writeData(data.length);
            writeData(data);
            int size = checkResponse();
            byte[] message = new byte[size];
            readResponse(message);
            decryptData(profile.getDeviceItem().getPassword(), message);
            return new String(message, "windows-1251");
        } catch (IOException e) {
            disconnect();
            logger.error(e.getMessage(), e);
            throw new NetworkException(e.getMessage());
        }
    }

    /**
     * Retrieving a Expert Status
     */
    @Override
    public ExpertItem getExpertStatus(String id) throws NetworkException {
        // Not synchronized, unlike most other request methods. The reply is a discarded status
        // int, the id, the status, an extra string only when the status is positive, then queue
        // size, items to start and processed count.
        connect(1);
        try {
            writeData(9);
            // The id is encoded with the platform default charset, while the returned id is
            // decoded as windows-1251.
            byte[] data = id.getBytes();
            encryptData(profile.getDeviceItem().getPassword(), data);
            writeData(data.length);
            writeData(data);
            checkResponse();
            int messageLenght = checkResponse();
            byte[] expertData = new byte[messageLenght];
            readResponse(expertData);
            decryptData(profile.getDeviceItem().getPassword(), expertData);
            ExpertItem expert = new ExpertItem();
            expert.setId(new String(expertData, "windows-1251"));
            expert.setStatus(checkResponse());

            if (expert.getStatus() > 0) {
                messageLenght = checkResponse();
                if (messageLenght > 0) {
                    expertData = new byte[messageLenght];
                    readResponse(expertData);
                    decryptData(profile.getDeviceItem().getPassword(), expertData);
                    expert.setExtra(new String(expertData, "windows-1251"));
                } else {
                    expert.setExtra("");
                }
            }
            expert.setProcessQueue(checkResponse());
            expert.setProcessQueueItemsToStart(checkResponse());
            expert.setProcessedCount(checkResponse());
            return expert;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            // Relies on the message text built by checkResponse: a server code -5 gives "Code:-5 "
            // and is reported as ExpertNotFoundException.
            if (ex instanceof NetworkException && ex.getMessage().contains("-5")) {
                throw new ExpertNotFoundException("Expert with id: " + id + " not found!");
            } else {
                // Other failures, including I/O errors, are wrapped with the original exception as
                // cause.
                throw new NetworkException(ex.getMessage(), ex);
            }
        } finally {
            disconnect();
        }
    }

    /**
     * Sending unsent research
     */
    @Override
    public synchronized void sendUnsentStudies(byte[] data) throws NetworkException {
        byte[] message;
        connect(0);
        try {
            writeData(27);
            // The caller's data is encrypted in place; the reply is read and decrypted but not
            // returned.
            encryptData(profile.getDeviceItem().getPassword(), data);
            writeData(data.length);
            writeData(data);
            int size = checkResponse();
            message = new byte[size];
            readResponse(message);
            decryptData(profile.getDeviceItem().getPassword(), message);
        } catch (IOException e) {
            disconnect();
            logger.error(e.getMessage(), e);
            throw new NetworkException(e.getMessage());
        } finally {
            disconnect();
        }
    }

    /**
     * Sending research
     */
    @Override
    public byte[] sendStudy(byte[] data, ObservableMeasurement measurement, String expertID, int priority, PatientItem patientItem, long idStudy, boolean longTimeStudy) throws NetworkException {
        // Reset on entry, so only a networkStop call during this transfer ends the wait loop.
        networkStop = false;
        byte[] receive = null;
        connect(0);
        try {
            // Request: command 26, a zero flag, the expert id (encrypted with its length, or a
            // zero length when absent), the priority, 86400 seconds, the constant 1, then the
            // encrypted study data with its length. The caller's data array is changed in place.
            writeData(26);
            writeData(0); //не целая запись
            if (expertID != null) {
                byte[] expert = expertID.getBytes("windows-1251");
                encryptData(profile.getDeviceItem().getPassword(), expert);
                writeData(expert.length);
                writeData(expert);
            } else {
                writeData(0);
                // Writing an empty array sends nothing, so only the zero length goes out.
                writeData(new byte[0]);
            }
            writeData(priority);
            writeData(24 * 60 * 60);//all day
            writeData(1);
            encryptData(profile.getDeviceItem().getPassword(), data);
            writeData(data.length);
            writeData(data);
            // Two ints follow the upload: the first is only logged, and the second is the
            // measurement id, reported with status 0.
            logger.info("server response : " + checkResponse());
            measurement.setMeasurementIdAndStatus((long) checkResponse(), "ЭКГ доставлена на сервер", 0); //measurement id
            logger.info("server measurement id response : " + measurement.getMeasurementId());
            int dataCount = 0;
            // Unless stopped, or the study is long-time (which returns null right after the
            // upload), waits for two data frames. Each frame is a type code followed by a
            // length-prefixed encrypted payload.
            while (!networkStop && dataCount < 2 && !longTimeStudy) {
                // For plain sockets this polls every 100 ms while nothing is buffered; for SSL
                // sockets it blocks in checkResponse for up to the socket timeout.
                if (checkDataTransmission()) {
                    int message = checkResponse();
                    switch (message) {
                        case 1://data
                            receive = new byte[checkResponse()];
                            readResponse(receive);
                            decryptData(profile.getDeviceItem().getPassword(), receive);
                            dataCount++;
                            break;
                        case 2://messages
                            receive = new byte[checkResponse()];
                            readResponse(receive);
                            decryptData(profile.getDeviceItem().getPassword(), receive);
                            String msg = new String(receive, "windows-1251");
                            // A message containing "доставлена" sets status 2, and any other text
                            // sets status 3.
                            if (msg.contains("доставлена")) {
                                measurement.setStatus(msg, 2);
                            } else {
                                measurement.setStatus(msg, 3);
                            }
                            break;
                        // Codes 3 and 5 both end the exchange, with the server's text as the error
                        // message.
                        case 3://errors
                        case 5:
                            receive = new byte[checkResponse()];
                            readResponse(receive);
                            decryptData(profile.getDeviceItem().getPassword(), receive);
                            throw new NetworkException("! " + new String(receive, "windows-1251") + " !");
                        case 4://xml
                            receive = new byte[checkResponse()];
                            readResponse(receive);
                            decryptData(profile.getDeviceItem().getPassword(), receive);
                            ByteArrayInputStream bis = new ByteArrayInputStream(receive);
                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            // без загрузки внешних сущностей и DTD
                            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            Document doc = db.parse(bis);
                            bis.close();
                            // An XML frame with Type 1 announces the dispatched expert: name,
                            // zone, description and phone are read when present, and an ID child
                            // of Measurement replaces the measurement id.
                            message = 0;
                            if (doc.getDocumentElement().getElementsByTagName("Type") != null) {
                                message = Integer.parseInt(doc.getDocumentElement().getElementsByTagName("Type").item(0).getFirstChild().getNodeValue());
                            }
                            if (message == 1) {
                                ExpertItem dispatchedExpert = new ExpertItem();
                                NodeList NL = doc.getDocumentElement().getElementsByTagName("Name");
                                if (NL != null && NL.item(0).getFirstChild() != null) {
                                    dispatchedExpert.setName(NL.item(0).getFirstChild().getNodeValue());
                                }
                                NL = doc.getDocumentElement().getElementsByTagName("Zone");
                                if (NL != null && NL.item(0).getFirstChild() != null) {
                                    dispatchedExpert.setZone(NL.item(0).getFirstChild().getNodeValue());
                                }
                                NL = doc.getDocumentElement().getElementsByTagName("TextDescription");
                                if (NL != null && NL.item(0).getFirstChild() != null) {
                                    dispatchedExpert.setTextDescription(NL.item(0).getFirstChild().getNodeValue());
                                }
                                NL = doc.getDocumentElement().getElementsByTagName("PhoneNumber");
                                if (NL != null && NL.item(0).getFirstChild() != null) {
                                    dispatchedExpert.setPhoneNumber(NL.item(0).getFirstChild().getNodeValue());
                                }
                                NL = doc.getDocumentElement().getElementsByTagName("Measurement");
                                if (NL != null && NL.item(0) != null) {
                                    NL = NL.item(0).getChildNodes();
                                    for (int i = 0; i < NL.getLength(); i++) {
                                        if (NL.item(i).getNodeName().equals("ID")) {
                                            measurement.setMeasurementId(Long.parseLong(NL.item(i).getTextContent()));
                                        }
                                    }
                                }
                                // Status 1 means queued for the named expert; other Type values
                                // leave the measurement untouched.
                                measurement.setStatus("ЭКГ поступила в очередь к эксперту " + dispatchedExpert.getName(), 1);
                                measurement.setExpertId(dispatchedExpert.getId());
                            }
                            break;
                        default:
                            throw new NetworkException("! Unknown server codes:" + message + " !");
                    }
                } else {
                    Thread.sleep(100);
                }
            }
            // After two data frames the last payload is returned; a stop request or a long-time
            // study returns null.
            if (dataCount >= 2) {
                return receive;
            } else {
                return null;
            }
        } catch (ParserConfigurationException | IOException | SAXException | InterruptedException e) {
            disconnect();
            logger.error(e.getMessage(), e);
        } finally {
            disconnect();
        }
        return null;
    }

    /**
     * Sending HOL Study
     */
    @Override
    public void sendHolStudy(byte[] data, ObservableMeasurement measurement, String expertID, int priority, PatientItem patientItem, long idStudy, boolean longTimeStudy) throws NetworkException {
        networkStop = false;
        connect(0);
        try {
            // Header: command 23, flag 1, the expert id as plain windows-1251 with its length (or
            // a zero length), the priority, -1, then the total data length; the data itself is
            // sent unencrypted.
            writeData(23);
            writeData(1); //последовательная запись
            if (expertID != null) {
                byte[] expert = expertID.getBytes("windows-1251");
                writeData(expert.length);
                writeData(expert);
            } else {
                writeData(0);
            }
            writeData(priority);
            writeData(-1);
            writeData(data.length);
            int count = 0;
            // Sends 102400-byte chunks, so 250000 bytes go out as 102400, 102400 and 45200. A
            // networkStop call stops further chunks from being sent.
            while (count < data.length && !networkStop) {
                writeData(Arrays.copyOfRange(data, count, Math.min((count + 102400), data.length)));
                count += 102400;
            }
            // Same two-int reply as sendStudy: a logged code, then the measurement id.
            logger.info("server hol send response : " + checkResponse());
            measurement.setMeasurementIdAndStatus((long) checkResponse(), "ЭКГ доставлена на сервер", 0); //measurement id
            logger.info("server hol measurement id response : " + measurement.getMeasurementId());

        } catch (IOException e) {
            // An I/O failure is only logged, so the caller sees a normal return, possibly without
            // a measurement id having been set.
            disconnect();
            logger.error(e.getMessage(), e);
        } finally {
            disconnect();
        }
    }

    /**
     * Sending pack study
     */
    @Override
    public byte[] sendPackStudies(byte[] data) throws NetworkException {
        byte[] receive = null;
        connect(0);
        try {
            // Main-server command 28 with the caller's data encrypted in place; a zero size
            // returns null, after the finally disconnect.
            writeData(28);
            encryptData(profile.getDeviceItem().getPassword(), data);
            writeData(data.length);
            writeData(data);
            int size = checkResponse();
            if (size > 0) {
                receive = new byte[size];
                readResponse(receive);
                decryptData(profile.getDeviceItem().getPassword(), receive);
            }
            return receive;
        } catch (IOException e) {
            disconnect();
            logger.error(e.getMessage(), e);
            throw new NetworkException(e.getMessage());
        } finally {
            disconnect();
        }
    }

    /**
     * Retrieving research results
     */
    @Override
    public Map<Long, byte[]> getStudyDecisions(long[] neuroIds) throws NetworkException {
        // Items-server command 31 with the id count, then one request and reply per id in turn.
        // Each id goes as an int, keeping only the low 32 bits, so 4294967297 is sent as 1; the
        // map is still keyed by the full long. A zero size leaves the id out. On IOException the
        // map holds the results read so far, or is null if the failure came before it was created.
        Map<Long, byte[]> decisions = null;
        connect(1);
        try {
            writeData(31);
            writeData(neuroIds.length);
            decisions = new HashMap<>();
            for (long id : neuroIds) {
                writeData((int) id);
                int size = checkResponse();
                if (size > 0) {
                    byte[] data = new byte[size];
                    readResponse(data);
                    decryptData(profile.getDeviceItem().getPassword(), data);
                    decisions.put(id, data);
                }
            }
        } catch (IOException e) {
            disconnect();
            logger.error(e.getMessage(), e);
        } finally {
            disconnect();
        }
        return decisions;
    }

    /**
     * Getting current measurement status information
     */
    @Override
    public MeasurementStatus getMeasurementStatus(long measurementID) throws NetworkException {
        connect(1);
        try {
            // The status code is read by hand instead of through checkResponse, so -5 can be
            // thrown with the server code attached for the catch below.
            writeData(34);
            writeData((int) measurementID);
            byte[] data = new byte[4];
            readResponse(data);
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(data);
            int result = bb.getInt(0);
            if (result < 0) {
                if (result == -5) {
                    throw new NetworkException("Measurement not found!", result);
                }
                throw new NetworkException("! Wrong response. Code:" + result + " !", result);
            }
            MeasurementStatus ms = new MeasurementStatus();
            // Next comes an 8-byte little-endian double converted through OleDate; the value is
            // read from the buffer, which was filled before decryptData ran on the array.
            data = new byte[8];
            readResponse(data);
            bb = ByteBuffer.allocate(8);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(data);
            decryptData(profile.getDeviceItem().getPassword(), data);
            ms.setDateTime(new OleDate(bb.getDouble(0)).GetDateTime());
            // Status follows, then expert id, name and zone, each as a 4-byte length and encrypted
            // bytes; a length of 0 or less leaves that field unset.
            ms.setStatus(checkResponse());

            data = new byte[4];
            readResponse(data);
            bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(data);
            result = bb.getInt(0);
            if (result > 0) {
                data = new byte[result];
                readResponse(data);
                decryptData(profile.getDeviceItem().getPassword(), data);
                ms.setExpertId(new String(data, "windows-1251"));
            }

            data = new byte[4];
            readResponse(data);
            // Reuses the 4-byte buffer from the id step; clear rewinds it, so put and getInt(0)
            // see the new bytes.
            bb.clear();
            bb.put(data);
            result = bb.getInt(0);
            if (result > 0) {
                data = new byte[result];
                readResponse(data);
                decryptData(profile.getDeviceItem().getPassword(), data);
                ms.setExpertName(new String(data, "windows-1251"));
            }
            data = new byte[4];
            readResponse(data);
            bb.clear();
            bb.put(data);
            result = bb.getInt(0);
            if (result > 0) {
                data = new byte[result];
                readResponse(data);
                decryptData(profile.getDeviceItem().getPassword(), data);
                ms.setExpertZone(new String(data, "windows-1251"));
            }
            return ms;
        } catch (Exception ex) {
            disconnect();
            if (ex instanceof NetworkException && ((NetworkException) ex).getServerCode() != -5) {
                logger.error(ex.getMessage(), ex);
            }
        } finally {
            disconnect();
        }
        return null;
    }

    /**
     * Getting a ZIP archive containing the selected files of the measurement at the given server path
     */
    @Override
    public byte[] getHolFilesZip(String serverMeasurementPath, String[] params) throws NetworkException {
        connect(0);
        try {
            // Main-server command 18: the encrypted measurement path, then the file names joined
            // with commas, so a.dat and b.dat give a.dat,b.dat. An empty list sends only a zero
            // length.
            writeData(18);
            byte[] sendData = serverMeasurementPath.getBytes("windows-1251");
            encryptData(profile.getDeviceItem().getPassword(), sendData);
            writeData(sendData.length);
            writeData(sendData);
            StringBuilder filesList = new StringBuilder();
            for (int i = 0; i < params.length; i++) {
                String f = params[i];
                filesList.append(f);
                if (i != params.length - 1) {
                    filesList.append(",");
                }
            }
            sendData = filesList.toString().getBytes("windows-1251");
            encryptData(profile.getDeviceItem().getPassword(), sendData);
            writeData(sendData.length);
            if (sendData.length > 0) {
                writeData(sendData);
            }
            int message = checkResponse();
            // The ZIP bytes are returned as received, without decryptData; a zero size or an I/O
            // failure gives an empty array.
            if (message > 0) {
                byte[] zipData = new byte[message];
                readResponse(zipData);
                return zipData;
            }
        } catch (IOException e) {
            disconnect();
            logger.error(e.getMessage(), e);
        } finally {
            disconnect();
        }
        return new byte[0];
    }

    /**
     * Getting the XML file containing information on the HOL files
     */
    @Override
    public byte[] getHolMeasurementFilesListXml(String serverMeasurementPath) throws NetworkException {
        connect(0);
        try {
            // Command 19 with the encrypted path; returns the decrypted reply, or an empty array
            // on size 0 or an I/O failure.
            writeData(19);
            byte[] sendData = serverMeasurementPath.getBytes("windows-1251");
            encryptData(profile.getDeviceItem().getPassword(), sendData);
            writeData(sendData.length);
            writeData(sendData);
            int message = checkResponse();
            if (message > 0) {
                byte[] data = new byte[message];
                readResponse(data);
                decryptData(profile.getDeviceItem().getPassword(), data);
                return data;
            }
        } catch (IOException e) {
            disconnect();
            logger.error(e.getMessage(), e);
        } finally {
            disconnect();
        }
        return new byte[0];
    }

    @Override
    public void stopProcess(long measurementID) throws NetworkException {
        /*
         * команда на остановку ЭКГ
         */
        connect(0);
        try {
            // Command 24 with the measurement id cast to int, then one reply code.
            writeData(24);
            writeData((int) measurementID);
            try {
                checkResponse();
            } catch (NetworkException ex) {
                // Matches the checkResponse message text "Code:-20 "; the trailing space keeps a
                // code such as -200 from matching.
                if (!ex.getMessage().contains("Code:" + -20 + " ")){// код -20 не считается ошибкой
                    throw ex;
                }
            }
        } catch (IOException e) {
            disconnect();
            logger.error(e.getMessage(), e);
        } finally {
            disconnect();
        }

    }

    /**
     * Only raises the flag; the loops in sendStudy and sendHolStudy see it on their next pass, and
     * no socket is closed here.
     */
    @Override
    public void networkStop() {
        networkStop = true;
    }

    /**
     * Runs the full main-server handshake and closes again; a failed connect or a negative reply
     * code throws NetworkException.
     */
    @Override
    public void checkConnection() throws NetworkException {
        connect(0);
        disconnect();
    }

    /**
     * Reads the static flag, so it reflects items-port use by any instance.
     */
    @Override
    public boolean itemsPortIsBusy() {
        return itemsPortIsBusy;
    }

    /**
     * Replaces a null profile with a default one before reading the id, as connect does.
     */
    @Override
    public String getServerId() {
        if (profile == null){
            profile = new Profile();
        }
        return profile.getServerId();
    }

    /**
     * Returns an empty string instead of a null zone, after the same default-profile fallback.
     */
    @Override
    public String getZone() {
        if (profile == null){
            profile = new Profile();
        }
        if (profile.getDeviceItem().getZone() == null){
            return "";
        } else {
            return profile.getDeviceItem().getZone();
        }
    }

    /**
     * Closes an open session first, so the items-port flag is released, then drops the profile;
     * the next connect builds a default one.
     */
    @Override
    public void removeProfile() throws NetworkException {
        if (socket != null && socket.isConnected()) {
            disconnect();
        }
        profile = null;
    }

}
