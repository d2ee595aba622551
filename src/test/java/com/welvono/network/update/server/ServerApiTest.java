/*
 * Tests ServerApi against UpdateServer, which serves a temporary folder; the client's port field
 * is pointed at the free port the server took. The tests check the file list, a file's length and
 * its download with progress reporting. They also check the server's messages for a missing file
 * and an empty folder, and that a reply cut short by the peer becomes a NetworkException.
 */
package com.welvono.network.update.server;

import static org.junit.jupiter.api.Assertions.*;

import com.welvono.network.exceptions.NetworkException;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.update.UpdateServer;

class ServerApiTest {

	@TempDir
	Path folder;
	private UpdateServer server;
	private ServerApi api;

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the server take a free port, which is read back just below.
		server = new UpdateServer(folder.toFile(), 0);
		api = new ServerApi(5000, 1, Server.planeConnection);
		// The client must exist before its port can be overwritten.
		pointAt(server.getPort());
	}

	/** properties/updateServer.properties gives 127.0.0.1 and a fixed port; the tests' servers run on free ones */
	private void pointAt(int port) throws Exception {
		Field field = ServerApi.class.getDeclaredField("port");
		field.setAccessible(true);
		field.set(api, port);
	}

	@AfterEach
	void stop() throws Exception {
		api.disconnect();
		server.close();
	}

	@Test
	void listsLengthAndDownload() throws Exception {
		byte[] big = new byte[300_000];
		// The bytes vary, so a truncated or zero-filled download fails the comparison.
		for(int i = 0; i < big.length; i++) big[i] = (byte) (i * 31);
		Files.write(folder.resolve("consultant.jar"), big);
		Files.writeString(folder.resolve("версия.txt"), "1.2.3");
		Files.writeString(folder.resolve("readme.txt"), "x");
		Files.createDirectory(folder.resolve("sub"));

		api.connect();
		// The sub folder is left out, and the names are expected in String order, Latin before
		// Cyrillic.
		assertArrayEquals(new String[]{"consultant.jar", "readme.txt", "версия.txt"}, api.getServerFiles());
		assertEquals(big.length, api.getFileLen("consultant.jar"));
		AtomicLong loaded = new AtomicLong();
		assertArrayEquals(big, api.loadFile("consultant.jar", loaded::addAndGet));
		assertEquals(big.length + 1, loaded.get()); // the ack byte is counted too
	}

	@Test
	void missingFileAndEmptyFolder() throws Exception {
		api.connect();
		assertEquals("Отсутствуют файлы обновлений", assertThrows(NetworkException.class, api::getServerFiles).getMessage());
		assertEquals("Не найден файл", assertThrows(NetworkException.class, () -> api.getFileLen("none.jar")).getMessage());
		assertEquals("Не найден файл", assertThrows(NetworkException.class, () -> api.loadFile("none.jar", null)).getMessage());
	}

	@Test
	void replyCutOffGivesNetworkException() throws Exception {
		// Binds to port 0 with a backlog of one on the loopback address.
		try(ServerSocket cut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			pointAt(cut.getLocalPort());
			CompletableFuture<Void> peer = CompletableFuture.runAsync(() -> {
				for(int i = 0; i < 2; i++) { // the list, then the download
					try(Socket s = cut.accept()) {
						DataInputStream in = new DataInputStream(s.getInputStream());
						// readInt is big-endian, so reverseBytes gives the little-endian length
						// that prefixes the request; the rest of the request is then skipped.
						in.skipNBytes(Integer.reverseBytes(in.readInt())); // the request, read whole
						s.getOutputStream().write(new byte[]{10, 0, 0, 0, 0, 1, 0}); // 10 bytes announced, 3 sent, then closed
					} catch(IOException e) {
						throw new UncheckedIOException(e);
					}
				}
			});
			api.connect();
			assertThrows(NetworkException.class, api::getServerFiles); // read() -1 was an IndexOutOfBoundsException
			api.connect();
			assertThrows(NetworkException.class, () -> api.loadFile("consultant.jar", null));
			// Rethrows any failure of the peer and waits until both connections have been served.
			peer.get();
		}
	}
}
