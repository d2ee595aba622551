/*
 * Sends one ECG study, or a series of studies, to the ESNProcessJNALinker calculator and turns its
 * JSON reply into an AutoDecisionObject. Each getAutoDecision overload builds a JSON request from
 * study attributes, adds the ECG as Base64 EDF bytes from the injected Edf exporter, sets the
 * optional working directory and calls calcECG. getDynamicAutoDecision wraps several such requests
 * into one and calls calcListECG instead. All replies go through setCommonPartOfDecision, which
 * fills the result's screening, per-lead table, numeric arrays and main parameters, and uses the
 * text and HTML helpers to render the decision sections.
 */
package com.welvono.common.diagnostic;

import com.welvono.common.constants.ECGType;
import com.welvono.common.jnalib.ESNProcessJNALinker;
import com.welvono.common.model.objects.DecisionTextObject;
import com.welvono.common.model.objects.PatientObject;
import com.welvono.common.model.objects.StudyObject;
import com.welvono.common.utils.Edf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-call state apart from workingDirectoryPath, which setWorkingDirPath sets and every
 * later request reads.
 */
public class M25AutoDecision implements AutoDecision{
    /**
     * The logger is keyed on the AutoDecision interface rather than this class, so its messages
     * appear under that name.
     */
    private static final Logger logger = LoggerFactory.getLogger(AutoDecision.class);
    /**
     * Converts a study or raw lead data into EDF bytes, which every request carries Base64-encoded
     * under the "Data" key.
     */
    private final Edf edf;
    /**
     * Maps reply keys under "mainParameters" to display names; any key missing from this map is
     * dropped by setCommonPartOfDecision, so a new parameter only appears once it is added here.
     */
    private final Map<String, String> paramNames = new HashMap<String, String>() {{
        put("heartRate", "ЧСС");
        put("electricAxis", "Эл. ось");
        put("indSoc", "Инд. Сок.");
        put("pq", "PQ");
        put("p", "P");
        put("qrs", "QRS");
        put("qt", "QT");
        put("qtd", "QTd");
        put("qtc", "QTc");
        put("qtc(F)", "QTc(F)");
        put("sp", "Sp");
    }};
    /**
     * Stays null until setWorkingDirPath is called; while null, no request touches the
     * calculator's path setting.
     */
    private String workingDirectoryPath = null;

    public M25AutoDecision(Edf edf) {
        this.edf = edf;
    }

    @Override
    public void setWorkingDirPath(String path) {
        this.workingDirectoryPath = path;
    }

    /**
     * Builds the request from raw values instead of a PatientObject; leadsCount is passed to the
     * EDF export and also sets how many table rows the result gets.
     */
    @Override
    public AutoDecisionObject getAutoDecision(int leadsCount, int groupLeadsCount, byte[] ecgLeads, Long studyId,
                                              List<int[]> ecgData, Date studyDateTime, int ecgSecLen, int ecgType,
                                              Long patientId, Date birthDate, int gender, Boolean apm, boolean isPoverka) throws Exception {
        JSONObject json = new JSONObject();
        // The calculator receives the study time as day.month.year with 24-hour time and seconds.
        SimpleDateFormat simple = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        json.put("InputDateTime", simple.format(studyDateTime));
        json.put("Description", "12 отведений");
        json.put("PrintFrom", "1");
        json.put("notFilter", "1");
        json.put("Type", "12");
        json.put("debug", true);
        json.put("Poverka", isPoverka);
        // apm is a nullable Boolean, so the null check comes first; only TRUE adds "ivr", and null
        // or false leave it out.
        if(apm!=null&&apm){
            json.put("ivr", 1);
        }
        // A study without an id is still sent, with the fixed id 1.
        if (studyId!=null){
            json.put("Id", studyId);
        }
        else {
            json.put("Id", 1);
        }

        if (ecgType == ECGType.group){
            json.put("IsGroup", "1");
        }

        // The EDF export runs before the path and calculation calls, so an export exception ends
        // the method before the calculator is reached.
        byte[] edfBytes = edf.exportEDF(leadsCount, groupLeadsCount, ecgLeads, studyId, ecgData, studyDateTime,
                ecgSecLen, ecgType, patientId, birthDate, gender);
        json.put("Data", Base64.getEncoder().encodeToString(edfBytes));

        // setUsPath returns the path it now uses; a case-insensitive mismatch with the requested
        // path is only logged, and the calculation still runs.
        if (workingDirectoryPath!=null){
            String path = ESNProcessJNALinker.setUsPath(workingDirectoryPath);
            if (!path.equalsIgnoreCase(workingDirectoryPath))
                logger.error("Failed working directory path set");
        }
        AutoDecisionObject autoDecisionObject = new AutoDecisionObject();
        // The version is read before calcECG, so it is set even when the reply turns out empty.
        autoDecisionObject.setVersion(ESNProcessJNALinker.getVersion());
        String result = ESNProcessJNALinker.calcECG(json.toString());
        // An empty reply returns an object that carries only the version, with an empty decision
        // table and no decision texts.
        if (!result.isEmpty()) {
            setCommonPartOfDecision(autoDecisionObject, leadsCount, new JSONObject(result));
        }
        return autoDecisionObject;
    }

