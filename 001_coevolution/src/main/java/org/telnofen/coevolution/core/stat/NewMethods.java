package org.telnofen.coevolution.core.stat;

/**
 * Coupling scores that build on the per-sequence-pair similarity lists of the correlation
 * methods.
 */
public class NewMethods {

	/**
	 * Returns the case analysis score of sites i and j: a weighted correlation of their
	 * similarity lists over the sequence pairs that are cases of change. A pair (r1, r2) is a
	 * case when its residue groups differ at site i, at site j or at both; pairs that agree at
	 * both sites are left out, as their residues may simply be inherited. Each case adds the
	 * product of its standardised similarities, (sI - meanI) / sdI * (sJ - meanJ) / sdJ, with the
	 * weight 1 - P(equal | r1, r2) of the Pearson correlation, so pairs of close relatives count
	 * less. With the conservation norm the weight is also divided by 1 - P(equal | column) for
	 * each site that changes, so a change at a conserved site counts more. The score is the
	 * weighted mean of the products, and NaN when there is no case. Like a correlation it is
	 * positive for covarying similarities, but as the means and SDs are those of all pairs it is
	 * not bounded by 1. Pairs with a NaN similarity are skipped.
	 *
	 * @param groupIDsI		The group id of each sequence at site i (gaps have their own id)
	 * @param simListI		The similarity of each sequence pair at site i, in the pair order of
	 * 						pEqGivenR1R2 (r1 ascending, then r2 &lt; r1 ascending)
	 * @param simStatsI		{count, mean, SD} of simListI
	 * @param groupIDsJ		As groupIDsI, for site j
	 * @param simListJ		As simListI, for site j
	 * @param simStatsJ		As simStatsI, for site j
	 * @param pEqGivenR1R2	pEqGivenR1R2[r1][r2], r2 &lt; r1: the probability that sequences r1 and
	 * 						r2 hold equal residues
	 * @param pEqGivenCI	The probability that two sequences agree at site i
	 * @param pEqGivenCJ	The probability that two sequences agree at site j
	 * @param consNorm		true to apply the conservation norm
	 * @return				The case analysis score
	 */
	public static double getCaseAnalysisScore(int[] groupIDsI, double[] simListI,
			double[] simStatsI, int[] groupIDsJ, double[] simListJ, double[] simStatsJ,
			double[][] pEqGivenR1R2, double pEqGivenCI, double pEqGivenCJ, boolean consNorm) {
		double sum = 0, weightSum = 0;
		int p = 0;
		for (int r1 = 0; r1 < groupIDsI.length; r1++)
			for (int r2 = 0; r2 < r1; r2++, p++) {
				boolean changeI = groupIDsI[r1] != groupIDsI[r2];
				boolean changeJ = groupIDsJ[r1] != groupIDsJ[r2];
				if (!changeI && !changeJ || Double.isNaN(simListI[p]) || Double.isNaN(simListJ[p]))
					continue;
				double weight = 1 - pEqGivenR1R2[r1][r2];
				if (consNorm) {
					if (changeI) weight /= 1 - pEqGivenCI;
					if (changeJ) weight /= 1 - pEqGivenCJ;
				}
				sum += weight * (simListI[p] - simStatsI[1]) / simStatsI[2]
						* (simListJ[p] - simStatsJ[1]) / simStatsJ[2];
				weightSum += weight;
			}
		return sum / weightSum;
	}
}
