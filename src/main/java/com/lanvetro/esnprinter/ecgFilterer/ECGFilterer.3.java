package com.lanvetro.esnprinter.ecgFilterer;

/**
 * Per-lead tables indexed [lead][complex], with up to 1200 complexes in slots 1..1200.
 */
public class ECGFilterer {
	private int Strok;
	private int Tm0;
	
	private int[][] isk = new int[13][1201];
	private int[][] QN = new int[13][1201];
	private int[][] R = new int[13][1201];
	private int[][] S0 = new int[13][1201];
	private int[][] ST = new int[13][1201];
	private int[][] HR1 = new int[13][1201];
	private int[][] HS1 = new int[13][1201];
	private int[][] W1 = new int[13][1201];
	private int[][] Qs1 = new int[13][1201];
	private int[][] RVVo1 = new int[13][1201];
	private int[][] SVVo1 = new int[13][1201];
	private double[] shum1 = new double[1201];
	
	private int Tmd = 0;
	
	private int D2 = 0;
	private int[] Dmin = new int[13];
	
	/**
	 * Index reads reach up to about Tmd + 25, so Tmd must stay well below this size.
	 */
	private int[] PT = new int[76501];	
	
	private int RR = 0;

	private int D = 0;
	private int[] R_ = new int[1201];

	private int Per_RSF1 = 0;
	private int Per_RSci0 = 0;
	private int Per_RSci = 0;
	private int Per_RSn = 0;

	private int perepadJ = 0;
	
