package com.lanvetro.esnprinter.ecgFilterer;

public class ECGFilterer {

    private int Strok;
    private int NOtv[]=new int[13];
    private int strok_r;
    private int str_3=0;
    private int str_11=0;
    private int Tm0;
    private int t2700;
    private int T[][];
    private int Patol=0;
    /*  Начало комплекса (QN) по циклам  */
    private int Qn_[]=new int[1201];
    /*  Конец комплекса (ST) по циклам  */
    private int ST_[]=new int[1201];
    private int Cin[]=new int[13];
    private int Pci[][]=new int[13][1201];
    private int isk[][]=new int[13][1201];
    private int QN[][]=new int[13][1201];
    private int Q0[][]=new int[13][1201];
    private int R1[][]=new int[13][1201];
    private int S1[][]=new int[13][1201];
    private int R[][]=new int[13][1201];
    private int S0[][]=new int[13][1201];
    private int R2[][]=new int[13][1201];
    private int S2[][]=new int[13][1201];
    private int ST[][]=new int[13][1201];
    private int HR1[][]=new int[13][1201];
    private int HS1[][]=new int[13][1201];
    private int W1[][]=new int[13][1201];
    private int Qs1[][]=new int[13][1201];
    private int RVVo1[][]=new int[13][1201];
    private int SVVo1[][]=new int[13][1201];
    private double shum1[]=new double[1201];
    private int Tmd=0;
    private int D0=0;
    private int D2=0;
    private int D3=0;
    private int Dmin[]=new int[13];
    private int PT[]=new int[76501];
    private int RR=0;
    private int Dw0[]=new int[13];
    private int iRR=0;
    private int RRci[]=new int[1201];
    private int rr_p=0;
    private int rr0=0;
    private int D=0;
    private int Hr0[]=new int[13];
    private int Hs0[]=new int[13];
    private int Q_ri=0;
    private int ms_[][]=new int[4][13];
    private int R_[]=new int[1201];
    private int Cikl[]=new int[4];
    private int R_R;

    private int Per_RSF1=0,Per_RSci0=0,Per_RSci=0,Per_RSn=0;

    private int perepadJ=0;

