package org.telnofen.coevolution.core.stat;

import org.telnofen.coevolution.core.data.MSA;
import org.telnofen.coevolution.core.data.Sequence;

/**
 * How often the sequences of an MSA hold equal residues, per sequence pair and per column. Two
 * sequences hold equal residues at a column when neither has a gap there and both have the same
 * character, ignoring case. Both statistics are computed once, in the constructor, so a later
 * change to the MSA is not seen.
 */
public class MsaStats {

    /**
     * Lower-triangular: row r1 holds r1 entries, one for each r2 &lt; r1.
     */
    protected double[][] pEqGivenR1R2 = null;

    /**
     * One entry per column.
     */
    protected double[] pEqGivenC = null;

    public MsaStats(MSA msa) {

        int seqCount = msa.size();
        int seqLength = msa.getSequenceLength();

        // Upper-cased rows with every gap replaced by 0, which never counts as equal.
        char[][] rows = new char[seqCount][];
        for (int r = 0; r < seqCount; ++r) {
            Sequence seq = msa.getSequence(r);
            rows[r] = seq.getSequence().toUpperCase().toCharArray();
            for (int c = 0; c < seqLength; ++c) {
                if (seq.isGap(c)) {
                    rows[r][c] = 0;
                }
            }
        }

        // Each equal pair at a column is counted once for the pair and once for the column.
        int[] colCounts = new int[seqLength];
        pEqGivenR1R2 = new double[seqCount][];
        for (int r1 = 0; r1 < seqCount; ++r1) {
            pEqGivenR1R2[r1] = new double[r1];
            for (int r2 = 0; r2 < r1; ++r2) {
                int count = 0;
                for (int c = 0; c < seqLength; ++c) {
                    if (rows[r1][c] != 0 && rows[r1][c] == rows[r2][c]) {
                        ++count;
                        ++colCounts[c];
                    }
                }
                pEqGivenR1R2[r1][r2] = ((double) count) / seqLength;
            }
        }

        // An MSA of fewer than two sequences has no pairs, and every column gives NaN.
        double pairCount = seqCount * (seqCount - 1) / 2.0;
        pEqGivenC = new double[seqLength];
        for (int c = 0; c < pEqGivenC.length; ++c) {
            pEqGivenC[c] = colCounts[c] / pairCount;
        }
    }

    /**
     * Returns, for each sequence pair, the fraction of all columns at which the two hold equal
     * residues. Row r1 holds r1 entries, [r1][r2] for r2 &lt; r1; the pairs run in this order
     * through CorrelationCoefficients' per-pair lists.
     */
    public double[][] getPEqGivenR1R2() {
        return pEqGivenR1R2;
    }

    /**
     * Returns the fraction of all sequence pairs that hold equal residues at the column.
     */
    public double getPEqGivenC(int column) {
        return pEqGivenC[column];
    }
}
