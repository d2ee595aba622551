package com.lanvetro.esnprinter.ECGPrinter.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * One beat of the record's "QRSs" array: {"Position": sample index, "Duration": RR in ms}.
 */
public class QRSObj {

    @JsonProperty("Position")
    private int position;

    @JsonProperty("Duration")
    private int duration;

    public QRSObj() {
    }

    public QRSObj(Map<String, Integer> values) {
        position = values.get("Position");
        duration = values.get("Duration");
    }

    public int getPosition() { return position; }

    public int getDuration() { return duration; }
}
