/*
 * JNA binding to the native library bplib, loaded once when the interface is initialized.
 */
package com.welvono.common.jnalib;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface BpLabLibrary extends Library
{
    BpLabLibrary instance = Native.load("bplib", BpLabLibrary.class);

    long OpenBpwFile(String fileName);
}
