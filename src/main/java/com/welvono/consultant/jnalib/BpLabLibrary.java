/*
 * Exposes the native bplib library's OpenBpwFile function to Java through JNA.
 */
package com.welvono.consultant.jnalib;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface BpLabLibrary extends Library {

    /**
     * Native.load runs once, when this interface is first initialized.
     */
    static final BpLabLibrary instance = Native.load("bplib", BpLabLibrary.class);

    public long OpenBpwFile(String str);

}
