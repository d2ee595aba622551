package com.lanvetro.esnprinter.ecgFilterer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lead filter working on 1-based arrays; index 0 of each array is unused. Ti5 and Tf hold the
 * double-rate signal (Tm0i samples), Ti the half-rate one (Tm0 samples).
 */
public class ECGFilterer {

	private int iwr, Strok, stolb;

	private int[] NOtv = new int[12+1];// out leads
	private int Tm0; // analysis length
	private int Tm0i;

	private int Frequency, LenghtECGSec, initial_frequency;
	int initial_digitMax, initial_valueMax;

	private double ktime;

	private int LeadsCount;

	private int[][] Tf;
	private int[][] Ti;

	private int[][] Ti5;

	private int[][] TFilt;

	private int[][] initial_TFilt;

	private int Patol = 0;
	private int[] Asin = new int[12+1];

	private int[] Qn_ = new int[1200 + 1];
	private int[] ST_ = new int[1200 + 1];

	private int[] MT = new int[76500 + 1];
	private int[][] QN = new int[12+1][1200 + 1];
	private int[][] R = new int[12+1][1200 + 1];

	private int[] RRs = new int[1200 + 1];
	private int[][] ST = new int[12+1][1200 + 1];
	private int D2 = 0;
	private int[] Cikl = new int[3+1];
	private int Fsin_istl = 0;

	private int[] s_sin = new int[12+1];

	private int[] Npe_ = new int[3+1];
	private int jp = 0;
	private int[][] na_iwr = new int[3+1][1200 + 1];
	private int[][] ko_iwr = new int[3+1][1200 + 1];
	private int[] peismerers;
	private int Porog_iwr = 8;
	private int[][] del_ = new int[5+1][5+1];
	private int[] del_1 = new int[5+1];

	private int perer;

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
		// Scratch copy of one lead; Tm0i must not exceed 30000 or the fill overruns.
		int[] Mti = new int[12*2500+1];

