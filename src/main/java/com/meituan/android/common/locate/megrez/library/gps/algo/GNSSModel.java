/*
 * Scores GNSS reception as a number from 0 to 1. The mean satellite signal strength is clamped to
 * 5..35 dB and the count of satellites above 25 dB to 0..15. Each is scaled to 0..1, and the two
 * are blended 75/25.
 */
package com.meituan.android.common.locate.megrez.library.gps.algo;

public class GNSSModel {
    /**
     * 可见卫星平均信号强度阈值上限,建议35dB
     */
    private static final double GNSS_SNR_AVG_MAX = 35.0;
    /**
     * 可见卫星平均信号强度阈值下限,建议5dB
     */
    private static final double GNSS_SNR_AVG_MIN = 5.0;
    /**
     * 信号强大于25db的卫星颗数最大值,建议15颗
     */
    private static final double SNR_AVG_THAN25_COUNT_MAX = 15.0;
    /**
     * 信号强大于25db的卫星颗数最小值,建议0颗
     */
    private static final double SNR_AVG_THAN25_COUNT_MIN = 0.0;

    /**
     * Example: snravg 20 gives (20-5)/30 = 0.5, and a count of 6 gives 6/15 = 0.4, so the score is
     * 0.75*0.5 + 0.25*0.4 = 0.475. With both inputs at or above their caps the score is exactly
     * 1.0.
     */
    public static final double getModelValue(double snravg, int snrThan25Count) {
        return 0.75 * snrAvgNorm(snravg) + 0.25 * snrThan25CountNorm(snrThan25Count);
    }

    /**
     * Clamping before scaling keeps the result in 0..1, so 40 dB maps to 1.0 and 2 dB maps to 0.0.
     */
    private static final double snrAvgNorm(double snravg) {
        if (snravg >= GNSSModel.GNSS_SNR_AVG_MAX) {
            snravg = GNSSModel.GNSS_SNR_AVG_MAX;
        }
        if (snravg <= GNSSModel.GNSS_SNR_AVG_MIN) {
            snravg = GNSSModel.GNSS_SNR_AVG_MIN;
        }
        return (snravg - GNSSModel.GNSS_SNR_AVG_MIN)
                / (GNSSModel.GNSS_SNR_AVG_MAX - GNSSModel.GNSS_SNR_AVG_MIN);
    }

    /**
     * Counts of 15 or more give 1.0, and zero or negative counts give 0.0. The minimum is 0, so
     * the divisor is simply 15.
     */
    private static final double snrThan25CountNorm(int snrThan25Count) {
        double snrThan25 = snrThan25Count * 1.0;
        if (snrThan25 >= GNSSModel.SNR_AVG_THAN25_COUNT_MAX) {
            snrThan25 = GNSSModel.SNR_AVG_THAN25_COUNT_MAX;
        }
        if (snrThan25Count <= GNSSModel.SNR_AVG_THAN25_COUNT_MIN) {
            snrThan25 = GNSSModel.SNR_AVG_THAN25_COUNT_MIN;
        }
        return snrThan25
                / (GNSSModel.SNR_AVG_THAN25_COUNT_MAX - GNSSModel.SNR_AVG_THAN25_COUNT_MIN);
    }
}
