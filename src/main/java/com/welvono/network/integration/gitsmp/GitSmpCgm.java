/*
 * Client for the GIT SMP REST service that looks up a referral by call card number, year and
 * substation and posts an ECG result back for the same three values. login validates the profile
 * and caches a Basic authorization token; getReferral and sendEcg both read the stored profile's
 * server address and that token, so login must succeed before either is called, and logout clears
 * both. Requests are JSON POSTs over one shared OkHttp client, and transport and JSON failures are
 * rethrown as NetworkException.
 */
package com.welvono.network.integration.gitsmp;

import com.welvono.network.cgm.Profile;
import com.welvono.network.exceptions.NetworkException;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GitSmpCgm implements GitSmp {
    private static final Logger logger = LoggerFactory.getLogger(GitSmpCgm.class);

    private Profile profile;
    /**
     * ssl is fixed to false, so the URLs built below use the http scheme on port 5005 under the
     * /MIS/GITSMP prefix.
     */
    private final boolean ssl = false;
    private final String port = "5005";
    private final String prefix = "/MIS/GITSMP";
    /**
     * Base64 of "id:password", set by login and sent in a Basic Authorization header on each
     * request.
     */
    private String authString = "";
    private final OkHttpClient client;
    private final SimpleDateFormat sdfBirthDate = new SimpleDateFormat("yyyy-MM-dd");
    private final DateFormat iso8601DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    public GitSmpCgm() {
        // Connects and writes wait up to 30 seconds and reads up to 45 before the call fails with
        // an IOException.
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public void login() throws NetworkException {
        // Delegates with a freshly constructed Profile, so it succeeds only if that default
        // profile already carries the device and server fields checked below.
        login(new Profile());
    }

    @Override
    public void login(Profile profile) throws NetworkException {
        // The profile is stored before validation, so a failed login still replaces the previous
        // profile.
        this.profile = profile;

        if (profile.getDeviceItem() == null) {
            throw new NetworkException("Profile is missing or wrong!");
        }

        if (profile.getServerAddress() == null || profile.getDeviceItem().getPassword() == null ||
                profile.getDeviceItem().getId() == null) { // all service connection fields must be defined
            throw new NetworkException("Profile is missing or wrong!");
        }


        String authStr = profile.getDeviceItem().getId() + ":" + profile.getDeviceItem().getPassword();
        // getBytes uses the platform default charset; for id abc and password xyz the token is the
        // Base64 of abc:xyz.
        authString = Base64.getEncoder().encodeToString(authStr.getBytes());
    }

    @Override
    public void logout() throws NetworkException {
        profile = null;
        authString = null;
    }

    @Override
    public GitSmpMedicalReferral getReferral(int callCardNum, int callCardYear, int substationId) throws NetworkException {
        logger.info("get git smp referral by call card " + callCardNum + " and year " + callCardYear +
                " and substation " + substationId);
        String http = "http://";
        if (ssl) http = "https://";

        // The body is built by string concatenation because all three values are ints; for card
        // 12, year 7, substation 3 it is {"call_card":12,"call_card_year":7,"substation":3}.
        Request request = new Request.Builder()
                .url(http + profile.getServerAddress() + ":" + port + prefix + "/SmpInteropMCRD/webresources/rest/api/" +
                        "getCard")
                .header("Authorization", "Basic " + authString)
                .post(RequestBody.create("{\"call_card\":" + callCardNum + ",\"call_card_year\":" + callCardYear + ",\"substation\":" + substationId + "}",
                        MediaType.get("application/json")))
                .build();

        try (Response response = client.newCall(request).execute()) {

            String jsonResponseStr = Objects.requireNonNull(response.body()).string();
            JSONObject jsonResponse = new JSONObject(jsonResponseStr);
            // Only a positive error code counts as failure; the description is used when present
            // and non-null, otherwise a fixed fallback message.
            if (jsonResponse.has("error") && jsonResponse.getInt("error") > 0) {
                throw new NetworkException(jsonResponse.has("description") ? (jsonResponse.get("description") != JSONObject.NULL ? jsonResponse.getString("description") : "\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u0430\u044f \u043e\u0448\u0438\u0431\u043a\u0430") : "\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u0430\u044f \u043e\u0448\u0438\u0431\u043a\u0430");
            }

            GitSmpMedicalReferral referral = new GitSmpMedicalReferral();
            // Maps the service codes 2 and 1 to 0 and 1; a missing, null or other sex value
            // becomes -1.
            int gender = -1;
            if (jsonResponse.has("sex") && jsonResponse.get("sex") != JSONObject.NULL) {
                gender = jsonResponse.getInt("sex");
            }
            // service sends 2 - female, 1 - male
            if (gender == 2) gender = 0; // USER_GENDER_FEMALE
            else if (gender == 1) gender = 1; // USER_GENDER_MALE
            else gender = -1;

            referral.setGender(gender);
            // Each text field becomes null when its key is absent or holds JSON null; the birthday
            // must match yyyy-MM-dd or a ParseException follows.
            referral.setFirstName(jsonResponse.has("firstname") ? (jsonResponse.get("firstname") != JSONObject.NULL ? jsonResponse.getString("firstname") : null) : null);
            referral.setLastName(jsonResponse.has("surname") ? (jsonResponse.get("surname") != JSONObject.NULL ? jsonResponse.getString("surname") : null) : null);
            referral.setPatronymic(jsonResponse.has("secname") ? (jsonResponse.get("secname") != JSONObject.NULL ? jsonResponse.getString("secname") : null) : null);
            referral.setSnils(jsonResponse.has("snils") ? (jsonResponse.get("snils") != JSONObject.NULL ? jsonResponse.getString("snils") : null) : null);
            referral.setBirthDate(jsonResponse.has("birthday") ? (jsonResponse.get("birthday") != JSONObject.NULL ? sdfBirthDate.parse(jsonResponse.getString("birthday")) : null) : null); // yyyy-MM-dd

            referral.setCallCard(callCardNum);
            referral.setCallCardYear(callCardYear);
            referral.setSubstation(substationId);
            // The direction id is the three numbers joined without separators, e.g. card 12, year
            // 7, substation 3 gives "1273".
            referral.setEvnDirectionId(String.valueOf(callCardNum) + callCardYear + substationId);

            return referral;
        } catch (NetworkException e) {
            throw e;
        } catch (IOException | JSONException | ParseException e) {
            throw new NetworkException("Bad request for GIT SMP referral searching, address: " + request.url(), e);
        } catch (Exception e) {
            throw new NetworkException("Response parse fail for GIT SMP referral searching, address: " + request.url() + ", response ", e);
        }
    }

    @Override
    public void sendEcg(String id, int decType, Date datetime, String pdfFileLink, int callCardNum,
                                   int callCardYear, int substationId)
            throws NetworkException {
        logger.info("send study to git smp: call card " + callCardNum +
                ", year " + callCardYear + ", substation " + substationId + ", dec type " +
                decType);
        String http = "http://";
        if (ssl) http = "https://";


        // Unlike getReferral, the body is built with JSONObject so the id and result strings are
        // escaped; the date uses the timestamp pattern with a literal Z.
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("call_card", callCardNum);
        json.put("call_card_year", callCardYear);
        json.put("substation", substationId);
        json.put("type", decType);
        json.put("date", iso8601DateFormat.format(datetime));
        json.put("result", pdfFileLink);


        Request request = new Request.Builder()
                .url(http + profile.getServerAddress() + ":" + port + prefix + "/SmpInteropMCRD/webresources/rest/api/" +
                        "sendECG")
                .header("Authorization", "Basic " + authString)
                .post(RequestBody.create(json.toString(), MediaType.get("application/json")))
                .build();

        try (Response response = client.newCall(request).execute()) {

            String jsonResponseStr = Objects.requireNonNull(response.body()).string();

            JSONObject jsonResponse = new JSONObject(jsonResponseStr);
            // Here the error key is mandatory: a missing error or description key raises
            // JSONException, which the catch below wraps, and any non-zero code, negative
            // included, is logged and thrown.
            if (jsonResponse.getInt("error") != 0) {
                logger.error(jsonResponse.getString("description"));
                throw new NetworkException(jsonResponse.getString("description"));
            }

        } catch (IOException | JSONException e) {
            throw new NetworkException("Bad request for GIT SMP study result send, address: " + request.url(), e);
        }
    }
}
