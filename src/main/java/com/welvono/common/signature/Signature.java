package com.welvono.common.signature;

import java.util.Date;

/**
 * Интерфейс для работы с ЭЦП (засисемый от типа - Крипто-Про, Bell и др.).
 * 
 * 
 */
public interface Signature {

    /**
     * Создание подписи.
     * 
     * @param data
     *            данные подписи
     * @return сигнатура
     */
    byte[] makeSign(byte[] data);

    /**
     * Проверка подписи на валидность.
     * 
     * @param data
     *            данные подписи
     * @param sign
     *            сигнатура
     * @param cert
     *            сертификат со значением открытого ключа
     * @return true - в случае успеха
     */
    boolean verifySign(byte[] data, byte[] sign, byte[] cert);

    /**
     * Возвращает ФИО владельца текущего сертификата.
     * 
     * @return ОИФ владельца
     */
    String getEdsSubject();

    /**
     * Возвращает издателя текущего сертификата.
     * 
     * @return издатель сертификата
     */
    String getEdsIssuer();

    /**
     * Возвращает ОИФ владельца указаного сертификата.
     * 
     * @param value
     *            сертификат
     * @return ОИФ владельца сертификата
     */
    String getEdsSubject(byte[] value);

    /**
     * Возвращает издателя указаного сертификата.
     * 
     * @param value
     *            сертификат
     * @return издатель сертификата
     */
    String getEdsIssuer(byte[] value);

    /**
     * Возвращает серийный номер указаного сертификата.
     * 
     * @param value
     *            сертификат
     * @return серийный номер сертификата
     */
    String getSerialNum(byte[] value);

    /**
     * Возвращает дату начала действия указаного сертификата.
     * 
     * @param value
     *            сертификат
     * @return дата начала действия сертификата
     */
    Date getDateOfValidityStart(byte[] value);

    /**
     * Возвращает дату окончания действия указаного сертификата.
     * 
     * @param value
     *            сертификат
     * @return дата окончания действия сертификата
     */
    Date getDateOfValidityEnd(byte[] value);

    /**
     * Возвращает сертификат пользователя в виде массива байтов.
     * 
     * @return сертификат пользователя
     */
    byte[] getEncodedCert();

}
