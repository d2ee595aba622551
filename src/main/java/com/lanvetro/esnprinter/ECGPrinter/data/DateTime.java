package com.lanvetro.esnprinter.ECGPrinter.data;

/**
 * Type of ECG.idate; nothing sets or reads it.
 */
public class DateTime {
}