	// Scans PT for steep transitions (QRS complexes) and stores their bounds for lead n;
	// the index of the last stored complex ends up in perepadJ.
	private void Perepad(int F2, int i_nach, int j_nach, int N) {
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
        
        F1 = Per_RSF1; ci0 = Per_RSci0; ci = Per_RSci; n = Per_RSn;
        I1 = 5;
        j = 0;

        // Mode 2 resumes at the caller's index and count. Any other mode restarts at sample 20
        // with an empty list.
        if (F2 == 2) { nkrai = 1; I1 = i_nach; j = j_nach; } else {
            j = 0; I1 = 20; i_posl = 0;
            if (F2 == 1) nkrai = 5; else nkrai = 1;
        }
        
        i1_old = 0;
        // Stops 20 * nkrai samples before Tmd, so the look-ahead reads such as PT[I1 + 5] stay
        // within the filled part of PT. F2 == 1 leaves a 100-sample tail.
        while (I1 < Tmd - 20 * nkrai) {
            I1++; 
            // Candidates need a drop of at least 4 over 5 samples. The bar is 12 when F2 < 2 and
            // Strok > 1, and 7 in mode 2 more than 20 samples away from R_[ci0].
            if ( (PT[I1] - PT[I1 + 5]) < 4 || (F2 < 2 && PT[I1] - PT[I1 + 5] < 12 && Strok > 1) || (F2 == 2 && PT[I1] - PT[I1 + 5] < 7 && Math.abs(I1 - R_[ci0]) > 20) ) continue;
             // Drops above 650 in 5 samples are passed over, with a 10-sample jump.
             if (PT[I1] - PT[I1 + 5] > 650) {
    			I1 = I1 + 10;
                continue;}

            i1 = I1 + 5;
            Zanovo = true;
            while (Zanovo) {
                Zanovo = false; R1 = 0; s = S1 = R2 = 0; i_pred = I1 + 1;
                // Walks the peak back while earlier samples are higher, but never to i_posl or
                // before it, so a new complex cannot reach into the previous one. The loop ends
                // once I1 stops moving.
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
               
    			// I1 becomes the last index holding the maximum between the two bounds.
    			for (i0 = I1; i0 < i1; i0++) if (PT[i0] >= PT[I1]) I1 = i0;
                // i1 becomes the first index holding the minimum.
                for (i0 = i1; i0 > I1; i0--) if (PT[i0] <= PT[i1]) i1 = i0;

                i4 = I1;
                i5 = i1;
                i1_pred = i5 - 1;
                 	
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
                    // The onset may pass back over the previous complex's end ST[n][j] only while
                    // it stays within 10 samples of the peak. In mode 2 the limit applies only
                    // once j has reached ci.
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
                
                    D = PT[I1] - PT[i4];
					// Rises under 7 units or under 2 samples collapse the onset onto the peak. For
					// example, PT[I1] = 105 and PT[i4] = 100 give D = 5.
					if (D < 7 || I1 - i4 < 2) i4 = I1;  	
					// With F1 set and no earlier peak yet, this looks for a higher point before
					// the onset. A steep one becomes R1, with S1 at the old onset, and the onset
					// search runs again.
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
						if (i4 < qz && i4 > 10 && (PT[i4 - 2] < PT[i4] - 10 || PT[i4 - 5] < PT[i4] - 20 || PT[i4 - 10] < PT[i4] - 35)) {
							for (j10 = i4 - 9; j10 <= i4; j10++) if (PT[j10] > PT[i4]) i4 = j10; 	
							R1 = i4; 
							S1 = qz; 
							Nachalo = true; 	
						}	
					}
                }  	
            	
                Sklon_S = true;
                while (Sklon_S ) {  	
					Sklon_S = false; 
                    i1_pred = i1 - 1;
					while (i1 <= Tmd - 5 && i1 > i1_pred) { 
						i1_pred = i1;
						if (PT[i1 + 1] < PT[i1]) {i1++; continue; }
						if (PT[i1 + 2] < PT[i1] - 1) {i1+=2; continue; }
						if (PT[i1 + 3] < PT[i1] - 5) {i1+=3; continue; }

						// The 5- and 7-sample extensions are used only when there is no limiting
						// previous complex, the peak is 65 or more past the previous R, or the
						// complex is still under 30 samples wide.
						if (i1 <= Tmd - 7 && (((F2 >= 2 || j <= 0) && (F2 != 2 || j < ci)) || I1 - R[n][j] >= 65 || i1 - i4 < 30)) {
							if (PT[i1 + 5] < PT[i1] - 6) { 
								i1 = i1 + 5; 
								continue; 
							}

							if (PT[i1 + 7] < PT[i1] - 10) {  
								i1 = i1 + 5; 
								continue;
							}

							// A sample in the next 10 that rises above the peak becomes the new
							// peak, and the whole search restarts through Zanovo.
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
									j40 = i1; 
									for (j10 = i1; j10 <= i1 + 14; j10++) if (PT[j10] > PT[j40]) j40 = j10; 
									j50 = i1 + 15;
									for (j10 = j40 + 1; j10 <= j40 + 10; j10++) if (PT[j10] < PT[j50]) j50 = j10;
									D = PT[I1] - PT[i4];
									if (PT[I1] - PT[i1] > D) D = PT[I1] - PT[i1]; // минимальный Rst
									D2 = PT[j40] - PT[j50]; // все, что между ними, считается помехой
									if (PT[j40] > PT[I1] || (D2 > D * 1.5 && D < (j40 - I1) * 1.5)) { 
										I1 = j10; 
										i1 = i1 + 15;  
										Zanovo = true;  
									}
									// Integer slope test: a drop of 30 over 10 samples gives 3 and
									// extends i1, while 29 over 10 gives 2 and does not.
									if (!Zanovo && (PT[I1] - PT[i1 + 10]) / (i1 + 10 - I1) > 2) 
									i1 = i1 + 10; 
								}
							}
						} 						
                    } 
                