    @Override
    public AutoDecisionObject getAutoDecision(PatientObject patientObject, int studyIndex, boolean useAnam) throws Exception {
        return getAutoDecision(patientObject, studyIndex, false, useAnam);
    }

    @Override
    public AutoDecisionObject getAutoDecision(PatientObject patientObject, int studyIndex, boolean isPoverka, boolean useAnam) throws Exception {
        StudyObject studyObject = patientObject.getStudy().get(studyIndex);
        JSONObject json = new JSONObject();
        SimpleDateFormat simple = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        json.put("InputDateTime", simple.format(studyObject.getInputDateTime()));
        json.put("Description", "12 отведений");
        json.put("PrintFrom", "1");
        json.put("notFilter", "1");
        json.put("Type", "12");
        json.put("debug", true);
        json.put("Poverka", isPoverka);
        // Here "ivr" depends on a positive APM type number; null or zero leaves it out.
        if(studyObject.getApmType()!=null && studyObject.getApmType()>0){
            json.put("ivr", 1);
        }
        if (studyObject.getId()!=null){
            json.put("Id", studyObject.getId());
        }
        else {
            json.put("Id", 1);
        }
        // A diagnosis is sent by its ICD code when it has one, otherwise by its name; a missing
        // diagnosis adds no key.
        if (studyObject.getDiagnosis1()!=null){
            if (studyObject.getDiagnosis1().getIcdCode()!=null)
                json.put("Diagnosis1", studyObject.getDiagnosis1().getIcdCode());
            else json.put("Diagnosis1", studyObject.getDiagnosis1().getName());
        }
        if (studyObject.getDiagnosis2()!=null){
            if (studyObject.getDiagnosis2().getIcdCode()!=null)
                json.put("Diagnosis2", studyObject.getDiagnosis2().getIcdCode());
            else json.put("Diagnosis2", studyObject.getDiagnosis2().getName());
        }
        if (studyObject.getMainECG().getEcgType().equals(ECGType.group)){
            json.put("IsGroup", "1");
        }
        // Anamnesis and blood pressure go out only when useAnam is set; Constitution is added even
        // when null, and the other four only when present.
        if (useAnam){
            json.put("Constitution", studyObject.getConstitution());
            if (studyObject.getAnam1()!=null)
                json.put("Anamnesis1", studyObject.getAnam1());
            if (studyObject.getAnam2()!=null)
                json.put("Anamnesis2", studyObject.getAnam2());
            if (studyObject.getAdDiastolic()!=null)
                json.put("DAD", studyObject.getAdDiastolic());
            if (studyObject.getAdSystolic()!=null)
                json.put("SAD", studyObject.getAdSystolic());
        }
        // This export overload reads the leads from the patient and study index, not from arrays
        // passed in.
        byte[] edfBytes = edf.exportEDF(patientObject, studyIndex);
        json.put("Data", Base64.getEncoder().encodeToString(edfBytes));

        if (workingDirectoryPath!=null){
            String path = ESNProcessJNALinker.setUsPath(workingDirectoryPath);
            if (!path.equalsIgnoreCase(workingDirectoryPath))
                logger.error("Failed working directory path set");
        }
        AutoDecisionObject autoDecisionObject = new AutoDecisionObject();
        autoDecisionObject.setVersion(ESNProcessJNALinker.getVersion());
        String result = ESNProcessJNALinker.calcECG(json.toString());
        if (!result.isEmpty()) {
            // Table rows follow the lead count of the study's main ECG.
            setCommonPartOfDecision(autoDecisionObject, studyObject.getMainECG().getLeadsCount(), new JSONObject(result));
        }
        return autoDecisionObject;
    }

