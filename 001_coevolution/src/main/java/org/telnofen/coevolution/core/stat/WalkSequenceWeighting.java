package org.telnofen.coevolution.core.stat;

import java.util.Arrays;

import org.telnofen.coevolution.core.data.MSA;

/**
 * Random walk-based sequence weights. A walker on the sequences of an MSA steps from sequence r
 * to another sequence s with probability proportional to their distance 1 - pEq(r, s), pEq being
 * MsaStats' fraction of columns with equal residues. The walk is reversible, so its stationary
 * distribution is proportional to each sequence's summed distance to all others: sequences far
 * from the rest are visited, and weighted, more than those in dense clusters of close relatives.
 */
public class WalkSequenceWeighting {

    /**
     * Returns one weight per MSA row, the stationary probability of the walk scaled so that the
     * weights average 1. When all sequences are at distance 0 from each other (e.g. identical
     * sequences, or a single sequence), every weight is 1.
     */
    public static double[] getWeights(MSA msa, MsaStats msaStats) {

        double[][] pEqGivenR1R2 = msaStats.getPEqGivenR1R2();
        int seqCount = msa.size();

        double[] result = new double[seqCount];
        Arrays.fill(result, 0.0);
        double total = 0.0;
        for (int r1 = 0; r1 < seqCount; ++r1) {
            for (int r2 = 0; r2 < r1; ++r2) {
                double dist = 1.0 - pEqGivenR1R2[r1][r2];
                result[r1] += dist;
                result[r2] += dist;
                total += 2 * dist;
            }
        }

        for (int r = 0; r < seqCount; ++r) {
            result[r] = total > 0.0 ? result[r] * seqCount / total : 1.0;
        }

        return result;
    }
}
