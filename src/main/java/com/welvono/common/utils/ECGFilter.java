package com.welvono.common.utils;

import java.util.List;

/**
 * In EmiasECGFilter, ecgData holds one int array per sample with a value for each lead, and the
 * filtered result keeps that layout. getPacemakers returns the positions from the latest
 * getFilteredECG call on the same instance, or null before any such call. getRrIntervals leaves
 * those positions unchanged.
 */
public interface ECGFilter {
    /**
     * Функция возвращает фильтрованную ЭКГ
     * @param ecgData ЭКГ для фильтрации
     * @param ecgType Тип ЭКГ (12 или 6 отведений)
     * @param len длина записи в секундах
     * @param frequency дискретизация
     * @return фильтрованная ЭКГ
     */
    List<int[]> getFilteredECG(List<int[]> ecgData, int ecgType, int len, int frequency);

    /**
     * Функция возвращает фильтрованную ЭКГ
     * @param ecgData ЭКГ для фильтрации
     * @param ecgType Тип ЭКГ (12 или 6 отведений)
     * @param len длина записи в секундах
     * @param frequency дискретизация
     * @param apm Искусственный ли ритмводитель
     * @return фильтрованная ЭКГ
     */
    List<int[]> getFilteredECG(List<int[]> ecgData, int ecgType, int len, int frequency, int apm);
    /**
     * Функция возвращает массив интервалов RR
     * @param ecgData необходимая ЭКГ
     * @param ecgType Тип ЭКГ (12 или 6 отведений)
     * @param len длина записи в секундах
     * @param frequency дискретизация
     * @return массив интервалов RR
     */
    int[] getRrIntervals(List<int[]> ecgData, int ecgType, int len, int frequency);
    /**
     * Функция возвращает массив интервалов RR
     * @param ecgData необходимая ЭКГ
     * @param ecgType Тип ЭКГ (12 или 6 отведений)
     * @param len длина записи в секундах
     * @param frequency дискретизация
     * @param apm Искусственный ли ритмводитель
     * @return массив интервалов RR
     */
    int[] getRrIntervals(List<int[]> ecgData, int ecgType, int len, int frequency, int apm);

    /**
     * Функция возвращает массив с позициями ритмводителя
     * @return возвращает массив пэйсмэйкеров
     */
    int[] getPacemakers();
}
