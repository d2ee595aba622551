/*
 * Plain holder of five public short fields, with no methods.
 */
package com.lanvetro.esnprinter.ECGPrinter.data;

public class Ishod_d {
    public short Den_r;
    public short Mes_r;
    public short  God_r;

    public short D_w1;
    public short D_w2;
}
