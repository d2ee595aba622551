/*
 * Implements ECGMonitoring on top of a native library reached through
 * ESNProcessMonitoringJNALinker. Sample rows are packed into little-endian 16-bit bytes and sent
 * to the library, and its JSON reply is read into MonitoringRestEcgParam or MonitoringParam.
 * getRestEcgParam calls monitoringInit with a data path and, on success, resets portionCount;
 * getMonitoringParam sends each later block through addPortion with an ST level and increments the
 * count. Decimal values arrive as strings and may use a comma separator.
 */
package com.welvono.common.monitoring;

import com.welvono.common.jnalib.ESNProcessMonitoringJNALinker;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class M25ECGMonitoring implements ECGMonitoring {
    private static final Logger logger = LoggerFactory.getLogger(M25ECGMonitoring.class);
    private final ESNProcessMonitoringJNALinker esnProcessMonitoringJNALinker;

    /**
     * Counts the getMonitoringParam calls made since the last successful getRestEcgParam.
     */
    private int portionCount = 0;

    public M25ECGMonitoring(ESNProcessMonitoringJNALinker esnProcessMonitoringJNALinker) {
        this.esnProcessMonitoringJNALinker = esnProcessMonitoringJNALinker;
    }

    /**
     * Returns null for an empty list; otherwise it returns parameters whose exitCode is the
     * library's. On a nonzero code only exitCode is set, and the other fields keep their defaults.
     */
    @Override
    public MonitoringRestEcgParam getRestEcgParam(String dataPath, List<int[]> data) {
        if (data.size() == 0)
            return null;
        // Packs row by row, taking from each row as many samples as the first row has, so every
        // row must be at least that long. Each sample is cut to 16 bits and stored low byte first;
        // for example, 300 (0x012C) becomes 0x2C, 0x01.
        byte[] ecgData = new byte[data.size() * data.get(0).length * 2];
        int i = 0;
        for (int[] datum : data) {
            for (int j = 0; j < data.get(0).length; j++) {
                ByteBuffer bb = ByteBuffer.allocate(2);
                bb.putShort((short) datum[j]);
                ecgData[i] = bb.get(1);
                ecgData[i + 1] = bb.get(0);
                i += 2;
            }
        }
        MonitoringRestEcgParam monitoringRestEcgParam = new MonitoringRestEcgParam();
        String result = "";
        try {
            logger.info("mon init");
            result = esnProcessMonitoringJNALinker.monitoringInit(dataPath.getBytes(StandardCharsets.UTF_8), ecgData);
        } catch (UnsatisfiedLinkError error) {
            logger.error(error.getMessage(), error);
        }
        logger.info("mon init end");

        // Everything in the reply sits under mainParameters, and org.json throws JSONException for
        // any missing key.
        JSONObject json = new JSONObject(result).getJSONObject("mainParameters");
        monitoringRestEcgParam.setExitCode(json.getInt("exitcode"));
        if (monitoringRestEcgParam.getExitCode() != 0) { // Exit code != EXIT_SUCCESS
            return monitoringRestEcgParam;
        }
        monitoringRestEcgParam.setHeartRate(json.getInt("heartRate"));
        // ST values are read as val1 to valN, where N is the key count, with commas turned into
        // dots; for example, "0,15" becomes 0.15.
        JSONObject st = json.getJSONObject("st").getJSONObject("values");
        double[] stArray = new double[st.length()];
        for (i = 0; i < st.length(); i++) {
            stArray[i] = Double.parseDouble(st.getString("val" + (i + 1)).replace(",", "."));
        }
        monitoringRestEcgParam.setSt(stArray);

        // Each leadN string is a semicolon-separated list of integers; for example, "12;-5;30"
        // becomes {12, -5, 30}. The list follows lead-number order.
        JSONObject qrs = json.getJSONObject("AverageQRS").getJSONObject("AverageQRS");
        List<int[]> qrsList = new ArrayList<>();
        for (i = 1; i <= qrs.length(); i++) {
            String[] leadQrs = qrs.getString("lead" + i).split(";");
            int[] qrsSample = new int[leadQrs.length];
            for (int l = 0; l < leadQrs.length; l++) {
                qrsSample[l] = Integer.parseInt(leadQrs[l]);
            }
            qrsList.add(qrsSample);
        }
        monitoringRestEcgParam.setAvgQrs(qrsList);
        portionCount = 0;
        return monitoringRestEcgParam;
    }

    /**
     * Returns null for an empty list. Otherwise it packs the samples as getRestEcgParam does and
     * sends them with an options string built from stLevel's string form, such as
     * {"stLevel":"0.1"}.
     */
    @Override
    public MonitoringParam getMonitoringParam(List<int[]> data, Double stLevel) {
        if (data.size() == 0)
            return null;
        byte[] ecgData = new byte[data.size() * data.get(0).length * 2];
        int i = 0;
        for (int[] datum : data) {
            for (int j = 0; j < data.get(0).length; j++) {
                ByteBuffer bb = ByteBuffer.allocate(2);
                bb.putShort((short) datum[j]);
                ecgData[i] = bb.get(1);
                ecgData[i + 1] = bb.get(0);
                i += 2;
            }
        }
        portionCount++;
        MonitoringParam monitoringParam = new MonitoringParam();
        String result = esnProcessMonitoringJNALinker.addPortion(ecgData, ("{\"stLevel\":\"" + stLevel + "\"}").getBytes(StandardCharsets.UTF_8));
        JSONObject json = new JSONObject(result).getJSONObject("mainParameters");
        monitoringParam.setHeartRate(json.getInt("heartRate"));
        // pq, qrs and qt are optional and stay 0 when absent.
        if (json.has("pq")) {
            monitoringParam.setPq(Double.parseDouble(json.getString("pq").replace(",", ".")));
        }
        if (json.has("qrs")) {
            monitoringParam.setQrs(Double.parseDouble(json.getString("qrs").replace(",", ".")));
        }
        if (json.has("qt")) {
            monitoringParam.setQt(Double.parseDouble(json.getString("qt").replace(",", ".")));
        }

        // These three counts are required, and getInt fails if any of them is missing.
        monitoringParam.setVentricularExtras(json.getInt("vent_count"));
        monitoringParam.setSupraVentricularExtras(json.getInt("svent_count"));
        monitoringParam.setPause(json.getInt("pause_count"));

        // Each flag is optional and stays false when absent.
        if (json.has("ritm_changed")) {
            monitoringParam.setApmChanged(json.getBoolean("ritm_changed"));
        }
        if (json.has("group_exstrasistoles")) {
            monitoringParam.setGroupExtras(json.getBoolean("group_exstrasistoles"));
        }
        if (json.has("paroxysmal_tahicard")) {
            monitoringParam.setParoxysmalTachycardia(json.getBoolean("paroxysmal_tahicard"));
        }
        if (json.has("wpw_exists")) {
            monitoringParam.setWpw(json.getBoolean("wpw_exists"));
        }
        if (json.has("conduction_degrade")) {
            monitoringParam.setConductionDegrade(json.getBoolean("conduction_degrade"));
        }
        if (json.has("ST_exists")) {
            monitoringParam.setStShift(json.getBoolean("ST_exists"));
        }

        JSONObject st = json.getJSONObject("st").getJSONObject("values");
        // An empty values object leaves twelve zeros; otherwise the array is sized to the key
        // count. getRestEcgParam differs here: it yields an empty array.
        double[] stArray = new double[12];
        if (st.length() != 0) {
            stArray = new double[st.length()];
        }
        for (i = 0; i < st.length(); i++) {
            stArray[i] = Double.parseDouble(st.getString("val" + (i + 1)).replace(",", "."));
        }

        monitoringParam.setSt(stArray);

        JSONObject qrs = json.getJSONObject("AverageQRS").getJSONObject("AverageQRS");
        List<int[]> qrsList = new ArrayList<>();
        for (i = 1; i <= qrs.length(); i++) {
            String[] leadQrs = qrs.getString("lead" + i).split(";");
            int[] qrsSample = new int[leadQrs.length];
            for (int l = 0; l < leadQrs.length; l++) {
                qrsSample[l] = Integer.parseInt(leadQrs[l]);
            }
            qrsList.add(qrsSample);
        }
        monitoringParam.setAvgQrs(qrsList);

        // Texts are read as text1 to textN, with N given by textscount.
        if (json.has("abnormalities")) {
            JSONObject abnormalitiesJson = json.getJSONObject("abnormalities");
            int count = abnormalitiesJson.getInt("textscount");
            String[] abnormalities = new String[count];
            for (i = 0; i < count; i++) {
                abnormalities[i] = abnormalitiesJson.getString("text" + (i + 1));
            }
            monitoringParam.setAbnormalities(abnormalities);
        }
        if (json.has("vent_count")) {
            monitoringParam.setVentricularExtras(Integer.parseInt(json.getString("vent_count")));
        }
        if (json.has("svent_count")) {
            monitoringParam.setSupraVentricularExtras(Integer.parseInt(json.getString("svent_count")));
        }

        return monitoringParam;
    }

    /**
     * Does nothing; no native resource is released here.
     */
    @Override
    public void closeLibrary() {

    }


}
