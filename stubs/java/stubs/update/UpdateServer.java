/*
 * Serves the regular files of one folder to loopback TCP clients. A daemon thread accepts
 * connections and starts one daemon thread per client. That thread reads little-endian,
 * length-prefixed requests and answers each with a length, a status byte and data: the sorted list
 * of file names, one file's length, or its bytes. It does this until the client sends the
 * disconnect command or the connection fails.
 */
package stubs.update;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the update server that com.welvono.network.update.server.ServerApi talks to:
 * serves the regular files of one folder over the client's framing (request: int32 LE length, uint16 LE command,
 * payload; reply: int32 LE length, ack byte, data). Commands: 0x5513 list, 0x551A file length, 0x5514 file,
 * 0x5503 disconnect. Binds 127.0.0.1 only.
 * Start: java ... stubs.update.UpdateServer <folder> <port>
 */
public class UpdateServer implements AutoCloseable {

	private static final Logger logger = LoggerFactory.getLogger(UpdateServer.class);
	private static final Charset CP1251 = Charset.forName("windows-1251");

	private static final int CMD_DISCONNECT = 0x5503;
	private static final int CMD_LIST = 0x5513;
	private static final int CMD_FILE = 0x5514;
	private static final int CMD_FILE_LEN = 0x551A;

	private static final byte ACK = 0;
	private static final byte NAK_BAD_CMD = 2;
	private static final byte NAK_FILE_NOT_FOUND = 5;
	private static final byte NAK_DIRECTORY_IS_EMPTY = 6;

	private final File folder;
	private final ServerSocket serverSocket;

	public UpdateServer(File folder, int port) throws IOException {
		this.folder = folder;
		this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(this::acceptLoop, "update-server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	private void acceptLoop() {
		while(!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Thread t = new Thread(() -> serve(socket), "update-client");
				t.setDaemon(true);
				t.start();
			} catch(IOException e) {
				if(!serverSocket.isClosed()) logger.error(e.getMessage(), e);
			}
		}
	}

	private void serve(Socket socket) {
		try(Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] head = new byte[4];
			while(true) {
				in.readFully(head);
				byte[] request = new byte[ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt()];
				in.readFully(request);
				ByteBuffer bb = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
				int cmd = bb.getShort() & 0xFFFF;
				logger.info("update command 0x{}", Integer.toHexString(cmd));
				if(cmd == CMD_DISCONNECT) return;
				out.write(answer(cmd, bb));
				out.flush();
			}
		} catch(IOException e) {
			logger.info("update client gone: {}", e.toString());
		}
	}

	private byte[] answer(int cmd, ByteBuffer request) throws IOException {
		switch(cmd) {
		case CMD_LIST: {
			File[] files = folder.listFiles(File::isFile);
			if(files == null || files.length == 0) return reply(NAK_DIRECTORY_IS_EMPTY, new byte[0]);
			Arrays.sort(files);
			ByteBuffer list = ByteBuffer.allocate(4 + files.length * 2 + Arrays.stream(files)
					.mapToInt(f -> f.getName().getBytes(CP1251).length).sum()).order(ByteOrder.LITTLE_ENDIAN);
			list.putInt(files.length);
			for(File f : files) {
				byte[] name = f.getName().getBytes(CP1251);
				list.putShort((short) name.length).put(name);
			}
			return reply(ACK, list.array());
		}
		case CMD_FILE:
		case CMD_FILE_LEN: {
			byte[] name = new byte[request.getShort() & 0xFFFF];
			request.get(name);
			File file = new File(folder, new String(name, CP1251));
			if(!file.isFile()) return reply(NAK_FILE_NOT_FOUND, new byte[0]);
			if(cmd == CMD_FILE) return reply(ACK, Files.readAllBytes(file.toPath()));
			return reply(ACK, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(file.length()).array());
		}
		default:
			return reply(NAK_BAD_CMD, new byte[0]);
		}
	}

	private static byte[] reply(byte code, byte[] data) {
		return ByteBuffer.allocate(5 + data.length).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(1 + data.length).put(code).put(data).array();
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}

	public static void main(String[] args) throws Exception {
		if(args.length != 2) {
			System.err.println("usage: stubs.update.UpdateServer <folder> <port>");
			System.exit(2);
		}
		UpdateServer server = new UpdateServer(new File(args[0]), Integer.parseInt(args[1]));
		logger.info("update server on 127.0.0.1:{} serving {}", server.getPort(), new File(args[0]).getAbsolutePath());
		Thread.currentThread().join();
	}
}
