/*
 * Client for an update server that uses a length-prefixed binary protocol over a plain or SSL
 * socket, with the address and port read from a classpath properties file. After connect, each
 * listing, file-length or download call writes one framed command through writeData. It then reads
 * a 4-byte body length via checkResponse and a body whose first byte is a status checked by
 * checkAskNak. When the volatile networkStop flag is set, the retry and read loops stop and the
 * calls return null.
 */
package com.welvono.network.update.server;

import com.welvono.network.exceptions.NetworkException;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerApi implements Server {

	/**
	 * If the properties file cannot be read, address becomes empty and port null, so connect fails
	 * at once; a port that cannot be parsed also leaves port null.
	 */
	public ServerApi(int connectionTimeout, int tryCounter, int connectionType) {
		this.connectionTimeout = connectionTimeout;
		this.tryCounter = tryCounter;
		this.connectionType = connectionType;

		Properties properties = new Properties();
		try(InputStream stream = ServerApi.class.getClassLoader().getResourceAsStream("properties/updateServer.properties")) {
			properties.load(stream);
		} catch(IOException e) {
			logger.error(e.getMessage(), e);
			address = "";
			port = null;
			return;
		}

		address = properties.getProperty("address");
		try {
			port = Integer.parseInt(properties.getProperty("port"));
		} catch(NumberFormatException e) {
			logger.error(e.getMessage(), e);
			port = null;
		}
	}

	@Override
	public void connect() throws NetworkException {
		if(address.equals("") || port == null) throw new NetworkException("! Update server address or port is empty !");

		// Retries up to tryCounter times on I/O or SSL setup failures; the NetworkException for an
		// unknown connection type is not caught and ends connect at once. If networkStop gets set,
		// the loop exits with no socket and no exception.
		int tryes = tryCounter;
		networkStop = false;
		while(!networkStop) {

			try {
				switch(connectionType) {
				case planeConnection :
					socket = new Socket(address, port);
					socket.isConnected();
					break;

				case sslConnection :
					SSLContext sslContext = SSLContext.getInstance("SSL");
					sslContext.init(null, null, new SecureRandom());

					SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(address, port);
					SSLParameters sslParameters = sslSocket.getSSLParameters();
					sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
					sslSocket.setSSLParameters(sslParameters);
					socket = sslSocket;
					break;

				default:
					throw new NetworkException("! Unknown connection type (" + connectionType + ")");
				}

				// Reads that wait longer than connectionTimeout milliseconds throw a timeout
				// IOException, which readResponse turns into a NetworkException.
				socket.setSoTimeout(connectionTimeout);
				socket.setSendBufferSize(10000);
				break;
			} catch(NoSuchAlgorithmException | KeyManagementException | IOException e) {
				if(--tryes == 0 && !this.networkStop)
				{
					disconnect();
					throw new NetworkException("Подключение к серверу обновлений не установлено!");
				}
			}
		}
	}

	@Override
	public void disconnect() throws NetworkException {
		// Only a connected, open socket gets the disconnect command; the finally block closes the
		// socket even if sending the command or closing the input stream failed.
		if(socket != null && (socket.isConnected() && !socket.isClosed())) {
			try {
				writeData(CMD_TCP_DISCONNECT);
				socket.getInputStream().close();
				socket.close();
			} catch(IOException e) {
				if(e.getMessage().contains("Socket is closed")) {
					logger.error(e.getMessage());
				}
				else {
					logger.error(e.getMessage(), e);
				}
			} finally {
				try {
					socket.close();
				} catch(IOException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Reads the 4-byte little-endian length that comes before each response body, so bytes 0A 00
	 * 00 00 give 10; a negative value is rejected.
	 */
	private int checkResponse() throws NetworkException {
		byte[] data = new byte[4];
		readResponse(data);

		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(data);
		int result = bb.getInt(0);
		if(result < 0) {
			throw new NetworkException("! Wrong response. Code:" + result + " !");
		}

		return result;
	}

	/**
	 * Loops because one read may return fewer bytes than asked; if networkStop is set it returns
	 * early with the buffer partly filled, so callers check the flag afterwards.
	 */
	private void readResponse(byte[] data) throws NetworkException {
		int size;
		int summarySize = 0;
		while(summarySize < data.length && !this.networkStop) {
			try {
				size = socket.getInputStream().read(data, summarySize, data.length - summarySize);
				if(size < 0) throw new NetworkException("! Connection closed by update server !");
				summarySize += size;
			} catch(IOException e) {
				logger.error(e.getMessage(), e);
				throw new NetworkException(e.getMessage());
			}
		}
	}

	private void writeData(byte[] cmd) throws IOException {
		writeData(cmd, new byte[0]);
	}

	/**
	 * Frame layout: a 4-byte little-endian length that counts the command and payload but not
	 * itself, then the two command bytes in reverse order, then the payload. With no payload,
	 * CMD_TCP_GET_DIRECTORY_CONTENT gives len 2 and the frame 02 00 00 00 13 55. The payload
	 * starts at offset 6, so cmd must hold exactly two bytes.
	 */
	private void writeData(byte[] cmd, byte[] data) throws IOException {
		int len = cmd.length + data.length;

		byte[] outArray = new byte[len + 4];
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.putInt(len);

		// swap
		outArray[0] = bb.get(3);
		outArray[1] = bb.get(2);
		outArray[2] = bb.get(1);
		outArray[3] = bb.get(0);

		outArray[4] = cmd[1];
		outArray[5] = cmd[0];

		if(data.length > 0) {
			System.arraycopy(data, 0, outArray, 6, data.length);
		}

		socket.getOutputStream().write(outArray, 0, outArray.length);
		logger.info("send command to update server: " + toHexString(outArray));
	}

	/**
	 * Prints each byte unsigned without zero padding, so 0x05 shows as 5.
	 */
	private String toHexString(byte[] data) {
		StringBuilder resultString = new StringBuilder();
		for(byte aData : data) {
			resultString.append(Integer.toHexString(aData & 255)).append(" ");
		}
		return resultString.toString();
	}

	@Override
	public String[] getServerFiles() throws NetworkException {
		try {
			writeData(CMD_TCP_GET_DIRECTORY_CONTENT);

			// Response layout: a status byte, a 4-byte little-endian file count, then for each
			// file a 2-byte little-endian name length followed by that many windows-1251 name
			// bytes.
			byte[] response = new byte[checkResponse()];
			readResponse(response);

			if(this.networkStop) {
				return null;
			}

			checkAskNak(response[0]);

			ByteBuffer bb = ByteBuffer.allocate(4);
			// The count bytes go reversed into a big-endian buffer, so bytes 02 00 00 00 read as
			// 2.
			bb.put(0, response[4]);
			bb.put(1, response[3]);
			bb.put(2, response[2]);
			bb.put(3, response[1]);
			int len = bb.getInt(0);
			bb.clear();

			bb = ByteBuffer.allocate(2);

			String[] files = new String[len];
			int l = 5;
			for(int i = 0; i < len; i++) {
				bb.put(0, response[l + 1]);
				bb.put(1, response[l]);

				l += 2;
				int nameLen = bb.getShort(0);

				// A zero-length name leaves its array slot null.
				if(nameLen > 0) files[i] = new String(Arrays.copyOfRange(response, l, l + nameLen), "windows-1251");

				l += nameLen;
			}

			return files;
		} catch(IOException e) {
			logger.error(e.getMessage(), e);
			throw new NetworkException(e.getMessage());
		}
	}

	/**
	 * Each known NAK code throws with its own message; the ASK code and any other value return
	 * normally.
	 */
	private void checkAskNak(byte b) throws NetworkException {
		switch(b) {
		case RESPONSE_TCP_NAK :
			throw new NetworkException("Неверное выполнение команды");

		case RESPONSE_TCP_NAK_BAD_CMD :
			throw new NetworkException("Неизвестная команда");

		case RESPONSE_TCP_NAK_NOT_NEW_VERSION :
			throw new NetworkException("Нет новой версии прошивки");

		case RESPONSE_TCP_NAK_NOT_FIND_CONFIG :
			throw new NetworkException("Нет конфигурации для прошивки");

		case RESPONSE_TCP_NAK_NOT_FIND_SW_FILE :
			throw new NetworkException("Не найден файл");

		case RESPONSE_TCP_NAK_DIRECTORY_IS_EMPTY :
			throw new NetworkException("Отсутствуют файлы обновлений");
		}
	}

	@Override
	public byte[] loadFile(String fileName, LoadFileListener loadFileListener) throws NetworkException {
		try {
			if(this.networkStop) {
				return null;
			}

			byte[] name = fileName.getBytes("windows-1251");

			// The request payload is the name length as 2 little-endian bytes followed by the
			// windows-1251 name, so a 5-byte name sends 05 00 and then those 5 bytes.
			byte[] data = new byte[name.length + 2];
			ByteBuffer bb = ByteBuffer.allocate(2);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.putShort((short)(name.length));

			System.arraycopy(bb.array(), 0, data, 0, 2);
			System.arraycopy(name, 0, data, 2, name.length);
			writeData(CMD_TCP_GET_SOFT, data);

			byte[] response = new byte[checkResponse()];

			if(this.networkStop) {
				return null;
			}

			// Reads the body here instead of through readResponse so that each chunk's size
			// reaches the listener; the reported sizes add up to the whole body, including its
			// leading status byte.
			int size;
			int summarySize = 0;
			while(summarySize < response.length && !this.networkStop) {
				size = socket.getInputStream().read(response, summarySize, response.length - summarySize);
				if(size < 0) throw new NetworkException("! Connection closed by update server !");
				summarySize += size;

				if(loadFileListener != null) loadFileListener.loadPortion(size);
			}

			if(this.networkStop) {
				return null;
			}

			checkAskNak(response[0]);
			// Drops the status byte and returns only the file content.
			return Arrays.copyOfRange(response, 1, response.length);
		} catch(IOException e) {
			logger.error(e.getMessage(), e);
			throw new NetworkException(e.getMessage());
		}
	}

	@Override
	public Long getFileLen(String fileName) throws NetworkException {
		try {
			if(this.networkStop) {
				return null;
			}

			byte[] name = fileName.getBytes("windows-1251");

			byte[] data = new byte[name.length + 2];
			ByteBuffer bb = ByteBuffer.allocate(2);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.putShort((short)(name.length));

			System.arraycopy(bb.array(), 0, data, 0, 2);
			System.arraycopy(name, 0, data, 2, name.length);
			writeData(CMD_TCP_GET_SOFT_FILE_LEN, data);

			byte[] response = new byte[checkResponse()];
			if(this.networkStop) {
				return null;
			}

			readResponse(response);
			if(this.networkStop) {
				return null;
			}

			checkAskNak(response[0]);

			// Reads the bytes after the status as a little-endian long, and bytes not sent stay
			// zero, so a body of 00 10 27 gives 10000.
			bb = ByteBuffer.allocate(8);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(Arrays.copyOfRange(response, 1, response.length));

			return bb.getLong(0);
		} catch(IOException e) {
			logger.error(e.getMessage(), e);
			throw new NetworkException(e.getMessage());
		}
	}

	@Override
	public void networkStop() {
		// Only sets the flag; the loops see it at their next check, and connect resets it to
		// false.
		networkStop = true;
	}

	@Override
	public boolean isConnected() {
		if(socket != null) return socket.isConnected() && !socket.isClosed();
		else return false;
	}

	private final int connectionTimeout;
	private final int tryCounter;
	private final int connectionType;

	private final String address;
	private Integer port;
	private Socket socket;
	/**
	 * Volatile so that a stop requested from another thread is seen by a loop that is reading or
	 * connecting.
	 */
	private volatile boolean networkStop = false;

	private final static Logger logger = LoggerFactory.getLogger(ServerApi.class);

	/**
	 * Each command is stored in the reverse of its wire order, because writeData sends cmd[1]
	 * before cmd[0].
	 */
	private final static byte[] CMD_TCP_DISCONNECT = new byte[]{ 0x55,(byte) 0x03 };
	private final static byte[] CMD_TCP_GET_DIRECTORY_CONTENT = new byte[]{ 0x55,(byte) 0x13 };
	private final static byte[] CMD_TCP_GET_SOFT = new byte[]{ 0x55, 0x14 };
	private final static byte[] CMD_TCP_GET_SOFT_FILE_LEN = new byte[]{ 0x55, 0x1a };

	private final static byte RESPONSE_TCP_ASK = 0x00;
	private final static byte RESPONSE_TCP_NAK = 0x01;
	private final static byte RESPONSE_TCP_NAK_BAD_CMD = 0x02;
	private final static byte RESPONSE_TCP_NAK_NOT_NEW_VERSION = 0x03;
	private final static byte RESPONSE_TCP_NAK_NOT_FIND_CONFIG = 0x04;
	private final static byte RESPONSE_TCP_NAK_NOT_FIND_SW_FILE = 0x05;
	private final static byte RESPONSE_TCP_NAK_DIRECTORY_IS_EMPTY = 0x06;
}
