/*
 * Converts ECG recordings to and from EDF bytes. The layout is a 256-byte fixed header, then 256
 * bytes of text fields per signal stored as one block per field, then data records holding each
 * signal's 16-bit little-endian samples in turn. Both exportEDF overloads fill the header, from
 * loose values or from a patient's study, and write sample rows record by record. Both importEDF
 * overloads parse the patient field, start time and record layout, check sizes with
 * recordsFitData, map labels to lead codes, scale samples into rows and count lead groups. One
 * returns a PatientObject, the other an EdfStructure, and both return null on short input or any
 * exception.
 */
package com.welvono.common.utils;

import com.welvono.common.constants.ECGType;
import com.welvono.common.model.objects.DiagnosisObject;
import com.welvono.common.model.objects.ECGObject;
import com.welvono.common.model.objects.PatientObject;
import com.welvono.common.model.objects.StudyObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no per-call state in fields: every method creates its own formatters, buffers and
 * matchers, so calls do not affect one another through the instance.
 */
public class M25Edf implements Edf {

    /**
     * Takes encoding and stream errors from the exports, which carry on after logging, and any
     * exception from the imports, which then return null.
     */
    private static final Logger logger = LoggerFactory.getLogger(M25Edf.class);

    /**
     * ecgData holds one int[] per time point with one value per lead, indexed by lead position,
     * and ecgLeads holds the lead codes that name each signal. ecgLeads must have at least
     * leadsCount entries, because labels are read by position up to leadsCount. Values are written
     * as whole ADC units, which the header declares as 1 µV each.
     */
    @Override
    public byte[] exportEDF(int leadsCount, int groupLeadsCount, byte[] ecgLeads,
                            Long studyId, List<int[]> ecgData, Date studyDateTime, int ecgSecLen, int ecgType,
                            Long patientId, Date birthDate, int gender) {
        String[] leadsNames = new String[ecgLeads.length];
        for (int i = 0; i < leadsNames.length; i++) {
            // Each code is used directly as an index into leads, so every code must be a valid,
            // non-negative index there.
            leadsNames[i] = leads[ecgLeads[i]];
        }
        // evaluate datarecords count (up to 61440 bytes per datarecord)
        int recordsCount = (int) (Math.max(leadsCount * ecgData.size() * 2 / 61440f, 1));
        // create rootHeader and fill it with spaces
        byte[] header = new byte[256 + 256 * leadsCount];
        // Every field starts as spaces, so values shorter than their field stay space-padded,
        // which is the form the importers expect when they strip spaces before parsing.
        Arrays.fill(header, " ".getBytes()[0]);
        // write data to rootHeader
        try {
            // EDF version
            header[0] = "0".getBytes("windows-1251")[0];
            // patient ID
            String tmpStr;
            // The patient field is built as space-separated tokens: study id or X, a sex letter,
            // the birth date, then an optional patient code. The sex token sits before the date,
            // which is where the importers look for it.
            if (studyId != null) {
                tmpStr = String.valueOf(studyId);
            } else {
                tmpStr = "X";
            }
            // Only gender 1 gives M; any other value is written as F, and the importers read F
            // back as 0.
            if (gender == 1) {
                tmpStr += " M";
            } else {
                tmpStr += " F";
            }
            // The English locale keeps the month abbreviation in Latin letters, matching the
            // dd-MMM-yyyy pattern that the importers try first.
            SimpleDateFormat simple = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            tmpStr += " " + simple.format(birthDate);
            if (patientId != null) {
                // The code is zero-padded to 8 characters. patientId 42 has 2 digits, so the
                // prefix is the first 6 characters, pat000, giving pat00042. An id with more than
                // 8 digits makes the end index negative, and substring throws.
                tmpStr += " " + "pat00000".substring(0, (8 - String.valueOf(patientId).length())) + patientId;
            }
            byte[] tmpBytes = tmpStr.getBytes("windows-1251");
            // The importers read 80 bytes from offset 8 as this field, so the text must fit in
            // that span; longer text would run into the field at 88.
            System.arraycopy(tmpBytes, 0, header, 8, tmpBytes.length);
            // start date and time, followed by header length
            simple = new SimpleDateFormat("dd.MM.yyHH.mm.ss");
            // The date and time take 16 characters at offset 168, and the header length follows at
            // 184 as plain digits; with 12 leads that is 256 + 3072 = 3328.
            tmpBytes = (simple.format(studyDateTime) + header.length).getBytes("windows-1251");
            System.arraycopy(tmpBytes, 0, header, 168, tmpBytes.length);
            // number of datarecords
            if (ecgSecLen > 0 && recordsCount > ecgSecLen) {
                recordsCount = ecgSecLen;
            }
            // With ecgSecLen 0 the remainder is already 0, so the count stays as computed and the
            // duration written below becomes 0.
            while (ecgSecLen % recordsCount > 0) {
                recordsCount++;
            }
            // The count starts as the fewest records that keep each at or under 61440 bytes,
            // rounded down and at least 1. For example, 12 leads × 5000 samples × 2 bytes = 120000
            // bytes, and 120000 / 61440 = 1.95, so 1. The count is then capped at ecgSecLen and
            // raised until it divides ecgSecLen, so each record lasts a whole number of seconds. Example: ecgSecLen 10
            // with a start of 3 ends at 5, giving 2-second records.
            tmpBytes = String.valueOf(recordsCount).getBytes("windows-1251");
            // Offsets 236 and 244 are the 8-byte record-count and record-duration fields; the
            // importers parse both after stripping spaces.
            System.arraycopy(tmpBytes, 0, header, 236, tmpBytes.length);
            // duration of datarecords, in seconds
            tmpBytes = String.valueOf(ecgSecLen / recordsCount).getBytes("windows-1251");
            // The division is exact because the loop above made recordsCount a divisor of
            // ecgSecLen.
            System.arraycopy(tmpBytes, 0, header, 244, tmpBytes.length);
            // number of signals
            tmpBytes = String.valueOf(leadsCount).getBytes("windows-1251");
            // The importers read only the first two bytes of this field, so a lead count above 99
            // would not be read back in full.
            System.arraycopy(tmpBytes, 0, header, 252, tmpBytes.length);
            // leads groups types
            if (ecgType == ECGType.group) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("G ");
                if (groupLeadsCount == 2) {
                    stringBuilder
                        .append("G1(I,II,III,V1,V2,V3)")
                        .append(" ")
                        .append("G2(R,L,F,V4,V5,V6)");
                } else if (groupLeadsCount == 3) {
                    stringBuilder
                        .append("G1(I,II,V1,V2)")
                        .append(" ")
                        .append("G2(III,R,V3,V4)")
                        .append(" ")
                        .append("G3(L,F,V5,V6)");
                }
                tmpBytes = stringBuilder.toString().getBytes("windows-1251");
                System.arraycopy(tmpBytes, 0, header, 88, tmpBytes.length);
            }

            // Each per-signal field is stored as a block of leadsCount entries, so entry i sits at
            // 256 + leadsCount × (sum of earlier field widths) + i × its width. The widths are 16
            // for the label, 80 for the transducer (left blank), 8 each for the dimension,
            // physical min and max, and digital min and max, 80 for prefiltering, 8 for samples
            // per record, then 32 reserved. For 12 leads, lead 3's samples entry is at 256 + 2592
            // + 24 = 2872.
            for (int i = 0; i < leadsCount; i++) {
                // leads names
                tmpBytes = ("ECG " + leadsNames[i] + "-Ref").getBytes("windows-1251");
                for (int l = 0; l < tmpBytes.length; l++) {
                    header[256 + i * 16 + l] = tmpBytes[l];
                }
                // physical dimension
                tmpBytes = "mV".getBytes("windows-1251");
                for (int l = 0; l < tmpBytes.length; l++) {
                    header[256 + leadsCount * 96 + i * 8 + l] = tmpBytes[l];
                }
                // Values in physical units
                tmpBytes = "-12.0".getBytes("windows-1251");
                // Together these four fields set the scale: (12.0 − (−12.0)) / (12000 − (−12000))
                // = 0.001 mV per unit, that is 1 µV. On import a mV signal gets 1000 × 0.001 = 1
                // per unit, so a written value of 1500 reads back as 1500.
                for (int l = 0; l < tmpBytes.length; l++) {
                    header[256 + leadsCount * 104 + i * 8 + l] = tmpBytes[l];
                }
                // Values in physical units
                tmpBytes = "12.0".getBytes("windows-1251");
                for (int l = 0; l < tmpBytes.length; l++) {
                    header[256 + leadsCount * 112 + i * 8 + l] = tmpBytes[l];
                }
                // Values in ADC units
                tmpBytes = "-12000".getBytes("windows-1251");
                for (int l = 0; l < tmpBytes.length; l++) {
                    header[256 + leadsCount * 120 + i * 8 + l] = tmpBytes[l];
                }
                // Values in ADC units
                tmpBytes = "12000".getBytes("windows-1251");
                for (int l = 0; l < tmpBytes.length; l++) {
                    header[256 + leadsCount * 128 + i * 8 + l] = tmpBytes[l];
                }
                // prefiltering
                tmpBytes = "NF:off".getBytes("windows-1251");
                // This entry is 80 bytes wide, which is why its stride is i × 80 rather than i ×
                // 8.
                for (int l = 0; l < tmpBytes.length; l++) {
                    header[256 + leadsCount * 136 + i * 80 + l] = tmpBytes[l];
                }
                // ADC values count in a datarecord
                tmpBytes = String.valueOf(ecgData.size() / recordsCount).getBytes("windows-1251");
                // Every lead gets the same count: the number of rows per record. Integer division
                // drops rows beyond recordsCount × size, so 5000 rows in 3 records gives 1666 per
                // record, and the last 2 rows are not written.
                for (int l = 0; l < tmpBytes.length; l++) {
                    header[256 + leadsCount * 216 + i * 8 + l] = tmpBytes[l];
                }
            }
        } catch (UnsupportedEncodingException e) {
            // After a logged encoding error the method goes on and writes the header as far as it
            // was filled.
            logger.error(e.getMessage(), e);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            bos.write(header);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
        // write data records
        for (int r = 0; r < recordsCount; r++) {
            // Within a record all samples of lead 0 come first, then those of lead 1, and so on,
            // which is the signal-by-signal order the importers walk with their running offset.
            for (int l = 0; l < leadsCount; l++) {
                int size = ecgData.size() / recordsCount;
                // Record r covers rows from size × r up to, but not including, size × (r + 1).
                for (int i = size * r; i < size * (r + 1); i++) {
                    ByteBuffer bb = ByteBuffer.allocate(2);
                    // The cast keeps the low 16 bits, so values outside −32768..32767 wrap around
                    // instead of being clamped.
                    bb.putShort((short) ecgData.get(i)[l]);
                    // ByteBuffer writes big-endian by default, so writing byte 1 before byte 0
                    // gives little-endian order: 300 (0x012C) goes out as 0x2C, then 0x01.
                    bos.write(bb.get(1));
                    bos.write(bb.get(0));
                }
            }
        }
        return bos.toByteArray();
    }

