/*
 * Decodes recorded ECG samples into a patient's twelve lead rows and renders them as paged SVG
 * report images with a millimetre grid, lead names, heart-rate/RR labels and a calibration pulse.
 * Data enters through initECG (a packed binary record) or initECGPlusEDF (an EDF header plus
 * sample lists), which fill Pacient.FECG.data and Pacient.t_without_filter; setECGParams or
 * setJSONParams then set the start sample, the filter flag and the beat positions. Prepare
 * allocates the column lead lists and resets defaults, including reportPrintFiltered and
 * reportShowCSS_RR, so it has to run before those setters and before buildReport. buildReport
 * optionally filters the signal, picks lead masks for the report mode and calls AddECG2Image,
 * which makes one page per MakeSVG call; MakeSVG sizes rows with CalcECGHeight and draws the grid
 * with DrawGrid. The pixel scales dpmmX/dpmmY and ecg_xk/ecg_yk are fields that MakeSVG sets and
 * both helpers read.
 */
package com.lanvetro.esnprinter.ECGPrinter;

import com.lanvetro.esnprinter.ECGPrinter.data.ECG;
import com.lanvetro.esnprinter.ECGPrinter.data.EDFFormatHeader;
import com.lanvetro.esnprinter.ECGPrinter.data.EDFJSONObject;
import com.lanvetro.esnprinter.ECGPrinter.data.OleDate;
import com.lanvetro.esnprinter.ECGPrinter.data.PacientInfo;
import com.lanvetro.esnprinter.ECGPrinter.data.QRSObj;
import com.lanvetro.esnprinter.ecgFilterer.ECGFilterer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * @brief server-side ECG report builder class
 */
public class ECGReportBuilder {
    
    /**
     * Lead labels indexed by zero-based lead number, so lead 1 is "I", lead 2 is "II" and lead 12
     * is "V6"; data row n-1 holds the lead labelled at index n-1. Entries past index 11 are
     * reached only through the offset label indexes in MakeSVG mode 2, and initECGPlusEDF uses
     * indexOf on this list, which yields -1 for a label that is not here.
     */
    private static final List<String> CONST_LEAD_NAMES = Arrays.asList(
        "I", "II", "III", "AVR", "AVL", "AVF", "V1", "V2", "V3", "V4", "V5", "V6", 
        "CS2", "SM5", "IS", "D", "A", "J", "V7", "V8", "V9");
    
    
    /**
     * Font families in preference order; the constructor walks this list until a Font can be
     * built.
     */
    private static final String[] FONT_NAMES = { 
                                                 "Open Sans", 
                                                 "SansSerif" 
                                               };
    /**
     * Name of the family that produced localFont; MakeSVG rebuilds localFont from this name in
     * bold or plain at sizes 8, 10 and 12.
     */
    private String localFontName;
    /**
     * Replaced many times inside MakeSVG, so its style and size after a call depend on the last
     * branch taken there; the next MakeSVG call measures its first text with whatever font was
     * left.
     */
    private Font localFont;

    public ECGReportBuilder()
    {
        // 144 dots per inch, so MakeSVG later works with 144 / 25.4 ≈ 5.67 pixels per millimetre
        // on both axes.
        imgResolution = 144;
        // With GrRight true, MakeSVG, AddECG2Image and CheckHeight split leads into groups 1-6 and
        // 7-12; false gives 1, 2, 3, 7, 8, 9 and 4, 5, 6, 10, 11, 12.
        GrRight = true;

        int fontIter = 0;
        // The loop advances only through the catch block, so it stops at the first family whose
        // Font construction succeeds; if every attempt throws, localFont stays null and fontIter
        // ends at FONT_NAMES.length.
        while (localFont == null && fontIter < FONT_NAMES.length)
            try{
                localFontName = FONT_NAMES[fontIter];
                localFont = new Font(localFontName, Font.PLAIN, 12);
            }
            catch(Exception e){
                // font not found
                localFont = null;
                ++fontIter;
            }
    }

    /**
     * @brief clear the report templates 
     */
    public void ClearRepList()
    {
        // Only empties the template name list; patient data, masks and offsets are untouched.
        repFileNameList.clear();
    }

    /**
     * @brief initializes the report with ECG signal data
     * @param Measurement ECG signal data
     */
    public void initECG(byte[] Measurement) throws IOException{

        // Groups is set to 1 and not changed before the layout branches below, so this call always
        // takes the Groups == 1 path.
        Groups = 1;

        String[] ChannelSamples_ChannelNames;
        short[][] ChannelSamples;
        int ChannelSamples_ChannelsCount, i1;
        // Record layout read here: a 2-byte little-endian channel count; per channel a 1-byte name
        // length, the name, two 4-byte little-endian integers and one more byte; then 16-bit
        // little-endian samples interleaved channel by channel. Idx counts header bytes so the
        // size of the sample area can be derived.
        try (ByteArrayInputStream bin = new ByteArrayInputStream(Measurement)) {
            try (DataInputStream din = new DataInputStream(bin)) {
                int Idx = 0;
                // BA is reallocated for each field so its length always equals the field being
                // read.
                byte[] BA = new byte[2];
                din.read(BA);
                Idx += BA.length;
                ChannelSamples_ChannelsCount = DataConverter.ConvertLEByteArrayToInt16(BA, 0);
                // A count of zero or less is rejected before it is used as an array size and as a
                // divisor in the sample-count formula below.
                if (ChannelSamples_ChannelsCount <= 0)
                    throw new IOException("Invalid channel count: " + ChannelSamples_ChannelsCount);
                ChannelSamples_ChannelNames = new String[ChannelSamples_ChannelsCount];

                for (int I1 = 0; I1 < ChannelSamples_ChannelsCount; I1++) {
                    // Name lengths run from 0 to 255 because the byte is read unsigned.
                    int NameCounter = din.readUnsignedByte();
                    Idx++;
                    BA = new byte[NameCounter];
                    din.read(BA);
                    Idx += BA.length;
                    // Channel names are decoded as windows-1251 and later compared with lead
                    // labels such as "I", "II", "V2" and "V5" in the one-channel case.
                    ChannelSamples_ChannelNames[I1] = new String(BA, "windows-1251");
                    BA = new byte[Integer.BYTES];
                    din.read(BA);
                    Idx += BA.length;
                    // Both 4-byte values are converted and the results dropped; reading them still
                    // moves the stream past the field so the next channel header starts at the
                    // right byte.
                    DataConverter.ConvertLEByteArrayToInt32(BA, 0);
                    BA = new byte[Integer.BYTES];
                    din.read(BA);
                    Idx += BA.length;
                    DataConverter.ConvertLEByteArrayToInt32(BA, 0);
                    // Trailing byte of each channel header, consumed only to keep the stream
                    // aligned.
                    din.readByte();
                    Idx += Byte.BYTES;
                }
                
                // Example: two channels named "I" and "II" use 2 + (1+1+4+4+1) + (1+2+4+4+1) = 25
                // header bytes.
                if (Idx > Measurement.length)
                    throw new IOException("Measurement header exceeds data length");
                // Whole frames only: with 2 channels and a 4025-byte record, (4025 − 25) / 2 / 2 =
                // 1000 samples per channel; an odd trailing byte or a partial frame is dropped by
                // the integer divisions.
                int ChannelSamples_Size = ((Measurement.length - Idx) / Short.BYTES) / ChannelSamples_ChannelsCount;
                // Length in whole seconds from the frequency already stored on Pacient: 1000
                // samples at 500 Hz give 2, and 1250 samples also give 2. A frequency of zero
                // makes this division throw ArithmeticException.
                Pacient.LenghtECGSec = (ChannelSamples_Size / (Pacient.frequency * Groups)); 
                ChannelSamples = new short[ChannelSamples_ChannelsCount][ChannelSamples_Size];

                // Frames are stored sample-major: all channels for sample 0, then all channels for
                // sample 1, and so on.
                for (int Sample = 0; Sample < ChannelSamples_Size; Sample++) {
                    for (int Channel = 0; Channel < ChannelSamples_ChannelsCount; Channel++) {
                        short V = din.readShort();
                        // readShort reads big-endian, so reversing the bytes recovers the
                        // little-endian value: bytes 0x10 0x00 read as 0x1000 and become 0x0010,
                        // that is 16.
                        ChannelSamples[Channel][Sample] = Short.reverseBytes(V);
                    }
                }
            }
        }
        // Default lead numbering 1..12 in Ot1, whatever the channel count.
        for (i1 = 0; i1 <= 11; i1++)
            Pacient.FOtved.getOt1()[i1] = (short)(i1 + 1);

        // Strok1, the lead count the rest of the class branches on, is set to 12 for every record
        // read here.
        Pacient.FOtved.setStrok1(12);
        Pacient.InputDate = new OleDate();
        Pacient.FIO = "";
        if (Groups == 1)
        {
            // Twelve rows are always allocated, one per CONST_LEAD_NAMES entry I..V6; rows that no
            // branch below fills stay all zero, and a channel count other than 1, 2, 3, 8 or 12
            // leaves every row zero.
            Pacient.FECG.data = new short[12][ChannelSamples[0].length];
            Pacient.t_without_filter = new short[12][ChannelSamples[0].length];
            if (ChannelSamples_ChannelsCount == 2)
            {
                for (i1 = 0; i1 <= 1; i1++)
                    for (int j = 0; j <= ChannelSamples[i1].length - 1; j++)
                    {
                        Pacient.FECG.data[i1][j] = ChannelSamples[i1][j];
                        Pacient.t_without_filter[i1][j] = ChannelSamples[i1][j];
                    }
                for (int j = 0; j <= ChannelSamples[0].length - 1; j++)
                {
                    short i = Pacient.FECG.data[0][j];
                    short ii = Pacient.FECG.data[1][j];
                    // Example: I = 100, II = 300 gives III = 200, aVR = −200, aVL = 100 − 150 =
                    // −50 and aVF = 300 − 50 = 250. Halving is integer division truncating toward
                    // zero, and results are cast to short, so values outside −32768..32767 wrap.
                    Pacient.FECG.data[2][j] = (short)(ii - i);
                    Pacient.FECG.data[3][j] = (short)(-(ii + i) / 2);
                    Pacient.FECG.data[4][j] = (short)(i - (ii / 2));
                    Pacient.FECG.data[5][j] = (short)(ii - (i / 2));
                    // The unfiltered copy gets the derived rows too, so MakeSVG can reload all six
                    // limb leads from it.
                    Pacient.t_without_filter[2][j] = Pacient.FECG.data[2][j];
                    Pacient.t_without_filter[3][j] = Pacient.FECG.data[3][j];
                    Pacient.t_without_filter[4][j] = Pacient.FECG.data[4][j];
                    Pacient.t_without_filter[5][j] = Pacient.FECG.data[5][j];
                }
            }
            // Three channels are placed at the aVL, V2 and V5 rows (4, 7, 10) and then rescaled;
            // row 5 (aVF) is built from the first and third channel.
            if (ChannelSamples_ChannelsCount == 3)
            {
                int[] Mask3 = new int[3];
                Mask3[0] = 4;
                Mask3[1] = 7;
                Mask3[2] = 10;
                for (i1 = 0; i1 <= 2; i1++)
                    for (int j = 0; j <= ChannelSamples[i1].length - 1; j++)
                    {
                        Pacient.FECG.data[Mask3[i1]][j] = ChannelSamples[i1][j];
                        Pacient.t_without_filter[Mask3[i1]][j] = ChannelSamples[i1][j];
                    }
                for (int j = 0; j <= ChannelSamples[0].length - 1; j++)
                {
                    short C1 = Pacient.FECG.data[4][j];
                    short C2 = Pacient.FECG.data[7][j];
                    short C3 = Pacient.FECG.data[10][j];
                    // Example: C1 = 100, C3 = 80 gives row 4 = 125 − 15 = 110, row 5 = 60 − 125 =
                    // −65 and row 10 = 60. The raw values are saved in C1..C3 first because rows
                    // 4, 7 and 10 are overwritten in place.
                    Pacient.FECG.data[4][j] = (short)(1.25 * C1 - 0.1875 * C3);
                    Pacient.FECG.data[5][j] = (short)(0.75 * C3 - 1.25 * C1);
                    Pacient.FECG.data[7][j] = (short)(1.35 * C2);
                    Pacient.FECG.data[10][j] = (short)(0.75 * C3);
                    Pacient.t_without_filter[4][j] = Pacient.FECG.data[4][j];
                    Pacient.t_without_filter[5][j] = Pacient.FECG.data[5][j];
                    Pacient.t_without_filter[7][j] = Pacient.FECG.data[7][j];
                    Pacient.t_without_filter[10][j] = Pacient.FECG.data[10][j];
                }
            }
            // One channel goes to the row matching its name: "I" → 0, "II" → 1, "V2" → 7, "V5" →
            // 10, and any other name falls back to row 0. Ot[0] stores the 1-based lead number,
            // for example 8 for "V2".
            if (ChannelSamples_ChannelsCount == 1)
            {
                int dOt = 0;
                if (ChannelSamples_ChannelNames[0].equals("I"))
                    dOt = 0;
                if (ChannelSamples_ChannelNames[0].equals("II"))
                    dOt = 1;
                if (ChannelSamples_ChannelNames[0].equals("V2"))
                    dOt = 7;
                if (ChannelSamples_ChannelNames[0].equals("V5"))
                    dOt = 10;
                Pacient.FOtved.setOt(0, dOt + 1);
                for (int j = 0; j <= ChannelSamples[0].length - 1; j++)
                {
                    // V5 is scaled by 0.85 and truncated to short; any other single channel is
                    // copied as it is.
                    if (dOt ==  10)
                        Pacient.FECG.data[dOt][j] = (short)(0.85 * ChannelSamples[0][j]);
                    else
                        Pacient.FECG.data[dOt][j] = ChannelSamples[0][j];
                    Pacient.t_without_filter[dOt][j] = Pacient.FECG.data[dOt][j];
                }
            }
            // Eight channels are read as I, II and six chest leads; the first two go to rows 0 and
            // 1, the rest (i1 = 2..7) to rows 6..11 by adding 4.
            if (ChannelSamples_ChannelsCount == 8)
            {
                for (i1 = 0; i1 <= 7; i1++)
                    for (int j = 0; j <= ChannelSamples[i1].length - 1; j++)
                        if (i1 != 0 && i1 != 1)
                        {
                            Pacient.FECG.data[i1 + 4][j] = ChannelSamples[i1][j];
                            Pacient.t_without_filter[i1 + 4][j] = ChannelSamples[i1][j];
                        }
                        else
                        {
                            Pacient.FECG.data[i1][j] = ChannelSamples[i1][j];
                            Pacient.t_without_filter[i1][j] = Pacient.FECG.data[i1][j];
                        }
                for (int j = 0; j <= ChannelSamples[0].length - 1; j++)
                {
                    short i = Pacient.FECG.data[0][j];
                    short ii = Pacient.FECG.data[1][j];
                    // Limb leads are derived as in the two-channel case before the chest rows are
                    // corrected.
                    Pacient.FECG.data[2][j] = (short)(ii - i);
                    Pacient.FECG.data[3][j] = (short)(-(ii + i) / 2);
                    Pacient.FECG.data[4][j] = (short)(i - (ii / 2));
                    Pacient.FECG.data[5][j] = (short)(ii - (i / 2));
                    // Each chest row is reduced by (I + II) / 3: I = 90, II = 120 gives dt1 = 70,
                    // so a chest sample of 500 becomes 430.
                    short dt1 = (short)((i + ii) / 3);
                    Pacient.FECG.data[6][j] = (short)(Pacient.FECG.data[6][j] - dt1);
                    Pacient.FECG.data[7][j] = (short)(Pacient.FECG.data[7][j] - dt1);
                    Pacient.FECG.data[8][j] = (short)(Pacient.FECG.data[8][j] - dt1);
                    Pacient.FECG.data[9][j] = (short)(Pacient.FECG.data[9][j] - dt1);
                    Pacient.FECG.data[10][j] = (short)(Pacient.FECG.data[10][j] - dt1);
                    Pacient.FECG.data[11][j] = (short)(Pacient.FECG.data[11][j] - dt1);
                    // Rows 0 and 1 were already copied during placement, so only rows 2..11 are
                    // refreshed in the unfiltered copy.
                    for (int k = 2; k <= 11; k++)
                        Pacient.t_without_filter[k][j] = Pacient.FECG.data[k][j];
                }
            }
            // Twelve channels map one to one onto rows 0..11 with no derivation.
            if (ChannelSamples_ChannelsCount == 12)
            {
                for (i1 = 0; i1 < 12; i1++)
                    for (int j = 0; j < ChannelSamples[i1].length; j++)
                    {
                        Pacient.FECG.data[i1][j] = ChannelSamples[i1][j];
                        Pacient.t_without_filter[i1][j] = Pacient.FECG.data[i1][j];
                    }
            }
        }
        // Four channels each carry three consecutive segments of cnt samples; the segment number j
        // / cnt and the channel pick the row, and j % cnt the position. Example: cnt = 1000,
        // channel 0, j = 1500 → segment 1 → row 2, index 500.
        if (Groups == 3)
        {
            Pacient.FECG.data = new short[12][ChannelSamples[0].length / 3];
            Pacient.t_without_filter = new short[12][ChannelSamples[0].length / 3];
            int cnt = (ChannelSamples[0].length / 3);
            int ind, ot;
            for (i1 = 0; i1 <= 3; i1++)
            {
                for (int j = 0; j <= ChannelSamples[i1].length - 1; j++)
                {
                    ot = 0;
                    if (i1 == 0 )
                    {
                        int podgr = j / cnt;
                        if (podgr == 0) ot = 0;
                        if (podgr == 1) ot = 2;
                        if (podgr == 2) ot = 4;
                    }
                    if (i1 == 1)
                    {
                        int podgr = j / cnt;
                        if (podgr == 0) ot = 1;
                        if (podgr == 1) ot = 3;
                        if (podgr == 2) ot = 5;
                    }
                    if (i1 == 2)
                    {
                        int podgr = j / cnt;
                        if (podgr == 0) ot = 6;
                        if (podgr == 1) ot = 8;
                        if (podgr == 2) ot = 10;
                    }
                    if (i1 == 3)
                    {
                        int podgr = j / cnt;
                        if (podgr == 0) ot = 7;
                        if (podgr == 1) ot = 9;
                        if (podgr == 2) ot = 11;
                    }
                    ind = j % cnt;
                    Pacient.FECG.data[ot][ind] = ChannelSamples[i1][j];
                }
            }
            short dt1;
            // Per segment, the chest pair is corrected with (first + second) / 3 of that segment's
            // limb pair; the second and third passes then turn their limb pair into III/aVR and
            // aVL/aVF, after the correction has read the raw values.
            for (int j = 0; j < cnt - 1; j++)
                {
                    dt1 = (short)((Pacient.FECG.data[0][j] + Pacient.FECG.data[1][j]) / 3);
                    Pacient.FECG.data[6][j] = (short)(Pacient.FECG.data[6][j] - dt1);
                    Pacient.FECG.data[7][j] = (short)(Pacient.FECG.data[7][j] - dt1);
                };        // first group
            for (int j = 0; j < cnt - 1; j++)
                {
                    dt1 = (short)((Pacient.FECG.data[2][j] + Pacient.FECG.data[3][j]) / 3);
                    Pacient.FECG.data[8][j] = (short)(Pacient.FECG.data[8][j] - dt1);
                    Pacient.FECG.data[9][j] = (short)(Pacient.FECG.data[9][j] - dt1);
                    short i = Pacient.FECG.data[2][j];
                    short ii = Pacient.FECG.data[3][j];
                    Pacient.FECG.data[2][j] = (short)(ii - i);
                    Pacient.FECG.data[3][j] = (short)(-(ii + i) / 2);
                };        // second group
            for (int j = 0; j < cnt - 1; j++)
                {
                    dt1 = (short)((Pacient.FECG.data[4][j] + Pacient.FECG.data[5][j]) / 3);
                    Pacient.FECG.data[10][j] = (short)(Pacient.FECG.data[10][j] - dt1);
                    Pacient.FECG.data[11][j] = (short)(Pacient.FECG.data[11][j] - dt1);
                    short i = Pacient.FECG.data[4][j];
                    short ii = Pacient.FECG.data[5][j];
                    Pacient.FECG.data[4][j] = (short)(i - (ii / 2));
                    Pacient.FECG.data[5][j] = (short)(ii - (i / 2));
                };        // third group
            // The unfiltered copy is filled only after all three passes, so it holds the derived
            // rows.
            for (i1 = 0; i1 <= 11; i1++)
               for (int j = 0; j <= cnt - 1; j++)
                   Pacient.t_without_filter[i1][j] = Pacient.FECG.data[i1][j];
        }
    }
    
