package com.lanvetro.esnprinter.ecgFilterer;

public class ECGFilterer {

    private int iwr;
    private boolean Peismek;
    private int Strok;
    private int[] NOtv = new int[13];
    private int Tm0;
    private int Tm0i;
    private double ktime;

    private int[][] T;
    private int[][] Tf;
    private int[][] Ti;
    private int[][] Ti5;

    private int Patol = 0;
    private int[] Asin = new int[13];
    private int[][] Trem_vc = new int[13][1201];
    private int[][] dl_trem = new int[13][1201];
    private int[][] Pomeha = new int[13][1201];
    /**
     * MT is shared scratch for both methods and is overwritten on each use. Tm0 and Tm0i must stay
     * below its length.
     */
    private int[] MT = new int[76501];
    private int[][] QN = new int[13][1201];
    private int[][] R = new int[13][1201];
    private int[] RRs = new int[1201];
    private int[][] ST = new int[13][1201];
    private int D = 0;
    private int[][] ms_ = new int[4][13];
    private int[] R_ = new int[1201];
    private int[] Cikl = new int[4];
    private int Fsin_istl = 0;
    private int[] s_sin = new int[13];
    private int[] Npe_ = new int[4];

    private int jp = 0;
    private int[][] na_iwr = new int[4][1201];
    private int[][] ko_iwr = new int[4][1201];
    private int[] peismerers;
    private int Porog_iwr = 8;

    private int[] del_1 = new int[6];
    private int max1;
    private int max2;

