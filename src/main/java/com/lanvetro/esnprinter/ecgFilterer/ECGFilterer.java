package com.lanvetro.esnprinter.ecgFilterer;

import com.lanvetro.esnprinter.ECGPrinter.data.PacientInfo;

import java.util.Arrays;
import java.util.List;

public class ECGFilterer
{

    private String eJSON;
    private String filtString;

    private int ecgType;
    private int iwr;
    private boolean Peismek;
    private int Strok;

    /**
     * Sized 13 so leads can be indexed 1..12.
     */
    private int[] NOtv = new int[13];
    private int stolb;
    private int strm;
    private int strok_r;
    private double wes_1;
    private double wes_11;
    private double wes_20;
    private double wes_25;
    private double wes_35;
    private double str_0;
    private int str_1;
    private int str_2;
    private int str_3;
    private int str_4;
    private int str_6;
    private int str_10;
    private int str_11;

    private int LenghtECGSec;
    private int Frequency;
    private int initial_frequency;
    int initial_digitMax;
    int initial_valueMax;
    private int t2500;
    private int Tm0;
    private int Tm0i;
    private int t2700;
    private double ktime;

    private int LeadsCount;
    private int[][] T;
    private int[][] Tf;
    private int[][] Ti;
    private int[][] Ti5;
    private int[][] TFilt;
    private int[][] initial_TFilt;

    private int Patol;
    private int[] Asin = new int[13];
    private final int C240 = 1200;
    private int[] Qn_ = new int[1201];
    private int[] ST_ = new int[1201];
    private int[][] Trem_vc = new int[13][1201];
    private int[][] dl_trem = new int[13][1201];
    private int[][] Pomeha = new int[13][1201];
    private int[] MT = new int[76501];
    private int[] Cin = new int[13];
    private int[][] Pci = new int[13][1201];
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
    private double[] shum1 = new double[1201];
    private int Tmd;

    private int D0;
    private int D2;
    private int D3;
    private int[] Dmin = new int[13];
    private int[] PT = new int[76501];
    private int RR;
    private int[] Dw0 = new int[13];
    private int iRR;
    private int[] RRci = new int[1201];
    private int rr_p;
    private int rr0;
    private int D;
    private int[] Hr0 = new int[13];
    private int[] Hs0 = new int[13];
    private int Q_ri;
    private int[][] ms_ = new int[4][13];
    private int[] R_ = new int[1201];
    private int[] Cikl = new int[4];
    private final int dip = 40;
    private int R_R;
    private final int krai = 20;
    private int Per_RSF1;
    private int Per_RSci0;
    private int Per_RSci;
    private int Per_RSn;
    private int Fsin_istl;
    private int trem_;
    private int An_tremn;
    private int An_tremjk0;
    private String edfHString;
    private String leadlengthSecStr;
    private int perepadJ = 0;

