/*
 * Sends ECG recordings and ECG events to a MIS ADIS server over HTTP with Basic authentication.
 * login reads a freshly built Profile, checks it and stores both the profile and the encoded
 * credential. sendEcg and sendEvent read the profile's server address and that credential, so
 * login must run before either send. Each send posts a multipart form and parses the JSON reply,
 * returning normally only when ErrorCode is 0 and Success is true; any other reply or an I/O
 * failure becomes a NetworkException. logout clears the profile and the credential.
 */
package com.welvono.network.integration.adis;

import com.welvono.network.cgm.Profile;
import com.welvono.network.exceptions.NetworkException;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdisCgm implements Adis {

    private static final Logger logger = LoggerFactory.getLogger(AdisCgm.class);

    private final boolean ssl = false;
    private final String port = "5005";
    private final String prefix = "/MIS/ADIS";

    private Profile profile;

    /**
     * Base64 of "id:password" set by login; it is empty before the first login and null after
     * logout.
     */
    private String authString = "";

    private final OkHttpClient client;

    /**
     * The 'Z' is a literal suffix; since no time zone is set on the formatter, the time fields are
     * rendered in the JVM default zone.
     */
    private final DateFormat iso8601DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /**
     * Builds the one client that both send methods reuse, with connect, write and read each
     * limited to 20 seconds.
     */
    public AdisCgm() {
        this.client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public void login() throws NetworkException {
        // A new Profile is built on every login, so the credential reflects whatever the profile
        // holds at that moment.
        profile = new Profile();

        // The device item is checked first because the next test reads its password and name.
        if (profile.getDeviceItem() == null) {
            throw new NetworkException("Profile is missing or wrong!");
        }

        // Only the address, password and name are required; the id is not checked, so a null id
        // would appear as the text "null" in the credential.
        if (profile.getServerAddress() == null ||
                profile.getDeviceItem().getPassword() == null ||
                profile.getDeviceItem().getName() == null) {
            throw new NetworkException("Profile is missing or wrong!");
        }

        // For example, id "7" and password "pw" give "7:pw", which getBytes turns into bytes with
        // the platform default charset before Base64 encoding.
        String authStr = profile.getDeviceItem().getId() + ":" +
                profile.getDeviceItem().getPassword();

        authString = Base64.getEncoder().encodeToString(authStr.getBytes());
    }

    @Override
    public void logout() {
        // login must run again before the next send.
        profile = null;
        authString = null;
    }

    @Override
    public void sendEcg(final String deviceName, final String deviceId, final String cardiogramId, final Date inputDateTime,
                        final byte[] dicomData, final byte[] edfData) throws NetworkException {
        final String http = ssl ? "https://" : "http://";

        // deviceName fills both the name and the type parts; creationTime comes from the caller's
        // date and transferTime from the clock when the form is built, and the DICOM and EDF bytes
        // are attached as octet-stream files named dicom.dcm and file.edf.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("cardiographName", deviceName)
                .addFormDataPart("cardiographType", deviceName)
                .addFormDataPart("cardiographSerialNumber", deviceId)
                .addFormDataPart("cardiogramSerialNumber", cardiogramId)
                .addFormDataPart("creationTime", iso8601DateFormat.format(inputDateTime))
                .addFormDataPart("transferTime", iso8601DateFormat.format(new Date()))
                .addFormDataPart("cardiogramFile", "dicom.dcm",
                        RequestBody.create(dicomData, MediaType.parse("application/octet-stream")))
                .addFormDataPart("rawMetadata", "file.edf",
                        RequestBody.create(edfData, MediaType.parse("application/octet-stream")))
                .build();

        Request request = new Request.Builder()
                .url(http + profile.getServerAddress() + ":" + port + prefix + "/api/sendCardiography")
                .header("Authorization", "Basic " + authString)
                .post(requestBody)
                .build();
        try {
            // try-with-resources closes the response and frees its connection even when a
            // NetworkException is thrown inside.
            try (Response response = client.newCall(request).execute()) {
                // requireNonNull throws NullPointerException when there is no body, and a body
                // that is not JSON makes the JSONObject constructor throw an unchecked
                // JSONException, which the IOException catch below does not handle.
                String jsonResponseStr = Objects.requireNonNull(response.body()).string();
                JSONObject jsonResponse = new JSONObject(jsonResponseStr);
                // Both keys present with ErrorCode 0 and Success true means success; both present
                // with other values is logged and thrown; a reply lacking either key is thrown
                // without an error log. For example, {"ErrorCode":0,"Success":false} fails.
                if (jsonResponse.has("ErrorCode") && jsonResponse.has("Success")) {
                    if (jsonResponse.getInt("ErrorCode") == 0 && jsonResponse.getBoolean("Success")) {
                        logger.info("CGM ADIS ECG (device id: " + deviceId + ", cardiograph: " + cardiogramId + ", deviceName: " + deviceName + ") send is successfully : " + jsonResponseStr);
                    } else {
                        logger.error("CGM ADIS ECG send is unsuccessful, response: " + jsonResponseStr);
                        throw new NetworkException("CGM ADIS ECG send is unsuccessful, response: " + jsonResponseStr);
                    }
                } else {
                    throw new NetworkException("CGM ADIS ECG send returned unexpected response: " + jsonResponseStr);
                }
            }
        } catch (IOException ex) {
            throw new NetworkException("Bad request for CGM ADIS ECG send, address: " + request.url() +
                    ", user name: " + profile.getDeviceItem().getId(), ex);
        }
    }

    /**
     * Sending an ECG event to the server
     *
     * @param deviceId           cardiograph serial number
     * @param cardiogramId       cardiogram id
     * @param event              ecg event
     */
    @Override
    public void sendEvent(final String deviceId, final String cardiogramId, final int event) throws NetworkException {
        // Mirrors sendEcg, but posts three text fields to /api/cardioEvent; the event is sent as
        // its decimal text, so ECG_SENT is sent as "1".
        final String http = ssl ? "https://" : "http://";

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("cardiographSerialNumber", deviceId)
                .addFormDataPart("cardiogramSerialNumber", cardiogramId)
                .addFormDataPart("eventType", String.valueOf(event))
                .build();

        Request request = new Request.Builder()
                .url(http + profile.getServerAddress() + ":" + port + prefix + "/api/cardioEvent")
                .header("Authorization", "Basic " + authString)
                .post(requestBody)
                .build();
        try {
            try (Response response = client.newCall(request).execute()) {
                String jsonResponseStr = Objects.requireNonNull(response.body()).string();
                JSONObject jsonResponse = new JSONObject(jsonResponseStr);
                // Uses the same three-way check on ErrorCode and Success as sendEcg.
                if (jsonResponse.has("ErrorCode") && jsonResponse.has("Success")) {
                    if (jsonResponse.getInt("ErrorCode") == 0 && jsonResponse.getBoolean("Success")) {
                        logger.info("CGM ADIS event (device id: " + deviceId + ", cardiograph: " + cardiogramId + ", event: " + event + ") send is successfully : " + jsonResponseStr);
                    } else {
                        logger.error("CGM ADIS event send is unsuccessful, response: " + jsonResponseStr);
                        throw new NetworkException("CGM ADIS event send is unsuccessful, response: " + jsonResponseStr);
                    }
                } else {
                    throw new NetworkException("CGM ADIS event send returned unexpected response: " + jsonResponseStr);
                }
            }
        } catch (IOException ex) {
            throw new NetworkException("Bad request for CGM ADIS event send, address: " + request.url() +
                    ", user name: " + profile.getDeviceItem().getId(), ex);
        }
    }
}
