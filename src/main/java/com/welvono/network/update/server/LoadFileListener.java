/*
 * Receives the byte count of each chunk read while a file downloads.
 */
package com.welvono.network.update.server;

public interface LoadFileListener {

	void loadPortion(long size);
}