    private int[] s_sin = new int[13];
    private int[] Npe_ = new int[4];
    private int jp;
    private int[][] na_iwr = new int[4][1201];
    private int[][] ko_iwr = new int[4][1201];
    private int[] peismerers;
    /**
     * The spike threshold in the 1000 Hz decimation is this value times 0.75.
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

    public ECGFilterer(PacientInfo patToFilter)
    {
        int srcType;
        // An ekgtype found in the list is treated as a standard 12-lead record (type 0). Any other
        // type becomes type 5, with its lead count taken from FOO.getStrok1().
        if(this.getLeads12Type( patToFilter.FECG.ekgtype) )
        {
            srcType = 0;
            LeadsCount = 12;
            Strok = LeadsCount;
        }
        else
        {
            srcType = 5;
            LeadsCount = patToFilter.FOO.getStrok1();
            Strok = LeadsCount;
        }
        int srcIwr = patToFilter.ivr;
        // The pacemaker flag is always false in both constructors.
        boolean srcPeism = false;
        setECGType(srcType, srcIwr, srcPeism);

        // Every source rate of 500 or more is processed at 500 Hz, and every lower rate at 250 Hz.
        if (patToFilter.frequency >= 500) {
            Frequency = 500;
        }
        else {
            Frequency = 250;
        }
        setSource(patToFilter);
    }

    public ECGFilterer(int leadsCount, int ivr, int frequency, int digitMax, int valueMax, int lengthECGSec, int[][] data) {
        LeadsCount = leadsCount;
        Strok = LeadsCount;

        int srcIwr = ivr;
        boolean srcPeism = false;
        // Type 12 matches no case in set_otv, so the identity lead order is used.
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
     * Rounds half to even, and otherwise to the nearest integer. For example, 2.5 gives 2, 3.5
     * gives 4, -2.5 gives -2 and -3.5 gives -4. The cast to int truncates toward zero before the
     * fraction is checked.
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
     * Same half-to-even rounding as the float overload, for double input.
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

    private void setSource(PacientInfo patToFilter) {
        setSource(patToFilter.frequency, patToFilter.digitMax, patToFilter.valueMax, patToFilter.LenghtECGSec, patToFilter.FECG.data);
    }

    private void setSource(int frequency, int digitMax, int valueMax, int lengthECGSec, int[][] data)
    {
        initial_frequency = frequency;
        initial_digitMax = digitMax;
        initial_valueMax = valueMax;

        int i, j, cnt = 0, tmp_val = 0, freq_k, length_tmp, arraylength;
        // Both divisions run in int before the result becomes float, so the fraction is dropped at
        // each step. For example, digitMax 32767 and valueMax 5 give 6553 / 100 = 65.
        float Amp_koef = digitMax / valueMax / 100, tmp_dbl;
        LenghtECGSec = lengthECGSec;

        // Rows are always sized for at least 10 seconds plus 201 spare samples. For example, 8 s
        // at 500 Hz gives 10 * 500 + 201 = 5201.
        if (LenghtECGSec >= 10) arraylength = LenghtECGSec * Frequency + 201;
        else arraylength = 10 * Frequency + 201;

        // Ratio of source rate to working rate. For example, 1000 / 500 gives 2 and 250 / 250
        // gives 1. Only the averaging branch uses it.
        freq_k = initial_frequency / Frequency;
        // Only these three source rates are copied sample by sample. Any other rate goes through
        // block averaging.
        if (initial_frequency == 250 || initial_frequency == 500 || initial_frequency == 1000)
        {
            T = new int[LeadsCount + 1][arraylength];
            Tf = new int[LeadsCount + 1][arraylength];
            Ti = new int[LeadsCount + 1][arraylength];
            Ti5 = new int[LeadsCount + 1][arraylength];
            TFilt = new int[LeadsCount + 1][arraylength];

            // Leads are indexed from 1, so row 0 stays unused. In this branch column 0 is also
            // never written.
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
                // At 1000 Hz two input samples make one output sample, so only half as many
                // outputs are produced. For example, 10 s gives 5000.
                if (initial_frequency == 1000)
                    length_tmp = (LenghtECGSec * initial_frequency) / 2;
                else
                    length_tmp = LenghtECGSec * initial_frequency;

                for (j = 1; j < length_tmp; j++) {
                    if (initial_frequency == 250)
                    {
                        // Only the 250 Hz path fills Ti, and it does so without removing the
                        // baseline. The 500 and 1000 Hz paths fill Ti5 with sample 0 subtracted,
                        // so those traces start at zero.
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
                        // Output j is built from input samples 2j-2 and 2j-1. For example, j = 3
                        // reads samples 4 and 5. Both are taken relative to sample 0.
                        int val1 = round((data[i-1][j*2-1-1] - data[i-1][0]) / Amp_koef);
                        int val2 = round((data[i-1][j*2-1] - data[i-1][0]) / Amp_koef);
                        // When iwr is above zero, the 2:1 decimation keeps spikes. A pair closer
                        // than Porog_iwr * 0.75 (8 * 0.75 = 6) is averaged. Otherwise the sample
                        // that moves further from the previous output is kept, so a narrow peak is
                        // not halved.
                        if (iwr > 0)
                        {
                            // The first pair has no earlier output to compare against, so it is
                            // always averaged. val1 is the first sample minus itself, which is 0.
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
                                    if (D1 * D2 >= 0)
                                    {
                                        if (Math.abs(D1) > Math.abs(D2)) Ti5[i][j] = val1;
                                        else Ti5[i][j] = val2;
                                    }
                                    else
                                    {
                                        // The two samples move in opposite directions from the
                                        // previous output. val1 overwrites the previous output
                                        // slot and val2 takes this one, so both extremes survive
                                        // at the cost of shifting val1 one slot earlier.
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
            // This branch sizes rows from the actual length only, without the 10-second minimum
            // used for the supported rates.
            T = new int[LeadsCount + 1][LenghtECGSec * Frequency + 201];
            Tf = new int[LeadsCount + 1][LenghtECGSec * Frequency + 201];
            Ti = new int[LeadsCount + 1][LenghtECGSec * Frequency + 201];
            Ti5 = new int[LeadsCount + 1][LenghtECGSec * Frequency + 201];
            TFilt = new int[LeadsCount + 1][LenghtECGSec * Frequency + 201];

            for (i = 1; i < LeadsCount + 1; i++)
            {
                cnt = 0;
                tmp_val = 0;
                // Used for any other source rate. Each run of freq_k input samples is summed and
                // stored at j / freq_k. For example, 2000 Hz into 500 gives freq_k 4, so samples
                // 0..3 land at index 0. No baseline is subtracted here, and column 0 is written.
                for (j = 0; j < LenghtECGSec * initial_frequency; j++) {
                    tmp_val = data[i-1][j] + tmp_val;
                    cnt++;
                    if (cnt == freq_k)
                    {
                        // tmp_val / freq_k is integer division, so a sum of 7 over 2 gives 3
                        // before Amp_koef is applied.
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
     * Mirrors the int[][] overload step for step. A change to one belongs in the other.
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
     * Record types that are handled as 12-lead ECGs.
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
     * NOtv maps display position 1..12 to a lead number, and index 0 is unused. stolb is the
     * column count and strm the row total. strok_r always ends equal to strm.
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
                // A 6-row record is laid out in two columns. Positions 4-6 show leads 7-9 and
                // positions 7-9 show leads 4-6.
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
                    for (int j = 1; j <= 12; j++ )
                    {
                        NOtv[j] = j;
                    }
                    stolb = 1;
                    // Any other row count is forced to 12, which overwrites the value taken from
                    // LeadsCount.
                    Strok = 12;
                    strm = Strok;
                }
                break;

            // Three columns of four rows. Each column takes two consecutive leads from each half:
            // 1,2,7,8 then 3,4,9,10 then 5,6,11,12.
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

            // Types 5 and 12 set by the constructors end up here, giving the identity order with
            // the current Strok.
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
}