    /**
     * Fills the same patient fields as initECG from an already parsed EDF header and per-channel
     * sample lists, keeping the file's channel order in rows 0..N−1 instead of placing channels by
     * lead.
     */
    public void initECGPlusEDF(EDFFormatHeader edfHeader, List<List<Integer>> ecgData) throws IOException{
        
        // As in initECG, Groups is 1 when the layout branches run.
        Groups = 1;

        String[] ChannelSamples_ChannelNames;
        short[][] ChannelSamples;
        int ChannelSamples_ChannelsCount, I1, i1;
        boolean[] ChannelSamples_Enabled;
        
        ChannelSamples_ChannelsCount = edfHeader.getNumOfSignals();
        ChannelSamples_Enabled = new boolean[ChannelSamples_ChannelsCount];
        ChannelSamples_ChannelNames = new String[ChannelSamples_ChannelsCount];

        for (I1 = 0; I1 < ChannelSamples_ChannelsCount; I1++) {
            ChannelSamples_ChannelNames[I1] = edfHeader.getSignalLabels().get(I1);
        }

        // Samples per channel are the header's samples-per-record × record count, limited by the
        // length of channel 0's list: 500 × 10 = 5000 declared with 4800 present gives 4800. Every
        // other channel list must hold at least this many values.
        int ChannelSamples_Size = Math.min(edfHeader.getSignalSamples().get(0) * edfHeader.getNumOfRecs(), ecgData.get(0).size());
        // Seconds from whole records only: with 1-second records and 500 samples per record, 4800
        // samples give 1 × (4800 / 500) = 9.
        Pacient.LenghtECGSec = edfHeader.getDataRecLengthSec() * (ChannelSamples_Size / edfHeader.getSignalSamples().get(0));
        // Channel 0's digital and physical maxima are used for every channel; MakeSVG turns their
        // ratio into the vertical scale and the calibration pulse height.
        Pacient.digitMax = edfHeader.getSignalDigMax().get(0);
        Pacient.valueMax = edfHeader.getSignalPhMax().get(0);
        // Samples per record over record length: 500 samples in 1-second records give 500 Hz.
        Pacient.frequency = edfHeader.getSignalSamples().get(0) / edfHeader.getDataRecLengthSec();
        ChannelSamples = new short[ChannelSamples_ChannelsCount][ChannelSamples_Size];

        for (int Sample = 0; Sample < ChannelSamples_Size; Sample++) {
            for (int Channel = 0; Channel < ChannelSamples_ChannelsCount; Channel++) {
                // shortValue keeps the low 16 bits, so a value such as 40000 wraps to −25536.
                short V = ecgData.get(Channel).get(Sample).shortValue();
                ChannelSamples[Channel][Sample] = V;
            }
        }

        // Leads are numbered 1..N in file order, regardless of their labels.
        for (i1 = 0; i1 < ChannelSamples_ChannelsCount; i1++) {
            Pacient.FOtved.setOt(i1, i1 + 1);
        }

        // Strok1 becomes the signal count, which later selects one or two columns and the extra
        // pages.
        Pacient.FOtved.setStrok1(ChannelSamples_ChannelsCount);
        Pacient.InputDate = new OleDate();
        // The recording start time from the header becomes the report date printed in the header
        // line.
        Pacient.InputDate.SetDateTime(edfHeader.getStartRecTime());
        Pacient.FIO = "";

        if (Groups == 1) {
            // Twelve rows are allocated, so a file with more than 12 signals throws at data[i] for
            // i = 12.
            Pacient.FECG.data = new short[12][ChannelSamples[0].length];
            Pacient.t_without_filter = new short[12][ChannelSamples[0].length];
            Pacient.FECG.numotv = new short[ChannelSamples_ChannelsCount];
            for (int i = 0; i < ChannelSamples_ChannelsCount; i++) {
                for (int j = 0; j < ChannelSamples[i].length; j++) {
                    Pacient.FECG.data[i][j] = ChannelSamples[i][j];
                    Pacient.t_without_filter[i][j] = Pacient.FECG.data[i][j];
                }
                // numotv holds the label's position in CONST_LEAD_NAMES, for example 1 for "II"; a
                // label not in that list gives −1.
                Pacient.FECG.numotv[i] = (short) CONST_LEAD_NAMES.indexOf(ChannelSamples_ChannelNames[i]);
            }
        }

        // Same three-segment unpacking and per-segment correction as in initECG.
        if (Groups == 3) {
            Pacient.FECG.data = new short[12][ChannelSamples[0].length / 3];
            Pacient.t_without_filter = new short[12][ChannelSamples[0].length / 3];
            int cnt = (ChannelSamples[0].length / 3);
            int ind, ot;
            for (i1 = 0; i1 <= 3; i1++) {
                for (int j = 0; j <= ChannelSamples[i1].length - 1; j++) {
                    ot = 0;
                    if (i1 == 0) {
                        int podgr = j / cnt;
                        if (podgr == 0) {
                            ot = 0;
                        }
                        if (podgr == 1) {
                            ot = 2;
                        }
                        if (podgr == 2) {
                            ot = 4;
                        }
                    }
                    if (i1 == 1) {
                        int podgr = j / cnt;
                        if (podgr == 0) {
                            ot = 1;
                        }
                        if (podgr == 1) {
                            ot = 3;
                        }
                        if (podgr == 2) {
                            ot = 5;
                        }
                    }
                    if (i1 == 2) {
                        int podgr = j / cnt;
                        if (podgr == 0) {
                            ot = 6;
                        }
                        if (podgr == 1) {
                            ot = 8;
                        }
                        if (podgr == 2) {
                            ot = 10;
                        }
                    }
                    if (i1 == 3) {
                        int podgr = j / cnt;
                        if (podgr == 0) {
                            ot = 7;
                        }
                        if (podgr == 1) {
                            ot = 9;
                        }
                        if (podgr == 2) {
                            ot = 11;
                        }
                    }
                    ind = j % cnt;
                    Pacient.FECG.data[ot][ind] = ChannelSamples[i1][j];
                }
            }
            short dt1;
            for (int j = 0; j < cnt - 1; j++) {
                dt1 = (short) ((Pacient.FECG.data[0][j] + Pacient.FECG.data[1][j]) / 3);
                Pacient.FECG.data[6][j] = (short) (Pacient.FECG.data[6][j] - dt1);
                Pacient.FECG.data[7][j] = (short) (Pacient.FECG.data[7][j] - dt1);
            }
            for (int j = 0; j < cnt - 1; j++) {
                dt1 = (short) ((Pacient.FECG.data[2][j] + Pacient.FECG.data[3][j]) / 3);
                Pacient.FECG.data[8][j] = (short) (Pacient.FECG.data[8][j] - dt1);
                Pacient.FECG.data[9][j] = (short) (Pacient.FECG.data[9][j] - dt1);
                short i = Pacient.FECG.data[2][j];
                short ii = Pacient.FECG.data[3][j];
                Pacient.FECG.data[2][j] = (short) (ii - i);
                Pacient.FECG.data[3][j] = (short) (-(ii + i) / 2);
            };        // second group
            for (int j = 0; j < cnt - 1; j++) {
                dt1 = (short) ((Pacient.FECG.data[4][j] + Pacient.FECG.data[5][j]) / 3);
                Pacient.FECG.data[10][j] = (short) (Pacient.FECG.data[10][j] - dt1);
                Pacient.FECG.data[11][j] = (short) (Pacient.FECG.data[11][j] - dt1);
                short i = Pacient.FECG.data[4][j];
                short ii = Pacient.FECG.data[5][j];
                Pacient.FECG.data[4][j] = (short) (i - (ii / 2));
                Pacient.FECG.data[5][j] = (short) (ii - (i / 2));
            };        // third group
            for (i1 = 0; i1 <= 11; i1++) {
                for (int j = 0; j <= cnt - 1; j++) {
                    Pacient.t_without_filter[i1][j] = Pacient.FECG.data[i1][j];
                }
            }
        }
    }

    /**
     * @brief sets report for old-format ECG data
     * @param ecgObject ecg object
     */
    public void setECGParams(EDFJSONObject ecgObject){

        // Type and ivr are copied; the rest sets where printing starts, whether filtering is
        // applied, and the beat data for heart-rate/RR labels.
        this.Pacient.FECG.ekgtype = (short) ecgObject.getType();
        this.Pacient.ivr = ecgObject.getivr();

        // A millisecond start takes precedence; otherwise the start is in whole seconds. At 500
        // Hz, 2500 ms gives sample 1250 and 3 s gives sample 1500.
        if (ecgObject.getPrintFromMS() > 0){
            reportMainDrawGrafFrom = ecgObject.getPrintFromMS() * this.Pacient.frequency / 1000;
        }else{
            reportMainDrawGrafFrom = ecgObject.getPrintFrom() * this.Pacient.frequency;
        }
        // FromTekPlace makes MakeSVG (mode 0) and CheckHeight start drawing at
        // reportMainDrawGrafFrom.
        FromTekPlace = true;
        // notFilter equal to 0 requests the filtered signal; buildReport reads this flag.
        reportPrintFiltered = ecgObject.getNotFilter() == 0;
        reportShowCSS_RR = ecgObject.getPrintCSSRR();
        // A non-null RR list wins over QRS objects; an empty non-null array changes nothing here
        // and skips the QRS branch as well.
        if (ecgObject.getRRs() != null){

            if (ecgObject.getRRs().length > 0){
                int[] RRs = ecgObject.getRRs();
                // Rows 0 and 1 of Cikl, RR and x6 get identical data because MakeSVG reads row 0
                // or row 1 depending on which lead group a column holds. x6 has one spare slot
                // that stays 0.
                this.Cikl = new int[2];
                this.Cikl[0] = RRs.length;
                this.Cikl[1] = RRs.length;
                this.RR = new int[2][RRs.length];
                this.x6 = new int[2][RRs.length + 1];
                int startpos = 0;

                for (int i = 0; i < RRs.length; ++i){
                    // Positions are the running sum of intervals converted to samples, each
                    // interval truncated separately: at 500 Hz, RRs {800, 801} give x6 = 400 and
                    // 800, since 801 ms becomes 400 samples.
                    startpos += (RRs[i] * this.Pacient.frequency / 1000);
                    RR[0][i] = RRs[i];
                    RR[1][i] = RRs[i];
                    x6[0][i] = startpos;
                    x6[1][i] = startpos;
                }
            }

        } else if (!ecgObject.getQRSs().isEmpty()) {

            // Each QRS object supplies the RR value in milliseconds and its position in samples
            // directly.
            this.Cikl = new int[2];
            this.Cikl[0] = ecgObject.getQRSs().size();
            this.Cikl[1] = ecgObject.getQRSs().size();
            this.RR = new int[2][ecgObject.getQRSs().size()];
            this.x6 = new int[2][ecgObject.getQRSs().size() + 1];

            for (int i = 0; i < ecgObject.getQRSs().size(); ++i) {
                QRSObj qrsObj = ecgObject.getQRSs().get(i);
                RR[0][i] = qrsObj.getDuration();
                RR[1][i] = qrsObj.getDuration();
                x6[0][i] = qrsObj.getPosition();
                x6[1][i] = qrsObj.getPosition();
            }
            
        } else {
            // With no beat data the labels are turned off, so MakeSVG does not read Cikl, RR or
            // x6.
            reportShowCSS_RR = 0;   // no data to show
        }
    }

    /**
     * @brief sets report parameters from the json object
     * @param params report parameters object
     */
    public void setJSONParams(Map<String, Object> params){

        // PrintFrom is in seconds and converted to a sample index with the current frequency: 4 at
        // 500 Hz gives 2000. Values are parsed from their string form, so a number or a numeric
        // string is accepted; anything else throws NumberFormatException.
        if (params.containsKey("PrintFrom")){
            reportMainDrawGrafFrom = Integer.parseInt(params.get("PrintFrom").toString()) * this.Pacient.frequency;
            FromTekPlace = true;
        }
        if (params.containsKey("ivr")){
            this.Pacient.ivr = Integer.parseInt(params.get("ivr").toString());
        }
        // notFilter must be an Integer object here; other types throw ClassCastException.
        if (params.containsKey("notFilter")){
            reportPrintFiltered = ((Integer)params.get("notFilter")).intValue() == 0;
        }
        // Supplying QRSs always selects label mode 3, heart rate and RR interval together; each
        // map is wrapped in a QRSObj for its duration and position.
        if (params.containsKey("QRSs")){
            reportShowCSS_RR = 3;
            List<HashMap<String, Integer>> qrsObjs = (List<HashMap<String, Integer>>)params.get("QRSs");
            this.Cikl = new int[2];
            this.Cikl[0] = qrsObjs.size();
            this.Cikl[1] = qrsObjs.size();
            this.RR = new int[2][qrsObjs.size()];
            this.x6 = new int[2][qrsObjs.size() + 1];

            for (int i = 0; i < qrsObjs.size(); ++i) {
                QRSObj qrsObj = new QRSObj(qrsObjs.get(i));
                RR[0][i] = qrsObj.getDuration();
                RR[1][i] = qrsObj.getDuration();
                x6[0][i] = qrsObj.getPosition();
                x6[1][i] = qrsObj.getPosition();
            }
        } else {
            // Without QRSs the labels are switched off, overriding any mode set earlier.
            reportShowCSS_RR = 0;
        }
    }

    // variables
    boolean BookCheckHeight;
    /**
     * Read by MakeSVG mode 2: values 7 and 20 switch lead names to the extended entries of
     * CONST_LEAD_NAMES.
     */
    int ModeCaption;

    final private int BookProtocol = 1;

    boolean FromEndECG;
    boolean PrintProbes;

    boolean DopECGSpeed;    // not used
    private final int TermoPrinter = 1; // not used

    boolean Podpis;
    String DoctorPodpis;

    boolean GrRight;
    int ZaklPrint;          // not used
    boolean ShowCompZakl;
    /**
     * Set by setECGParams and setJSONParams; MakeSVG mode 0 and CheckHeight then start at
     * reportMainDrawGrafFrom instead of 0 or the end.
     */
    boolean FromTekPlace;
    int InfoCount;          // not used
    /**
     * Set by CheckHeight to 1 or 2 from a comparison of its stored column heights.
     */
    int BookColumn;
    /**
     * Page-fit values computed by CheckHeight and combined into newBookgh at its end.
     */
    int deltaBookHeight1;
    int deltaBookHeight2;
    int ZaklHeight;

    int TextCount;          // not used

    int iReportType;

    boolean SkipRebuild;        // skip Prepare() when set
    /**
     * Incremented by createNewImage; buildReport resets it to 0 before its first createNewImage
     * call, so the first page counts as 1.
     */
    int currPage;               // current page num in report
    /**
     * Only ClearRepList touches this list.
     */
    List<String> repFileNameList = new ArrayList<String>();

    /**
     * imageHeight and ImageWidth are set by buildReport to 196 mm and 280 mm at reportDPI and
     * become each SVG page's canvas size.
     */
    int imageHeight;            // image height in px
    int ImageWidth;             // image width in px
    int reportDPI;              // dpi for report images
    /**
     * The patient whose data buildReport filters and passes on; MakeSVG, AddECG2Image and
     * CheckHeight take their own PacientInfo parameter, which shadows this field inside them.
     */
    PacientInfo Pacient = new PacientInfo();     // patient data
    PacientInfo localPatientinfo;

    // report params
    int reportMode;
    int reportPageOrientation;          // page orientation
    /**
     * Prepare stores the speed index; buildReport maps 0 → 12.5, 1 → 25, 2 → 50 mm/s and any other
     * value to 25.
     */
    int reportSpeed;                    // ECG speed index
    /**
     * Index mapped in MakeSVG and CheckHeight: 0 → 1, 1 → 2, 2 → 0.5 mV per cm, other values → 1.
     */
    int reportScale;                    // ECG amplitude scale index

    boolean reportSignature;            // doctor's signature on each page

