package com.lanvetro.esnprinter.ECGPrinter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads little-endian signed integers from a byte array; a read past the end throws EOFException.
 */
public class DataConverter {

    public static int ConvertLEByteArrayToInt16(byte[] ba, int offset) throws IOException {
        return Short.reverseBytes(new DataInputStream(new ByteArrayInputStream(ba, offset, 2)).readShort());
    }

    public static int ConvertLEByteArrayToInt32(byte[] ba, int offset) throws IOException {
        return Integer.reverseBytes(new DataInputStream(new ByteArrayInputStream(ba, offset, 4)).readInt());
    }
}
