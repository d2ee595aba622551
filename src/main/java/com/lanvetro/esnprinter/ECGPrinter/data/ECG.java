/*
 * Holds one ECG recording as public fields, mainly short arrays plus a DateTime; it has no
 * behavior.
 */
package com.lanvetro.esnprinter.ECGPrinter.data;

public class ECG {
    public short[][] data;
    public short ekgtype;
    public short[][] min;
    public short[][] max;
    public short[] numotv;
    public int strok;
    public DateTime idate;
    public short[] _avr;//идентификаторы отведений в порядке Rn,AVR,AVL,AVF,Vn
}