    int reportDecisionPos;              // doctor's decision position
    int reportProtocolType;             // not used
    boolean reportPrintProbes;          // not used
    boolean reportFromEndECG;           // print the ECG from its end
    boolean reportPrintDinamika;        // not used
    boolean reportPrintFiltered;        // use it to print original/filtered ECG signal
    boolean reportQRS;                  // not used
    private boolean reportTwoColumns;   // print the leads in two columns
    int reportPrintGridType;            // ECG grid type
    int reportBookProtocol;             // adds the web address to the caption when set
    boolean reportPrintSyncGroup;       // sync mode
    int reportShowCSS_RR;               // heart rate / RR label mode
    boolean reportNotPrintDecision;     // do not print doctor's decision
    boolean reportFlagDoctorDecision;   // print doctor's decision flag
    boolean reportDecisionNewPage;      // print doctor's decision on a new page
    byte[] reportLeadMask;              // mask of leads to be printed on the page

    /**
     * Sample index, already multiplied by the frequency in the setters.
     */
    int reportMainDrawGrafFrom;         // first sample to draw

    /**
     * Allocated by Prepare; AddECG2Image refills both lists with 1-based lead numbers, which the
     * drawing code turns into row indexes by subtracting 1.
     */
    private List<Integer>[] rMaskA; // lead numbers for each page column
    /**
     * AddECG2Image keeps making pages while either list is non-empty after MakeSVG, moving its
     * contents into rMaskA for the next page.
     */
    private List<Integer>[] rErrMaskA;  // leads of each column that didn't fit on the page

    /**
     * Reset by createNewImage to 15 and 10; AddUpperColon2Image draws its caption from here, and
     * AddECG2Image sets YOffset to 0 after each page.
     */
    int XOffset;    // horizontal image offset
    int YOffset;    // vertical image offset

    boolean IsErrMaskA; // used in CheckHeight()

    boolean RazmQRS;

    /**
     * Set by MakeSVG to the spacing between the first two baselines of column 0, and by
     * CheckHeight to its last baseline.
     */
    int _ay_II;         // used in SVG-graphics gen

    int _Gr_II;
    /**
     * Set by CheckHeight; MakeSVG mode 3 adds it to the page height to work out how many empty
     * text lines fit.
     */
    int lastNewGH;      // used in SVG-graphics gen

    /**
     * Between 0 and 4 after MakeSVG mode 3.
     */
    int EmptyLineCount; // used in SVG-graphics gen
    int newBookgh;
    /**
     * Text line height plus margin, set only in MakeSVG mode 3; CheckHeight divides by it.
     */
    int OneStrHeight;   // used in SVG-graphics gen

    /**
     * Sample count CheckHeight copies from t_with_filter when the filtered flag is off.
     */
    int Length_T;
    int[] Cikl;                 // count of heartbeats per group
    int[][] RR;                 // heartbeat rhythms array (filled with time gaps between rhythms, in ms)
    int[][] x6;                 // heartbeat positions array (in samples)
    short Strok;
    String[] Elos;              // ECG-leads name array
    short CSS;
    float qtn;
    /**
     * 1 means each channel is one lead; 3 means each of four channels holds three lead segments,
     * as unpacked in initECG.
     */
    int Groups;                 // multigroup ECG

    String[] TextResults;       // auto-generated ECG decision array
    int[] TextStyles;           // array with font styles (used for auto-generated ECG decision)
    


    /**
     * Fixed at 144 by the constructor; both DPI getters return it.
     */
    private final int imgResolution;    // dpi resolution for ECG report images
    /**
     * Set in MakeSVG as DPI / 25.4 before DrawGrid and CalcECGHeight read them; about 5.67 at 144
     * dpi.
     */
    private float dpmmX;                // horizontal dots per millimetre
    private float dpmmY;                // vertical dots per millimetre
    /**
     * Pixels per sample (ecg_xk) and pixels per digital unit (ecg_yk) from the last MakeSVG call;
     * DrawGrid and CalcECGHeight use them, so they must not run before MakeSVG sets them.
     */
    private float ecg_xk;
    private float ecg_yk;
    /**
     * Speed in mm/s; DrawGrid steps this many millimetres between whole-second marks, 25 mm per
     * second at 25 mm/s.
     */
    private double ecg_speed;

    /**
     * @brief sets the default report parameters
     * @param PrintMode report mode
     * @param Speed ECG speed index
     * @param LeadMask mask of leads to be printed
     * @param FlagDoctorDecision print doctor's decision flag
     * @param Measurement ECG signal data (unused)
     */
    public void Prepare(byte PrintMode, int Speed, byte[] LeadMask, boolean FlagDoctorDecision, byte[] Measurement) throws Exception
    {
        // When SkipRebuild is set nothing is reset, so masks and flags from the previous
        // preparation are kept; on a first call this leaves rMaskA null.
        if (SkipRebuild)
            return;

        // Fresh lists for the two columns; AddECG2Image clears and fills rMaskA but does not
        // allocate it, so it depends on this step.
        rErrMaskA = new List[2];
        rErrMaskA[0] = new ArrayList<Integer> ();
        rErrMaskA[1] = new ArrayList<Integer> ();
        rMaskA = new List[2];
        rMaskA[0] = new ArrayList<Integer> ();
        rMaskA[1] = new ArrayList<Integer> ();

        // Always 144, from GetXDPI.
        this.reportDPI = this.GetXDPI();
        this.reportMode = PrintMode;
        int _Speed = Speed;
        this.reportLeadMask = LeadMask;
        this.reportFlagDoctorDecision = FlagDoctorDecision;
        this.reportPageOrientation = 1;
        this.reportSpeed = Speed;
        this.reportSpeed = _Speed;
        this.reportScale = 0;
        this.reportSignature = false;
        this.reportDecisionPos = 0;
        this.reportProtocolType = 0;
        this.reportPrintProbes = true;
        this.reportFromEndECG = false;
        this.reportPrintDinamika = true;
        // Filtering is reset to off, so setECGParams or setJSONParams must run after Prepare for
        // their filter choice to reach buildReport.
        this.reportPrintFiltered = false;
        this.reportQRS = true;
        int DecisionPos = 0;
        // DecisionPos is always 0, so reportNotPrintDecision is false.
        this.reportNotPrintDecision = DecisionPos == 2;
        // Two columns by default; buildReport switches this off for fewer than 6 leads.
        this.reportTwoColumns = true;
        this.reportPrintGridType = 2;
        // isAlbum is taken while reportPageOrientation is still 1, so reportDecisionNewPage
        // becomes true; reportBookProtocol is 0 just below, so the orientation then ends as 0.
        boolean isAlbum = this.reportPageOrientation == 1;
        this.reportDecisionNewPage = isAlbum;
        this.reportBookProtocol = 0;
        if (this.reportBookProtocol > 0)
            this.reportPageOrientation = 1;
        else
            this.reportPageOrientation = 0;
        // Labels start off; the setters turn them on when beat data is supplied.
        this.reportShowCSS_RR = 0;
    }

    /**
     * @brief draws the program caption on the canvas
     * @param bmp_fileCanvas canvas to draw the caption on
     * @return the caption height
     */
    public int AddUpperColon2Image(Graphics2D bmp_fileCanvas) {
        int mTextWidth;
        int mTextHeight;
        String captionStr;

        Rectangle2D mTextBoundRect;
        Calendar cl = new GregorianCalendar();
        cl.setTime(new Date());

        // reportBookProtocol > 0 selects the longer caption variant with an extra address part.
        if (this.reportBookProtocol > 0){
            captionStr = "МИОКАРД-12" + "   (c) 2002," + cl.get(Calendar.YEAR) + " OOO 'Пример', г. Примерск, www.company.example";
        }
        else
        {
            captionStr = "МИОКАРД-12" + "   (c) 2002," + cl.get(Calendar.YEAR) + " OOO 'Пример'";
        }

        Font font = bmp_fileCanvas.getFont();
        // The 6-point font stays set on the canvas after return, so later text on the same canvas
        // uses it until another font is set.
        font = font.deriveFont(6.f);
        bmp_fileCanvas.setFont(font);
        mTextBoundRect = bmp_fileCanvas.getFontMetrics(font).getStringBounds(captionStr, bmp_fileCanvas);
        mTextWidth = (int) mTextBoundRect.getWidth();
        mTextHeight = (int) mTextBoundRect.getHeight();
        // The text height is added to YOffset because drawString places the baseline, not the top,
        // at y.
        bmp_fileCanvas.drawString(captionStr, XOffset, YOffset + mTextHeight);
        // Only the height is returned, so the caller can move down by that amount.
        return mTextHeight;
    }

    /**
     * @brief switches the internal canvas offset and the image count to next values
     */
    public void createNewImage(){

        // Margins of 15 px left and 10 px top for the new page; currPage counts the pages created.
        XOffset = 15;
        YOffset = 10;
        ++this.currPage;
    }

    /**
     * @brief return the vertical ECG resolution (arbitrary set)
     * @return vertical ECG resolution
     */
    public int GetYDPI(){
        // Same value as GetXDPI, so pixels are square.
        return imgResolution;
    }

    
    /**
     * @brief return the horizontal ECG resolution (arbitrary set)
     * @return horizontal ECG resolution
     */
    public int GetXDPI(){
        return imgResolution;
    }

    /**
     * @brief returns the app Version (hardcoded)
     * @return MOKARD-12 app version
     */
    public String GetAppVersion()
    {
        // Fixed version string.
        return "12";
    }

    /**
     * @brief draws the ECG grid on the canvas
     * @param bmp_fileCanvas canvas to draw the grid on
     * @param gridStartX grid horizontal start ofssset
     * @param gridStartY grid vertical start ofssset
     * @param gridWidth grid width to fill
     * @param gridHeight grid height to fill
     * @param ecg_len number of points in the line
     * @param startecg number of first point
     */
    private void DrawGrid(Graphics2D bmp_fileCanvas, int gridStartX, int gridStartY, int gridWidth, int gridHeight, int ecg_len, int startecg)
    {

        // Draws a millimetre grid with every tenth line darker, whole-second marks with their
        // numbers under the grid and, in two-column mode, a divider at the column boundary;
        // ecg_xk, dpmmX, dpmmY and ecg_speed must already be set by MakeSVG.
        Rectangle2D mTextBoundRect;
        float [] dash_pattern = {dpmmX - 4.0f, 4.0f, dpmmX - 4.0f, 4.0f};
        // draw the ECG-grid using minor grid lines (1mm)
        Stroke stroke_mm = new BasicStroke(0.3f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f);
        // Three strokes: 0.3 for millimetre lines, 0.6 for centimetre lines, 0.7 for second marks.
        Stroke stroke_cm = new BasicStroke(0.6f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f);
        Stroke stroke_sec = new BasicStroke(0.7f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f);
        bmp_fileCanvas.setStroke(stroke_mm);
        bmp_fileCanvas.setPaint(Color.LIGHT_GRAY);

        for (int Y = 0; Y <= (gridHeight - 1) / dpmmY; Y++){  // Foreach Lines

            if (Y % 10 == 0)
                {
                    // The stroke is switched to dark for one line and restored right after, so the
                    // following lines stay light.
                    bmp_fileCanvas.setStroke(stroke_cm);
                    bmp_fileCanvas.setPaint(Color.DARK_GRAY);
                }
                // Each line position is rounded from Y × dpmmY, so rounding errors do not add up
                // along the grid.
                int yc = Math.round(gridStartY + Y * dpmmY);
                bmp_fileCanvas.drawLine(gridStartX, yc, gridStartX + gridWidth - 1, yc);

                if (Y % 10 == 0)
                {
                    bmp_fileCanvas.setStroke(stroke_mm);
                    bmp_fileCanvas.setPaint(Color.LIGHT_GRAY);
                }
        }

        // draw vertical lines
        int j = 0;
        bmp_fileCanvas.setPaint(Color.LIGHT_GRAY);

        // Columns follow the same millimetre scheme horizontally.
        for (int X = 0; X <= (gridWidth - 1) / dpmmX; X++){ // Foreach Columns
            int xc = Math.round(X * dpmmX + gridStartX);
            int yc = Math.round(gridStartY);

            if (X % 10 == 0)
            {
                bmp_fileCanvas.setStroke(stroke_cm);
                bmp_fileCanvas.setPaint(Color.DARK_GRAY);
            }

            bmp_fileCanvas.drawLine(xc, yc, xc, yc + gridHeight - 1);

            if (X % 10 == 0)
            {
                bmp_fileCanvas.setStroke(stroke_mm);
                bmp_fileCanvas.setPaint(Color.LIGHT_GRAY);
            }

            j %=  10;
            j++;

            if (this.reportTwoColumns){
                if (xc - gridStartX == ecg_len * this.ecg_xk)
                    j = 0;              // cancel shift counter accumulation
            }

        }

        // draw seconds and their numerical label

        bmp_fileCanvas.setStroke(stroke_sec);
        bmp_fileCanvas.setPaint(Color.BLACK);

        String tmpstr = "сек";

        mTextBoundRect = bmp_fileCanvas.getFontMetrics().getStringBounds(tmpstr, bmp_fileCanvas);
        int mTextWidth = (int) Math.round(mTextBoundRect.getWidth());

        // The unit text sits just under the grid's bottom-left corner.
        bmp_fileCanvas.drawString(tmpstr, 1 + gridStartX , gridStartY + gridHeight + 2);
        float tpm_delta_sec;
        // Millimetre offset of the last whole second at or before startecg: at 500 Hz and 25 mm/s
        // (xk ≈ 0.283), startecg = 1250 is 250 samples into second 2, 250 × 0.283 / 5.67 ≈ 12.5
        // mm, so the first mark falls 12.5 mm left of the grid and the next at 12.5 mm.
        tpm_delta_sec = ((startecg % this.Pacient.frequency) * this.ecg_xk) / this.dpmmX;

        int xg;
        float vX = 0 - tpm_delta_sec;
        int secIterator = 0;

        // Each pass moves one second, ecg_speed millimetres, until the right edge.
        while (vX <= (gridWidth - 1) / this.dpmmX) {

            xg = Math.round(gridStartX + vX * this.dpmmX);
            bmp_fileCanvas.drawLine(xg, gridStartY, xg, gridStartY + gridHeight - 1);

            // The mark at secIterator 0 and any mark within 25 px of the left edge stay
            // unlabelled, keeping clear of the unit text on the left.
            if (secIterator > 0 && xg > 25){

                // The label is the whole second of startecg plus the marks passed: with startecg
                // 1250 at 500 Hz the mark at 12.5 mm reads 2 + 1 = 3.
                tmpstr = String.valueOf(startecg / this.Pacient.frequency + secIterator);
                mTextBoundRect = bmp_fileCanvas.getFontMetrics().getStringBounds(tmpstr, bmp_fileCanvas);
                mTextWidth = (int) Math.round(mTextBoundRect.getWidth());
                // The label is right-aligned to its mark.
                bmp_fileCanvas.drawString(tmpstr, gridStartX + vX * this.dpmmX - mTextWidth, gridStartY + gridHeight + 2);
            }

            if (this.reportTwoColumns){
                // When the next step would cross the column boundary at ecg_len × xk pixels, marks
                // restart there with the same sub-second offset and the count back at 0, because
                // the second column plots the same sample window for other leads.
                if (vX * this.dpmmX < ecg_len * this.ecg_xk && (vX + this.ecg_speed) * this.dpmmX >= ecg_len * this.ecg_xk) {

                    vX = -tpm_delta_sec + ecg_len * this.ecg_xk / this.dpmmX;    // second column, reset seconds
                    secIterator = 0;
                }
            }

            vX += this.ecg_speed;
            ++secIterator;
        }

        Stroke stroke_2 = new BasicStroke(0.6f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f);
        bmp_fileCanvas.setStroke(stroke_2);
        bmp_fileCanvas.setPaint(Color.BLACK);

        // Vertical divider between the two columns at that same boundary.
        if (this.reportTwoColumns){
            int xPos = Math.round(ecg_len * this.ecg_xk + gridStartX);
            bmp_fileCanvas.drawLine(xPos, gridStartY, xPos, gridStartY + gridHeight);
        }
    }
    
