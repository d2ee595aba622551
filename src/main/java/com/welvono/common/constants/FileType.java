/*
 * Integer codes 0 to 16, one for each kind of stored study file, kept as public static int
 * constants with contiguous values.
 */
package com.welvono.common.constants;

public class FileType {

    /**
     * Code 0 starts the sequence, and each later constant adds one, ending at voltage = 16.
     */
    public static final int ecgData = 0;
    public static final int filteredEcgData = 1;
    public static final int ecgInfo = 2;
    public static final int ecgStartInfo = 3;
    public static final int patientInfo = 4;
    public static final int mainQRSInfo = 5;
    public static final int addQRSInfo1 = 6;
    public static final int addQRSInfo2 = 7;
    public static final int ecgDataProgression = 8;
    public static final int filteredEcgDataProgression = 9;
    public static final int events = 10;
    public static final int pressure = 11;
    public static final int eventsJson = 12;
    public static final int printingJson = 13;
    public static final int processTmp = 14;
    public static final int recordBrake = 15;
    public static final int voltage = 16;

}
