/*
 * Talks to a FHIR-style HTTP service over OkHttp: login builds Basic credentials from a freshly
 * loaded Profile, and each request method refuses to run until that has happened. getAllLpu posts
 * a ValueSet expand request and maps the returned codes to Lpu objects, while getReferrals posts a
 * Task search filtered by owner, code, status and optional date bounds. For each matching Task,
 * getReferrals also calls getPatientInfo, which issues one GET per patient and writes name, gender
 * and birth date into that same referral. The profile, the encoded credentials and the volatile
 * stop flag are shared by all calls; stopSearching sets the flag so a running referral loop
 * returns what it has collected, and the next login clears it. IO and JSON failures are rethrown
 * as NetworkException carrying the request URL and the device id.
 */
package com.welvono.network.integration.odii;

import com.welvono.network.cgm.Profile;
import com.welvono.network.exceptions.NetworkException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OdiiCgm implements Odii {
    private static final Logger logger = LoggerFactory.getLogger(OdiiCgm.class);
    /**
     * Selects the scheme for every URL built here: http when false, https when true.
     */
    private final boolean ssl = false;
    /**
     * Volatile so that a stopSearching call made on another thread is seen by the loop in
     * getReferrals; only login sets it back to false.
     */
    private volatile boolean stop = false;

    /**
     * Set by login and cleared by logout; supplies the server host for every URL and the device id
     * used in error messages.
     */
    private Profile profile;
    /**
     * Base64 of deviceId:password; null means not logged in, which each request method checks
     * before building a request.
     */
    private String authString = null;
    /**
     * Together with the host and prefix this forms the base URL, host:5005/MIS/ODII, which goes in
     * front of each endpoint path.
     */
    private final String port = "5005";
    private final String prefix = "/MIS/ODII";
    private final OkHttpClient client;

    public OdiiCgm() {
        // One client is reused for all calls; connect and write time out after 30 seconds and
        // reads after 45, and a timeout surfaces as an IOException that the request methods wrap
        // in NetworkException.
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public void stopSearching() {
        // Only raises the flag; the loop in getReferrals checks it before each entry and returns
        // the referrals gathered so far.
        stop = true;
    }

    @Override
    public void login() throws NetworkException {
        profile = new Profile();
        // Reset here so that a stopSearching from an earlier search does not make the next
        // getReferrals return an empty list at once.
        stop = false;
        // Without a device item, or with no server address, password or name, login fails before
        // any credentials are built.
        if (profile.getDeviceItem() == null) {
            throw new NetworkException("Profile is missing or wrong!");
        }
        if (profile.getServerAddress() == null ||
                profile.getDeviceItem().getPassword() == null ||
                profile.getDeviceItem().getName() == null) {
            throw new NetworkException("Profile is missing or wrong!");
        }
        // For device id "dev1" and password "pw" the string "dev1:pw" is encoded, and requests
        // send Basic followed by that encoding.
        String authStr = profile.getDeviceItem().getId() + ":" + profile.getDeviceItem().getPassword();
        authString = Base64.getEncoder().encodeToString(authStr.getBytes());
    }

    @Override
    public void logout() {
        // From here on, each request method throws NetworkException until login runs again.
        profile = null;
        authString = null;
    }

    @Override
    public List<Lpu> getAllLpu() throws NetworkException {
        // Guard shared by all request methods: without login there is no Authorization value to
        // send.
        if (authString == null) {
            throw new NetworkException("ODII CGM is not authorized");
        }
        String http = "http://";
        if (ssl) {
            http = "https://";
        }
        // Asks the terminology endpoint to expand the value set for this system; the answer is a
        // Parameters resource whose entries may carry the ValueSet.
        RequestBody requestBody = RequestBody.create("{\"resourceType\": \"Parameters\", " +
                "\"parameter\": [{\"name\": \"system\", " +
                "\"valueString\": \"urn:oid:1.2.643.2.69.1.1.1.64\"}]}", MediaType.parse("application/json"));

        Request request = new Request.Builder()
                .url(http + profile.getServerAddress() + ":" +
                        port + prefix + "/nsi/fhir/term/ValueSet/$expand?_format=json")
                .header("Authorization", "Basic " + authString)
                .post(requestBody)
                .build();
        // try-with-resources closes the response on every path, including the early return and
        // thrown exceptions.
        try (Response response = client.newCall(request).execute()) {
            String jsonResponseStr = Objects.requireNonNull(response.body()).string();
            // An empty or non-JSON body raises JSONException here and is reported as a bad
            // request.
            JSONObject jsonResponse = new JSONObject(jsonResponseStr);
            // Without a parameter array the method falls through to the empty list at the end.
            if (jsonResponse.has("parameter")) {
                JSONArray jsonResponseArray = jsonResponse.getJSONArray("parameter");
                JSONArray expansionFieldArray = null;
                // Only the first parameter that has a resource is used: parameters before it are
                // skipped and the loop breaks right after it.
                for (int i = 0; i < jsonResponseArray.length(); i++) {
                    // jsonResponse is reassigned to the current parameter and then to its
                    // resource, so the top-level object is not referenced after this point.
                    jsonResponse = jsonResponseArray.getJSONObject(i);
                    if (jsonResponse.has("resource")) {
                        jsonResponse = jsonResponse.getJSONObject("resource");
                        if (jsonResponse.has("status")) {
                            // A resource with no status is accepted; any status other than exactly
                            // "active" aborts the call, and a missing name turns into a
                            // JSONException that the handler below wraps.
                            if (!jsonResponse.getString("status").equals("active")) {
                                // NetworkException is not among the caught types below, so this
                                // message reaches the caller unchanged.
                                throw new NetworkException("LPU handbook " + jsonResponse.getString("name") +
                                        " is not active: " + request.url() + ", user name: " +
                                        profile.getDeviceItem().getId());
                            }
                        }

                        if (!jsonResponse.has("expansion")) {
                            throw new NetworkException("LPU handbook parse error: field " +
                                    "'resource-expansion' is not exist: " + request.url() +
                                    ", user name: " + profile.getDeviceItem().getId());
                        }

                        if (!jsonResponse.getJSONObject("expansion").has("contains")) {
                            throw new NetworkException("LPU handbook parse error: field " +
                                    "'resource-expansion-contains' is not exist: " + request.url() +
                                    ", user name: " + profile.getDeviceItem().getId());
                        }
                        expansionFieldArray = jsonResponse.getJSONObject("expansion").getJSONArray("contains");
                        break;
                    }
                }
                // Null here means no parameter carried a resource, which also yields an empty list
                // rather than an error.
                if (expansionFieldArray != null) {
                    List<Lpu> lpus = new ArrayList<>();
                    for (int i = 0; i < expansionFieldArray.length(); i++) {
                        JSONObject jsonLpu = expansionFieldArray.getJSONObject(i);
                        String lpuName = null;
                        String lpuCode = null;
                        if (jsonLpu.has("display")) {
                            lpuName = jsonLpu.getString("display");
                        }
                        if (jsonLpu.has("code")) {
                            lpuCode = jsonLpu.getString("code");
                        }
                        // Entries missing either display or code are dropped silently; an entry
                        // with only a code adds nothing.
                        if (lpuCode != null && lpuName != null) {
                            lpus.add(new Lpu(lpuName, lpuCode));
                        }
                    }
                    return lpus;
                }
            }
        } catch (IOException | JSONException e) {
            // Wraps IO and JSON failures, keeping the cause, and adds the request URL and device
            // id.
            throw new NetworkException("Bad request for ODII LPU searching, address: " + request.url() +
                    ", user name: " + profile.getDeviceItem().getId(), e);
        }
        // Reached when the body has no parameter array or no parameter with a resource.
        return new ArrayList<>();
    }

    @Override
    public List<OdiiMedicalReferral> getReferrals(Date searchingFrom, Date searchingTo,
                                                  String medInstituteId, String code)
            throws NetworkException {
        if (authString == null) {
            throw new NetworkException("ODII CGM is not authorized");
        }
        String http = "http://";
        if (ssl) {
            http = "https://";
        }

        // Each optional bound becomes one more Parameters element, written with a leading comma so
        // it can follow the status element; a null bound adds nothing.
        String searchingFromString = "";
        String searchingToString = "";
        SimpleDateFormat searchingDateFormat = null;
        if (searchingFrom != null) {
            searchingDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The ge prefix marks an inclusive lower bound on authored-on, formatted as yyyy-MM-dd
            // in the default time zone, so the time of day is dropped.
            searchingFromString = ",{\"name\":\"authored-on\",\"valueString\":\"ge" +
                    searchingDateFormat.format(searchingFrom) + "\"}";
        }
        if (searchingTo != null) {
            // The formatter is created lazily and shared by both bounds.
            if (searchingDateFormat == null) {
                searchingDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            }
            // le marks an inclusive upper bound; with both dates given, two authored-on parameters
            // are sent.
            searchingToString = ",{\"name\":\"authored-on\",\"valueString\":\"le" +
                    searchingDateFormat.format(searchingTo) + "\"}";
        }

        // JSONObject.quote escapes each value and adds the surrounding quotes; a null code becomes
        // the text "null" through String.valueOf, and a null medInstituteId gives
        // "Organization/null".
        RequestBody requestBody = RequestBody.create("{\"resourceType\":\"Parameters\"," +
                "\"parameter\":[" +
                "{\"name\":\"intent\",\"valueString\":\"original-order\"}," +
                "{\"name\":\"owner\",\"valueString\":" + JSONObject.quote("Organization/" + medInstituteId) + "}," +
                "{\"name\":\"focus:ServiceRequest.code\",\"valueString\":" + JSONObject.quote(String.valueOf(code)) + "}," +
                "{\"name\":\"status\",\"valueString\":\"requested\"}" + searchingFromString +
                searchingToString + "]}",MediaType.parse("application/json"));
        Request request = new Request.Builder()
                .url(http + profile.getServerAddress() + ":" +
                        port + prefix + "/Imaging/Exlab/api/fhir/Task/_search?_format=json")
                .header("Authorization", "Basic " + authString)
                .post(requestBody)
                .build();
        try (Response response = client.newCall(request).execute()) {
            String jsonResponseStr = Objects.requireNonNull(response.body()).string();
            // An empty body means no results and returns an empty list instead of failing in the
            // JSON parser.
            if (!jsonResponseStr.isEmpty()) {
                JSONObject jsonResponse = new JSONObject(jsonResponseStr);
                if (jsonResponse.has("entry")) {
                    List<OdiiMedicalReferral> referralList = new ArrayList<>();
                    JSONArray referralsJsons = jsonResponse.getJSONArray("entry");
                    for (int i = 0; i < referralsJsons.length(); i++) {
                        // Checked before each entry, so after stopSearching the referrals gathered
                        // so far are returned, possibly none.
                        if (stop) {
                            return referralList;
                        }
                        if (referralsJsons.getJSONObject(i).has("resource")) {
                            JSONObject referralJson = referralsJsons.getJSONObject(i).getJSONObject("resource");
                            if (referralJson.has("status")) {
                                // Only Tasks whose status is requested, in any letter case, are
                                // kept; other Tasks and entries lacking a resource or status are
                                // skipped.
                                if (referralJson.getString("status").equalsIgnoreCase("requested")) {
                                    OdiiMedicalReferral mr = new OdiiMedicalReferral();
                                    if (referralJson.has("id")) {
                                        mr.setEvnDirectionId(referralJson.getString("id"));
                                    }
                                    // The pattern has no zone field, so timestamps are read in the
                                    // default time zone; a value without milliseconds fails to
                                    // parse and triggers the fallback to meta.lastUpdated.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                                    if (referralJson.has("authoredOn")) {
                                        try {
                                            // The creation date comes from authoredOn; if that
                                            // fails to parse, meta.lastUpdated is tried, and if
                                            // that fails too the date stays unset.
                                            mr.setReferralCreationDate(sdf.parse(referralJson.getString("authoredOn")));
                                        } catch (ParseException e) {
                                            logger.error(e.getMessage(), e);
                                            if (referralJson.has("meta")) {
                                                if (referralJson.getJSONObject("meta").has("lastUpdated")) {
                                                    try {
                                                        mr.setReferralCreationDate(sdf.parse(referralJson.getJSONObject("meta").getString("lastUpdated")));
                                                    } catch (ParseException ex) {
                                                        logger.error(ex.getMessage(), ex);
                                                    }
                                                }
                                            }
                                        }
                                    } else if (referralJson.has("meta")) {
                                        // authoredOn is absent on this branch, so meta.lastUpdated
                                        // is the only source; a parse failure is logged and the
                                        // date is left unset.
                                        if (referralJson.getJSONObject("meta").has("lastUpdated")) {
                                            try {
                                                mr.setReferralCreationDate(sdf.parse(referralJson.getJSONObject("meta").getString("lastUpdated")));
                                            } catch (ParseException ex) {
                                                logger.error(ex.getMessage(), ex);
                                            }
                                        }
                                    }
                                    if (referralJson.has("focus")) {
                                        if (referralJson.getJSONObject("focus").has("reference")) {
                                            // Keeps the last path segment of the reference:
                                            // "ServiceRequest/123" gives "123", and a reference
                                            // with no slash is kept whole.
                                            String[] evnIdArray = referralJson.getJSONObject("focus").
                                                    getString("reference").split("/");
                                            mr.setEvnId(evnIdArray[evnIdArray.length - 1]);
                                            // The referral number is the same value as evnId.
                                            mr.setReferralNum(mr.getEvnId());
                                        }
                                    }
                                    if (referralJson.has("for")) {
                                        if (referralJson.getJSONObject("for").has("reference")) {
                                            String[] personIdArray = referralJson.getJSONObject("for").
                                                    getString("reference").split("/");
                                            // As with focus, "Patient/456" gives person id "456".
                                            mr.setPersonId(personIdArray[personIdArray.length - 1]);
                                            // One extra GET per kept referral; it fills the
                                            // patient fields on mr itself, so its return value is
                                            // not needed, and any failure in it aborts the whole
                                            // search.
                                            getPatientInfo(mr);
                                        }
                                    }
                                    if (referralJson.has("owner")) {
                                        if (referralJson.getJSONObject("owner").has("reference")) {
                                            // Owner and requester keep the full reference, type
                                            // prefix included, unlike evnId and personId.
                                            mr.setOwnerId(referralJson.getJSONObject("owner").getString("reference"));
                                        }
                                    }
                                    if (referralJson.has("requester")) {
                                        if (referralJson.getJSONObject("requester").has("reference")) {
                                            mr.setRequesterId(referralJson.getJSONObject("requester").getString("reference"));
                                        }
                                    }
                                    referralList.add(mr);
                                }
                            }
                        }
                    }
                    // Returned even when empty, if an entry array exists but no Task matched.
                    return referralList;
                }
            }
        } catch (IOException | JSONException e) {
            throw new NetworkException("Bad request for ODII referrals searching, address: " + request.url() +
                    ", user name: " + profile.getDeviceItem().getId(), e);
        }
        // Reached when the body is empty or has no entry array.
        return new ArrayList<>();
    }

    /**
     * Fetches the Patient resource for the referral's person id and writes name, gender and birth
     * date into the given referral, returning that same object; it requires login and a non-null
     * person id.
     */
    private OdiiMedicalReferral getPatientInfo(OdiiMedicalReferral referral) throws NetworkException {
        if (authString == null) {
            throw new NetworkException("ODII CGM is not authorized");
        }
        if (referral.getPersonId() == null) {
            throw new NetworkException("ODII Person Id is missing");
        }
        String http = "http://";
        if (ssl) {
            http = "https://";
        }
        // A plain GET by id, unlike the two POST searches above.
        Request request = new Request.Builder()
                .url(http + profile.getServerAddress() + ":" +
                        port + prefix + "/Imaging/Exlab/api/fhir/Patient/" + referral.getPersonId())
                .header("Authorization", "Basic " + authString)
                .get()
                .build();
        // Only IOException is caught here; a JSONException from a malformed body propagates, and
        // the handler in getReferrals wraps it as a referral-search error.
        try (Response response = client.newCall(request).execute()) {
            String jsonResponseStr = Objects.requireNonNull(response.body()).string();
            // An empty body leaves the referral unchanged.
            if (!jsonResponseStr.isEmpty()) {
                JSONObject jsonResponse = new JSONObject(jsonResponseStr);
                if (jsonResponse.has("name")) {
                    // Only the first name entry is read; an empty name array throws JSONException.
                    JSONObject json = jsonResponse.getJSONArray("name").getJSONObject(0);
                    if (json.has("family")) {
                        referral.setLastName(json.getString("family"));
                    }
                    if (json.has("given")) {
                        JSONArray jsonArray = json.getJSONArray("given");
                        // given[0] is stored as the first name and given[1] as the patronymic; any
                        // further given names are ignored.
                        if (jsonArray.length() > 0) {
                            referral.setFirstName(jsonArray.getString(0));
                        }
                        if (jsonArray.length() > 1) {
                            referral.setPatronymic(jsonArray.getString(1));
                        }
                    }
                }
                if (jsonResponse.has("gender")) {
                    // "female" in any case maps to 0 and every other present value to 1; without a
                    // gender field the referral keeps its previous value.
                    if (jsonResponse.getString("gender").equalsIgnoreCase("female")) {
                        referral.setGender(0);
                    } else {
                        referral.setGender(1);
                    }
                }
                if (jsonResponse.has("birthDate")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        referral.setBirthDate(sdf.parse(jsonResponse.getString("birthDate")));
                    } catch (ParseException e) {
                        logger.error(e.getMessage(), e);
                        // An unparseable birthDate clears any earlier value instead of keeping it.
                        referral.setBirthDate(null);
                    }
                }
            }
        } catch (IOException e) {
            throw new NetworkException("Bad request for ODII patient searching, address: " + request.url() +
                    ", user name: " + profile.getDeviceItem().getId(), e);
        }
        return referral;
    }

}
