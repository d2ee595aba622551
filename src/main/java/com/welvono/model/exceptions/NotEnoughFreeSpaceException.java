/*
 * Checked exception carrying only an optional message, so every method that throws it must declare
 * it.
 */
package com.welvono.model.exceptions;

public class NotEnoughFreeSpaceException extends Exception{

    public NotEnoughFreeSpaceException() {
    }

    public NotEnoughFreeSpaceException(String message) {
        super(message);
    }
}
