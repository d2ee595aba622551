/*
 * Holds measurement results as public String fields, so values arrive already formatted as text;
 * there are no methods.
 */
package com.lanvetro.esnprinter.ECGPrinter.data;

public class MeasurementResults {
    public String CSS;
    public String ElOs;
    public String ElOsDirect;
    public String Sokolov;

    public String PQ;
    public String P;
    public String QRS;
    public String QT;
    public String QTd;
    public String SP;
    public String QTcB;
    public String QTcF;
}
