package com.welvono.consultant.network.exceptions;

/**
 * A checked exception that carries only an optional message and never a cause.
 */
public class DataParseException extends Exception {

    /**
     * Creates a new instance of <code>DataParseException</code> without detail
     * message.
     */
    public DataParseException() {
    }

    /**
     * Constructs an instance of <code>DataParseException</code> with the
     * specified detail message.
     *
     * @param text the detail message.
     */
    public DataParseException(String text) {
        super(text);
    }

}
