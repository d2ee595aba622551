/*
 * Integer codes for kinds of ECG recording, kept as public static int constants; the values run
 * from -1 to 29 with no gaps, so any int outside that range matches none of them.
 */
package com.welvono.common.constants;

public class ECGType {

    /**
     * Sentinel value that sits below the 0-based range of named kinds.
     */
    public static final int unknown = -1;

    public static final int main = 0;
    public static final int addLong = 1;
    public static final int inspiration = 2;
    public static final int expiration = 3;
    public static final int neb = 4;
    public static final int highChest = 5;
    public static final int rightChest = 6;
    public static final int hyperventilationBefore = 7;
    public static final int hyperventilationDuring = 8;
    public static final int hyperventilationAfter = 9;
    public static final int orthostaticBefore = 10;
    public static final int orthostaticDuring = 11;
    public static final int orthostaticAfter = 12;
    public static final int alton = 13;
    public static final int oneChannel = 14;
    public static final int withoutChest = 15;
    public static final int v7v8v9Leads = 16;
    public static final int v1tov6Leads = 17;
    public static final int daj = 18;
    public static final int lfv3v5 = 19;
    public static final int addlong30sec = 20;
    public static final int addlong1min = 21;
    /**
     * group, group_1 and group_2 take the consecutive codes 22, 23 and 24.
     */
    public static final int group = 22;
    public static final int group_1 = 23;
    public static final int group_2 = 24;

    /**
     * Codes 25 to 29 follow straight after the group codes and continue the same sequence.
     */
    public static final int monitoring = 25;
    public static final int stressTest = 26;
    public static final int afterExercise = 27;
    public static final int twoEdgesLower = 28;
    public static final int afterRest = 29;

}
