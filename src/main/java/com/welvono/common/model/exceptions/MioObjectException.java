/*
 * Checked exception the model constructors throw when a required attribute is null.
 */
package com.welvono.common.model.exceptions;

public class MioObjectException extends Exception {

    public MioObjectException() {
    }

    public MioObjectException(String message) {
        super(message);
    }
}
