/*
 * Fetches active laboratory referrals over HTTP and turns them into LisMedicalReferral objects.
 * login loads the server address, token, service code and owner id from a properties file into
 * instance fields, getReferrals refuses to run until all four are set, and logout clears them, so
 * login must come first. getReferrals sends one GET search and walks the entries of each returned
 * bundle. It hands task resources to parseReferralInfo and patient resources to parsePatientInfo,
 * and both fill the same referral object in place. Each bundle with an entry array yields one
 * referral, unless one of its tasks fails the active-status check.
 */
package com.welvono.network.integration.lis;

import com.welvono.network.exceptions.NetworkException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LisDirectly implements Lis {

    private final static Logger logger = LoggerFactory.getLogger(LisDirectly.class);
    private final OkHttpClient client;
    /**
     * Connection settings filled by login and reset to null by logout; getReferrals throws while
     * any of them is null.
     */
    private String address;
    private String accessToken;
    private String serviceNum;
    private String medId;

    public LisDirectly(){
        // Built once per instance with 30-second connect and write timeouts and a 45-second read
        // timeout, and reused by every getReferrals call.
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public void login() throws NetworkException {
        // The relative path resolves against the process working directory; when the file is
        // absent login returns without touching the fields, so values from an earlier login stay
        // in place.
        final String filename = "res/CLISAdapter.properties";

        File file = new File(filename);
        if (file.exists()) {
            try(InputStream input = new FileInputStream(file)) {
                Properties prop = new Properties();
                prop.load(input);
                // Keys are matched by substring, so a key such as x.server.address also counts; if
                // several keys contain the same fragment, whichever the unordered key set yields
                // last wins.
                for (String propName: prop.stringPropertyNames()){
                    if (propName.contains("server.address"))
                        address = prop.getProperty(propName);
                    if (propName.contains("server.usertoken"))
                        accessToken = prop.getProperty(propName);
                    if (propName.contains("ID_ECG"))
                        serviceNum = prop.getProperty(propName);
                    if (propName.contains("OwnerID"))
                        medId = prop.getProperty(propName);
                }
            } catch (IOException ex) {
                // Read failures are only logged, not rethrown, so a failed load can surface later
                // as a missing-setting NetworkException from getReferrals.
                logger.error(ex.getMessage(), ex);
            }
        }
    }

    @Override
    public void logout() {
        // Only forgets the stored settings; nothing is sent to the server.
        this.address = null;
        this.accessToken = null;
        this.serviceNum = null;
        this.medId = null;
    }

    @Override
    public List<LisMedicalReferral> getReferrals() throws NetworkException {

        // The checks run in this order, so the exception names the first missing setting: token,
        // then address, then service code, then owner.
        if (accessToken == null) {
            throw new NetworkException("LIS access token is missing");
        }

        if (address == null){
            throw new NetworkException("LIS address is missing");
        }

        if (serviceNum == null) {
            throw new NetworkException("LIS service number missing");
        }

        if (medId == null) {
            throw new NetworkException("LIS med institution is missing");
        }

        // Service code and owner are concatenated into the query as they are, and the token goes
        // into the Authorization header exactly as read, with no scheme prefix added.
        Request request = new Request.Builder()
                .url(address + "/clis/fhir/search?ServiceCode=" + serviceNum + "&owner=" + medId)
                .header("Authorization", accessToken)
                .get()
                .build();

        try(Response response = client.newCall(request).execute()) {
            // The body is read before the status is checked, so an empty body returns null even
            // for an error status; the method can return null as well as a list.
            String jsonResponseStr = Objects.requireNonNull(response.body()).string();
            if (jsonResponseStr.isEmpty()){
                return null;
            }
            if (!response.isSuccessful()) {
                throw new NetworkException("LIS referrals request failed with status " +
                        response.code() + ", address: " + request.url());
            }
            // The body must be a JSON array of bundles; anything else makes the org.json parser
            // throw an unchecked exception.
            JSONArray jsonResponse = new JSONArray(jsonResponseStr);
            List<LisMedicalReferral> medicalReferrals = new ArrayList<>();
            for (int i = 0; i < jsonResponse.length(); i++){
                JSONObject json = jsonResponse.getJSONObject(i);
                // A fresh referral per bundle; both parsers write into it, so task and patient
                // fields end up on the same object.
                LisMedicalReferral medicalReferral = new LisMedicalReferral();
                if (json.has("entry")) {
                    JSONArray entryJsonArray = new JSONArray(json.getJSONArray("entry"));
                    for (int j = 0; j < entryJsonArray.length(); j++) {
                        // json is reused as a cursor here; the outer loop reassigns it from the
                        // array on each pass, so this overwrite does not carry over to the next
                        // bundle.
                        json = entryJsonArray.getJSONObject(j);
                        if (json.has("resource")) {
                            json = json.getJSONObject("resource");
                            if (!json.has("resourceType")) continue;
                            if (json.getString("resourceType").equalsIgnoreCase("task")) {
                                // an inactive referral is skipped
                                medicalReferral = parseReferralInfo(json, medicalReferral);
                                // Breaking with medicalReferral null makes the check below drop
                                // the whole bundle, including patient data already parsed from
                                // earlier entries.
                                if (medicalReferral == null) break;
                            } else if (json.getString("resourceType").equalsIgnoreCase("patient")) {
                                // The document URL comes from the entry wrapper's fullUrl rather
                                // than from the patient resource, hence re-reading the raw entry
                                // at index j.
                                if (entryJsonArray.getJSONObject(j).has("fullUrl"))
                                    medicalReferral.setDocUrl(entryJsonArray.getJSONObject(j).getString("fullUrl"));
                                medicalReferral = parsePatientInfo(json, medicalReferral);
                            }
                        }
                    }

                    // A bundle whose entries hold no task or patient still adds an empty referral;
                    // only a null from parseReferralInfo prevents the add.
                    if (medicalReferral != null){
                        medicalReferrals.add(medicalReferral);
                    }
                }
            }

            return medicalReferrals;
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            // Network and body-read failures are wrapped together with the request URL; JSON
            // errors are unchecked and pass through unwrapped.
            throw new NetworkException("Bad request for LIS referrals searching, address: " +
                    request.url(), e);
        }
    }

    /**
     * Copies task fields into medicalReferral and returns it. Returns null when the first
     * contained resource has no status or a status other than active, ignoring case. Without a
     * contained array the status check is skipped and the task counts as active.
     */
    private LisMedicalReferral parseReferralInfo(JSONObject jsonObject, LisMedicalReferral medicalReferral) {
        JSONObject json;
        if (jsonObject.has("contained")) {
            json = jsonObject.getJSONArray("contained").getJSONObject(0);
            if (!json.has("status")) return null;
            if (!json.getString("status").equalsIgnoreCase("active")) return null;
            if (json.has("identifier")){
                // Only the first identifier of the first contained resource is read, and its value
                // fills both the event id and the referral number.
                json = json.getJSONArray("identifier").getJSONObject(0);
                if (json.has("value")){
                    medicalReferral.setEvnId(json.getString("value"));
                    medicalReferral.setReferralNum(medicalReferral.getEvnId());
                }
            }
        }
        if (jsonObject.has("id")){
            medicalReferral.setEvnDirectionId(jsonObject.getString("id"));
        }
        if (jsonObject.has("owner")){
            json = jsonObject.getJSONObject("owner");
            if (json.has("reference")){
                // Keeps the last path segment, e.g. Organization/42 gives 42; a reference without
                // a slash is kept whole.
                String[] ownerStringArray = json.getString("reference").split("/");
                medicalReferral.setOwnerId(ownerStringArray[ownerStringArray.length - 1]);
            }
        }
        if (jsonObject.has("requester")){
            json = jsonObject.getJSONObject("requester");
            if (json.has("onBehalfOf")){
                json = json.getJSONObject("onBehalfOf");
                if (json.has("identifier")){
                    json = json.getJSONObject("identifier");
                    if (json.has("value")){
                        // Same last-segment rule as the owner reference, applied to the
                        // requester's organization identifier.
                        String[] requesterStringArray = json.getString("value").split("/");
                        medicalReferral.setRequesterId(requesterStringArray[requesterStringArray.length - 1]);
                    }
                }
            }
        }

        if (jsonObject.has("authoredOn")){
            // The XXX part accepts an offset such as +03:00 or the letter Z, and a formatter is
            // created per call.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            try {
                medicalReferral.setReferralCreationDate(sdf.parse(jsonObject.getString("authoredOn")));
            } catch (ParseException e) {
                // An unparseable timestamp falls back to the current time, whereas an unparseable
                // birth date in parsePatientInfo stays unset.
                medicalReferral.setReferralCreationDate(new Date());
                logger.error(e.getMessage(), e);
            }
        }

        if (jsonObject.has("identifier")) {
            JSONArray jsonArray = jsonObject.getJSONArray("identifier");
            for (int i = 0; i < jsonArray.length(); i++) {
                json = jsonArray.getJSONObject(i);
                if (json.has("system") && json.has("value")){
                    // The system name is compared case-insensitively; if several identifiers have
                    // system orderid, the last one wins.
                    if (json.getString("system").equalsIgnoreCase("orderid")){
                        medicalReferral.setOrderId(json.getString("value"));
                    }
                }
            }
        }

        return medicalReferral;
    }

    /**
     * Fills patient fields into medicalReferral and always returns that same object, never null;
     * fields missing from the resource keep whatever they held before.
     */
    private LisMedicalReferral parsePatientInfo(JSONObject jsonObject, LisMedicalReferral medicalReferral) {
        JSONObject json;

        if (jsonObject.has("identifier")) {
            JSONArray jsonArray = jsonObject.getJSONArray("identifier");
            for (int i = 0; i < jsonArray.length(); i++){
                json = jsonArray.getJSONObject(i);
                if (json.has("value") && json.has("system")) {
                    // Each identifier is routed by its system name, ignoring case; a later
                    // identifier with the same system overwrites an earlier one.
                    if (json.getString("system").equalsIgnoreCase("MisPatientID")) {
                        medicalReferral.setPersonId(json.getString("value"));
                    } else if (json.getString("system").equalsIgnoreCase("Snils")) {
                        medicalReferral.setSnils(json.getString("value"));
                    } else if (json.getString("system").equalsIgnoreCase("Polis")) {
                        // A policy is taken only while current, meaning no period or a period
                        // without an end. A closed policy therefore never replaces an open one,
                        // but a later open one replaces an earlier one.
                        if (json.has("period")) {
                            if (!json.getJSONObject("period").has("end")) {
                                medicalReferral.setInsuranceNum(json.getString("value"));
                            }
                        } else {
                            medicalReferral.setInsuranceNum(json.getString("value"));
                        }
                    } else if (json.getString("system").equalsIgnoreCase("CardNumber")) {
                        medicalReferral.setCardNum(json.getString("value"));
                    }
                }
            }
        }

        if (jsonObject.has("name")) {
            // Only the first name entry is read; given[0] becomes the first name and given[1] the
            // patronymic.
            json = jsonObject.getJSONArray("name").getJSONObject(0);
            if (json.has("family"))
                medicalReferral.setLastName(json.getString("family"));
            if (json.has("given")) {
                JSONArray jsonArray = json.getJSONArray("given");
                if (jsonArray.length() > 0)
                    medicalReferral.setFirstName(jsonArray.getString(0));
                if (jsonArray.length() > 1)
                    medicalReferral.setPatronymic(jsonArray.getString(1));
            }
        }

        if (jsonObject.has("telecom")){
            // Only the first telecom entry is used, whatever kind of contact it describes.
            json = jsonObject.getJSONArray("telecom").getJSONObject(0);
            if (json.has("value")){
                medicalReferral.setPhoneMobile(json.getString("value"));
            }
        }

        if (jsonObject.has("gender")){
            // female in any letter case maps to 0; every other value, including male or unknown,
            // maps to 1.
            if (jsonObject.getString("gender").equalsIgnoreCase("female")){
                medicalReferral.setGender(0);
            } else {
                medicalReferral.setGender(1);
            }
        }

        if (jsonObject.has("address")) {
            JSONArray jsonArray = jsonObject.getJSONArray("address");
            for (int i = 0; i < jsonArray.length(); i++){
                json = jsonArray.getJSONObject(i);
                // A home address wins and stops the scan, and a temp address is used only while
                // none is set yet. With entries temp then home, the home text replaces the temp
                // one; with home then temp, the temp entry is never reached.
                if (json.has("use") && json.has("text")) {
                    if (json.getString("use").equalsIgnoreCase("home")) {
                        medicalReferral.setHomeAddress(json.getString("text"));
                        break;
                    } else if (json.getString("use").equalsIgnoreCase("temp")){
                        if (medicalReferral.getHomeAddress() == null) {
                            medicalReferral.setHomeAddress(json.getString("text"));
                        }
                    }
                }
            }
        }

        if (jsonObject.has("birthDate")) {
            // SimpleDateFormat is lenient by default and parse reads only the leading date, so a
            // value with a trailing time part still parses.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                medicalReferral.setBirthDate(sdf.parse(jsonObject.getString("birthDate")));
            } catch (ParseException e) {
                logger.error(e.getMessage(), e);
                // An unparseable birth date is left unset.
            }
        }

        return medicalReferral;
    }
}