		int k = 0;
		for (istr = 1; istr <= Strok; istr++) {
			// Leads are laid out column by column. Once a lead number falls outside 1..12, the
			// rest of this column is skipped, since nDisabled is never reset.
			n = NOtv[(istl - 1) * Strok + istr];
			if (n < 1 || n > 12) nDisabled = true;
			if (nDisabled) continue;
			if (iwr > 0 && Npe_[istl] > 0) {
				for (int i = 1; i <= Tm0i; i++)
					Mti[i] = Ti5[n][i];

				for (jp = 1; jp <= Npe_[istl]; jp++) {
					// Interval bounds are stored in half-rate units, so they are doubled here.
					i1 = na_iwr[istl][jp] * 2;
					i2 = ko_iwr[istl][jp] * 2;
					// Straight line between the interval ends, with the slope truncated to an int.
					// For example, bounds 100..110 become samples 200..220, and samples 201..219
					// are replaced.
					k = (Ti5[n][i2] - Ti5[n][i1]) / (i2 - i1);
					for (int i = i1 + 1; i <= i2 - 1; i++)
						Mti[i] = Ti5[n][i1] + round((k * (i - i1)));
				}
				// Ten-point moving average over i-4..i+5. The first 4 and last 5 samples are
				// copied from the nearest computed point below.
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

			// A second nine-point smoothing, done only for leads whose s_sin exceeds 1000*ktime.
			// Tf serves as a copy so the sums read unsmoothed values.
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
						// Residual (raw minus smoothed) for 5 periods of i5 samples. Marked
						// intervals and QN..ST spans widened by 5 are skipped, so complexes do not
						// enter the template.
						del_[j2][J] = Ti5[n][I1] - MT[I1];
					}
				}
				j2 = 1;
				i1 = 3;
				j1 = 1;
				while (i1 < Tm0i - 2) {
					int perer;
					// Refill one period slot once the output point gets within 25 samples of the
					// read point. j2 wraps 1..5, so the oldest period is overwritten.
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
					// Trimmed mean per phase: average the 5 periods, drop the two farthest from
					// that average, and average the other three. For 10,12,11,40,-20 the mean is
					// 10, so 40 and -20 are dropped and 33/3 gives 11.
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
					// j1 cycles 1..i5, so each sample loses the residual of its own phase.
					Tf[n][i1] = Ti5[n][i1] - del_1[j1];
					i1++;
					j1++;
					if (j1 > i5)
						j1 = 1;
				}
				// The loop covers only 3..Tm0i-3, so the ends come from the smoothed signal.
				for (int i = 1; i <= 2; i++)
					Tf[n][i] = MT[i];
				for (int i = Tm0i - 2; i <= Tm0i; i++)
					Tf[n][i] = MT[i];
			} else {
				for (int i = 1; i <= Tm0i; i++)
					Tf[n][i] = MT[i];
				// CYCLIC FILTRATION
				for (ci = 1; ci <= Cikl[istl]; ci++) {
					// Saved here because QN/ST may be replaced by Qn_/ST_ below; they are restored
					// after the loop.
					Qn_p[ci] = QN[n][ci];
					ST_p[ci] = ST[n][ci];
					if (QN[n][ci] <= 0 || ST[n][ci] <= 0)
						continue;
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
					// An R position outside QN..ST is dropped.
					if (QN[n][ci] > R[n][ci] | ST[n][ci] < R[n][ci])
						R[n][ci] = 0;
					pomeh_ = 0;
					pomeh_l = 0;

					int Pr_1 = 1;

					// j1 starts the window before the complex. j_per counts how many i5-sample
					// periods (4 down to 1) fit before QN or after the previous ST. Pr_1=0 means
					// none fit.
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
								// pomeh_ sums absolute deviations from the per-phase mean and
								// serves as a noise measure.
								del0 = Math.abs(Ti5[n][I1] - MT[I1] - del[j][1]);
								pomeh_ = pomeh_ + del0;
							}
						}
						pomeh_l = pomeh_;

					}
					int Pr_2 = 1;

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
					// Makes j3-j1 a multiple of 5, so 2*(j3-j1) is a multiple of i5 and both
					// templates share phase. For j1=100 and j3=163, 63%5=3, so j3 becomes 165.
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
									if (I1 < QN[n][ci + 1])
										;
									else
										continue;
								}
								del0 = Ti5[n][I1] - MT[I1];
								pomeh_ = pomeh_ + Math.abs(del[j][2] - del0);
							}
						}
					}
					// With only one side available, that template is used for both, and the noise
					// sum is doubled to match a two-sided one.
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
						// min_ and max_ start at 0, so the range D always includes zero.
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
						gr1 = (QN[n][ci] - 1) * i2 - 1;
						gr2 = ST[n][ci] * i2;
						// gr0 marks 45% of the way into the complex. The boundary search may not
						// pass it.
						gr0 = gr1 + round((gr2 - gr1) * 0.45);
						// On noisy leads, each boundary is moved inward while the smoothed signal
						// stays flat relative to an anchor. The anchor moves on each small sign
						// reversal.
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
						for (; I1 <= gr2; I1++) {
							// Phase relative to the start of the template; a remainder of 0 maps
							// to i5.
							int j = (I1 - j1 * 2) % i5;
							if (j == 0)
								j = i5;
							// Each sample gets a linear mix of the two templates, weighted by its
							// position within j1*2..j3*2.
							del1 = round((float) ((del[j][1] * (I1 - j1 * 2) / (j3 * 2 - j1 * 2))
									+ (del[j][2] * (j3 * 2 - I1) / (j3 * 2 - j1 * 2))));
							Tf[n][I1] = Ti5[n][I1] - del1;
						}
					}
				}
				for (ci = 1; ci < Cikl[istl]; ci++) {
					QN[n][ci] = Qn_p[ci];
					ST[n][ci] = ST_p[ci];
				}
			}
		}
		return;
	}

	public void filterData() {
		try {
			String str = "";
			set_otv();
			set0();
			for (int istl = 1; istl <= stolb; istl++) {
				if (initial_frequency == 500 || initial_frequency == 1000) {
					// PREDV_OBRAB
					for (int istr = 1; istr <= LeadsCount; istr++) {
						int n = NOtv[(istl - 1) * LeadsCount + istr];
						if (iwr > 0) {
							Fsin500_Predv(n);
							Ti[n][1] = round((Tf[n][1] + Tf[n][2]) * 0.5);
							for (int i = 2; i <= Tm0; i++) {
								int D1 = 0, D2 = 0;
								// With Porog_iwr 8, pairs differing by less than 6 are averaged.
								// Otherwise the sample farther from the previous output is kept,
								// so spikes survive. If the two move in opposite directions, both
								// are kept, overwriting the previous output.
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
							for (int i = 1; i <= Tm0; i++)
								Ti[n][i] = round((Ti5[n][(i - 1) * 2 + 1] + Ti5[n][i * 2]) * 0.5);// calculate averaged signal
						}
					}
				}
				// LEFT_RIGHT
				Rasp_QRS(istl);
				// Must follow Rasp_QRS, which supplies the QN/ST/Cikl that Fsin_500 reads.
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
			float Amp_koef = initial_digitMax / initial_valueMax / 100;
			for (int j = 1; j <= LeadsCount; j++)
				for (int i = 0; i < TFilt[j].length; i++)
					TFilt[j][i] = round(TFilt[j][i] * Amp_koef);
			if (initial_frequency != 250 && initial_frequency != 500) {
				// resample back to the initial frequency
				initial_TFilt = new int[LeadsCount + 1][LenghtECGSec * initial_frequency];
				int tmp_val = 0;
				// Linear upsampling by an integer factor. With Frequency 250 and an initial rate
				// of 1000, sample i goes to 4i and 4i+1..4i+3 step by (next-current)/4.
				int freq_koef = initial_frequency / Frequency;
				for (int j = 1; j <= LeadsCount; j++) {
					for (int i = 0; i < LenghtECGSec * Frequency; i++) {
							initial_TFilt[j][i * freq_koef] = TFilt[j][i];
							tmp_val = (TFilt[j][i + 1] - TFilt[j][i]) / freq_koef;
							for (int k = 1; k < freq_koef; k++)
								initial_TFilt[j][i * freq_koef + k] = TFilt[j][i] + tmp_val * k;
					}
					// The final sample repeats its predecessor.
					initial_TFilt[j][LenghtECGSec * initial_frequency - 1] = initial_TFilt[j][LenghtECGSec 
					                                                                         * initial_frequency - 2];
				}
				TFilt = new int[LeadsCount + 1][LenghtECGSec * initial_frequency];
				for (int I1 = 1; I1 <= Strok; I1++)
					System.arraycopy(initial_TFilt[I1], 0, TFilt[I1], 0, LenghtECGSec * initial_frequency);
			}
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
					"Error filtering ECG:{0}", e.getMessage());
			// Logged, then rethrown so callers still see the failure.
			throw e;
		}
	}

	/**
	 * Returns the internal array itself, not a copy.
	 */
	public int[][] getFilteredECG() {
		return TFilt;
	}

	public int[] getRRs() {
		return RRs;
	}

	public int[] getpeismekers() {
		return peismerers;
	}
}
