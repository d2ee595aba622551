/*
 * An HTTP client for a remote medical information service. It reads referrals and person records,
 * updates the service record linked to a referral, and uploads XML, HTML and PDF documents. login
 * must run first: it stores the profile and the Basic credentials, and it obtains the sess_id that
 * every later API URL carries. Most API methods throw NetworkException while sessionID is null,
 * and they treat any JSON reply whose error_code is not 0 as a failure. getReferrals sends one or
 * more directory queries through callExecute, which filters the rows and turns each kept row into
 * a referral via parseJsonOfReferral. parseJsonOfReferral fetches each patient with getPerson.
 * stopSearching, called from another thread, uses the volatile stop flag and the stored call to
 * interrupt a running search.
 */
package com.welvono.network.integration.ecp;

import com.welvono.network.cgm.Profile;
import com.welvono.network.exceptions.NetworkException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcpCgm implements Ecp {
    private static final Logger logger = LoggerFactory.getLogger(EcpCgm.class);
    /**
     * Set only by login. Every method reads the server address from it, so calling any other
     * method before login fails on a null profile.
     */
    private Profile profile;
    /**
     * Set by stopSearching and read by callExecute on each array element. It is cleared only by
     * login, so after a stop every later search returns nothing until the next login.
     */
    private volatile boolean stop = false;
    private final boolean ssl = false;
    /**
     * Holds the value of sess_id from the last successful login. A successful logout sets it back
     * to null, and most API methods refuse to run while it is null.
     */
    public String sessionID = null;
    private final String port = "5005";
    private final String prefix = "/MIS/ECP";
    private final OkHttpClient client;
    /**
     * The most recent call started by a public method. stopSearching keeps it here so it can
     * cancel a request that another thread is blocked on.
     */
    private volatile Call call = null;
    /**
     * Base64 of the text id:password, computed in login and sent as a Basic Authorization header
     * by every API request. The template loaders do not send it.
     */
    private String authString = "";
    /**
     * A single static formatter shared by all instances. modifyReferralServiceInfo uses it to
     * write the start and end timestamps into the service record.
     */
    private static final SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * A slow server fails a request after at most 30 s to connect, 30 s per write and 45 s per
     * read, each of which surfaces as an IOException.
     */
    public EcpCgm() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Delegates to login(Profile) with a newly constructed Profile, so the server address and
     * credentials come from that object's defaults.
     */
    @Override
    public void login() throws NetworkException {
        login(new Profile());
    }

    /**
     * Sends GET to the Login endpoint and stores sess_id from the JSON reply. Every failure leaves
     * here as a NetworkException that names the URL and the user id.
     */
    @Override
    public void login(Profile profile) throws NetworkException {
        this.profile = profile;
        // Clears the flag left by an earlier stopSearching so that new searches are not cut short
        // on their first row.
        stop = false;
        // The credentials are encoded with the platform default charset, so non-ASCII ids or
        // passwords produce bytes that depend on the JVM settings.
        String authStr = this.profile.getDeviceItem().getId() + ":" + this.profile.getDeviceItem().getPassword();
        authString = Base64.getEncoder().encodeToString(authStr.getBytes());
        String http = "http://";
        Request request = new Request.Builder()
                .url(http + this.profile.getServerAddress() + ":" + port + prefix + "/Login")
                .header("Authorization", "Basic " + authString)
                .get()
                .build();
        try {
            // Uses client.newCall directly rather than the call field, so stopSearching cannot
            // cancel a login.
            Response response = client.newCall(request).execute();
            String jsonResponseStr = Objects.requireNonNull(response.body()).string();
            JSONObject jsonResponse = new JSONObject(jsonResponseStr);
            // A non-zero error_code is thrown here, then caught by the catch below and wrapped a
            // second time as a "Bad request" NetworkException. The sessionID in this message is
            // still the one from before this login.
            if (jsonResponse.getInt("error_code") != 0) {
                logger.error("CGM UDP login is unsuccessful: " + sessionID + ", response: " + jsonResponseStr);
                throw new NetworkException("CGM UDP login is unsuccessful, session ID: " + sessionID);
            }
            // getString fails with a JSONException if sess_id is missing, and that failure also
            // ends up as the wrapped NetworkException.
            sessionID = jsonResponse.getString("sess_id");
            logger.info("Successfully CGM UDP login: " + sessionID);
        } catch (Exception e) {
            throw new NetworkException("Bad request for CGM UDP login, address: " + request.url() + ", user name: " +
                    profile.getDeviceItem().getId(), e);
        }
    }

    /**
     * The flag is set before the cancel, so a search whose request has already finished still
     * stops at its next array element in callExecute.
     */
    @Override
    public void stopSearching() {
        this.stop = true;
        // The isCanceled check keeps a second stop from cancelling twice. Nulling the field
        // afterwards is why callExecute works on a local copy of the call.
        if (this.call != null && !this.call.isCanceled()) {
            this.call.cancel();
        }
        this.call = null;
    }

    /**
     * Sends GET to Logout with the session id in the path. A reply with a non-zero error_code is
     * only logged: sessionID is kept and no exception is thrown.
     */
    @Override
    public void logout() throws NetworkException {
        String http = "http://";
        Request request = new Request.Builder()
                .url(http + this.profile.getServerAddress() + ":" + port + prefix + "/Logout/" + sessionID)
                .header("Authorization", "Basic " + authString)
                .get()
                .build();
        try (Response response = client.newCall(request).execute()) {
            String jsonResponseStr = Objects.requireNonNull(response.body()).string();
            JSONObject jsonResponse = new JSONObject(jsonResponseStr);
            // sessionID is cleared only on error_code 0, after which the API methods report "not
            // authorized" until the next login.
            if (jsonResponse.getInt("error_code") == 0) {
                logger.info("Successfully CGM UDP logout: " + sessionID);
                sessionID = null;
            } else {
                logger.error("CGM UDP logout is unsuccessful, session ID: " + sessionID + ", response: " + jsonResponseStr);
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new NetworkException("Bad request for CGM UDP logout, session id: " + sessionID + ", address: " + request.url() + ", user name: " +
                    profile.getDeviceItem().getId(), e);
        }
    }

    /**
     * Chooses one of three query shapes from the person lookup result, then hands each prepared
     * call to callExecute, which does the filtering and parsing. Results from every per-person
     * query are concatenated in the order the person ids arrive.
     */
    @Override
    public List<EcpMedicalReferral> getReferrals(Date searchingFrom, Date searchingTo, String referralType, String medInstNum,
                                                 String[] serviceNums, String lastName, Date birthDate, boolean lpuFilter) throws NetworkException {
        logger.info("get referrals");
        if (sessionID == null) {
            throw new NetworkException("CGM UDP is not authorized");
        }
        // An empty last name is treated as absent, so the person lookup returns null and the
        // search does not narrow by person.
        if (lastName != null && lastName.isEmpty()) {
            lastName = null;
        }
        // Returns null when the last name or birth date is missing, an empty list when no person
        // matched or the lookup failed, and otherwise the matching Person_id values.
        List<String> personIds = getPersonIdByLastNameAndBirthdate(lastName, birthDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(searchingFrom);
        // Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded: month index 2
        // and day 5 become "-3-5", giving YYYY-3-5 00:00:00. The end date is given 23:59:59, so
        // both end days are fully included.
        String dateStrFrom = "&EvnDirection_begInsDT=" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DAY_OF_MONTH) + " 00:00:00";
        calendar.setTime(searchingTo);
        String dateStrTo = "&EvnDirection_endInsDT=" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DAY_OF_MONTH) + " 23:59:59";
        String http = "http://";
        // null means no person filter was asked for, so a single query covers the whole
        // institution in the date range.
        if (personIds == null) {
            String url = http + profile.getServerAddress() + ":" + port + prefix + "/api/EvnDirection?"
                    + "Lpu_id=" + medInstNum + dateStrFrom + dateStrTo
                    + "&DirType_id=" + referralType + "&sess_id=" + sessionID;
            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Basic " + authString)
                    .addHeader("Content-Type",
                            "application/x-www-form-urlencoded; charset=WINDOWS-1251")
                    .get()
                    .build();
            // The call is stored in the field before it is executed so that stopSearching can
            // cancel it while callExecute is blocked on it.
            this.call = client.newCall(request);
            List<EcpMedicalReferral> result = callExecute(lpuFilter, serviceNums);
            logger.info("referrals return");
            return result;
        } else if (personIds.isEmpty()) {
            return new ArrayList<>();
        } else {
            List<EcpMedicalReferral> result = new ArrayList<>();
            // One request per matching person. Each call replaces the stored call, so
            // stopSearching can cancel only the one in progress. After a stop, the later
            // iterations still send their requests, but callExecute returns their rows empty
            // because the flag is checked first.
            for (String pId : personIds) {
                String url = http + profile.getServerAddress() + ":" + port + prefix
                        + "/api/EvnDirection?Lpu_id=" + medInstNum + dateStrFrom + dateStrTo
                        + "&Person_id=" + pId + "&DirType_id=" + referralType + "&sess_id=" + sessionID;
                Request request = new Request.Builder()
                        .url(url)
                        .header("Authorization", "Basic " + authString)
                        .addHeader("Content-Type",
                                "application/x-www-form-urlencoded; charset=WINDOWS-1251")
                        .get()
                        .build();
                this.call = client.newCall(request);
                result.addAll(callExecute(lpuFilter, serviceNums));
            }
            logger.info("referrals return");
            return result;
        }
    }

    /**
     * Returns the first person whose SNILS matches, or null when the data array is empty. A
     * non-zero error_code or an I/O failure becomes a NetworkException.
     */
    @Override
    public EcpDoctor findDoctorBySnils(String snils) throws NetworkException {
        logger.info("find doctor by snils " + snils);
        if (sessionID == null) {
            throw new NetworkException("CGM UDP is not authorized");
        }
        // Removes hyphens and spaces so the query carries digits only: "123-456 789" becomes
        // "123456789". A null snils fails here with NullPointerException.
        snils = snils.replaceAll("-", "").replaceAll(" ", "");
        String http = "http://";
        String url = http + profile.getServerAddress() + ":" + port + prefix + "/api/Person?PersonSnils_Snils="
                + snils + "&sess_id=" + sessionID;
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Basic " + authString)
                .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=WINDOWS-1251")
                .get()
                .build();
        this.call = client.newCall(request);
        try (Response response = call.execute()) {
            String jsonResponseStr = Objects.requireNonNull(response.body()).string();
            JSONObject jsonResponse = new JSONObject(jsonResponseStr);
            if (jsonResponse.getInt("error_code") != 0) {
                logger.error("CGM UDP doctor reading is unsuccessful, session ID: " + sessionID + ", response: " + jsonResponseStr);
                throw new NetworkException("CGM UDP doctor reading is unsuccessful, session ID: " + sessionID);
            }
            // Only the first match is used. getLong and getString throw JSONException if any of
            // the five fields is missing or has the wrong type.
            JSONArray jsonArray = jsonResponse.getJSONArray("data");
            if (!jsonArray.isEmpty()) {
                JSONObject docJson = jsonArray.getJSONObject(0);
                return new EcpDoctor(docJson.getLong("Person_id"),
                        docJson.getString("PersonFirName_FirName"),
                        docJson.getString("PersonSurName_SurName"),
                        docJson.getString("PersonSecName_SecName"),
                        docJson.getString("PersonSnils_Snils"));
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new NetworkException("Failed to read doctor from CGM UDP server, session ID: " + sessionID, e);
        }
        logger.info("doctor by snils " + snils + " return");
        // Reached only when the data array was empty.
        return null;
    }

    /**
     * Fetches the service record for a direction and complex id and fills in missing fields. It
     * then sends the whole record back with PUT to the EvnUslugaPar endpoint. When no record
     * exists, or its EvnUsluga_id is null, nothing is sent and the method still logs success.
     */
    @Override
    public void modifyReferralServiceInfo(long eventDirectionId, long uslComplexId, Date evnSetDate,
                                          Date evnDisDate, String lpuSectionId, String medStaffFactId) throws NetworkException {
        logger.info("modify service info " + eventDirectionId + " " + uslComplexId);
        if (sessionID == null) {
            throw new NetworkException("CGM UDP is not authorized");
        }
        String http = "http://";
        // The first request is a GET whose result is the record that will be edited and sent back.
        String url = http + profile.getServerAddress() + ":" + port + prefix
                + "/api/EvnUsluga?EvnDirection_id=" + eventDirectionId + "&UslugaComplex_id=" + uslComplexId
                + "&sess_id=" + sessionID;
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Basic " + authString)
                .get()
                .build();

        this.call = client.newCall(request);
        try {
            Response response = call.execute();
            String jsonResponseStr = Objects.requireNonNull(response.body()).string();
            JSONObject jsonResponse = new JSONObject(jsonResponseStr);
            if (jsonResponse.getInt("error_code") != 0) {
                logger.error("CGM UDP referral info modifying is unsuccessful, session ID: "
                        + sessionID + ", response: " + jsonResponseStr);
                throw new NetworkException("CGM UDP referral info modifying is unsuccessful, session ID: " + sessionID);
            }
            JSONArray jsonArray = jsonResponse.getJSONArray("data");
            // Only the first element of data is edited. Any further records are ignored.
            if (!jsonArray.isEmpty()) {
                JSONObject json = jsonArray.getJSONObject(0);
                // A record without an EvnUsluga_id, or with a JSON null one, is left untouched.
                if (json.has("EvnUsluga_id") && !json.get("EvnUsluga_id").equals(JSONObject.NULL)) {
                    // An existing start time is kept, and evnSetDate is used only when the record
                    // has none. evnSetDate may therefore be null only when the record already has
                    // one.
                    if (!json.has("Evn_setDT") || json.isNull("Evn_setDT"))
                        json.put("Evn_setDT", sdfDateTime.format(evnSetDate));
                    // The end time is always overwritten, so evnDisDate must not be null, or
                    // formatting throws.
                    json.put("Evn_disDT", sdfDateTime.format(evnDisDate));
                    // The field is filled when it is missing, JSON null, or the text "null" in any
                    // letter case. Any other existing value is kept.
                    if (!json.has("LpuSection_id")) {
                        json.put("LpuSection_id", lpuSectionId);
                    } else {
                        Object obj = json.get("LpuSection_id");
                        if (obj == null ||
                                (obj instanceof String && ((String) obj).equalsIgnoreCase("null")) ||
                                obj.equals(JSONObject.NULL))
                            json.put("LpuSection_id", lpuSectionId);
                    }
                    // Same rule as for LpuSection_id: only a missing, JSON null or "null" text
                    // value is replaced by medStaffFactId.
                    if (!json.has("MedStaffFact_id")) {
                        json.put("MedStaffFact_id", medStaffFactId);
                    } else {
                        Object obj = json.get("MedStaffFact_id");
                        if (obj == null ||
                                (obj instanceof String && ((String) obj).equalsIgnoreCase("null")) ||
                                obj.equals(JSONObject.NULL))
                            json.put("MedStaffFact_id", medStaffFactId);
                    }
                    // The edited record goes to a different endpoint than the one it was read
                    // from, as the whole JSON object in the PUT body.
                    url = http + profile.getServerAddress() + ":" + port + prefix + "/api/EvnUslugaPar?"
                            + "sess_id=" + sessionID;
                    request = new Request.Builder()
                            .url(url)
                            .header("Authorization", "Basic " + authString)
                            .put(RequestBody.create(json.toString(), MediaType.get("application/json")))
                            .build();
                    this.call = client.newCall(request);
                    response = call.execute();
                    // The body is read line by line and joined without separators. The JSON parser
                    // ignores the lost line breaks, and closing the ResponseBody releases the
                    // connection.
                    try (ResponseBody responseBody = response.body()) {
                        InputStream input = Objects.requireNonNull(responseBody).byteStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
                        String line = reader.readLine();
                        StringBuilder result = new StringBuilder(line != null ? line : "");
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        jsonResponseStr = result.toString();
                    }
                    // The PUT reply is checked the same way as the GET, so a rejected update
                    // becomes a NetworkException rather than a silent success.
                    jsonResponse = new JSONObject(jsonResponseStr);
                    if (jsonResponse.getInt("error_code") != 0) {
                        logger.error("CGM UDP referral info modifying is unsuccessful, session ID: "
                                + sessionID + ", response: " + jsonResponseStr);
                        throw new NetworkException("CGM UDP referral info modifying is unsuccessful, session ID: " + sessionID);
                    }
                }
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new NetworkException("Failed to modify the referral info inCGM UDP server, session ID: " + sessionID, e);
        }
        logger.info("modify service info " + eventDirectionId + " " + uslComplexId + " success");
    }

    /**
     * Looks up the med worker id of a person. Returns an empty string when data is not a JSON
     * object, for example an array, or when it is an empty object.
     */
    @Override
    public String getMedWorkerId(String personId) throws NetworkException {
        logger.info("get med worker id " + personId);
        if (sessionID == null) {
            throw new NetworkException("CGM UDP is not authorized");
        }
        String http = "http://";
        String url = http + profile.getServerAddress() + ":" + port + prefix + "/api/MedWorker?Person_id="
                + personId + "&sess_id=" + sessionID;
        // Starts empty, so callers cannot tell "no med worker" from "data was not an object".
        String medWorkerId = "";
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Basic " + authString)
                .get()
                .build();
        this.call = client.newCall(request);
        try (Response response = call.execute()) {
            String jsonResponseStr = Objects.requireNonNull(response.body()).string();
            JSONObject jsonResponse = new JSONObject(jsonResponseStr);
            if (jsonResponse.getInt("error_code") != 0) {
                logger.error("CGM UDP doctor med worker id reading is unsuccessful, session ID: " + sessionID + ", response: " + jsonResponseStr);
                throw new NetworkException("CGM UDP doctor med worker id reading is unsuccessful, session ID: " + sessionID);
            }
            // The type test is needed because a different shape of data, such as an array, would
            // make getJSONObject throw. A missing data key still throws JSONException from get.
            if (jsonResponse.get("data") instanceof JSONObject) {
                JSONObject json = jsonResponse.getJSONObject("data");
                if (!json.isEmpty()) {
                    medWorkerId = json.getString("MedWorker_id");
                }
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new NetworkException("Failed to read doctor med worker id from CGM UDP server, session ID: " + sessionID, e);
        }
        logger.info("get med worker id success " + medWorkerId);
        return medWorkerId;
    }

    /**
     * Sends PUT to the ReviewMO endpoint with the institution number in the body. No data is read
     * from the reply beyond error_code.
     */
    @Override
    public void startWorkWithReferralsFromLpu(String lpuNum) throws NetworkException {
        logger.info("start work from lpu " + lpuNum);
        if (sessionID == null) {
            throw new NetworkException("CGM UDP is not authorized");
        }
        String http = "http://";
        String url = http + profile.getServerAddress() + ":" + port + prefix + "/api/user/ReviewMO?sess_id=" + sessionID;
        // lpuNum is inserted as-is inside a JSON string literal in the body, so the body is valid
        // JSON only while lpuNum contains no quote or backslash.
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Basic " + authString)
                .put(RequestBody.create("{\"Lpu_id\":\"" + lpuNum + "\"}", MediaType.get("application/json")))
                .build();
        this.call = client.newCall(request);
        try (Response response = call.execute()) {
            String jsonResponseStr = Objects.requireNonNull(response.body()).string();
            JSONObject jsonResponse = new JSONObject(jsonResponseStr);
            if (jsonResponse.getInt("error_code") != 0) {
                logger.error("CGM UDP start working from LPU " + lpuNum + " is unsuccessful, session ID: " + sessionID + ", response: " + jsonResponseStr);
                throw new NetworkException("CGM UDP start working from LPU " + lpuNum + " is unsuccessful, session ID: " + sessionID);
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new NetworkException("Failed to start working from LPU " + lpuNum + " in CGM UDP server, session ID: " + sessionID, e);
        }
        logger.info("start work from lpu success");
    }

    /**
     * Returns false when data is absent or an empty array. Any other value, including an object, a
     * non-empty array or JSON null, counts as an existing document.
     */
    @Override
    public boolean checkXmlDocExisting(String evnId) throws NetworkException {
        logger.info("check xml doc existing by evnId" + evnId);
        if (sessionID == null) {
            throw new NetworkException("CGM UDP is not authorized");
        }
        String http = "http://";
        String url = http + profile.getServerAddress() + ":" + port + prefix + "/api/XmlDocumentList?Evn_id=" +
                evnId + "&sess_id=" + sessionID;
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Basic " + authString)
                .get()
                .build();
        this.call = client.newCall(request);
        try (Response response = call.execute()) {
            String jsonResponseStr = Objects.requireNonNull(response.body()).string();
            JSONObject jsonResponse = new JSONObject(jsonResponseStr);
            if (jsonResponse.getInt("error_code") != 0) {
                logger.error("CGM UDP check xml existing by evnId " + evnId + " is unsuccessful, session ID: " + sessionID + ", response: " + jsonResponseStr);
                throw new NetworkException("CGM UDP check xml existing by evnId " + evnId + " is unsuccessful, session ID: " + sessionID);
            }
            // opt returns Java null for a missing key but JSONObject.NULL for a JSON null. The
            // latter passes the null test and therefore yields true.
            Object data = jsonResponse.opt("data");
            return data != null && !(data instanceof JSONArray && ((JSONArray) data).isEmpty());
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new NetworkException("Failed to check xml existing by evnId " + evnId + " in CGM UDP server, session ID: " + sessionID, e);
        }
    }

    /**
     * Downloads the XML template as text. It needs a profile set by login but does not check
     * sessionID and sends no Authorization header.
     */
    @Override
    public String loadXmlTemplate() throws NetworkException {
        logger.info("load xml template");
        String http = "http://";
        // The template path sits directly under the port, without the API prefix.
        String url = http + profile.getServerAddress() + ":" + port + "/DATA/Programs/Settings/ecpXMLTemplate.xml";
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        this.call = client.newCall(request);
        try (Response response = call.execute()) {
            ResponseBody responseBody = response.body();
            // A missing body is reported as a failure, unlike the API methods, which use
            // requireNonNull.
            if (responseBody == null) {
                logger.error("CGM UDP load xml template is unsuccessful"
                        + ", null body");
                throw new NetworkException("CGM UDP load xml template is unsuccessful"
                        + ", null body");
            }
            InputStream input = responseBody.byteStream();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(input, StandardCharsets.UTF_8));
            // Lines are concatenated without line breaks, so the returned template is one line. An
            // empty body gives an empty string.
            String line = reader.readLine();
            StringBuilder result = new StringBuilder(line != null ? line : "");
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            // Closed explicitly before returning. The enclosing try also closes the response.
            responseBody.close();
            return result.toString();
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new NetworkException("Failed to  load xml template");
        }
    }

    /**
     * Same steps as loadXmlTemplate, only with the HTML template path. The result is likewise
     * joined into one line with its line breaks dropped.
     */
    @Override
    public String loadHtmlTemplate() throws NetworkException {
        logger.info("load html template");
        String http = "http://";
        String url = http + profile.getServerAddress() + ":" + port + "/DATA/Programs/Settings/ecpHTMLTemplate.html";
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        this.call = client.newCall(request);
        try (Response response = call.execute()) {
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                logger.error("CGM UDP load html template is unsuccessful"
                        + ", null body");
                throw new NetworkException("CGM UDP load html template is unsuccessful"
                        + ", null body");
            }
            InputStream input = responseBody.byteStream();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(input, StandardCharsets.UTF_8));
            String line = reader.readLine();
            StringBuilder result = new StringBuilder(line != null ? line : "");
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            responseBody.close();
            return result.toString();
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new NetworkException("Failed to load html template");
        }
    }

    /**
     * Sends POST to the XmlDocument endpoint with a JSON object built from the five arguments.
     * Succeeds silently when error_code is 0, and throws NetworkException otherwise.
     */
    @Override
    public void postXmlAndHtml(String evnId, String xml, String xmlType, String xmlTemplateId, String html) throws NetworkException {
        logger.info("post xml (type " + xmlType + ", id " + xmlTemplateId + ") and html for referral " + evnId);
        if (sessionID == null) {
            throw new NetworkException("CGM UDP is not authorized");
        }
        String http = "http://";
        String url = http + profile.getServerAddress() + ":" + port + prefix +
                "/api/XmlDocument?sess_id=" + sessionID;
        // JSONObject.put escapes the XML and HTML text, so markup can be passed as-is. A null
        // value removes the key instead of sending null.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Evn_id", evnId);
        jsonObject.put("XmlType_id", xmlType);
        jsonObject.put("EvnXml_Data", xml);
        jsonObject.put("XmlTemplateHtml_HtmlTemplate", html);
        jsonObject.put("XmlTemplate_id", xmlTemplateId);
        // The whole body is logged, including the full XML and HTML, so log size grows with the
        // document size.
        logger.info("post to " + url + " body " + jsonObject);
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Basic " + authString)
                .post(RequestBody.create(jsonObject.toString(), MediaType.get("application/json")))
                .build();
        this.call = client.newCall(request);
        try (Response response = call.execute()) {
            String jsonResponseStr = Objects.requireNonNull(response.body()).string();
            JSONObject jsonResponse = new JSONObject(jsonResponseStr);
            if (jsonResponse.getInt("error_code") != 0) {
                logger.error("post xml " + xml + " (type " + xmlType + ", id " + xmlTemplateId + ") and html "
                        + html + " for referral " + evnId + " is unsuccessful, session ID: "
                        + sessionID + ", response: " + jsonResponseStr);
                throw new NetworkException("CGM UDP post xml and html is unsuccessful, session ID: " + sessionID);
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new NetworkException("Failed to post xml and html in CGM UDP server, session ID: " + sessionID, e);
        }
        logger.info("post xml and html success");
    }

    /**
     * Uploads a PDF that is already Base64-encoded as one JSON POST. The file is not read or
     * encoded here.
     */
    @Override
    public void postPdf(String evnId, String medWorkerId, String pdfFileName, String pdfBase64) throws NetworkException {
        logger.info("post pdf " + pdfFileName + " from med worker " + medWorkerId + " for referral " + evnId);
        if (sessionID == null) {
            throw new NetworkException("CGM UDP is not authorized");
        }
        String http = "http://";
        String url = http + profile.getServerAddress() + ":" + port + prefix +
                "/api/EvnMediaData?sess_id=" + sessionID;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Evn_id", evnId);
        // The med worker id argument is sent under the key MedStaffFact_id.
        jsonObject.put("MedStaffFact_id", medWorkerId);
        jsonObject.put("EvnMediaData_FileName", pdfFileName);
        jsonObject.put("File", pdfBase64);
        logger.info("post to " + url + " body " + jsonObject);
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Basic " + authString)
                .post(RequestBody.create(jsonObject.toString(), MediaType.get("application/json")))
                .build();
        this.call = client.newCall(request);
        try (Response response = call.execute()) {
            String jsonResponseStr = Objects.requireNonNull(response.body()).string();
            JSONObject jsonResponse = new JSONObject(jsonResponseStr);
            if (jsonResponse.getInt("error_code") != 0) {
                logger.error("post pdf " + pdfFileName + " from med worker " + medWorkerId + " for referral " + evnId + " is unsuccessful, session ID: "
                        + sessionID + ", response: " + jsonResponseStr);
                throw new NetworkException("CGM UDP post pdf file is unsuccessful, session ID: " + sessionID);
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new NetworkException("Failed to post pdf file in CGM UDP server, session ID: " + sessionID, e);
        }
        logger.info("post pdf success");
    }

    /**
     * Runs the call prepared by getReferrals and keeps only rows that pass the pay type, LPU
     * section and service number rules. Each kept row becomes a referral through
     * parseJsonOfReferral, which sends one getPerson request per row. JSON errors in the rows are
     * not caught here and reach the caller as JSONException.
     */
    private List<EcpMedicalReferral> callExecute(boolean lpuFilter, String[] serviceNums) throws NetworkException {
        List<EcpMedicalReferral> result = new ArrayList<>();
        // A local copy is used because stopSearching may null the field from another thread
        // between the check and execute.
        Call current = this.call;
        if (current == null) {
            return result;
        }
        // If stopSearching cancelled this call, execute fails with an IOException, which is
        // reported below as a NetworkException.
        try (Response response = current.execute()) {
            String jsonResponseStr = Objects.requireNonNull(response.body()).string();
            JSONObject jsonResponse = new JSONObject(jsonResponseStr);
            if (jsonResponse.getInt("error_code") != 0) {
                logger.error("CGM UDP referrals reading is unsuccessful, session ID: " + sessionID + ", response: " + jsonResponseStr);
                throw new NetworkException("CGM UDP referrals reading is unsuccessful, session ID: " + sessionID);
            }
            JSONArray jsonArray = jsonResponse.getJSONArray("data");
            // Each row is filtered and, if kept, parsed together with a person lookup, so a long
            // array means many sequential requests.
            for (int i = 0; i < jsonArray.length(); i++) {
                String evnId = null;
                String serviceNum = "";
                // Checked before each row, so a stop returns the referrals gathered so far rather
                // than failing.
                if (stop) {
                    return result;
                }
                JSONObject refJson = jsonArray.getJSONObject(i);
                // при фильтре по ЛПУ пропускаем направления без LpuSection_did
                if ((!lpuFilter || !refJson.isNull("LpuSection_did"))
                        && !refJson.isNull("PayType_id") && !refJson.getString("PayType_id").isEmpty()) {
                    // Rows kept by the previous test can still have an empty LpuSection_did
                    // string. When filtering by LPU, these are dropped too.
                    if ((lpuFilter && refJson.getString("LpuSection_did").isEmpty())) {
                        continue;
                    }
                    // This branch handles rows with no UslugaComplex_id key whose
                    // UslugaComplexParList is a real JSON array. All other rows go to the else
                    // branch, where the list, if present, is expected as JSON text.
                    if (!refJson.has("UslugaComplex_id") && refJson.optJSONArray("UslugaComplexParList") != null) {
                        // проверим, есть ли в этом направлении нужные услуги
                        if (refJson.has("UslugaComplexParList")) {
                            JSONArray uslugaComplexIdList = refJson.getJSONArray("UslugaComplexParList");
                            boolean found = false;
                            // Finds the first list entry whose UslugaComplex_id equals any of
                            // serviceNums. For serviceNums 101 and 202, an entry with
                            // UslugaComplex_id 202 and Evn_id 7 gives serviceNum 202 and evnId 7.
                            // If nothing matches, the row is skipped.
                            for (int j = 0; j < uslugaComplexIdList.length(); j++) {
                                if (uslugaComplexIdList.getJSONObject(j).has("UslugaComplex_id")) {
                                    for (String num : serviceNums) {
                                        if (uslugaComplexIdList.getJSONObject(j).getString("UslugaComplex_id").equals(num)) {
                                            found = true;
                                            if (uslugaComplexIdList.getJSONObject(j).has("Evn_id")) {
                                                evnId = uslugaComplexIdList.getJSONObject(j).getString("Evn_id");
                                            }
                                            serviceNum = num;
                                            break;
                                        }
                                    }
                                }
                                if (found)
                                    break;
                            }
                            if (!found)
                                continue;
                            // The matching entry's Evn_id, if any, takes priority over the row's
                            // own Evn_id in parseJsonOfReferral.
                            EcpMedicalReferral referral = parseJsonOfReferral(refJson, serviceNum, evnId);
                            result.add(referral);
                        }
                    } else {
                        // проверим, есть ли в этом направлении нужные услуги
                        if (refJson.has("UslugaComplexParList")) {
                            // The list arrives as a string holding JSON and is parsed here. A row
                            // with no match in it is skipped before the UslugaComplex_id test
                            // below.
                            JSONArray uslugaComplexIdList = new JSONArray(refJson.getString("UslugaComplexParList"));
                            boolean found = false;
                            for (int j = 0; j < uslugaComplexIdList.length(); j++) {
                                if (uslugaComplexIdList.getJSONObject(j).has("UslugaComplex_id")) {
                                    for (String num : serviceNums) {
                                        if (uslugaComplexIdList.getJSONObject(j).getString("UslugaComplex_id").equals(num)) {
                                            found = true;

                                            if (uslugaComplexIdList.getJSONObject(j).has("Evn_id")) {
                                                evnId = uslugaComplexIdList.getJSONObject(j).getString("Evn_id");
                                            }
                                            serviceNum = num;
                                            break;
                                        }
                                    }
                                }
                                if (found)
                                    break;
                            }
                            if (!found)
                                continue;
                        }

                        // берем услугу из UslugaComplex_id
                        if (!refJson.isNull("UslugaComplex_id")) {
                            // A non-null UslugaComplex_id must itself equal one of serviceNums,
                            // and it then replaces any serviceNum taken from the list.
                            boolean found = false;
                            for (String num : serviceNums) {
                                if (refJson.getString("UslugaComplex_id").equals(num)) {
                                    serviceNum = num;
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                continue;
                            }
                            EcpMedicalReferral referral = parseJsonOfReferral(refJson, serviceNum, evnId);
                            result.add(referral);
                        } else {
                            // Without a UslugaComplex_id the row is kept as is, with serviceNum
                            // from a list match, or empty when the row had no list.
                            EcpMedicalReferral referral = parseJsonOfReferral(refJson, serviceNum, evnId);
                            result.add(referral);
                        }
                    }
                }
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new NetworkException("Failed to read referrals from CGM UDP server, session ID: " + sessionID, e);
        }
        return result;
    }

    /**
     * These instance formatters parse the referral timestamps and dates. The date-only one also
     * parses the patient birth date.
     */
    private final SimpleDateFormat referralDateSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final SimpleDateFormat referralPersonBirthdateSdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Copies the referral fields, picks the creation date from one of two fields, and adds patient
     * data from a separate getPerson request. Any field that is missing or null becomes an empty
     * string.
     */
    private EcpMedicalReferral parseJsonOfReferral(JSONObject jsonObject, String serviceNum, String evnId) {
        EcpMedicalReferral ecpMedicalReferral = new EcpMedicalReferral();
        ecpMedicalReferral.setPayTypeId(checkJsonValue(jsonObject, "PayType_id"));
        ecpMedicalReferral.setDiagCode(checkJsonValue(jsonObject, "Diag_Code"));
        ecpMedicalReferral.setEvnDirectionId(checkJsonValue(jsonObject, "EvnDirection_id"));
        ecpMedicalReferral.setPersonId(checkJsonValue(jsonObject, "Person_id"));
        try {
            // The full timestamp field is tried first. An empty or unparseable value leaves the
            // creation date null, which triggers the date-only fallback below.
            String dateStr = checkJsonValue(jsonObject, "EvnDirection_insDT");
            if (!dateStr.isEmpty()) {
                ecpMedicalReferral.setReferralCreationDate(referralDateSdf.parse(dateStr));
            } else {
                ecpMedicalReferral.setReferralCreationDate(null);
            }
        } catch (ParseException e) {
            logger.error("Failed to parse EvnDirection_insDT in CGM UDP referral: "
                    + (!jsonObject.isNull("EvnDirection_insDT") ? jsonObject.getString("EvnDirection_insDT") : "null")
                    + ", session ID: " + sessionID);
            ecpMedicalReferral.setReferralCreationDate(null);
        }
        // Falls back to EvnDirection_setDate in yyyy-MM-dd form. If that is also empty or
        // unparseable, the creation date stays null.
        if (ecpMedicalReferral.getReferralCreationDate() == null) {
            try {
                String dateStr = checkJsonValue(jsonObject, "EvnDirection_setDate");
                if (!dateStr.isEmpty()) {
                    ecpMedicalReferral.setReferralCreationDate(referralPersonBirthdateSdf.parse(dateStr));
                } else {
                    ecpMedicalReferral.setReferralCreationDate(null);
                }
            } catch (ParseException e) {
                logger.error("Failed to parse EvnDirection_setDate in CGM UDP referral: "
                        + (!jsonObject.isNull("EvnDirection_setDate") ?
                        jsonObject.getString("EvnDirection_setDate") : "null")
                        + ", session ID: " + sessionID);
                ecpMedicalReferral.setReferralCreationDate(null);
            }
        }
        ecpMedicalReferral.setMedPersonalId(checkJsonValue(jsonObject, "MedPersonal_id"));
        ecpMedicalReferral.setMedPersonalDid(checkJsonValue(jsonObject, "MedPersonal_did"));

        ecpMedicalReferral.setLpuSectionId(checkJsonValue(jsonObject, "LpuSection_id"));
        ecpMedicalReferral.setLpuSectionDid(checkJsonValue(jsonObject, "LpuSection_did"));

        ecpMedicalReferral.setLpuDid(checkJsonValue(jsonObject, "Lpu_did"));
        ecpMedicalReferral.setLpuSid(checkJsonValue(jsonObject, "Lpu_sid"));
        ecpMedicalReferral.setMedStaffFactId(checkJsonValue(jsonObject, "MedStaffFact_id"));
        if (evnId != null && !evnId.isEmpty()) {
            ecpMedicalReferral.setEvnId(evnId);
        } else {
            ecpMedicalReferral.setEvnId(checkJsonValue(jsonObject, "Evn_id"));
        }
        ecpMedicalReferral.setUslugaComplexId(serviceNum);
        ecpMedicalReferral.setReferralNum(checkJsonValue(jsonObject, "EvnDirection_Num"));
        // Defaults used when the person lookup fails or finds nothing: empty names and SNILS, the
        // current time as birth date, and gender 1.
        ecpMedicalReferral.setFirstName("");
        ecpMedicalReferral.setLastName("");
        ecpMedicalReferral.setPatronymic("");
        ecpMedicalReferral.setBirthDate(new Date());
        ecpMedicalReferral.setGender(1);
        ecpMedicalReferral.setSnils("");
        // One extra HTTP request per referral. It goes through client.newCall and not the call
        // field, so stopSearching cannot cancel it.
        JSONObject personJson = getPerson(ecpMedicalReferral.getPersonId());
        // getPerson returns an empty object on failure, and length() > 0 rules that out. The data
        // array must also be non-empty before its first record is used.
        if (personJson.length() > 0 && personJson.get("data") instanceof JSONArray
                && personJson.getJSONArray("data").length() > 0) {
            personJson = personJson.getJSONArray("data").getJSONObject(0);
            ecpMedicalReferral.setFirstName(checkJsonValue(personJson, "PersonFirName_FirName"));
            ecpMedicalReferral.setLastName(checkJsonValue(personJson, "PersonSurName_SurName"));
            ecpMedicalReferral.setPatronymic(checkJsonValue(personJson, "PersonSecName_SecName"));
            String genderStr = checkJsonValue(personJson, "Person_Sex_id");
            // Person_Sex_id "2" maps to gender 0. Every other value, including an empty string,
            // maps to 1.
            if (genderStr.equals("2")) {
                ecpMedicalReferral.setGender(0);
            } else {
                ecpMedicalReferral.setGender(1);
            }
            ecpMedicalReferral.setSnils(checkJsonValue(personJson, "PersonSnils_Snils"));
            // A birth date that is empty or unparseable is only logged, and the current-time
            // default stays.
            try {
                ecpMedicalReferral.setBirthDate(referralPersonBirthdateSdf.parse(checkJsonValue(personJson, "PersonBirthDay_BirthDay")));
            } catch (ParseException e) {
                logger.error(e.getMessage(), e);
            }
        }
        return ecpMedicalReferral;
    }

    /**
     * Searches persons by surname and birth date. Returns null when either is missing, a list of
     * Person_id values on success (records without one are skipped), and an empty list on a
     * non-zero error_code or an I/O or JSON failure.
     */
    private List<String> getPersonIdByLastNameAndBirthdate(String lastName, Date birthDate) {
        // Returning null here tells getReferrals to search without a person filter, which is
        // different from an empty list.
        if (lastName == null || birthDate == null) {
            return null;
        }
        String surNameString = "";
        if (lastName != null) {
            surNameString = "PersonSurName_SurName=" + lastName + "&";
        }
        String birthDayString = "";
        if (birthDate != null) {
            // This endpoint takes the birth date as dd.MM.yyyy, unlike the yyyy-MM-dd forms used
            // elsewhere in this class.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            birthDayString = "PersonBirthDay_BirthDay=" + sdf.format(birthDate) + "&";
        }
        String http = "http://";
        // HttpUrl.get throws IllegalArgumentException if the assembled URL cannot be parsed. That
        // exception is not caught below.
        HttpUrl url = HttpUrl.get(http + this.profile.getServerAddress() + ":" + port + prefix + "/api/Person?"
                + surNameString + birthDayString + "sess_id=" + sessionID);
        Request personRequest = new Request.Builder()
                .url(url)
                .addHeader("Content-Type",
                        "application/x-www-form-urlencoded; charset=WINDOWS-1251")
                .header("Authorization", "Basic " + authString)
                .build();
        try (Response response = client.newCall(personRequest).execute()) {
            String jsonResponseStr = Objects.requireNonNull(response.body()).string();
            JSONObject jsonResponse = new JSONObject(jsonResponseStr);
            // Only this branch returns matches. Every failure path falls through to the empty list
            // at the end.
            if (jsonResponse.getInt("error_code") == 0) {
                List<String> personIds = new ArrayList<>();
                JSONArray jsonArray = jsonResponse.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject personJson = jsonArray.getJSONObject(i);
                    if (personJson.has("Person_id")) {
                        personIds.add(personJson.getString("Person_id"));
                    }
                }

                return personIds;
            }
            logger.error("CGM UDP logout is unsuccessful, session ID: " + sessionID + ", response: " + jsonResponseStr);
        } catch (IOException | JSONException e) {
            logger.error("Bad request for CGM UDP logout, session id: " + sessionID + ", address: " + personRequest.url() + ", user name: " +
                    profile.getDeviceItem().getId(), e);
        }
        // An empty list makes getReferrals return no referrals without sending a referral request.
        return new ArrayList<>();
    }

    /**
     * Fetches one person by id and returns the whole reply object, with error_code and the data
     * array. On a non-zero error_code or any I/O or JSON failure it returns an empty JSONObject,
     * so callers test length() before reading data.
     */
    private JSONObject getPerson(String personId) {
        String http = "http://";
        Request personRequest = new Request.Builder()
                .url(http + this.profile.getServerAddress() + ":" + port + prefix + "/api/Person?Person_id=" + personId + "&sess_id=" + sessionID)
                .header("Authorization", "Basic " + authString)
                .build();
        try (Response response = client.newCall(personRequest).execute()) {
            String jsonResponseStr = Objects.requireNonNull(response.body()).string();
            JSONObject jsonResponse = new JSONObject(jsonResponseStr);
            // The reply is returned unopened, and parseJsonOfReferral checks whether data is a
            // non-empty array.
            if (jsonResponse.getInt("error_code") == 0) {
                return jsonResponse;
            }
            logger.error("CGM UDP logout is unsuccessful, session ID: " + sessionID + ", response: " + jsonResponseStr);
        } catch (IOException | JSONException e) {
            logger.error("Bad request for CGM UDP logout, session id: " + sessionID + ", address: " + personRequest.url() + ", user name: " +
                    profile.getDeviceItem().getId(), e);
        }
        return new JSONObject();
    }

    /**
     * Maps a missing key or a JSON null to an empty string, so the referral and person setters
     * receive "" rather than null, and the date parsing tests only for emptiness.
     */
    private String checkJsonValue(JSONObject jsonObject, String key) {
        if (!jsonObject.has(key)) {
            return "";
        }
        if (jsonObject.isNull(key)) {
            return "";
        }
        return jsonObject.getString(key);
    }
}
