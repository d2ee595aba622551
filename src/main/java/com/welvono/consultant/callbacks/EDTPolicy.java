/*
 * The two policies a RequiresEDT annotation can name; ASYNC is its default.
 */
package com.welvono.consultant.callbacks;

public enum EDTPolicy
{
    ASYNC, SYNC;
}
