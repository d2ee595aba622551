/*
 * Parses the fixed-width ASCII header of an EDF recording from a byte array and keeps each field
 * for later use. readHeader must be called first. It reads the 256-byte general part in order and
 * then, for each of NumOfSignals signals, ten per-signal field groups, storing each group in its
 * own list. The lists are indexed by signal, so entry i of every list describes the same signal as
 * long as no numeric field failed to parse. The rest is plain getters and setters over the parsed
 * values.
 */
package com.lanvetro.esnprinter.ECGPrinter.data;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EDFFormatHeader {
    private int Version;
    private String PatientInfo;
    private String LocalRecInfo;
    /**
     * Recording start, parsed from the 16 bytes of date and time; if they do not parse, it holds
     * the time readHeader ran.
     */
    private Date StartRecTime;
    private int HeaderRecLength;//header reccord length in bytes
    private String reserved;
    private int NumOfRecs;//number of records
    private int dataRecLengthSec;//data record length in sec
    private int NumOfSignals;//number of obtained signals
    /**
     * Each of the following lists gets one entry per signal, in header order.
     */
    private List<String> SignalLabels;
    private List<String> SignalTransTyles;
    private List<String> SignalDimentions;
    private List<Integer> SignalPhMin ;
    private List<Integer> SignalPhMax; 
    private List<Integer> SignalDigMin; 
    private List<Integer> SignalDigMax; 
    private List<String> SignalPreFilter; 
    private List<Integer> SignalSamples; 
    private List<String> SignalReserved; 

    public EDFFormatHeader() {
        
    } 

    /**
     * Reads sequentially from the start of ba, so ba must begin at the header's first byte and
     * hold all 256 + 256 × NumOfSignals header bytes; text fields are decoded with the platform
     * default charset, and trim strips their space padding.
     */
    public void readHeader(byte[] ba) {
        ByteArrayInputStream bin = new ByteArrayInputStream(ba);
        int offset = 0;
        byte[] buf;
        //Первые 8 байт:
        buf = new byte[8];
        bin.read(buf, offset, 8);
        // Version, header length, record count, record length and signal count are parsed without
        // a catch, so a non-numeric value in any of them throws NumberFormatException out of
        // readHeader.
        setVersion(Integer.parseInt(new String(buf).trim()));
        offset += 8;
        //следующие 80 байт
        buf = new byte[80];
        bin.read(buf, 0, 80);
        setPatientInfo(new String(buf).trim());
        offset += 80;
        //следующие 80 байт
        bin.read(buf, 0, 80);
        setLocalRecInfo(new String(buf).trim());
        offset += 80;
        //следующие 16 байт
        buf = new byte[16];
        bin.read(buf, 0, 16);
        // The date field "dd.mm.yy" and the time field "hh.mm.ss" are parsed as one 16-character
        // string; SimpleDateFormat places the two-digit year within 80 years before and 20 years
        // after the current date.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyHH.mm.ss");
        try {
            String drep = new String(buf);
            setStartRecTime(sdf.parse(drep));
        } catch (ParseException ex) {
            // An unreadable date does not stop parsing; the current time is stored instead.
            setStartRecTime(new Date());
        }
        offset += 16;
        //следующие 8 байт
        buf = new byte[8];
        bin.read(buf, 0, 8);
        setHeaderRecLength(Integer.parseInt(new String(buf).trim()));
        offset += 8;
        //следующие 44 байт reserved
        buf = new byte[44];
        bin.read(buf, 0, 44);
        setReserved(new String(buf).trim());
        offset += 44;
        //следующие 8 байт - NumOfRecs
        buf = new byte[8];
        bin.read(buf, 0, 8);
        setNumOfRecs(Integer.parseInt(new String(buf).trim()));
        offset += 8;
        //следующие 8 байт - dataRecLengthSec
        bin.read(buf, 0, 8);
        setDataRecLengthSec(Integer.parseInt(new String(buf).trim()));
        offset += 8;
        //следующие 4 байт - NumOfSignals
        buf = new byte[4];
        bin.read(buf, 0, 4);
        // This count sets how many entries each per-signal loop below reads; zero leaves every
        // list empty.
        setNumOfSignals(Integer.parseInt(new String(buf).trim()));
        offset += 4;
        //начало цикла obtained signals    
        //SignalLabels
        setSignalLabels(new ArrayList<String>());
        // Each per-signal field is read for all signals before the next field starts, so each
        // group is NumOfSignals consecutive fixed-width slots.
        buf = new byte[16];
        for (int i = 0; i < getNumOfSignals(); i++) {
            bin.read(buf, 0, 16);
            String leadName =new String(buf).trim();
            // A label containing "ECG " is expected to start with it; "ECG V1-Ref" becomes "V1",
            // and without "-Ref" after it the rest of the label is kept.
            if(leadName.contains("ECG ")){//срезаем обрамление - типа 'ECG V1-Ref'
                int pos = leadName.indexOf("-Ref");
                // indexOf gives -1 when "-Ref" is missing, and this test catches that case along
                // with a match inside the prefix; for "ECG II" pos becomes 6 and the label is
                // "II".
                if (pos < 4) {
                    pos = leadName.length();
                }
                leadName = leadName.substring(4, pos);
            }
            getSignalLabels().add(leadName.trim());
            offset += 16;
        }
        //SignalTransTyles
        setSignalTransTyles(new ArrayList<String>());
        buf = new byte[80];
        for (int i = 0; i < getNumOfSignals(); i++) {
            bin.read(buf, 0, 80);
            getSignalTransTyles().add(new String(buf).trim());
            offset += 80;
        }
        //SignalDimentions
        setSignalDimentions(new ArrayList<String>());
        // This 8-byte buffer also serves the physical and digital minimum and maximum groups
        // below.
        buf = new byte[8];
        for (int i = 0; i < getNumOfSignals(); i++) {
            bin.read(buf, 0, 8);
            getSignalDimentions().add(new String(buf).trim());
            offset += 8;
        }
        //SignalPhMin
        setSignalPhMin(new ArrayList<Integer>());
        for (int i = 0; i < getNumOfSignals(); i++) {
            bin.read(buf, 0, 8);
            try {
                // A failed parse is swallowed and adds no entry, so this list can end up shorter
                // than NumOfSignals, and later signals then move down one index.
                getSignalPhMin().add(Integer.parseInt(new String(buf).trim()));
            } catch (Exception e) {
            }
            offset += 8;
        }
        //SignalPhMax
        setSignalPhMax(new ArrayList<Integer>());
        for (int i = 0; i < getNumOfSignals(); i++) {
            bin.read(buf, 0, 8);
            try {
                // The physical maximum is parsed as a double and truncated toward zero, so "5.9"
                // gives 5 and "-3.2" gives -3, whereas a fractional physical minimum fails
                // Integer.parseInt and is dropped.
                getSignalPhMax().add((int) Double.parseDouble(new String(buf).trim()));
            } catch (Exception e) {
            }
            offset += 8;
        }
        //SignalDigMin
        setSignalDigMin(new ArrayList<Integer>());
        for (int i = 0; i < getNumOfSignals(); i++) {
            bin.read(buf, 0, 8);
            try {
                getSignalDigMin().add(Integer.parseInt(new String(buf).trim()));
            } catch (Exception e) {
            }
            offset += 8;
        }
        //SignalDigMax
        setSignalDigMax(new ArrayList<Integer>());
        for (int i = 0; i < getNumOfSignals(); i++) {
            bin.read(buf, 0, 8);
            try {
                getSignalDigMax().add(Integer.parseInt(new String(buf).trim()));
            } catch (Exception e) {
            }
            offset += 8;
        }
        //SignalPreFilter
        setSignalPreFilter(new ArrayList<String>());
        buf = new byte[80];
        for (int i = 0; i < getNumOfSignals(); i++) {
            bin.read(buf, 0, 80);
            getSignalPreFilter().add(new String(buf).trim());
            offset += 80;
        }
        //SignalSamples
        setSignalSamples(new ArrayList<Integer>());
        buf = new byte[8];
        for (int i = 0; i < getNumOfSignals(); i++) {
            bin.read(buf, 0, 8);
            try {
                // Samples of this signal per data record, with the same drop-on-failure rule as
                // the range fields.
                getSignalSamples().add(Integer.parseInt(new String(buf).trim()));
            } catch (Exception e) {
            }
            offset += 8;
        }        
        //SignalReserved
        setSignalReserved(new ArrayList<String>());
        // Last per-signal group: after it the 256-byte general part plus 256 bytes per signal have
        // been consumed.
        buf = new byte[32];
        for (int i = 0; i < getNumOfSignals(); i++) {
            bin.read(buf, 0, 32);
            getSignalReserved().add(new String(buf).trim());
            offset += 32;
        }
        return;
    }

    public int getVersion() {
        return Version;
    }

    public void setVersion(int Version) {
        this.Version = Version;
    }

    public String getPatientInfo() {
        return PatientInfo;
    }

    public void setPatientInfo(String PatientInfo) {
        this.PatientInfo = PatientInfo;
    }

    public String getLocalRecInfo() {
        return LocalRecInfo;
    }

    public void setLocalRecInfo(String LocalRecInfo) {
        this.LocalRecInfo = LocalRecInfo;
    }

    public Date getStartRecTime() {
        // Returns the value set by readHeader or setStartRecTime; null until one of them runs.
        return StartRecTime;
    }

    public void setStartRecTime(Date StartRecTime) {
        this.StartRecTime = StartRecTime;
    }

    public int getHeaderRecLength() {
        return HeaderRecLength;
    }

    public void setHeaderRecLength(int HeaderRecLength) {
        this.HeaderRecLength = HeaderRecLength;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public int getNumOfRecs() {
        return NumOfRecs;
    }

    public void setNumOfRecs(int NumOfRecs) {
        this.NumOfRecs = NumOfRecs;
    }

    public int getDataRecLengthSec() {
        return dataRecLengthSec;
    }

    public void setDataRecLengthSec(int dataRecLengthSec) {
        this.dataRecLengthSec = dataRecLengthSec;
    }

    public int getNumOfSignals() {
        return NumOfSignals;
    }

    public void setNumOfSignals(int NumOfSignals) {
        this.NumOfSignals = NumOfSignals;
    }

    public List<String> getSignalLabels() {
        // Returns the list itself, not a copy, so callers who change it change this header.
        return SignalLabels;
    }

    public void setSignalLabels(List<String> SignalLabels) {
        this.SignalLabels = SignalLabels;
    }

    public List<String> getSignalTransTyles() {
        return SignalTransTyles;
    }

    public void setSignalTransTyles(List<String> SignalTransTyles) {
        this.SignalTransTyles = SignalTransTyles;
    }

    public List<String> getSignalDimentions() {
        return SignalDimentions;
    }

    public void setSignalDimentions(List<String> SignalDimentions) {
        this.SignalDimentions = SignalDimentions;
    }

    public List<Integer> getSignalPhMin() {
        // Holds only the minima that parsed as whole integers.
        return SignalPhMin;
    }

    public void setSignalPhMin(List<Integer> SignalPhMin) {
        this.SignalPhMin = SignalPhMin;
    }

    public List<Integer> getSignalPhMax() {
        // Values were truncated toward zero when parsed; their fractions are not kept.
        return SignalPhMax;
    }

    public void setSignalPhMax(List<Integer> SignalPhMax) {
        this.SignalPhMax = SignalPhMax;
    }

    public List<Integer> getSignalDigMin() {
        return SignalDigMin;
    }

    public void setSignalDigMin(List<Integer> SignalDigMin) {
        this.SignalDigMin = SignalDigMin;
    }

    public List<Integer> getSignalDigMax() {
        return SignalDigMax;
    }

    public void setSignalDigMax(List<Integer> SignalDigMax) {
        this.SignalDigMax = SignalDigMax;
    }

    public List<String> getSignalPreFilter() {
        return SignalPreFilter;
    }

    public void setSignalPreFilter(List<String> SignalPreFilter) {
        this.SignalPreFilter = SignalPreFilter;
    }

    public List<Integer> getSignalSamples() {
        return SignalSamples;
    }

    public void setSignalSamples(List<Integer> SignalSamples) {
        this.SignalSamples = SignalSamples;
    }

    public List<String> getSignalReserved() {
        return SignalReserved;
    }

    public void setSignalReserved(List<String> SignalReserved) {
        this.SignalReserved = SignalReserved;
    }   
    
}
