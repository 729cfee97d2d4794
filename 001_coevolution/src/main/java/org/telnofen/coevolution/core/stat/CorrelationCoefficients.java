package org.telnofen.coevolution.core.stat;

import java.util.Arrays;

/**
 * Correlations between two MSA columns over the sequence pairs. Each column gives one similarity
 * per sequence pair, taken from a residue similarity matrix; the two lists are then correlated.
 * The pairs run in the order of MsaStats.getPEqGivenR1R2: (1,0), (2,0), (2,1), (3,0) and so on,
 * so n sequences give n(n-1)/2 entries. A pair whose similarity is undefined holds NaN (or rank
 * -1) and is left out of the statistics.
 */
public class CorrelationCoefficients {

    /**
     * Returns the similarity simMatrix[i1][i2] of each sequence pair (r1, r2), r2 &lt; r1, where
     * i1 and i2 are the charIndexList entries of the pair's characters. A pair with a character
     * indexed -1 gets NaN.
     */
    public static double[] getSimList(char[] column, double[][] simMatrix, int[] charIndexList) {

        double[] result = new double[column.length * (column.length - 1) / 2];
        int p = 0;
        for (int r1 = 0; r1 < column.length; ++r1) {
            int i1 = charIndexList[column[r1]];
            for (int r2 = 0; r2 < r1; ++r2) {
                int i2 = charIndexList[column[r2]];
                result[p++] = (i1 == -1 || i2 == -1) ? Double.NaN : simMatrix[i1][i2];
            }
        }

        return result;
    }

    /**
     * Returns {count, mean, population SD} over the non-NaN values. Both mean and SD are NaN when
     * no value counts.
     */
    public static double[] getStats(double[] values) {

        long count = 0;
        double sum = 0.0, sumSq = 0.0;
        for (int s = 0; s < values.length; ++s) {
            if (!Double.isNaN(values[s])) {
                count++;
                sum += values[s];
                sumSq += values[s] * values[s];
            }
        }
        double mean = count != 0 ? sum / count : Double.NaN;
        double sd = count != 0 ? Math.sqrt(sumSq / count - mean * mean) : Double.NaN;
        return new double[]{count, mean, sd};
    }

    /**
     * Returns {count, mean, population SD} over the ranks that are not -1.
     */
    public static double[] getStats(int[] ranks) {
        return getStats(toDoubles(ranks));
    }

    /**
     * Ranks the non-NaN values from 1 upwards, ascending. Tied values share the lowest rank of
     * their run (1, 2, 2, 4); NaN gets -1.
     */
    public static int[] getRankList(double[] values) {

        double[] sorted = new double[values.length];
        int count = 0;
        for (int s = 0; s < values.length; ++s) {
            if (!Double.isNaN(values[s])) {
                sorted[count++] = values[s];
            }
        }
        Arrays.sort(sorted, 0, count);

        int[] result = new int[values.length];
        for (int s = 0; s < values.length; ++s) {
            if (Double.isNaN(values[s])) {
                result[s] = -1;
            } else {
                // The first position of the value in the sorted run is the number of smaller values.
                int low = 0, high = count;
                while (low < high) {
                    int mid = (low + high) >>> 1;
                    if (sorted[mid] < values[s]) {
                        low = mid + 1;
                    } else {
                        high = mid;
                    }
                }
                result[s] = low + 1;
            }
        }

        return result;
    }

    /**
     * Pearson correlation of two per-pair lists. Each pair (r1, r2) weighs 1 - pEqGivenR1R2[r1][r2],
     * so pairs of close relatives count less. Co-deviations from the means in the stats are summed
     * where both values are non-NaN, then divided by both SDs and by the total weight of all pairs,
     * NaN pairs included. With equal weights and no NaN this is the plain Pearson correlation;
     * the means and SDs are unweighted, so unequal weights may take it past -1 or 1. A zero SD
     * gives a non-finite result, and a zero total weight gives NaN.
     */
    public static double getPearsonCorrelation(double[] listI, double[] statsI, double[] listJ,
            double[] statsJ, double[][] pEqGivenR1R2) {

        double corr = 0.0;
        double totalWeight = 0.0;
        int p = 0;
        for (int r1 = 0; r1 < pEqGivenR1R2.length; ++r1) {
            for (int r2 = 0; r2 < r1; ++r2, ++p) {
                double weight = 1.0 - pEqGivenR1R2[r1][r2];
                totalWeight += weight;
                if (!Double.isNaN(listI[p]) && !Double.isNaN(listJ[p])) {
                    corr += weight * (listI[p] - statsI[1]) * (listJ[p] - statsJ[1]);
                }
            }
        }
        corr /= statsI[2];
        corr /= statsJ[2];
        corr /= totalWeight;
        return corr;
    }

    /**
     * Spearman correlation: the Pearson correlation of the rank lists, ranks of -1 left out.
     */
    public static double getSpearmanCorrelation(int[] ranksI, double[] statsI, int[] ranksJ,
            double[] statsJ, double[][] pEqGivenR1R2) {
        return getPearsonCorrelation(toDoubles(ranksI), statsI, toDoubles(ranksJ), statsJ,
                pEqGivenR1R2);
    }

    /**
     * Copies ranks to doubles, -1 becoming NaN.
     */
    protected static double[] toDoubles(int[] ranks) {
        double[] result = new double[ranks.length];
        for (int s = 0; s < ranks.length; ++s) {
            result[s] = ranks[s] == -1 ? Double.NaN : ranks[s];
        }
        return result;
    }
}