    /**
     * Parses a whole EDF file into a PatientObject carrying one StudyObject whose main ECG holds
     * the samples. fileName stands in for the last name when none can be found.
     */
    @Override
    public PatientObject importEDF(byte[] edfData, String fileName) {
        // Null input and anything under 512 bytes (the fixed header plus one signal header) are
        // rejected before any field is read.
        if (edfData == null) {
            return null;
        } else if (edfData.length < 512) {
            return null;
        }
        try {
            // A name's position in this table is the lead code stored in the result. These 12
            // names match the first 12 entries of the table in the PatientObject exportEDF.
            String[] leads = new String[]{
                "I", "II", "III", "AVR", "AVL", "AVF",
                "V1", "V2", "V3", "V4", "V5", "V6"};

            // The signal count is read from the first two bytes of the field at 252; text that is
            // not a number throws, and the method returns null.
            int leadsCount = Integer.parseInt(new String(Arrays.copyOfRange(edfData, 252, 254),
                "windows-1251").replace(" ", ""));
            // The header is 256 bytes plus 256 per signal, and a shorter file is rejected before
            // any per-signal offset is read.
            if (edfData.length < 256 + 256 * leadsCount) {
                return null;
            }

            // windows-1251 maps each byte to exactly one char, so string offsets equal byte
            // offsets, and Cyrillic names decode as letters.
            String header = new String(Arrays.copyOfRange(edfData, 0, 256 + 256 * leadsCount),
                "windows-1251");
            // The 80-character patient field is searched for a birth date, a sex token and name
            // parts. Each part found is cut out of subject, so later searches do not see it again.
            String subject = header.substring(8, 88);
            SimpleDateFormat simple = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            Date birthDate;
            Matcher m = null;
            try {
                // Date forms are tried in a fixed order: dd-MMM-yyyy, dd.MM.yyyy, dd-MM-yyyy, then
                // any four digits as a year. m keeps the matcher that found the date, and its
                // positions refer to subject as it was before the date was cut out.
                m = Pattern.compile("\\d{2}[-][A-Za-z]{3}[-]\\d{4}").matcher(subject);
                if (m.find()) {
                    birthDate = simple.parse(m.group(0));
                    // replace removes every copy of the date text. The first copy starts at
                    // m.start(0), so the text before that point is unchanged, and the sex search
                    // can still use it.
                    subject = subject.replace(m.group(0), "");
                } else {
                    m = Pattern.compile("\\d{2}[.]\\d{2}[.]\\d{4}").matcher(subject);
                    if (m.find()) {
                        simple.applyPattern("dd.MM.yyyy");
                        birthDate = simple.parse(m.group(0));
                        subject = subject.replace(m.group(0), "");
                    } else {
                        m = Pattern.compile("\\d{2}[-]\\d{2}[-]\\d{4}").matcher(subject);
                        if (m.find()) {
                            simple.applyPattern("dd-MM-yyyy");
                            birthDate = simple.parse(m.group(0));
                            subject = subject.replace(m.group(0), "");
                        } else {
                            // From here on the pattern is yyyy, used both for a bare four-digit
                            // year and for the 2001 default.
                            simple.applyPattern("yyyy");
                            m = Pattern.compile("\\d{4}").matcher(subject);
                            if (m.find()) {
                                birthDate = simple.parse(m.group(0));
                                subject = subject.replace(m.group(0), "");
                            } else {
                                birthDate = simple.parse("2001");
                                // An empty match at 0: no sex token is searched, and the whole subject is the name.
                                m = Pattern.compile("^").matcher(subject);
                                m.find();
                            }
                        }
                    }
                }
            } catch (ParseException p) {
                // Text that was found but fails to parse, such as an unknown month name, falls
                // back to the year 2001. subject keeps that text and m still points at it, so the
                // sex and name steps below still use its position.
                simple.applyPattern("yyyy");
                birthDate = simple.parse("2001");
            }
            // Gender defaults to 1 and becomes 0 only when a female token is found.
            int gender = 1;
            // The end is 0 only for the empty match at the start, so the sex search runs only when
            // a date or year was found, and only in the text before it.
            if (m.end(0) > 0) {
                Matcher date = m;
                // The token is a single M or F, in either case, with a separator on each side,
                // such as " M ". Its offsets are relative to the start of subject, like the
                // date's, because the searched prefix starts there.
                m = Pattern.compile("[\\s-_][MFmf][\\s-_]").matcher(subject.substring(0, m.start(0)));
                if (m.find()) {
                    if (m.group(0).toUpperCase().contains("F")) {
                        gender = 0;
                        subject = subject.replace(m.group(0), "");
                    } else if (m.group(0).toUpperCase().contains("M")) {
                        // replace drops every copy of the token from subject, not only the one
                        // found.
                        subject = subject.replace(m.group(0), "");
                    }
                } else {
                    // No sex token (EDF+ writes X when it is unknown): the date stays the last match.
                    m = date;
                }
            }
            // A single space marks an unknown name part. The checks further down turn blank, _ and
            // - values into this marker, or into fileName for the last name.
            String firstName = " ";
            String lastName = " ";
            String patronymic = " ";
            // Checks whether anything other than spaces remains in subject from m.end(0), where m
            // is the sex matcher, the date matcher or the empty start match. If so, names come
            // from word runs anywhere in subject; otherwise the whole subject is split.
            if (!subject.substring(m.end(0)).replace(" ", "").equals("")) {
                // Runs of four, then three, then two Latin or Cyrillic words joined by -, _ or
                // whitespace are tried, longest first. The first word of a run is skipped, and the
                // next ones become last name, first name and patronymic: Abc Def Ghi Jkl gives
                // Def, Ghi and Jkl.
                Matcher patNameMatcher = Pattern.compile("[a-zA-ZА-Яа-я]+[-_\\s][a-zA-ZА-Яа-я]+[-_\\s][a-zA-ZА-Яа-я]+[-_\\s][a-zA-ZА-Яа-я]+")
                    .matcher(subject);
                if (patNameMatcher.find()) {
                    String splitRegex = "";
                    Matcher splitRegexMatcher =
                        Pattern.compile("[-_\\s]").matcher(patNameMatcher.group(0));
                    // Only the first separator in the run is used for the split, so all words must
                    // be joined by that same character. Mixed separators give fewer pieces, the
                    // index read below throws, and the method returns null.
                    if (splitRegexMatcher.find()) {
                        splitRegex = splitRegexMatcher.group(0);
                    }
                    String[] patientInfo = patNameMatcher.group(0).split(splitRegex);
                    lastName = patientInfo[1];
                    firstName = patientInfo[2];
                    patronymic = patientInfo[3];
                } else {
                    patNameMatcher = Pattern.compile("[a-zA-ZА-Яа-я]+[-_\\s][a-zA-ZА-Яа-я]+[-_\\s][a-zA-ZА-Яа-я]+").matcher(subject);
                    if (patNameMatcher.find()) {
                        String splitRegex = "";
                        Matcher splitRegexMatcher =
                            Pattern.compile("[-_\\s]").matcher(patNameMatcher.group(0));
                        if (splitRegexMatcher.find()) {
                            splitRegex = splitRegexMatcher.group(0);
                        }
                        String[] patientInfo = patNameMatcher.group(0).split(splitRegex);
                        lastName = patientInfo[1];
                        firstName = patientInfo[2];
                    } else {
                        patNameMatcher = Pattern.compile("[a-zA-ZА-Яа-я]+[-_\\s][a-zA-ZА-Яа-я]+")
                            .matcher(subject);
                        if (patNameMatcher.find()) {
                            String splitRegex = "";
                            Matcher splitRegexMatcher =
                                Pattern.compile("[-_\\s]").matcher(patNameMatcher.group(0));
                            if (splitRegexMatcher.find()) {
                                splitRegex = splitRegexMatcher.group(0);
                            }
                            // With a two-word run only the second word is kept, as the last name;
                            // first name and patronymic stay blank.
                            lastName = patNameMatcher.group(0).split(splitRegex)[1];
                        } else {
                            // When no two-word run exists, the file name stands in as the last
                            // name.
                            lastName = fileName;
                        }
                        firstName = " ";
                    }
                    patronymic = " ";
                }
            } else {
                // Nothing but spaces follows the last match, so subject is split on its first
                // separator character, and the pieces are taken in order as last name, first name
                // and patronymic. split drops trailing empty strings, so trailing padding adds no
                // pieces, and a subject of spaces only yields an empty array. Leading separators
                // give an empty first piece. With no separator at all, every part stays blank.
                Matcher splitRegexMatcher =
                    Pattern.compile("[-_\\s]").matcher(subject);
                if (splitRegexMatcher.find()) {
                    String splitRegex = splitRegexMatcher.group(0);
                    String[] patientInfo = subject.split(splitRegex);
                    if (patientInfo.length > 2) {
                        lastName = patientInfo[0];
                        firstName = patientInfo[1];
                        patronymic = patientInfo[2];
                    } else if (patientInfo.length > 1) {
                        lastName = patientInfo[0];
                        firstName = patientInfo[1];
                    } else if (patientInfo.length > 0) {
                        lastName = patientInfo[0];
                    } else {
                        lastName = fileName;
                    }
                }
            }
            // Blank, _ and - count as no value: a missing last name falls back to fileName, while
            // other missing parts become the single-space marker.
            if (lastName.replace(" ", "").equals("_") || lastName.replace(" ", "").equals("-") ||
                lastName.replace(" ", "").equals("")) {
                lastName = fileName;
            }
            if (firstName.replace(" ", "").equals("_") || firstName.replace(" ", "").equals("-") ||
                firstName.replace(" ", "").equals("")) {
                firstName = " ";
            }
            if (patronymic.replace(" ", "").equals("_") || patronymic.replace(" ", "").equals("-") ||
                patronymic.replace(" ", "").equals("")) {
                patronymic = " ";
            }
            PatientObject patientObject = new PatientObject(firstName, lastName, patronymic,
                birthDate);
            patientObject.setGender(gender);
            // The start date and time are read as 16 characters from 168. SimpleDateFormat's
            // default rule places the two-digit year within 80 years before and 20 years after the
            // formatter's creation.
            simple = new SimpleDateFormat("dd.MM.yyHH.mm.ss");
            Date inputDateTime = simple.parse(header.substring(168, 184));
            // Every imported study gets the same fixed diagnosis with id 1, passed as both
            // diagnosis arguments.
            DiagnosisObject diagnosisObject = new DiagnosisObject("Обследование", "Обследование");
            diagnosisObject.setId(1L);
            StudyObject studyObject = new StudyObject(inputDateTime, diagnosisObject,
                diagnosisObject);

            // The record duration may be written as a decimal. The fallback truncates it, so 1.0
            // gives 1 and 0.5 gives 0, and a zero duration makes the frequency division further
            // down throw, so the method returns null.
            int recordSecLength;
            try {
                recordSecLength = Integer.parseInt(header.substring(244, 252).replace(" ", ""));
            } catch (NumberFormatException ex) {
                recordSecLength = (int) Double.parseDouble(header.substring(244, 252).replace(" ", ""));
            }
            int recordsCount = Integer.parseInt(header.substring(236, 244).replace(" ", ""));
            // This check runs before any sample is read, so a declared record count that runs past
            // the end of the data returns null instead of indexing beyond the array.
            if (!recordsFitData(edfData, header, leadsCount, recordsCount)) {
                return null;
            }
            // The arrays are per signal: edfEcgLeads holds the lead code, or −1 for annotations;
            // units the factor to microvolts; ratios the physical units per ADC unit;
            // samplesCounts the samples per record. A label that matches no lead name keeps code
            // 0.
            byte[] edfEcgLeads = new byte[leadsCount];
            int edfAnnotationsCount = 0;
            List<int[]> ecgData = new ArrayList<>();
            double[] units = new double[leadsCount];
            double[] ratios = new double[leadsCount];
            int[] samplesCounts = new int[leadsCount];
            for (int i = 0; i < leadsCount; i++) {
                String leadName = header.substring(256 + i * 16, 256 + i * 16 + 16);
                // Annotation signals are marked −1 and are skipped for scaling and for sample
                // reading.
                if (!leadName.toUpperCase().contains("EDF ANNOTATIONS")) {
                    for (int j = 0; j < leads.length; j++) {
                        m = Pattern.compile(leads[j]).matcher(leadName.toUpperCase());
                        int l = 0;
                        while (m.find()) {
                            l++;
                            m.region(m.start()+1, leadName.length());
                        }
                        if (l == 1) {
                            edfEcgLeads[i] = (byte) j;
                        }
                    }
                } else {
                    edfEcgLeads[i] = -1;
                    edfAnnotationsCount++;
                }
                if (edfEcgLeads[i] == -1) {
                    units[i] = 0d;
                    ratios[i] = 0d;
                } else {
                    // The dimension sets the factor to microvolts: mcV 1, mV 1000, V 1000000. Any
                    // other text leaves the factor at 0, so every sample of that signal becomes 0.
                    switch (header.substring(256 + leadsCount * 96 + i * 8,
                        256 + leadsCount * 96 + i * 8 + 8).replace(" ", "")) {
                        case "mcV":
                            units[i] = 1d;
                            break;
                        case "mV":
                            units[i] = 1000d;
                            break;
                        case "V":
                            units[i] = 1000000d;
                            break;
                    }
                    // The ratio is the physical range divided by the digital range, and a sample
                    // becomes raw × units × ratio. Example: −5..5 mV over −2048..2047 gives 10 /
                    // 4095 ≈ 0.002442, so raw 409 becomes 409 × 1000 × 0.002442 ≈ 998.8, rounded
                    // to 999.
                    ratios[i] = (Double.parseDouble(header.substring(256 + leadsCount * 112 + i * 8,
                        256 + leadsCount * 112 + i * 8 + 8).replace(" ", "")) -
                        Double.parseDouble(header.substring(256 + leadsCount * 104 + i * 8,
                            256 + leadsCount * 104 + i * 8 + 8).replace(" ", ""))) /
                        (Double.parseDouble(header.substring(256 + leadsCount * 128 + i * 8,
                            256 + leadsCount * 128 + i * 8 + 8).replace(" ", "")) -
                            Double.parseDouble(header.substring(256 + leadsCount * 120 + i * 8,
                                256 + leadsCount * 120 + i * 8 + 8).replace(" ", "")));
                }
                // These are the samples per record for this signal, read from the block at 216;
                // the row assembly below lines up only when every ECG signal has the same count.
                samplesCounts[i] = Integer.parseInt(header.substring(
                    256 + leadsCount * 216 + i * 8,
                    256 + leadsCount * 216 + i * 8 + 8).replace(" ", ""));
            }

            // Holds the lead codes of the non-annotation signals in file order; its length is the
            // width of each sample row.
            byte[] ecgLeads = new byte[leadsCount - edfAnnotationsCount];
            for (int i = 0, l = 0; i < ecgLeads.length; i++, l++) {
                // The inner loop skips annotation positions, so each copied code comes from the
                // next ECG signal.
                while (edfEcgLeads[l] == -1) {
                    l++;
                }
                ecgLeads[i] = edfEcgLeads[l];
            }

            // Data starts right after the header, the same 256 × (signals + 1) bytes whose size
            // was checked above.
            int headerLength = 256 * (leadsCount + 1);
            // This is the number of bytes in one record, 2 per sample over all signals: 12 signals
            // × 500 samples × 2 = 12000.
            int oneRecordSamplesCount = Arrays.stream(samplesCounts).sum() * 2;
            // Rows are built while reading signal 0: each of its samples creates a new int[] that
            // is appended to ecgData. Later signals fill column l of the row at r ×
            // samplesCounts[l] + sample number. If signal 0 is an annotation, or an annotation
            // sits before an ECG signal, an index goes out of range and the method returns null.
            for (int r = 0; r < recordsCount; r++) {
                int offset = 0;
                for (int l = 0; l < leadsCount; l++) {
                    if (l != 0) {
                        // offset is the byte position of signal l inside the record: the sum of
                        // the byte counts of the signals before it.
                        offset += samplesCounts[l - 1] * 2;
                    }
                    if (edfEcgLeads[l] != -1) {
                        // s counts bytes and moves by two per sample, through the loop step and
                        // the s++ below, so s / 2 is the sample number.
                        for (int s = 0; s < samplesCounts[l] * 2; s++) {
                            int[] data;
                            if (l == 0) {
                                data = new int[ecgLeads.length];
                            } else {
                                data = ecgData.get(r * samplesCounts[l] + s / 2);
                            }
                            ByteBuffer bb = ByteBuffer.allocate(2);
                            bb.order(ByteOrder.LITTLE_ENDIAN);
                            // The byte position is header + r × record bytes + offset + s. With 12
                            // signals of 500 samples, record 2, signal 3, sample 10: 3328 + 24000
                            // + 3000 + 20 = 30348, and the row is 2 × 500 + 10 = 1010.
                            bb.put(edfData[headerLength + r * oneRecordSamplesCount +
                                offset + s]);
                            bb.put(edfData[headerLength + r * oneRecordSamplesCount +
                                offset + s + 1]);
                            // getShort(0) reads the two bytes little-endian as a signed value,
                            // which is then scaled to microvolts and rounded.
                            data[l] = (int) Math.round(bb.getShort(0) * units[l] * ratios[l]);
                            bb.clear();
                            s++;
                            if (l == 0) {
                                ecgData.add(data);
                            }
                        }
                    }
                }
            }
            // ecgType 0 and one group are the values kept when the field at 88 holds no G.
            int ecgType = 0;
            int groupLeadsCount = 1;
            if (header.substring(88, 168).contains("G")) {
                List<String> groups = new ArrayList<>();
                // Groups are counted by finding G1, G2 and so on until one is missing. For each
                // group, the text from its label up to the first ) is scanned for lead names with
                // the same exactly-once rule as the labels. The three-group text the exporters
                // write yields 3.
                for (int i = 1, end; ; i++) {
                    m = Pattern.compile("G" + i).matcher(header.substring(88, 168));
                    if (m.find()) {
                        end = m.end();
                    } else {
                        break;
                    }
                    // If no ) follows, indexOf gives −1 and the text becomes empty, so that group
                    // still counts but has no leads.
                    String leadsNames =
                        header.substring(88 + end, 168).substring(0, header
                            .substring(88 + end, 168).indexOf(")") + 1);
                    StringBuilder groupLeads = new StringBuilder();
                    for (int j = 0; j < leads.length; j++) {
                        m = Pattern.compile(leads[j]).matcher(leadsNames.toUpperCase());
                        int l = 0;
                        while (m.find()) {
                            l++;
                            m.region(m.start()+1, leadsNames.length());
                        }
                        if (l == 1) {
                            groupLeads.append(j);
                        }
                    }
                    groups.add(groupLeads.toString());
                }
                ecgType = ECGType.group;
                groupLeadsCount = groups.size();
            }
            // The length in seconds is records × duration, and the frequency is rows per record
            // divided by the record duration: 5000 rows in 10 records of 1 s gives 500, and only
            // values above 500 set apm type 1.
            ECGObject ecgObject = new ECGObject(ecgType, inputDateTime, ecgLeads.length,
                groupLeadsCount, recordSecLength * recordsCount,
                ecgData.size() / recordsCount / recordSecLength, ecgLeads, 0);
            ecgObject.setEcgData(ecgData);
            if (ecgObject.getFrequency() > 500) {
                studyObject.setApmType(1);
            }
            studyObject.setMainECG(ecgObject);
            studyObject.setConstitution(0);
            patientObject.setStudy(new ArrayList<>());
            patientObject.getStudy().add(studyObject);
            return patientObject;
        } catch (Exception e) {
            // Any failure while parsing, from a bad number or date to an index out of range, is
            // logged here and becomes null.
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Runs the same parsing as the PatientObject overload and stores the results in an
     * EdfStructure. A missing last name becomes Unknown instead of a file name, and a frequency
     * above 500 sets the apm flag.
     */
    @Override
    public EdfStructure importEDF(byte[] edfData) {
        if (edfData == null) {
            return null;
        } else if (edfData.length < 512) {
            return null;
        }
        try {
            String[] leads = new String[]{
                "I", "II", "III", "AVR", "AVL", "AVF",
                "V1", "V2", "V3", "V4", "V5", "V6"};

            // Results are stored through setters as each part is parsed, and the structure is
            // returned only if parsing reaches the end without throwing.
            EdfStructure edfStructure = new EdfStructure();

            int leadsCount = Integer.parseInt(new String(Arrays.copyOfRange(edfData, 252, 254),
                "windows-1251").replace(" ", ""));
            if (edfData.length < 256 + 256 * leadsCount) {
                return null;
            }

            String header = new String(Arrays.copyOfRange(edfData, 0, 256 + 256 * leadsCount),
                "windows-1251");
            String subject = header.substring(8, 88);
            SimpleDateFormat simple = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            Date birthDate;
            Matcher m = null;
            try {
                // The date search, sex search and name rules from here on match those in the
                // PatientObject overload step for step.
                m = Pattern.compile("\\d{2}[-][A-Za-z]{3}[-]\\d{4}").matcher(subject);
                if (m.find()) {
                    birthDate = simple.parse(m.group(0));
                    subject = subject.replace(m.group(0), "");
                } else {
                    m = Pattern.compile("\\d{2}[.]\\d{2}[.]\\d{4}").matcher(subject);
                    if (m.find()) {
                        simple.applyPattern("dd.MM.yyyy");
                        birthDate = simple.parse(m.group(0));
                        subject = subject.replace(m.group(0), "");
                    } else {
                        m = Pattern.compile("\\d{2}[-]\\d{2}[-]\\d{4}").matcher(subject);
                        if (m.find()) {
                            simple.applyPattern("dd-MM-yyyy");
                            birthDate = simple.parse(m.group(0));
                            subject = subject.replace(m.group(0), "");
                        } else {
                            simple.applyPattern("yyyy");
                            m = Pattern.compile("\\d{4}").matcher(subject);
                            if (m.find()) {
                                birthDate = simple.parse(m.group(0));
                                subject = subject.replace(m.group(0), "");
                            } else {
                                birthDate = simple.parse("2001");
                                m = Pattern.compile("^").matcher(subject);
                                m.find();
                            }
                        }
                    }
                }
            } catch (ParseException p) {
                simple.applyPattern("yyyy");
                birthDate = simple.parse("2001");
            }
            int gender = 1;
            if (m.end(0) > 0) {
                Matcher date = m;
                m = Pattern.compile("[\\s-_][MFmf][\\s-_]").matcher(subject.substring(0, m.start(0)));
                if (m.find()) {
                    if (m.group(0).toUpperCase().contains("F")) {
                        gender = 0;
                        subject = subject.replace(m.group(0), "");
                    } else if (m.group(0).toUpperCase().contains("M")) {
                        subject = subject.replace(m.group(0), "");
                    }
                } else {
                    m = date;
                }
            }
            String firstName = " ";
            String lastName = " ";
            String patronymic = " ";
            if (!subject.substring(m.end(0)).replace(" ", "").equals("")) {
                Matcher patNameMatcher = Pattern.compile("[a-zA-ZА-Яа-я]+[-_\\s][a-zA-ZА-Яа-я]+[-_\\s][a-zA-ZА-Яа-я]+[-_\\s][a-zA-ZА-Яа-я]+")
                    .matcher(subject);
                if (patNameMatcher.find()) {
                    String splitRegex = "";
                    Matcher splitRegexMatcher =
                        Pattern.compile("[-_\\s]").matcher(patNameMatcher.group(0));
                    if (splitRegexMatcher.find()) {
                        splitRegex = splitRegexMatcher.group(0);
                    }
                    String[] patientInfo = patNameMatcher.group(0).split(splitRegex);
                    lastName = patientInfo[1];
                    firstName = patientInfo[2];
                    patronymic = patientInfo[3];
                } else {
                    patNameMatcher = Pattern.compile("[a-zA-ZА-Яа-я]+[-_\\s][a-zA-ZА-Яа-я]+[-_\\s][a-zA-ZА-Яа-я]+").matcher(subject);
                    if (patNameMatcher.find()) {
                        String splitRegex = "";
                        Matcher splitRegexMatcher =
                            Pattern.compile("[-_\\s]").matcher(patNameMatcher.group(0));
                        if (splitRegexMatcher.find()) {
                            splitRegex = splitRegexMatcher.group(0);
                        }
                        String[] patientInfo = patNameMatcher.group(0).split(splitRegex);
                        lastName = patientInfo[1];
                        firstName = patientInfo[2];
                    } else {
                        patNameMatcher = Pattern.compile("[a-zA-ZА-Яа-я]+[-_\\s][a-zA-ZА-Яа-я]+")
                            .matcher(subject);
                        if (patNameMatcher.find()) {
                            String splitRegex = "";
                            Matcher splitRegexMatcher =
                                Pattern.compile("[-_\\s]").matcher(patNameMatcher.group(0));
                            if (splitRegexMatcher.find()) {
                                splitRegex = splitRegexMatcher.group(0);
                            }
                            lastName = patNameMatcher.group(0).split(splitRegex)[1];
                        } else {
                            // Unknown takes the place of the file name as the last-name fallback,
                            // here and in the two later fallbacks below.
                            lastName = "Unknown";
                        }
                        firstName = " ";
                    }
                    patronymic = " ";
                }
            } else {
                Matcher splitRegexMatcher =
                    Pattern.compile("[-_\\s]").matcher(subject);
                if (splitRegexMatcher.find()) {
                    String splitRegex = splitRegexMatcher.group(0);
                    String[] patientInfo = subject.split(splitRegex);
                    if (patientInfo.length > 2) {
                        lastName = patientInfo[0];
                        firstName = patientInfo[1];
                        patronymic = patientInfo[2];
                    } else if (patientInfo.length > 1) {
                        lastName = patientInfo[0];
                        firstName = patientInfo[1];
                    } else if (patientInfo.length > 0) {
                        lastName = patientInfo[0];
                    } else {
                        lastName = "Unknown";
                    }
                }
            }
            if (lastName.replace(" ", "").equals("_") || lastName.replace(" ", "").equals("-") ||
                lastName.replace(" ", "").equals("")) {
                lastName = "Unknown";
            }
            if (firstName.replace(" ", "").equals("_") || firstName.replace(" ", "").equals("-") ||
                firstName.replace(" ", "").equals("")) {
                firstName = " ";
            }
            if (patronymic.replace(" ", "").equals("_") || patronymic.replace(" ", "").equals("-") ||
                patronymic.replace(" ", "").equals("")) {
                patronymic = " ";
            }
            edfStructure.setPatLastName(lastName);
            edfStructure.setPatPatronymic(patronymic);
            edfStructure.setPatFirstName(firstName);
            edfStructure.setPatBirthDate(birthDate);
            edfStructure.setPatGender(gender);
            simple = new SimpleDateFormat("dd.MM.yyHH.mm.ss");
            // The start time is parsed from the same 16 characters; an unparsable value throws,
            // and the method returns null.
            edfStructure.setEcgDateTime(simple.parse(header.substring(168, 184)));

            int recordSecLength;
            try {
                recordSecLength = Integer.parseInt(header.substring(244, 252).replace(" ", ""));
            } catch (NumberFormatException ex) {
                recordSecLength = (int) Double.parseDouble(header.substring(244, 252).replace(" ", ""));
            }
            int recordsCount = Integer.parseInt(header.substring(236, 244).replace(" ", ""));
            // This is the same size check as in the other overload, done before any sample byte is
            // read.
            if (!recordsFitData(edfData, header, leadsCount, recordsCount)) {
                return null;
            }
            byte[] edfEcgLeads = new byte[leadsCount];
            int edfAnnotationsCount = 0;
            List<int[]> ecgData = new ArrayList<>();
            double[] units = new double[leadsCount];
            double[] ratios = new double[leadsCount];
            int[] samplesCounts = new int[leadsCount];
            for (int i = 0; i < leadsCount; i++) {
                String leadName = header.substring(256 + i * 16, 256 + i * 16 + 16);
                if (!leadName.toUpperCase().contains("EDF ANNOTATIONS")) {
                    for (int j = 0; j < leads.length; j++) {
                        m = Pattern.compile(leads[j]).matcher(leadName.toUpperCase());
                        int l = 0;
                        while (m.find()) {
                            l++;
                            m.region(m.start()+1, leadName.length());
                        }
                        if (l == 1) {
                            edfEcgLeads[i] = (byte) j;
                        }
                    }
                } else {
                    edfEcgLeads[i] = -1;
                    edfAnnotationsCount++;
                }
                if (edfEcgLeads[i] == -1) {
                    units[i] = 0d;
                    ratios[i] = 0d;
                } else {
                    switch (header.substring(256 + leadsCount * 96 + i * 8,
                        256 + leadsCount * 96 + i * 8 + 8).replace(" ", "")) {
                        case "mcV":
                            units[i] = 1d;
                            break;
                        case "mV":
                            units[i] = 1000d;
                            break;
                        case "V":
                            units[i] = 1000000d;
                            break;
                    }
                    ratios[i] = (Double.parseDouble(header.substring(256 + leadsCount * 112 + i * 8,
                        256 + leadsCount * 112 + i * 8 + 8).replace(" ", "")) -
                        Double.parseDouble(header.substring(256 + leadsCount * 104 + i * 8,
                            256 + leadsCount * 104 + i * 8 + 8).replace(" ", ""))) /
                        (Double.parseDouble(header.substring(256 + leadsCount * 128 + i * 8,
                            256 + leadsCount * 128 + i * 8 + 8).replace(" ", "")) -
                            Double.parseDouble(header.substring(256 + leadsCount * 120 + i * 8,
                                256 + leadsCount * 120 + i * 8 + 8).replace(" ", "")));
                }
                samplesCounts[i] = Integer.parseInt(header.substring(
                    256 + leadsCount * 216 + i * 8,
                    256 + leadsCount * 216 + i * 8 + 8).replace(" ", ""));
            }

            byte[] ecgLeads = new byte[leadsCount - edfAnnotationsCount];
            for (int i = 0, l = 0; i < ecgLeads.length; i++, l++) {
                while (edfEcgLeads[l] == -1) {
                    l++;
                }
                ecgLeads[i] = edfEcgLeads[l];
            }

            int headerLength = 256 * (leadsCount + 1);
            int oneRecordSamplesCount = Arrays.stream(samplesCounts).sum() * 2;
            // Sample rows are assembled as in the other overload, so the same requirements on
            // signal order and equal sample counts hold.
            for (int r = 0; r < recordsCount; r++) {
                int offset = 0;
                for (int l = 0; l < leadsCount; l++) {
                    if (l != 0) {
                        offset += samplesCounts[l - 1] * 2;
                    }
                    if (edfEcgLeads[l] != -1) {
                        for (int s = 0; s < samplesCounts[l] * 2; s++) {
                            int[] data;
                            if (l == 0) {
                                data = new int[ecgLeads.length];
                            } else {
                                data = ecgData.get(r * samplesCounts[l] + s / 2);
                            }
                            ByteBuffer bb = ByteBuffer.allocate(2);
                            bb.order(ByteOrder.LITTLE_ENDIAN);
                            bb.put(edfData[headerLength + r * oneRecordSamplesCount +
                                offset + s]);
                            bb.put(edfData[headerLength + r * oneRecordSamplesCount +
                                offset + s + 1]);
                            data[l] = (int) Math.round(bb.getShort(0) * units[l] * ratios[l]);
                            bb.clear();
                            s++;
                            if (l == 0) {
                                ecgData.add(data);
                            }
                        }
                    }
                }
            }
            int ecgType = 0;
            int groupLeadsCount = 1;
            if (header.substring(88, 168).contains("G")) {
                List<String> groups = new ArrayList<>();
                for (int i = 1, end; ; i++) {
                    m = Pattern.compile("G" + i).matcher(header.substring(88, 168));
                    if (m.find()) {
                        end = m.end();
                    } else {
                        break;
                    }
                    String leadsNames =
                        header.substring(88 + end, 168).substring(0, header
                            .substring(88 + end, 168).indexOf(")") + 1);
                    StringBuilder groupLeads = new StringBuilder();
                    for (int j = 0; j < leads.length; j++) {
                        m = Pattern.compile(leads[j]).matcher(leadsNames.toUpperCase());
                        int l = 0;
                        while (m.find()) {
                            l++;
                            m.region(m.start()+1, leadsNames.length());
                        }
                        if (l == 1) {
                            groupLeads.append(j);
                        }
                    }
                    groups.add(groupLeads.toString());
                }
                ecgType = ECGType.group;
                groupLeadsCount = groups.size();
            }
            edfStructure.setEcgType(ecgType);
            edfStructure.setEcgLeadsCount(ecgLeads.length);
            edfStructure.setEcgGroupLeadsCount(groupLeadsCount);
            // The length and the frequency set next are the same figures the other overload passes
            // to ECGObject.
            edfStructure.setEcgSecLen(recordSecLength * recordsCount);
            edfStructure.setEcgFrequency(ecgData.size() / recordsCount / recordSecLength);
            edfStructure.setEcgLeads(ecgLeads);
            edfStructure.setEcgData(ecgData);
            // The flag is true above 500 samples per second, the same threshold that sets apm type
            // 1 in the other overload.
            edfStructure.setEcgApm(edfStructure.getEcgFrequency() > 500);
            return edfStructure;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Sums the bytes of one record over all signals from their samples-per-record entries, then
     * checks that recordsCount records fit in the bytes after the header. With 12 signals of 500
     * samples, a record is 12000 bytes, so 120000 bytes after the header allow up to 10 records. A
     * non-numeric entry throws to the caller, whose catch returns null.
     */
    private static boolean recordsFitData(byte[] edfData, String header, int leadsCount, int recordsCount) {
        long recordLength = 0;
        for (int i = 0; i < leadsCount; i++) {
            int samplesCount = Integer.parseInt(header.substring(
                256 + leadsCount * 216 + i * 8,
                256 + leadsCount * 216 + i * 8 + 8).replace(" ", ""));
            // A negative count is rejected before the reading loops use it as a bound.
            if (samplesCount < 0) {
                return false;
            }
            // Long arithmetic keeps large declared counts from overflowing int while they are
            // summed and compared.
            recordLength += samplesCount * 2L;
        }
        long available = (long) edfData.length - 256L * (leadsCount + 1);
        // A record count of 0 or less, or a zero record length, passes because the reading loops
        // then read no sample bytes.
        return recordsCount <= 0 || recordLength == 0 || recordsCount <= available / recordLength;
    }

    /**
     * Uses the same header layout and record writing as the other exportEDF, with every value read
     * from the study at studyIndex and its main ECG; studyIndex must be a valid index into the
     * study list.
     */
    @Override
    public byte[] exportEDF(PatientObject patientObject, int studyIndex) {
        // This table adds nine names after the twelve standard leads, so codes 12 to 20 can be
        // labelled. The importers' table stops at V6, and on import those labels end up with code
        // 0.
        String[] leads = new String[]{"I", "II", "III", "AVR", "AVL", "AVF",
            "V1", "V2", "V3", "V4", "V5", "V6", "CS2", "SM5", "IS", "D", "A", "J", "V7", "V8", "V9"};

        // leadsCount comes from the ECG's lead count, while the label list is sized by its lead
        // codes, so the codes must cover at least leadsCount signals.
        int leadsCount = patientObject.getStudy().get(studyIndex).getMainECG().getLeadsCount();
        String[] leadsNames = new String[patientObject.getStudy().get(studyIndex).getMainECG().getLeads().length];
        for (int i = 0; i < leadsNames.length; i++) {
            leadsNames[i] = leads[patientObject.getStudy().get(studyIndex).getMainECG().getLeads()[i]];
        }
        // evaluate datarecords count (up to 61440 bytes per datarecord)
        int recordsCount = (int) (Math.max(leadsCount
            * patientObject.getStudy().get(studyIndex).getMainECG().getEcgData().size() * 2 / 61440f, 1));
        // create rootHeader and fill it with spaces
        byte[] header = new byte[256 + 256 * leadsCount];
        Arrays.fill(header, " ".getBytes()[0]);
        // write data to rootHeader
        try {
            // EDF version
            header[0] = "0".getBytes("windows-1251")[0];
            // patient ID
            String tmpStr;
            // As in the other overload, the field starts with the study id or X, followed by sex,
            // birth date and code.
            if (patientObject.getStudy().get(studyIndex).getId() != null) {
                tmpStr = String.valueOf(patientObject.getStudy().get(studyIndex).getId());
            } else {
                tmpStr = "X";
            }
            if (patientObject.getGender() == 1) { // male
                tmpStr += " M";
            } else { // female
                tmpStr += " F";
            }
            SimpleDateFormat simple = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            tmpStr += " " + simple.format(patientObject.getBirthDate());
            // Unlike the loose-value overload, the patient code is always appended, with the same
            // 8-character zero padding.
            tmpStr += " " + "pat00000".substring(0, (8 - String.valueOf(patientObject.getId()).length())) + patientObject.getId();
            byte[] tmpBytes = tmpStr.getBytes("windows-1251");
            System.arraycopy(tmpBytes, 0, header, 8, tmpBytes.length);
            // start date and time, followed by header length
            simple = new SimpleDateFormat("dd.MM.yyHH.mm.ss");
            // The start date and time come from the study's input date, with the header length
            // appended at 184.
            tmpBytes = (simple.format(patientObject.getStudy().get(studyIndex).getInputDateTime())
                + header.length).getBytes("windows-1251");
            System.arraycopy(tmpBytes, 0, header, 168, tmpBytes.length);
            // number of datarecords
            if (patientObject.getStudy().get(studyIndex).getMainECG().getLengthSeconds() > 0
                && recordsCount > patientObject.getStudy().get(studyIndex).getMainECG().getLengthSeconds()) {
                recordsCount = (int) patientObject.getStudy().get(studyIndex).getMainECG().getLengthSeconds();
            }
            while (patientObject.getStudy().get(studyIndex).getMainECG().getLengthSeconds() % recordsCount > 0) {
                recordsCount++;
            }
            // Same rule as the other exportEDF: the record count has been capped at and raised
            // until it divides the ECG length in seconds.
            tmpBytes = String.valueOf(recordsCount).getBytes("windows-1251");
            System.arraycopy(tmpBytes, 0, header, 236, tmpBytes.length);
            // duration of datarecords, in seconds
            tmpBytes = String.valueOf(patientObject.getStudy().get(studyIndex).getMainECG()
                .getLengthSeconds() / recordsCount).getBytes("windows-1251");
            System.arraycopy(tmpBytes, 0, header, 244, tmpBytes.length);
            // number of signals
            tmpBytes = String.valueOf(leadsCount).getBytes("windows-1251");
            System.arraycopy(tmpBytes, 0, header, 252, tmpBytes.length);
            // leads groups types
            if (patientObject.getStudy().get(studyIndex).getMainECG()
                .getEcgType() == ECGType.group) {
                // The group text is chosen from the main ECG's group count, with the same two
                // layouts, and a bare G for any other count.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("G ");
                if (patientObject.getStudy().get(studyIndex).getMainECG()
                    .getGroupLeadsCount() == 2) {
                    stringBuilder.append("G1(I,II,III,V1,V2,V3)")
                        .append(" ")
                        .append("G2(R,L,F,V4,V5,V6)");
                } else if (patientObject.getStudy().get(studyIndex).getMainECG()
                    .getGroupLeadsCount() == 3) {
                    stringBuilder.append("G1(I,II,V1,V2)")
                        .append(" ")
                        .append("G2(III,R,V3,V4)")
                        .append(" ")
                        .append("G3(L,F,V5,V6)");
                }
                tmpBytes = stringBuilder.toString().getBytes("windows-1251");
                System.arraycopy(tmpBytes, 0, header, 88, tmpBytes.length);
            }

            // The per-signal block layout and the 1 µV scale are the same as in the loose-value
            // overload.
            for (int i = 0; i < leadsCount; i++) {
                // leads names
                tmpBytes = ("ECG " + leadsNames[i] + "-Ref").getBytes("windows-1251");
                for (int l = 0; l < tmpBytes.length; l++) {
                    header[256 + i * 16 + l] = tmpBytes[l];
                }
                // physical dimension
                tmpBytes = "mV".getBytes("windows-1251");
                for (int l = 0; l < tmpBytes.length; l++) {
                    header[256 + leadsCount * 96 + i * 8 + l] = tmpBytes[l];
                }
                // Values in physical units
                tmpBytes = "-12.0".getBytes("windows-1251");
                for (int l = 0; l < tmpBytes.length; l++) {
                    header[256 + leadsCount * 104 + i * 8 + l] = tmpBytes[l];
                }
                // Values in physical units
                tmpBytes = "12.0".getBytes("windows-1251");
                for (int l = 0; l < tmpBytes.length; l++) {
                    header[256 + leadsCount * 112 + i * 8 + l] = tmpBytes[l];
                }
                // Values in ADC units
                tmpBytes = "-12000".getBytes("windows-1251");
                for (int l = 0; l < tmpBytes.length; l++) {
                    header[256 + leadsCount * 120 + i * 8 + l] = tmpBytes[l];
                }
                // Values in ADC units
                tmpBytes = "12000".getBytes("windows-1251");
                for (int l = 0; l < tmpBytes.length; l++) {
                    header[256 + leadsCount * 128 + i * 8 + l] = tmpBytes[l];
                }
                // prefiltering
                tmpBytes = "NF:off".getBytes("windows-1251");
                for (int l = 0; l < tmpBytes.length; l++) {
                    header[256 + leadsCount * 136 + i * 80 + l] = tmpBytes[l];
                }
                // ADC values count in a datarecord
                tmpBytes = String.valueOf(patientObject.getStudy().get(studyIndex).getMainECG()
                    .getEcgData().size() / recordsCount).getBytes("windows-1251");
                // The samples-per-record value is the row count divided by recordsCount, the same
                // for each lead.
                for (int l = 0; l < tmpBytes.length; l++) {
                    header[256 + leadsCount * 216 + i * 8 + l] = tmpBytes[l];
                }
            }
        } catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage(), e);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            bos.write(header);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
        // write data records
        for (int r = 0; r < recordsCount; r++) {
            for (int l = 0; l < leadsCount; l++) {
                // The row range per record is recomputed for each lead from the same list; rows
                // past recordsCount × size are not written.
                int size = patientObject.getStudy().get(studyIndex).getMainECG()
                    .getEcgData().size() / recordsCount;
                for (int i = size * r; i < size * (r+1); i++) {
                    ByteBuffer bb = ByteBuffer.allocate(2);
                    bb.putShort((short) patientObject.getStudy().get(studyIndex).getMainECG()
                        .getEcgData().get(i)[l]);
                    // The low byte is written first, matching the little-endian reads in
                    // importEDF.
                    bos.write(bb.get(1));
                    bos.write(bb.get(0));
                }
            }
        }
        return bos.toByteArray();
    }
}
