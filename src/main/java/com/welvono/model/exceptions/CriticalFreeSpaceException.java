/*
 * Checked exception holding nothing beyond an optional message; callers must declare or catch it.
 */
package com.welvono.model.exceptions;

public class CriticalFreeSpaceException extends Exception {

    public CriticalFreeSpaceException() {
    }

    public CriticalFreeSpaceException(String message){
        super(message);
    }
}
