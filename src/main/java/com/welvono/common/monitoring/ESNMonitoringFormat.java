/*
 * Packs ECG samples into a lossy delta code and unpacks them, turning every four samples into
 * three bytes: one flag byte and four 4-bit step codes. All three methods share a running value in
 * a MonitorSmallint, which the caller passes from call to call so one stream can span many arrays.
 * The encoder moves that value by the quantized step rather than to the true sample, which is
 * exactly the amount the decoder adds back. Steps of 0 to 15 are exact, and larger ones are
 * rounded to a progression entry.
 */
package com.welvono.common.monitoring;

import java.util.Arrays;

public class ESNMonitoringFormat {

    /**
     * Flag-byte bits for each sample position in a group: entries 0 to 3 mark a large step for
     * samples 0 to 3, and entries 4 to 7 mark a negative step.
     */
    private static final byte[] mask =         { (byte) 0x80, (byte) 0x40, 32, 16, 8, 4, 2, 1 };
    /**
     * Step sizes for large steps, indexed by the 4-bit code; the encoder's branches pick these
     * same values.
     */
    private static final short[] progression = { 18, 21, 24, 28, 33, 39, 46, 54, 63, 73, 84, 96, 109, 123, 139, 160 };
    /**
     * A decoded value beyond plus or minus this bound resets the running value to 0.
     */
    private static final short maxValue = 15000;

    /**
     * Encodes only whole groups of four samples, writing three bytes per group, and leaves beg at
     * the last reconstructed value. For example, with beg at 100, sample 95 gives a difference of
     * -5, so it gets code 5 with its sign bit and beg becomes 95. A following sample of 130 then
     * gives a difference of 35, which is below 36, so it gets code 4 (step 33) with the large-step
     * flag, and beg becomes 128.
     */
    public static byte[] toMonitoringData(int[] data, MonitorSmallint beg) {
        byte[] out = new byte[(data.length * 3) / 4];
        Arrays.fill(out, (byte) 0);
        int result = 0;

        for (int k = 0; k < data.length / 4; k++) {
            for (int i = 0; i < 4; i++) {
                int difference = data[k * 4 + i] - beg.value;
                int absDifference = Math.abs(difference);
                int progressionValue;
                int progressionIndex;
                // Small steps are stored as they are, except 16, which has no 4-bit code. It is
                // clamped to 15, and the next sample absorbs the one-unit gap.
                if (absDifference < 17) {
                    progressionValue = progressionIndex = (absDifference == 16) ? 15 : absDifference;
                } else {
                    out[k * 3] = (byte) ((out[k * 3] + mask[i]) & 0xFF);
                    // Bucket bounds sit at or near the midpoints between neighbouring table
                    // entries, and every difference of 148 or more uses 160.
                    if (absDifference < 20) {
                        progressionIndex = 0;
                        progressionValue = 18;
                    } else if (absDifference < 23) {
                        progressionIndex = 1;
                        progressionValue = 21;
                    } else if (absDifference < 26) {
                        progressionIndex = 2;
                        progressionValue = 24;
                    } else if (absDifference < 31) {
                        progressionIndex = 3;
                        progressionValue = 28;
                    } else if (absDifference < 36) {
                        progressionIndex = 4;
                        progressionValue = 33;
                    } else if (absDifference < 43) {
                        progressionIndex = 5;
                        progressionValue = 39;
                    } else if (absDifference < 50) {
                        progressionIndex = 6;
                        progressionValue = 46;
                    } else if (absDifference < 59) {
                        progressionIndex = 7;
                        progressionValue = 54;
                    } else if (absDifference < 68) {
                        progressionIndex = 8;
                        progressionValue = 63;
                    } else if (absDifference < 79) {
                        progressionIndex = 9;
                        progressionValue = 73;
                    } else if (absDifference < 90) {
                        progressionIndex = 10;
                        progressionValue = 84;
                    } else if (absDifference < 103) {
                        progressionIndex = 11;
                        progressionValue = 96;
                    } else if (absDifference < 116) {
                        progressionIndex = 12;
                        progressionValue = 109;
                    } else if (absDifference < 131) {
                        progressionIndex = 13;
                        progressionValue = 123;
                    } else if (absDifference < 148) {
                        progressionIndex = 14;
                        progressionValue = 139;
                    } else {
                        progressionIndex = 15;
                        progressionValue = 160;
                    }
                }
                // The running value follows the quantized step in short arithmetic, which wraps on
                // overflow.
                if (difference < 0) {
                    beg.value = (short) (beg.value - progressionValue);
                } else {
                    beg.value = (short) (beg.value + progressionValue);
                }
                if (difference < 0) {
                    out[k * 3] = (byte) ((out[k * 3] + mask[i + 4]) & 0xFF);
                }
                // An even position puts its code in the high nibble. The following odd position
                // adds the low nibble and stores the byte: samples 0 and 1 go to byte 1, samples 2
                // and 3 to byte 2.
                if ((i + 1) % 2 == 1) {
                    result = (progressionIndex << 4) & 0xF0;
                } else {
                    result += progressionIndex;
                    out[k * 3 + 1 + i / 2] = (byte) (result & 0xFF);
                }
            }
        }
        return out;
    }

