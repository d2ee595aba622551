package com.lanvetro.esnprinter.ecgFilterer;

/**
 * Keeps the mode inputs (strm, Strok, the length in seconds and both frequencies) with the
 * weights, strides and timings that set0 derives from them.
 */
public class ECGFilterer {
    private int strm;
    private int Strok;
    private double wes_1 = 0.0;
    private double wes_11 = 0.0;
    private double wes_20 = 0.0;
    private double wes_25 = 0.0;
    private double wes_35 = 0.0;
    private double str_0 = 0.0;
    private int str_1 = 0;
    private int str_2 = 0;
    private int str_3 = 0;
    private int str_4 = 0;
    private int str_6 = 0;
    private int str_10 = 0;
    private int str_11 = 0;
    private int LenghtECGSec;
    private int Frequency;
    private int initial_frequency;
    private int t2500;
    private int Tm0;
    private int Tm0i;
    private int t2700;
    private double ktime;

    // Sets the filter weights and strides from the stored mode values, then derives
    // the sample count (clamped to 2500..45000) and the timing values from it.
    private void set0() {
        switch (strm) {
            // Modes 1 and 2 share the same weights.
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
            // An strm outside 1..12 keeps the previous wes_20, wes_25 and wes_35.
            default:
                break;
        }
        // This switch must stay after the strm switch: Strok 8 overwrites wes_20, wes_25 and
        // wes_35 with 13, 17 and 23, whatever strm chose.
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
            // A Strok outside 1..12 leaves the strides, wes_11 and wes_1 as they were, which is 0
            // if set0 has not set them before.
            default:
                break;
        }
        if (this.initial_frequency < 500) {
            // The product is an int; inputs whose product passes Integer.MAX_VALUE wrap around
            // before this comparison.
            if (this.LenghtECGSec * this.initial_frequency > 45000) {
                this.t2500 = 45000;
            } else if (this.LenghtECGSec * this.initial_frequency <= 2500) {
                this.t2500 = 2500;
            } else {
                this.t2500 = this.LenghtECGSec * this.initial_frequency;
            }
        } else {
            // At 500 and above, half of Frequency is used instead of initial_frequency, e.g. 10 s
            // at 1000 gives 5000 samples.
            if ((this.LenghtECGSec * this.Frequency) / 2 > 45000) {
                this.t2500 = 45000;
            } else if ((this.LenghtECGSec * this.Frequency) / 2 <= 2500) {
                this.t2500 = 2500;
            } else {
                this.t2500 = (this.LenghtECGSec * this.Frequency) / 2;
            }
        }
        // Derived timings for t2500 = 5000: Tm0 5000, Tm0i 10000, t2700 5200, ktime 2.0.
        this.Tm0 = this.t2500;
        this.Tm0i = this.t2500 * 2;
        this.t2700 = this.t2500 + 200;
        // Integer division runs before the widening to double, so ktime is always a whole number:
        // 7500 gives 3.0, while 4000 gives 1.0, not 1.6.
        this.ktime = this.t2500 / 2500;
    }
}
