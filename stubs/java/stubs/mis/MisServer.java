package stubs.mis;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the MIS service the integration clients of com.welvono.network.integration reach at
 * {@code <ServerIP>:5005} (EcpCgm, AdisCgm, BakulevCgm, GitSmpCgm, OdiiCgm under /MIS/<NAME>/, the ECP
 * templates under /DATA/Programs/Settings/) and for the LIS service of LisDirectly (/clis/fhir/search),
 * written from those callers. Binds 127.0.0.1. It answers from the data it is given at start (a JSON
 * file, see stubs/work/mis.json) and keeps what is posted in the same data, so later requests see it:
 * "users" {id: password} for Basic auth, "lisToken", "files" {path: text}, ECP "Person", "EvnDirection",
 * "EvnUsluga", "MedWorker" (+ posted "XmlDocument", "EvnMediaData", "ReviewMO"), BAKULEV "orders",
 * GITSMP "cards" (+ "sendECG"), ODII "valueSets" {system: {name, status, contains}}, "Task", "Patient",
 * LIS "bundles", ADIS posts "sendCardiography", "cardioEvent".
 * Start: {@code MisServer <data.json> [port]} (port 5005 by default).
 */
public class MisServer {
    private static final Logger logger = LoggerFactory.getLogger(MisServer.class);
    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, String> sessions = new HashMap<>();
    private int sessionCount = 0;

    public MisServer(JSONObject data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        logger.info("MIS stand-in on 127.0.0.1:" + port);
    }

    public static void main(String[] args) throws IOException {
        new MisServer(new JSONObject(Files.readString(Path.of(args[0]))), args.length > 1 ? Integer.parseInt(args[1]) : 5005);
    }

