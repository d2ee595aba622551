package com.lanvetro.esnprinter.ecgFilterer;

public class ECGFilterer {

  private int Strok;
  private int[] NOtv = new int[13];
  private int Tm0;
  private int[][] T;
  private int[][] Ti;
  private int Patol = 0;
  private int[][] QN = new int[13][1201];
  private int[][] ST = new int[13][1201];
  private int D = 0;
  private int[] Cikl = new int[4];
  private int Fsin_istl = 0;
  private int trem_ = 0;
  private int An_tremn = 0;
  private int An_tremjk0 = 0;
  private int[][] del_ = new int[6][6];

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

    istl = Fsin_istl;
    if (Patol > 0) {
      Cikl[istl] = 1;
    }
    for (istr = 1; istr <= Strok; istr++) {
      n = NOtv[(istl - 1) * Strok + istr];
      if (Patol > 0) {
        QN[n][1] = Tm0;
      }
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
      // I1 reads ahead of i1. A new row of 5 differences enters the ring del_ only when i1 comes
      // within 12 of I1, and only then are the trimmed means recomputed. The last samples before
      // Tm0 - 2 are not rewritten.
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
          for (j = 1; j <= 5; j++) {
            del1 = 0;
            for (j20 = 1; j20 <= 5; j20++) {
              del1 = del1 + del_[j20][j];
            }
            del[j] = round(del1 / 5);
            max1 = 0;
            max2 = 0;
            for (j20 = 1; j20 <= 5; j20++) {
              // D is the shared field, also overwritten by An_trem.
              D = Math.abs(del_[j20][j] - del[j]);
              // jmax1 and jmax2 carry over between columns, but max2 starts at 0, so the first two
              // rows always fill both slots; exactly two distinct rows are dropped and three
              // averaged.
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

    for (n = 1; n <= F0; n++) {
      j2 = T[n][4] - T[n][3];
      j3 = T[n][5] - T[n][4];
      j4 = T[n][6] - T[n][5];
      I1 = 4;
      // Only I1 from 5 to Tm0 - 6 is clamped. Reads reach T[n][Tm0 - 4].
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
        // A sample is smoothed only if both adjacent steps are at least 20 and opposite in sign,
        // and no outer step in the same direction (over 2) is more than a sixth of them. For
        // example, 0,0,100,0,0 becomes 0, but 0,30,100,30,0 is kept because 70/30 = 2.
        if (j2 * j3 > 0 || Math.abs(j2) < 20 || Math.abs(j3) < 20
            || ((j2 * j1) > 0 && Math.abs(j1) > 2 && (j2 / j1 < 6))
            || ((j3 * j4) > 0 && Math.abs(j4) > 2 && (j3 / j4 < 6))
        ) {
          continue;
        }
        T[n][I1] = round((T[n][I1 - 1] + T[n][I1 + 1]) / 2);
        j2 = T[n][I1] - T[n][I1 - 1];
        j3 = T[n][I1 + 1] - T[n][I1];
      }
    }
  }

  // Поиск экстремумов
  private int minm(int min0) {
    int Hot = 0;
    int min1 = 0;
    int I1 = 0;
    int j = 0;

    Hot = T[An_tremn][min0];
    I1 = min0;
    j = 0;
    min1 = min0;
    // Walks on until a first lower point appears. It then stops once more than 3 valid samples
    // pass without a new low, or a sample rises 3 or more above it. It returns min0 unchanged if
    // nothing lower lies before An_tremjk0 - 2.
    while (I1 < An_tremjk0 - 2 && (min1 == min0 || j <= 3 && T[An_tremn][I1] < Hot + 3)) {
      I1 = I1 + 1;
      if (T[An_tremn][I1] > -32000) {
        j = j + 1;
        // An equal value within 6 samples moves the minimum to the end of a short flat bottom.
        // maxm has no such rule.
        if (T[An_tremn][I1] < Hot || (I1 - min1 < 6 && T[An_tremn][I1] == Hot)) {
          min0 = I1;
          Hot = T[An_tremn][I1];
          j = 0;
        }
      }
    }
    return min0;
  }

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

  /**
   * Result goes to trem_. It stays 0 for a span under 30, fewer than 3 extrema pairs, fewer than 2
   * kept peaks, or too sparse peaks.
   */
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

    // minm and maxm read these fields.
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
    if (jk0 - jn < 30) {
      flag1 = true;
    }
    if (!flag1) {
      while (T[n][j] == -32000 && j < jk0) {
        j = j + 1;
      }
      j5 = 0;
      flag1 = false;
      jotr0 = minm(j);
      jotr[0] = jotr0;
      flag1 = false;
      while (!flag1) {
        j5 = j5 + 1;
        jpol[j5] = maxm(jotr0);
        // A search returning its start ends the scan. That entry keeps h1 = h2 = 0 and is dropped
        // below.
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

        // Drops the single largest swing from the mean.
        jpol[j2] = 0;
        h1[j2] = 0;
        h2[j2] = 0;
        j2 = 0;
        j3 = 0;

        for (j = 1; j <= j5; j++) {
          // Swings lasting 20 or more samples (40 with nonzero F0) are dropped, and those over 15
          // (30) are halved.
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
          // For example, a 300-sample span needs j3 of at least 11.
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
            trem_ = round(j / (2 * j3));
          }
        }
      }
    }
  }
}