    /**
     * Fills the result from a calculator reply; "commonRec", "rohmineCodes", "parametersTable",
     * "decision" and "mainParameters" are read without a has() check, so a reply lacking any of
     * them throws JSONException.
     */
    private void setCommonPartOfDecision(AutoDecisionObject autoDecisionObject, int leadsCount, JSONObject json){
        autoDecisionObject.setScreeningText(json.getJSONObject("commonRec").getString("text"));
        autoDecisionObject.setScreening(json.getJSONObject("commonRec").getInt("code"));
        autoDecisionObject.setRohCode(json.getString("rohmineCodes"));
        // Creates one row per lead first, so the parameter loop below can address rows by lead
        // index.
        for (int i = 0; i < leadsCount; i++) {
            autoDecisionObject.getDecisionTable().add(new TableRow(i));
        }
        JSONObject table = json.getJSONObject("parametersTable");
        // Each table value is a semicolon list with one entry per lead: with leadsCount 2 and
        // value "60;62;61", row 0 gets "60", row 1 gets "62" and the third entry is ignored; a
        // shorter list leaves later rows without that key.
        for (String key : table.keySet()) {
            for (int i = 0; i < autoDecisionObject.getDecisionTable().size(); i++) {
                if (String.valueOf(table.get(key)).split(";").length > i) {
                    autoDecisionObject.getDecisionTable().get(i).getTableParams().add(new TableParam(key, (String.valueOf(table.get(key))).split(";")[i]));
                }
            }
        }
        // The "FullParam" object is stored as JSON text; getDynamicAutoDecision later parses a
        // study's diagnostic cache back into a "FullParam" object for each item it sends.
        if (json.has("FullParam"))
            autoDecisionObject.setDiagnosticCache(json.getJSONObject("FullParam").toString());
        if (json.has("abnormalityCodes")) {
            // Comma-separated codes become an int array, so "1,5,12" gives {1, 5, 12}; each entry
            // must be a plain integer for Integer.parseInt.
            int[] abnormalities = new int[json.getString("abnormalityCodes").split(",").length];
            for (int i = 0; i < abnormalities.length; i++) {
                abnormalities[i] = Integer.parseInt(json.getString("abnormalityCodes").split(",")[i]);
            }
            autoDecisionObject.setAbnormalities(abnormalities);
        }
        if (json.has("shortComment"))
            autoDecisionObject.setComment(json.getString("shortComment"));
        
        // The delivery recommendation is optional inside "decision" and is kept as its numeric
        // code only.
        if (json.getJSONObject("decision").has("deliveryRec"))
            autoDecisionObject.setDeliveryRec(json.getJSONObject("decision").getJSONObject("deliveryRec").getInt("code"));

        // Regulation codes are semicolon-separated, so "3;7" gives {3, 7}; an empty code string
        // leaves the regRec array unset while its text is still stored.
        if (json.getJSONObject("decision").has("regRec")){
            if (!json.getJSONObject("decision").getJSONObject("regRec").getString("code").equals("")) {
                String[] codes = json.getJSONObject("decision").getJSONObject("regRec").getString("code").split(";");
                autoDecisionObject.setRegRec(new int[codes.length]);
                for (int i = 0; i < codes.length; i++) {
                    autoDecisionObject.getRegRec()[i] = Integer.parseInt(codes[i]);
                }
            }
            autoDecisionObject.setRegRecText(json.getJSONObject("decision").getJSONObject("regRec").getString("text"));
        }
        // The empty-string check keeps "" from reaching Integer.parseInt; otherwise "800,810"
        // becomes {800, 810}. The two blocks below treat the other interval lists the same way.
        if (json.keySet().contains("rrIntervals")&&!json.getString("rrIntervals").equals("")) {
            String[] arrStr = json.getString("rrIntervals").split(",");
            int[] rr = new int[arrStr.length];
            for (int i = 0; i < rr.length; i++) {
                rr[i] = Integer.parseInt(json.getString("rrIntervals").split(",")[i]);
            }
            autoDecisionObject.setRrIntervals(rr);
        }
        if (json.keySet().contains("rrIntervals2")&&!json.getString("rrIntervals2").equals("")) {
            String[] arrStr = json.getString("rrIntervals2").split(",");
            int[] rr = new int[arrStr.length];
            for (int i = 0; i < rr.length; i++) {
                rr[i] = Integer.parseInt(json.getString("rrIntervals2").split(",")[i]);
            }
            autoDecisionObject.setRrIntervals2(rr);
        }

        if (json.keySet().contains("rrIntervals_previous")&&!json.getString("rrIntervals_previous").equals("")) {
            String[] arrStr = json.getString("rrIntervals_previous").split(",");
            int[] rr = new int[arrStr.length];
            for (int i = 0; i < rr.length; i++) {
                rr[i] = Integer.parseInt(json.getString("rrIntervals_previous").split(",")[i]);
            }
            autoDecisionObject.setPreviousRRIntervals(rr);
        }
        // Only keys known to paramNames produce a DecisionParam, and they are added in the order
        // the reply's key set yields them.
        JSONObject params = json.getJSONObject("mainParameters");
        for (String key : params.keySet()) {
            if (paramNames.containsKey(key)) {
                JSONObject param = params.getJSONObject(key);
                DecisionParam decisionParam = new DecisionParam();
                decisionParam.setName(paramNames.get(key));
                // Plus signs are removed from the value, so "+30" is stored as "30"; text and
                // units are optional.
                decisionParam.setValue(param.getString("value").replaceAll("\\+", ""));
                if (param.has("text"))
                    decisionParam.setText(param.getString("text"));
                if (param.has("units"))
                    decisionParam.setUnits(param.getString("units"));
                autoDecisionObject.getDecisionParam().add(decisionParam);
            }
        }
        // The main "decision" object is rendered twice, as HTML and as a list of text rows.
        autoDecisionObject.setDecisionHTML(getDecisionHtml(json.getJSONObject("decision")));
        autoDecisionObject.setDecisionText(getDecisionText(json.getJSONObject("decision")));
        // The dynamic and series sections are optional and rendered only as text here;
        // getDynamicAutoDecision adds HTML forms for them.
        if (json.has("dynamicDecision"))
            autoDecisionObject.setDynamicDecisionText(getDecisionText(json.getJSONObject("dynamicDecision")));
        if (json.has("dynamicDecisionwitSeriesECG"))
            autoDecisionObject.setSeriesDecisionText(getSeriesText(json.getJSONObject("dynamicDecisionwitSeriesECG")));
    }

