package com.lanvetro.esnprinter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Synthetic 12-lead ECG records as the printer reads them: EDF with 1 s records, int16 LE samples,
 * 1000 units per mV (DigMax 12000, PhysMax 12.0 mV), leads I, II, III, aVR, aVL, aVF, V1-V6.
 */
public final class EdfSamples {

    private static final String[] LEADS = {"I", "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6"};
    private static final double[] GAIN = {0.6, 1.0, 0.4, -0.8, 0.2, 0.7, -0.5, 0.4, 0.8, 1.2, 1.0, 0.8};
    // P, Q, R, S, T waves: amplitude mV, offset from R s, width s
    private static final double[][] WAVES = {{0.15, -0.16, 0.025}, {-0.1, -0.025, 0.008}, {1.0, 0, 0.01},
            {-0.25, 0.025, 0.008}, {0.3, 0.25, 0.05}};

    private EdfSamples() {
    }

    /** Samples [lead][n] in units of 1 µV: beats at bpm (first R at 0.4 s) plus a 50 Hz sine of mainsMv. */
    public static int[][] leads(int hz, int bpm, int seconds, double mainsMv) {
        int[][] data = new int[12][hz * seconds];
        double rr = 60.0 / bpm;
        for (int n = 0; n < hz * seconds; n++) {
            double t = n / (double) hz, beat = t - 0.4 - Math.round((t - 0.4) / rr) * rr, mv = 0;
            for (double[] w : WAVES)
                mv += w[0] * Math.exp(-Math.pow((beat - w[1]) / w[2], 2) / 2);
            for (int l = 0; l < 12; l++)
                data[l][n] = (int) Math.round(1000 * (GAIN[l] * mv + mainsMv * Math.sin(2 * Math.PI * 50 * t)));
        }
        return data;
    }

    /** The EDF file of {@link #leads}. */
    public static byte[] edf(int hz, int bpm, int seconds, double mainsMv) {
        int[][] data = leads(hz, bpm, seconds, mainsMv);
        StringBuilder h = new StringBuilder();
        field(h, "0", 8);
        field(h, "Test", 80);
        field(h, "Test", 80);
        field(h, "17.12.2610.20.30", 16);
        field(h, String.valueOf(256 * 13), 8);
        field(h, "", 44);
        field(h, String.valueOf(seconds), 8);
        field(h, "1", 8);
        field(h, "12", 4);
        for (String l : LEADS) field(h, "ECG " + l + "-Ref", 16);
        String[] perSignal = {"AgAgCl electrode:80", "mV:8", "-12:8", "12.0:8", "-12000:8", "12000:8", "HP:0.05Hz:80",
                hz + ":8", ":32"};
        for (String f : perSignal) {
            int colon = f.lastIndexOf(':');
            for (int l = 0; l < 12; l++) field(h, f.substring(0, colon), Integer.parseInt(f.substring(colon + 1)));
        }
        ByteBuffer bb = ByteBuffer.allocate(h.length() + 2 * 12 * hz * seconds).order(ByteOrder.LITTLE_ENDIAN);
        bb.put(h.toString().getBytes(StandardCharsets.US_ASCII));
        for (int s = 0; s < seconds; s++)
            for (int[] lead : data)
                for (int n = 0; n < hz; n++) bb.putShort((short) lead[s * hz + n]);
        return bb.array();
    }

    /** A printer JSON record holding {@link #edf}; extra is inserted as further keys, e.g. ",\"notFilter\":1". */
    public static String json(int hz, int bpm, int seconds, double mainsMv, String extra) {
        return "{\"Type\":12,\"Data\":\"" + Base64.getEncoder().encodeToString(edf(hz, bpm, seconds, mainsMv)) + "\"" + extra + "}";
    }

    /** Writes a sample record for manual runs: EdfSamples <file.json> [Hz]. */
    public static void main(String[] args) throws java.io.IOException {
        java.nio.file.Files.writeString(java.nio.file.Path.of(args[0]),
                json(args.length > 1 ? Integer.parseInt(args[1]) : 500, 75, 10, 0.2, ""));
    }

    private static StringBuilder field(StringBuilder h, String value, int width) {
        return h.append(String.format("%-" + width + "s", value));
    }
}