                    i5 = i1;  
                    if (i1 <= Tmd - 25) {
						i1_pred = i5 - 1;
						while (i5 <= Tmd - 5 && i5 > i1_pred) {
							i1_pred = i5;
							if (PT[i5 + 1] > PT[i5] + 2) { i5++; continue; }
							if (PT[i5 + 2] > PT[i5] + 3) { i5+=2; continue; }
							if (PT[i5 + 3] > PT[i5] + 5) { i5+=3 ; continue; }
							// The end may climb only while it stays no more than 10 above the
							// onset level, and later no higher than that level.
							if (i5 <= Tmd - 6 && PT[i5 + 5] <= PT[i4] + 10) {
								if (PT[i5 + 5] > PT[i5] + 6) { i5 += 5; continue; } 
								if (i5 <= Tmd - 16 && PT[i5 + 10] <= PT[i4]) {
									if (PT[i5 + 10] > PT[i5] + 10 && PT[i5 + 10] > PT[i5 + 5] + 7)  { i5+=5; continue; }
									if (PT[i5 + 15] <= PT[i4]) {
										if (PT[i5 + 15] > PT[i5] + 15 && (PT[i5 + 15] > PT[i5 + 10] + 10 || PT[i5 + 15] > PT[i5 + 5] + 20)) { i5+=10; continue; }
										if (PT[i5 + 15] > PT[i5] + 5 && (PT[i5 + 15] > PT[i5 + 10] + 20 || PT[i5 + 15] > PT[i5 + 5] + 12)) { i5+=10; continue; }
										D = PT[I1] - PT[i1]; D2 = PT[i4] -  PT[i5];
										if (D2 > D * .8 && i5 <= Tmd -26 && PT[i5 + 20] > PT[i5] + 15 && (PT[i5 + 20] > PT[i5 + 15] + 20 || PT[i5 + 25] > PT[i5 + 15] + 25)) i5=i5 + 15; 
									}
								}
							}
						}

						// A sharp rise-and-fall after the trough is handled here. If it is taller
						// than the current peak it replaces it and everything restarts. Otherwise
						// it becomes the second peak R2, with R1 and S1 holding the first pair,
						// unless the rise into the first peak was under 4.
						if (R2 == 0) {
							if (i5 - i4 > 50 && PT[I1] - PT[i1] > PT[i5] - PT[i4])
							while (i5 > i1 && PT[i5 - 1] > PT[i4]) i5--;
							else  
							if (PT[i5 + 2] < PT[i5] - 18 || PT[i5 + 5] < PT[i5] - 20 || PT[i5 + 10] < PT[i5] - 30) {
								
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
				// A trough within 25 samples of Tmd that comes less than 5 samples after the peak
				// rejects the candidate.
				if (i1 > Tmd - 25 && i1 - I1 < 5) Propusk = true; else Propusk = false;
                est = false; 	 	 	 
				Perep = true;
                while (Perep && !Propusk) { 
					Perep = false;
                                       
					if (R1 > 0 && PT[R1] > PT[I1]) R_max = R1; else R_max = I1; 
					if (R2 > I1 && PT[R2] > PT[R_max]) R_max = R2;
					if (s > 0 && PT[s] < PT[i1]) s_max = s; else s_max = i1;
					if (S1 > 0 && PT[S1] < PT[s_max]) s_max = S1;
					// D is the full height from the highest of the peaks to the lowest of the
					// troughs.
					D = PT[R_max] - PT[s_max]; 

					if (R1 > 0 && S1 > R1 && R1 < R_max) {
						D2 = PT[R1] - PT[S1];
						// Integer division truncates before the value reaches the double. For
						// example, a drop of 25 over 10 samples gives 2, not 2.5.
						if (S1 > i4) k01 = D2 / (S1 - i4); else k01 = 0;
						// && binds tighter than ||, so this reads as (k01 < 2 and D2 < 0.6 D) or
						// (k01 < 3 and D2 < 0.5 D).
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

					if (R_max < s_max) {i10 = R_max; i20 = s_max; }
					else {i10 = s_max; i20 = R_max; }
					// D10 is the largest drop from any point to a point 5 to 10 samples later
					// between the extremes. Spans of 10 or less just reuse D.
					if (i20 - i10 > 10) {
						D10 = 0;
						for (i2 = i10; i2 <= i20 - 5; i2++)
                                for (i3 = i2 + 5; i3 <= i2 + 10; i3++)
                                    if (i3 <= i20) {
                                        D2 = PT[i2] - PT[i3]; if (D2 > D10) D10 = D2;
                                    }
                    } else D10 = D;
					iskr_izol = 0;  
					D2 = PT[i4] -  PT[i5];
					
					// iskr_izol grades how far the end level differs from the onset level. For
					// example, D = 100 and D2 = 90 give 1, because 126 > 100, and then 2, because
					// 90 > 80.
					if (D2 > 80 && (D2 * 2 > D || D2 > PT[I1] - PT[i4]) || D2 * 1.4 > D) { 
						iskr_izol = 1; if (D2 > D * 0.8) iskr_izol=2;
                    }
					
					else
					if (D2 < -100 || D2 < -75 && D2 < -D * .7 || D2 < -40 && D2 < -D * .8 || D2 < -D * .9) 
						iskr_izol=2;
					
					// Peaks and troughs are rearranged only for Strok below 6, outside mode 2, and
					// when iskr_izol is nonzero.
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
								if (j == 0) { 
									// For the first complex the reference level is 100 samples
									// before the onset, clamped to index 2.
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
									// Finds the largest run of rising samples between the peak and
									// 4 before the trough. A run taller than 4 becomes the new
									// onset and peak.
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
								i0 = i40 = 0;
								// Finds the longest falling run between the onset and the peak,
								// and moves the onset to its end.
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
										
					if (PT[I1] - PT[i4] > PT[i5]-PT[i1]) { // начало после зубца
						if (i4 > I1-5) i2 = i4; else i2 = I1-5;
						if (i1 < I1+5) i3 = i1;else i3 = I1+5;
						// ostr is a second difference over up to 5 samples each side. For example,
						// 200 * 2 - 150 - 160 = 90.
						ostr = PT[I1] * 2 - PT[i2] - PT[i3];
					} else {
						if (I1 > i1 - 5) i2 = I1; else i2 = i1 - 5;
						if (i5 < i1 + 5)i3 = i5; else i3 = i1 + 5; 
						ostr = PT[i2] + PT[i3] - PT[i1] * 2;
					}
					shum = 0; 

                    // Оценка шума и помех на горизонтальных участках кривой.
					if (Strok == 1 && F2 != 2) {
                        // Noise is the summed height of small local peaks within 50 samples before
                        // the onset and after the end, measured down to the nearest minima. The
                        // window never starts before the previous end plus 2, and the complex
                        // itself is skipped.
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

					// A peak at or before the previous complex's end is rejected.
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
					if (Strok == 1 && R1 > 0 && S1 > 0) {
						if (PT[R1] - PT[S1] > PT[R1] - PT[i4]) j1 = S1;
						else j1 = i4; 
						// By precedence the second clause, noise above twice the height while
						// close to the previous R, applies even when Perep is already set.
						if (!Perep && shum > (PT[R1] - PT[j1]) * 3 || 
								shum > (PT[R1] - PT[j1]) * 2 && j > 0 && I1 - R[n][j] < RR) { 	 i4 = S1;  R1 = 0; Perep = true;}
					}

			}  
			// A narrow peak within 30 of the previous R replaces that entry only if it is taller.
			// Otherwise it is rejected.
			if (!Propusk && Strok == 1 && j > 0 && (I1 - R[n][j] <= 30) && (i1 - I1 < 20)) {// при пропуске R сравнить R зубцы с предыдущим (j-1) 
				if (D > W1[n][j]) { 
				i4 = QN[n][j];  
				j--; 
				est = true; }
				else Propusk = true;

			}
				
			
			if (!Propusk && !est) {
				if (i1 - I1 < 4) { if (iskr_izol > 0) Propusk = true;
					if (PT[I1 - 5] - PT[I1 - 2] > D / 2 && PT[I1 + 5] - PT[I1 + 7] > D / 2) Propusk = true;
				}
				// Dmin[n] / 1.4 is a double division, but Dmin[n] / 2 truncates. For example, with
				// Dmin = 30 a complex is rejected when D < 15.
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


			// Comparisons with stored complex j need j > 0, and in mode 2 also j >= ci.
			if (j > 0 && (F2 < 2 || F2 == 2 && j >= ci)) {
				if (!Propusk && !est
					 && F2 != 2 && Strok == 1) {
					if (PT[I1] - PT[i4] < 0.1 * D && PT[QN[n][j]] - PT[i4] > D ) Propusk = true;
					if (iskr_izol > 1 && Math.abs(D2) > Dmin[n] && D < 25) Propusk = true;
					if (shum > D * 3 && D < 15) Propusk = true; 
					
					if (shum > (D - D2) * 4 && D - D2 < 18) Propusk = true;
				}
                
											
				if (!Propusk && !est && i1 - i4 > 30 && S0[n][j] - QN[n][j] > 30 && (i4 - ST[n][j] < 60 || I1 - R[n][j] < 88) 
					&& (Math.abs(PT[I1] - PT[R[n][j]]) < 20 && Math.abs(PT[i1] - PT[S0[n][j]]) < 20) && D > 50 && ostr > 20.0) est = true;
				if (!Propusk && !est && (i4 <= ST[n][j] + 2 )
						 && (iskr_izol != 0 || i1 - I1 > 30 && i1 - I1 > S0[n][j] - R[n][j] || i1 - i4 > 50 || i1 - I1 >= 20 && I1 - i4 > 25)) {
					for (i2 = I1; i2 <= i1 - 5; i2++) {
						if (PT[i2] - PT[i2 + 5] < 2) {
							if(i2 + 5 > i1_old)	i1 = i2 + 5;
							Propusk = true;
						}
					}
					// This sets Propusk whether or not the loop matched, so the branch always
					// rejects the candidate. The loop can only move i1 to 5 past the last flat
					// step that lies beyond i1_old.
					Propusk = true;
				}
				
				if (!Propusk && !est && (i4 - ST[n][j] < 35 && I1 - R[n][j] < 50 && iskr_izol == 0)) {
					// It replaces the previous complex only if 13% taller. For example, W1 = 100
					// needs D > 113.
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
						// Within 50 of the previous R the new complex overwrites it. Otherwise it
						// is added.
						if (I1 - R[n][j] < 50) j--;  
						est = true; 
					} 	
				}  	

				if (!Propusk && !est && Strok == 1) {
					if (D < 15 && PT[I1] - PT[i4] < 15)	Propusk = true;
					if (PT[I1] - PT[i4] > PT[i4] - PT[i1]) { // начало после R
						i2 = I1;
						// These slopes are integer quotients, so 23 over 10 gives 2 and fails the
						// 2.3 test below.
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

			// Forces est to true for every candidate, so from here on only Propusk decides whether
			// the complex is stored; a cleared est only matters inside the tests above.
			est = true; 


			// j stays below 1200 so that j + 1 still fits the 1201-slot rows. Slot 0 is never
			// filled here, because the first store goes to 1.
			if (j < 1200 && !Propusk && est) 
			{ 	
				// A candidate that made j step back is written over the previous complex's slot.
				// In mode 2 the slot is always ci, whatever j held.
				j++; if (F2 == 2) j = ci; 
				
				if (R1 > 0 && PT[R1] > PT[I1]) R_max = R1; else R_max = I1;
				if (R2 > I1 && PT[R2] > PT[R_max]) R_max = R2;
				if (s > 0 && PT[s] < PT[i1]) s_max = s; else s_max = i1;
				if (S1 > 0 && PT[S1] < PT[s_max]) s_max = S1;
				
				W1[n][j] = PT[R_max] - PT[s_max]; 
				
				R[n][j] = R_max; 
				if (s > R[n][j] && PT[s] < PT[i1]) S0[n][j] = s; else S0[n][j] = i1;
				if (S1 > R[n][j] && PT[S1] < PT[S0[n][j]]) S0[n][j] = S1;

				QN[n][j] = i4; ST[n][j] = i5; Qs1[n][j] = i5 - i4;
                 	
                 	
				// HR1 and HS1 are clamped at 0, and when neither is clamped they add up to W1. For
				// example, W1 = 120 with a rise of 80 gives HR1 = 80 and HS1 = 40.
				HR1[n][j] = PT[R[n][j]] - PT[i4];
				if (HR1[n][j] < 0) HR1[n][j] = 0;
				HS1[n][j] = W1[n][j] - HR1[n][j]; 		
				if (HS1[n][j] < 0) HS1[n][j] = 0;

				isk[n][j] = RVVo1[n][j] = SVVo1[n][j] = 0;
				if (HR1[n][j] > 0) {
					// The level sits 40% of HR1 above the onset, and RVVo1 is the distance between
					// where the two flanks cross it.
					H_sredina = PT[i4] + round(HR1[n][j] * .4); // Коэффициент (0.4) может быть изменен.
					if (s_max > i4 && s_max < R_max) i2 = s_max + 1; else i2 =i4 + 1;
					while (i2 < R_max - 1 && PT[i2] < H_sredina && H_sredina - PT[i2] >= PT[i2 + 1] - H_sredina) i2++;
					if (s_max > R_max) i3 = s_max - 1; else i3 = i1 - 1;
					while (i3 > R[n][j] + 1 && PT[i3] < H_sredina && H_sredina - PT[i3] >= PT[i3 - 1] - H_sredina) i3--;
					RVVo1[n][j] = i3 - i2;  
				}
				if (HS1[n][j] > 0 ) {
					H_sredina = PT[i4] - round(HS1[n][j] * .4); // Коэффициент (0.4) может быть изменен.
					if (R_max > i4 && R_max < s_max) i2 = R_max + 1; else i2 =i4 + 1;
					while (i2 < s_max - 1 && PT[i2] > H_sredina && PT[i2] - H_sredina > H_sredina - PT[i2 + 1]) i2++;
					if (R_max > s_max) i3 = R_max - 1; else i3 = i5 - 1;
					while (i3 > s_max + 1 && PT[i3] > H_sredina && PT[i3] - H_sredina > H_sredina - PT[i3 - 1]) i3--;
					SVVo1[n][j] = i3 - i2;  
				}

				shum1[j] = shum;
				// Complexes after the first are flagged 5 or 4 from the level difference measured
				// 40 samples outside the complex. The ends are clamped to 2 and Tm0 - 2.
				if (j > 1 && ((iskr_izol > 0) || Math.abs(D2) > 70 || 
						j > 1 && Strok == 1 && 
						Math.abs(PT[R[n][j]] - PT[R[n][j - 1]]) > 100 && 
						Math.abs(PT[S0[n][j]] - PT[S0[n][j - 1]]) > 100 && 
						Math.abs(PT[QN[n][j]] - PT[QN[n][j - 1]]) > 100)) { 
					if (iskr_izol > 0) isk[n][j] = 5;
					if (i4 > 42) i4 = i4 - 40; else i4 = 2;
					if (i5 < Tm0 - 42) i5 = i5 + 40; else i5 = Tm0 - 2;
					D2 = PT[i4] -  PT[i5];
					if (Math.abs(D2) > 100 && Math.abs(D2) > D * .5) isk[n][j] = 5;
					if (Math.abs(D2) > 100 && Math.abs(D2) > D * 2) isk[n][j] = 4;
				}
			
				// Mode 1 stops after 15 complexes.
				if (F2 == 1 && j >= 15) break; 
			}
			
			// The next search starts at this trough, and i_posl stops the next peak walking back
			// into it.
			I1 = i1;
			i1_old = i1; 
			i_posl = i1+1;
			/* положение следующего цикла между полученной и предыдущей
			  точками */
		}
        // Holds the index of the last stored complex, or the resume index if none was stored.
        perepadJ = j;
	}
}