    /**
     * Flattens a decision into numbered text rows; row starts at -1 and each addition
     * pre-increments it, so rows are numbered from 0 continuously across sections.
     */
    private List<DecisionTextObject> getDecisionText(JSONObject decision){
        List<DecisionTextObject> res = new ArrayList<>();
        int row = -1;
        if (decision.has("abnormalities")) {
            JSONObject textAbn = decision.getJSONObject("abnormalities");
            if (textAbn.length() > 0) {
                row = parseAbnormalitiesAndCommentsText(textAbn, res, row);
            }
            else {
                // A present but empty "abnormalities" object becomes a single "Отказ" row at index
                // 0.
                res.add(new DecisionTextObject("Отказ", 1, 0, ++row));
            }
        }
        // The "Исключить" header row is added only when excluded abnormalities exist, and their
        // rows are numbered after it.
        if (decision.has("exludedAbnormalities")) {
            JSONObject textAbn = decision.getJSONObject("exludedAbnormalities");
            if (textAbn.length() > 0){
                res.add(new DecisionTextObject("Исключить", 2, 0, ++row));
                row = parseAbnormalitiesAndCommentsText(textAbn, res, row);
            }
        }
        // "cito" is read only when the key exists, and a false value adds nothing.
        if (decision.has("cito") && decision.getBoolean("cito")) {
            res.add(new DecisionTextObject("Cito", 2, 0, ++row));
        }
        return res;
    }

