/*
 * Fetches ECG medical referrals for one cabinet from a MIS BAKULEV server and maps each JSON item
 * into a BakulevMedicalReferral. The constructor already builds the Basic credential from a
 * Profile without login's checks, and login rebuilds it after validating the profile. getReferrals
 * refuses to run once logout has set the credential to null. The request's Call is kept in a field
 * so that stopSearching can cancel a request that is still running. HTTP errors, malformed JSON
 * and unparsable dates end up as a NetworkException, and a reply without items yields an empty
 * list.
 */
package com.welvono.network.integration.bakulev;

import com.welvono.network.cgm.Profile;
import com.welvono.network.exceptions.NetworkException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BakulevCgm implements Bakulev {

    private static final Logger logger = LoggerFactory.getLogger(BakulevCgm.class);

    private Profile profile;
    /**
     * Set to true by stopSearching and reset to false by the constructor and by login.
     */
    private boolean stop = false;

    private final boolean ssl = false;
    private final String port = "5005";
    private final String prefix = "/MIS/BAKULEV";

    /**
     * Holds the Call of the latest getReferrals request so that stopSearching can cancel it; it is
     * null again after a cancel.
     */
    private Call call = null;

    private String authString = "";

    private final OkHttpClient client;

    /**
     * Referral times are parsed without a zone, in the JVM default time zone, while birthdays use
     * day.month.year.
     */
    private final SimpleDateFormat referralDateSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private final SimpleDateFormat referralPersonBirthdateSdf = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Reads are allowed 45 seconds, longer than the 30 seconds for connect and write. Because the
     * credential is built here, getReferrals works without a login call.
     */
    public BakulevCgm() {
        this.client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .build();
        profile = new Profile();
        stop = false;
        String authStr = profile.getDeviceItem().getId() + ":" +
                profile.getDeviceItem().getPassword();

        authString = Base64.getEncoder().encodeToString(authStr.getBytes());
    }

    @Override
    public void stopSearching() {
        // Cancelling makes a blocked execute in getReferrals throw an IOException, which that
        // method wraps in a NetworkException.
        stop = true;

        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        call = null;
    }

    @Override
    public void login() throws NetworkException {
        // Repeats the constructor's credential setup, adding login's profile checks, and clears
        // any earlier stop request.
        profile = new Profile();
        stop = false;

        if (profile.getDeviceItem() == null) {
            throw new NetworkException("Profile is missing or wrong!");
        }

        if (profile.getServerAddress() == null ||
                profile.getDeviceItem().getPassword() == null ||
                profile.getDeviceItem().getName() == null) {
            throw new NetworkException("Profile is missing or wrong!");
        }

        String authStr = profile.getDeviceItem().getId() + ":" +
                profile.getDeviceItem().getPassword();

        authString = Base64.getEncoder().encodeToString(authStr.getBytes());
    }

    @Override
    public void logout() throws NetworkException {
        profile = null;
        authString = null;
    }

    /**
     * get bakulev referrals
     *
     * @param cabinetId cabinet id.
     * @return List<BakulevMedicalReferral> A list of medical referrals.
     */
    @Override
    public List<BakulevMedicalReferral> getReferrals(String cabinetId) throws NetworkException {
        logger.info("get bakulev referrals");
        // A null credential only happens after logout; the credential built by the constructor is
        // never null.
        if (authString == null) {
            throw new NetworkException("Bakulev is not authorized");
        }
        final String http = ssl ? "https://" : "http://";

        // The filter is "-" followed by the cabinet id, so cabinetId "12" gives serviceFilter=-12.
        // Only page 1 with up to 500 items is requested, so items beyond that are not fetched.
        Request request = new Request.Builder()
                .url(http + profile.getServerAddress() + ":" + port + prefix + "/api/v1/mis/orders/ecg?serviceFilter=-" + cabinetId + "&page=1&size=500")
                .header("Authorization", "Basic " + authString)
                .get()
                .build();
        try {
            // The call is stored before execute so that stopSearching can cancel it while it
            // blocks.
            call = client.newCall(request);
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new NetworkException("Bakulev referrals request failed with status " + response.code() +
                            ", address: " + request.url());
                }
                String jsonResponseStr = Objects.requireNonNull(response.body()).string();
                JSONObject jsonResponse = new JSONObject(jsonResponseStr);
                // Without an items key the method falls through to the empty list at the end.
                if (jsonResponse.has("items")) {
                    JSONArray itemsArray = jsonResponse.getJSONArray("items");
                    List<BakulevMedicalReferral> result = new ArrayList<>();
                    for (int i = 0; i < itemsArray.length(); i++) {
                        final JSONObject itemJson = itemsArray.getJSONObject(i);
                        BakulevMedicalReferral referral = new BakulevMedicalReferral();
                        // getLong and getString throw JSONException when a key is missing or has
                        // the wrong type, so one bad item stops the whole list.
                        referral.setReferralNum(String.valueOf(itemJson.getLong("NapravlenieId")));
                        // The numeric NapravlenieId, stored as text, also serves as the direction
                        // id.
                        referral.setEvnDirectionId(referral.getReferralNum());
                        referral.setAppointmentDate(referralDateSdf.parse(itemJson.getString("dateNapravleriya")));
                        referral.setReferralCreationDate(referralDateSdf.parse(itemJson.getString("dateCreate")));
                        referral.setPrStTime(referralDateSdf.parse(itemJson.getString("prStTime")));
                        referral.setPrEndTime(referralDateSdf.parse(itemJson.getString("prEndTime")));
                        referral.setKabName(itemJson.getString("kabName"));
                        referral.setKabId(itemJson.getLong("kabId"));
                        referral.setDeptName(itemJson.getString("deptName"));
                        referral.setPatId(itemJson.getLong("PatId"));
                        referral.setLastName(itemJson.getString("LastName"));
                        referral.setFirstName(itemJson.getString("FirstName"));
                        referral.setPatronymic(itemJson.getString("SecondName"));
                        // "M" maps to 1 and any other value, including "F", maps to 0.
                        referral.setGender(itemJson.getString("Pol").equals("M") ? 1 : 0);
                        referral.setBirthDate(referralPersonBirthdateSdf.parse(itemJson.getString("birthDay")));
                        referral.setSnils(itemJson.getString("snils"));
                        // get(...).toString() accepts both numbers and strings, and a JSON null
                        // becomes the text "null".
                        referral.setNumIb(itemJson.get("numIb").toString());
                        referral.setPrishel(itemJson.getBoolean("Prishel"));
                        referral.setPalNmr(itemJson.get("PalNmr").toString());
                        referral.setSnn(itemJson.get("snn").toString());

                        result.add(referral);
                    }

                    return result;
                }
            }
        } catch (IOException | JSONException | ParseException ex) {
            throw new NetworkException("Bad request for Bakulev referrals searching, address: " + request.url() +
                    ", user name: " + profile.getDeviceItem().getId(), ex);
        }
        return new ArrayList<>();
    }
}
