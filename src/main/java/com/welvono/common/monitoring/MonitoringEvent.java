/*
 * Holds one monitoring event and appends it as a row to a JSON object's rows array. Optional
 * values are left out of the row when unset.
 */
package com.welvono.common.monitoring;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonitoringEvent {
    /**
     * Codes for the type field. The value -1 is also the default for an unset type and number.
     */
    public static final int ME_TYPE_UNKNOWN = -1;
    public static final int ME_TYPE_ONLY_AD = 0;

    public static final int ME_TYPE_ONLY_TEXT = 1;

    public static final int ME_TYPE_AD_AND_TEXT = 2;

    public static final int ME_TYPE_LOAD_CHANGE = 3;

    public static final int ME_TYPE_REGISTRATION_END = 4;
    public static final int ME_TYPE_CRITICAL_SITUATION = 5;
    public static final int ME_TYPE_MEDICINE_TAKING = 6;
    private Long position;
    private Integer number = -1;
    private Integer type = -1;
    private String dateTime;
    private String text;
    private Integer diastolic;
    private Integer systolic;
    private Integer load;


    public MonitoringEvent() {
    }

    /**
     * Builds a new JSON object whose rows array holds this single event.
     */
    public JSONObject toJson() {
        return updateJson(new JSONObject());
    }

    /**
     * Changes and returns the given object. An existing rows array is extended in place, while a
     * missing or non-array rows value is replaced by a new array. Each call appends one more row,
     * so calling it twice adds the event twice.
     */
    public JSONObject updateJson(JSONObject eventsJson) {
        JSONArray rows = null;
        if (eventsJson.has("rows") && eventsJson.get("rows") instanceof JSONArray) {
            rows = eventsJson.getJSONArray("rows");
        }
        if (rows == null) rows = new JSONArray();
        JSONObject json = new JSONObject();

        // A null position, number or type is written as -1.
        if (position != null) {
            json.put("position", position);
        } else {
            json.put("position", -1);
        }

        if (number != null) {
            json.put("number", number);
        } else {
            json.put("number", -1);
        }

        // The key is spelled dataTime. When no string is set, the current Date object is stored
        // rather than a formatted string.
        if (dateTime != null) {
            json.put("dataTime", dateTime);
        } else {
            json.put("dataTime", new Date());
        }

        if (type != null) {
            json.put("type", type);
        } else {
            json.put("type", -1);
        }

        // text, diastolic, systolic and load are written only when they are set.
        if (text != null) {
            json.put("text", text);
        }

        if (diastolic != null) {
            json.put("diastolic", diastolic);
        }

        if (systolic != null) {
            json.put("systolic", systolic);
        }

        if (load != null) {
            json.put("load", load);
        }

        rows.put(json);

        eventsJson.put("rows", rows);

        return eventsJson;
    }

    public Long getPosition() {
        return position;
    }

    public Integer getNumber() {
        return number;
    }

    public Integer getType() {
        return type;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getText() {
        return text;
    }

    public Integer getDiastolic() {
        return diastolic;
    }

    public Integer getSystolic() {
        return systolic;
    }

    public Integer getLoad() {
        return load;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDiastolic(Integer diastolic) {
        this.diastolic = diastolic;
    }

    public void setSystolic(Integer systolic) {
        this.systolic = systolic;
    }

    public void setLoad(Integer load) {
        this.load = load;
    }
}