    /**
     * Flattens a series decision into text rows; font codes are ignored here and only
     * getSeriesHtml uses them.
     */
    private List<DecisionTextObject> getSeriesText(JSONObject decision){
        List<DecisionTextObject> res = new ArrayList<>();
        int row = -1;
        if (decision.has("recomendationComment")) {
            JSONObject comment = decision.getJSONObject("recomendationComment");
            res.add(new DecisionTextObject(comment.getString("text"), 0, 0, ++row));
        }
        if (decision.has("strings1")) {
            JSONObject strings = decision.getJSONObject("strings1");
            // Each string entry takes two keys, "textN" and "fontN", so half the key count gives
            // the number of entries: 4 keys read text1 and text2.
            for (int i = 1; i <= strings.length()/2; i++){
                res.add(new DecisionTextObject(strings.getString("text"+i), 1, 0, ++row));
            }
        }
        if (decision.has("strings2")) {
            JSONObject strings = decision.getJSONObject("strings2");
            for (int i = 1; i <= strings.length()/2; i++) {
                res.add(new DecisionTextObject(strings.getString("text"+i), 1, 0, ++row));

            }
        }
        return res;
    }

    /**
     * Appends rows for "abnormalityN"/"textN" pairs and returns the last row index used, so the
     * caller keeps numbering from there.
     */
    private int parseAbnormalitiesAndCommentsText(JSONObject textAbn, List<DecisionTextObject> textList, int row) {
        // With 4 keys, i runs 1 and 2; abnormality rows get type 1, their sub-texts type 0.
        for (int i = 1; i <= textAbn.length()/2; i++) {
            String abnormalityStr = textAbn.getString("abnormality" + i);
            textList.add(new DecisionTextObject(abnormalityStr, 1, 0, ++row));
            // Sub-texts are keyed "subtext0", "subtext1" and so on, starting at 0 unlike the
            // abnormality keys.
            if (textAbn.getJSONObject("text" + i).length() > 0) {
                JSONObject subTextJson = textAbn.getJSONObject("text" + i);
                for (int n = 0; n < subTextJson.length(); n++) {
                    textList.add(new DecisionTextObject(subTextJson.getString("subtext" + n), 0, 0, ++row));
                }
            }
        }
        return row;
    }

    /**
     * Renders the same sections as getDecisionText as styled HTML paragraphs, except that an empty
     * abnormalities object adds no refusal line.
     */
    private String getDecisionHtml(JSONObject decision){
        StringBuilder htmlBuilder = new StringBuilder("<html><head><title>Doctor decision</title><style type=\"text/css\">p { font-family: Roboto, Verdana, Arial; font-size: 14px; letter-spacing: 0.02em; line-height: 145%; margin: 0; }.black { color: #333333 }.blue { color: #00709F }.red { color: #EC5C5C } .special {color: #00709F; margin-top: 10;}</style></head><body>");
        if (decision.has("abnormalities")) {
            JSONObject textAbn = decision.getJSONObject("abnormalities");
            if (textAbn.length() > 0) {
                parseAbnormalitiesAndCommentsHtml(textAbn, htmlBuilder);
            }
        }
        if (decision.has("exludedAbnormalities")) {
            JSONObject textAbn = decision.getJSONObject("exludedAbnormalities");
            if (textAbn.length() > 0){
                htmlBuilder.append("<p class='special'><b>Исключить</b></p>");
                parseAbnormalitiesAndCommentsHtml(textAbn,htmlBuilder);
            }
        }
        if (decision.has("cito") && decision.getBoolean("cito")) {
            htmlBuilder.append("<p class='red'><b>Cito</b></p>");
        }
        htmlBuilder.append("</body></html>");
        return String.valueOf(htmlBuilder);
    }

    private void parseAbnormalitiesAndCommentsHtml(JSONObject textAbn, StringBuilder htmlBuilder) {
        for (int i = 1; i <= textAbn.length()/2; i++) {
            String abnormalityStr = textAbn.getString("abnormality" + i);
            // Only the first abnormality is dropped when it is blank or spaces only; later blank
            // entries still produce an empty paragraph.
            if (!abnormalityStr.replaceAll(" ", "").isEmpty() || i != 1)
                htmlBuilder.append("<p class='black'>").append(abnormalityStr).append("</p>");
            if (textAbn.getJSONObject("text" + i).length() > 0) {
                JSONObject subTextJson = textAbn.getJSONObject("text" + i);
                for (int n = 0; n < subTextJson.length(); n++) {
                    htmlBuilder.append("<p class='blue'>").append(subTextJson.getString("subtext" + n)).append("</p>");
                }
            }
        }
    }

