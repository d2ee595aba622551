/*
 * Filters a multi-lead ECG held as integer sample arrays and exposes the filtered leads, the cycle
 * intervals and the positions of detected spikes. A constructor scales the input through setSource
 * into Ti (250 Hz) or Ti5 (500 Hz). filterData then runs set_otv and set0, and for each column of
 * leads it folds 500/1000 Hz input down to Ti, calls Rasp_QRS to smooth every lead into T and Tf
 * and to find complexes through Per_RS and Perepad, and at 500/1000 Hz rebuilds Tf from Ti5 in
 * Fsin_500. Nearly all state is shared through fields, so TFilt, RRs and peismerers hold results
 * only after filterData has run. Lead rows and cycle slots start at index 1.
 */
package com.lanvetro.esnprinter.ecgFilterer;

import com.lanvetro.esnprinter.ECGPrinter.data.PacientInfo;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ECGFilterer
{

    private String eJSON;
    private String filtString;

    /**
     * Layout code: 0 or 5 from the record constructor and 12 from the array constructor. set_otv
     * switches on it to build NOtv, stolb and strm.
     */
    private int ecgType;
    /**
     * A nonzero value turns on the spike paths: pair merging of 1000 Hz input, the spike search
     * and interpolation in Rasp_QRS, Fsin500_Predv, and the rolling periodic estimate in Fsin_500
     * that skips spike windows.
     */
    private int iwr;
    /**
     * Only setECGType writes this, and both constructors pass false.
     */
    private boolean Peismek;
    /**
     * Leads per column. It starts as LeadsCount, but set_otv may overwrite it (12 for type 0, 4
     * for type 2), and most lead loops run 1..Strok.
     */
    private int Strok;

    /**
     * Maps a position (istl-1)*Strok+istr in column istl to a lead row number 1..12; index 0 is
     * not read.
     */
    private int[] NOtv = new int[13];
    /**
     * Number of lead columns that filterData processes one after another, each with its own
     * Rasp_QRS and Fsin_500 pass.
     */
    private int stolb;
    /**
     * Lead count that selects wes_20, wes_25 and wes_35 in set0. It is copied to strok_r, which
     * Per_RS compares with 12 when deciding whether to add a cycle.
     */
    private int strm;
    private int strok_r;
    /**
     * Weights picked by table lookup in set0: the wes_2x/wes_35 group by strm, wes_1 and wes_11 by
     * Strok; Strok 8 also rewrites the wes_2x/wes_35 group with the strm 8 values.
     */
    private double wes_1;
    private double wes_11;
    private double wes_20;
    private double wes_25;
    private double wes_35;
    /**
     * Strides picked by Strok in set0. Per_RS uses str_3 as the number of other leads that must
     * agree before a cycle is made, and str_11 as how many ranked leads may add cycles.
     */
    private double str_0;
    private int str_1;
    private int str_2;
    private int str_3;
    private int str_4;
    private int str_6;
    private int str_10;
    private int str_11;

    /**
     * Record length in seconds as passed to setSource; set0 and the resampling in filterData
     * derive sample counts from it.
     */
    private int LenghtECGSec;
    /**
     * Internal rate: 500 when the input is 500 Hz or faster, 250 otherwise. Array widths and the
     * Ti5 timeline follow it.
     */
    private int Frequency;
    private int initial_frequency;
    /**
     * Kept so that filterData can undo the input scaling with the same digitMax/valueMax/100
     * factor that setSource divided by.
     */
    int initial_digitMax;
    int initial_valueMax;
    /**
     * Sample count at 250 Hz, clamped by set0 to 2500..45000. Tm0 equals it and bounds the
     * per-lead loops over Ti, T and Tf, Tm0i is twice it for the 500 Hz arrays, and t2700 adds 200
     * for the PT copy.
     */
    private int t2500;
    private int Tm0;
    private int Tm0i;
    private int t2700;
    /**
     * t2500/2500 is computed in integer arithmetic before widening, so 2500 gives 1.0 and 3750
     * also gives 1.0. Spike-count and ripple thresholds scale with it.
     */
    private double ktime;

    /**
     * Lead count of the record: 12 for the listed record types, otherwise taken from the record or
     * from the caller.
     */
    private int LeadsCount;
    /**
     * Working signal per lead row 1..LeadsCount. Ti is the 250 Hz signal (the input at 250 Hz, or
     * folded from Ti5 in filterData), Ti5 the 500 Hz input, T the smoothed 250 Hz signal that
     * complex search reads, Tf the filtered result and TFilt the rescaled output.
     */
    private int[][] T;
    private int[][] Tf;
    private int[][] Ti;
    private int[][] Ti5;
    private int[][] TFilt;
    private int[][] initial_TFilt;

    /**
     * Set to 1 by Per_RS when none of the strongest leads has any complex height. Fsin_iwr and
     * Fsin_500 then treat the whole record as one cycle.
     */
    private int Patol;
    /**
     * Largest periodic residual seen per lead in Fsin_250 and Fsin_500.
     */
    private int[] Asin = new int[13];
    private final int C240 = 1200;
    /**
     * Consensus start and end of each cycle, written by Per_RS when enough strong leads agree; 0
     * means no consensus.
     */
    private int[] Qn_ = new int[1201];
    private int[] ST_ = new int[1201];
    /**
     * Per lead and cycle: the tremor level from An_trem, the length of the gap it measured, and
     * the largest isolated step found near the complex in Fsin_250.
     */
    private int[][] Trem_vc = new int[13][1201];
    private int[][] dl_trem = new int[13][1201];
    private int[][] Pomeha = new int[13][1201];
    /**
     * Scratch signal buffer shared by the smoothing passes. Each pass writes it over the range it
     * later reads back.
     */
    private int[] MT = new int[76501];
    /**
     * Number of complexes currently stored for each lead. Per_RS shrinks it when deleting slots
     * and grows it when inserting slots.
     */
    private int[] Cin = new int[13];
    /**
     * Cycle number assigned to each stored complex; 0 means not yet assigned.
     */
    private int[][] Pci = new int[13][1201];
    /**
     * Per lead and complex slot (1..1200), filled by Perepad. isk flags a shifted level with 5 or
     * 4, QN is the start, R the tallest point, S0 the lowest point after R, ST the end, W1 the
     * peak-to-peak height, HR1 and HS1 the parts above and below the start, Qs1 the width, and
     * RVVo1 and SVVo1 the widths at 40% of HR1 and HS1.
     */
    private int[][] isk = new int[13][1201];
    private int[][] QN = new int[13][1201];
    private int[][] Q0 = new int[13][1201];
    private int[][] R1 = new int[13][1201];
    private int[][] S1 = new int[13][1201];
    private int[][] R = new int[13][1201];
    private int[] RRs = new int[1201];
    private int[][] S0 = new int[13][1201];
    private int[][] R2 = new int[13][1201];
    private int[][] S2 = new int[13][1201];
    private int[][] ST = new int[13][1201];
    private int[][] HR1 = new int[13][1201];
    private int[][] HS1 = new int[13][1201];
    private int[][] W1 = new int[13][1201];
    private int[][] Qs1 = new int[13][1201];
    private int[][] RVVo1 = new int[13][1201];
    private int[][] SVVo1 = new int[13][1201];
    /**
     * Noise sum per complex slot from Perepad. It is shared by all leads, so it holds whatever the
     * last scanned lead wrote.
     */
    private double[] shum1 = new double[1201];
    /**
     * Upper index bound for the scan in Perepad. Per_RS sets it to Tm0-4 for a full pass and to a
     * short window before each targeted search.
     */
    private int Tmd;

    /**
     * Three largest heights while ranking complexes. D is a general scratch value shared by
     * several methods.
     */
    private int D0;
    private int D2;
    private int D3;
    /**
     * Per-lead height floor below which Perepad rejects small candidates. Per_RS derives it from
     * the first pass and clears it before targeted searches.
     */
    private int[] Dmin = new int[13];
    /**
     * Copy of the lead being scanned, shifted one place: PT[k+1] = T[n][k].
     */
    private int[] PT = new int[76501];
    /**
     * Mean interval between regular neighbouring complexes on a single-lead record; 0 until Per_RS
     * computes it.
     */
    private int RR;
    private int[] Dw0 = new int[13];
    private int iRR;
    private int[] RRci = new int[1201];
    private int rr_p;
    private int rr0;
    private int D;
    /**
     * Third largest HR1 and HS1 per lead among complexes before sample 2500. Per_RS ranks the
     * leads by them.
     */
    private int[] Hr0 = new int[13];
    private int[] Hs0 = new int[13];
    private int Q_ri;
    /**
     * Lead numbers per column, ordered by falling Hr0/Hs0; slot 1 is the strongest lead.
     */
    private int[][] ms_ = new int[4][13];
    /**
     * Reference position of each cycle, taken from the taller wave of the lead that supplied it.
     */
    private int[] R_ = new int[1201];
    /**
     * Cycle count per column.
     */
    private int[] Cikl = new int[4];
    private final int dip = 40;
    /**
     * Rounded mean distance between consecutive R_ entries.
     */
    private int R_R;
    private final int krai = 20;
    /**
     * Inputs handed to Perepad through fields: the F1 mode of Per_RS, the target cycle, the target
     * slot and the lead row.
     */
    private int Per_RSF1;
    private int Per_RSci0;
    private int Per_RSci;
    private int Per_RSn;
    /**
     * Column number handed to Fsin_iwr.
     */
    private int Fsin_istl;
    /**
     * Result of An_trem. minm and maxm read An_tremn as the lead row and An_tremjk0 as the end
     * limit.
     */
    private int trem_;
    private int An_tremn;
    private int An_tremjk0;
    private String edfHString;
    private String leadlengthSecStr;
    /**
     * Number of the last complex slot that Perepad wrote; Per_RS reads it after each call.
     */
    private int perepadJ = 0;

    /**
     * Per-lead score for a ripple that repeats every four samples, computed in Rasp_QRS. Above
     * 1000*ktime, extra smoothing runs there and in Fsin_500.
     */
    private int[] s_sin = new int[13];
    /**
     * Spikes found across all leads per column, with their start and end samples at 250 Hz.
     */
    private int[] Npe_ = new int[4];
    private int jp;
    private int[][] na_iwr = new int[4][1201];
    private int[][] ko_iwr = new int[4][1201];
    /**
     * Spike starts scaled by 1000/250, returned by getpeismekers.
     */
    private int[] peismerers;
    /**
     * Starting jump threshold for the spike search. Rasp_QRS raises a per-lead copy when too many
     * spikes appear.
     */
    private int Porog_iwr = 8;
    private int[][] del_ = new int[6][6];
    private int[] del_1 = new int[6];
    private int jmax1;
    private int jmax2;
    private int max1;
    private int max2;
    private int j20;
    private int j0;
    private int perer;

    /**
     * Picks the lead layout from the record's ekgtype, sets the internal rate and loads the
     * samples. Frequency must be set before setSource, because setSource sizes the arrays and the
     * decimation factor from it.
     */
    public ECGFilterer(PacientInfo patToFilter)
    {
        int srcType;
        // An ekgtype found in the list is treated as a standard 12-lead record (type 0). Any other
        // type becomes type 5, with its lead count taken from FOtved.getStrok1().
        if(this.getLeads12Type( patToFilter.FECG.ekgtype) )
        {
            srcType = 0;
            LeadsCount = 12;
            Strok = LeadsCount;
        }
        else
        {
            srcType = 5;
            LeadsCount = patToFilter.FOtved.getStrok1();
            Strok = LeadsCount;
        }
        // ivr from the record becomes iwr; the pacing flag is always passed as false.
        int srcIwr = patToFilter.ivr;
        boolean srcPeism = false;
        setECGType(srcType, srcIwr, srcPeism);

        // A 1000 Hz record gives Frequency 500 and a factor of 2 in setSource; a record below 500
        // Hz gives 250.
        if (patToFilter.frequency >= 500) {
            Frequency = 500;
        }
        else {
            Frequency = 250;
        }
        setSource(patToFilter);
    }

    /**
     * Builds the filter from raw arrays. Layout type 12 falls to the default case in set_otv, so
     * leads map one-to-one in a single column.
     */
    public ECGFilterer(int leadsCount, int ivr, int frequency, int digitMax, int valueMax, int lengthECGSec, int[][] data) {
        LeadsCount = leadsCount;
        Strok = LeadsCount;

        int srcIwr = ivr;
        boolean srcPeism = false;
        setECGType(12, srcIwr, srcPeism);

        if (frequency >= 500) {
            Frequency = 500;
        }
        else {
            Frequency = 250;
        }

        setSource(frequency, digitMax, valueMax, lengthECGSec, data);
    }

    /**
     * Rounds half to even: 2.5 gives 2, 3.5 gives 4, -2.5 gives -2 and -3.5 gives -4. Other values
     * go to the nearest integer, so 2.6 gives 3 and -2.6 gives -3. Integer arguments come here,
     * because int widens to float more specifically than to double; an integer quotient is already
     * truncated toward zero before it arrives.
     */
    private int round(float indata)
    {
        int result;
        if(indata > 0)
        {
            int a = (int)indata;
            float b = indata - a;
            if (b == 0.5)
            {
                if (a % 2 == 0) result = a; else result = a + 1;
            }
            else {
                if (b > 0.5) result = a + 1; else result = a;
            }
        }
        else if (indata < 0)
        {
            int a = (int)indata;
            float b = indata - a;
            if (b == -0.5) {if (a % 2 == 0) result = a; else result = a - 1;}
            else {if (b <= -0.5) result = a - 1; else result = a;}
        }
        else {
            result = 0;
        }
        return result;
    }

    /**
     * Same half-to-even rule for double arguments, reached where the expression mixes in a double
     * constant such as 0.5 or 0.1.
     */
    private int round(double indata)
    {
        int result;
        if(indata > 0)
        {
            int a = (int)indata;
            double b = indata - a;
            if (b == 0.5)
            {
                if (a % 2 == 0) result = a; else result = a + 1;
            }
            else {
                if (b > 0.5) result = a + 1; else result = a;
            }
        }
        else if (indata < 0)
        {
            int a = (int)indata;
            double b = indata - a;
            if (b == -0.5) {if (a % 2 == 0) result = a; else result = a - 1;}
            else {if (b <= -0.5) result = a - 1; else result = a;}
        }
        else {
            result = 0;
        }
        return result;
    }

    /**
     * Pulls rate, scale, length and the sample matrix from the record. data is read as
     * data[lead-1][sample].
     */
    private void setSource(PacientInfo patToFilter) {
        setSource(patToFilter.frequency, patToFilter.digitMax, patToFilter.valueMax, patToFilter.LenghtECGSec, patToFilter.FECG.data);
    }

    /**
     * Scales the input samples into Ti (250 Hz) or Ti5 (500 Hz, also used for 1000 Hz input
     * halved), and zeroes T, Tf and TFilt. Rows are sized LeadsCount+1 so that lead rows start at
     * 1.
     */
    private void setSource(int frequency, int digitMax, int valueMax, int lengthECGSec, int[][] data)
    {
        initial_frequency = frequency;
        initial_digitMax = digitMax;
        initial_valueMax = valueMax;

        int i, j, cnt = 0, tmp_val = 0, freq_k, length_tmp, arraylength;
        // Each division is an integer division, so the factor is truncated before it becomes a
        // float: digitMax 20000 and valueMax 10 give 20.0. Samples are divided by it here, and
        // filterData multiplies by the same factor at the end.
        float Amp_koef = digitMax / valueMax / 100, tmp_dbl;
        LenghtECGSec = lengthECGSec;

        // Records shorter than 10 s still get 10 s of room; 6 s at 500 Hz gives 10*500+201 = 5201
        // columns. This matches set0, which never lets the count fall below 2500 at 250 Hz.
        if (LenghtECGSec >= 10) arraylength = LenghtECGSec * Frequency + 201;
        else arraylength = 10 * Frequency + 201;

        // Decimation factor for rates other than 250, 500 and 1000; 2000 Hz input with Frequency
        // 500 gives 4.
        freq_k = initial_frequency / Frequency;
        if (initial_frequency == 250 || initial_frequency == 500 || initial_frequency == 1000)
        {
            T = new int[LeadsCount + 1][arraylength];
            Tf = new int[LeadsCount + 1][arraylength];
            Ti = new int[LeadsCount + 1][arraylength];
            Ti5 = new int[LeadsCount + 1][arraylength];
            TFilt = new int[LeadsCount + 1][arraylength];

            for (i = 1; i < LeadsCount + 1; i++) {
                for (j = 1; j < arraylength; j++) {
                    T[i][j] = 0;
                    Tf[i][j] = 0;
                    Ti[i][j] = 0;
                    Ti5[i][j] = 0;
                    TFilt[i][j] = 0;
                }
            }

            for (i = 1; i < LeadsCount + 1; i++) {
                tmp_val = 0;
                // 1000 Hz input is consumed in pairs, so only half as many output positions are
                // filled.
                if (initial_frequency == 1000)
                    length_tmp = (LenghtECGSec * initial_frequency) / 2;
                else
                    length_tmp = LenghtECGSec * initial_frequency;

                for (j = 1; j < length_tmp; j++) {
                    // At 250 Hz, data[j-1] goes to Ti[j] without a level shift. The other rates
                    // subtract the first sample, so each lead starts near zero.
                    if (initial_frequency == 250)
                    {
                        Ti[i][j] = round(data[i-1][j-1] / Amp_koef);
                        Ti5[i][j] = 0;
                    }
                    else if (initial_frequency == 500)
                    {
                        Ti5[i][j] = round((data[i-1][j-1] - data[i-1][0]) / Amp_koef);
                        Ti[i][j] = 0;
                    }
                    else
                    {
                        // Position j takes input samples 2j-2 and 2j-1. With iwr off the pair is
                        // averaged. With iwr on, a pair differing by less than 6 (Porog_iwr*0.75)
                        // is averaged; otherwise the rule below keeps the extreme, so a narrow
                        // spike survives the halving.
                        int val1 = round((data[i-1][j*2-1-1] - data[i-1][0]) / Amp_koef);
                        int val2 = round((data[i-1][j*2-1] - data[i-1][0]) / Amp_koef);
                        if (iwr > 0)
                        {
                            // The first position has no predecessor, so it becomes the rounded
                            // mean of zero and the second input sample.
                            if (j < 2)
                            {
                                val1 = 0;
                                val2 = round((data[i-1][1] - data[i-1][0]) / Amp_koef);
                                Ti5[i][1] = round((val1 + val2) * 0.5);
                            }
                            else
                            {
                                if ((Math.abs(val1 - val2)) < (Porog_iwr * 0.75))
                                    Ti5[i][j] = round((val1 + val2) * 0.5);
                                else
                                {
                                    int D1 = val1 - Ti5[i][j-1];
                                    int D2 = val2 - Ti5[i][j-1];
                                    // If both samples move the same way from the previous output,
                                    // the larger move is kept. If they move in opposite
                                    // directions, both turning points are kept: with previous 0,
                                    // val1 10 and val2 -10, slot j-1 becomes 10 and slot j becomes
                                    // -10.
                                    if (D1 * D2 >= 0)
                                    {
                                        if (Math.abs(D1) > Math.abs(D2)) Ti5[i][j] = val1;
                                        else Ti5[i][j] = val2;
                                    }
                                    else
                                    {
                                        Ti5[i][j-1] = val1;
                                        Ti5[i][j] = val2;
                                    }
                                }
                            }
                        }
                        else Ti5[i][j] = round((val1 + val2) * 0.5);

                        Ti[i][j] = 0;
                    }
                    Tf[i][j] = 0;
                    T[i][j] = 0;
                    TFilt[i][j] = 0;
                }
            }
        }
        else
        {
            // This branch sizes the arrays from the actual length, without the 10-second minimum
            // used for the standard rates.
            T = new int[LeadsCount + 1][LenghtECGSec * Frequency + 201];
            Tf = new int[LeadsCount + 1][LenghtECGSec * Frequency + 201];
            Ti = new int[LeadsCount + 1][LenghtECGSec * Frequency + 201];
            Ti5 = new int[LeadsCount + 1][LenghtECGSec * Frequency + 201];
            TFilt = new int[LeadsCount + 1][LenghtECGSec * Frequency + 201];

            for (i = 1; i < LeadsCount + 1; i++)
            {
                cnt = 0;
                tmp_val = 0;
                // Other rates are averaged in groups of freq_k starting at output index 0. For
                // freq_k 4, inputs 0..3 fill index 0 and inputs 4..7 fill index 1. The sum is
                // divided by freq_k as integers before the float division by Amp_koef.
                for (j = 0; j < LenghtECGSec * initial_frequency; j++) {
                    tmp_val = data[i-1][j] + tmp_val;
                    cnt++;
                    if (cnt == freq_k)
                    {
                        tmp_dbl = tmp_val / freq_k / Amp_koef;
                        Ti5[i][j / freq_k] = round(tmp_dbl);
                        Tf[i][j / freq_k] = 0;
                        T[i][j / freq_k] = 0;
                        TFilt[i][j / freq_k] = 0;
                        cnt = 0;
                        tmp_val = 0;
                    }
                }
            }
        }

    }

    /**
     * Same conversion as the int[][] overload, for short sample arrays. The first position at 1000
     * Hz is written as data[0]-data[0], which is also 0.
     */
    private void setSource(int frequency, int digitMax, int valueMax, int lengthECGSec, short[][] data)
    {
        initial_frequency = frequency;
        initial_digitMax = digitMax;
        initial_valueMax = valueMax;

        int i, j, cnt = 0, tmp_val = 0, freq_k, length_tmp, arraylength;
        float Amp_koef = digitMax / valueMax / 100, tmp_dbl;
        LenghtECGSec = lengthECGSec;

        if (LenghtECGSec >= 10) arraylength = LenghtECGSec * Frequency + 201;
        else arraylength = 10 * Frequency + 201;

        freq_k = initial_frequency / Frequency;
        if (initial_frequency == 250 || initial_frequency == 500 || initial_frequency == 1000)
        {
            T = new int[LeadsCount + 1][arraylength];
            Tf = new int[LeadsCount + 1][arraylength];
            Ti = new int[LeadsCount + 1][arraylength];
            Ti5 = new int[LeadsCount + 1][arraylength];
            TFilt = new int[LeadsCount + 1][arraylength];

            for (i = 1; i < LeadsCount + 1; i++) {
                for (j = 1; j < arraylength; j++) {
                    T[i][j] = 0;
                    Tf[i][j] = 0;
                    Ti[i][j] = 0;
                    Ti5[i][j] = 0;
                    TFilt[i][j] = 0;
                }
            }

            for (i = 1; i < LeadsCount + 1; i++) {
                tmp_val = 0;
                if (initial_frequency == 1000)
                    length_tmp = (LenghtECGSec * initial_frequency) / 2;
                else
                    length_tmp = LenghtECGSec * initial_frequency;

                for (j = 1; j < length_tmp; j++) {
                    if (initial_frequency == 250)
                    {
                        Ti[i][j] = round(data[i-1][j-1] / Amp_koef);
                        Ti5[i][j] = 0;
                    }
                    else if (initial_frequency == 500)
                    {
                        Ti5[i][j] = round((data[i-1][j-1] - data[i-1][0]) / Amp_koef);
                        Ti[i][j] = 0;
                    }
                    else
                    {
                        int val1 = round((data[i-1][j*2-1-1] - data[i-1][0]) / Amp_koef);
                        int val2 = round((data[i-1][j*2-1] - data[i-1][0]) / Amp_koef);
                        if (iwr > 0)
                        {
                            if (j < 2)
                            {
                                val1 = data[i-1][0] - data[i-1][0];
                                val2 = round((data[i-1][1] - data[i-1][0]) / Amp_koef);
                                Ti5[i][1] = round((val1 + val2) * 0.5);
                            }
                            else
                            {
                                if ((Math.abs(val1 - val2)) < (Porog_iwr * 0.75))
                                    Ti5[i][j] = round((val1 + val2) * 0.5);
                                else
                                {
                                    int D1 = val1 - Ti5[i][j-1];
                                    int D2 = val2 - Ti5[i][j-1];
                                    if (D1 * D2 >= 0)
                                    {
                                        if (Math.abs(D1) > Math.abs(D2)) Ti5[i][j] = val1;
                                        else Ti5[i][j] = val2;
                                    }
                                    else
                                    {
                                        Ti5[i][j-1] = val1;
                                        Ti5[i][j] = val2;
                                    }
                                }
                            }
                        }
                        else Ti5[i][j] = round((val1 + val2) * 0.5);

                        Ti[i][j] = 0;
                    }
                    Tf[i][j] = 0;
                    T[i][j] = 0;
                    TFilt[i][j] = 0;
                }
            }
        }
        else
        {
            T = new int[LeadsCount + 1][LenghtECGSec * Frequency + 201];
            Tf = new int[LeadsCount + 1][LenghtECGSec * Frequency + 201];
            Ti = new int[LeadsCount + 1][LenghtECGSec * Frequency + 201];
            Ti5 = new int[LeadsCount + 1][LenghtECGSec * Frequency + 201];
            TFilt = new int[LeadsCount + 1][LenghtECGSec * Frequency + 201];

            for (i = 1; i < LeadsCount + 1; i++)
            {
                cnt = 0;
                tmp_val = 0;
                for (j = 0; j < LenghtECGSec * initial_frequency; j++) {
                    tmp_val = data[i-1][j] + tmp_val;
                    cnt++;
                    if (cnt == freq_k)
                    {
                        tmp_dbl = tmp_val / freq_k / Amp_koef;
                        Ti5[i][j / freq_k] = round(tmp_dbl);
                        Tf[i][j / freq_k] = 0;
                        T[i][j / freq_k] = 0;
                        TFilt[i][j / freq_k] = 0;
                        cnt = 0;
                        tmp_val = 0;
                    }
                }
            }
        }

    }

    /**
     * Record types in this list are laid out as a standard 12-lead record. Arrays.asList boxes the
     * literals, so contains compares Integer values with equals.
     */
    private boolean getLeads12Type(int tip)
    {

        List<Integer> li = Arrays.asList( 0, 12, 232, 233, 16, 17, 18, 19);
        return li.contains(tip);
    }

    private void setECGType(int srcType, int srcIwr, boolean srcPeism)
    {
        ecgType = srcType;
        iwr = srcIwr;
        Peismek = srcPeism;
    }

    /**
     * Builds the lead order NOtv and the column geometry from ecgType. Positions are read as
     * NOtv[(istl-1)*Strok+istr], so each column takes the next Strok entries.
     */
    private void set_otv()
    {
        switch (ecgType)
        {
            case 1:

                for (int j = 1; j <= 12; j++)
                {
                    NOtv[j] = j;
                }
                stolb = 1;
                strm = Strok;
                break;

            case 0:
                // With six leads per row, type 0 makes two columns: column 1 reads leads
                // 1,2,3,7,8,9 and column 2 reads 4,5,6,10,11,12.
                if ( Strok == 6)
                {
                    for (int j = 1; j <= 3; j++)
                    {
                        NOtv[j] = j;
                    }
                    for (int j = 4; j <= 6; j++)
                    {
                        NOtv[j] = j + 3;
                    }
                    for (int j = 7; j <= 9; j++)
                    {
                        NOtv[j] = j - 3;
                    }
                    for (int j = 10; j <= 12; j++)
                    {
                        NOtv[j] = j;
                    }

                    stolb = 2;
                    strm = 12;

                }
                else
                {
                    // Any other lead count under type 0 is forced to 12 leads in one column.
                    for (int j = 1; j <= 12; j++ )
                    {
                        NOtv[j] = j;
                    }
                    stolb = 1;
                    Strok = 12;
                    strm = Strok;
                }
                break;

            // Type 2 makes three columns of four leads: column 1 reads 1,2,7,8, column 2 reads
            // 3,4,9,10 and column 3 reads 5,6,11,12.
            case 2:
                stolb = 3;
                strm = 12;
                Strok = 4;
                NOtv[1] = 1;
                NOtv[2] = 2;
                NOtv[3] = 7;
                NOtv[4] = 8;
                NOtv[5] = 3;
                NOtv[6] = 4;
                NOtv[7] = 9;
                NOtv[8] = 10;
                NOtv[9] = 5;
                NOtv[10] = 6;
                NOtv[11] = 11;
                NOtv[12] = 12;
                break;

            // Types 5 and 12 from the constructors land here: identity order, one column, and strm
            // equal to Strok.
            default:
                stolb = 1;
                strm = Strok;
                for (int j = 1; j <= 12; j++)
                {
                    NOtv[j] = j;
                }
        }
        strok_r = strm;
    }

    // Sets the filter weights and strides from the stored mode values, then derives
    // the sample count (clamped to 2500..45000) and the timing values from it.
    private void set0() {
        // A strm outside 1..12 leaves the three weights at 0.
        switch (strm) {
            case 1:
                this.wes_20 = 4.0;
                this.wes_25 = 5.0;
                this.wes_35 = 6.0;
                break;
            case 2:
                this.wes_20 = 4.0;
                this.wes_25 = 5.0;
                this.wes_35 = 6.0;
                break;
            case 3:
                this.wes_20 = 5.0;
                this.wes_25 = 6.0;
                this.wes_35 = 9.0;
                break;
            case 4:
                this.wes_20 = 7.0;
                this.wes_25 = 8.0;
                this.wes_35 = 12.0;
                break;
            case 5:
                this.wes_20 = 8.0;
                this.wes_25 = 10.0;
                this.wes_35 = 15.0;
                break;
            case 6:
                this.wes_20 = 10.0;
                this.wes_25 = 13.0;
                this.wes_35 = 18.0;
                break;
            case 7:
                this.wes_20 = 12.0;
                this.wes_25 = 15.0;
                this.wes_35 = 21.0;
                break;
            case 8:
                this.wes_20 = 13.0;
                this.wes_25 = 17.0;
                this.wes_35 = 23.0;
                break;
            case 9:
                this.wes_20 = 15.0;
                this.wes_25 = 19.0;
                this.wes_35 = 26.0;
                break;
            case 10:
                this.wes_20 = 17.0;
                this.wes_25 = 21.0;
                this.wes_35 = 29.0;
                break;
            case 11:
                this.wes_20 = 18.0;
                this.wes_25 = 23.0;
                this.wes_35 = 33.0;
                break;
            case 12:
                this.wes_20 = 20.0;
                this.wes_25 = 25.0;
                this.wes_35 = 35.0;
                break;
            default:
                break;
        }
        // A Strok outside 1..12 leaves every stride and wes_1/wes_11 at 0.
        switch (Strok) {
            case 1:
                this.str_0 = 0.0;
                this.str_1 = 0;
                this.str_2 = 0;
                this.str_3 = 1;
                this.str_4 = 1;
                this.str_6 = 1;
                this.str_10 = 1;
                this.str_11 = 1;
                this.wes_11 = 0.7;
                this.wes_1 = 0.1;
                break;
            case 2:
                this.str_0 = 0.0;
                this.str_1 = 0;
                this.str_2 = 0;
                this.str_3 = 1;
                this.str_4 = 1;
                this.str_6 = 1;
                this.str_10 = 2;
                this.str_11 = 2;
                this.wes_11 = 1.5;
                this.wes_1 = 0.2;
                break;
            case 3:
                this.str_0 = 1.0;
                this.str_1 = 0;
                this.str_2 = 1;
                this.str_3 = 1;
                this.str_4 = 1;
                this.str_6 = 2;
                this.str_10 = 2;
                this.str_11 = 3;
                this.wes_11 = 2.0;
                this.wes_1 = 0.3;
                break;
            case 4:
                this.str_0 = 1.0;
                this.str_1 = 0;
                this.str_2 = 1;
                this.str_3 = 1;
                this.str_4 = 2;
                this.str_6 = 2;
                this.str_10 = 3;
                this.str_11 = 3;
                this.wes_11 = 3.0;
                this.wes_1 = 0.5;
                break;
            case 5:
                this.str_0 = 1.0;
                this.str_1 = 0;
                this.str_2 = 1;
                this.str_3 = 1;
                this.str_4 = 2;
                this.str_6 = 3;
                this.str_10 = 3;
                this.str_11 = 4;
                this.wes_11 = 4.0;
                this.wes_1 = 0.8;
                break;
            case 6:
                this.str_0 = 2.0;
                this.str_1 = 1;
                this.str_2 = 2;
                this.str_3 = 2;
                this.str_4 = 3;
                this.str_6 = 3;
                this.str_10 = 4;
                this.str_11 = 5;
                this.wes_11 = 5.0;
                this.wes_1 = 1.0;
                break;
            case 7:
                this.str_0 = 2.0;
                this.str_1 = 1;
                this.str_2 = 2;
                this.str_3 = 2;
                this.str_4 = 3;
                this.str_6 = 4;
                this.str_10 = 5;
                this.str_11 = 6;
                this.wes_11 = 6.0;
                this.wes_1 = 1.0;
                break;
            case 8:
                this.str_0 = 2.0;
                this.str_1 = 1;
                this.str_2 = 2;
                this.str_3 = 2;
                this.str_4 = 3;
                this.str_6 = 4;
                this.str_10 = 6;
                this.str_11 = 7;
                this.wes_11 = 7.0;
                this.wes_1 = 1.0;
                this.wes_20 = 13.0;
                this.wes_25 = 17.0;
                this.wes_35 = 23.0;
                break;
            case 9:
                this.str_0 = 3.0;
                this.str_1 = 1;
                this.str_2 = 2;
                this.str_3 = 3;
                this.str_4 = 4;
                this.str_6 = 5;
                this.str_10 = 7;
                this.str_11 = 8;
                this.wes_11 = 8.0;
                this.wes_1 = 1.0;
                break;
            case 10:
                this.str_0 = 3.0;
                this.str_1 = 1;
                this.str_2 = 2;
                this.str_3 = 3;
                this.str_4 = 4;
                this.str_6 = 5;
                this.str_10 = 8;
                this.str_11 = 9;
                this.wes_11 = 9.0;
                this.wes_1 = 1.0;
                break;
            case 11:
                this.str_0 = 3.0;
                this.str_1 = 1;
                this.str_2 = 2;
                this.str_3 = 3;
                this.str_4 = 4;
                this.str_6 = 6;
                this.str_10 = 9;
                this.str_11 = 10;
                this.wes_11 = 10.0;
                this.wes_1 = 1.0;
                break;
            case 12:
                this.str_0 = 3.0;
                this.str_1 = 1;
                this.str_2 = 2;
                this.str_3 = 3;
                this.str_4 = 4;
                this.str_6 = 6;
                this.str_10 = 10;
                this.str_11 = 11;
                this.wes_11 = 11.0;
                this.wes_1 = 1.0;
                break;
            default:
                break;
        }
        // Below 500 Hz the count is seconds times the input rate, so 10 s at 250 Hz gives 2500.
        // Otherwise it is seconds times the internal 500 Hz, halved, which is the Ti length after
        // filterData folds Ti5 pairs. Either way it is clamped to 2500..45000.
        if (this.initial_frequency < 500) {
            if (this.LenghtECGSec * this.initial_frequency > 45000) {
                this.t2500 = 45000;
            } else if (this.LenghtECGSec * this.initial_frequency <= 2500) {
                this.t2500 = 2500;
            } else {
                this.t2500 = this.LenghtECGSec * this.initial_frequency;
            }
        } else {
            if ((this.LenghtECGSec * this.Frequency) / 2 > 45000) {
                this.t2500 = 45000;
            } else if ((this.LenghtECGSec * this.Frequency) / 2 <= 2500) {
                this.t2500 = 2500;
            } else {
                this.t2500 = (this.LenghtECGSec * this.Frequency) / 2;
            }
        }
        this.Tm0 = this.t2500;
        // Tm0i counts the 500 Hz positions. t2700 leaves 200 extra samples for the PT copy that
        // Per_RS makes.
        this.Tm0i = this.t2500 * 2;
        this.t2700 = this.t2500 + 200;
        this.ktime = this.t2500 / 2500;
    }
	
	// Scans PT for steep transitions (QRS complexes) and stores their bounds for lead n;
	// the index of the last stored complex ends up in perepadJ.
	private void Perepad(int F2, int i_nach, int j_nach, int N) {
        // Candidates are falling edges. I1 walks to the top before the fall, i1 to the bottom
        // after it, i4 back to where the rise began and i5 forward to where the recovery levels
        // off. R1/S1 hold an earlier peak and trough and R2 a later peak; the checks below either
        // merge these into one complex or drop them.
        int j, j1, j2, j3, j10, j20, j40, j50, qz, i_pred, i1_pred;
        int i0, i1, i2, i3, i4, i5, i10, i20, i40, I1, D10;
        double k01, k02, k03, k04, ostr, shum;
        int D_pred;
        int R1, S1, s;
        int R2, R_max, s_max;
        boolean Zanovo, Propusk, Perep, Nachalo, Sklon_S, est;
        int F1, ci0, ci, n;
        int iskr_izol = 1;
        long H_sredina = 0L;
        
        int nkrai;
        int i1_old;
        int i_posl = 0;
        i0 = i1 = i2 = i3 = i4 = i5 = 0;
        j10 = j20 = j40 = i40 = j50 = 0;
        qz = i1_old = 0; R1 = S1 = s = 0; R2 = R_max = s_max = nkrai = 0;
        i_pred = i1_pred = 0;
        i10 = i20 = D10 = D_pred = 0;
        j1 = j2 = j3 = 0;
        k01 = k02 = k03 = k04 = ostr = shum = 0.0;

        Zanovo = Nachalo = Sklon_S = Perep = Propusk = est = false;
        
        // Perepad reads its state from fields set by Per_RS: F1 enables the search for an earlier
        // peak, ci0 is the target cycle, ci the target slot and n the lead row.
        F1 = Per_RSF1; ci0 = Per_RSci0; ci = Per_RSci; n = Per_RSn;
        I1 = 5;
        j = 0;

        // Mode 2 resumes at i_nach with j_nach complexes already stored, inside the window Per_RS
        // set. Modes 0 and 1 start after sample 20 with no complexes; mode 1 keeps a 100-sample
        // end margin (nkrai 5), the others keep 20.
        if (F2 == 2) { nkrai = 1; I1 = i_nach; j = j_nach; } else {
            j = 0; I1 = 20; i_posl = 0;
            if (F2 == 1) nkrai = 5; else nkrai = 1;
        }
        
        i1_old = 0;
        // The scan stops 20*nkrai samples before Tmd, leaving room for the look-ahead reads
        // further on.
        while (I1 < Tmd - 20 * nkrai) {
            I1++; 
            // Skips positions whose drop over five samples is small: under 4 always, under 12 on
            // first passes of multi-lead records, and under 7 in mode 2 unless within 20 samples
            // of the cycle reference R_[ci0]. PT[I1]=100 with PT[I1+5]=92 is a drop of 8, which is
            // kept on a single-lead pass and skipped on a multi-lead one.
            if ( (PT[I1] - PT[I1 + 5]) < 4 || (F2 < 2 && PT[I1] - PT[I1 + 5] < 12 && Strok > 1) || (F2 == 2 && PT[I1] - PT[I1 + 5] < 7 && Math.abs(I1 - R_[ci0]) > 20) ) continue;
             // A drop over 650 within five samples is stepped over by 10 samples without forming a
             // candidate.
             if (PT[I1] - PT[I1 + 5] > 650) {
    			I1 = I1 + 10;
                continue;}

            i1 = I1 + 5;
            Zanovo = true;
            // Zanovo restarts the whole shape search when the down-slope scan finds a higher peak
            // further on.
            while (Zanovo) {
                Zanovo = false; R1 = 0; s = S1 = R2 = 0; i_pred = I1 + 1;
                // Walks I1 back while an earlier sample is higher: by any amount one step back, by
                // more than 1 two back, or by more than 5 three back. It never goes past the end
                // of the previous complex (i_posl) and stops when a pass moves nothing.
                while ( I1 >= 5 && I1 > i_posl && I1 < i_pred ) {
                    i_pred = I1;
					if (PT[I1 - 1] > PT[I1]) {  // Раскачка ЭКГ.
						I1--; // С этой точки начнем искать R-зубец.
						continue;
					}
					if (I1 - 3 > i_posl)
                        if (PT[I1 - 2] > PT[I1] + 1) { 
							I1=I1 - 2;continue; 
						}
                        else if (PT[I1 - 3] > PT[I1] + 5) {
                        I1=I1 - 3;
                    }
                }
                i1_pred = i1 - 1;
                // Walks i1 forward over the fall with similar tolerances, so small bumps on the
                // slope do not end the fall early.
                while (i1 < Tmd - 5 && i1 > i1_pred) {
                    i1_pred = i1;
                    if (PT[i1 + 1] < PT[i1]) {  // Раскачка ЭКГ.
                        i1++; continue; }
                    if (PT[i1 + 2] < PT[i1] - 1) { i1+=2; continue; }
                    if (PT[i1 + 3] < PT[i1] - 5) i1+=3; else if (i1 < Tmd - 7) {
                    if (PT[i1 + 5] < PT[i1] - 6) i1 = i1 + 5;
                    else if (PT[i1 + 7] < PT[i1] - 10) {
                        i1=i1 + 5;
                    }
                }
                }
               
    			// I1 becomes the last sample holding the highest value in [I1, i1), and i1 the
    			// first sample holding the lowest value in (I1, i1].
    			for (i0 = I1; i0 < i1; i0++) if (PT[i0] >= PT[I1]) I1 = i0;
                for (i0 = i1; i0 > I1; i0--) if (PT[i0] <= PT[i1]) i1 = i0;

                i4 = I1;
                i5 = i1;
                i1_pred = i5 - 1;
                 	
                // i5 climbs from the trough while the signal keeps rising by more than 2, 3 or 5
                // over one, two or three samples.
                while (i5 <= Tmd - 5 && i5 > i1_pred) {
                    i1_pred = i5;  	
                    if (PT[i5 + 1] > PT[i5] + 2) { 
                    	i5++; 
                    	continue; }
                    if (PT[i5 + 2] > PT[i5] + 3) { 
                    	i5+=2; 
                    	continue; }
                    if (PT[i5 + 3] > PT[i5] + 5) i5+=3;
                }
                                	
                Nachalo = true;
                while (Nachalo) {
                    Nachalo = false;
                    i_pred = i4 + 1;
                    // i4 walks back down the rise before the peak. The 10- to 25-sample look-backs
                    // cross notches, but only while the earlier point stays within 15 of the level
                    // at i5. Once a complex is stored, i4 may not go before that complex's ST
                    // unless it is within 10 samples of the peak.
                    while (i4 > 5 && i4 < i_pred && (((F2 >= 2 || j <= 0) && (F2 != 2 || j < ci)) ||
                                                     i4 > ST[n][j] || i4 >= I1 - 10))  {
                        i_pred = i4;
                        if (PT[i4 - 1] < PT[i4] - 2) i4--;
                        else if (PT[i4 - 2] < PT[i4] - 3) i4=i4 - 2;
                        else if (PT[i4 - 3] < PT[i4] - 6) i4=i4 - 3;
                        else if (PT[i4 - 5] < PT[i4] - 7) i4=i4 - 5;

                        else if (i4 > 10 &&
                                 PT[i4 - 10] < PT[i4] - 10 && PT[i4 - 10] < PT[i4 - 5] - 7) i4=i4 - 5;
                        else if (i4 > 15 &&
                                 PT[i4 - 15] < PT[i4] - 15 &&
                                 (PT[i4 - 15] < PT[i4 - 10] - 10
                                  || PT[i4 - 15] < PT[i4 - 5] - 20)) i4=i4 - 10;
                        
                        else if (i4 > 15 &&
                                 PT[i4 - 15] < PT[i4] - 5 &&
                                 (PT[i4 - 15] < PT[i4 - 10] - 10
                                  || PT[i4 - 15] < PT[i4 - 5] - 12)) i4=i4 - 10;
                        else if (i4 > 17 && PT[i4 - 17] < PT[i4] - 10 &&
                                 PT[i4 - 17] < PT[i4 - 12] - 10 &&
                                 PT[i4 - 17] > PT[i5] - 15) i4=i4 - 17;
                        else if (i4 > 20 && PT[i4 - 20] < PT[i4] - 10 &&
                                 PT[i4 - 20] < PT[i4 - 15] - 10 &&
                                 PT[i4 - 20] > PT[i5] - 15) i4=i4 - 15;
                        else if (i4 > 22 && PT[i4 - 22] < PT[i4] - 10 &&
                                 PT[i4 - 22] < PT[i4 - 17] - 10 &&
                                 PT[i4 - 22] > PT[i5] - 15) i4=i4 - 17;
                        else if (i4 > 25 && PT[i4 - 25] < PT[i4] - 10 &&
                                 PT[i4 - 25] < PT[i4 - 20] - 15 &&
                                 PT[i4 - 25] > PT[i5] - 15) i4=i4 - 20;
                    }
                
                    // A rise under 7, or shorter than two samples, counts as no rise, and the
                    // start collapses onto the peak.
                    D = PT[I1] - PT[i4];
					if (D < 7 || I1 - i4 < 2) i4 = I1;  	
					// With F1 set and no earlier peak yet, looks for a fall just before this rise.
					// A fall at least 8 high and steep enough becomes R1/S1, and the start search
					// repeats from its top.
					if (i4 < I1 && F1>0 && R1 == 0) {
                        
						qz = i4; i_pred = i4 + 1;
						while (i4>6 && i4 < i_pred && (((F2 >= 2 || j <= 0) && (F2 != 2 || j < ci)) || i4 > ST[n][j] || i4 >= I1 - 10)) { 
							i_pred = i4;
							if (PT[i4 - 1] >= PT[i4] + 2) i4=i4 - 1;
							else if (PT[i4 - 2] >= PT[i4] + 4) i4=i4 - 2;
							else if (i4>7 && PT[i4 - 3] >= PT[i4] + 6) i4=i4 - 3;
							else if (i4>8 && PT[i4 - 4] >= PT[i4] + 8) i4=i4 - 4;
							else if (i4>9 && PT[i4 - 5] >= PT[i4] + 8) i4=i4 - 5;
						}
						D = PT[i4] - PT[qz];  
						if (D < 8 || qz - i4 < 2) i4 = qz; 
						// Steep here means a drop of over 10 within 2 samples, over 20 within 5,
						// or over 35 within 10 before i4.
						if (i4 < qz && i4 > 10 && (PT[i4 - 2] < PT[i4] - 10 || PT[i4 - 5] < PT[i4] - 20 || PT[i4 - 10] < PT[i4] - 35)) {
							for (j10 = i4 - 9; j10 <= i4; j10++) if (PT[j10] > PT[i4]) i4 = j10; 	
							R1 = i4; 
							S1 = qz; 
							Nachalo = true; 	
						}	
					}
                }  	
            	
                // Sklon_S extends the fall from i1. It may swap in a higher later peak (setting
                // Zanovo) or adopt a second peak R2 found after the trough, repeating until
                // nothing changes.
                Sklon_S = true;
                while (Sklon_S ) {  	
					Sklon_S = false; 
                    i1_pred = i1 - 1;
					while (i1 <= Tmd - 5 && i1 > i1_pred) { 
						i1_pred = i1;
						if (PT[i1 + 1] < PT[i1]) {i1++; continue; }
						if (PT[i1 + 2] < PT[i1] - 1) {i1+=2; continue; }
						if (PT[i1 + 3] < PT[i1] - 5) {i1+=3; continue; }

						// The 5- and 7-sample look-aheads run only for the first complex (in mode
						// 2, before the target slot), when the peak is at least 65 samples after
						// the previous R, or while the complex is still under 30 samples wide.
						if (i1 <= Tmd - 7 && (((F2 >= 2 || j <= 0) && (F2 != 2 || j < ci)) || I1 - R[n][j] >= 65 || i1 - i4 < 30)) {
							if (PT[i1 + 5] < PT[i1] - 6) { 
								i1 = i1 + 5; 
								continue; 
							}

							if (PT[i1 + 7] < PT[i1] - 10) {  
								i1 = i1 + 5; 
								continue;
							}

							// A further fall 10 samples on that is steeper than the first half
							// means the true peak may lie between i1 and i1+9. If a sample there
							// beats PT[I1], the search restarts from that sample.
							if (i1 <= Tmd - 11 && PT[i1 + 5] <= PT[I1] && PT[i1 + 10] < PT[i1] - 10 && PT[i1 + 10] < PT[i1 + 5] - 7) {
								for (j10 = i1; j10 <= i1 + 9; j10++) if (PT[j10] > PT[I1]) { 
									I1 = j10; 
									i1 = i1 + 10; 
									Zanovo = true;
									break; 
								}	
								if (!Zanovo) {
									i1 = i1 + 5; 
								}
								else if (i1 <= Tmd - 16 && PT[i1 + 5] <= PT[I1] && PT[i1 + 10] <= PT[I1] && ((PT[i1 + 15] < PT[i1] - 15 && 
										(PT[i1 + 15] < PT[i1 + 10] - 10 || PT[i1 + 15] < PT[i1 + 5] - 20)) || (PT[i1 + 15] < PT[i1] - 5 && PT[i1 + 15] < PT[i1 + 10] - 20) 
										|| (i1 < Tmd - 25 && PT[i1 + 15] < PT[i1] && (PT[i1 + 15] < PT[i1 + 20] - 20 || PT[i1 + 15] < PT[i1 + 25] - 20)))) {
									// j40 is the highest of the next 15 samples and j50 the lowest
									// within 10 after it. j40 becomes the peak and the search
									// restarts if j40 is higher, or if its fall exceeds 1.5 times
									// the current height while that height stays under 1.5 times
									// the distance to j40.
									j40 = i1; 
									for (j10 = i1; j10 <= i1 + 14; j10++) if (PT[j10] > PT[j40]) j40 = j10; 
									j50 = i1 + 15;
									for (j10 = j40 + 1; j10 <= j40 + 10; j10++) if (PT[j10] < PT[j50]) j50 = j10;
									D = PT[I1] - PT[i4];
									if (PT[I1] - PT[i1] > D) D = PT[I1] - PT[i1]; // минимальный Rst
									D2 = PT[j40] - PT[j50]; // все, что между ними, считается помехой
									if (PT[j40] > PT[I1] || (D2 > D * 1.5 && D < (j40 - I1) * 1.5)) { 
										I1 = j40; 
										i1 = i1 + 15;  
										Zanovo = true;  
									}
									// Extends the fall by 10 more samples when the slope from the
									// peak to i1+10, taken as an integer quotient, is over 2,
									// meaning at least 3 per sample.
									if (!Zanovo && (PT[I1] - PT[i1 + 10]) / (i1 + 10 - I1) > 2) 
									i1 = i1 + 10; 
								}
							}
						} 						
                    } 
                
                    // i5 climbs from the trough again. Notches of up to 15 samples are crossed
                    // only while the climb stays within 10 of the start level PT[i4].
                    i5 = i1;  
                    if (i1 <= Tmd - 25) {
						i1_pred = i5 - 1;
						while (i5 <= Tmd - 5 && i5 > i1_pred) {
							i1_pred = i5;
							if (PT[i5 + 1] > PT[i5] + 2) { i5++; continue; }
							if (PT[i5 + 2] > PT[i5] + 3) { i5+=2; continue; }
							if (PT[i5 + 3] > PT[i5] + 5) { i5+=3 ; continue; }
							if (i5 <= Tmd - 6 && PT[i5 + 5] <= PT[i4] + 10) {
								if (PT[i5 + 5] > PT[i5] + 6) { i5 += 5; continue; } 
								if (i5 <= Tmd - 16 && PT[i5 + 10] <= PT[i4]) {
									if (PT[i5 + 10] > PT[i5] + 10 && PT[i5 + 10] > PT[i5 + 5] + 7)  { i5+=5; continue; }
									if (PT[i5 + 15] <= PT[i4]) {
										if (PT[i5 + 15] > PT[i5] + 15 && (PT[i5 + 15] > PT[i5 + 10] + 10 || PT[i5 + 15] > PT[i5 + 5] + 20)) { i5+=10; continue; }
										if (PT[i5 + 15] > PT[i5] + 5 && (PT[i5 + 15] > PT[i5 + 10] + 20 || PT[i5 + 15] > PT[i5 + 5] + 12)) { i5+=10; continue; }
										D = PT[I1] - PT[i1]; D2 = PT[i4] -  PT[i5];
										// When the recovery is already at least 80% of the fall
										// and a further climb appears 20 to 25 samples on, the end
										// moves 15 samples later.
										if (D2 > D * .8 && i5 <= Tmd -26 && PT[i5 + 20] > PT[i5] + 15 && (PT[i5 + 20] > PT[i5 + 15] + 20 || PT[i5 + 25] > PT[i5 + 15] + 25)) i5=i5 + 15; 
									}
								}
							}
						}

						// With no second peak yet, a complex wider than 50 whose fall exceeds its
						// recovery pulls i5 back toward the trough while the preceding sample is
						// still above the start level. Otherwise a sharp fall right after i5 means
						// another wave follows.
						if (R2 == 0) {
							if (i5 - i4 > 50 && PT[I1] - PT[i1] > PT[i5] - PT[i4])
							while (i5 > i1 && PT[i5 - 1] > PT[i4]) i5--;
							else  
							if (PT[i5 + 2] < PT[i5] - 18 || PT[i5 + 5] < PT[i5] - 20 || PT[i5 + 10] < PT[i5] - 30) {
								
								// If that next fall is larger, its top higher and more than 15
								// samples after the peak, it replaces the peak and the search
								// restarts. Otherwise, when the current rise is under 4, the old
								// peak becomes the start and i5 the peak. In the remaining case
								// R1/S1 keep the first peak and trough, i5 becomes R2, and the
								// fall after it is followed.
								if (i5 - I1 > 15 && 
										PT[i5] > PT[I1] && 
										(PT[i5] - PT[i5 + 5] > PT[I1] - PT[i1] || PT[i5] - PT[i5 + 10] > PT[I1] - PT[i1]) ) {
									I1 = i5; i1 = i5 + 1; Zanovo = true; 
								}
								
								if (!Zanovo) { 
									if (PT[I1] - PT[i4] < 4) {qz = i1; i4 = I1; I1 = i5; i1 = i5 + 1; }
									else {R1 = I1; S1 = i1; R2 = i5; i1 = i5 + 1; }
									Sklon_S = true; 
								}
							}
						}   //if (R2 == 0)
					}
                }   //  while (Sklon_S)    	 	 	 
            }
				// A candidate near the end of the range (i1 within 25 of Tmd) that spans fewer
				// than 5 samples is skipped.
				if (i1 > Tmd - 25 && i1 - I1 < 5) Propusk = true; else Propusk = false;
                est = false; 	 	 	 
				Perep = true;
                // Perep repeats these checks until nothing changes; every branch that alters the
                // shape sets it again.
                while (Perep && !Propusk) { 
					Perep = false;
                                       
					// R_max is the highest of the peaks and s_max the lowest trough. Their
					// difference D is the complex height that every later test uses.
					if (R1 > 0 && PT[R1] > PT[I1]) R_max = R1; else R_max = I1; 
					if (R2 > I1 && PT[R2] > PT[R_max]) R_max = R2;
					if (s > 0 && PT[s] < PT[i1]) s_max = s; else s_max = i1;
					if (S1 > 0 && PT[S1] < PT[s_max]) s_max = S1;
					D = PT[R_max] - PT[s_max]; 

					// An earlier peak whose own drop is small relative to D is folded into the
					// start. The slope k01 is an integer quotient: with D 100, drop 55 over 30
					// samples, k01 is 1, which is under 2, and 55 is under 60, so R1 is dropped.
					if (R1 > 0 && S1 > R1 && R1 < R_max) {
						D2 = PT[R1] - PT[S1];
						if (S1 > i4) k01 = D2 / (S1 - i4); else k01 = 0;
						if (k01 < 2 && D2 < D * .6 || k01 < 3 && D2 < D * .5) {
							i4 = R1; R1 = 0; Perep = true; }
					}
					
					if (!Perep && R2 > 0 && s > I1 && I1 < R_max) {
						D2 = PT[I1] - PT[s];
						if (s > i4) k01 = D2 / (s - i4); else k01 = 0;
						if (k01 < 2 && D2 < D * .6 || k01 < 3 && D2 < D * .5) { 
							i4 = s; I1 = R2; 
							if (i1 < I1) i1 = i5; 
							s = R2 = 0; 
							Perep = true; 
						}
					}

					// D10 is the largest drop over any 5 to 10 samples between peak and trough, or
					// D itself when they are 10 or fewer samples apart.
					if (R_max < s_max) {i10 = R_max; i20 = s_max; }
					else {i10 = s_max; i20 = R_max; }
					if (i20 - i10 > 10) {
						D10 = 0;
						for (i2 = i10; i2 <= i20 - 5; i2++)
                                for (i3 = i2 + 5; i3 <= i2 + 10; i3++)
                                    if (i3 <= i20) {
                                        D2 = PT[i2] - PT[i3]; if (D2 > D10) D10 = D2;
                                    }
                    } else D10 = D;
					// iskr_izol grades how far the level at i5 sits from the level at i4: 1 or 2
					// when it ends well below, 2 when it ends well above, 0 otherwise. With D 100
					// and D2 90, 90*1.4 exceeds D so it is 1, and 90 is over 80 (0.8*D), so it
					// becomes 2.
					iskr_izol = 0;  
					D2 = PT[i4] -  PT[i5];
					
					if (D2 > 80 && (D2 * 2 > D || D2 > PT[I1] - PT[i4]) || D2 * 1.4 > D) { 
						iskr_izol = 1; if (D2 > D * 0.8) iskr_izol=2;
                    }
					
					else
					if (D2 < -100 || D2 < -75 && D2 < -D * .7 || D2 < -40 && D2 < -D * .8 || D2 < -D * .9) 
						iskr_izol=2;
					
					// On records with fewer than 6 leads, outside mode 2, a shifted level triggers
					// reshaping: an earlier peak R1 may be folded into the start, and a complex
					// whose rise is under 15% of D may be narrowed to its strongest inner run.
					if (Strok < 6 && F2 != 2 && iskr_izol != 0)
					{
						if (!Perep && R1 > 0 && S1 > R1 && (Math.abs(PT[i4] - PT[S1]) > Math.abs(PT[S1] - PT[i5]) || PT[R1] - PT[i4] < PT[I1] - PT[S1] || (j > 0 && R1 <= ST[n][j]))) { 
							i4 = S1; R1 = 0; 
							Perep=true;
                        }
                        
						
						if (!Perep && R2 > 0 && s > I1) { 
							if (Math.abs(PT[i4] - PT[s]) >= Math.abs(PT[s] - PT[i5])  
									&& PT[R2] - PT[s] >= PT[I1] - PT[i4]) { 
								i4 = s; I1 = R2; 
								if (i1 < I1) i1 = i5; 
								R2 = 0;								 
								Perep=true; 
							}
							else {
								i5 = s; R2 = 0; 
								if (i1 > i5) i1 = i5; 								 
								Perep=true;
							}
							
						}
						
						if (D2 > 0 && PT[I1] - PT[i4] < .15 * D) { 
							{ 
								// D_pred is the drop from 100 samples earlier (for the first
								// complex) or from the previous end ST to the current peak.
								if (j == 0) { 
									j10 = i4 - 100; if (j10 < 2) j10 = 2;
									D_pred = PT[j10] - PT[i4]; 
								}
								else { 
									D_pred =
											PT[ST[n][j]] - PT[I1]; 
								}
								if (D_pred > D || PT[I1] - PT[i4] < D * 0.05 || i5 - i4 > 60) 
								{
									i0 = i40 = 0;
									// Finds the rising run with the largest gain between peak and
									// trough; i40 is its start and i0 its end. If the gain is over
									// 4, they become the new start and peak.
									for (j10=I1; j10 < i1 - 4; j10++) 
									{
										if (PT[j10 + 1] > PT[j10] && PT[j10 + 2] > PT[j10 + 1]) 
										{
											for (j20 = j10 + 2; j20 < i1 - 2 && (PT[j20 + 1] > PT[j20] || PT[j20 + 2] > PT[j20]); j20++);
											if (i0 == 0 || PT[j20] - PT[j10] > PT[i0] - PT[i40]) {i0 = j20; i40 = j10; }
											j10 = j20 + 1;
										}
									}
									
									if (!Perep && i0 > 0 && PT[i0] - PT[i40] > 4) {
										i4 = i40; I1 = i0;  Perep = true; 
									}
								}			  
							}
						} 
						
						else {
							// отрицательные щупы (подъемы начинаются с падения)
							if (D2 < 0 && I1 - i4 > 20) { 
								// Finds the largest falling run inside the rise and moves the
								// start to its bottom.
								i0 = i40 = 0;
								for (j10 = I1 - 1; j10 > i4 + 2; j10--) 
									if (PT[j10 - 1] >= PT[j10] && PT[j10 - 2] >= PT[j10 - 1]) 
									{
										for (j20 = j10 - 2; j20 > i4 + 2 && (PT[j20 - 1] >= PT[j20] || PT[j20 - 2] >= PT[j20]); j20--);
										if (i0==0 || PT[j20] - PT[j10] > PT[i0] - PT[i40]) {i0 = j20; i40 = j10; }
										j10 = j20 - 1;
									}
								
								if (!Perep && i0 > 0) { 
									i4 = i40;  Perep = true; 
								}	  
							}
						}
					}
										
					// ostr is a sharpness measure: the second difference over up to 5 samples
					// around the peak when the rise dominates, or around the trough otherwise.
					// PT[I1]=100 with 60 five samples on each side gives 200-120 = 80.
					if (PT[I1] - PT[i4] > PT[i5]-PT[i1]) { // начало после зубца
						if (i4 > I1-5) i2 = i4; else i2 = I1-5;
						if (i1 < I1+5) i3 = i1;else i3 = I1+5;
						ostr = PT[I1] * 2 - PT[i2] - PT[i3];
					} else {
						if (I1 > i1 - 5) i2 = I1; else i2 = i1 - 5;
						if (i5 < i1 + 5)i3 = i5; else i3 = i1 + 5; 
						ostr = PT[i2] + PT[i3] - PT[i1] * 2;
					}
					// On single-lead records outside mode 2, shum sums the heights of small local
					// bumps within 50 samples of the complex, skipping the complex itself.
					shum = 0; 

                    // Оценка шума и помех на горизонтальных участках кривой.
					if (Strok == 1 && F2 != 2) {
                        j1 = i4 - 50; if (j1 < 3) j1 =3;
						if (j > 0 && j1 < ST[n][j] + 2) j1 =ST[n][j]+2;
						while (j1 < i5 + 50 && j1 < Tmd - 5) {
							if (PT[j1] - PT[j1 - 2] > 1 && PT[j1] - PT[j1 + 2] > 1) {
								
								j2 = j1 - 2;  
								j3 = j1 + 2; 
								if (j1 < i4) {
									while (j2 > 2 && (PT[j2 - 1] < PT[j2])) j2--;
									while (j3 < I1 && PT[j3 + 1] < PT[j3]) j3++;
								} else {
									while (j2 > i5 && PT[j2 - 1] < PT[j2]) j2--;
									while (j3 < i5 + 50 && j1 < Tmd - 2 && PT[j3 + 1] < PT[j3]) j3++;
								}
								shum = shum + (PT[j1] - PT[j2]) + (PT[j1] - PT[j3]);
								j1 = j3 + 1;
							}
							j1++;
							if (j1 > i4 - 2 && j1 < i5) j1 = i5 + 5;
						}
					} 

					// A peak at or before the previous complex's end is skipped.
					if ((j > 0) && (I1 <= ST[n][j])) Propusk=true;
					if (Strok == 1 && R2 > 0 && s > 0) {
						if (PT[R2] - PT[s] > PT[R2] - PT[i5]) j1 = s;
						else j1 = i5;
						
						if (!Perep && shum > (PT[R2] - PT[j1]) * 3) {
							i5=s; R2 = 0; 
							if (i1 > i5) i1 = i5; /* 	Проверка S-зубца */
							Perep = true;
						}
					}
					// On one lead, an earlier peak R1 is folded into the start when the noise
					// exceeds three times its larger drop, or twice it when close to the previous
					// complex.
					if (Strok == 1 && R1 > 0 && S1 > 0) {
						if (PT[R1] - PT[S1] > PT[R1] - PT[i4]) j1 = S1;
						else j1 = i4; 
						if (!Perep && shum > (PT[R1] - PT[j1]) * 3 || 
								shum > (PT[R1] - PT[j1]) * 2 && j > 0 && I1 - R[n][j] < RR) { 	 i4 = S1;  R1 = 0; Perep = true;}
					}

			}  
			// Single lead, within 30 samples of the previous R and narrow: a taller candidate
			// replaces the previous complex, because j steps back and the store overwrites it. A
			// lower one is skipped.
			if (!Propusk && Strok == 1 && j > 0 && (I1 - R[n][j] <= 30) && (i1 - I1 < 20)) {// при пропуске R сравнить R зубцы с предыдущим (j-1) 
				if (D > W1[n][j]) { 
				i4 = QN[n][j];  
				j--; 
				est = true; }
				else Propusk = true;

			}
				
			
			// Rejects small candidates against the lead floor Dmin. With Dmin 40, D 14 fails the
			// first test: 14 is below 40/1.4 = 28.6 and below 15.
			if (!Propusk && !est) {
				if (i1 - I1 < 4) { if (iskr_izol > 0) Propusk = true;
					if (PT[I1 - 5] - PT[I1 - 2] > D / 2 && PT[I1 + 5] - PT[I1 + 7] > D / 2) Propusk = true;
				}
				if (D < Dmin[n] / 1.4 && D < 15) Propusk=true; 
				if (D < Dmin[n] / 1.6 && D < 18) Propusk=true; 
				if (D < Dmin[n] / 2 && D < 25) Propusk=true; 
				if (D < Dmin[n] / 1.6 && D < 26 && Strok > 1) Propusk=true;
				if (D < Dmin[n] / 1.85 && D < 50 && Strok > 1) Propusk=true;
				if (D < Dmin[n] / 1.85 && D < 50 && shum > D * 3 && Strok == 1) Propusk=true;
				if (iskr_izol > 0 && F2 != 2 && Strok == 1 && (PT[I1] - PT[i4] < 0.10 * D || PT[i5] - PT[i1] < 0.15 * D)) {
					if (iskr_izol > 1 && PT[I1] - PT[i4] < 0.10 * D && PT[i5] - PT[i1] < 0.15 * D) Propusk = true;
					if (PT[I1] - PT[i4] < 0.6 * D2 && PT[i5] - PT[i1] < 0.6 * D2)    Propusk = true;  
					if (PT[I1] - PT[i4] < D2 && PT[i5] - PT[i1] < D2 && i5 - i4 > 60) Propusk = true;
				}
            }


			// Comparisons with the previous stored complex j; in mode 2 they apply only once j has
			// reached the target slot.
			if (j > 0 && (F2 < 2 || F2 == 2 && j >= ci)) {
				if (!Propusk && !est
					 && F2 != 2 && Strok == 1) {
					if (PT[I1] - PT[i4] < 0.1 * D && PT[QN[n][j]] - PT[i4] > D ) Propusk = true;
					if (iskr_izol > 1 && Math.abs(D2) > Dmin[n] && D < 25) Propusk = true;
					if (shum > D * 3 && D < 15) Propusk = true; 
					
					if (shum > (D - D2) * 4 && D - D2 < 18) Propusk = true;
				}
                
											
				// A wide candidate that matches the previous complex within 20 in peak and trough
				// levels, and is over 50 high and sharp (ostr over 20), is accepted outright.
				if (!Propusk && !est && i1 - i4 > 30 && S0[n][j] - QN[n][j] > 30 && (i4 - ST[n][j] < 60 || I1 - R[n][j] < 88) 
					&& (Math.abs(PT[I1] - PT[R[n][j]]) < 20 && Math.abs(PT[i1] - PT[S0[n][j]]) < 20) && D > 50 && ostr > 20.0) est = true;
				// A candidate that starts at or before the previous end and looks shifted or wide
				// is skipped. i1 moves to just after the last flat stretch found, so the scan
				// resumes there.
				if (!Propusk && !est && (i4 <= ST[n][j] + 2 )
						 && (iskr_izol != 0 || i1 - I1 > 30 && i1 - I1 > S0[n][j] - R[n][j] || i1 - i4 > 50 || i1 - I1 >= 20 && I1 - i4 > 25)) {
					for (i2 = I1; i2 <= i1 - 5; i2++) {
						if (PT[i2] - PT[i2 + 5] < 2) {
							if(i2 + 5 > i1_old)	i1 = i2 + 5;
							Propusk = true;
						}
					}
					Propusk = true;
				}
				
				// Close to the previous complex with a level baseline, a candidate over 13% taller
				// replaces it; otherwise it is skipped. The next test applies the same rule to
				// tall candidates right after the previous trough.
				if (!Propusk && !est && (i4 - ST[n][j] < 35 && I1 - R[n][j] < 50 && iskr_izol == 0)) {
					if (D > W1[n][j] * 1.13) { 
						j--; 
						est = true; 
					}
					else Propusk = true;
				}

				if (!Propusk && !est && D > 120 && i1 - S0[n][j] < 40) {  
					if (D > W1[n][j] * 1.13) {  
						j--;
						est = true;
					}  
					else Propusk = true;
				}  
				
				if (!Propusk && !est && ostr < 50.0 && i1 - i4 > 65 && I1 - R[n][j] < 70) Propusk = true;

				// Near the previous complex, a series of height, width and sharpness tests decides
				// whether the candidate is noise, the same beat seen twice (accepted, with j
				// stepped back when within 50 samples so that it replaces), or a new complex.
				if (!Propusk && !est && (i4 - ST[n][j] < 60 || I1 - R[n][j] < 88)
						) {
					if ((D10 < 65 || D < W1[n][j] / 1.4)
									&& (ostr < 45.0 || ostr < 65.0 && i1 - i4 > Qs1[n][j] * 1.5))
						{
						if (D < W1[n][j] / 1.4) {
							Propusk = true;
						}
						if (i1 - i4 > 38 && D < 200) {
							Propusk = true;
						}

						if (i1 - i4 > 30 && D < 200 && i4 - ST[n][j] < 50) Propusk = true;
								
								if (F2 != 2 && Strok == 1) {

									if (i1 - i4 > 25 &&
											i1 - i4 > Qs1[n][j] * 1.4 &&
											D < W1[n][j]
									) Propusk = true;
									if (i1 - i4 > 20 && i1 - i4 > Qs1[n][j] * 1.4 && D < W1[n][j] && shum1[j] > D * 2)
										Propusk = true;
								}
						}
					
					if (i1 - i4 > 15 && D < 40 && Strok == 1 && Math.abs(D2) > Math.abs(D) * .5 &&
								(i1 - i4 > 20 || Math.abs(D2) > Math.abs(D) * 0.8 || I1 - R[n][j] < 60))
								Propusk = true;
						
					// On one lead, a candidate 0.9 to 1.2 RR after the complex before the previous
					// one replaces the previous one when it is taller or when noise dwarfs the
					// previous one.
					if (!Propusk && !est && Strok == 1 && RR > 0 && j > 1 && I1 - R[n][j - 1] < RR * 1.2 && I1 - R[n][j - 1] > RR * 0.9 &&  
						(D > W1[n][j] || shum1[j] > W1[n][j] * 2) && 
						(W1[n][j] < 26 || shum1[j] > W1[n][j] * 2)) {
							j--; 
							est = true; 
					} // Наблюдение за предыдущим R-зубцом.
					
					
					if (!Propusk && !est && (i1 - i4 < Qs1[n][j] * 1.5 && iskr_izol == 0 || D > 160 || D10 > 120)) {
						est = true; 
					} // создвоение того же удара
					if (!Propusk && !est) {
						if (D10 < 65 && ostr < 65.0 && Strok == 1) {
							if (i1 - i4 > 30 && D < 100) Propusk = true;
 							if (i1 - i4 > 27 && D < 40) Propusk = true;
						    if (i1 - i4 > 24 && D < 35) Propusk = true;
						}
						 if (Math.abs(D2) > Math.abs(D) * .7) Propusk = true;
					}
					if (!Propusk && !est) {
						if (I1 - R[n][j] < 50) j--;  
						est = true; 
					} 	
				}  	

				// k01 and k02 are slopes (integer quotients) and k03 and k04 are second
				// differences at the edges. Far enough from the previous R, a slope over 2.3
				// together with an edge curvature over 13 marks the candidate as a complex.
				if (!Propusk && !est && Strok == 1) {
					if (D < 15 && PT[I1] - PT[i4] < 15)	Propusk = true;
					if (PT[I1] - PT[i4] > PT[i4] - PT[i1]) { // начало после R
						i2 = I1;
						if (I1 > i4) k01 = (PT[I1] - PT[i4]) / (I1 - i4); else k01 = 0;
						if (i1 > I1) k02 = D / (i1 - I1); else k02 = 0;
						if (i4 > 5) k03 = PT[i4 - 5] + PT[i4 + 5] - PT[i4] * 2; else k03 = 0;
						if (i1 < Tmd - 5) k04 = PT[i1 - 5] + PT[i1 + 5] - PT[i1] * 2; else k04 = 0;
					} else { // начало до R
						i2 = i1;
						if (i1 > I1) k01 = D / (i1 - I1);   else k01=0;
						if (i5 > i1) k02 = (PT[i4] - PT[i1]) / (i5 - i1); else k02 = 0;
						if (I1 > 5) k03 = PT[I1 - 5] + PT[I1 + 5] - PT[I1] * 2;  else k03 = 0;
						if (i5 < Tmd - 5) k04 = PT[i5 - 5] + PT[i5 + 5] - PT[i5] * 2;  else k04 = 0;
					}  
					if((i2 - R[n][j] > 100 || (RR>0 && i2 - R[n][j] > RR - 20)) && 
							(k01 > 2.3 || k02 > 2.3 )    && (Math.abs(k03) > 13 || Math.abs(k04) > 13))  est = true;  	
				} 
				 	 	 	
				// Moves a wide complex's start forward over flat samples: steps under 2 per
				// sample, then under 4 per two samples.
				if (j > 0 && !Propusk && !est && (i1 - i4 > 30 || i1 - i4 > Qs1[n][j] * 1.5)) { // последние корекции отрицательной загиби
					while (i4 < I1 - 4 && Math.abs(PT[i4] - PT[i4 + 1]) < 2) i4++; 
					while (i4 < I1 - 5 && Math.abs(PT[i4] - PT[i4 + 2]) < 4) i4 = i4 + 2; 
				}
				
				if (!Propusk && !est) { 
					if (I1 - R[n][j] < 100 && iskr_izol > 1 ) Propusk = true;
					if (I1 - R[n][j] < 100 && i1 - i4 > Qs1[n][j] * 1.5 && 
							(i1 - i4 > 38 && D < 200 || i1 - i4 > 25 && D < W1[n][j] / 1.3	
							))  Propusk = true;  
					if (I1 - R[n][j] < 125 && i1 - i4 > Qs1[n][j] * 2 && i1 - i4 > 50 && D < 100 && D < W1[n][j] / 1.3 ) Propusk = true;	 	
	
					if (Strok == 1 && I1 - R[n][j] < 100) {
						if (D < W1[n][j] / 3 ) 
							Propusk = true;
						if (D10 < W1[n][j] / 3 && (iskr_izol > 0))
							Propusk = true;
					}
				}
			}

			// Every candidate that was not rejected reaches the store; est only steered the tests
			// that came before.
			est = true; 


			// Stores at the next slot, or at the target slot in mode 2, for at most 1200 slots. An
			// earlier j-- makes this overwrite the previous complex.
			if (j < 1200 && !Propusk && est) 
			{ 	
				j++; if (F2 == 2) j = ci; 
				
				if (R1 > 0 && PT[R1] > PT[I1]) R_max = R1; else R_max = I1;
				if (R2 > I1 && PT[R2] > PT[R_max]) R_max = R2;
				if (s > 0 && PT[s] < PT[i1]) s_max = s; else s_max = i1;
				if (S1 > 0 && PT[S1] < PT[s_max]) s_max = S1;
				
				// Start 10, R 110 and trough -40 give W1 150, HR1 100 and HS1 50; HR1 and HS1 are
				// floored at 0.
				W1[n][j] = PT[R_max] - PT[s_max]; 
				
				R[n][j] = R_max; 
				if (s > R[n][j] && PT[s] < PT[i1]) S0[n][j] = s; else S0[n][j] = i1;
				if (S1 > R[n][j] && PT[S1] < PT[S0[n][j]]) S0[n][j] = S1;

				QN[n][j] = i4; ST[n][j] = i5; Qs1[n][j] = i5 - i4;
                 	
                 	
				HR1[n][j] = PT[R[n][j]] - PT[i4];
				if (HR1[n][j] < 0) HR1[n][j] = 0;
				HS1[n][j] = W1[n][j] - HR1[n][j]; 		
				if (HS1[n][j] < 0) HS1[n][j] = 0;

				isk[n][j] = RVVo1[n][j] = SVVo1[n][j] = 0;
				// RVVo1 is the width at 40% of HR1 above the start. i2 moves forward and i3
				// backward while below that level, each stopping at the sample nearest the
				// crossing.
				if (HR1[n][j] > 0) {
					H_sredina = PT[i4] + round(HR1[n][j] * .4); // Коэффициент (0.4) может быть изменен.
					if (s_max > i4 && s_max < R_max) i2 = s_max + 1; else i2 =i4 + 1;
					while (i2 < R_max - 1 && PT[i2] < H_sredina && H_sredina - PT[i2] >= PT[i2 + 1] - H_sredina) i2++;
					if (s_max > R_max) i3 = s_max - 1; else i3 = i1 - 1;
					while (i3 > R[n][j] + 1 && PT[i3] < H_sredina && H_sredina - PT[i3] >= PT[i3 - 1] - H_sredina) i3--;
					RVVo1[n][j] = i3 - i2;  
				}
				// SVVo1 is the matching width at 40% of HS1 below the start.
				if (HS1[n][j] > 0 ) {
					H_sredina = PT[i4] - round(HS1[n][j] * .4); // Коэффициент (0.4) может быть изменен.
					if (R_max > i4 && R_max < s_max) i2 = R_max + 1; else i2 =i4 + 1;
					while (i2 < s_max - 1 && PT[i2] > H_sredina && PT[i2] - H_sredina > H_sredina - PT[i2 + 1]) i2++;
					if (R_max > s_max) i3 = R_max - 1; else i3 = i5 - 1;
					while (i3 > s_max + 1 && PT[i3] > H_sredina && PT[i3] - H_sredina > H_sredina - PT[i3 - 1]) i3--;
					SVVo1[n][j] = i3 - i2;  
				}

				shum1[j] = shum;
				// Marks shifted-level complexes. isk is 5 when the level was graded as shifted, or
				// when the levels 40 samples outside the complex differ by over 100 and by over
				// half of D; it is 4 when that difference exceeds 2*D.
				if (j > 1 && ((iskr_izol > 0) || Math.abs(D2) > 70 || 
						j > 1 && Strok == 1 && 
						Math.abs(PT[R[n][j]] - PT[R[n][j - 1]]) > 100 && 
						Math.abs(PT[S0[n][j]] - PT[S0[n][j - 1]]) > 100 && 
						Math.abs(PT[QN[n][j]] - PT[QN[n][j - 1]]) > 100)) { 
					if (iskr_izol > 0) isk[n][j] = 5;
					if (i4 > 42) i4 = i4 - 40; else i4 = 2;
					// Clamps both probe points inside 2..Tm0-2 before they are compared.
					if (i5 < Tm0 - 42) i5 = i5 + 40; else i5 = Tm0 - 2;
					D2 = PT[i4] -  PT[i5];
					if (Math.abs(D2) > 100 && Math.abs(D2) > D * .5) isk[n][j] = 5;
					if (Math.abs(D2) > 100 && Math.abs(D2) > D * 2) isk[n][j] = 4;
				}
			
				// Mode 1 stops once it has 15 complexes; that is enough to set the height floor.
				if (F2 == 1 && j >= 15) break; 
			}
			
			// The next search starts at this candidate's trough and may not walk back before it.
			I1 = i1;
			i1_old = i1; 
			i_posl = i1+1;
			/* положение следующего цикла между полученной и предыдущей
			  точками */
		}
        perepadJ = j;
	}

    /**  ПОИСК КОМПЛЕКСОВ ПО ОТВЕДЕНИЯМ И ОБЪЕДИНЕНИЕ ИХ В ЦИКЛЫ  */
    private void Per_RS(int F1,int istl){
        // Gap from each cycle reference to the next, filled after the cycles are built.
        int[] R__R=new int[1201];
        /*  Интервал времени между зубцами R соседних циклов */
        int istr=0,istr0=0,istr2=0,
                n=0,n0=0,n1=0,n2=0,
                ci=0,ci0=0,ci1=0,ci2=0,I1=0,
                j=0,j1=0,j0=0,j2=0,j3=0,j5=0,
                i10=0,i20=0,j10=0,j20=0,
                n_qn=0,n_st=0,
                we0_qn=0,we0_st=0,we_qn=0,we_st=0;

        double k01=0.,k02=0.,k03=0.,k04=0.,shum=0.;

        boolean cont=false;
        // Stored in a field because Perepad reads its mode through fields, not parameters.
        Per_RSF1=F1;
        // Clears every per-complex array for this column's leads, so results from another column
        // never enter the merge.
        for (istr=1;istr<=Strok;istr++) {
            n=NOtv[(istl-1)*Strok+istr];
            Cin[n]=0;
            for (j=0;j<=1200;j++) {
                Pci[n][j]=0;
                isk[n][j]=0;
                QN[n][j]=0;
                Q0[n][j]=0;
                R1[n][j]=0;
                S1[n][j]=0;
                R[n][j]=0;
                S0[n][j]=0;
                R2[n][j]=0;
                S2[n][j]=0;
                ST[n][j]=0;
                HR1[n][j]=0;
                HS1[n][j]=0;
                W1[n][j]=0;
                Qs1[n][j]=0;
                RVVo1[n][j]=0;
                SVVo1[n][j]=0;
            }

        }
        for (j=1;j<=1200;j++)
            shum1[j]=0;
        // Full-length passes scan up to Tm0-4.
        Tmd=Tm0-4;
        for (istr=1;istr<=Strok;istr++) {
            n=NOtv[(istl-1)*Strok+istr];
            D0=0;
            D2=0;
            D3=0;
            Dmin[n]=0;
            // Copies T one place later into PT (PT[1] = T[n][0]), t2700 samples long.
            for (j5=0;j5<=t2700-1;j5++)
                PT[j5+1]=T[n][j5];
            ci=0;ci0=0;RR=0;
            Per_RSci0=ci0;Per_RSci=ci;Per_RSn=n;
            // The first pass (mode 1) keeps up to 15 complexes and only sets the height floor; its
            // slots are cleared before the full pass.
            Perepad(1,0,0,0);
            j=perepadJ;
            // Keeps the three largest heights by insertion, D0 ≥ D2 ≥ D3.
            for (ci=1;ci<=j;ci++) {
                D=W1[n][ci];
                if (D>D0) {
                    D3=D2;
                    D2=D0;
                    D0=D;
                } else if (D>D2) {
                    D3=D2;
                    D2=D;
                } else if (D>D3) {
                    D3=D;
                }
            }

            // A third height under 30 and under a fifth of the second is treated as an outlier and
            // replaced by the second: heights 200, 150 and 20 give a floor of 150.
            if (D3<30 && D3*5<D2)
                D3=D2;
            Dw0[n]=D2;
            Dmin[n]=D3;
            // Single-lead records refine the floor from regular beats. RR is the mean of the
            // intervals whose ratio to the next lies within 0.8..1.2, and rr_p =
            // min(round(0.95*RR), 90): RR 80 gives 76, RR 200 gives 90.
            if (Strok==1) {
                D0=1000;D2=1000;
                RR=0;iRR=0;
                RRci[1]=R[n][1];
                for (ci=2;ci<=j;ci++) {
                    RRci[ci]=R[n][ci]-R[n][ci-1];
                    if ((double)RRci[ci-1]/RRci[ci]>0.8 && (double)RRci[ci-1]/RRci[ci]<1.2) {
                        RR=RR+RRci[ci-1];iRR++;
                    }
                }
                if (iRR>0) RR=round(RR/iRR);
                if (RR*0.95<90)
                    rr_p=round(RR*0.95);
                else
                    rr_p=90;
                rr0=RR;RR=0;iRR=0;
                // A complex flanked by two intervals longer than rr_p must pass shape, slope,
                // baseline and noise tests. The smallest height among those that pass becomes
                // Dmin, capped by Dw0, and RR is recomputed from their intervals.
                for (ci=1;ci<=j-1;ci++) {
                    if (RRci[ci]>rr_p && RRci[ci+1]>rr_p) {
                        if (HR1[n][ci]>14 || HS1[n][ci]>14) {
                            if (HR1[n][ci]>HS1[n][ci]) {
                                if (R[n][ci]>QN[n][ci]) {
                                    k01=HR1[n][ci]/(R[n][ci]-QN[n][ci]);
                                } else {
                                    k01=0;
                                }
                                if (S0[n][ci]>R[n][ci]) {
                                    k02=W1[n][ci]/(S0[n][ci]-R[n][ci]);
                                } else {
                                    k02=0;
                                }
                                if (QN[n][ci]>5) {
                                    k03=PT[QN[n][ci]-5]+PT[QN[n][ci]+5]-PT[QN[n][ci]]*2;
                                } else {
                                    k03=0;
                                }
                                if (S0[n][ci]<Tmd-5) {
                                    k04=PT[S0[n][ci]-5]+PT[S0[n][ci]+5]-PT[S0[n][ci]]*2;
                                } else {
                                    k04=0;
                                }
                            } else {
                                if (S0[n][ci]>R[n][ci]) {
                                    k01=W1[n][ci]/(S0[n][ci]-R[n][ci]);
                                } else {
                                    k01=0;
                                }
                                if (ST[n][ci]>S0[n][ci]) {
                                    k02=HS1[n][ci]/(ST[n][ci]-S0[n][ci]);
                                } else {
                                    k02=0;
                                }
                                if (R[n][ci]>5) {
                                    k03=PT[R[n][ci]-5]+PT[R[n][ci]+5]-PT[R[n][ci]]*2;
                                } else {
                                    k03=0;
                                }
                                if (ST[n][ci]<Tmd-5) {
                                    k04=PT[ST[n][ci]-5]+PT[ST[n][ci]+5]-PT[ST[n][ci]]*2;
                                } else {
                                    k04=0;
                                }
                            }
                            // Low (under 40), gently sloped and barely curved complexes are left
                            // out of the floor.
                            if ((k01<2.3 && k02<2.3) && W1[n][ci]<40 && Math.abs(k03)<8 && Math.abs(k04)<8) {
                                continue;
                            }
                            D2=PT[QN[n][ci]]-PT[ST[n][ci]];
                            if (Math.abs(D2)>0.8*W1[n][ci] && W1[n][ci]<40) {
                                continue;
                            }
                            if (ci>1 && QN[n][ci-1]>0) {
                                k01=(PT[QN[n][ci-1]]-PT[QN[n][ci]])/(QN[n][ci]-QN[n][ci-1]);
                            } else {
                                k01=0;
                            }
                            if (QN[n][ci+1]>QN[n][ci]) {
                                k02=(PT[QN[n][ci+1]]-PT[QN[n][ci]])/(QN[n][ci+1]-QN[n][ci]);
                            } else {
                                k02=0;
                            }
                            if (Math.abs(k01)>1 || Math.abs(k02)>1) {
                                continue;
                            }
                            if (shum1[ci]>W1[n][ci]*3) {
                                continue;
                            }
                            if (ci>1 && rr0>0 && RRci[ci]+RRci[ci+1]<rr0*1.2 && W1[n][ci]<50) {
                                if (W1[n][ci]<W1[n][ci-1] && W1[n][ci]<W1[n][ci+1] && ST[n][ci]-QN[n][ci]<18) {
                                    continue;
                                }
                            }
                            D=W1[n][ci];
                            if (D<D0) {
                                D2=D0;
                                D0=D;
                            } else if (D<D2) {
                                D2=D;
                            }
                            if (ci>1  &&  (double)RRci[ci]/RRci[ci+1]>0.8 && (double)RRci[ci]/RRci[ci+1]<1.2) {
                                RR=RR+RRci[ci];iRR++;
                            }
                        }
                    }
                }
                if (D0<1000) Dmin[n]=D0;
                if (Dw0[n]<Dmin[n]) Dmin[n]=Dw0[n];
                if (iRR>0) RR=round(RR/iRR);
                else       RR=0;
            }
            // Clears the slots that the first pass used, before the full pass.
            for (j=1;j<=15;j++) {
                Pci[n][j]=0;
                isk[n][j]=0;
                QN[n][j]=0;
                Q0[n][j]=0;
                R1[n][j]=0;
                S1[n][j]=0;
                R[n][j]=0;
                S0[n][j]=0;
                R2[n][j]=0;
                S2[n][j]=0;
                ST[n][j]=0;
                Qs1[n][j]=0;
                HR1[n][j]=0;
                HS1[n][j]=0;
                W1[n][j]=0;
                RVVo1[n][j]=0;
                SVVo1[n][j]=0;
            }
            for (j=1;j<=15;j++) {
                shum1[j]=0;
            }
            ci=0;ci0=0;
            Per_RSci0=ci0;Per_RSci=ci;Per_RSn=n;
            // Full pass (mode 0) for the lead; Cin[n] becomes its complex count.
            Perepad(0,0,0,0);
            j=perepadJ;
            Cin[n]=j;
            D0=0;D2=0;D3=0;
            // Hr0 becomes the third largest rise among complexes before sample 2500, and Hs0 the
            // third largest fall, so two outliers cannot drive the ranking.
            for (ci=1;ci<=j;ci++) {
                if (R[n][ci]<2500) {
                    D=HR1[n][ci];
                    if (D>D0) {
                        D3=D2;
                        D2=D0;
                        D0=D;
                    } else if (D>D2) {
                        D3=D2;
                        D2=D;
                    } else if (D>D3) {
                        D3=D;
                    }
                }
            }
            Hr0[n]=D3;D0=0;D2=0;D3=0;
            for (ci=1;ci<=j;ci++) {
                if (R[n][ci]<2500) {
                    D=HS1[n][ci];
                    if (D>D0) {
                        D3=D2;
                        D2=D0;
                        D0=D;
                    } else if (D>D2) {
                        D3=D2;
                        D2=D;
                    } else if (D>D3) {
                        D3=D;
                    }
                }
            }
            Hs0[n]=D3;
        }
            if (Q_ri>0) {
                for (j=1;j<=25;j++) {
                    for (istr=1;istr<=Strok;istr++) {
                        n = NOtv[(istl - 1) * Strok + istr];
                        if (Cin[n]<26)
                            j2=Cin[n];
                        else
                            j2=25;
                    }
                }
            }
            /**   УПОРЯДОЧИВАЕТ ОТВЕДЕНИЯ ПО УБЫВАНИЮ АМПЛИТУДЫ */
            for (istr=1;istr<=Strok;istr++) {
                // Selection ranking: each rank takes the not-yet-chosen lead with the largest Hr0
                // or Hs0; ties go to the later lead in NOtv order.
                ms_[istl][istr]=0;
            }
            for (istr=1;istr<=Strok;istr++) {
                D=0;
                for (istr0=1;istr0<=Strok;istr0++) {
                    n=NOtv[(istl-1)*Strok+istr0];
                    cont=false;
                    for (I1=1;I1<=istr;I1++) {
                        if (n==ms_[istl][I1]) {
                            cont=true;
                            break;
                        }
                    }
                    if (!cont) {
                        if (Hr0[n]>=D) {
                            D=Hr0[n];
                            ms_[istl][istr]=n;
                        }
                        if (Hs0[n]>=D) {
                            D=Hs0[n];
                            ms_[istl][istr]=n;
                        }
                    }
                }
            }
            /**  СОПОСТАВЛЯЕТ КОМПЛЕКСЫ ОТВЕДЕНИЙ ПО ЦИКЛАМ   */
            if (Strok<3) {
                istr2=Strok;
            }else {
                istr2=3;
            }
            // Looks at up to three top-ranked leads and keeps istr2 at the lowest rank that has
            // any height. If none has any, Patol is set and no cycles are built.
            for (;istr2>0;istr2--) {
                if (Hr0[ms_[istl][istr2]]!=0 || Hs0[ms_[istl][istr2]]!=0) break;

            }
            if (istr2==0) {
                Patol=1;
            } else {
            n = ms_[istl][1];
            if (Hr0[n]>Hs0[n]) {
                D=Hr0[n];
            }else{
                D=Hs0[n];
            }
            n1=0;j1=0;n2=0;j2=0;
            // Among those leads, the ones with at least 45% of the strongest lead's height compete
            // on complex count: n1 has the most and n2 the next. A single candidate serves as
            // both.
            for (istr=1;istr<=istr2;istr++) {
                n=ms_[istl][istr];
                if (!(Hr0[n]>D*0.45 || Hs0[n]>D*0.45)) {
                    continue;
                }
                if (Cin[n]>j1) {
                    n2=n1;j2=j1;n1=n;j1=Cin[n];
                } else if (Cin[n]>j2) {
                    n2=n;j2=Cin[n];
                }
            }
            if (n2==0)
                n2=n1;
            for (ci=1;ci<=1200;ci++) {
                    R_[ci]=0;
                    Qn_[ci]=0;
                    ST_[ci]=0;
            }
            Cikl[istl]=0;
            ci1=1;ci2=1;
            // Merges the complex lists of n1 and n2 in time order. Each step takes the earlier
            // reference position i10 (R when the rise is taller, else S0) and also advances the
            // other list when its complex is within 40 samples. j10 is the next position in the
            // list that supplied i10.
            while (ci1<=Cin[n1] && ci2<=Cin[n2]) {
                if (ci1<=Cin[n1]) {
                    if (HR1[n1][ci1]>=HS1[n1][ci1])
                        i10=R[n1][ci1];
                    else
                        i10=S0[n1][ci1];
                }
                if (ci2<=Cin[n2]) {
                    if (HR1[n2][ci2]>=HS1[n2][ci2])
                        i20=R[n2][ci2];
                    else
                        i20=S0[n2][ci2];
                }
                if (ci1>Cin[n1]) {
                    n0=n2;
                } else if (ci2>Cin[n2]) {
                    n0=n1;
                } else if (i10<=i20) {
                    n0=n1;
                } else {
                    n0=n2;
                }
                if (n0==n1) {
                    if (ci2<=Cin[n2] && Math.abs(i10-i20)<40)
                        ci2++;
                    if (ci1<Cin[n1]) {
                        if (HR1[n1][ci1+1]>=HS1[n1][ci1+1])
                            j10=R[n1][ci1+1];
                        else
                            j10=S0[n1][ci1+1];
                    } else
                        j10=0;
                    ci0=ci1;ci1++;
                } else {
                    if (ci1<=Cin[n1] && Math.abs(i10-i20)<40)
                        ci1++;
                    if (ci2<Cin[n2]) {
                        if (HR1[n2][ci2+1]>=HS1[n2][ci2+1])
                            j10=R[n2][ci2+1];
                        else
                            j10=S0[n2][ci2+1];
                    } else
                        j10=0;
                    ci0=ci2;ci2++;i10=i20;
                }
                // Counts other leads holding an unassigned complex within 40 samples of i10 that
                // is nearer to i10 than to j10 and nearer than that lead's own next complex.
                // Setting ci to 1200 stops a lead after one match.
                j=0;
                for (istr0=1;istr0<=Strok;istr0++) {
                    n = NOtv[(istl - 1) * Strok + istr0];
                    if (n==n0 && Strok!=1)
                        continue;
                    for (ci=1;ci<=Cin[n];ci++) {
                        if (HR1[n][ci]>HS1[n][ci])
                            i20=R[n][ci];
                        else
                            i20=S0[n][ci];
                        if (Pci[n][ci]==0 && Math.abs(i20-i10)<40) {
                            if (ci<Cin[n]) {
                                if (HR1[n][ci+1]>HS1[n][ci+1])
                                    j20=R[n][ci+1];
                                else
                                    j20=S0[n][ci+1];
                            } else {
                                j20=0;
                            }
                            if ((ci0==Cin[n0] || Math.abs(i20-i10)<Math.abs(i20-j10)) && (ci==Cin[n] || Math.abs(i20-i10)<Math.abs(j20-i10))) {
                                j++;
                                ci=1200;
                            }
                        }
                    }
                }
                // A cycle is created when at least str_3 leads agree, for example 3 of the other
                // 11 leads in a 12-lead column. The matching complexes get its number in Pci.
                if (j>=str_3) {
                    Cikl[istl]++;
                    R_[Cikl[istl]]=i10;
                    for (istr0=1;istr0<=Strok;istr0++) {
                        n = NOtv[(istl - 1) * Strok + istr0];
                        for (ci=1;ci<=Cin[n];ci++) {
                            if (HR1[n][ci]>HS1[n][ci])
                                i20=R[n][ci];
                            else
                                i20=S0[n][ci];
                            if (Pci[n][ci]==0 && Math.abs(i20-i10)<40) {
                                if (ci<Cin[n]) {
                                    if (HR1[n][ci+1]>HS1[n][ci+1])
                                        j20=R[n][ci+1];
                                    else
                                        j20=S0[n][ci+1];
                                } else {
                                    j20=0;
                                }
                                if ((ci0==Cin[n0] || Math.abs(i20-i10)<Math.abs(i20-j10)) && (ci==Cin[n] || Math.abs(i20-i10)<Math.abs(j20-i10))) {
                                    Pci[n][ci]=Cikl[istl];
                                    ci=1200;
                                }
                            }
                        }
                    }
                }
            }

            for (j=1;j<=1200;j++) {
                R__R[j]=0;
            }
            // R_R is the rounded mean gap between consecutive cycle references: the integer sum
            // divided by the count.
            j=0;R_R=0;
            for (ci0=1;ci0<=Cikl[istl]-1;ci0++) {
                if (R_[ci0]>0 && R_[ci0+1]>0) {
                    R__R[ci0]=R_[ci0+1]-R_[ci0];
                    R_R=R_R+R__R[ci0];
                    j++;
                }
            }
            if (j>0)
                R_R=round(R_R/j);

            // On multi-lead records, an unassigned complex in one of the str_11 strongest leads
            // starts a new cycle when more than str_3 other unassigned complexes lie within 40
            // samples. It also starts one when the gap before it exceeds 1.7*R_R, provided it
            // belongs to lead n1 or has at least str_3 matches.
            if (Strok!=1) {

                for (istr=1;istr<=str_11;istr++) {
                    n2=ms_[istl][istr];
                    for (ci0=1;ci0<=Cin[n2];ci0++) {
                        if (Pci[n2][ci0]!=0) {
                            continue;
                        }
                        j=0;
                        if (HR1[n2][ci0]>=HS1[n2][ci0])
                            D=R[n2][ci0];
                        else
                            D=S0[n2][ci0];
                        for (istr0=1;istr0<=Strok;istr0++) {
                            n = NOtv[(istl - 1) * Strok + istr0];
                            if (n==n2)
                                continue;
                            for (ci=1;ci<=Cin[n];ci++) {
                                if (Pci[n][ci]!=0)
                                    continue;
                                if (Math.abs(R[n][ci]-D)<40)
                                    j++;
                            }
                        }
                        j1=0;
                        if (j>str_3) {
                            j1=1;
                        } else if (n2==n1 && (j>0 || strok_r<12) || j>=str_3) {
                            ci2=0;
                            for (ci=1;ci<=Cikl[istl];ci++) {
                                if (R_[ci]<=0)
                                    continue;
                                if (R_[ci]<R[n2][ci0])
                                    ci2=ci;
                            }
                            if (ci2>0 && R__R[ci2]>R_R*1.7) {
                                j1=1;
                            }
                        }
                        // Inserts the new reference into R_ in time order. Later cycles shift up
                        // one slot and their Pci numbers rise by one; nearby unassigned complexes
                        // then take the new number.
                        if (j1>0 && Cikl[istl]<1200) {
                            j=Cikl[istl]+1;
                            for (ci=Cikl[istl];ci>=1;ci--) {
                                if (ci<1200)
                                    if (R_[ci]>D) {
                                        R_[ci+1]=R_[ci];
                                        j=ci;
                                        for (istr0=1;istr0<=Strok;istr0++) {
                                            n = NOtv[(istl - 1) * Strok + istr0];
                                            for (ci2=1;ci2<=Cin[n];ci2++) {
                                                if (Pci[n][ci2]==ci)
                                                    Pci[n][ci2]=ci+1;
                                            }
                                        }
                                    }
                            }
                            Cikl[istl]++;
                            R_[j]=D;
                            for (istr0=1;istr0<=Strok;istr0++) {
                                n = NOtv[(istl - 1) * Strok + istr0];
                                for (ci=1;ci<=Cin[n];ci++) {
                                    if (Pci[n][ci]!=0)
                                        continue;
                                    if (Math.abs(R[n][ci]-D)<40)
                                        Pci[n][ci]=j;
                                }
                            }
                        }
                    }
                }
                /** УДАЛЕНИЕ КОМПЛЕКСОВ, НЕ ОТНЕСЁННЫХ НИ К ОДНОМУ ЦИКЛУ */
                for (istr0=1;istr0<=Strok;istr0++) {
                    n = NOtv[(istl - 1) * Strok + istr0];
                    for (ci0=1;ci0<=Cin[n];ci0++) {
                        if (Pci[n][ci0]!=0)
                            continue;
                        // Deletes an unassigned complex by shifting the following slots down one
                        // place. ci0 is decremented, so the slot that moved in is checked too.
                        for (ci=ci0;ci<=Cin[n]-1;ci++) {
                            R[n][ci]=R[n][ci+1];
                            S0[n][ci]=S0[n][ci+1];
                            ST[n][ci]=ST[n][ci+1];
                            QN[n][ci]=QN[n][ci+1];
                            W1[n][ci]=W1[n][ci+1];
                            Qs1[n][ci]=Qs1[n][ci+1];
                            RVVo1[n][ci]=RVVo1[n][ci+1];
                            SVVo1[n][ci]=SVVo1[n][ci+1];
                            HR1[n][ci]=HR1[n][ci+1];
                            HS1[n][ci]=HS1[n][ci+1];
                            isk[n][ci]=isk[n][ci+1];
                            Pci[n][ci]=Pci[n][ci+1];
                        }
                        Cin[n]=Cin[n]-1;
                        ci0=ci0-1;
                    }
                }
                // For each cycle, picks a consensus start Qn_ and end ST_ from the
                // round(0.6*Strok) strongest leads. Each lead scores the others within 5 samples,
                // weighted by both ranks. With 12 leads that is 7 leads; ranks 1 and 2 with starts
                // 2 apart add (5-2)*7*6 = 126, and a score over Strok*5 = 60 is accepted.
                for (j0=round(Strok*0.6),ci0=1;ci0<=Cikl[istl];ci0++) {
                    if (Strok>1) {
                        n_qn=0;we0_qn=0;n_st=0;we0_st=0;
                        for (istr=1;istr<=j0;istr++) {
                            n = ms_[istl][istr];
                            ci1=0;
                            for(ci=1;ci<=Cikl[istl];ci++) {
                                if (Pci[n][ci]==ci0) {
                                    ci1=ci;
                                    ci=Cikl[istl];
                                }
                            }
                            if (ci1>0) {
                                we_qn=0;we_st=0;
                                for (istr2=1;istr2<=j0;istr2++) {
                                    if (istr2!=istr) {
                                        n2 = ms_[istl][istr2];
                                        ci2 = 0;
                                        for (ci = 1; ci <= Cikl[istl]; ci++) {
                                            if (Pci[n2][ci] == ci0) {
                                                ci2 = ci;
                                                ci = Cikl[istl];
                                            }
                                        }
                                        if (ci2 > 0) {
                                            j1 = (j0 + 1 - istr);
                                            j2 = (j0 + 1 - istr2);
                                            j = Math.abs(QN[n][ci1] - QN[n2][ci2]);
                                            if (j < 5) {
                                                we_qn += (5 - j) * j1 * j2;
                                            }
                                            j = Math.abs(ST[n][ci1] - ST[n2][ci2]);
                                            if (j < 5) {
                                                we_st += (5 - j) * j1 * j2;
                                            }
                                        }
                                    }
                                }
                                if (we_qn>we0_qn) {
                                    we0_qn=we_qn;
                                    n_qn=n;
                                }
                                if (we_st>we0_st) {
                                    we0_st=we_st;
                                    n_st=n;
                                }
                            }
                        }
                        if (we0_qn>Strok*5)
                            Qn_[ci0]=QN[n_qn][ci0];
                        if (we0_st>Strok*5)
                            ST_[ci0]=ST[n_st][ci0];
                    }
                    // A lead with no complex in cycle ci0 gets an empty slot labelled ci0. The
                    // slot goes before the lead's first complex of a later cycle, or at the end,
                    // and Perepad then searches a window around R_[ci0] to fill it.
                    for (istr0=1;istr0<=Strok;istr0++) {
                        n = NOtv[(istl - 1) * Strok + istr0];
                        j=0;j1=0;
                        for (ci=Cin[n];ci>=1;ci--) {
                            if (Pci[n][ci]==ci0)
                                j=1;
                            if (Pci[n][ci]>ci0)
                                j1=ci;
                        }
                        if (j!=0)
                            continue;
                        Cin[n]++;
                        if (Cin[n]>1200) {
                            Cin[n] = 1200;
                        }
                        if (j1>0) {
                            for (ci=Cin[n];ci>=j1+1;ci--) {
                                R[n][ci]=R[n][ci-1];
                                S0[n][ci]=S0[n][ci-1];
                                ST[n][ci]=ST[n][ci-1];
                                QN[n][ci]=QN[n][ci-1];
                                W1[n][ci]=W1[n][ci-1];
                                Qs1[n][ci]=Qs1[n][ci-1];
                                RVVo1[n][ci]=RVVo1[n][ci-1];
                                SVVo1[n][ci]=SVVo1[n][ci-1];
                                HR1[n][ci]=HR1[n][ci-1];
                                HS1[n][ci]=HS1[n][ci-1];
                                isk[n][ci]=isk[n][ci-1];
                                Pci[n][ci]=Pci[n][ci-1];
                            }
                        } else
                            j1=Cin[n];
                        R[n][j1]=0;
                        S0[n][j1]=0;
                        ST[n][j1]=0;
                        QN[n][j1]=0;
                        W1[n][j1]=0;
                        Qs1[n][j1]=0;
                        HR1[n][j1]=0;
                        HS1[n][j1]=0;
                        RVVo1[n][j1]=0;
                        SVVo1[n][j1]=0;
                        isk[n][j1]=0;
                        Pci[n][j1]=ci0;
                        ci=j1;
                        istr=n;
                        j=j1-1;
                        // Clearing the floor keeps Perepad's Dmin tests from rejecting a small
                        // complex in this window.
                        Dmin[n]=0;
                        // The search window starts 25 before R_, but not within 40 of the previous
                        // R. It is then moved no later than Qn_-4 when a consensus start exists,
                        // otherwise no earlier than R_-15, and never before 7. R_ 1000 with no
                        // consensus gives 985.
                        I1=R_[ci0]-25;
                        if (ci>1 && I1<R[istr][ci-1]+40){
                            I1=R[istr][ci-1]+40;
                        }
                        if (Qn_[ci0]>0) {
                            if (I1>Qn_[ci0]-4)
                                I1=Qn_[ci0]-4;
                        } else {
                            if (I1<R_[ci0]-15)
                                I1=R_[ci0]-15;
                        }
                        if (I1<7)
                            I1=7;
                        // The scan limit is R_+60, pulled in before the next R, pushed out to
                        // cover ST_+24 or R_+40, and capped at Tm0-4. Perepad stops 20 before it,
                        // so R_ 1000 with nothing else scans up to 1040.
                        Tmd=R_[ci0]+40+20;
                        if (ci<1200 && R[istr][ci+1]>0) {
                            if (Tmd>R[istr][ci+1]-40+20)
                                Tmd=R[istr][ci+1]-40+20;
                        }
                        if (ST_[ci0]>0) {
                            if (Tmd<ST_[ci0]+4+20)
                                Tmd=ST_[ci0]+4+20;
                        } else {
                            if (Tmd<R_[ci0]+20+20)
                                Tmd=R_[ci0]+20+20;
                        }
                        if (Tmd>Tm0-4)
                            Tmd=Tm0-4;
                        // An empty window is skipped, and the inserted slot stays zero.
                        if (Tmd<=I1)
                            continue;
                        for (j5=0;j5<=t2700-1;j5++) {
                            PT[j5+1]=T[n][j5];
                        }
                        Per_RSci0=ci0;Per_RSci=ci;Per_RSn=n;
                        // Mode 2 stores a found complex directly into slot ci. j is one below ci,
                        // so the comparisons use the previous complex.
                        Perepad(2,I1,j,n);
                    }
                }
            }
            }
            return;
    }

  // Вычитание из Ti усреднённой разности Ti - T (без двух наибольших отклонений)
  private void Fsin_iwr() {
    int jmax1 = 0;
    int jmax2 = 0;
    int max1 = 0;
    int max2 = 0;
    int ci = 0;
    int istr = 0;
    int j = 0;
    int j2 = 0;
    int j20 = 0;
    int j1 = 0;
    int[][] del_ = new int[6][6];
    int[] del = new int[6];
    int n = 0;
    int I1 = 0;
    int i1 = 0;
    int del1 = 0;
    int istl = 0;
    int perer = 0;

    // Patol set means no cycles were found, so one pseudo-cycle starting at Tm0 keeps every sample
    // in the estimate.
    istl = Fsin_istl;
    if (Patol > 0) {
      Cikl[istl] = 1;
    }
    for (istr = 1; istr <= Strok; istr++) {
      n = NOtv[(istl - 1) * Strok + istr];
      if (Patol > 0) {
        QN[n][1] = Tm0;
      }
      // Fills the 5x5 table del_ with Ti-T differences, five consecutive samples per row. Windows
      // from QN to ST are jumped in steps of 5, so complexes stay out of the estimate.
      ci = 1;
      j1 = 2;
      I1 = 3;
      for (j2 = 1; j2 <= 5; j2++) {
        for (j = 1; j <= 5; j++) {
          if (I1 >= QN[n][ci] && ST[n][ci] > 0) {
            // Пропуск участка QN..ST с шагом 5
            for (; I1 <= ST[n][ci] && I1 < Tm0 - 5; I1 = I1 + 5) {
            }
            ci = ci + 1;
          }
          del_[j2][j] = Ti[n][I1] - T[n][I1];
          I1 = I1 + 1;
        }
      }
      j2 = 1;
      i1 = 3;
      j1 = 1;
      // i1 writes corrected samples while I1 collects new rows ahead of it. When the writer comes
      // within 12 of the collector, a new row replaces the oldest (j2 cycles 1..5) and the
      // estimate is recomputed.
      while (!(I1 >= Tm0 - 2)) {
        if (i1 > I1 - 12) {
          for (j = 1; j <= 5; j++) {
            if (I1 >= QN[n][ci] && ST[n][ci] > 0) {
              for (; I1 <= ST[n][ci] && I1 < (Tm0 - 5); I1 = I1 + 5) {
              }
              ci = ci + 1;
            }
            if (I1 < Tm0 - 2) {
              del_[j2][j] = Ti[n][I1] - T[n][I1];
            }
            I1 = I1 + 1;
          }
          j2 = j2 + 1;
          if (j2 > 5) {
            j2 = 1;
          }
          perer = 1;
        } else {
          perer = 0;
        }
        if (i1 == 3 || perer == 1) {
          // Per phase j: take the mean of five rows, drop the two farthest from it, and average
          // the remaining three. For 10, 12, 11, 40, -5 the integer mean is 13; 40 and -5 are
          // dropped and the result is 33/3 = 11.
          for (j = 1; j <= 5; j++) {
            del1 = 0;
            for (j20 = 1; j20 <= 5; j20++) {
              del1 = del1 + del_[j20][j];
            }
            del[j] = round(del1 / 5);
            max1 = 0;
            max2 = 0;
            for (j20 = 1; j20 <= 5; j20++) {
              D = Math.abs(del_[j20][j] - del[j]);
              if (D >= max1) {
                max2 = max1;
                jmax2 = jmax1;
                max1 = D;
                jmax1 = j20;
              } else if (D >= max2) {
                max2 = D;
                jmax2 = j20;
              }
            }
            del1 = 0;
            for (j20 = 1; j20 <= 5; j20++) {
              if (j20 != jmax1 && j20 != jmax2) {
                del1 = del1 + del_[j20][j];
              }
            }
            del[j] = round(del1 / 3);
          }
        }
        // Phase j1 cycles 1..5 along with i1, so the component that repeats every five samples is
        // subtracted at matching phase.
        T[n][i1] = Ti[n][i1] - del[j1];
        i1 = i1 + 1;
        j1 = j1 + 1;
        if (j1 > 5) {
          j1 = 1;
        }
      }
    }
  }

  // Ограничение значений ±32000 и сглаживание одиночных выбросов
  private void Wibros(int F0) {
    int n = 0;
    int I1 = 0;
    int j1 = 0;
    int j2 = 0;
    int j3 = 0;
    int j4 = 0;

    // F0 is the number of lead rows processed, starting at row 1.
    for (n = 1; n <= F0; n++) {
      j2 = T[n][4] - T[n][3];
      j3 = T[n][5] - T[n][4];
      j4 = T[n][6] - T[n][5];
      I1 = 4;
      // Slides a four-difference window. At I1, j2 = T[I1]-T[I1-1] and j3 = T[I1+1]-T[I1].
      while (!((I1 + 1) >= Tm0 - 5)) {
        I1 = I1 + 1;
        if (T[n][I1] < -32000) {
          T[n][I1] = -32000;
        }
        if (T[n][I1] > 32000) {
          T[n][I1] = 32000;
        }
        j1 = j2;
        j2 = j3;
        j3 = j4;
        j4 = T[n][I1 + 2] - T[n][I1 + 1];
        // A sample is replaced only when it jumps at least 20 in and back out in opposite
        // directions, and the neighbouring steps do not continue the same slope (same sign with an
        // integer ratio under 6). In 100, 100, 160, 100, 100 the 160 becomes 100.
        if (j2 * j3 > 0 || Math.abs(j2) < 20 || Math.abs(j3) < 20
            || ((j2 * j1) > 0 && Math.abs(j1) > 2 && (j2 / j1 < 6))
            || ((j3 * j4) > 0 && Math.abs(j4) > 2 && (j3 / j4 < 6))
        ) {
          continue;
        }
        T[n][I1] = round((T[n][I1 - 1] + T[n][I1 + 1]) / 2);
        // The differences are refreshed from the corrected value, so the next step sees the
        // smoothed sample.
        j2 = T[n][I1] - T[n][I1 - 1];
        j3 = T[n][I1 + 1] - T[n][I1];
      }
    }
  }

  // Поиск экстремумов
  private int minm(int min0) {
    // Follows the signal forward from min0 to the bottom of the current trough. The minimum moves
    // to any lower sample, or to an equal one within 6 samples. The walk stops once more than 3
    // valid samples pass without a new minimum, or a sample rises 3 above it. Samples at -32000
    // are ignored.
    int Hot = 0;
    int min1 = 0;
    int I1 = 0;
    int j = 0;

    Hot = T[An_tremn][min0];
    I1 = min0;
    j = 0;
    min1 = min0;
    while (I1 < An_tremjk0 - 2 && (min1 == min0 || j <= 3 && T[An_tremn][I1] < Hot + 3)) {
      I1 = I1 + 1;
      if (T[An_tremn][I1] > -32000) {
        j = j + 1;
        if (T[An_tremn][I1] < Hot || (I1 - min1 < 6 && T[An_tremn][I1] == Hot)) {
          min0 = I1;
          Hot = T[An_tremn][I1];
          j = 0;
        }
      }
    }
    return min0;
  }

  /**
   * Mirror of minm for peaks, without the equal-value rule.
   */
  private int maxm(int max0) {
    int Hpo = 0;
    int max1 = 0;
    int I1 = 0;
    int j = 0;

    Hpo = T[An_tremn][max0];
    I1 = max0;
    j = 0;
    max1 = max0;
    while (I1 < An_tremjk0 - 2 && (max1 == max0 || j <= 3 && T[An_tremn][I1] > Hpo - 3)) {
      I1 = I1 + 1;
      if (T[An_tremn][I1] > -32000) {
        j = j + 1;
        if (T[An_tremn][I1] > Hpo) {
          max0 = I1;
          Hpo = T[An_tremn][I1];
          j = 0;
        }
      }
    }
    return max0;
  }

  private void An_trem(int jn, int jk0, int n, int F0) {
    int[] jpol = new int[61];
    int[] jotr = new int[61];
    int[] h1 = new int[61];
    int[] h2 = new int[61];
    int jotr0 = 0;
    int ci0 = 0;
    int I1 = 0;
    int j = 0;
    int j2 = 0;
    int j3 = 0;
    int j5 = 0;
    boolean flag1 = false;

    // minm and maxm read the lead row and the end limit from these fields.
    An_tremn = n;
    An_tremjk0 = jk0;
    for (I1 = 0; I1 <= 60; I1++) {
      jpol[I1] = 0;
      jotr[I1] = 0;
      h1[I1] = 0;
      h2[I1] = 0;
    }
    trem_ = 0;
    flag1 = false;
    j = jn;
    flag1 = false;
    // Gaps shorter than 30 samples leave trem_ at 0.
    if (jk0 - jn < 30) {
      flag1 = true;
    }
    if (!flag1) {
      // Skips leading samples at -32000.
      while (T[n][j] == -32000 && j < jk0) {
        j = j + 1;
      }
      j5 = 0;
      flag1 = false;
      jotr0 = minm(j);
      jotr[0] = jotr0;
      flag1 = false;
      // Alternates trough and peak searches. h1 is each peak's rise from the previous trough and
      // h2 its fall to the next. The loop stops at 60 swings, when a search cannot move, or near
      // jk0.
      while (!flag1) {
        j5 = j5 + 1;
        jpol[j5] = maxm(jotr0);
        if (jpol[j5] == jotr0) {
          flag1 = true;
        }
        if (!flag1) {
          jotr[j5] = minm(jpol[j5]);
          if (jotr[j5] == jpol[j5]) {
            flag1 = true;
          }
          if (!flag1) {
            h1[j5] = T[n][jpol[j5]] - T[n][jotr[j5 - 1]];
            h2[j5] = T[n][jpol[j5]] - T[n][jotr[j5]];
            if (j5 == 60 || jotr[j5] > jk0 - 6) {
              flag1 = true;
            }
            jotr0 = jotr[j5];
          }
        }
      }
      flag1 = false;
      if (j5 < 3) {
        flag1 = true;
      }
      if (!flag1) {
        // Removes the largest single swing, so one big wave does not set the level.
        D = 0;
        j2 = 0;
        for (j = 1; j <= j5; j++) {
          if (h1[j] > D) {
            D = h1[j];
            j2 = j;
          }
          if (h2[j] > D) {
            D = h2[j];
            j2 = j;
          }
        }

        jpol[j2] = 0;
        h1[j2] = 0;
        h2[j2] = 0;
        j2 = 0;
        j3 = 0;

        // Long swings do not count. With F0 0, a side longer than 15 samples is halved and one of
        // 20 or more is zeroed (30 and 40 otherwise). Peaks with both sides at most 1, and at
        // least one under 1, are dropped.
        for (j = 1; j <= j5; j++) {
          if (F0 == 0) {
            if (jotr[j] - jpol[j] >= 20) {
              h2[j] = 0;
            } else {
              if (((jotr[j] - jpol[j])) > 15) {
                h2[j] = round(h2[j] / 2);
              }
            }
            if (jpol[j] - jotr[j - 1] >= 20) {
              h1[j] = 0;
            } else {
              if (jpol[j] - jotr[j - 1] > 15) {
                h1[j] = round(h1[j] / 2);
              }
            }
          } else {
            if (jotr[j] - jpol[j] >= 40) {
              h2[j] = 0;
            } else {
              if (jotr[j] - jpol[j] > 30) {
                h2[j] = round(h2[j] / 2);
              }
            }
            if (jpol[j] - jotr[j - 1] >= 40) {
              h1[j] = 0;
            } else {
              if (jpol[j] - jotr[j - 1] > 30) {
                h1[j] = round(h1[j] / 2);
              }
            }
          }
          if (
              h1[j] < 1 && h2[j] <= 1 ||
                  h1[j] <= 1 && h2[j] < 1
          ) {
            jpol[j] = 0;
          } else {
            j3 = j3 + 1;
            if (h1[j] > 1) {
              j2 = j2 + 1;
            }
            if (h2[j] > 1) {
              j2 = j2 + 1;
            }
          }
        }
        flag1 = false;
        if (j3 < 2) {
          flag1 = true;
        }
        if (!flag1) {
          flag1 = false;
          // Requires the kept peaks to be dense: (j3+1) per sample must reach 0.04, which means at
          // least 3 peaks in a 100-sample gap.
          if ((j3 + 1) / (double) (jk0 - jn) < .04) {
            flag1 = true;
          }
          if (!flag1) {
            j = 0;
            for (ci0 = 1; ci0 <= j5; ci0++) {
              if (jpol[ci0] > 0) {
                j = j + h1[ci0] + h2[ci0];
              }
            }
            // trem_ is the mean half-swing: the total of h1 and h2 over the kept peaks, divided by
            // 2*j3 as integers.
            trem_ = round(j / (2 * j3));
          }
        }
      }
    }
  }

    /**
     * выделение комплексов ЖЦ
     */
    private void Rasp_QRS(final int istl) {
        // Rasp_QRS smooths every lead of one column into T and Tf, finds and groups complexes
        // through Per_RS, then fills RRs and peismerers.
        int zn, i, j, ci, n, n0, n2, istr, istr2;
        int[][] na = new int[13][1201];
        int[][] ko = new int[13][1201];
        int I1;
        int Por_ = 0;
        int[] Npe = new int[13];
        int[] Porog = new int[13];
        int[] jpe = new int[13];
        int[][] Hpe = new int[13][1201];
        int[][] del = new int[6][3];
        int[][] Dpe = new int[13][1201];
        int i1, i2, j3, j4, D1, D2;
        double k;
        int A1, A2, A4, A5, A22, del0;
        float dbll;

        // Marks samples that were replaced as single-sample needles; sized for indices up to
        // 30000.
        int[] igolka = new int[30001];

        Fsin_istl = istl;

        //Формируем na_iwr/ko_iwr
        Patol = 0;
        // With pacing flagged and iwr on, no smoothing or complex search runs for this column.
        if (iwr > 0 && Peismek)
            return;
        // Spike search per lead: a jump of more than Porog in and back out within one or two
        // samples, with edges spanning at most 5 samples. Whenever the count reaches 40*ktime, the
        // threshold rises to the larger of 1.3 times the mean jump and 1.3 times the old
        // threshold. While the final count is still that high, the lead is searched again from
        // scratch.
        if (iwr > 0) {
            for (j = 1; j <= 1200; j++) {
                na_iwr[istl][j] = 0;
                ko_iwr[istl][j] = 0;
            }
            for (istr = 1; istr <= Strok; istr++) {
                n = NOtv[(istl - 1) * Strok + istr];
                if (n < 1 || n > 12)
                    return;

                Porog[n] = Porog_iwr;
                // Cross-lead acceptance sum: round(0.6*Strok) times the base threshold, which is
                // 7*8 = 56 for 12 leads.
                Por_ = round(Strok * 0.6) * Porog_iwr;
                Npe[n] = 500;
                while (Npe[n] >= ktime * 40) { // пока пиков слишком много, повторяем поиск с увеличенным порогом
                    Npe[n] = 0;
                    jpe[n] = 0;
                    for (j = 1; j <= 1200; j++) {
                        na[n][j] = 0;
                        ko[n][j] = 0;
                        Hpe[n][j] = 0;
                        Dpe[n][j] = 0;
                    }
                    for (I1 = 3; I1 < Tm0 - 2; I1++) {
                        A1 = Ti[n][I1] - Ti[n][I1 - 1];
                        A2 = Ti[n][I1] - Ti[n][I1 + 1];
                        A22 = Ti[n][I1 + 1] - Ti[n][I1 + 2];
                        if ((A1 > Porog[n] && (A2 > Porog[n] || A22 > Porog[n])) ||
                                (A1 < -Porog[n] && (A2 < -Porog[n] || A22 < -Porog[n]))) {
                            if (A1 > 0)
                                zn = 1;
                            else
                                zn = -1;
                            D1 = Math.abs(A1);
                            if (Math.abs(A2) > D1)
                                D1 = Math.abs(A2);
                            if (Math.abs(A22) > D1)
                                D1 = Math.abs(A22);
                            // The edge slope limit is a tenth of the largest step, at least 3. i1
                            // and i2 walk outward while the signal still moves that steeply toward
                            // the spike.
                            D1 = round(D1 / 10);
                            if (D1 < 3)
                                D1 = 3;
                            i1 = I1 - 1;
                            i2 = I1 + 1;
                            while (i1 > 2 && ((Ti[n][i1] - Ti[n][i1 - 1]) * zn > D1 || (Ti[n][i1] - Ti[n][i1 - 2]) * zn > D1 * 2))
                                i1--;
                            while (i2 < Tm0 - 2 && ((Ti[n][i2] - Ti[n][i2 + 1]) * zn > D1 || (Ti[n][i2] - Ti[n][i2 + 2]) * zn > D1 * 2))
                                i2++;
                            if (i2 - i1 <= 5) { //иначе забраковываем
                                //запоминаем новый пик со своим началом и концом
                                Npe[n]++;
                                na[n][Npe[n]] = i1;
                                ko[n][Npe[n]] = i2;
                                // The height is half the absolute second difference across the
                                // spike edges.
                                Hpe[n][Npe[n]] = round(Math.abs(Ti[n][I1] * 2 - Ti[n][i1] - Ti[n][i2]) * 0.5);
                                Dpe[n][Npe[n]] = Math.abs(A1);
                                // Spikes fewer than 3 samples apart merge into the earlier slot.
                                // The later spike's bounds are kept unless the earlier spike is
                                // more than 1.3 times higher.
                                if (Npe[n] > 1 && na[n][Npe[n]] - ko[n][Npe[n] - 1] < 3) {
                                    //соседние пики слишком близко - объединяем
                                    if (Hpe[n][Npe[n] - 1] < Hpe[n][Npe[n]] * 1.3) {//берем пик с большей высотой
                                        na[n][Npe[n] - 1] = na[n][Npe[n]];
                                        ko[n][Npe[n] - 1] = ko[n][Npe[n]];
                                        Hpe[n][Npe[n] - 1] = Hpe[n][Npe[n]];
                                    }
                                    Npe[n]--;
                                }
                                if (Npe[n] >= ktime * 40) {
                                    int We = 0;
                                    for (j = 1; j <= Npe[n]; j++)
                                        We += Dpe[n][j];
                                    D1 = round((We * 1.3) / Npe[n]);
                                    if (D1 > Porog[n] * 1.3)
                                        Porog[n] = D1;
                                    else
                                        Porog[n] = round(Porog[n] * 1.3);
                                    I1 = Tm0;
                                }
                            }
                            I1 = i2 - 1;
                        }
                    }
                }
            }
            // Merges per-lead spikes across leads in time order. The earliest pending start j3
            // opens a group, and the heights of spikes starting within j3..j3+3 are summed. A sum
            // over Por_ records a column spike from j3 to the latest matching end; otherwise only
            // that lead's spike is passed over.
            Npe_[istl] = 0;
            j4 = 1;
            while (j4 > 0 && Npe_[istl] < 1200) {
                j4 = 0;
                j3 = Tm0;
                n0 = 0;
                for (istr = 1; istr <= Strok; istr++) {
                    n = NOtv[(istl - 1) * Strok + istr];
                    if (jpe[n] < Npe[n] && na[n][jpe[n] + 1] < j3) {
                        n0 = n;
                        j3 = na[n][jpe[n] + 1];
                    }
                }
                if (n0 == 0) {
                    j4 = 0;
                    continue;
                }
                int We = 0;
                for (istr = 1; istr <= Strok; istr++) {
                    n = NOtv[(istl - 1) * Strok + istr];
                    if (jpe[n] < Npe[n] && na[n][jpe[n] + 1] >= j3 && na[n][jpe[n] + 1] <= j3 + 3) {
                        We += Hpe[n][jpe[n] + 1];
                    }
                }
                if (We > Por_) {
                    Npe_[istl]++;
                    na_iwr[istl][Npe_[istl]] = j3;
                    ko_iwr[istl][Npe_[istl]] = 0;
                    for (istr = 1; istr <= Strok; istr++) {
                        n = NOtv[(istl - 1) * Strok + istr];
                        while (jpe[n] < Npe[n] && na[n][jpe[n] + 1] <= j3 + 3) {
                            jpe[n]++;
                            if (na[n][jpe[n]] >= j3 && na[n][jpe[n]] <= j3 + 3 && ko[n][jpe[n]] > ko_iwr[istl][Npe_[istl]])
                                ko_iwr[istl][Npe_[istl]] = ko[n][jpe[n]];
                        }
                    }
                } else {
                    jpe[n0]++;
                }
                for (istr = 1; istr <= Strok; istr++) {
                    n = NOtv[(istl - 1) * Strok + istr];
                    if (jpe[n] < Npe[n])
                        j4 = 1;
                }
            }
        }
        //конец формирования na_iwr/ko_iwr

        boolean nDisabled = false;
        // Per-lead smoothing into T. Once a position maps outside 1..12, every later lead is
        // skipped as well.
        for (istr = 1; istr <= Strok; istr++) {
            n = NOtv[(istl - 1) * Strok + istr];
            if (n < 1 || n > 12)
                nDisabled = true;

            if (!nDisabled) {
                Asin[n] = 0;
                for (j = 1; j <= 1200; j++) {
                    Trem_vc[n][j] = 0;
                    dl_trem[n][j] = 0;
                    Pomeha[n][j] = 0;
                }
                for (i = 0; i < igolka.length; i++)
                    igolka[i] = 0;
                // With iwr on, T copies Ti, and each column spike is bridged by a straight line
                // between its start and end samples.
                if (iwr > 0) {
                    for (i = 1; i <= Tm0; i++) {
                        T[n][i] = Ti[n][i];
                    }
                    if (Npe_[istl] > 0) {
                        jp = 1;
                        while (jp <= Npe_[istl]) {
                            i1 = na_iwr[istl][jp];
                            i2 = ko_iwr[istl][jp];
                            k = (double) (Ti[n][i2] - Ti[n][i1]) / (i2 - i1);
                            for (i = i1 + 1; i <= i2 - 1; i++) { //Интерполяция между i1 и i2
                                T[n][i] = Ti[n][i1] + round(k * (i - i1));
                            }
                            jp++;
                        }
                    }
                } else {
                    // Otherwise MT is a 5-point moving average of Ti. A one-sample needle gets the
                    // mean of its four neighbours instead: steps over 10 both ways, neither under
                    // 70% of the other, with small outer steps.
                    for (i = 3; i <= Tm0 - 2; i++)
                        MT[i] = round((Ti[n][i - 2] + Ti[n][i - 1] + Ti[n][i] + Ti[n][i + 1] + Ti[n][i + 2]) * 0.2);
                    for (I1 = 3; I1 <= Tm0 - 2; I1++) {
                        A1 = Ti[n][I1] - Ti[n][I1 - 1];
                        A2 = Ti[n][I1] - Ti[n][I1 + 1];
                        if ((A1 > 10 && A2 > 10) || (A1 < -10 && A2 < -10)) {
                            D1 = Math.abs(A1);
                            D2 = Math.abs(A2);
                            if (A1 > 0)//находим знак R или нижней бубунчики
                                zn = 1;
                            else
                                zn = -1;
                            if (D1 <= 0.7 * D2 || D2 <= 0.7 * D1)
                                continue;
                            A4 = Ti[n][I1 - 1] - Ti[n][I1 - 2];
                            A5 = Ti[n][I1 + 1] - Ti[n][I1 + 2];
                            if (A4 * zn >= 0.25 * A1 * zn || A4 * zn <= -0.4 * A1 * zn)
                                continue;
                            if (A5 * zn >= 0.25 * A2 * zn || A5 * zn <= -0.4 * A2 * zn)
                                continue;
                            if (iwr == 0) {
                                dbll = (Ti[n][I1 - 2] + Ti[n][I1 - 1] + Ti[n][I1 + 1] + Ti[n][I1 + 2]) / 4;
                                MT[I1] = round(dbll);
                            }
                            igolka[I1] = 1;
                        }
                    }

                    // The two samples at each end copy the nearest averaged value.
                    MT[1] = MT[3];
                    MT[2] = MT[3];
                    MT[Tm0 - 1] = MT[Tm0 - 2];
                    MT[Tm0] = MT[Tm0 - 2];

                    for (I1 = 1; I1 <= Tm0 - 1; I1++)
                        T[n][I1] = MT[I1];
                }
                // s_sin adds the smallest of six differences at each sample that is an extreme
                // relative to ±2 samples and repeats with the same sign at ±4, so a ripple
                // repeating every four samples builds it up.
                s_sin[n] = 0;
                I1 = 7;
                while (I1 < Tm0 - 7) {
                    I1++;
                    A1 = T[n][I1] - T[n][I1 - 2];
                    A2 = T[n][I1] - T[n][I1 + 2];
                    if (A1 * A2 <= 0)
                        continue;
                    if (A1 > 0 && A2 > 0)
                        if (A1 < A2)
                            del0 = A1;
                        else
                            del0 = A2;
                    else if (A1 < A2)
                        del0 = A2;
                    else
                        del0 = A1;
                    A1 = T[n][I1 - 4] - T[n][I1 - 6];
                    A2 = T[n][I1 - 4] - T[n][I1 - 2];
                    if (del0 > 0) {
                        if (A1 <= 0 || A2 <= 0)
                            continue;
                        if (A1 < del0)
                            del0 = A1;
                        if (A2 < del0)
                            del0 = A2;
                    } else if (A1 >= 0 || A2 >= 0)
                        continue;
                    else {
                        if (A1 > del0)
                            del0 = A1;
                        if (A2 > del0)
                            del0 = A2;
                    }
                    A1 = T[n][I1 + 4] - T[n][I1 + 2];
                    A2 = T[n][I1 + 4] - T[n][I1 + 6];
                    if (del0 > 0) {
                        if (A1 <= 0 || A2 <= 0)
                            continue;
                        if (A1 < del0)
                            del0 = A1;
                        if (A2 < del0)
                            del0 = A2;
                    } else if (A1 >= 0 || A2 >= 0)
                        continue;
                    else {
                        if (A1 > del0)
                            del0 = A1;
                        if (A2 > del0)
                            del0 = A2;
                    }
                    s_sin[n] = s_sin[n] + Math.abs(del0);
                }
                // Above 1000*ktime, a 4-point average smooths the lead once more.
                if (s_sin[n] > 1000 * ktime) {
                    for (I1 = 3; I1 <= Tm0 - 2; I1++)
                        MT[I1] = round((T[n][I1 - 2] + T[n][I1 - 1] + T[n][I1] + T[n][I1 + 1]) * 0.25);

                    MT[1] = MT[3];
                    MT[2] = MT[3];
                    MT[Tm0 - 1] = MT[Tm0 - 2];
                    MT[Tm0] = MT[Tm0 - 2];

                    for (I1 = 1; I1 <= Tm0 - 1; I1++)
                        T[n][I1] = MT[I1];
                }
                //здесь завершается сглаживание отведения
            }

            // Tf starts as the smoothed T. At 250 Hz this is the output, since filterData runs no
            // later pass at that rate.
            for (I1 = 0; I1 <= Tm0 - 1; I1++)
                Tf[n][I1] = T[n][I1];
        }

        //получение QN[n][ci], R[n][ci] и ST[n][ci] для всех отведений
        if (!nDisabled) {
            // Finds complexes on T and groups them into cycles. Afterwards, a lead lacking QN, R
            // or ST in a cycle borrows QN and ST from the highest-ranked lead that has all three.
            Per_RS(0, istl);

            for (istr = 1; istr <= Strok; istr++) {
                n = NOtv[(istl - 1) * Strok + istr];
                for (ci = 1; ci <= Cikl[istl]; ci++) {
                    if ((QN[n][ci] == 0 || R[n][ci] == 0 || ST[n][ci] == 0)) {
                        QN[n][ci] = 0;
                        ST[n][ci] = 0;
                        istr2 = 1;
                        while (istr2 <= Strok && QN[n][ci] == 0) {
                            n2 = ms_[istl][istr2];
                            if (R[n2][ci] > 0 && QN[n2][ci] > 0 && ST[n2][ci] > 0) {
                                QN[n][ci] = QN[n2][ci];
                                ST[n][ci] = ST[n2][ci];
                            }
                            istr2++;
                        }
                    }
                }
            }
        }

        //опорное - первое попавшееся
        int nn = ms_[istl][1];

        //запись в массив RRs
        RRs = new int[Cikl[istl]];
        // RRs[0] is the first cycle's position and later entries are the gaps between cycle
        // references, scaled by 1000/250 (4 per sample): references 200 and 450 give 800 and 1000.
        // A gap next to a zero reference stays 0.
        for (ci = 1; ci <= Cikl[istl]; ci++) {
            if (ci == 1)
                RRs[ci - 1] = R_[ci] * 1000 / 250;
            else {
                if (R_[ci] > 0 && R_[ci - 1] > 0) {
                    RRs[ci - 1] = (R_[ci] - R_[ci - 1]) * 1000 / 250;
                }
            }
        }

        //запись пейсмейкерных спайков в массив peismerers
        peismerers = new int[Npe_[istl]];
        // Spike starts use the same 1000/250 scale.
        for (i = 1; i <= Npe_[istl]; i++) {
            peismerers[i - 1] = na_iwr[istl][i] * 1000 / 250;
        }

    }

    /**
     * предиктивный фильтр для 500
     */
    private void Fsin500_Predv(int n) {
        // Fsin500_Predv works on one lead's Ti5 and writes the result to Tf; filterData then folds
        // Tf pairs back into Ti.
        int i, j, j2, max1, max2;
        int i1;
        int D, del1;
        int jmax1 = 0;
        int jmax2 = 0;
        int[] del_1 = new int[6];
        int del0;

        // MT is a 10-sample moving average (i-4..i+5) of the 500 Hz lead, so a component repeating
        // every 10 samples averages out of it.
        for (i = 5; i <= Tm0i - 5; i++) {
            D = 0;
            for (j = i - 4; j <= i + 5; j++)
                D += Ti5[n][j];
            MT[i] = round(D * 0.1);
        }
        for (i = 1; i <= 4; i++)
            MT[i] = MT[5];
        for (i = Tm0i - 4; i <= Tm0i; i++)
            MT[i] = MT[Tm0i - 5];

        // For each sample, five residuals Ti5-MT spaced 10 apart, starting 30, 20 or 10 samples
        // back where possible, are reduced by dropping the two farthest from their mean and
        // averaging three. The result is subtracted, removing the part that repeats every 10
        // samples at this phase.
        for (i = 5; i < Tm0i - 5; i++) {
            if (i > 30)
                i1 = i - 30;
            else if (i > 20)
                i1 = i - 20;
            else if (i > 10)
                i1 = i - 10;
            else
                i1 = i;
            j2 = 1;
            while (j2 <= 5 && i1 < Tm0i) {
                del_1[j2] = Ti5[n][i1] - MT[i1];
                j2++;
                i1 += 10;
            }
            del1 = 0;
            for (j2 = 1; j2 <= 5; j2++)
                del1 += del_1[j2];
            del1 = round(del1 / 5);
            max2 = max1 = 0;
            for (j2 = 1; j2 <= 5; j2++) {
                D = Math.abs(del_1[j2] - del1);
                if (D >= max1) {
                    max2 = max1;
                    jmax2 = jmax1;
                    max1 = D;
                    jmax1 = j2;
                } else if (D >= max2) {
                    max2 = D;
                    jmax2 = j2;
                }
            }
            del1 = 0;
            for (j2 = 1; j2 <= 5; j2++) {
                if (j2 != jmax1 && j2 != jmax2)
                    del1 += del_1[j2];
            }
            del0 = round(del1 / 3);
            Tf[n][i] = Ti5[n][i] - del0;
        }
        // The ends take the correction of the sample one period (10) inward.
        for (i = 1; i <= 4; i++)
            Tf[n][i] = Ti5[n][i] - (Ti5[n][i + 10] - Tf[n][i + 10]);
        for (i = Tm0i - 5; i <= Tm0i; i++)
            Tf[n][i] = Ti5[n][i] - (Ti5[n][i - 10] - Tf[n][i - 10]);
    }

/*
 * Per-lead filtering pass: measures interference and drift around each cycle,
 * corrects the signal, then estimates the tremor level and smooths the lead.
 */
private void Fsin_250(int istl) {
    // Fsin_250 corrects a 250 Hz column's leads cycle by cycle, then estimates tremor and smooths
    // to match.
    Fsin_istl = istl;
    Patol = 0;
    int [][] del = new int [6][3];
    int [] trem = new int [13];
    int [] igolka = new int [30001];
    int j, j1, j2, j3, jik, n, istr, ci, I1;
    int pomeh_l, pomeh_, gr0, gr1, gr2, i1, i2, Tip_f, D1, D2;
    int jk, del0,del1, min_, max_, zn, A1,A2, ik;
    double A3;

    // With iwr on and no pacing flag, Fsin_iwr replaces the whole pass.
    if (iwr > 0 && !Peismek) {
        Fsin_iwr();
        return;
    }

    if (Patol > 0) {
        if (iwr == 0) {
            if (ecgType == 3) {
                ik = Strok;
            }
            else {
                ik = 12;
            }
            Wibros(ik);
        }
        return;
    }

    // Per complex: del[p][1] averages Ti-T at phase p over four 5-sample periods before the start,
    // and del[p][2] over four periods after the end. pomeh_ sums the deviations from those
    // averages as an interference score.
    for (istr = 1; istr <= Strok; istr++) {
        n = NOtv[(istl-1)*Strok+istr];
        for (ci = 1; ci <= Cikl[istl]; ci++) {
            if (QN[n][ci] > 0 && ST[n][ci] > 0) {
                pomeh_ = 0;
                pomeh_l = 0;
                if (QN[n][ci] > 25) {
                    for (j = 1; j <= 5; j++) {
                        del1 = 0;
                        for (j2 = 1; j2 <= 4; j2++) {
                            I1 = QN[n][ci]-5-j2*5+j;
                            del0 = Ti[n][I1] - T[n][I1];
                            del1 = del1 + del0;
                        }
                        del[j][1] = round(((double)del1)*0.25);
                    }
                    for (j = 1; j <= 5; j++) {
                        for (j2 = 2; j2 <= 4; j2++) {
                            I1 = QN[n][ci] - 5 - j2*5+j;
                            if (ci == 1 || I1 > ST[n][ci-1]) {
                                del0 = Ti[n][I1] - T[n][I1] - del[j][1];
                                pomeh_ = pomeh_ + Math.abs(del0);
                            }
                        }
                     }
                    pomeh_l=pomeh_;
                }
                j1 = QN[n][ci]-5-5;
                j3 = ST[n][ci]+5;
                // The after-window start is aligned so that j3-j1 is a multiple of 5, keeping the
                // phases consistent on both sides.
                I1 = (j3 - j1) % 5;
                if (I1 > 0)
                    j3 = j3+5-I1;
                if (j3 < Tm0-25) {
                    for (j2 = 1; j2 <= 5; j2++) {
                        del1 = 0;
                        for (j = 1; j <= 4; j++) {
                            I1 = j3+j*5+j2;
                            del0 = Ti[n][I1] - T[n][I1];
                            del1 = del1 + del0;
                        }
                        del[j2][2] = round(del1/4);
                    }
                    for (j2 = 1; j2 <= 5; j2++) {
                        for (j = 2; j <= 4; j++) {
                            I1 = j3+j*5+j2;
                            if ( (ci == Cikl[istl])|(I1 < QN[n][ci+1]) ) {
                                    del0 = Ti[n][I1] - T[n][I1];
                                    pomeh_ = pomeh_ + Math.abs(del[j2][2]-del0);
                            }
                        }
                    }
                }
                else {
                    // Without room after the complex, the before estimate is reused and the score
                    // doubled; the same happens in the other direction near the start.
                    for (j = 1; j <= 5; j++)
                        del[j][2] = del[j][1];
                    pomeh_ = pomeh_ * 2;
                }
                if (QN[n][ci] <= 25) {
                    for (j = 1; j <= 5; j++)
                        del[j][1] = del[j][2];
                    pomeh_ = pomeh_ * 2;
                }
                for (j = 1; j <= 5; j++) {
                    if (del[j][1] > Asin[n])
                        Asin[n] = del[j][1];
                    if (del[j][2] > Asin[n])
                        Asin[n] = del[j][2];
                }
                Tip_f = 0;
                min_ = 0;
                max_ = 0;
                for (j = 1; j <= 5; j++) {
                    for (j2 = 1; j2 <= 2; j2++) {
                        if (del[j][j2] < min_)
                            min_ = del[j][j2];
                        if (del[j][j2] > max_)
                            max_ = del[j][j2];
                    }
                }
                // Tip_f grades the spread D of the estimates and the score. 1 narrows the window
                // by 5 at each end, and 2 skips the correction inside the complex.
                D = max_-min_;
                if (D > 30)
                    Tip_f = 1;
                if (pomeh_ > 90 || pomeh_l > 24 || D > 100 || (pomeh_ > 60 && D > 60))
                    Tip_f=2;
                // For 250 Hz input with moderate interference, Tf inside the complex becomes Ti
                // minus a blend of the two estimates, which keeps its sharp edges. With a larger
                // spread, the bounds gr1 and gr2 first move inward past flat segments.
                if (initial_frequency == 250 && pomeh_ <= 140 && pomeh_l <= 120 && D <= 70
                    && (D <= 24 || pomeh_ <= 50 || pomeh_l <= 24) ) {
                    gr1 = QN[n][ci];
                    gr2 = ST[n][ci];
                    gr0 = gr1+round((gr2-gr1)*0.45);
                    if (D > 15 || pomeh_ > 70 || pomeh_l>40) {
                        I1 = gr1+1;
                        D1 = T[n][I1]-T[n][gr1];
                        if (D1 > 0)
                            zn = 1;
                        else
                            zn = -1;
                        i1=gr1;
                        while ((I1 < gr0) && (Math.abs(D1) < 10 || Math.abs(D1) < 0.3*pomeh_l)
                               && (Math.abs(D1) < D*0.4 || Math.abs(D1) < 0.3*pomeh_l) ) {
                            I1 = I1+1;
                            D2 = T[n][I1]-T[n][I1-1];
                            if (D2*zn < 0 && (Math.abs(D1) < 5 || Math.abs(D1) < 0.2*pomeh_l)) {
                                i1 = I1-1;
                                if (D2 > 0)
                                    zn = 1;
                                else
                                    zn = -1;
                            }
                            D1 = T[n][I1]-T[n][i1];
                        }
                        gr1 = i1;
                        i1=gr2;
                        I1=gr2-1;
                        D1 = T[n][I1]-T[n][i1];
                        gr0 = gr2-round((float)((gr2-gr1)*0.45));
                        if (D1 > 0)
                            zn = 1;
                        else
                            zn = -1;
                        while ((I1 > gr0) && (Math.abs(D1) < 10 || Math.abs(D1) < 0.3*pomeh_l)
                               && (Math.abs(D1) < D*0.4 || Math.abs(D1) < 0.3*pomeh_l) ) {
                            I1 = I1-1;
                            D2 = T[n][I1]-T[n][I1+1];
                            if (D2*zn < 0 && (Math.abs(D1) < 5 || Math.abs(D1) < 0.2*pomeh_l)) {
                                i1 = I1+1;
                                if (D2 > 0)
                                    zn = 1;
                                else
                                    zn = -1;
                            }
                            D1 = T[n][I1]-T[n][i1];
                        }
                        gr2 = i1;
                    }
                    I1 = gr1;if (I1 < 1) I1 = 1;
                    while (I1 <= gr2) {
                        if (igolka[I1] == 0) {
                            j = (I1-j1) % 5;
                            if (j == 0) j = 5;
                            del1 = round(del[j][1]*(I1-j1)/(j3-j1) + del[j][2]*(j3-I1)/(j3-j1));
                            Tf[n][I1] = Ti[n][I1] - del1;
                        }
                        I1++;
                    }
                }
                if (Tip_f == 1) {
                    gr1 = QN[n][ci]+5;
                    gr2 = ST[n][ci]-5;
                    QN[n][ci] = QN[n][ci]+5;
                    ST[n][ci] = ST[n][ci]-5;
                }
                else {
                    gr1 = QN[n][ci];
                    gr2 = ST[n][ci];
                }
                if (Tip_f != 2) {
                    I1 = gr1-1;if (I1 < 1) I1 = 1;
                    while (I1 <= gr2+1) {
                        j = (I1-j1) % 5;
                        if (j == 0) j = 5;
                        // T inside the window gets the same correction, so later steps see the
                        // corrected complex.
                        del1 = round(del[j][1]*(I1-j1)/(j3-j1) + del[j][2]*(j3-I1)/(j3-j1));
                        T[n][I1] = Ti[n][I1] - del1;
                        I1++;
                    }
                    // Scans up to 40 samples before and 70 after (not into the next complex) for
                    // steps over 25 between flat neighbours, and keeps the largest as Pomeha.
                    I1 = gr1-40;if (I1 < 3) I1 = 3;
                    i1 = gr2+70;
                    if (ci < Cikl[istl] && i1 > gr1-20)
                        i1 = gr1-20;
                    if (i1 > Tm0-3) i1 = Tm0-3;
                    while (I1 < i1) {
                        del1 = T[n][I1+1]-T[n][I1];
                        pomeh_ = Math.abs(del1);
                        if (pomeh_ > 25) {
                            if (del1 > 0) zn = 1; else zn = -1;
                            A1=T[n][I1]-T[n][I1-1];
                            A2=T[n][I1+2]-T[n][I1+1];
                            if (Math.abs(A1) < pomeh_*0.05 && Math.abs(A2) < pomeh_*0.05) {
                                A1=T[n][I1]-T[n][I1-2];
                                A2=T[n][I1+3]-T[n][I1+1];
                                if (Math.abs(A1) < pomeh_*0.05 && Math.abs(A2) < pomeh_*0.05) {
                                    if (pomeh_ > Pomeha[n][ci]) {
                                        Pomeha[n][ci] = pomeh_;
                                    }
                                }
                            }
                        }
                        I1++;
                    }
                }
            }
        }
        //трендоанализ
        jik = 0;
        // Measures tremor in each gap, from 50 samples after the previous end to 20 before the
        // next start.
        for (ci = 2; ci <= Cikl[istl]; ci++) {
            if ( R[n][ci] > 0 && QN[n][ci] > 0 && R[n][ci-1] > 0 && ST[n][ci-1] > 0) {
                i1 = ST[n][ci-1]+50;
                i2 = QN[n][ci]-20;
                dl_trem[n][ci] = i2 - i1;
                if (dl_trem[n][ci] >= 30)
                    jik = jik+1;
                An_trem(i1, i2, n, 0);
                Trem_vc[n][ci] = trem_;
            }
        }
        // When most gaps are at least 30 samples long, only those count. The lead's tremor is
        // their mean when more than 2*ktime gaps qualify.
        if (jik > Cikl[istl] * 0.5)
            D = 30;
        else D = 20;
        jik = 0;
        jk=0;
        for (ci = 2; ci <= Cikl[istl]; ci++) {
            if (dl_trem[n][ci] >= D) {
                jik = jik+1;
                jk=jk+Trem_vc[n][ci];
            }
        }
        if (jik > 2.0 * ktime)
            trem[n] = round(jk/jik);
        else
            trem[n] = 0;
        // Now filter
        if (trem[n] != 0) {
            for (I1 = 1; I1 <= Tm0; I1++)
                MT[I1] = T[n][I1];
            // Smooths with weights 1, A3, 1; heavier tremor lowers A3 and smooths harder.
            // Neighbours of 0 around a sample of 100 give 550/7.5 = 73 at a level under 4, and
            // 140/3.4 = 41 at 12 or more.
            if (trem[n] < 4)
                A3 = 5.5;
            else if (trem[n] < 6)
                A3 = 1.8;
            else if (trem[n] < 12)
                A3 = 1.6;
            else
                A3 = 1.4;
            for (I1 = 2;I1 <= Tm0-1; I1++) {
                T[n][I1] = round((MT[I1-1] + A3*MT[I1] + MT[I1+1])/(2+A3));
            }
        }
    }//конец трендоанализа

}

	/**
	 * Rebuilds Tf at 500 Hz for each lead of a column, using the complex bounds that Per_RS found
	 * at 250 Hz, doubled to 500 Hz positions.
	 */
	private void Fsin_500(int istl) {
		int[][] del = new int[10+1][2+1];
		int del0 = 0, del1 = 0, D1 = 0, D2 = 0, zn = 0, pomeh_ = 0, pomeh_l = 0, min_ = 0, max_ = 0,
		istr = 0, n = 0, ci = 0, I1 = 0, i1 = 0,
		i2 = 0, i5 = 0, D = 0, j1 = 0, j2 = 0, j3 = 0, J = 0, gr1 = 0, gr2 = 0, gr0 = 0;

		Fsin_istl = istl;
		boolean nDisabled = false;
		int j_per = 0;
		int Qn_p[] = new int[1200 + 1], ST_p[] = new int[1200 + 1];
		int jmax1 = 0, jmax2 = 0, max1 = 0, max2 = 0, j20 = 0, j0 = 0;
		int[][] del_ = new int[5+1][10+1];
		int[] del_1 = new int[10+1];
		// Scratch copy of one lead, sized to hold indices up to Tm0i.
		int[] Mti = new int[Tm0i+1];

		double k = 0;
		for (istr = 1; istr <= Strok; istr++) {
			n = NOtv[(istl - 1) * Strok + istr];
			if (n < 1 || n > 12) nDisabled = true;
			if (nDisabled) continue;
			// When spikes exist, a copy bridged across each spike (positions doubled) feeds the
			// 10-sample moving average, so spikes do not leak into MT.
			if (iwr > 0 && Npe_[istl] > 0) {
				for (int i = 1; i <= Tm0i; i++)
					Mti[i] = Ti5[n][i];

				for (jp = 1; jp <= Npe_[istl]; jp++) {
					i1 = na_iwr[istl][jp] * 2;
					i2 = ko_iwr[istl][jp] * 2;
					k = (double) (Ti5[n][i2] - Ti5[n][i1]) / (i2 - i1);
					for (int i = i1 + 1; i <= i2 - 1; i++)
						Mti[i] = Ti5[n][i1] + round((k * (i - i1)));
				}
				for (int i = 5; i <= (Tm0i - 5); i++) {
					D = 0;
					for (int j = i - 4; j <= i + 5; j++)
						D = D + Mti[j];
					MT[i] = round((double) D * 0.100000);
				}
			} else {
				for (int i = 5; i <= (Tm0i - 5); i++) {
					D = 0;
					for (int j = i - 4; j <= i + 5; j++)
						D = D + Ti5[n][j];
					MT[i] = round(D * 0.1);
				}
			}

			i5 = 10;
			i2 = 2;
			for (int i = 1; i <= 4; i++)
				MT[i] = MT[5];
			for (int i = Tm0i - 4; i <= Tm0i; i++)
				MT[i] = MT[Tm0i - 5];

			// With a high ripple score, MT gets a further 9-sample average.
			if (s_sin[n] > (1000.0 * ktime)) {
				for (int i = 1; i <= Tm0i; i++)
					Tf[n][i] = MT[i];
				for (int i = 5; i <= Tm0i - 5; i++) {
					D = 0;
					for (int j = i - 4; j <= i + 4; j++)
						D = D + Tf[n][j];
					MT[i] = round(D / 9);
				}
				for (int i = 1; i <= 4; i++)
					MT[i] = MT[5];
				for (int i = Tm0i - 4; i <= Tm0i; i++)
					MT[i] = MT[Tm0i - 5];

			}

			// With iwr on, this is the same rolling 5-row estimate as Fsin_iwr but with 10 phases.
			// It skips spike windows and complex windows widened by 5 samples, and the collector
			// is refreshed when the writer comes within 25.
			if (iwr > 0) {
				if (Patol > 0) {
					Cikl[istl] = 1;
					QN[n][1] = Tm0i;
				}
				ci = 1;
				jp = 1;
				j1 = 2;
				I1 = 3;
				for (j2 = 1; j2 <= 5; j2++) {
					if (!(I1 < Tm0i))
						break;
					J = 1;
					for (; J <= i5; I1++, J++) {
						if (!(I1 < Tm0i))
							break;
						if (jp <= Npe_[istl]) {
							if (I1 >= na_iwr[istl][jp] * 2 - 5) {
								for (; I1 <= ko_iwr[istl][jp] * 2 + 5; I1 += i5) {
									if (I1 >= Tm0i - i5)
										break;
								}
								jp++;
							}
						}
						if (I1 >= QN[n][ci] * 2 - 5 & ST[n][ci] > 0) {
							while (I1 <= ST[n][ci] * 2 + 5) {
								if (I1 >= Tm0i - i5)
									break;
								I1 += i5;
							}
							ci++;
						}
						del_[j2][J] = Ti5[n][I1] - MT[I1];
					}
				}
				j2 = 1;
				i1 = 3;
				j1 = 1;
				while (i1 < Tm0i - 2) {
					int perer;
					if (i1 > I1 - 25) {
						for (J = 1; J <= i5; J++) {
							if (jp <= Npe_[istl]) {
								if (I1 >= na_iwr[istl][jp] * 2 - 5) {
									for (; I1 <= ko_iwr[istl][jp] * 2 + 5; I1 = I1 + i5) {
										if (I1 >= Tm0i - i5)
											break;
									}
									jp++;
								}
							}
							if (I1 >= QN[n][ci] * 2 - 5 & ST[n][ci] > 0) {
								while (I1 <= ST[n][ci] * 2 + 5) {
									if (I1 >= Tm0i - i5)
										break;
									I1 = I1 + i5;
								}
								ci++;
							}
							if (I1 < Tm0i - 2)
								del_[j2][J] = Ti5[n][I1] - MT[I1];
							I1++;
						}
						j2++;
						if (j2 > 5)
							j2 = 1;
						perer = 1;
					} else
						perer = 0;
					if (i1 == 3 || perer == 1) {
						for (int j = 1; j <= i5; j++) {
							del1 = 0;
							for (j20 = 1; j20 <= 5; j20++)
								del1 = del1 + del_[j20][j];
							del_1[j] = round(del1 / 5);
							max1 = 0;
							max2 = 0;
							for (j20 = 1; j20 <= 5; j20++) {
								D = Math.abs(del_[j20][j] - del_1[j]);
								if (D >= max1) {
									max2 = max1;
									jmax2 = jmax1;
									max1 = D;
									jmax1 = j20;
								} else {
									if (D >= max2) {
										max2 = D;
										jmax2 = j20;
									}
								}
							}
							del1 = 0;
							for (j20 = 1; j20 <= 5; j20++) {
								if (j20 != jmax1 & j20 != jmax2)
									del1 = del1 + del_[j20][j];
							}
							del_1[j] = round(del1 / 3);
						}
					}
					Tf[n][i1] = Ti5[n][i1] - del_1[j1];
					i1++;
					j1++;
					if (j1 > i5)
						j1 = 1;
				}
				// The first two and last three samples take the smoothed value directly.
				for (int i = 1; i <= 2; i++)
					Tf[n][i] = MT[i];
				for (int i = Tm0i - 2; i <= Tm0i; i++)
					Tf[n][i] = MT[i];
			} else {
				// With iwr off, Tf starts as the smoothed MT everywhere; each complex then gets
				// its unsmoothed detail back.
				for (int i = 1; i <= Tm0i; i++)
					Tf[n][i] = MT[i];
				// CYCLIC FILTRATION
				for (ci = 1; ci <= Cikl[istl]; ci++) {
					// QN and ST are saved here and restored after the loop, so snapping them to
					// the consensus does not change what Per_RS produced.
					Qn_p[ci] = QN[n][ci];
					ST_p[ci] = ST[n][ci];
					if (QN[n][ci] <= 0 || ST[n][ci] <= 0)
						continue;
					// A start that drifts from the consensus Qn_ is replaced by it, depending on
					// the gap to the previous end.
					if (ci > 1) {
						if (Qn_[ci] > 0 && ((QN[n][ci] - ST[n][ci - 1]) < 17 & QN[n][ci] < Qn_[ci]
								|| (QN[n][ci]) < (Qn_[ci] - 10) || ci > 1 & QN[n][ci] - 25 > ST[n][ci - 1] + 5
								& QN[n][ci] - 5 > Qn_[ci] - 2 || ci > 1 & QN[n][ci] - 25 <= ST[n][ci - 1] + 5
								& QN[n][ci] > Qn_[ci]))
							QN[n][ci] = Qn_[ci];
					}
					if (ci < Cikl[istl] & ST_[ci] > 0) {
						if (((QN[n][ci + 1] - ST[n][ci]) < 17) & ST[n][ci] > ST_[ci] || ST[n][ci] > (ST_[ci] + 10)
								|| ST[n][ci] < (ST_[ci] - 5))
							ST[n][ci] = ST_[ci];
					}
					// An R outside the adjusted window is set to 0; unlike QN and ST, this change
					// stays.
					if (QN[n][ci] > R[n][ci] | ST[n][ci] < R[n][ci])
						R[n][ci] = 0;
					pomeh_ = 0;
					pomeh_l = 0;

					int Pr_1 = 1;

					// Before-window: the number of 10-sample periods j_per (1..4) is chosen to fit
					// the space after the previous end; if none fits, Pr_1 becomes 0.
					if (ci == 1 & (QN[n][ci] - 5) > 20 || ci > 1 & (QN[n][ci]) - 25 > ST[n][ci - 1] + 5)
						j1 = QN[n][ci] - 5;
					else
						j1 = QN[n][ci] - 2;
					if (ci == 1 & QN[n][ci] > 22 || ci > 1 & QN[n][ci] - 22 > ST[n][ci - 1])
						j_per = 4;
					else {
						if (ci == 1 & QN[n][ci] > 17 || ci > 1 & QN[n][ci] - 17 > ST[n][ci - 1])
							j_per = 3;
						else {
							if (ci > 1 & QN[n][ci] - 12 > ST[n][ci - 1])
								j_per = 2;
							else {
								if (ci > 1 & QN[n][ci] - 7 > ST[n][ci - 1])
									j_per = 1;
								else
									Pr_1 = 0;
							}
						}
					}
					if (Pr_1 > 0) {
						for (int j = 1; j <= i5; j++) {
							del1 = 0;
							for (j2 = 1; j2 <= j_per; j2++) {
								// Positions are 500 Hz indices. j1 is a 250 Hz position, so the
								// index is j1*2 minus whole periods plus the phase.
								I1 = j1 * 2 - (j2 * i5) + j;
								del0 = Ti5[n][I1] - MT[I1];
								del1 = del1 + del0;
							}
							del[j][1] = round(del1 / j_per);
						}
						for (int j = 1; j <= i5; j++) {
							for (j2 = 1; j2 <= j_per; j2++) {
								I1 = j1 * 2 - (j2 * i5) + j;
								if (ci == 1)
									;
								else {
									if (I1 <= ST[n][ci - 1] * i2)
										continue;
								}
								del0 = Math.abs(Ti5[n][I1] - MT[I1] - del[j][1]);
								pomeh_ = pomeh_ + del0;
							}
						}
						pomeh_l = pomeh_;

					}
					int Pr_2 = 1;

					// After-window: the same choice for the space before the next start; Pr_2 0
					// means no period fits.
					if (ci == Cikl[istl] & ST[n][ci] < (Tm0i - 25) || ci < Cikl[istl]
							& ST[n][ci] + 25 < (QN[n][ci + 1]) - 5)
						j3 = ST[n][ci] + 5;
					else
						j3 = ST[n][ci] + 2;
					if ((ci < Cikl[istl]) & (ST[n][ci] + 22 < QN[n][ci + 1]))
						j_per = 4;
					else {
						if (ci == Cikl[istl] & ST[n][ci] < (Tm0 - 18) || (ci < Cikl[istl])
								& ST[n][ci] + 22 < QN[n][ci + 1])
							j_per = 3;
						else {
							if (ci == Cikl[istl] & j3 < (Tm0i - 15)
									|| (ci < Cikl[istl]) & ST[n][ci] + 17 < QN[n][ci + 1])
								j_per = 2;
							else {
								if ((ci < Cikl[istl]) & ST[n][ci] + 12 < QN[n][ci + 1])
									j_per = 1;
								else
									Pr_2 = 0;
							}
						}
					}
					I1 = (j3 - j1) % 5;
					if (I1 > 0)
						j3 = j3 + 5 - I1;
					if (Pr_2 > 0) {
						for (int j = 1; j <= i5; j++) {
							del1 = 0;
							for (j2 = 1; j2 <= j_per; j2++) {
								I1 = j3 * 2 + ((j2 - 1) * i5) + j;
								del0 = Ti5[n][I1] - MT[I1];
								del1 = del1 + del0;
							}
							del[j][2] = round(del1 / j_per);
						}
						for (int j = 1; j <= i5; j++) {
							for (j2 = 1; j2 <= j_per; j2++) {
								I1 = j3 * 2 + ((j2 - 1) * i5) + j;
								if (ci == Cikl[istl])
									;
								else {
									if (I1 < QN[n][ci + 1] * i2)
										;
									else
										continue;
								}
								del0 = Ti5[n][I1] - MT[I1];
								pomeh_ = pomeh_ + Math.abs(del[j][2] - del0);
							}
						}
					}
					// With one side absent, the other side's estimate fills both and the score
					// doubles.
					if (Pr_1 > 0 & Pr_2 == 0) {
						for (int j = 1; j <= i5; j++)
							del[j][2] = del[j][1];
						pomeh_ = pomeh_ * 2;
					} else {
						if (Pr_1 == 0 & Pr_2 > 0) {
							for (int j = 1; j <= i5; j++)
								del[j][1] = del[j][2];
							pomeh_ = pomeh_ * 2;
						}
					}
					if (Pr_1 > 0 | Pr_2 > 0) {
						for (int j = 1; j <= i5; j++) {
							if (del[j][1] > Asin[n])
								Asin[n] = del[j][1];
							if (del[j][2] > Asin[n])
								Asin[n] = del[j][2];
						}
						min_ = 0;
						max_ = 0;
						for (int j = 1; j <= i5; j++) {
							for (j2 = 1; j2 <= 2; j2++) {
								if (del[j][j2] < min_)
									min_ = del[j][j2];
								if (del[j][j2] > max_)
									max_ = del[j][j2];
							}
						}
						D = max_ - min_;
					}
					// interpolates the noise estimate across the complex
					if ((pomeh_ > 140 || pomeh_l > 120 || D > 70 || (D > 24 & pomeh_ > 50 & pomeh_l > 24))
							|| ((Pr_1 == 0 & Pr_2 == 0) || QN[n][ci] <= 1))
						;
					else {
						// The window runs in 500 Hz positions from just before the doubled start
						// to the doubled end. With a larger spread or more noise, gr1 and gr2 move
						// inward past flat stretches of MT, by up to 45% of the width from each
						// end.
						gr1 = (QN[n][ci] - 1) * i2 - 1;
						gr2 = ST[n][ci] * i2;
						gr0 = gr1 + round((gr2 - gr1) * 0.45);
						if (D > 15 | pomeh_ > 70 | pomeh_l > 40) {
							i1 = gr1;
							I1 = i1 + 1;
							D1 = MT[I1] - MT[i1];
							if (D1 > 0)
								zn = 1;
							else
								zn = -1;
							while (I1 < gr0 & (Math.abs(D1) < 10 | Math.abs(D1) < pomeh_l * 0.3)
									& (Math.abs(D1) < D * 0.4 | Math.abs(D1) < pomeh_l * 0.3)) {
								I1++;
								D2 = MT[I1] - MT[I1 - 1];
								if (D2 * zn < 0 & (Math.abs(D1) < 5 | Math.abs(D1) < pomeh_l * 0.2)) {
									i1 = I1 - 1;
									if (D2 > 0)
										zn = 1;
									else
										zn = -1;
								}
								D1 = MT[I1] - MT[i1];
							}
							gr1 = i1;
							i1 = gr2;
							I1 = i1 - 1;
							D1 = MT[I1] - MT[i1];
							gr0 = gr2 - round((float) ((gr2 - gr1) * 0.45));
							if (D1 > 0)
								zn = 1;
							else
								zn = -1;
							while (I1 > gr0 & (Math.abs(D1) < 10 | Math.abs(D1) < pomeh_l * 0.3)
									& (Math.abs(D1) < D * 0.4 | Math.abs(D1) < pomeh_l * 0.3)) {
								I1 = I1 - 1;
								D2 = MT[I1] - MT[I1 + 1];
								if (D2 * zn < 0 & (Math.abs(D1) < 5 | Math.abs(D1) < pomeh_l * 0.2)) {
									i1 = I1 + 1;
									if (D2 > 0)
										zn = 1;
									else
										zn = -1;
								}
								D1 = MT[I1] - MT[i1];
							}
							gr2 = i1;
						}
						I1 = gr1;
						if (I1 < 1)
							I1 = 1;
						// Inside the window, Tf is the raw Ti5 minus a linear blend of the two
						// phase estimates, which restores the complex's sharp shape.
						for (; I1 <= gr2; I1++) {
							int j = (I1 - j1 * 2) % i5;
							if (j == 0)
								j = i5;
							del1 = round((float) ((del[j][1] * (I1 - j1 * 2) / (j3 * 2 - j1 * 2))
									+ (del[j][2] * (j3 * 2 - I1) / (j3 * 2 - j1 * 2))));
							Tf[n][I1] = Ti5[n][I1] - del1;
						}
					}
				}
				for (ci = 1; ci <= Cikl[istl]; ci++) {
					QN[n][ci] = Qn_p[ci];
					ST[n][ci] = ST_p[ci];
				}
			}
		}
		return;
	}

	/**
	 * Runs the whole pass once. It fills TFilt, RRs and peismerers, which the getters return.
	 */
	public void filterData() {
		try {
			String str = "";
			// The layout must be set before set0, which reads strm and Strok.
			set_otv();
			set0();
			for (int istl = 1; istl <= stolb; istl++) {
				// Reduces 500 Hz Ti5 to 250 Hz Ti for the complex search. Without iwr, pairs are
				// plainly averaged. With iwr on, Fsin500_Predv first removes the 10-sample
				// periodic part and then the pair-merging rule of setSource applies.
				if (initial_frequency == 500 || initial_frequency == 1000) {
					// PREDV_OBRAB
					for (int istr = 1; istr <= LeadsCount; istr++) {
						int n = NOtv[(istl - 1) * LeadsCount + istr];
						if (iwr > 0) {
							Fsin500_Predv(n);
							Ti[n][1] = round((Tf[n][1] + Tf[n][2]) * 0.5);
							for (int i = 2; i <= Tm0; i++) {
								int D1 = 0, D2 = 0;
								if (Math.abs(Tf[n][i * 2 - 1] - Tf[n][i * 2]) < (Porog_iwr * 0.75)) {
									Ti[n][i] = round((Tf[n][i * 2 - 1] + Tf[n][i * 2]) * 0.5);
								} else {
									D1 = Tf[n][i * 2 - 1] - Ti[n][i - 1];
									D2 = Tf[n][i * 2] - Ti[n][i - 1];
									if (D1 * D2 >= 0) {
										if (Math.abs(D1) > Math.abs(D2))
											Ti[n][i] = Tf[n][i * 2 - 1];
										else
											Ti[n][i] = Tf[n][i * 2];
									} else {
										Ti[n][i - 1] = Tf[n][i * 2 - 1];
										Ti[n][i] = Tf[n][i * 2];
									}
								}
							}
						} else {
							// Ti[i] averages Ti5 positions 2i-1 and 2i.
							for (int i = 1; i <= Tm0; i++)
								Ti[n][i] = round((Ti5[n][(i - 1) * 2 + 1] + Ti5[n][i * 2]) * 0.5);// calculate averaged signal
						}
					}
				}
				// LEFT_RIGHT
				Rasp_QRS(istl);
				// Fsin_500 needs the cycles that Rasp_QRS has just found for this column.
				if (initial_frequency == 500 || initial_frequency == 1000)
					Fsin_500(istl);
			}
			// time analysis finished
			if (initial_frequency == 500 || initial_frequency == 1000)
				for (int I1 = 1; I1 <= Strok; I1++)
					System.arraycopy(Tf[I1], 0, TFilt[I1], 0, Tm0i);
			else
				for (int I1 = 1; I1 <= Strok; I1++)
					System.arraycopy(Tf[I1], 0, TFilt[I1], 0, Tm0);
			// Reverses the input scaling with the same integer-derived factor. TFilt rows keep
			// their allocated length, so samples past the copied count stay zero.
			float Amp_koef = initial_digitMax / initial_valueMax / 100;
			for (int j = 1; j <= LeadsCount; j++)
				for (int i = 0; i < TFilt[j].length; i++)
					TFilt[j][i] = round(TFilt[j][i] * Amp_koef);
			// Input above 500 Hz is stretched back. Each output sample is followed by freq_koef-1
			// linear steps toward the next; the step is an integer quotient, so 10 to 15 with
			// factor 2 gives 10 and 12. The last sample copies the one before it.
			if (initial_frequency != 250 && initial_frequency != 500) {
				// resample back to the initial frequency
				initial_TFilt = new int[LeadsCount + 1][LenghtECGSec * initial_frequency];
				int tmp_val = 0;
				int freq_koef = initial_frequency / Frequency;
				for (int j = 1; j <= LeadsCount; j++) {
					for (int i = 0; i < LenghtECGSec * Frequency; i++) {
							initial_TFilt[j][i * freq_koef] = TFilt[j][i];
							tmp_val = (TFilt[j][i + 1] - TFilt[j][i]) / freq_koef;
							for (int k = 1; k < freq_koef; k++)
								initial_TFilt[j][i * freq_koef + k] = TFilt[j][i] + tmp_val * k;
					}
					initial_TFilt[j][LenghtECGSec * initial_frequency - 1] = initial_TFilt[j][LenghtECGSec 
					                                                                         * initial_frequency - 2];
				}
				TFilt = new int[LeadsCount + 1][LenghtECGSec * initial_frequency];
				for (int I1 = 1; I1 <= Strok; I1++)
					System.arraycopy(initial_TFilt[I1], 0, TFilt[I1], 0, LenghtECGSec * initial_frequency);
			}
		} catch (Exception e) {
			// Logs the message and rethrows, so callers still see the failure.
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
					"Error filtering ECG:{0}", e.getMessage());
			throw e;
		}
	}

	/**
	 * Rows start at 1; row 0 is all zeros.
	 */
	public int[][] getFilteredECG() {
		return TFilt;
	}

	/**
	 * Before filterData this is the 1201-element field initialiser. Afterwards it has one entry
	 * per cycle of the last processed column.
	 */
	public int[] getRRs() {
		return RRs;
	}

	/**
	 * Null until Rasp_QRS reaches its end; then it holds one start per column spike of the last
	 * processed column.
	 */
	public int[] getpeismekers() {
		return peismerers;
	}
}
