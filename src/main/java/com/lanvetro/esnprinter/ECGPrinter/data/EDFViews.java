package com.lanvetro.esnprinter.ECGPrinter.data;

/**
 * Marker types only; every EDFJSONObject field is tagged with AllThatNeed.
 */
public class EDFViews {
    /*класс необходим для того чтобы десериализовать с частичным пропуском полей необходимых для хранения а не для вывода или представления*/
    
    /**
     * Тип представления для читаемых полей
     */
    public static class AllThatNeed {
    }
}