    /**
     * Renders a series decision with per-line styles chosen by font code; the comment's font
     * arrives as a string and is parsed, while string-list fonts are read as ints.
     */
    private String getSeriesHtml(JSONObject seriesDecision){
        StringBuilder htmlBuilder = new StringBuilder("<html><head><title>Doctor decision</title><style type='text/css'>body { font-family: Roboto, Verdana, Arial; font-size: 14px; letter-spacing: 0.02em; line-height: 145%; margin: 0; }.black { color: #4A4A4A }.bold { color: #4A4A4A; font-weight: bold; }.italic { color: #4A4A4A; font-style: italic; }.blue { color: #3881D7 }.gray { color: #FFFFFF; background: #787878; }.olive { color: #FFFFFF; background: #C08000; }.green { color: #FFFFFF; background: #02993F; }.gray-blue { color: #FFFFFF; background: #3A7474; }.dark-blue { color: #FFFFFF; background: #004080; }.red { color: #FFFFFF; background: #EC5C5C; }</style></head><body>");
        if (seriesDecision.has("recomendationComment")) {
            JSONObject comment = seriesDecision.getJSONObject("recomendationComment");
            htmlBuilder.append(parseSeriesString(Integer.parseInt(comment.getString("font")), comment.getString("text")));
        }
        if (seriesDecision.has("strings1")) {
            JSONObject strings = seriesDecision.getJSONObject("strings1");
            for (int i = 1; i <= strings.length()/2; i++){
                htmlBuilder.append(parseSeriesString(strings.getInt("font"+i), strings.getString("text"+i)));
            }
        }
        if (seriesDecision.has("strings2")) {
            JSONObject strings = seriesDecision.getJSONObject("strings2");
            for (int i = 1; i <= strings.length()/2; i++) {
                htmlBuilder.append(parseSeriesString(strings.getInt("font"+i), strings.getString("text"+i)));
            }
        }
        htmlBuilder.append("</body></html>");
        return String.valueOf(htmlBuilder);
    }

    /**
     * Maps a font code to a CSS class from the header above; codes not listed, such as 1, fall
     * back to "black".
     */
    private String parseSeriesString(int code, String text){
        String style;
        switch (code){
            case 0: style = "blue"; break;
            case 2: style = "bold"; break;
            case 3: style = "italic"; break;
            case 10: style = "gray"; break;
            case 11: style = "olive"; break;
            case 12: style = "green"; break;
            case 13: style = "gray-blue"; break;
            case 14: style = "dark-blue"; break;
            case 15: style = "red"; break;
            default: style = "black"; break;
        }
        // Code 15 gets the red background class and is also wrapped in bold.
        if (code == 15) {
            return "<p class='"+style+"'><b>"+text+"</b></p>";
        }
        return "<p class='"+style+"'>"+text+"</p>";
    }