    /**
     * выделение комплексов ЖЦ
     */
    private void Rasp_QRS(final int istl) {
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

        int[] igolka = new int[30001];

        Fsin_istl = istl;

        //Формируем na_iwr/ko_iwr
        Patol = 0;
        // Fsin_istl and Patol are already set when this returns.
        if (iwr > 0 && Peismek)
            return;
        if (iwr > 0) {
            for (j = 1; j <= 1200; j++) {
                na_iwr[istl][j] = 0;
                ko_iwr[istl][j] = 0;
            }
            for (istr = 1; istr <= Strok; istr++) {
                // NOtv is 1-based, row by row per istl. A lead number outside 1..12 ends the
                // method with na_iwr and ko_iwr already cleared.
                n = NOtv[(istl - 1) * Strok + istr];
                if (n < 1 || n > 12)
                    return;

                Porog[n] = Porog_iwr;
                Por_ = round(Strok * 0.6) * Porog_iwr;
                Npe[n] = 500;
                // Npe starts at 500 so the pass runs at least once when ktime*40 <= 500. The scan
                // repeats with a raised threshold while a lead still yields ktime*40 or more
                // peaks; ktime=2 allows up to 79.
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
                            // D1 is a tenth of the largest jump, but at least 3. It is the step
                            // size still counted as part of the peak while it is widened.
                            D1 = round(D1 / 10);
                            if (D1 < 3)
                                D1 = 3;
                            i1 = I1 - 1;
                            i2 = I1 + 1;
                            while (i1 > 2 && ((Ti[n][i1] - Ti[n][i1 - 1]) * zn > D1 || (Ti[n][i1] - Ti[n][i1 - 2]) * zn > D1 * 2))
                                i1--;
                            while (i2 < Tm0 - 2 && ((Ti[n][i2] - Ti[n][i2 + 1]) * zn > D1 || (Ti[n][i2] - Ti[n][i2 + 2]) * zn > D1 * 2))
                                i2++;
                            // Peaks wider than 5 samples are dropped.
                            if (i2 - i1 <= 5) { //иначе забраковываем
                                //запоминаем новый пик со своим началом и концом
                                Npe[n]++;
                                na[n][Npe[n]] = i1;
                                ko[n][Npe[n]] = i2;
                                // Height is the peak above the mean of its two ends. A peak of 100
                                // with ends 20 and 40 gives |200-60|*0.5 = 70.
                                Hpe[n][Npe[n]] = round(Math.abs(Ti[n][I1] * 2 - Ti[n][i1] - Ti[n][i2]) * 0.5);
                                Dpe[n][Npe[n]] = Math.abs(A1);
                                // Peaks less than 3 samples apart are merged. The earlier one
                                // survives only if it is at least 1.3 times as tall as the new
                                // one.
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
                                    // The new threshold is 1.3 times the mean jump of the peaks
                                    // found. For example, jumps summing to 400 over 40 peaks give
                                    // a mean of 10, which raises the threshold to 13. If that is
                                    // not above 1.3 times the old threshold, the old one is scaled
                                    // by 1.3 instead.
                                    D1 = round((We * 1.3) / Npe[n]);
                                    if (D1 > Porog[n] * 1.3)
                                        Porog[n] = D1;
                                    else
                                        Porog[n] = round(Porog[n] * 1.3);
                                    I1 = Tm0;
                                }
                            }
                            // Resumes after this peak's end; the loop increment moves I1 to i2.
                            I1 = i2 - 1;
                        }
                    }
                }
            }
            Npe_[istl] = 0;
            j4 = 1;
            // Merges the per-lead peak lists in order of start position into one list of common
            // spikes. It is capped at 1200 because index 0 is unused.
            while (j4 > 0 && Npe_[istl] < 1200) {
                j4 = 0;
                j3 = Tm0;
                n0 = 0;
                for (istr = 1; istr <= Strok; istr++) {
                    n = NOtv[(istl - 1) * Strok + istr];
                    // Picks the lead whose next unconsumed peak starts earliest. j3 becomes that
                    // start.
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
                // A spike is accepted only if the peaks starting within 3 samples of j3 are tall
                // enough in total across all leads. Its end is the latest end among them.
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
                    // On rejection only the earliest peak is dropped, so peaks of other leads near
                    // j3 are weighed again.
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
                if (iwr > 0) {
                    for (i = 1; i <= Tm0; i++) {
                        T[n][i] = Ti[n][i];
                    }
                    if (Npe_[istl] > 0) {
                        jp = 1;
                        while (jp <= Npe_[istl]) {
                            i1 = na_iwr[istl][jp];
                            i2 = ko_iwr[istl][jp];
                            // i2 exceeds i1 by at least 2, because every stored peak spans at
                            // least I1-1 to I1+1, so the division never sees zero.
                            k = (Ti[n][i2] - Ti[n][i1]) / (i2 - i1);
                            // Samples inside the spike are replaced by a straight line between its
                            // ends.
                            for (i = i1 + 1; i <= i2 - 1; i++) { //Интерполяция между i1 и i2
                                T[n][i] = Ti[n][i1] + round(k * (i - i1));
                            }
                            jp++;
                        }
                    }
                } else {
                    for (i = 3; i <= Tm0 - 2; i++)
                        MT[i] = round((Ti[n][i - 2] + Ti[n][i - 1] + Ti[n][i] + Ti[n][i + 1] + Ti[n][i + 2]) * 0.2);
                    for (I1 = 3; I1 <= Tm0 - 2; I1++) {
                        A1 = Ti[n][I1] - Ti[n][I1 - 1];
                        A2 = Ti[n][I1] - Ti[n][I1 + 1];
                        // Detects a one-sample spike: jumps over 10 on both sides in the same
                        // direction.
                        if ((A1 > 10 && A2 > 10) || (A1 < -10 && A2 < -10)) {
                            D1 = Math.abs(A1);
                            D2 = Math.abs(A2);
                            if (A1 > 0)//находим знак R или нижней бубунчики
                                zn = 1;
                            else
                                zn = -1;
                            // The two jumps must agree within 30%.
                            if (D1 <= 0.7 * D2 || D2 <= 0.7 * D1)
                                continue;
                            A4 = Ti[n][I1 - 1] - Ti[n][I1 - 2];
                            A5 = Ti[n][I1 + 1] - Ti[n][I1 + 2];
                            // The outer neighbours must be nearly flat: less than 25% of the jump
                            // in the same direction and less than 40% in the opposite one.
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

                    // The edges copy the nearest value, because the 5-sample window does not fit
                    // there.
                    MT[1] = MT[3];
                    MT[2] = MT[3];
                    MT[Tm0 - 1] = MT[Tm0 - 2];
                    MT[Tm0] = MT[Tm0 - 2];

                    for (I1 = 1; I1 <= Tm0 - 1; I1++)
                        T[n][I1] = MT[I1];
                }
                s_sin[n] = 0;
                I1 = 7;
                // I1 runs from 8 to Tm0-7, so I1±6 stays within 1..Tm0-1.
                while (I1 < Tm0 - 7) {
                    I1++;
                    A1 = T[n][I1] - T[n][I1 - 2];
                    A2 = T[n][I1] - T[n][I1 + 2];
                    // Only local extrema count.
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
                    // A point adds to s_sin only if I1-4 and I1+4 are extrema of the same sign.
                    // The amount added is the smallest of the swings around them.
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
                // Heavy oscillation triggers an extra 4-sample smoothing. The window I1-2..I1+1 is
                // not centred.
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

            for (I1 = 0; I1 <= Tm0 - 1; I1++)
                Tf[n][I1] = T[n][I1];
        }

        //получение QN[n][ci], R[n][ci] и ST[n][ci] для всех отведений
        if (!nDisabled) {
            Per_RS(0, istl);

            for (istr = 1; istr <= Strok; istr++) {
                n = NOtv[(istl - 1) * Strok + istr];
                for (ci = 1; ci <= Cikl[istl]; ci++) {
                    // A cycle missing QN, R or ST takes QN and ST from the first lead, in ms_
                    // order, that has all three. R is left as it is.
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
        // Positions are turned into milliseconds with 1000/250; 200 samples give 800 ms. The first
        // entry is measured from the record start. Entries stay 0 where either R_ is 0.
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
        for (i = 1; i <= Npe_[istl]; i++) {
            peismerers[i - 1] = na_iwr[istl][i] * 1000 / 250;
        }

    }

    /**
     * предиктивный фильтр для 500
     */
    private void Fsin500_Predv(int n) {
        // These locals hide the fields of the same names, which stay untouched.
        int i, j, j2, max1, max2;
        int i1;
        int D, del1;
        int jmax1 = 0;
        int jmax2 = 0;
        int[] del_1 = new int[6];
        int del0;

        // 10-sample mean over i-4..i+5; a sum of 1230 gives 123.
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

        // Each sample gets five samples with the same position modulo 10 (i1, i1+10, … i1+40) that
        // include i. For i=35 they are 5, 15, 25, 35 and 45; for i=7 they are 7 through 47.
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
            // Picks the two residuals farthest from their mean. Ties go to the later one because
            // of >=.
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
            // The residual is averaged over the three remaining samples, so one or two outliers do
            // not shift it. Subtracting it removes a component that repeats every 10 samples.
            del0 = round(del1 / 3);
            Tf[n][i] = Ti5[n][i] - del0;
        }
    }
}
