/*
 * Adapts ECGFilter onto ECGFilterer: each method transposes the sample-major input, where each
 * int[] holds one value per lead, into a lead-major matrix, runs filterData, then reads back the
 * filtered matrix or the RR array. Only the filtering methods write the pacemakers field, so
 * getPacemakers reports the latest getFilteredECG call on this instance.
 */
package com.welvono.common.utils;

import com.welvono.common.constants.ECGType;
import com.lanvetro.esnprinter.ecgFilterer.ECGFilterer;

import java.util.Arrays;
import java.util.List;

public class EmiasECGFilter implements ECGFilter {

    private int[] pacemakers = null;

    @Override
    public List<int[]> getFilteredECG(List<int[]> ecgData, int ecgType, int len, int frequency) {
        // Cleared first so that a failure inside ECGFilterer leaves null rather than the previous
        // recording's positions.
        pacemakers = null;
        // Rows are leads and columns are samples, so 5000 samples of 12 leads give a 12 by 5000
        // matrix; every sample array must be as long as the first, and an empty list fails at
        // get(0).
        int[][] data = new int[ecgData.get(0).length][ecgData.size()];
        for(int i=0;i<ecgData.size();i++){
            for(int j=0;j<ecgData.get(0).length;j++){
                data[j][i] = ecgData.get(i)[j]; //глобальный индекс перебора отведений
            }
        }
        int strok = 12;
        if(ecgType==ECGType.group){
            strok = 6;
        }
        // Duration is samples divided by frequency with integer division: 5000 samples at 500 Hz
        // give 10, and 5250 would also give 10.
        ECGFilterer ecgFilterer = new ECGFilterer(ecgData.get(0).length,0,frequency,1000,1,ecgData.size()/frequency,data);
        ecgFilterer.filterData();
        int[][] data_m25 = new int[ecgData.size()][ecgData.get(0).length];
        for(int i = 0;i<ecgData.size();i++){
            // Reading starts at row 1, so lead j-1 comes from row j and row 0 of the filtered
            // matrix is never copied.
            for(int j=1;j<ecgData.get(0).length+1;j++){
                data_m25[i][j-1] = ecgFilterer.getFilteredECG()[j][i];
            }
        }
        pacemakers = ecgFilterer.getpeismekers();
        // Arrays.asList returns a fixed-size view over data_m25, so callers can set elements but
        // cannot add or remove samples.
        return Arrays.asList(data_m25);
    }

    @Override
    public List<int[]> getFilteredECG(List<int[]> ecgData, int ecgType, int len, int frequency, int apm) {
        pacemakers = null;
        int[][] data = new int[ecgData.get(0).length][ecgData.size()];
        for(int i=0;i<ecgData.size();i++){
            for(int j=0;j<ecgData.get(0).length;j++){
                data[j][i] = ecgData.get(i)[j]; //глобальный индекс перебора отведений
            }
        }
        int strok = 12;
        if(ecgType==ECGType.group){
            strok = 6;
        }
        // Same call as the four-argument version except that apm is passed through instead of 0.
        ECGFilterer ecgFilterer = new ECGFilterer(ecgData.get(0).length,apm,frequency,1000,1,ecgData.size()/frequency,data);
        ecgFilterer.filterData();
        int[][] data_m25 = new int[ecgData.size()][ecgData.get(0).length];
        for(int i = 0;i<ecgData.size();i++){
            for(int j=1;j<ecgData.get(0).length+1;j++){
                data_m25[i][j-1] = ecgFilterer.getFilteredECG()[j][i];
            }
        }
        pacemakers = ecgFilterer.getpeismekers();
        return Arrays.asList(data_m25);
    }

    @Override
    public int[] getRrIntervals(List<int[]> ecgData, int ecgType, int len, int frequency) {
        int[][] data = new int[ecgData.get(0).length][ecgData.size()];
        for(int i=0;i<ecgData.size();i++){
            for(int j=0;j<ecgData.get(0).length;j++){
                data[j][i] = ecgData.get(i)[j]; //глобальный индекс перебора отведений
            }
        }
        int strok = 12;
        if(ecgType==ECGType.group){
            strok = 6;
        }
        ECGFilterer ecgFilterer = new ECGFilterer(ecgData.get(0).length,0,frequency,1000,1,ecgData.size()/frequency,data);
        ecgFilterer.filterData();
        // The RR array comes straight from ECGFilterer; these methods leave the pacemakers field
        // as it was.
        return ecgFilterer.getRRs();
    }

    @Override
    public int[] getRrIntervals(List<int[]> ecgData, int ecgType, int len, int frequency, int apm) {
        int[][] data = new int[ecgData.get(0).length][ecgData.size()];
        for(int i=0;i<ecgData.size();i++){
            for(int j=0;j<ecgData.get(0).length;j++){
                data[j][i] = ecgData.get(i)[j]; //глобальный индекс перебора отведений
            }
        }
        int strok = 12;
        if(ecgType==ECGType.group){
            strok = 6;
        }
        ECGFilterer ecgFilterer = new ECGFilterer(ecgData.get(0).length,apm,frequency,1000,1,ecgData.size()/frequency,data);
        ecgFilterer.filterData();
        return ecgFilterer.getRRs();
    }

    @Override
    public int[] getPacemakers() {
        // Null before any filtering call on this instance and after one that failed.
        return pacemakers;
    }
}