    /**
     * @brief Generates SVG-document with ECG and additional information
     * @param bmp_width SVG document width
     * @param bmp_height SVG document height
     * @param bmp_fileCanvas SVG document canvas
     * @param Pacient patient data
     * @param leadsSortedArray array of line's 0 ECG leads sorted by number
     * @param Speed ECG horizont scale (mm_on_page/sec)
     * @param _Scale ECG amplitude scale index
     * @param ShowCSS_RR label mode: 1 heart rate, 2 RR interval, 3 both
     * @param ShowFIO parameter: if true then show patient info in the header (FIO etc.)
     * @param FromEndECG parameter: if true then start drawing ECG from the end
     * @param ECGMode parameter: ECG draw mode
     * @param ForAlbum parameter: if false then the patient's name is added to the header
     * @param OnlyCalcHeight unused
     * @param RVTwoColumns flag: if true to draw page-columns in 2-columns mode
     * @param RVSyncGroups flag: sync mode
     * @param IsFilter flag: if true then filtered data is used
     * @return height of the ECG area in pixels
     * @throws IOException
     */
    public int MakeSVG(int bmp_width,
                         int bmp_height,
                         Graphics2D bmp_fileCanvas,
                         PacientInfo Pacient,
                         int[] leadsSortedArray,
                         double Speed,
                         int _Scale,
                         int ShowCSS_RR,
                         boolean ShowFIO,
                         boolean FromEndECG,
                         int ECGMode,
                         boolean ForAlbum,
                         boolean OnlyCalcHeight,
                         boolean RVTwoColumns,
                         boolean RVSyncGroups,
                         boolean IsFilter
                         ) throws IOException {


        // Per lead group, the sample index where lead names are placed; filled by the slope search
        // in mode 0, otherwise left at −1 and raised to 1 when a name is drawn.
        int[] rstol = new int[2];
        byte[] set1;
        byte[] set2;
        this.ecg_speed = Speed;

        // set1 and set2 decide which rstol entry a lead's name uses and, for the heart-rate
        // labels, which RR row a column reads.
        if (this.GrRight)
        {
            set1 = new byte[6];
            for (int i = 0; i <= 5; i++)
                set1[i] = (byte)(i + 1);
            set2 = new byte[6];
            for (int i = 0; i <= 5; i++)
                set2[i] = (byte)(i + 7);
        }
        else
        {
            set1 = new byte[6];
            set1[0] = 1;
            set1[1] = 2;
            set1[2] = 3;
            set1[3] = 7;
            set1[4] = 8;
            set1[5] = 9;
            set2 = new byte[6];
            set2[0] = 4;
            set2[1] = 5;
            set2[2] = 6;
            set2[3] = 10;
            set2[4] = 11;
            set2[5] = 12;
        }

        // ekg is the same object as Pacient.FECG, so the copies below rewrite the patient's
        // working rows in place.
        ECG ekg = Pacient.FECG;

        switch (ECGMode) {
            case 1:
            case 2:
                break;
            // Mode 3 rebuilds each row i as a 10-second chunk of lead leadsSortedArray[i]; k
            // carries on while consecutive rows name the same lead, so rows holding lead 2, 2, 2
            // at 500 Hz get samples 0–4999, 5000–9999 and 10000–14999. Rows must be at least
            // frequency × 10 long and their count must not exceed the 12 allocated rows.
            case 3:
                 {
                     int lcount = rMaskA[0].size();
                     int ldlit = Pacient.frequency * 10;

                     // Rows are cleared first so any chunk part past the recording end stays zero.
                     for (int i = 0; i < lcount ; ++i)
                     {
                         for (int j = 0; j < ldlit; ++j)
                             Pacient.FECG.data[i][j] = 0;
                     }

                     int prevLeadNum = -1;
                     int k = 0;
                     for (int i = 0; i < lcount; i++) {
                         
                         int currLeadNum = leadsSortedArray[i];
                         if (currLeadNum != prevLeadNum) {
                             k = 0;
                         }
                         for (int j = 0; j < ldlit; j++) {

                             // Past the recording length the chunk is filled with zeros.
                             if (k < Pacient.LenghtECGSec * Pacient.frequency) {
                                 if (IsFilter)
                                     Pacient.FECG.data[i][j] = Pacient.t_with_filter[currLeadNum - 1][k];
                                 else
                                     Pacient.FECG.data[i][j] = Pacient.t_without_filter[currLeadNum - 1][k];
                             }

                             else
                                 Pacient.FECG.data[i][j] = 0;

                             ++k;
                         }
                         prevLeadNum = currLeadNum;
                     }

                     for (int i = 0; i < lcount; i++)
                     {
                         System.arraycopy(Pacient.FECG.data[i],0, ekg.data[i],  0, ldlit);
                     }
                     
                 }
                break;
            // Default: each of the first Strok1 rows is reloaded from the filtered or unfiltered
            // copy; t_with_filter must be allocated when IsFilter is true, as buildReport does.
            default:
                ekg = Pacient.FECG;
                if (RVSyncGroups) {
                    for (int i = 0; i < Pacient.FOtved.getStrok1(); i++)
                        if (IsFilter)
                            System.arraycopy(Pacient.t_with_filter[i], 0, ekg.data[i], 0, ekg.data[i].length);
                        else
                            System.arraycopy(Pacient.t_without_filter[i], 0, ekg.data[i], 0, ekg.data[i].length);
                }
                for (int i = 0; i < Pacient.FOtved.getStrok1(); i++) {
                    if (!IsFilter) {
                        System.arraycopy(Pacient.t_without_filter[i], 0, ekg.data[i], 0, ekg.data[i].length);
                    } else {
                        System.arraycopy(Pacient.t_with_filter[i], 0, ekg.data[i], 0, ekg.data[i].length);
                    }
                }
                break;
        }
        double Scale;
        // Index to mV per cm: 0 → 1, 1 → 2, 2 → 0.5; a larger value draws the trace smaller (see
        // yk below).
        switch (_Scale) {
            case 0: Scale = 1; break;
            case 1: Scale = 2; break;
            case 2: Scale = 0.5; break;
            default: Scale = 1; break;
        }
        // This local shadows the field and is always false, so the portrait values 500, 1000 and
        // 2000 in the ternaries below are never chosen.
        boolean reportPageOrientation = false;
        if (Speed == 5.0)
            reportPageOrientation = false;

        // number of samples for the short lines
        int fivesec = (int)(Pacient.frequency * 5.6);
        int twosec = (int)((float)Pacient.frequency * 3.45);
        int ecg_len;
        // Samples per row: at 50 mm/s, twosec in two columns or fivesec in one; otherwise fivesec
        // in two columns or ten seconds in one. At 25 mm/s and 500 Hz two columns give 2800
        // samples = 5.6 s = 140 mm, half the 280 mm grid.
        if(Speed == 50.){
            ecg_len = RVTwoColumns ? (reportPageOrientation ? 500 : twosec) : (reportPageOrientation ? 1000 : fivesec);
        }
        else{
            ecg_len = RVTwoColumns ? (reportPageOrientation ? 1000 :  fivesec) : (reportPageOrientation ? 2000 : Pacient.frequency * 10);
        }

        // 12.5 mm/s doubles the count, keeping the same width; the cap to the recording length
        // comes before the 5 mm/s ×6 step, and mode 1 always uses 2000 samples.
        if (Speed == 12.5) 
            ecg_len *= 2;
        if (ecg_len > Pacient.LenghtECGSec * Pacient.frequency)
            ecg_len = Pacient.LenghtECGSec * Pacient.frequency;
        if (Speed == 5.0)
            ecg_len *= 6;
        if (ECGMode == 1)
            ecg_len = 2000;

        // From the end, the window is the last ecg_len samples: ten seconds from a 30-second
        // record at 500 Hz start at 15000 − 5000 = 10000.
        int startecg = FromEndECG ? Pacient.LenghtECGSec * Pacient.frequency - ecg_len : 0;

        // In mode 0 a start set by the parameter setters overrides both, clamped to 0 from below
        // only.
        if ((ECGMode == 0) && FromTekPlace) {
            startecg = reportMainDrawGrafFrom;

            if (startecg < 0)
                startecg= 0;
        }
        List<Integer>[] _ax = new List[2];
        // Mode 3 rows already hold shifted chunks, so every one starts at 0.
        if (ECGMode == 3)
            startecg = 0;

        _ax[0] = new ArrayList<Integer> (rMaskA[0].size());
        _ax[1] = new ArrayList<Integer> (rMaskA[1].size());

        rstol[0] = -1;
        rstol[1] = -1;
        if (ECGMode == 0) {

            // One name-position search for 12 leads or for fewer than 6 leads, two otherwise.
            int istlCount = 2;
            if (Pacient.FOtved.getStrok1() == 12)
                istlCount = 1;
            
            if (Pacient.FOtved.getStrok1() < 6)
                istlCount = 1;
            
            for( int istl = 0;istl <= istlCount - 1; istl ++)
            {
                int n;
                if (istl == 0){
                    // The first search uses the first lead of column 0 when there are fewer than 6
                    // leads, otherwise lead 2; the second search uses lead 6.
                    if (Pacient.FOtved.getStrok1() < 6)               n = rMaskA[0].get(0);
                    else                                               n = 2;
                }
                else{                                                    n = 6;
                }
                int j0 = 0;
                // Scans samples startecg + 49 up to startecg + 399 for the largest 4-sample drop
                // data[I1 − 4] − data[I1], skipping samples at −900 or below; the drop's start
                // becomes the name position. A fall from 800 to 100 is a drop of 700.
                for (int I1 = startecg + 50-1; I1 < startecg + 400; I1++)
                    if (I1 <= ekg.data[n - 1].length - 5)
                    {
                        int j2 = ekg.data[n - 1][I1 - 4] - ekg.data[n - 1][I1];
                        if (ekg.data[n - 1][I1] > -900)
                            if (j2 > j0)
                            {
                                rstol[istl] = I1 - 4;
                                j0 = j2;
                            }
                    }
            }
        
            // Only the first group is shifted 10 samples right. With no drop found −1 becomes 9,
            // below 50, so it falls back to startecg + 150; group 1 falls back to group 0; both
            // stay 5 samples inside the row.
            rstol[0] += 10;
            if (rstol[0] < 50) rstol[0] = 150 + startecg;
            if (rstol[1] < 50) rstol[1] = rstol[0];
            if (rstol[0] > ekg.data[0].length - 5) rstol[0] = ekg.data[0].length - 5;
            if (rstol[1] > ekg.data[0].length - 5) rstol[1] = ekg.data[0].length - 5;
        }
        //
        int kolsim;
        // Name length above which the birth and record dates move to a second header line.
        if (reportPageOrientation)  kolsim = 23;
        else                        kolsim = 35;

        // Both branches give 280 mm for the landscape page; 5 mm/s widens the grid to 285 mm.
        int unitsPageWidth = RVTwoColumns ? (reportPageOrientation ? 196 : 280) : (reportPageOrientation ? 196 : 280);

        if (!reportPageOrientation && Speed == 50.0)
            unitsPageWidth = 280;

        if (Speed == 5.0)
            unitsPageWidth=  285;
        
        int gw = ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, (double)unitsPageWidth);

        // Grid height leaves out 8.5 mm and a 15 mm margin of the 196 mm page, 172.5 mm in all.
        int unitsPageHeight = reportPageOrientation ? 280 : 196 ;
        int otstup = 15;