    @Override
    public AutoDecisionObject getDynamicAutoDecision(PatientObject patientObject, List<Integer> studyIndexes, boolean useAnam) throws Exception {
        JSONObject jsonObjects = new JSONObject();
        StudyObject currentStudy = patientObject.getStudy().get(studyIndexes.get(studyIndexes.size()-1));
        SimpleDateFormat simple = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        // ItemsCount plus one "ItemN" key per study makes the key set one larger than the number
        // of studies.
        jsonObjects.put("ItemsCount", studyIndexes.size());
        for (int i = 0; i < studyIndexes.size(); i++){
            StudyObject studyObject = patientObject.getStudy().get(studyIndexes.get(i));
            // Per-item requests carry neither "debug" nor "Poverka", unlike the single-study
            // requests.
            JSONObject json = new JSONObject();
            json.put("InputDateTime", simple.format(studyObject.getInputDateTime()));
            json.put("Description", "12 отведений");
            json.put("PrintFrom", "1");
            json.put("notFilter", "1");
            json.put("Type", "12");
            if(studyObject.getApmType()!=null && studyObject.getApmType()>0){
                json.put("ivr", 1);
            }
            if (studyObject.getId()!=null){
                json.put("Id", studyObject.getId());
            }
            else {
                json.put("Id", 1);
            }
            if (studyObject.getDiagnosis1()!=null){
                if (studyObject.getDiagnosis1().getIcdCode()!=null)
                    json.put("Diagnosis1", studyObject.getDiagnosis1().getIcdCode());
                else json.put("Diagnosis1", studyObject.getDiagnosis1().getName());
            }
            if (studyObject.getDiagnosis2()!=null){
                if (studyObject.getDiagnosis2().getIcdCode()!=null)
                    json.put("Diagnosis2", studyObject.getDiagnosis2().getIcdCode());
                else json.put("Diagnosis2", studyObject.getDiagnosis2().getName());
            }

            if (patientObject.getStudy().get(studyIndexes.get(i)).getMainECG().getEcgType().equals(ECGType.group)){
                json.put("IsGroup", "1");
            }
            if (useAnam){
                json.put("Constitution", studyObject.getConstitution());
                if (patientObject.getStudy().get(studyIndexes.get(i)).getAnam1()!=null)
                    json.put("Anamnesis1", patientObject.getStudy().get(studyIndexes.get(i)).getAnam1());
                if (patientObject.getStudy().get(studyIndexes.get(i)).getAnam2()!=null)
                    json.put("Anamnesis2", patientObject.getStudy().get(studyIndexes.get(i)).getAnam2());
                if (patientObject.getStudy().get(studyIndexes.get(i)).getAdDiastolic()!=null)
                    json.put("DAD", patientObject.getStudy().get(studyIndexes.get(i)).getAdDiastolic());
                if (patientObject.getStudy().get(studyIndexes.get(i)).getAdSystolic()!=null)
                    json.put("SAD", patientObject.getStudy().get(studyIndexes.get(i)).getAdSystolic());
            }
            // A study's stored diagnostic cache is sent back as a parsed "FullParam" object, so
            // the calculator receives earlier results along with the new EDF data.
            if (patientObject.getStudy().get(studyIndexes.get(i)).getDiagnosticCache()!=null) {
                json.put("FullParam", new JSONObject(patientObject.getStudy().get(studyIndexes.get(i)).getDiagnosticCache()));
            }
            json.put("Data", Base64.getEncoder().encodeToString(edf.exportEDF(patientObject, studyIndexes.get(i))));
            // Each item is stored as a JSON string, not as a nested object, so the outer request
            // holds serialized JSON under "Item0", "Item1" and so on.
            jsonObjects.put("Item"+i, json.toString());
        }
        // Two keys mean ItemsCount and a single item, so a request with fewer than two studies
        // returns null and the calculator is never called.
        if(jsonObjects.keySet().size() <= 2)
            return null;


        // Unlike the single-study paths, the path returned by setUsPath is not compared here.
        if (workingDirectoryPath!=null){
            ESNProcessJNALinker.setUsPath(workingDirectoryPath);
        }

        AutoDecisionObject autoDecisionObject = new AutoDecisionObject();
        autoDecisionObject.setVersion(ESNProcessJNALinker.getVersion());
        // calcListECG receives all items at once; an empty reply returns an object that carries
        // only the version.
        String result = ESNProcessJNALinker.calcListECG(jsonObjects.toString());
        if (!result.isEmpty()) {
            JSONObject response = new JSONObject(result);
            // The common fields are filled first, then the dynamic extras below, which are
            // optional except "decision", which setCommonPartOfDecision has already required.
            setCommonPartOfDecision(autoDecisionObject, currentStudy.getMainECG().getLeadsCount(), response);
            // Only the numeric code of the dynamic recommendation is kept.
            if (response.getJSONObject("decision").has("dynamicRec"))
                autoDecisionObject.setDynamicRec(response.getJSONObject("decision").getJSONObject("dynamicRec").getInt("code"));
            if (response.has("dynamicDecision"))
                autoDecisionObject.setDynamicPreviousHTML(getDecisionHtml(response.getJSONObject("dynamicDecision")));
            // Comparison with the base ECG gets its own HTML, separate from the comparison with
            // the previous study.
            if (response.has("dynamicDecisionwithBaseECG"))
                autoDecisionObject.setDynamicBaseHTML(getDecisionHtml(response.getJSONObject("dynamicDecisionwithBaseECG")));

            if (response.has("dynamicDecisionwitSeriesECG"))
                autoDecisionObject.setDynamicSeriesHTML(getSeriesHtml(response.getJSONObject("dynamicDecisionwitSeriesECG")));
        }
        return autoDecisionObject;
    }
}
