package com.lanvetro.esnprinter.ecgFilterer;

/**
 * Signal arrays are indexed from 1, with lead numbers up to 12 and cycle numbers up to 1200 per
 * lead.
 */
public class ECGFilterer {
	private int ecgType;
	private int iwr;
	private boolean Peismek;
	private int Strok;
	private int[] NOtv = new int[13];
	private int initial_frequency;
	private int Tm0;
	private double ktime;
	private int[][] T;
	private int[][] Ti;
	private int Patol = 0;
	private int[] Asin = new int[13];
	private int[][] Trem_vc = new int[13][1201];
	private int[][] dl_trem = new int[13][1201];
	private int[][] Pomeha = new int[13][1201];
	private int[][] Tf;
	private int[] MT = new int[76501];
	private int[][] QN = new int[13][1201];
	private int[][] R = new int[13][1201];
	private int[][] ST = new int[13][1201];
	private int D2 = 0;
	private int D = 0;
	private int [] Cikl = new int [4];
	private int Fsin_istl = 0;
	private int trem_ = 0;

/*
 * Per-lead filtering pass: measures interference and drift around each cycle,
 * corrects the signal, then estimates the tremor level and smooths the lead.
 */
private void Fsin_250(int istl) {
    Fsin_istl = istl;
    Patol = 0;
    int [][] del = new int [6][3];
    int [] trem = new int [13];
    int [] igolka = new int [30001];
    int j, j1, j2, j3, jik, n, istr, ci, I1;
    int pomeh_l, pomeh_, gr0, gr1, gr2, i1, i2, Tip_f, D1, D2;
    int jk, del0,del1, min_, max_, zn, A1,A2, ik;
    double A3;

    // With iwr positive and no Peismek flag, the other routine does all the work and nothing below
    // runs.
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

    for (istr = 1; istr <= Strok; istr++) {
        // (istl-1)*Strok+istr must stay within 1..12, the size of NOtv.
        n = NOtv[(istl-1)*Strok+istr];
        for (ci = 1; ci <= Cikl[istl]; ci++) {
            if (QN[n][ci] > 0 && ST[n][ci] > 0) {
                pomeh_ = 0;
                pomeh_l = 0;
                // The window reaches back to QN-24, so this bound keeps indices at 2 or more:
                // QN=26 gives a lowest index of 2.
                if (QN[n][ci] > 25) {
                    for (j = 1; j <= 5; j++) {
                        del1 = 0;
                        for (j2 = 1; j2 <= 4; j2++) {
                            // Each phase j in 1..5 averages four samples taken 5 apart, at
                            // QN-10+j, QN-15+j, QN-20+j and QN-25+j.
                            I1 = QN[n][ci]-5-j2*5+j;
                            del0 = Ti[n][I1] - T[n][I1];
                            del1 = del1 + del0;
                        }
                        del[j][1] = round(((double)del1)*0.25);
                    }
                    // The residual uses only the three older samples and skips any that fall
                    // before the previous cycle's ST.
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
                // j3 is rounded up so that j3-j1 is a multiple of 5 and phase j lines up on both
                // sides. For j1=90 and ST=133, j3 becomes 140.
                j1 = QN[n][ci]-5-5;
                j3 = ST[n][ci]+5;
                I1 = (j3 - j1) % 5;
                if (I1 > 0)
                    j3 = j3+5-I1;
                // The trailing window reaches j3+25, so it must end inside Tm0.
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
                    // With no trailing window the leading offsets are reused, and the noise is
                    // doubled because only one side was measured.
                    for (j = 1; j <= 5; j++)
                        del[j][2] = del[j][1];
                    pomeh_ = pomeh_ * 2;
                }
                if (QN[n][ci] <= 25) {
                    for (j = 1; j <= 5; j++)
                        del[j][1] = del[j][2];
                    pomeh_ = pomeh_ * 2;
                }
                // Asin[n] is a running maximum over every cycle and is never reset here.
                for (j = 1; j <= 5; j++) {
                    if (del[j][1] > Asin[n])
                        Asin[n] = del[j][1];
                    if (del[j][2] > Asin[n])
                        Asin[n] = del[j][2];
                }
                // Tip_f is 0 by default, 1 when the offset spread D exceeds 30, and 2 when the
                // noise is too high; a later 2 overrides a 1.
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
                // The field D is overwritten again later as the gap threshold in the trend
                // analysis.
                D = max_-min_;
                if (D > 30)
                    Tip_f = 1;
                if (pomeh_ > 90 || pomeh_l > 24 || D > 100 || (pomeh_ > 60 && D > 60))
                    Tip_f=2;
                // The inner QN..ST stretch is corrected into Tf only for 250 Hz input.
                if (initial_frequency == 250 && pomeh_ <= 140 && pomeh_l <= 120 && D <= 70
                    && (D <= 24 || pomeh_ <= 50 || pomeh_l <= 24) ) {
                    gr1 = QN[n][ci];
                    gr2 = ST[n][ci];
                    // The boundary search may move inward by at most 45% of the QN..ST span.
                    gr0 = gr1+round((gr2-gr1)*0.45);
                    if (D > 15 || pomeh_ > 70 || pomeh_l>40) {
                        I1 = gr1+1;
                        D1 = T[n][I1]-T[n][gr1];
                        if (D1 > 0)
                            zn = 1;
                        else
                            zn = -1;
                        i1=gr1;
                        // gr1 moves forward past small changes and settles on the last turning
                        // point.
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
                // This shrinks the stored QN and ST by 5 each, which changes the bounds that the
                // trend analysis reads below.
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
                // Tip_f 2 leaves the cycle uncorrected and skips the step scan.
                if (Tip_f != 2) {
                    // The correction also writes one sample beyond each end.
                    I1 = gr1-1;if (I1 < 1) I1 = 1;
                    while (I1 <= gr2+1) {
                        j = (I1-j1) % 5;
                        if (j == 0) j = 5;
                        del1 = round(del[j][1]*(I1-j1)/(j3-j1) + del[j][2]*(j3-I1)/(j3-j1));
                        T[n][I1] = Ti[n][I1] - del1;
                        I1++;
                    }
                    // The start is at least 3 so that I1-2 is valid, and the end is clamped to
                    // Tm0-3 so that I1+3 is valid. For a cycle that is not the last, i1 always
                    // drops to gr1-20, so gr1=500 scans 460..479.
                    I1 = gr1-40;if (I1 < 3) I1 = 3;
                    i1 = gr2+70;
                    if (ci < Cikl[istl] && i1 > gr1-20)
                        i1 = gr1-20;
                    if (i1 > Tm0-3) i1 = Tm0-3;
                    while (I1 < i1) {
                        del1 = T[n][I1+1]-T[n][I1];
                        pomeh_ = Math.abs(del1);
                        // A jump of more than 25 with flat neighbours on both sides (under 5% of
                        // the jump) counts as a step. Pomeha keeps the largest one per cycle.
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
        // The gap runs from 50 after the previous ST to 20 before this QN.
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
        // The minimum gap is 30 if more than half the cycles have gaps of at least 30; otherwise
        // it is 20.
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
        // More than 2*ktime qualifying gaps are needed. jk/jik uses integer division.
        if (jik > 2.0 * ktime)
            trem[n] = round(jk/jik);
        else
            trem[n] = 0;
        // Now filter
        if (trem[n] != 0) {
            // The copy lets the smoothing read neighbours that have not yet been changed.
            for (I1 = 1; I1 <= Tm0; I1++)
                MT[I1] = T[n][I1];
            // A lower tremor gives a heavier centre weight and so less smoothing. trem=3 keeps
            // 5.5/7.5≈0.73 of the centre sample, and trem≥12 keeps 1.4/3.4≈0.41.
            if (trem[n] < 4)
                A3 = 5.5;
            else if (trem[n] < 6)
                A3 = 1.8;
            else if (trem[n] < 12)
                A3 = 1.6;
            else
                A3 = 1.4;
            // The end samples 1 and Tm0 are not changed.
            for (I1 = 2;I1 <= Tm0-1; I1++) {
                T[n][I1] = round((MT[I1-1] + A3*MT[I1] + MT[I1+1])/(2+A3));
            }
        }
    }//конец трендоанализа

}
}