        int gh = ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, (double)unitsPageHeight - 8.5 - otstup);

        // Pixels per millimetre from the fixed 144 dpi, stored for DrawGrid and CalcECGHeight.
        this.dpmmY = (float)(this.GetYDPI() / 25.4);
        this.dpmmX = (float)(this.GetXDPI() / 25.4);

        int el;
        if (ECGMode == 1){
            el = 2000;
        }
        else{
            el = Pacient.frequency * 10;
        }
        // xk is pixels per sample: dpmmX × Speed / frequency, since el / 10 is the frequency
        // except in mode 1, where it is 200. At 500 Hz and 25 mm/s, 5.67 × 25 / 500 ≈ 0.283, so
        // 2800 samples span about 794 px, 140 mm.
        float xk = (float) (this.dpmmX * Speed / (el/ 10));
        float koef = Pacient.digitMax / Pacient.valueMax / 10;
        // One physical unit, digitMax / valueMax digits, spans 10 × koef × yk = 10 / Scale mm: 10
        // mm at Scale 1, 5 mm at 2 and 20 mm at 0.5, ignoring rounding in koef.
        float yk = (float)(this.dpmmY / (Scale * koef));
        // store generated value to use in grid graphics generator
        this.ecg_xk = xk;
        this.ecg_yk = yk;

        // Header band of 5 mm when the patient line is shown, otherwise none; the header text
        // height is added later.
        int th = ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, (double)(ShowFIO ? 5 : 0));

        float leftOtstup = 0;
        float topOtstup  = 0;
        // 4.5 mm in pixels, the gap that lifts lead names above the trace.
        int th2 = (int)Math.round(4.5 * this.dpmmY);

        String tmpstr; // auxiliary string

        boolean bsec = true;

        if (ECGMode == 3)
            bsec = false;

        int [] _Gr_Height = new int[2];

        // Column heights and each row's baseline offset in _ax come from CalcECGHeight; with one
        // column only index 0 is filled and _Gr_Height[1] stays 0.
        for (int cc = 0; cc < (this.reportTwoColumns ? 2 : 1); cc++){
            _Gr_Height[cc] = CalcECGHeight(rMaskA[cc], startecg, ecg_len, ekg, rErrMaskA[cc], _ax[cc]);
        }

        List<Integer> LongLeadMask = new ArrayList<Integer>();
        // The long strip below the columns is always lead 2.
        LongLeadMask.add(2);

        List<Integer> LLErrMask = new ArrayList<Integer>();
        List<Integer> LL_ax = new ArrayList<Integer>();
        // number of points for long ECG-lead
        int ecg_lenII = 5000;
        if (Speed == 50.0)
            ecg_lenII = fivesec;
        if (Speed == 25.0)
            ecg_lenII = fivesec * 2;
        if (Speed == 12.5)
            ecg_lenII = fivesec * 4;
        if (ecg_lenII > Pacient.LenghtECGSec * Pacient.frequency)
            ecg_lenII = Pacient.LenghtECGSec * Pacient.frequency;

        int startecgII = startecg;
        // The strip height is computed from lead 2 alone over its own, longer window.
        int _LL_height = CalcECGHeight(LongLeadMask, startecgII, ecg_lenII, ekg, LLErrMask, LL_ax);

        // The taller column sets the height of the row area.
        int newGrHeight = Math.max(_Gr_Height[0], _Gr_Height[1]);

        // fit the lines and the long lead into the page height
        if (newGrHeight + _LL_height > gh) {

            newGrHeight = gh - _LL_height;

            for (int cc = 0; cc < (this.reportTwoColumns ? 2 : 1); cc++){

                int deltaGrH = newGrHeight - _Gr_Height[cc];
                int deltaLax = Math.round(deltaGrH / Math.max(1, rMaskA[cc].size() - 1));

                for (int i = 1; i < _ax[cc].size(); i++){
                    _ax[cc].set(i, _ax[cc].get(i) + deltaLax * i);
                }
            }
        }

        Rectangle2D mTextBoundRect;

        mTextBoundRect = bmp_fileCanvas.getFontMetrics(localFont).getStringBounds("5", bmp_fileCanvas);
        int mTextWidth;
        int txtH = (int)mTextBoundRect.getHeight();
        int mTextHeight;
        int cnt = 0;

        // Mode 3 measures with a bold 10-point font.
        if (!bsec){
            localFont = new Font(localFontName, Font.BOLD, 10);
            mTextBoundRect = bmp_fileCanvas.getFontMetrics(localFont).getStringBounds("5", bmp_fileCanvas);
            cnt = (int) mTextBoundRect.getHeight();
        }

        // The returned value is the grid height available on the page, whatever the layout below
        // draws.
        int Result = gh;

        // Mode 3 works out how many empty text lines fit under the page content: d1 is the overrun
        // past the page height; a negative d1 gives whole lines of OneStrHeight, capped at 4, and
        // a positive overrun under two lines gives 0.
        if (ECGMode == 3)
        {
            mTextBoundRect = bmp_fileCanvas.getFontMetrics(localFont).getStringBounds("5", bmp_fileCanvas);
            mTextWidth = (int) mTextBoundRect.getWidth();
            mTextHeight = (int) mTextBoundRect.getHeight();
            cnt = mTextHeight + 5;
            this.OneStrHeight = cnt + 5;
            int d1 = this.lastNewGH + gh + cnt - ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, unitsPageHeight) - 5;

            if (d1 < 0){

                this.EmptyLineCount = Math.abs(d1) / this.OneStrHeight;
            }
            if (this.EmptyLineCount > 4) this.EmptyLineCount = 4;
            if (d1 > 0 && d1 < 2 * this.OneStrHeight){

                this.EmptyLineCount = 0;
            }
        }

        localFont = new Font(localFontName, Font.BOLD, 12);
        bmp_fileCanvas.setFont(localFont);

        String sc = "";
        // Header suffix: none in mode 0, a duration text in mode 1 (1 or 3 minutes for
        // LongLeadType 1 or 2, otherwise 30 seconds), a blank in mode 2.
        switch (ECGMode)
        {
            case 0:
                break;
            case 1:
                if (Pacient.LongLeadType == 1)
                {
                    sc = " Длит. ";
                }
                else
                    sc = " Длит. ";
                switch (Pacient.LongLeadType)
                {
                    case 1:
                        sc += " 1 мин";
                        break;
                    case 2:
                        sc += " 3 мин";
                        break;
                    default:
                        sc += " 30 сек";
                        break;
                }
                break;
            case 2: sc = " ";
                break;
        }
        String s1 = "";

        // The header starts with scale and speed; Scale 1 at 25 mm/s prints "1.0" and "25.0"
        // because String.valueOf writes doubles with a decimal point.
        tmpstr = String.valueOf(Scale) + "mV/см " + String.valueOf(Speed) + "мм/с";

        // Patient line: the name is appended unless ForAlbum; the record date is formatted
        // dd.MM.yyyy HH:mm; the birth date is printed in full only when day and month are both
        // above 1, zero-padded (day 5, month 11, year 1960 → 05.11.1960), otherwise only the year.
        if (ShowFIO)
        {
            s1 = "";
            
            if (ECGMode == 2)
            {
                tmpstr += ", " + sc;
            }
            else
            {
                if (!ForAlbum)
                    tmpstr += "   " + Pacient.FIO;

                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                String str = sdf.format(Pacient.InputDate.asDate());

                // A name longer than kolsim characters pushes the birth and record dates to the
                // second line s1; a shorter one keeps them on the header line.
                if (Pacient.FIO.length() > kolsim)
                {
                    if (Pacient.FInfoEx.Mes_r > 1 && Pacient.FInfoEx.Den_r > 1){

                        String sDate;

                        if (Pacient.FInfoEx.Den_r < 10){
                            sDate = "0" + String.valueOf(Pacient.FInfoEx.Den_r) + ".";
                        }
                        else{
                            sDate = String.valueOf(Pacient.FInfoEx.Den_r) + ".";
                        }

                        if (Pacient.FInfoEx.Mes_r < 10){
                            sDate += "0" + String.valueOf(Pacient.FInfoEx.Mes_r) + ".";
                        }
                        else{
                            sDate += String.valueOf(Pacient.FInfoEx.Mes_r) + ".";
                        }

                        sDate += String.valueOf(Pacient.BirthYear);
                        s1 = " д.р." + sDate + " " + str + sc;
                    }
                    else
                    {
                        s1 = " г.р." + String.valueOf(Pacient.BirthYear) + " " + str + sc;
                    }
                }
                else
                {
                    if (Pacient.FInfoEx.Mes_r > 1 && Pacient.FInfoEx.Den_r > 1){

                        String sDate;

                        if (Pacient.FInfoEx.Den_r < 10){
                            sDate = "0" + String.valueOf(Pacient.FInfoEx.Den_r) + ".";
                        }
                        else{
                            sDate = String.valueOf(Pacient.FInfoEx.Den_r) + ".";
                        }

                        if (Pacient.FInfoEx.Mes_r < 10){
                            sDate += "0" + String.valueOf(Pacient.FInfoEx.Mes_r) + ".";
                        }
                        else{
                            sDate += String.valueOf(Pacient.FInfoEx.Mes_r) + ".";
                        }
                        
                        sDate += String.valueOf(Pacient.BirthYear);
                        tmpstr += ", д.р." + sDate + " " + str + sc;
                    }
                    else{
                        tmpstr += ", г.р." + String.valueOf(Pacient.BirthYear) + " " + str + sc;
                    }
                }
            }
        } // FIO

        mTextHeight = 0;
        // The header baseline sits one text height below the top, so its top edge touches
        // topOtstup.
        if (!"".equals(tmpstr)) {
            mTextBoundRect = bmp_fileCanvas.getFontMetrics().getStringBounds(tmpstr, bmp_fileCanvas);
            mTextHeight = (int) Math.round(mTextBoundRect.getHeight());
            bmp_fileCanvas.drawString(tmpstr, leftOtstup, topOtstup + mTextHeight);
        }

        // Patient number in plain 12-point, right-aligned at the grid width and 0.2 mm lower than
        // the header.
        if (ShowFIO){

            localFont = new Font(localFontName, Font.PLAIN, 12);
            bmp_fileCanvas.setFont(localFont);
            tmpstr = "№ " + String.valueOf(Pacient.PacientNum) + "  ";
            mTextBoundRect = bmp_fileCanvas.getFontMetrics().getStringBounds(tmpstr, bmp_fileCanvas);
            mTextWidth = (int) mTextBoundRect.getWidth();
            mTextHeight = (int) mTextBoundRect.getHeight();
            bmp_fileCanvas.drawString(tmpstr, gw - mTextWidth + 2 * leftOtstup, ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, 0.2) + topOtstup + mTextHeight);
        }

        if (!"".equals(s1)) {
            // Second header line one more text height down, using the height just measured.
            bmp_fileCanvas.drawString(s1, 0, mTextHeight + mTextHeight);
        }

        // The grid top moves below the header text plus 2 px.
        th += mTextHeight + 2;

        this.DrawGrid(bmp_fileCanvas, Math.round(leftOtstup),
                                           Math.round(topOtstup + th),
                                           gw, newGrHeight, ecg_len, startecg);

        //draw ECG-curves here
        for (int cc = 0; cc < (this.reportTwoColumns ? 2 : 1); cc++){ //column cycle

            int dx, jj;

            // Column 0 starts at sample offset −1 so its first sample sits at x = 0; column 1 is
            // shifted by ecg_len samples to the right of the divider DrawGrid draws at ecg_len ×
            // xk.
            if (cc == 0){
                dx = -1;
            }
            else{
                dx = ecg_len;
            }

            // Rows in rErrMaskA are left for a later page; jj counts the rows drawn here.
            if(!rErrMaskA[cc].isEmpty()){
                jj = rMaskA[cc].size() - rErrMaskA[cc].size();
            }
            else{
                jj = rMaskA[cc].size();
            }

            // draw ECG
            for (int j = 0; j < jj; j++){ // leads that fit on the page
                int [] xCoords = new int[ecg_len];
                int [] yCoords = new int[ecg_len];

                // Each point is x = (dx + i + 1) × xk and y = top + th + baseline − value × yk, so
                // positive values rise: with a 120 px baseline, value 500 and yk 0.1, y = top + th
                // + 70. Indexes past the row end repeat the previous point.
                for (int i = 0; i < ecg_len; i++){

                    int idx = i + startecg;
                    if (idx >= ekg.data[rMaskA[cc].get(j) - 1].length) {
                        xCoords[i] = xCoords[i-1];
                        yCoords[i] = yCoords[i-1];
                    }
                    else {
                        xCoords[i] = (int) (((dx + i + 1) * xk) + leftOtstup);
                        yCoords[i] = (int) (topOtstup + th + _ax[cc].get(j) - ekg.data[rMaskA[cc].get(j) - 1][i + startecg] * yk);
                    }
                }
                bmp_fileCanvas.drawPolyline(xCoords, yCoords, ecg_len);

                // Lead names: the name column X comes from rstol through the lead's set (or from
                // the column for 12 leads) and is kept at least 1.
                if (ECGMode == 0 || ECGMode == 3)
                {
                    
                    localFont = new Font(localFontName, Font.BOLD, 12);
                    bmp_fileCanvas.setFont(localFont);

                    int j2;

                    if (Pacient.FOtved.getStrok1() != 12) {

                        boolean inSet1 = false;

                        for(int i = 0; i <= set1.length - 1; i++){

                            if (rMaskA[cc].get(j) == set1[i]){
                                inSet1 = true;
                                break;
                            }
                        }

                        if (inSet1)
                            j2 = rstol[0];
                        else
                            j2 = rstol[1];

                    } else {

                        j2 = rstol[cc];
                    }

                    int X;
                    X = j2;
                    if (X < 1) X = 1;

                    if (ECGMode == 3)
                    {
                        // In mode 3 rows are chunks, so the name comes through leadsSortedArray;
                        // elsewhere the row number itself is the lead number.
                        tmpstr = CONST_LEAD_NAMES.get(leadsSortedArray[rMaskA[cc].get(j) - 1] - 1);
                    }
                    else
                    {
                        tmpstr = CONST_LEAD_NAMES.get(rMaskA[cc].get(j) - 1);
                    }

                    if (Pacient.FOtved.getEcg_type() == 6 && rMaskA[cc].get(j) == 6)
                        tmpstr = "AVF";

                    // get amplitude
                    int n = ekg.data[rMaskA[cc].get(j) - 1][X];

                    mTextBoundRect = bmp_fileCanvas.getFontMetrics().getStringBounds(tmpstr, bmp_fileCanvas);
                    mTextWidth = (int) mTextBoundRect.getWidth();
                    mTextHeight = (int) mTextBoundRect.getHeight();

                    // text length
                    int j0 = (int) (((el / 10) * mTextWidth) / (Speed * this.dpmmX));
                    if (X + j0 > el) j0 = el - X;

                    // if any sample above current lead val
                    for (int I1 = X - 1; I1 <= X + j0 - 1; I1++)
                        if (n < ekg.data[rMaskA[cc].get(j) - 1][I1])
                            n = ekg.data[rMaskA[cc].get(j) - 1][I1];

                    // The baseline is th2 (4.5 mm) above that peak, at the name's x position
                    // relative to the window start.
                    bmp_fileCanvas.drawString(tmpstr, (dx + X - startecg) * xk + leftOtstup, topOtstup + th - th2 + _ax[cc].get(j) - n * yk + mTextHeight);
                }

                if (ECGMode == 2) {
                    localFont = new Font(localFontName, Font.BOLD, 12);
                    bmp_fileCanvas.setFont(localFont);

                    int j2;

                    if (Pacient.FOtved.getStrok1() != 12) {

                        boolean inSet1 = false;

                        for(int i = 0; i <= set1.length - 1; i++){

                            if (rMaskA[cc].get(j) == set1[i]){
                                inSet1 = true;
                                break;
                            }
                        }

                        if (inSet1)
                            j2 = rstol[0];
                        else
                            j2 = rstol[1];

                    } else {

                        j2 = rstol[cc];
                    }

                    int X;
                    X = j2;
                    if (X < 1) X = 1;

                    int nInd;
                    // Mode 2 names come from Ot1 by row, or from the extended entries j + 16
                    // (ModeCaption 7 or TestNeb above 0) and j + 19 (ModeCaption 20).
                    if (ModeCaption != 7 && Pacient.TestNeb <= 0) {
                        nInd = Pacient.FOtved.getOt1()[j + 1];
                    } else {
                        nInd = j + 16;
                    }

                    if (ModeCaption == 20) {
                        nInd = j + 19;
                    }

                    tmpstr = CONST_LEAD_NAMES.get(nInd);

                    if (Pacient.FOtved.getEcg_type() == 6 && nInd == 6) {
                        tmpstr = "AVF";
                    }

                    // get amplitude
                    int n = ekg.data[rMaskA[cc].get(j)][X - 1];

                    mTextBoundRect = bmp_fileCanvas.getFontMetrics().getStringBounds(tmpstr, bmp_fileCanvas);
                    mTextWidth = (int) mTextBoundRect.getWidth();
                    mTextHeight = (int) mTextBoundRect.getHeight();

                    int j0 = (int) (((el / 10) * mTextWidth) / (Speed * this.dpmmX));
                    if (X + j0 > el) j0 = el - X;

                    // if any sample above current lead val
                    for (int I1 = X - 1; I1 <= X + j0 - 1; I1++)
                        if (n < ekg.data[rMaskA[cc].get(j)][I1]) n = ekg.data[rMaskA[cc].get(j)][I1];
                    bmp_fileCanvas.drawString(tmpstr, (dx + X - startecg) * xk, -th2 + _ax[cc].get(j) - n * yk + mTextHeight);
                }
            }

            // draw heart rate / RR labels
            boolean f;
            int j;
            // Heart-rate/RR labels, except in mode 1 or with labels off. For a lead count other
            // than 12, a column is labelled only when all its rows come from one set: set1 rows
            // read RR row 0, set2 rows row 1; 12-lead pages read row 1, and mode 3 always labels
            // using row 0.
            if (ECGMode != 1 && ShowCSS_RR != 0)
            {
                if (Pacient.FOtved.getStrok1() != 12) {

                    int o1 = 0;
                    int o2 = 0;

                    boolean inSet1, inSet2 = false;

                    for (j = 0; j < jj; j++) {

                        inSet1 = false;
                        inSet2 = false;

                        for (int i = 0; i < set1.length; i++){

                            if (rMaskA[cc].get(j) == set1[i]){
                                inSet1 = true;
                                break;
                            }
                        }

                        if (inSet1)
                            ++o1;

                        for (int i = 0; i < set2.length; i++){

                            if (rMaskA[cc].get(j) == set2[i]){
                                inSet2 = true;
                                break;
                            }
                        }

                        if (inSet2)
                            ++o2;
                    }

                    if (o1 > 0 && o2 > 0){
                        f = false;
                    }
                    else{
                        f = true;
                        if (o1 > 0)
                            j = 0;
                        else
                            j = 1;
                    }
                }
                else{

                    f = true;
                    j = 1;
                }

                if (f || ECGMode == 3){

                    localFont = new Font(localFontName, Font.PLAIN, 8);
                    bmp_fileCanvas.setFont(localFont);

                    if( ECGMode == 3){

                        j = 0;
                    }

                    // Text by mode: 1 → rate 60000 / RR, 2 → RR in ms, 3 → rate/RR; RR 800 ms
                    // gives "75", "800" or "75/800".
                    for (int I1 = 0; I1 < Cikl[j]; I1++)
                    {
                        if (RR[j][I1] > 0){

                            if (ShowCSS_RR == 1){

                                tmpstr = String.valueOf(60000 / RR[j][I1]);
                            }
                            if (ShowCSS_RR == 2){

                                tmpstr = String.valueOf(RR[j][I1]);
                            }
                            if (ShowCSS_RR == 3){

                                tmpstr = String.valueOf(60000 / RR[j][I1]) + "/" + String.valueOf(RR[j][I1]);
                            }
                        }
                        else
                            tmpstr = "-";
                        mTextBoundRect = bmp_fileCanvas.getFontMetrics().getStringBounds(tmpstr, bmp_fileCanvas);
                        mTextWidth = (int) mTextBoundRect.getWidth();
                        mTextHeight = (int) mTextBoundRect.getHeight();
                        // draw only hearbeats wich present in this page
                        if ((RR[j][I1] > 0) && ( ((x6[j][I1] - (mTextWidth / xk)) > startecg) && (x6[j][I1] < startecg + ecg_len) || (ECGMode == 3)))
                        {

                            // Mode 3 draws rate and interval as two lines, the interval one text
                            // height plus 2 px lower, both right-aligned to end 2 px past the
                            // beat.
                            if (ShowCSS_RR == 3) { // heart rate
                                tmpstr = String.valueOf(60000 / RR[j][I1]);
                                mTextBoundRect = bmp_fileCanvas.getFontMetrics().getStringBounds(tmpstr, bmp_fileCanvas);
                                mTextWidth = (int) mTextBoundRect.getWidth();
                                mTextHeight = (int) mTextBoundRect.getHeight();

                                if (ECGMode == 3) {
                                    int labelY;

                                    // In mode 3 beat x6 lands in chunk row x6 / ecg_len at
                                    // position x6 % ecg_len: with ecg_len 5000, x6 = 7300 is row
                                    // 1, position 2300; labels on later rows sit 5 mm above the
                                    // sample there, first-row labels at the grid top.
                                    if (x6[j][I1] / ecg_len == 0)
                                        labelY = th;
                                    else
                                        labelY = (int) ( _ax[0].get(x6[j][I1] / ecg_len) - ekg.data[(x6[j][I1] / ecg_len) + 1][x6[j][I1] % ecg_len] * yk  - 5 * dpmmY);

                                    bmp_fileCanvas.drawString(tmpstr, (dx + x6[j][I1] % ecg_len - startecg) * xk - mTextWidth + 2.0f, labelY + mTextHeight);
                                }
                                else
                                    bmp_fileCanvas.drawString(tmpstr, (dx + x6[j][I1] - startecg) * xk - mTextWidth + 2.0f + leftOtstup, topOtstup + th + mTextHeight);

                                // RR interval
                                tmpstr = String.valueOf(RR[j][I1]);
                                mTextBoundRect = bmp_fileCanvas.getFontMetrics().getStringBounds(tmpstr, bmp_fileCanvas);
                                mTextWidth = (int) mTextBoundRect.getWidth();
                                mTextHeight = (int) mTextBoundRect.getHeight();

                                if (ECGMode == 3) {
                                    int labelY;

                                    if (x6[j][I1] / ecg_len == 0)
                                        labelY = th;
                                    else
                                        labelY = (int) (_ax[0].get(x6[j][I1] / ecg_len) - ekg.data[(x6[j][I1] / ecg_len) + 1][x6[j][I1] % ecg_len] * yk - 5.0f * dpmmY);

                                    bmp_fileCanvas.drawString(tmpstr, (dx + x6[j][I1] % ecg_len - startecg) * xk - mTextWidth  + 2.0f, labelY + mTextHeight + 2 + mTextHeight);
                                }
                                else
                                    bmp_fileCanvas.drawString(tmpstr, (dx + x6[j][I1] - startecg) * xk - mTextWidth + 2.0f + leftOtstup, topOtstup + th + mTextHeight + 2 + mTextHeight);
                            }
                            else
                            {
                                // draw heart rate or RR interval
                                if ( ECGMode == 3)
                                {
                                    int labelY;

                                    if (x6[j][I1] / ecg_len == 0)
                                        labelY = th;
                                    else
                                        labelY = (int) (_ax[0].get(x6[j][I1] / ecg_len) - ekg.data[(x6[j][I1] / ecg_len) + 1][x6[j][I1] % ecg_len] * yk - 5.0f * dpmmY);

                                    bmp_fileCanvas.drawString(tmpstr, (dx + x6[j][I1] % ecg_len - startecg) * xk - mTextWidth + 2.0f, labelY + mTextHeight);
                                }
                                else {
                                    bmp_fileCanvas.drawString(tmpstr, (dx + x6[j][I1] - startecg) * xk - mTextWidth + 2.0f + leftOtstup, topOtstup + th + mTextHeight);
                                }
                            }
                        }

                    }
                }
            }
        } // end of column cycle
        
        // draw the long lead section after coreECG
        if (this.reportTwoColumns){

            // The long strip gets its own grid 20 px under the columns and, when printing from the
            // end, shows the last ecg_lenII samples.
            if (FromEndECG) {
                startecgII =  Pacient.LenghtECGSec * Pacient.frequency - ecg_lenII;
            }

            // Spacing between the first two baselines of column 0.
            if (_ax[0].size() > 1)
                _ay_II = _ax[0].get(1) - _ax[0].get(0);
            localFont = new Font(localFontName, Font.BOLD, 12);
            bmp_fileCanvas.setFont(localFont);

            // The strip grid uses the strip's own length and start, so its second marks count from
            // startecgII.
            this.DrawGrid(bmp_fileCanvas, (int) leftOtstup, (int) (topOtstup + newGrHeight + 20f), gw, _LL_height, ecg_lenII, startecgII);

            // The strip is cut to the samples left in row 1 after its start.
            if (ecg_lenII >= ekg.data[1].length - startecgII) {
                ecg_lenII = ekg.data[1].length - startecgII;
            }

            int[] xCoords = new int[ecg_lenII];
            int[] yCoords = new int[ecg_lenII];

            for (int i = 0; i < ecg_lenII; i++) {

                if ( (startecgII + i) <= (ekg.data[1].length - 1)){

                    // Strip points start 1 px right of the left margin and hang from the strip
                    // baseline LL_ax[0] below the column area.
                    xCoords[i] = Math.round(((i) * xk) + leftOtstup + 1);
                    yCoords[i] = Math.round(topOtstup + newGrHeight + LL_ax.get(0) - ekg.data[1][startecgII + i] * yk);
                }
            }
            bmp_fileCanvas.drawPolyline(xCoords, yCoords, ecg_lenII);

            // long lead name
            int j2 = rstol[1];
            // Strip name "II" at rstol[1], lifted th2 above the sample there.
            int X = j2;
            if (X < 1) X = 1;
            tmpstr = CONST_LEAD_NAMES.get(1);
            // get amplitude
            int n = ekg.data[1][X];
            bmp_fileCanvas.drawString(tmpstr, Math.round((X - startecg) * xk) + leftOtstup, Math.round(topOtstup + th - th2 + newGrHeight + LL_ax.get(0) - n * yk));
        }

        // draw calibration curve
        float oneMV = Pacient.digitMax / Pacient.valueMax;
        bmp_fileCanvas.drawLine((int) (0.0f + leftOtstup), (int) (topOtstup + th + yk * oneMV), (int) (1.0f * dpmmX + leftOtstup), (int)(topOtstup + th + yk * oneMV));
        bmp_fileCanvas.drawLine((int)(1.0f * dpmmX + leftOtstup), (int)(topOtstup + th + yk * oneMV), (int)(1.0f * dpmmX + leftOtstup), (int)(topOtstup + th));
        bmp_fileCanvas.drawLine((int)(1.0f * dpmmX + leftOtstup), (int)(topOtstup + th), (int)(2.0f * dpmmX + leftOtstup), (int)(topOtstup + th));
        bmp_fileCanvas.drawLine((int)(2.0f * dpmmX + leftOtstup), (int)(topOtstup + th), (int)(2.0f * dpmmX + leftOtstup), (int)(topOtstup + th + yk * oneMV));
        bmp_fileCanvas.drawLine((int)(2.0f * dpmmX + leftOtstup), (int)(topOtstup + th + yk * oneMV), (int)(3.0f * dpmmX + leftOtstup), (int)(topOtstup + th + yk * oneMV));

        tmpstr = "";
        if (ShowFIO) {
            if (Pacient.FIO.length() > kolsim) {

                tmpstr = "";
                mTextBoundRect = bmp_fileCanvas.getFontMetrics().getStringBounds(tmpstr, bmp_fileCanvas);
                mTextWidth = (int) mTextBoundRect.getWidth();
                mTextHeight = (int) mTextBoundRect.getHeight();
                bmp_fileCanvas.drawString(tmpstr, (float) (dpmmX * 4. + leftOtstup),  (float) (topOtstup + 2. * (dpmmX * 1. + mTextHeight) + mTextHeight));
            } else {
                tmpstr = "";
                mTextBoundRect = bmp_fileCanvas.getFontMetrics().getStringBounds(tmpstr, bmp_fileCanvas);
                mTextWidth = (int) mTextBoundRect.getWidth();
                mTextHeight = (int) mTextBoundRect.getHeight();
                bmp_fileCanvas.drawString(tmpstr, (float) (dpmmX * 4. + leftOtstup), (float) (topOtstup + (dpmmX * 1. + mTextHeight) + mTextHeight));
            }
        } else {
            tmpstr = "";
            mTextBoundRect = bmp_fileCanvas.getFontMetrics().getStringBounds(tmpstr, bmp_fileCanvas);
            mTextWidth = (int) mTextBoundRect.getWidth();
            mTextHeight = (int) mTextBoundRect.getHeight();
            bmp_fileCanvas.drawString(tmpstr, (float) (dpmmX * 4. + leftOtstup),  (float) (topOtstup + (dpmmX * 1. + mTextHeight) + mTextHeight));
        }

        // The filter note follows the field reportPrintFiltered, which buildReport clears when
        // filtering fails; it is drawn 100 px right of a 4 mm margin.
        if (reportPrintFiltered) {
            tmpstr = "Применяемые фильтры ЭКГ: фильтр 50Гц, фильтр мышечного тремора";
        } else {
            tmpstr = "Применяемые фильтры ЭКГ: фильтры не применялись";
        }
        bmp_fileCanvas.drawString(tmpstr, (float) (dpmmX * 4. + leftOtstup + 100), topOtstup + mTextHeight);
        // Returns the page grid height fixed before layout.
        return Result;
    }
    
    /**
     * @brief parse ECG signal data and prepare the next SVG-image
     * @param Pacient patient data
     * @param LeadsMask byte lead mask
     * @param leadsSortedArray int array of line's 0 ECG leads sorted by number
     * @param Speed ECG speed (mm/sec)
     * @param Scale ECG scale flag
     * @param ShowCSS_RR heart rate / RR label mode
     * @param ShowFIO flag: if true then draw the patient header
     * @param FromEndECG flag: if true (print ECG from the end)
     * @param ForAlbum flag: passed on to MakeSVG
     * @param IsFilter flag: if true then filtered ECG data is used
     * @return list of SVG-image (1 image == 1 page)
     * @throws IOException
     */
    public List<SVGGraphics2D> AddECG2Image (PacientInfo Pacient,
                                        byte[][] LeadsMask,
                                        int[] leadsSortedArray,
                                        double Speed,
                                        int Scale,
                                        int ShowCSS_RR,
                                        boolean ShowFIO,
                                        boolean FromEndECG,
                                        boolean ForAlbum,
                                        boolean IsFilter) throws IOException {

        // Builds the two column lead lists from the masks and page rules, then draws pages with
        // MakeSVG until no leads are left over; the LeadsMask array passed in is rewritten in
        // place, so the caller's masks change.
        List<Integer> tmpArray = new ArrayList<Integer> ();
        List<SVGGraphics2D> res = new ArrayList<SVGGraphics2D>();
        byte[] set1;
        byte[] set2;
        int eHeight = 0;
        // Leftover lists are reset for this call; rMaskA must already exist from Prepare.
        rErrMaskA = new List[2];
        rErrMaskA[0] = new ArrayList<Integer> ();
        rErrMaskA[1] = new ArrayList<Integer> ();

        boolean IsFullECG = false;

        if (GrRight)
        {
            set1 = new byte[6];
            for (int i = 0; i < 6; i++)
                set1[i] = (byte)(i + 1);

            set2 = new byte[6];
            for (int i = 0; i < 6; i++)
                set2[i] = (byte)(i + 7);
        }
        else
        {
            set1 = new byte[]{ 1, 2, 3, 7, 8, 9 };
            set2 = new byte[]{ 4, 5, 6, 10, 11, 12 };
        }

        // With both masks empty the default groups are used; a recording whose seventh Ot1 entry
        // is 0 gets leads 1–3 and 4–6 only.
        if (LeadsMask[0].length == 0 && LeadsMask[1].length == 0)
        {
            if (Pacient.FOtved.getOt1()[6] == 0)
            {
                set1 = new byte[]{ (byte)1, (byte)2, (byte)3 };
                set2 = new byte[]{ (byte)4, (byte)5, (byte)6 };
            }
            LeadsMask[0] = set1;
            LeadsMask[1] = set2;
        }

        // One, three or four leads (other than type 8) print in one column in Ot1 order.
        if ((   Pacient.FOtved.getStrok1() == 1
             || Pacient.FOtved.getStrok1() == 3
             || Pacient.FOtved.getStrok1() == 4 ) && Pacient.FOtved.getEcg_type() != 8)
        {
            LeadsMask[0] = new byte[Pacient.FOtved.getStrok1()];
            for (int I1 = 0; I1 < Pacient.FOtved.getStrok1(); I1++)
                LeadsMask[0][I1] = (byte)Pacient.FOtved.getOt1()[I1];
            LeadsMask[1] = new byte[0];
        }

        // 50 mm/sec
        if (Speed == 50.0) {
            if (Pacient.FOtved.getStrok1() == 6 && Pacient.FOtved.getOt1()[6] == 0){

                LeadsMask[0] = new byte[6];
                for (int i = 0; i <= 5; i++)
                    LeadsMask[0][i] = (byte) (i + 1);
            }
            LeadsMask[1] = new byte[0];             
        }

        // Type 7 prints up to four Ot1 leads in one column; type 4 always prints only Ot1[0].
        if (Pacient.FOtved.getEcg_type() == 7){

            if (LeadsMask[0].length == 0) {
                LeadsMask[0] = new byte[4];
                for (int I1 = 0; I1 <= 3; I1++)
                    LeadsMask[0][I1] = (byte)Pacient.FOtved.getOt1()[I1];
            }
            LeadsMask[1] = new byte[0];
        }
        if (Pacient.FOtved.getEcg_type() == 4){
            LeadsMask[0] = new byte[0];
            if (LeadsMask[0].length == 0) {
                LeadsMask[0] = new byte[1];
                LeadsMask[0][0] = (byte)Pacient.FOtved.getOt1()[0];
            }
            LeadsMask[1] = new byte[0];
        }
        // Each list collects, for lead numbers 1..12 in ascending order, the entry
        // leadsSortedArray[n − 1] of every number present in the mask, so mask order does not
        // matter: mask {2, 1} gives [1, 2] with the identity mapping, and all 12 with the
        // interleaved mapping give 1, 2, 7, 8, 3, 4, ….
        for (int j = 0; j < 2; j++)
        {
            rMaskA[j].clear();
            if (LeadsMask[j].length != 0) {
                for (int I1 = 0; I1 < 12; I1++) {
                    boolean inLeadsMask = false;
                    for (int jj = 0; jj <= LeadsMask[j].length - 1; jj++) {
                        if (I1 + 1 == LeadsMask[j][jj]) {
                            inLeadsMask = true;
                            break;
                        }
                    }
                    if (inLeadsMask) {
                        rMaskA[j].add(leadsSortedArray[I1]);
                    }
                }
            }
        }
        
        byte n = 1;


        // long single-lead ECG split over several lines
           if ( (( LeadsMask[0].length == 1
                   && LeadsMask[0][0] == 2
                   && LeadsMask[1].length == 0
                   && (Pacient.FOtved.getStrok1() == 12 || Pacient.FOtved.getStrok1() == 6)
                 ) || ( LeadsMask[0].length == 1
                        && LeadsMask[0][0] == 2
                        || LeadsMask[0].length == 3
                           && LeadsMask[0][0] == 2
                           && LeadsMask[0][1] == 3
                           && LeadsMask[0][2] == 6
                      )
                  && LeadsMask[1].length == 0
                  && Pacient.FOtved.getStrok1() == 4 )
               && Pacient.LenghtECGSec > 10 ){

              IsFullECG = true;

              // Lines per lead by exact duration; other durations keep n at 1. Landscape (0, as
              // Prepare leaves it) gives 2, 3, 4, 5 or 8 lines for 15, 20, 30, 40 or 60 s.
              if (reportPageOrientation == 0){

                  switch (Pacient.LenghtECGSec) {
                      case 15: n = 2; break;
                      case 20: n = 3; break;
                      case 30: n = 4; break;
                      case 40: n = 5; break;
                      case 60: n = 8; break;
                  }
              } else{

                  switch (Pacient.LenghtECGSec) {
                      case 15: n = 2; break;
                      case 20: n = 2; break;
                      case 30: n = 3; break;
                      case 40: n = 4; break;
                      case 60: n = 6; break;
                  }
              }
              // Rows become 1..n and leadsSortedArray gets the lead for each row: mask {2} at 20 s
              // gives rows [1, 2, 3] all showing lead 2; mask {2, 3, 6} at 30 s gives 12 rows,
              // four per lead.
              rMaskA[0].clear();
              rMaskA[1].clear();
              int nLinesForOneLead = n;
              n = 0;
              tmpArray.clear();

              for (int iter = 1; iter <= 12; iter++) {
                  
                  boolean inLeadsMask = false;
                  
                  for (int j1 = 0; j1 <= LeadsMask[0].length - 1; j1++) {
                      
                      if (iter == LeadsMask[0][j1]) {
                          
                          inLeadsMask = true;
                          break;
                      }
                  }
                  if (inLeadsMask) {
                      n++;
                      tmpArray.add(iter);
                  }
              }
              n *= nLinesForOneLead;
              leadsSortedArray = new int[n];
              for (int I1 = 1; I1 <= n; I1++) {
                  rMaskA[0].add(I1);
                  
                  leadsSortedArray[I1 - 1] =  tmpArray.get((I1-1) / nLinesForOneLead) ;
              }
        }


        // Two columns only when column 1 has leads and the type is not 8; type 8 selects sync
        // mode. The column loops in MakeSVG follow the reportTwoColumns field instead.
        boolean RVTwoColumns = !rMaskA[1].isEmpty() && Pacient.FOtved.getEcg_type() != 8;
        boolean RVSynchroGroups = Pacient.FOtved.getEcg_type() == 8;

        // One SVG DOM document and generator context serve every page made by this call.
        DOMImplementation impl = GenericDOMImplementation.getDOMImplementation();
        String svgNS = "http://www.w3.org/2000/svg";
        Document myFactory = impl.createDocument(svgNS, "svg", null);
        SVGGeneratorContext ctx = SVGGeneratorContext.createDefault(myFactory);

        boolean drawpage = true;

        while (drawpage)
        {
            // The true argument makes Batik draw text as shapes.
            SVGGraphics2D svg = new SVGGraphics2D(ctx, true);
            svg.setSVGCanvasSize(new Dimension(ImageWidth,imageHeight));

            svg.setBackground(Color.yellow);

            // Long single-lead pages use mode 3 and the reportFromEndECG field; others use mode 0
            // with the FromEndECG argument.
            if (IsFullECG)
                MakeSVG(ImageWidth, imageHeight, svg, Pacient, leadsSortedArray, Speed, Scale, ShowCSS_RR, ShowFIO, reportFromEndECG, 3, ForAlbum, false, RVTwoColumns, RVSynchroGroups, IsFilter);
            else
                MakeSVG(ImageWidth, imageHeight, svg, Pacient, leadsSortedArray, Speed, Scale, ShowCSS_RR, ShowFIO, FromEndECG, 0, ForAlbum, false, RVTwoColumns, RVSynchroGroups, IsFilter);

                YOffset += eHeight;
                // continue with the leads that didn't fit on this page
                res.add(svg);
                YOffset = 0; // new page

                // Leads marked as not fitting become the next page's columns; the loop ends once
                // both leftover lists are empty after a page.
                drawpage = !rErrMaskA[0].isEmpty() || !rErrMaskA[1].isEmpty();
                rMaskA[0].clear();
                rMaskA[1].clear();
                if (!rErrMaskA[0].isEmpty())
                {
                    rMaskA[0].addAll(rErrMaskA[0]);
                    rErrMaskA[0].clear();
                }

                if (!rErrMaskA[1].isEmpty())
                {

                    rMaskA[1].addAll(rErrMaskA[1]);
                    rErrMaskA[1].clear();
                }

        }
        return res;
    }

    /**
     * @brief height of the text block printed with the report
     * @param Pacient patient data
     * @param _FlagDD flag of Doctor's Decision printing
     * @return always 0
     */
    public int GetTextHeight(PacientInfo Pacient, boolean _FlagDD)
    {
        // Always 0, so CheckHeight reserves no space for a text block.
        return 0;
    }

    /**
     * @brief calculates the heights of the ECG lines and the page layout values
     * @param Pacient patient data from application's cache
     * @param LeadsMask bitset mask of active leads for the report
     * @param MaskA lead lists of the two columns
     * @param ErrMaskA leads that don't fit on the page
     * @param _Scale amplitude scale index
     * @param _FlagDoctorDecision print doctor's decision flag
     * @param Speed speed index
     * @return false once the layout has been calculated
     */
    public boolean CheckHeight(PacientInfo Pacient,
                               byte[][] LeadsMask,
                               List<Integer>[] MaskA,
                               int[][] ErrMaskA,
                               int _Scale,
                               boolean _FlagDoctorDecision,
                               int Speed) {


        
        // Speed here is an index (0 = 12.5, 1 = 25, 2 = 50, 3 = 5 mm/s), not mm/s as in MakeSVG.
        // The method lays out the columns and then a lead-2 page, and records heights, fit offsets
        // and leftover leads in fields and in ErrMaskA.
        int gw = 0, gh = 0;
        boolean result = true;

        int[] _Gr_Height;
        byte[] set1;
        byte[] set2;
        IsErrMaskA = false;
        int old_t;

        boolean WithOutChest = false;
        // Portrait throughout: this local is always true.
        boolean reportPageOrientation = true;

        if (GrRight)
        {
            set1 = new byte[6];
            for (int i = 0; i <= 5; i++)
                set1[i] = (byte)(i + 1);
            set2 = new byte[6];
            for (int i = 0; i <= 5; i++)
                set2[i] = (byte)(i + 7);
        }
        else
        {
            set1 = new byte[]{ 1,  2,  3,  7,  8, 9 };
            set2 = new byte[]{ 4,  5,  6, 10, 11, 12 };
        }

        // Defaults go into LeadsMask[1] and LeadsMask[2], so the array needs three entries when
        // both first masks are empty; six leads whose eighth Ot1 entry is 0 switch to leads 1–6
        // only.
        if (LeadsMask[0].length == 0 && LeadsMask[1].length == 0)
        {
            if (Pacient.FOtved.getOt1()[7] == 0 && Pacient.FOtved.getStrok1() == 6)
            {
                set1 = new byte[]{ 1, 2, 3 };
                set2 = new byte[]{ 4, 5, 6 };
                WithOutChest = true;
            }
            LeadsMask[1] = set1;
            LeadsMask[2] = set2;
        }

        // 50 mm/s puts all 12 leads in column 0.
        if (Speed == 2) // 50 mm/s
        {
            LeadsMask[0] = new byte[12];
            for (int i = 0; i <= 11; i++)
                LeadsMask[0][i] = (byte)(i + 1);
            LeadsMask[1] = new byte[0];
            set1 = new byte[12];
            for (int i = 0; i <= 11; i++)
                set1[i] = (byte)(i + 1);
            set2 = new byte[0];
        }

        int j;
        // Unlike AddECG2Image, MaskA gets the lead numbers themselves, in ascending order.
        for (j = 0; j <= 1; j++)
        {
            MaskA[j].clear();

            if (LeadsMask[j].length > 0)
                for (int I1 = 1; I1 <= 12; I1++)
                {
                    boolean inLeadsMask = false;

                    for (short jj = 0; jj <= LeadsMask[j].length - 1 ; jj++)
                        if (I1 == LeadsMask[j][jj])
                        {
                            inLeadsMask = true;
                            break;
                        }
                    if (inLeadsMask)
                    {
                        MaskA[j].add(I1);
                    }
                }
        }

        if (GrRight)
        {
            set1 = new byte[6];
            for (int i = 0; i <= 5; i++)
                set1[i] = (byte)(i + 1);
            set2 = new byte[6];
            for (int i = 0; i <= 5; i++)
                set2[i] = (byte)(i + 7);
        }
        else
        {
            set1 = new byte[]{ 1, 2, 3, 7, 8, 9 };
            set2 = new byte[]{ 4, 5, 6, 10, 11, 12 };
        }

        ECG ekg = Pacient.FECG;
        // With reportPrintFiltered off, rows 0..11 are overwritten from t_with_filter for Length_T
        // samples, so t_with_filter needs 12 rows at least that long.
        if (!reportPrintFiltered)
            for (int I1 = 0; I1 <= 11; I1++)
                for (j = 0; j < Length_T; j++)
                    ekg.data[I1][j] = Pacient.t_with_filter[I1][j];



        double Scale;


        switch (_Scale) {
            case 0:
                Scale = 1;
                break;
            case 1:
                Scale = 2;
                break;
            case 2:
                Scale = 0.5;
                break;
            default:
                Scale = 1;
                break;
        }

        // Samples per row from 95 % of the image width in pixels, ×2 at index 0 and ×6 at index 3,
        // capped to the recording; the short casts wrap above 32767.
        int ecg_len = (short)(ImageWidth * 0.95);

        if (Speed == 0)
            ecg_len = (short)(ecg_len * 2);
        if (Speed == 3)
            ecg_len = (short)(ecg_len * 6);
        
        if (ecg_len > Pacient.LenghtECGSec * Pacient.frequency)
            ecg_len = (short)(Pacient.LenghtECGSec * Pacient.frequency);

        // Start as in MakeSVG, but a start set by the setters applies only when not printing from
        // the end.
        int startecg = FromEndECG ? Pacient.LenghtECGSec * Pacient.frequency - ecg_len : 0;
        
        if (FromTekPlace && !FromEndECG) {

            startecg = reportMainDrawGrafFrom;
            if (startecg < 0)
                startecg= 0;
        }
        List<Integer>[] _ax = new List[2];
        _ax[0] = new ArrayList<Integer> (MaskA[0].size());
        _ax[1] = new ArrayList<Integer> (MaskA[1].size());
        int[] rstol = new int[2];
        rstol[0] = -1;
        rstol[1] = -1;

        byte istl;
        byte n;
        
        int j0;

        // Same steepest-drop search as MakeSVG for the name positions, on lead indexes 2 and 6.
        for (istl = 0; istl <= (Pacient.FOtved.getStrok1() != 12 ? (byte)2 : (byte)1) - 1; istl++)
        {
            if (istl == 0)
                n = (byte)2;
            else
                n = (byte)6;
            j0 = 0;
            for (int I1 = startecg + 50-1; I1 <= startecg + 400 - 1; I1++)
                if (I1 <= ekg.data[n - 1].length - 5)
                {
                    int j2 = ekg.data[n][I1 - 4] - ekg.data[n][I1];
                    if (ekg.data[n][I1] > -900)
                        if (j2 > j0)
                        {
                            rstol[istl] = (short)(I1 - 4);
                            j0 = j2;
                        }
                }
        }

        rstol[0] = (short)(rstol[0] + 10);
        if (rstol[0] < 50) rstol[0] = 150 + startecg;
        if (rstol[1] < 50) rstol[1] = rstol[0];
        if (rstol[0] > ekg.data[0].length - 5) rstol[0] = ekg.data[0].length - 5;
        if (rstol[1] > ekg.data[0].length - 5) rstol[1] = ekg.data[0].length - 5;
        int unitsPageWidth = reportPageOrientation ? 196 : 280;
        
        if (reportPageOrientation)
        {
            gw = ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, 196.0);
            gh = ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, 280.0);
        }
        else
        {
            gh = ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, 196.0);
            gw = ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, 280.0);
        }
        double _VS = this.reportDPI / 25.4;
        double _HS = this.reportDPI / 25.4;

        int el = Pacient.frequency * 10;
        double xk;

        // Pixels per sample for the speed index: 50, 12.5, 5 or 25 mm/s times pixels per mm, over
        // the frequency.
        if (Speed == 2)
            xk = _HS * 50 / (el / 10);
        else
            switch (Speed)
            {

                case 0: xk = _HS * 12.5 / (el / 10); break;
                case 3: xk = _HS * 5 / (el / 10); break;
                default: xk = _HS * 25 / (el / 10); break;
            }

        // Same vertical scale as MakeSVG: one physical unit spans 10 / Scale mm.
        float koef = Pacient.digitMax / Pacient.valueMax / 10;
        double yk = (float)(_VS / (Scale * koef));

        int th = ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, 5.0);

        int th2 = (int)(4.5 * _VS);
        ErrMaskA[0] = new int[0];
        
        ErrMaskA[1] = new int[0]; 
        _Gr_Height = new int[3];
        
        int I1;
        for (I1 = 0; I1 <= 1; I1++)
            _Gr_Height[I1] = 0;

        // Two columns only at index 0 or 1 with reportTwoColumns on; heights land in _Gr_Height[cc
        // − 1].
        int colSp;

        if (Speed != 0 && Speed != 1) {
            colSp = 1;
        }
        else{
            colSp = 2;
        }

        if(!this.reportTwoColumns){
            colSp = 1;
        }

        for( int cc = 1; cc <= colSp; cc++ )
        {

            int ay = 0;
            double t = 0; 
            old_t = 0;

            int addx, jm;

            for (j = 0; j <= MaskA[cc - 1].size() - 1; j++)
            {
                // Baselines as in CalcECGHeight: the first row drops by its maximum, each later
                // row by the largest (this row's max − previous row's min) over 20-sample blocks,
                // plus 4 mm. A block with max 300 over a previous min of −200 at yk 0.05 adds 25
                // px + 22.7 px, truncated when added to ay.
                if (j == 0)
                {
                    addx = ekg.data[MaskA[cc - 1].get(0)][5 + startecg];
                    jm = (short)addx;
                    for (I1 = 6; I1 <= ecg_len - 5 - 1; I1++)
                    {
                        int idx = I1 + startecg;
                        if (ekg.data[MaskA[cc - 1].get(0)][idx] > addx)
                            addx = ekg.data[MaskA[cc - 1].get(0)][idx];
                        if (ekg.data[MaskA[cc - 1].get(0)][idx] < jm)
                            jm = ekg.data[MaskA[cc - 1].get(0)][idx];
                    }
                }
                else
                {
                    short jj = ekg.data[MaskA[cc - 1].get(j)][5 + startecg];
                    jm = jj;
                    short ii = ekg.data[MaskA[cc - 1].get(j - 1)][5 + startecg];
                    addx = jj - ii;
                    int k = 0;
                    for (I1 = 6; I1 <= ecg_len - 5 - 1; I1++)
                    {
                        int idx = I1 + startecg;
                        if (ekg.data[MaskA[cc - 1].get(j)][idx] > jj)
                            jj = ekg.data[MaskA[cc - 1].get(j)][idx];
                        if (ekg.data[MaskA[cc - 1].get(j)][idx] < jm)
                            jm = ekg.data[MaskA[cc - 1].get(j)][idx];
                        if (ekg.data[MaskA[cc - 1].get(j - 1)][idx] < ii)
                            ii = ekg.data[MaskA[cc - 1].get(j - 1)][idx];
                        if (++k == 20 || I1 == ecg_len)
                        {
                            k = 0;
                            if (jj - ii > addx)
                                addx = jj - ii;
                            jj = ekg.data[MaskA[cc - 1].get(j)][idx];
                            ii = ekg.data[MaskA[cc - 1].get(j - 1)][idx];
                        }
                    }
                }
                ay += addx * yk + 4.0 * _VS;
                _ax[cc - 1].add(ay);
                // t is the row's lower edge: its baseline minus the row minimum in pixels.
                t = ay - jm * yk;
                
                old_t = (int)t;
            }
            _Gr_Height[cc - 1] = old_t;
        }
        
        gh = Math.max(_Gr_Height[1], _Gr_Height[2]);
        
        // BookColumn records which stored column height is larger, 1 or 2.
        if (_Gr_Height[1] > _Gr_Height[2])
            BookColumn = 1;
        else
            BookColumn = 2;
        
        boolean TwoColumns = _Gr_Height[2] > 0;
        deltaBookHeight1 = _Gr_Height[0] * (TwoColumns ? 1 : 1);
        deltaBookHeight2 = _Gr_Height[1];

        int newgh = gh;

        // Second pass lays out lead 2: with mask {2} exactly one II matches for each I1, so
        // MaskA[0] ends up holding 1..12 and MaskA[1] stays empty.
        LeadsMask[0] = new byte[1];
        LeadsMask[0][0] = 2;
        LeadsMask[1] = new byte[0];
        for (j = 0; j <= 1; j++)
        {
            MaskA[j].clear();
            if (LeadsMask[j].length != 0)
            {
                for (I1 = 1; I1 <= 12; I1++)
                    for (int II = 1; II <= 12; II++)
                    {
                        boolean inLeadsMask = false;
                        for (short jj = 0; jj <= LeadsMask[j].length - 1; jj++)
                            if (II == LeadsMask[j][jj])
                            {
                                inLeadsMask = true;
                                break;
                            }
                        if (inLeadsMask)
                        {
                            MaskA[j].add(I1);
                        }
                    }
            }
            if (GrRight)
            {
                set1 = new byte[6];
                for (int i = 0; i <= 5; i++)
                    set1[i] = (byte)(i + 1);
                set2 = new byte[6];
                for (int i = 0; i <= 5; i++)
                    set2[i] = (byte)(i + 7);
            }
            else
            {
                set1 = new byte[]{1, 2, 3, 7, 8, 9};
                set2 = new byte[]{4, 5, 6, 10, 11, 12};
            }

            ekg = Pacient.FECG;
            if (!reportPrintFiltered)
                for (I1 = 0; I1 <= 11; I1++)
                    for (j = 0; j <= Length_T - 1; j++)
                        ekg.data[I1][j] = Pacient.t_with_filter[I1][j];

            switch (_Scale) {
                case 0:
                    Scale = 1;
                    break;
                case 1:
                    Scale = 2;
                    break;
                case 2:
                    Scale = 0.5;
                    break;
                default:
                    Scale = 1;
                    break;
            }

            int fivesec = (int)(Pacient.frequency * 5.6);
            ecg_len  = (short)(reportPageOrientation ? 2000 :  Pacient.frequency * 10);
            if (Speed ==  0)
                ecg_len = (short)(ecg_len * 2);
            if (ecg_len > Pacient.LenghtECGSec * Pacient.frequency)
                ecg_len = Pacient.LenghtECGSec * Pacient.frequency;
            startecg = 0;
            
            _ax[0] = new ArrayList<Integer> (MaskA[0].size());
            _ax[1] = new ArrayList<Integer> (MaskA[1].size());
            rstol[0] = -1;
            rstol[1] = -1;
            for (istl = 0; istl <= (Pacient.FOtved.getStrok1() != 12 ? (byte)2 : (byte)1) - 1; istl++)
            {
                if (istl == 0)
                    n = (byte)2;
                else
                    n = (byte)6;
                j0 = 0;
                for (I1 = startecg + 50-1; I1 <= startecg + 400 - 1; I1++)
                    if (I1 <= ekg.data[n - 1].length - 5)
                    {
                        int j2 = ekg.data[n][I1 - 4] - ekg.data[n][I1];
                        if (ekg.data[n][I1] > -900)
                            if (j2 > j0)
                            {
                                rstol[istl] = (short)(I1 - 4);
                                j0 = j2;
                            }
                    }
            }

            rstol[0] = (short)(rstol[0] + 10);

            if (rstol[0] < 50) rstol[0] = 150 + startecg;
            if (rstol[1] < 50) rstol[1] = rstol[0];
            if (rstol[0] > ekg.data[0].length - 5) rstol[0] = ekg.data[0].length - 5;
            if (rstol[1] > ekg.data[0].length - 5) rstol[1] = ekg.data[0].length - 5;

            if (reportPageOrientation)
            {
                gw = ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, 196.0);
                gh = ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, Pacient.frequency);
            }
            else
            {
                gw = ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, Pacient.frequency);
                gh = ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, 196.0);
            }
            _VS = this.reportDPI / 25.4;
            _HS = this.reportDPI / 25.4;

            el = Pacient.frequency * 10;

            xk = _HS * 25 / (el / 10);
            yk = (float)(_VS / (Scale * koef));

            th = ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, 1.0);
            
            th2 = (int)(4.5 * _VS);
            ErrMaskA[0] = new int[0];
            ErrMaskA[1] = new int[0];
            ecg_len = Pacient.frequency * 10;
            if (Speed == 0) ecg_len = (short)(ecg_len * 2);
            if (ecg_len > Pacient.LenghtECGSec * Pacient.frequency)
                ecg_len = (short)(Pacient.LenghtECGSec * Pacient.frequency);
            int ay = 0;
            double t = 0;
            old_t = 0;
            int addx, jm;
            j = 0;
            // Same baseline accumulation, except that once a row's lower edge passes gh + 100 px
            // (and it is not the first row) the remaining rows go into ErrMaskA[0] for another
            // page.
            while (j <= MaskA[0].size() - 1)
            {
                if (j == 0)
                {
                    addx = ekg.data[MaskA[0].get(0)][5 + startecg];
                    jm = (short)addx;
                    for (I1 = 6; I1 <= ecg_len - 5; I1++)
                    {
                        int idx = I1 + startecg;
                        if (ekg.data[MaskA[0].get(0)][idx] > addx)
                            addx = ekg.data[MaskA[0].get(0)][idx];
                        if (ekg.data[MaskA[0].get(0)][idx] < jm)
                            jm = ekg.data[MaskA[0].get(0)][idx];
                    }
                }
                else
                {
                    short jj = ekg.data[MaskA[0].get(j)][5 + startecg];
                    jm = jj;
                    short ii = ekg.data[MaskA[0].get(j - 1)][5 + startecg];
                    addx = jj - ii;
                    int k = 0;
                    for (I1 = 6; I1 <= ecg_len - 5 - 1; I1++)
                    {
                        int idx = I1 + startecg;
                        if (ekg.data[MaskA[0].get(j)][idx] > jj)
                            jj = ekg.data[MaskA[0].get(j)][idx];
                        if (ekg.data[MaskA[0].get(j)][idx] < jm)
                            jm = ekg.data[MaskA[0].get(j)][idx];
                        if (ekg.data[MaskA[0].get(j - 1)][idx] < ii)
                            ii = ekg.data[MaskA[0].get(j - 1)][idx];
                        if (++k == 20 || I1 == ecg_len)
                        {
                            k = 0;
                            if (jj - ii > addx)
                                addx = jj - ii;
                            jj = ekg.data[MaskA[0].get(j)][idx];
                            ii = ekg.data[MaskA[0].get(j - 1)][idx];
                        }

                    }
                }
                ay += addx * yk + 4.0 * _VS;
                _ax[0].add(ay);
                _ay_II = ay;
                t = ay - jm * yk;

                if (t > gh + 100)
                    if (j > 0)
                    {
                        // the rest of the leads don't fit on the page
                        ErrMaskA[0] = new int[MaskA[0].size() - j];
                        for (I1 = 0; I1 <= ErrMaskA[0].length - 1; I1++)
                            ErrMaskA[0][I1] = MaskA[0].get(I1 + j);
                        break;
                    }

                old_t = (int)t;
                j++;
            }

            _Gr_Height[0] = old_t;
            // Lead-2 band height plus 5 mm.
            _Gr_II = _Gr_Height[0] + ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, 5.0);

            int _Gr_L = 0;
            int _Gr_Dop = 0;
            // Total height: previous height plus the band, 16 mm, 7 mm more for names over 35
            // characters, and 3 mm.
            this.lastNewGH = newgh + _Gr_Dop;
            newgh = newgh + _Gr_II + _Gr_L + _Gr_Dop + ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, 16.0);

            if (Pacient.FIO.length() > 35) newgh += ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, 7.0);
            this.EmptyLineCount = 4;
            newgh += ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, 3.0);
            ZaklHeight = 0;
            
            int nextPageHeight = TwoColumns ? 30  : 66;

            nextPageHeight = 0;
            int cnt = GetTextHeight(Pacient, _FlagDoctorDecision);
            cnt = 0;
            this.EmptyLineCount = 0;
            int d1, d2;

            int unitsPageHeight = reportPageOrientation ? 280 : 196;

            // If the content ends above the page bottom plus the next-page allowance, both fit
            // offsets are the overrun minus 3 px; otherwise each column's own height is combined
            // with the band, 16 mm, ZaklHeight and a 15 px margin.
            if (newgh + cnt - ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, unitsPageHeight) < ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, nextPageHeight)) {
                int otsBottom = 3;
                if (deltaBookHeight1 > deltaBookHeight2){


                    d1 = newgh + cnt - ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, unitsPageHeight) - otsBottom;
                    d2 = newgh + cnt - ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, unitsPageHeight) - otsBottom;

                 } else {

                    d1 = newgh + cnt - ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, unitsPageHeight) - otsBottom;
                }
                if (deltaBookHeight2 > deltaBookHeight1){

                    d2 = newgh + cnt - ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, unitsPageHeight) - otsBottom;
                    d1 = newgh + cnt - ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, unitsPageHeight) - otsBottom;
                } else {

                    d2 = newgh + cnt - ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, unitsPageHeight) - otsBottom;
                }

                if (d1 < 0)
                {
                    // OneStrHeight must be nonzero here; it is set only by MakeSVG in mode 3.
                    EmptyLineCount = Math.abs(d1) / this.OneStrHeight;
                    if (EmptyLineCount > 4) EmptyLineCount = 4;
                    EmptyLineCount = 0;
                    d1 += EmptyLineCount * OneStrHeight;
                    int mPH = ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, nextPageHeight);

                    if (d1 < 0 && Math.abs(d1) > mPH)
                        d1 = -1 * mPH;
                    d2 = d1;
                }

                if (d1 >= 0){
                    this.EmptyLineCount = 0;
                }
                deltaBookHeight1 = d1;
                deltaBookHeight2 = d2;
            } else {

                int otsBottom = 15;
                d1 = deltaBookHeight1 + _Gr_II - ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, unitsPageHeight) - otsBottom + ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, 16.0) + ZaklHeight;
                d2 = deltaBookHeight2 + _Gr_II - ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, unitsPageHeight) - otsBottom + ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, 16.0) + ZaklHeight;
                deltaBookHeight1 = d1;
                deltaBookHeight2 = d2;
            }

            if (!IsErrMaskA && !WithOutChest && Pacient.LenghtECGSec > 10)
            {
                
            }
            // newBookgh is the last height less the larger of the two fit offsets.
            this.newBookgh = lastNewGH - Math.max(this.deltaBookHeight1, this.deltaBookHeight2);
            result = false;
        }
        return result;
    }
    
    /**
     * @brief builds the pages of the report
     * @return List<SVGGraphics2D> resultReport renders several SVG document pages of the report
     * @throws IOException
     */
    public List<SVGGraphics2D> buildReport() throws IOException
    {
        SVGGraphics2D resultImage = null;
        List<SVGGraphics2D> Result = new ArrayList<SVGGraphics2D>();

        // Filtering: t_with_filter gets Strok1 rows of LenghtECGSec × frequency samples, the
        // filterer's output row i + 1 replaces working row i, and the working rows are then copied
        // into t_with_filter. Any exception logs a warning and the report continues unfiltered.
        if (this.reportPrintFiltered)
        {
            try {
                this.Pacient.t_with_filter = new short[this.Pacient.FOtved.getStrok1()][this.Pacient.LenghtECGSec * this.Pacient.frequency];
                ECGFilterer filterer = new ECGFilterer(this.Pacient);
                filterer.filterData();
                int[][] filtRes = filterer.getFilteredECG();
                for (int i = 0; i < this.Pacient.FOtved.getStrok1(); i++)
                    for (int j = 0; j < this.Pacient.LenghtECGSec * this.Pacient.frequency; j++)
                        this.Pacient.FECG.data[i][j] = (short) filtRes[i + 1][j];
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "Unfiltered ECG will be printed, because of: {0}", e.getMessage());
                this.reportPrintFiltered = false;
            }
            // This copy also runs after a failure, so t_with_filter then holds whatever the
            // working rows contain at that point.
            for (int i = 0; i < this.Pacient.FOtved.getStrok1(); i++)
                System.arraycopy(this.Pacient.FECG.data[i], 0, this.Pacient.t_with_filter[i], 0, this.Pacient.LenghtECGSec * this.Pacient.frequency);
        }

        // Prepare leaves reportPageOrientation at 0, so isAlbum is false unless the field is
        // changed afterwards.
        boolean isAlbum = this.reportPageOrientation == 1;
        byte[][] pleadmask;

        pleadmask = new byte[2][0];

        this.reportDPI = this.GetXDPI();
        // Pages are 280 × 196 mm landscape at 144 dpi.
        ImageWidth = ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, 196 + 84);
        imageHeight = ECGGraphHelper.CalcImageSizeMMtoPX(this.reportDPI, 196);
        this.currPage=0;
        this.reportPrintSyncGroup = this.Pacient.FOtved.getEcg_type() == 8;

        // Fewer than 6 leads print in one column.
        if (this.Pacient.FOtved.getStrok1() < 6)
            reportTwoColumns = false;
        
        if (resultImage != null)
            Result.add(resultImage);
        // Page counter starts at 1 and margins at 15 / 10 px.
        this.createNewImage();

        // Sync mode (type 8) orders column 0 as pairs of limb and chest leads, 1, 2, 7, 8, 3, 4,
        // …, with leads 2, 3, 6 in column 1, and prints from the end in landscape.
        if (this.reportPrintSyncGroup)
        {
            
            pleadmask[0] = new byte[12];
            pleadmask[0][0] = 1;
            pleadmask[0][1] = 2;
            pleadmask[0][2] = 7;
            pleadmask[0][3] = 8;
            pleadmask[0][4] = 3;
            pleadmask[0][5] = 4;
            pleadmask[0][6] = 9;
            pleadmask[0][7] = 10;
            pleadmask[0][8] = 5;
            pleadmask[0][9] = 6;
            pleadmask[0][10] = 11;
            pleadmask[0][11] = 12;

            pleadmask[1] = new byte[3];
            pleadmask[1][0] = 2;
            pleadmask[1][1] = 3;
            pleadmask[1][2] = 6;

            if (this.reportPageOrientation == 0)
                this.reportFromEndECG = true;
        }

        // Identity mapping: lead n stays in row n.
        int[] otvSortedList = new int[12];
        for (int i = 0; i <= 11; i++)
            otvSortedList[i] = i+1;

        switch (this.reportMode)
        {
            // Normal mode: all 12 leads in column 0 at 50 mm/s or in two-column layout, otherwise
            // empty masks so AddECG2Image chooses its defaults; sync mode overrides both masks and
            // the mapping.
            case 0: //reportModeNorm
                if (this.reportSpeed == 2)
                {
                    pleadmask[0] = new byte[12];
                    for (int i = 0; i <= 11; i++)
                        pleadmask[0][i] = (byte)(i + 1);
                }
                else
                {
                    pleadmask[0] = new byte[0];
                    pleadmask[1] = new byte[0];
                }

                if (this.reportTwoColumns){

                    pleadmask[0] = new byte[12];
                    for (int i = 0; i <= 11; i++)
                        pleadmask[0][i] = (byte)(i + 1);
                    pleadmask[1] = new byte[0];
                }

                if (this.reportPrintSyncGroup)
                {
                    pleadmask[0] = new byte[12];
                    pleadmask[0][0] = 1;
                    pleadmask[0][1] = 2;
                    pleadmask[0][2] = 7;
                    pleadmask[0][3] = 8;
                    pleadmask[0][4] = 3;
                    pleadmask[0][5] = 4;
                    pleadmask[0][6] = 9;
                    pleadmask[0][7] = 10;
                    pleadmask[0][8] = 5;
                    pleadmask[0][9] = 6;
                    pleadmask[0][10] = 11;
                    pleadmask[0][11] = 12;
                    pleadmask[1] = new byte[0];
                    otvSortedList = new int[12];
                    otvSortedList[0] = 1;
                    otvSortedList[1] = 2;
                    otvSortedList[2] = 7;
                    otvSortedList[3] = 8;
                    otvSortedList[4] = 3;
                    otvSortedList[5] = 4;
                    otvSortedList[6] = 9;
                    otvSortedList[7] = 10;
                    otvSortedList[8] = 5;
                    otvSortedList[9] = 6;
                    otvSortedList[10] = 11;
                    otvSortedList[11] = 12;
                }

                double sp;

                // Speed index to mm/s; unknown indexes print at 25.
                switch (this.reportSpeed){
                    case 0: sp = 12.5; break;
                    case 1: sp = 25.0; break;
                    case 2: sp = 50.0; break;
                    default: sp=25.0;
                }

                // Main pages without the patient line, from the start or from the position set by
                // the setters.
                List<SVGGraphics2D> res = AddECG2Image(
                                                       this.Pacient,
                                                       pleadmask, otvSortedList,
                                                       sp,
                                                       this.reportScale,
                                                       this.reportShowCSS_RR,
                                                       false,
                                                       false,
                                                       isAlbum,
                                                       this.reportPrintFiltered);

                for (int i = 0; i <= res.size() - 1; i++)
                    Result.add(res.get(i));

                // More than 4 leads add a lead-2 page at 25 mm/s, scale index 0, taken from the
                // end of the recording.
                if (this.Pacient.FOtved.getStrok1() > 4)
                {
                    pleadmask[0] = new byte[1];
                    pleadmask[0][0] = 2;

                    res =  AddECG2Image(this.Pacient,
                                                       pleadmask,
                                                       otvSortedList,
                                                       25.0,
                                                       0,
                                                       this.reportShowCSS_RR,
                                                       false,
                                                       true,
                                                       isAlbum,
                                                       this.reportPrintFiltered);

                    for (int i = 0; i <= res.size() - 1; i++)
                        Result.add(res.get(i));
                }

                // A 4-lead type-8 recording adds a page of leads 2, 3, 6 (or lead 2 outside sync
                // mode) with the identity mapping.
                if (this.Pacient.FOtved.getStrok1() == 4 && this.Pacient.FOtved.getEcg_type() == 8)
                {
                    if (this.reportPrintSyncGroup){
                        pleadmask[0] = new byte[3];
                        pleadmask[0][0] = 2;
                        pleadmask[0][1] = 3;
                        pleadmask[0][2] = 6;
                    } else {
                        pleadmask[0] = new byte[1];
                        pleadmask[0][0] = 2;
                    }
                    otvSortedList = new int[12];
                    for (int i = 0; i <= 11; i++)
                        otvSortedList[i] = i + 1;

                    res = this.AddECG2Image(this.Pacient,
                                                       pleadmask,
                                                       otvSortedList,
                                                       25.0,
                                                       this.reportScale,
                                                       this.reportShowCSS_RR,
                                                       false,
                                                       this.reportFromEndECG,
                                                       isAlbum,
                                                       this.reportPrintFiltered);
                    for (int i = 0; i <= res.size() - 1; i++)
                        Result.add(res.get(i));
                }

                // More than 4 but not 12 leads also add a lead-5 page from the end.
                if (this.Pacient.FOtved.getStrok1() != 12 && this.Pacient.FOtved.getStrok1() > 4)
                {
                    pleadmask[0] = new byte[1];
                    pleadmask[0][0] = 5;
                    res = AddECG2Image(this.Pacient,
                                                       pleadmask,
                                                       otvSortedList,
                                                       25.0,
                                                       0,
                                                       this.reportShowCSS_RR,
                                                       false,
                                                       true,
                                                       isAlbum,
                                                       this.reportPrintFiltered);
                    for (int i = 0; i <= res.size() - 1; i++)
                        Result.add(res.get(i));
                }
                break;

            case 1: //autoReportMode
                

                // Auto mode: like normal mode, but with one column (or at 5 mm/s) column 0 lists
                // the leads whose Ot1 entry is positive; cnt counts them and each is written at
                // its own index.
                if ((this.reportSpeed == 2))
                {
                    pleadmask[0] = new byte[12];

                    for (int i = 0; i <= 11; i++)
                    {
                        pleadmask[0][i] = (byte)(i + 1);
                    }
                } else {
                    pleadmask[0] = new byte[0];
                    pleadmask[1] = new byte[0];
                }

                int cnt = 0;

                if (!this.reportTwoColumns || this.reportSpeed == 3)
                {
                    for (int i = 0; i <= 11; i++)
                        if (this.Pacient.FOtved.getOt1()[i] > 0) cnt++;
                    pleadmask[0] = new byte[cnt];

                    for (int i = 0; i <= 11; i++)
                        if (this.Pacient.FOtved.getOt1()[i] > 0)
                            pleadmask[0][i] = (byte)this.Pacient.FOtved.getOt1()[i];
                    pleadmask[1] = new byte[0];

                }

                if (this.reportPrintSyncGroup)
                {
                    pleadmask[0] = new byte[12];
                    pleadmask[0][0] = 1;
                    pleadmask[0][1] = 2;
                    pleadmask[0][2] = 7;
                    pleadmask[0][3] = 8;
                    pleadmask[0][4] = 3;
                    pleadmask[0][5] = 4;
                    pleadmask[0][6] = 9;
                    pleadmask[0][7] = 10;
                    pleadmask[0][8] = 5;
                    pleadmask[0][9] = 6;
                    pleadmask[0][10] = 11;
                    pleadmask[0][11] = 12;
                    pleadmask[1] = new byte[0];
                    otvSortedList = new int[12];
                    otvSortedList[0] = 1;
                    otvSortedList[1] = 2;
                    otvSortedList[2] = 7;
                    otvSortedList[3] = 8;
                    otvSortedList[4] = 3;
                    otvSortedList[5] = 4;
                    otvSortedList[6] = 9;
                    otvSortedList[7] = 10;
                    otvSortedList[8] = 5;
                    otvSortedList[9] = 6;
                    otvSortedList[10] = 11;
                    otvSortedList[11] = 12;
                }

                double sp1;

                switch (this.reportSpeed){
                    case 0: sp1 = 12.5; break;
                    case 1: sp1 = 25.0; break;
                    case 2: sp1 = 50.0; break;
                    default: sp1 = 25.0;
                }

                List<SVGGraphics2D> res1;
                res1 = this.AddECG2Image(this.Pacient,
                                                       pleadmask,
                                                       otvSortedList,
                                                       sp1,
                                                       this.reportScale,
                                                       this.reportShowCSS_RR,
                                                       false,
                                                       false,
                                                       isAlbum,
                                                       this.reportPrintFiltered);

                for (int i = 0; i <= res1.size() - 1; i++)
                    Result.add(res1.get(i));
                if (this.Pacient.FOtved.getStrok1() > 4){

                }

                if (this.Pacient.FOtved.getStrok1() == 4 && this.Pacient.FOtved.getEcg_type() == 8)
                {

                     if (this.reportPrintSyncGroup){
                         pleadmask[0] = new byte[3];
                         pleadmask[0][0] = 2;
                         pleadmask[0][1] = 3;
                         pleadmask[0][2] = 6;
                     } else {
                         pleadmask[0] = new byte[1];
                         pleadmask[0][0] = 2;
                     }
                     otvSortedList = new int[12];

                     for (int i = 0; i <= 11; i++)
                         otvSortedList[i] = i + 1;

                     res1 = this.AddECG2Image(this.Pacient,
                                                         pleadmask,
                                                         otvSortedList,
                                                         25.0,
                                                         this.reportScale,
                                                         this.reportShowCSS_RR,
                                                         false,
                                                         this.Pacient.Alton,
                                                         isAlbum,
                                                         this.reportPrintFiltered);
                     for (int i = 0; i <= res1.size() - 1; i++)
                         Result.add(res1.get(i));
                }


                // AddECG2Image leaves YOffset at 0, so this compares the full image height with a
                // fifth of it and gives false.
                reportDecisionNewPage =  imageHeight - this.YOffset <= imageHeight / 5;
                break;
            // Lead mode prints the user's mask from Prepare in column 0 with the patient line
            // shown; reportLeadMask must be non-null.
            case 2: //reportModeLead

                pleadmask[0] = new byte[this.reportLeadMask.length];
                for (int i = 0; i <= this.reportLeadMask.length - 1; i++)
                    pleadmask[0][i] = this.reportLeadMask[i];
                pleadmask[1] = new byte[0];

                double sp2;

                switch (this.reportSpeed){
                    case 0: sp2 = 12.5; break;
                    case 1: sp2 = 25.0; break;
                    case 2: sp2 = 50.0; break;
                    default: sp2 = 25.0;
                }

                List<SVGGraphics2D> res2 = this.AddECG2Image(this.Pacient,
                                                 pleadmask,
                                                 otvSortedList,
                                                 sp2,
                                                 this.reportScale,
                                                 this.reportShowCSS_RR,
                                                 true,
                                                 this.FromEndECG, isAlbum, this.reportPrintFiltered);
                for (int i = 0; i <= res2.size() - 1; i++)
                    Result.add(res2.get(i));

                if (this.Pacient.FOtved.getStrok1() == 4 && this.Pacient.FOtved.getEcg_type() == 8)
                {
                    if (this.reportPrintSyncGroup){
                        pleadmask[0] = new byte[3];
                        pleadmask[0][0] = 2;
                        pleadmask[0][1] = 3;
                        pleadmask[0][2] = 6;
                    } else {
                        pleadmask[0] = new byte[1];
                        pleadmask[0][0] = 2;
                    }

                    otvSortedList = new int[12];
                    for (int i = 0; i <= 11; i++)
                        otvSortedList[i] = i + 1;

                    res2 = this.AddECG2Image(this.Pacient,
                                                 pleadmask,
                                                 otvSortedList,
                                                 25.0,
                                                 this.reportScale,
                                                 this.reportShowCSS_RR,
                                                 false,
                                                 this.Pacient.Alton,
                                                 isAlbum,
                                                 this.reportPrintFiltered);
                    for (int i = 0; i <= res2.size() - 1; i++)
                        Result.add(res2.get(i));

                }
                break;
        }

        if (resultImage != null) {
            Result.add(resultImage);
        }

        DOMImplementation impl = GenericDOMImplementation.getDOMImplementation();
        String svgNS = "http://www.w3.org/2000/svg";
        Document myFactory = impl.createDocument(svgNS, "svg", null);
        SVGGeneratorContext ctx = SVGGeneratorContext.createDefault(myFactory);
        resultImage = new SVGGraphics2D(ctx, false);
        resultImage.setSVGCanvasSize(new Dimension(ImageWidth,imageHeight));

        // Moves margins and the page counter on for the next build.
        createNewImage();
        return Result;
    }

    private int CalcECGHeight(List<Integer> MaskArr, int startecg, int ecg_len, ECG ecg, List<Integer> ErrMaskArr, List<Integer> heightsList){
        
        // Lays rows out top to bottom: each row's baseline offset in pixels goes into heightsList,
        // and the return value is the column height to the last row's lower edge. It reads ecg_yk,
        // dpmmY and Pacient.FOtved, so MakeSVG must have set the scales first; ErrMaskArr is
        // passed in but not written here.
        int ay = 0;
        int old_t = 0;
        int minLVal = Integer.MAX_VALUE;
        
        for (int j = 0; j < MaskArr.size(); j++){
            
            int lVal;
            int maxLVal;
            int deltaLVal;
            int addx = 0;
            int leadID = MaskArr.get(j) - 1;
            
            // First row: its baseline sits its own maximum below the top, taken over samples
            // startecg + 5 to startecg + ecg_len − 6, stopping at the row end.
            if (j == 0)
            {
                lVal = ecg.data[leadID][5 + startecg];
                maxLVal = lVal;
                minLVal = lVal;
                addx = lVal;
                for (int i = 5; i < ecg_len - 5; i++)
                {
                    int idx = i + startecg;
                    if (idx >= ecg.data[leadID].length)
                        break;
                    if (ecg.data[leadID][idx] > maxLVal)
                        maxLVal = ecg.data[leadID][idx];
                    if (ecg.data[leadID][idx] < minLVal)
                        minLVal = ecg.data[leadID][idx];

                }
                addx = maxLVal;
            }
            else
            {
                // Later rows: over 20-sample blocks, the largest gap between this row's maximum
                // and the previous row's minimum, starting from the difference at sample 5, so
                // neighbouring traces do not overlap.
                int prevLeadID = MaskArr.get(j-1) - 1;
                lVal = ecg.data[leadID][5 + startecg];
                minLVal = lVal;
                maxLVal = lVal;
                int prevLVal = ecg.data[prevLeadID][5 + startecg];
                deltaLVal = lVal - prevLVal;
                addx = deltaLVal;
                int k = 0;
                
                for (int i = 5; i < ecg_len - 5; i++)
                {
                    int idx = i + startecg;
                    if (idx >= ecg.data[leadID].length)
                        break;
                    lVal = ecg.data[leadID][idx];
                    if (lVal > maxLVal)
                        maxLVal = lVal;
                    if (lVal < minLVal)
                        minLVal = lVal;
                    if (ecg.data[prevLeadID][idx] < prevLVal)
                        prevLVal = ecg.data[prevLeadID][idx];
                    k++;
                    if (k % 20 == 0 || i == ecg_len)
                    {
                        if (maxLVal - prevLVal > addx)
                            addx = maxLVal - prevLVal;
                        maxLVal = lVal;
                        prevLVal = ecg.data[prevLeadID][idx];
                    }

                }
            }

            // 4 mm gap between rows, 6 mm when there are fewer than 6 leads. Example: a gap of 600
            // digits at ecg_yk 0.05 plus 4 × 5.67 gives 30 + 22.7; the compound addition truncates
            // ay to an int.
            int offY = 4;
            if (Pacient.FOtved.getStrok1() < 6)
                offY = 6;
            ay += (addx * this.ecg_yk + offY * this.dpmmY);

            heightsList.add(ay);
            // Lower edge of this row: baseline minus its minimum in pixels, so a negative minimum
            // moves it down.
            int t = Math.round(ay - minLVal * this.ecg_yk);
            old_t = t;
        }
        
        // An empty mask gives height 0 and no offsets.
        if (MaskArr.isEmpty())
            return 0;
        int leadID = MaskArr.get(MaskArr.size()-1) - 1;
        int lastDelta = 0;
        
        for (int i = 5; i < ecg_len - 5; i++)
        {
            int idx = i + startecg;
            if (idx >= ecg.data[leadID].length)
                break;
            int maxLVal = ecg.data[leadID][idx];
            minLVal = ecg.data[leadID][idx];
            if (ecg.data[leadID][idx] > maxLVal)
                maxLVal = ecg.data[leadID][idx];
            if (ecg.data[leadID][idx] < minLVal)
                minLVal = ecg.data[leadID][idx];
            
            lastDelta = Math.abs(maxLVal - minLVal);
        }
		
		
		// Height is the last row's lower edge plus lastDelta in pixels, rounded.
		return Math.round( old_t + lastDelta * this.ecg_yk);
    }
}