    /**
     * Decodes three bytes into four samples per group and ignores trailing bytes that do not fill
     * a group. Each output sample is the running value after its step, so the result depends on
     * beg at entry.
     */
    public static int[] toChannel(byte[] data, MonitorSmallint beg) {
        int[] out = new int[(data.length / 3) * 4];

        for (int k = 0; k < data.length / 3; k++) {
            for (int i = 0; i < 4; i++) {
                int progressionIndex;
                if ((i + 1) % 2 == 1) {
                    progressionIndex = (data[k * 3 + 1 + i / 2] >> 4) & 0x0F;
                } else {
                    progressionIndex = data[k * 3 + 1 + i / 2] & 0x0F;
                }
                // Masking with the sign-extended 0x80 still tests only bit 7, because the
                // sign-extended byte and the mask share their upper bits.
                if ((data[k * 3] & mask[i]) == 0) {
                    if ((data[k * 3] & mask[4 + i]) == 0) {
                        beg.value += (short) progressionIndex;
                    } else {
                        beg.value -= (short) progressionIndex;
                    }
                } else {
                    if ((data[k * 3] & mask[4 + i]) == 0) {
                        beg.value += progression[progressionIndex];
                    } else {
                        beg.value -= progression[progressionIndex];
                    }
                }
                // The reset happens before the sample is stored, so an out-of-range sample comes
                // out as 0.
                if (beg.value > maxValue || beg.value < -maxValue) {
                    beg.value = 0;
                }
                out[k * 4 + i] = beg.value;
            }
        }
        return out;
    }

    /**
     * Runs the same decoding as toChannel but keeps no samples. It only moves beg to the value
     * toChannel would leave, resets included.
     */
    public static void calculateAmplDiff(byte[] data, MonitorSmallint beg) {
        for (int k = 0; k < data.length / 3; k++) {
            for (int i = 0; i < 4; i++) {
                int progressionIndex;
                if ((i + 1) % 2 == 1) {
                    progressionIndex = (data[k * 3 + 1 + i / 2] >> 4) & 0x0F;
                } else {
                    progressionIndex = data[k * 3 + 1 + i / 2] & 0x0F;
                }
                if ((data[k * 3] & mask[i]) == 0) {
                    if ((data[k * 3] & mask[4 + i]) == 0) {
                        beg.value += (short) progressionIndex;
                    } else {
                        beg.value -= (short) progressionIndex;
                    }
                } else {
                    if ((data[k * 3] & mask[4 + i]) == 0) {
                        beg.value += progression[progressionIndex];
                    } else {
                        beg.value -= progression[progressionIndex];
                    }
                }
                if (beg.value > maxValue || beg.value < -maxValue) {
                    beg.value = 0;
                }
            }
        }
    }

}
