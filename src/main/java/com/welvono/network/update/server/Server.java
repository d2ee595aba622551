/*
 * Update-server client contract; in ServerApi the two constants choose a plain or SSL socket, and
 * networkStop asks running loops to give up.
 */
package com.welvono.network.update.server;

import com.welvono.network.exceptions.NetworkException;

public interface Server {
	int planeConnection = 0;
	int sslConnection = 1;

	void connect() throws NetworkException;
	void disconnect() throws NetworkException;
	String[] getServerFiles() throws NetworkException;
	byte[] loadFile(String fileName, LoadFileListener loadFileListener) throws NetworkException;
	Long getFileLen(String fileName) throws NetworkException;
	void networkStop();
	boolean isConnected();
}