    /**  ПОИСК КОМПЛЕКСОВ ПО ОТВЕДЕНИЯМ И ОБЪЕДИНЕНИЕ ИХ В ЦИКЛЫ  */
    private void Per_RS(int F1,int istl){
        // Finds QRS complexes in every lead of group istl and merges them into cycles common to
        // all leads. Lead numbers 1..12 and cycle numbers 1..1200 are used as indices; index 0 is
        // never filled. The leads of the group are NOtv[(istl-1)*Strok+1 .. istl*Strok].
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
        Per_RSF1=F1;
        // Clears every per-lead result array for this group's leads, so cycles from an earlier
        // group or call cannot leak into the counts below.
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
        // The search end is reset here because it is reassigned for every missing cycle near the
        // end of the method.
        Tmd=Tm0-4;
        for (istr=1;istr<=Strok;istr++) {
            n=NOtv[(istl-1)*Strok+istr];
            D0=0;
            D2=0;
            D3=0;
            Dmin[n]=0;
            // PT holds the lead 1-based: PT[1..t2700] = T[n][0..t2700-1], so t2700 must not exceed
            // 76500.
            for (j5=0;j5<=t2700-1;j5++)
                PT[j5+1]=T[n][j5];
            ci=0;ci0=0;RR=0;
            // These fields are set before every Perepad call; afterwards perepadJ is read as the
            // number of complexes found.
            Per_RSci0=ci0;Per_RSci=ci;Per_RSn=n;
            Perepad(1,0,0,0);
            j=perepadJ;
            // Keeps the three largest widths W1 in descending order D0 >= D2 >= D3. Widths 50, 20,
            // 40, 10 give D0=50, D2=40, D3=20.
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

            // A third width below 30 and under a fifth of the second is treated as an outlier and
            // replaced. D2=40, D3=6 gives D3=40.
            if (D3<30 && D3*5<D2)
                D3=D2;
            Dw0[n]=D2;
            Dmin[n]=D3;
            if (Strok==1) {
                // D0 and D2 now track the two smallest widths of accepted complexes. The start
                // value 1000 lets the check below see that none was accepted.
                D0=1000;D2=1000;
                RR=0;iRR=0;
                // RRci[1] is the position of the first R, not an interval.
                RRci[1]=R[n][1];
                for (ci=2;ci<=j;ci++) {
                    RRci[ci]=R[n][ci]-R[n][ci-1];
                    if (RRci[ci-1]/RRci[ci]>0.8 && RRci[ci-1]/RRci[ci]<1.2) {
                        RR=RR+RRci[ci-1];iRR++;
                    }
                }
                if (iRR>0) RR=round(RR/iRR);
                // rr_p is 95% of the mean RR, capped at 90. RR=80 gives 76; RR=100 gives 95, so 90
                // is used.
                if (RR*0.95<90)
                    rr_p=round(RR*0.95);
                else
                    rr_p=90;
                rr0=RR;RR=0;iRR=0;
                // Stops at j-1 because RRci[ci+1] and the next complex are read.
                for (ci=1;ci<=j-1;ci++) {
                    // Only complexes with both adjacent intervals longer than rr_p, and with R or
                    // S above 14, are candidates.
                    if (RRci[ci]>rr_p && RRci[ci+1]>rr_p) {
                        if (HR1[n][ci]>14 || HS1[n][ci]>14) {
                            if (HR1[n][ci]>HS1[n][ci]) {
                                if (R[n][ci]>QN[n][ci]) {
                                    // k01 and k02 are edge slopes. k03 and k04 are second
                                    // differences of PT five samples each side of the onset and
                                    // the end. The bounds checks keep those indices inside the
                                    // signal.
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
                            // A narrow complex with gentle edges and no sharp corners is skipped.
                            if ((k01<2.3 && k02<2.3) && W1[n][ci]<40 && Math.abs(k03)<8 && Math.abs(k04)<8) {
                                continue;
                            }
                            D2=PT[QN[n][ci]]-PT[ST[n][ci]];
                            if (Math.abs(D2)>0.8*W1[n][ci] && W1[n][ci]<40) {
                                continue;
                            }
                            // Onset-level slope against the previous and next cycles; more than 1
                            // per sample on either side means baseline drift, and the complex is
                            // skipped.
                            if (ci>1 && QN[n][ci-1]>0) {
                                k01=(PT[QN[n][ci-1]]-PT[QN[n][ci]])/(QN[n][ci]-QN[n][ci-1]);
                            } else {
                                k01=0;
                            }
                            // QN[n][ci+1] is in range because ci <= j-1.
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
                            // A narrow complex between two short intervals (sum under 1.2*rr0),
                            // narrower than both neighbours and shorter than 18 samples from QN to
                            // ST, is skipped.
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
                            // Only intervals within 20% of the next one count toward RR.
                            if (ci>1  &&  RRci[ci]/RRci[ci+1]>0.8 && RRci[ci]/RRci[ci+1]<1.2) {
                                RR=RR+RRci[ci];iRR++;
                            }
                        }
                    }
                }
                if (D0<1000) Dmin[n]=D0;
                // Dmin never exceeds the second-largest width Dw0.
                if (Dw0[n]<Dmin[n]) Dmin[n]=Dw0[n];
                if (iRR>0) RR=round(RR/iRR);
                else       RR=0;
            }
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
            // The second pass (mode 0) gives the complexes actually used. Its count becomes
            // Cin[n].
            Perepad(0,0,0,0);
            j=perepadJ;
            Cin[n]=j;
            D0=0;D2=0;D3=0;
            // The third-largest R height among complexes with R below 2500 becomes Hr0, so two
            // outliers cannot set a lead's amplitude. Heights 90, 60, 55, 30 give 55.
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
                // ms_ has 4 rows and 13 columns, so istl must be 1..3 and Strok at most 12.
                ms_[istl][istr]=0;
            }
            // Selection ordering: each pass places the not-yet-placed lead with the largest Hr0 or
            // Hs0. Because of >=, a later lead wins a tie.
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
            // Trims to the last of the top three leads with nonzero amplitude. If none has any,
            // only Patol=1 is set and no cycles are built.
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
            // n1 and n2 are the two leads with the most complexes among those whose amplitude
            // exceeds 45% of the strongest. With D=100, a lead with Hr0=40 and Hs0=44 is left out.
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
            // With a single qualifying lead, the merge runs that lead against itself.
            if (n2==0)
                n2=n1;
            for (ci=1;ci<=1200;ci++) {
                    R_[ci]=0;
                    Qn_[ci]=0;
                    ST_[ci]=0;
            }
            Cikl[istl]=0;
            ci1=1;ci2=1;
            // Merges the peak positions of n1 and n2 in time order, like two sorted lists. R is
            // the peak when HR1 >= HS1, otherwise S0. The loop ends when either list runs out.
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
                // A complex of the other lead within 40 samples is consumed too, so one beat is
                // not proposed twice.
                if (n0==n1) {
                    if (ci2<=Cin[n2] && Math.abs(i10-i20)<40)
                        ci2++;
                    // j10 is the next peak of the chosen lead, or 0 at its end.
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
                // Counts other leads with an unassigned complex within 40 samples of i10. That
                // complex must be closer to i10 than to j10, and closer to i10 than its own next
                // complex j20. Setting ci=1200 ends the scan, so each lead counts at most once.
                // The reference lead counts only when Strok is 1.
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
                // With at least str_3 confirming leads a cycle is created at i10. The matching
                // complexes get Pci set to the cycle number; Pci 0 means unassigned.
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
            // R_R is the mean interval between adjacent cycles. Intervals 80 and 90 give 85.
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

            if (Strok!=1) {

                // Tries to turn still-unassigned complexes of the str_11 strongest leads into
                // cycles.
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
                        // && binds tighter than ||. More than str_3 agreeing leads always adds a
                        // cycle. The reference lead with any agreement (or strok_r below 12), or
                        // exactly str_3 leads, adds one only inside a gap over 1.7*R_R; with
                        // R_R=80 the gap must exceed 136.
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
                        // Inserts D so R_ stays ascending. Later cycles shift up one, and Pci
                        // labels are renumbered from the highest cycle down so that no label is
                        // moved twice.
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
                    // Removes unassigned complexes by shifting later entries left. ci0 is
                    // decremented so the entry moved into this slot is checked as well.
                    n = NOtv[(istl - 1) * Strok + istr0];
                    for (ci0=1;ci0<=Cin[n];ci0++) {
                        if (Pci[n][ci0]!=0)
                            continue;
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
                // j0 is 60% of the leads, rounded; Strok=5 gives 3. For each cycle the j0
                // strongest leads vote on a shared onset and end.
                for (j0=round(Strok*0.6),ci0=1;ci0<=Cikl[istl];ci0++) {
                    if (Strok>1) {
                        n_qn=0;we0_qn=0;n_st=0;we0_st=0;
                        for (istr=1;istr<=j0;istr++) {
                            n = ms_[istl][istr];
                            ci1=0;
                            // Setting ci to the loop limit ends the search at the first match.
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
                                            // Pairs whose onsets (or ends) differ by d < 5 add
                                            // (5-d)*w1*w2, with weight j0+1-rank. With j0=3, ranks
                                            // 1 and 2 and d=1, that is 4*3*2=24.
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
                        // A consensus is kept only if its best vote exceeds 5 per lead. Otherwise
                        // Qn_ and ST_ stay 0 from the clearing above.
                        if (we0_qn>Strok*5)
                            Qn_[ci0]=QN[n_qn][ci0];
                        if (we0_st>Strok*5)
                            ST_[ci0]=ST[n_st][ci0];
                    }
                    // Each lead without a complex for cycle ci0 gets an empty slot labelled ci0,
                    // and that window is searched again.
                    for (istr0=1;istr0<=Strok;istr0++) {
                        n = NOtv[(istl - 1) * Strok + istr0];
                        j=0;j1=0;
                        // Scanning downward leaves j1 at the earliest entry of a later cycle,
                        // which is where the slot goes.
                        for (ci=Cin[n];ci>=1;ci--) {
                            if (Pci[n][ci]==ci0)
                                j=1;
                            if (Pci[n][ci]>ci0)
                                j1=ci;
                        }
                        if (j!=0)
                            continue;
                        Cin[n]++;
                        // At the 1200 cap, the shift drops the last entry.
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
                        // istr now holds a lead number, not a rank.
                        istr=n;
                        // j is the index just before the new slot; it is passed to Perepad.
                        j=j1-1;
                        Dmin[n]=0;
                        // Window start: 25 before the cycle's R, at least 40 after this lead's
                        // previous R. With a consensus onset, at most 4 before it; without one, no
                        // earlier than 15 before R. Never below 7. R_=500 with a previous R at 440
                        // gives 475, then 480, then 485.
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
                        // Window end: R+60, but no later than this lead's next R minus 20. It is
                        // at least the consensus end+24 (else R+40) and at most Tm0-4. R_=500 with
                        // the next R at 550 gives 560, then 530, then 540.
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
                        // An empty window skips the search for this lead.
                        if (Tmd<=I1)
                            continue;
                        for (j5=1;j5<t2700;j5++) {
                            PT[j5]=T[n][j5];
                        }
                        Perepad(2,I1,j,n);
                    }
                }
            }
            }
            return;
    }

}
