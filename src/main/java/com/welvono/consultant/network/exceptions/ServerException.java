package com.welvono.consultant.network.exceptions;

/**
 * A checked exception thrown by SocketClient on failed connects, lost data and negative server
 * replies.
 */
public class ServerException extends Exception {

    /**
     * Creates a new instance of <code>ServerException</code> without detail
     * message.
     */
    public ServerException() {
    }

    /**
     * Constructs an instance of <code>ServerException</code> with the specified
     * detail message.
     *
     * @param message the detail message.
     */
    public ServerException(String message) {
        super(message);
    }
}
