package com.welvono.consultant.exceptions;

/**
 * Special exception for client worker working in client mode.
 * This is not error!!!
 */
public class ClentWorkerException extends Exception {

    /**
     * Creates a new instance of <code>ClentWorkerException</code>
     * without detail message.
     */
    public ClentWorkerException() {
    }

    /**
     * Constructs an instance of <code>ClentWorkerException</code>
     * with the specified detail message.
     *
     * @param text the detail message.
     */
    public ClentWorkerException(String text) {
        // Only a message is kept. No constructor takes a cause, so a wrapped exception's stack
        // trace is not carried along.
        super(text);
    }
    
}