    /** The state: the start data plus everything posted since. */
    public JSONObject data() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            logger.info(ex.getRequestMethod() + " " + ex.getRequestURI());
            if (path.startsWith("/DATA/")) {
                JSONObject files = data.optJSONObject("files", new JSONObject());
                if (files.has(path)) send(ex, 200, files.getString(path), "text/plain; charset=utf-8");
                else send(ex, 404, "", "text/plain");
            } else if (path.startsWith("/clis/")) {
                lis(ex, q);
            } else if (!path.startsWith("/MIS/")) {
                send(ex, 404, "", "text/plain");
            } else if (!authorized(ex)) {
                String system = path.split("/")[2];
                // the refusal in each service's own error shape; BAKULEV and ODII: none known, empty body
                send(ex, 401, system.equals("ECP") ? "{\"error_code\":401,\"error_msg\":\"Unauthorized\"}"
                        : system.equals("ADIS") ? "{\"ErrorCode\":401,\"Success\":false}"
                        : system.equals("GITSMP") ? "{\"error\":401,\"description\":\"Unauthorized\"}" : "", null);
            } else if (path.startsWith("/MIS/ECP/")) {
                ecp(ex, path.substring(9), q, body);
            } else if (path.startsWith("/MIS/ADIS/api/")) {
                list(path.substring(14)).put(multipart(ex, body));
                send(ex, 200, "{\"ErrorCode\":0,\"Success\":true}", null);
            } else if (path.equals("/MIS/BAKULEV/api/v1/mis/orders/ecg")) {
                // serviceFilter=-<cabinet id>
                String cab = q.getOrDefault("serviceFilter", "").replaceFirst("^-", "");
                JSONArray items = select("orders", o -> o.get("kabId").toString().equals(cab));
                int size = Integer.parseInt(q.getOrDefault("size", "500")), from = (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * size;
                JSONArray page = new JSONArray();
                for (int i = from; i < Math.min(items.length(), from + size); i++) page.put(items.get(i));
                send(ex, 200, new JSONObject().put("items", page).put("total", items.length()).toString(), null);
            } else if (path.startsWith("/MIS/GITSMP/SmpInteropMCRD/webresources/rest/api/")) {
                gitSmp(ex, path.substring(path.lastIndexOf('/') + 1), new JSONObject(new String(body, StandardCharsets.UTF_8)));
            } else if (path.startsWith("/MIS/ODII/")) {
                odii(ex, path.substring(10), body);
            } else {
                send(ex, 404, "", "text/plain");
            }
        } catch (RuntimeException e) {
            logger.error(e.getMessage(), e);
            send(ex, 500, "", "text/plain");
        }
    }

    private void ecp(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
        if (path.equals("Login")) {
            String sid = "S" + (++sessionCount);
            sessions.put(sid, user(ex).split(":")[0]);
            ok(ex, new JSONObject().put("sess_id", sid));
            return;
        }
        if (path.startsWith("Logout/")) {
            ecpAnswer(ex, sessions.remove(path.substring(7)) != null, new JSONObject());
            return;
        }
        if (!sessions.containsKey(q.get("sess_id"))) {
            send(ex, 200, "{\"error_code\":6,\"error_msg\":\"session not found\"}", null);
            return;
        }
        JSONObject in = body.length > 0 ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : null;
        switch (ex.getRequestMethod() + " " + path) {
            case "GET api/Person":
                String birth = q.containsKey("PersonBirthDay_BirthDay") ? reformat(q.get("PersonBirthDay_BirthDay"), "dd.MM.yyyy", "yyyy-MM-dd") : null;
                ok(ex, new JSONObject().put("data", select("Person", p -> matches(p, q, "Person_id", "PersonSnils_Snils", "PersonSurName_SurName")
                        && (birth == null || birth.equals(p.optString("PersonBirthDay_BirthDay"))))));
                break;
            case "GET api/EvnDirection":
                // the referrals to the LPU (Lpu_did) of the given type, created in the given span
                long from = time(q.get("EvnDirection_begInsDT"), "yyyy-M-d HH:mm:ss"), to = time(q.get("EvnDirection_endInsDT"), "yyyy-M-d HH:mm:ss");
                ok(ex, new JSONObject().put("data", select("EvnDirection", d -> d.optString("Lpu_did").equals(q.get("Lpu_id"))
                        && matches(d, q, "DirType_id", "Person_id") && time(d.getString("EvnDirection_insDT"), "yyyy-MM-dd HH:mm:ss") >= from
                        && time(d.getString("EvnDirection_insDT"), "yyyy-MM-dd HH:mm:ss") <= to)));
                break;
            case "GET api/EvnUsluga":
                ok(ex, new JSONObject().put("data", select("EvnUsluga", u -> matches(u, q, "EvnDirection_id", "UslugaComplex_id"))));
                break;
            case "PUT api/EvnUslugaPar":
                JSONArray services = list("EvnUsluga");
                boolean found = false;
                for (int i = 0; i < services.length(); i++) {
                    if (services.getJSONObject(i).get("EvnUsluga_id").toString().equals(in.get("EvnUsluga_id").toString())) {
                        services.put(i, in);
                        found = true;
                    }
                }
                ecpAnswer(ex, found, new JSONObject());
                break;
            case "PUT api/user/ReviewMO":
                list("ReviewMO").put(in.put("sess_id", q.get("sess_id")));
                ok(ex, new JSONObject());
                break;
            case "GET api/XmlDocumentList":
                JSONArray docs = select("XmlDocument", d -> matches(d, q, "Evn_id"));
                ok(ex, docs.isEmpty() ? new JSONObject() : new JSONObject().put("data", docs));
                break;
            case "GET api/MedWorker":
                JSONArray workers = select("MedWorker", w -> matches(w, q, "Person_id"));
                ok(ex, new JSONObject().put("data", workers.isEmpty() ? "" : workers.get(0)));
                break;
            case "POST api/XmlDocument":
            case "POST api/EvnMediaData":
                list(path.substring(4)).put(in);
                ok(ex, new JSONObject());
                break;
            default:
                send(ex, 404, "{\"error_code\":404,\"error_msg\":\"unknown method\"}", null);
        }
    }

    private void gitSmp(HttpExchange ex, String method, JSONObject in) throws IOException {
        JSONArray cards = select("cards", c -> c.getInt("call_card") == in.getInt("call_card")
                && c.getInt("call_card_year") == in.getInt("call_card_year") && c.getInt("substation") == in.getInt("substation"));
        if (cards.isEmpty()) {
            send(ex, 200, "{\"error\":1,\"description\":\"Карта вызова не найдена\"}", null);
        } else if (method.equals("getCard")) {
            send(ex, 200, new JSONObject(cards.getJSONObject(0).toMap()).put("error", 0).toString(), null);
        } else {
            list("sendECG").put(in);
            send(ex, 200, "{\"error\":0}", null);
        }
    }

    private void odii(HttpExchange ex, String path, byte[] body) throws IOException {
        if (path.startsWith("Imaging/Exlab/api/fhir/Patient/")) {
            JSONArray p = select("Patient", r -> r.getString("id").equals(path.substring(path.lastIndexOf('/') + 1)));
            send(ex, p.isEmpty() ? 404 : 200, p.isEmpty() ? "" : p.get(0).toString(), null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        JSONArray in = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("parameter");
        for (int i = 0; i < in.length(); i++) {
            String name = in.getJSONObject(i).getString("name"), value = in.getJSONObject(i).getString("valueString");
            params.merge(name, value, (a, b) -> a + "," + b);
        }
        if (path.equals("nsi/fhir/term/ValueSet/$expand")) {
            JSONObject set = data.optJSONObject("valueSets", new JSONObject()).optJSONObject(params.get("system"));
            JSONObject resource = new JSONObject().put("resourceType", "ValueSet").put("status", set == null ? "draft" : set.getString("status"))
                    .put("name", set == null ? params.get("system") : set.getString("name"))
                    .put("expansion", new JSONObject().put("contains", set == null ? new JSONArray() : set.getJSONArray("contains")));
            send(ex, 200, new JSONObject().put("resourceType", "Parameters").put("parameter",
                    new JSONArray().put(new JSONObject().put("name", "return").put("resource", resource))).toString(), null);
        } else if (path.equals("Imaging/Exlab/api/fhir/Task/_search")) {
            // authored-on: ge<yyyy-MM-dd>,le<yyyy-MM-dd>
            String ge = "", le = "9";
            for (String v : params.getOrDefault("authored-on", "").split(",")) {
                if (v.startsWith("ge")) ge = v.substring(2);
                if (v.startsWith("le")) le = v.substring(2) + "~";
            }
            String from = ge, to = le;
            JSONArray entries = new JSONArray();
            for (Object t : select("Task", t -> t.getJSONObject("owner").getString("reference").equals(params.get("owner"))
                    && t.getString("status").equals(params.get("status")) && t.getString("intent").equals(params.get("intent"))
                    && code(t).equals(params.get("focus:ServiceRequest.code"))
                    && t.getString("authoredOn").compareTo(from) >= 0 && t.getString("authoredOn").compareTo(to) <= 0)) {
                entries.put(new JSONObject().put("resource", t));
            }
            send(ex, 200, new JSONObject().put("resourceType", "Bundle").put("total", entries.length()).put("entry", entries).toString(), null);
        } else {
            send(ex, 404, "", "text/plain");
        }
    }

    /** LIS: the bundles whose Task is for the owner and the service code; Authorization must be the "lisToken". */
    private void lis(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/clis/fhir/search")) {
            send(ex, 404, "", "text/plain");
        } else if (!data.getString("lisToken").equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            send(ex, 401, "", "text/plain");
        } else {
            send(ex, 200, select("bundles", b -> {
                for (Object e : b.getJSONArray("entry")) {
                    JSONObject r = ((JSONObject) e).getJSONObject("resource");
                    if (r.getString("resourceType").equals("Task")) {
                        String owner = r.getJSONObject("owner").getString("reference");
                        return owner.substring(owner.lastIndexOf('/') + 1).equals(q.get("owner")) && code(r).equals(q.get("ServiceCode"));
                    }
                }
                return false;
            }).toString(), null);
        }
    }

    /** FHIR resource code: code.coding[0].code */
    private static String code(JSONObject resource) {
        return resource.getJSONObject("code").getJSONArray("coding").getJSONObject(0).getString("code");
    }

    private boolean authorized(HttpExchange ex) {
        String user = user(ex);
        if (user == null) return false;
        int colon = user.indexOf(':');
        return colon > 0 && user.substring(colon + 1).equals(data.getJSONObject("users").optString(user.substring(0, colon), null));
    }

    private static String user(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) return null;
        return new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
    }

    /** multipart/form-data: text fields as strings, files as {filename, base64} */
    private static JSONObject multipart(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String all = new String(body, StandardCharsets.ISO_8859_1);
        JSONObject form = new JSONObject();
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                form.put(name, new JSONObject().put("filename", headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"))
                        .put("base64", Base64.getEncoder().encodeToString(content)));
            } else {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private JSONArray list(String key) {
        if (!data.has(key)) data.put(key, new JSONArray());
        return data.getJSONArray(key);
    }

    private JSONArray select(String key, Predicate<JSONObject> filter) {
        JSONArray result = new JSONArray();
        for (Object o : list(key)) {
            if (filter.test((JSONObject) o)) result.put(o);
        }
        return result;
    }

    /** each of the keys given in the query equals the object's value */
    private static boolean matches(JSONObject o, Map<String, String> q, String... keys) {
        for (String k : keys) {
            if (q.containsKey(k) && !q.get(k).equals(o.opt(k) == null ? null : o.get(k).toString())) return false;
        }
        return true;
    }

    private static long time(String s, String format) {
        try {
            return new SimpleDateFormat(format).parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String reformat(String s, String from, String to) {
        return new SimpleDateFormat(to).format(new java.util.Date(time(s, from)));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // Each + is escaped before decoding so it stays a literal plus, where URLDecoder alone
            // turns it into a space as form encoding does. A pair without '=' or with an empty
            // name is dropped.
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void ok(HttpExchange ex, JSONObject answer) throws IOException {
        send(ex, 200, answer.put("error_code", 0).toString(), null);
    }

    private static void ecpAnswer(HttpExchange ex, boolean success, JSONObject answer) throws IOException {
        if (success) ok(ex, answer);
        else send(ex, 200, "{\"error_code\":1,\"error_msg\":\"not found\"}", null);
    }

    private static void send(HttpExchange ex, int status, String text, String type) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/json; charset=utf-8" : type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
