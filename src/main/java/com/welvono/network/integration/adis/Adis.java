package com.welvono.network.integration.adis;

import com.welvono.network.exceptions.NetworkException;

import java.util.Date;

public interface Adis {
    String MIS_ADIS_PREFIX = "adis";

    int ECG_SENT = 1;

    void login() throws NetworkException;

    void logout() throws NetworkException;

    /**
     * Sending ECG data to the server
     *
     * @param deviceName         cardiograph name
     * @param deviceId           cardiograph serial number
     * @param cardiogramId       cardiogram id
     * @param inputDateTime      ecg data input date
     * @param dicomData          dicom ecg file data
     * @param edfData            edf ecg file data
     */
    void sendEcg(final String deviceName, final String deviceId, final String cardiogramId, final Date inputDateTime,
                 final byte[] dicomData, final byte[] edfData) throws NetworkException;

    /**
     * Sending an ECG event to the server
     *
     * @param deviceId           cardiograph serial number
     * @param cardiogramId       cardiogram id
     * @param event              ecg event
     */
    void sendEvent(final String deviceId, final String cardiogramId, final int event) throws NetworkException;
}
