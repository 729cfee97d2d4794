package org.telnofen.coevolution.core.stat;

/**
 * Explicit likelihood of subset covariation (Dekker et al., 2004). A perturbation at site i
 * keeps the sequences whose residue at i is in the most frequent group. Without coupling, the
 * subset's residues at site j should look like a random draw from column j, whose most likely
 * ("ideal") composition keeps column j's group frequencies. The score compares the number of
 * ways to draw the observed subset composition from column j with the number of ways to draw the
 * ideal one.
 */
public class ELSC {

	/**
	 * Returns the ELSC coupling score -ln(prod C(Nx, nx) / prod C(Nx, mx)), where Nx, nx and mx
	 * are the counts of group x in column j, in the observed subset and in the ideal subset. The
	 * ideal subset has the observed subset's size, with the counts Nx * n / N rounded down and the
	 * remainder given to the groups with the largest fractions left. The score is 0 when the
	 * subset keeps column j's frequencies and grows as the subset departs from them.
	 *
	 * @param jCounts		The group histogram of column j over all sequences, gaps excluded
	 * @param subsetCounts	The group histogram of column j over the perturbation subset
	 * @return				The coupling score
	 */
	public static double getCouplingScore(int[] jCounts, int[] subsetCounts) {
		int total = CommonStats.sum(jCounts);
		int subsetTotal = CommonStats.sum(subsetCounts);
		if (subsetTotal == 0) return 0;

		int[] ideal = new int[jCounts.length];
		double[] rest = new double[jCounts.length];
		int left = subsetTotal;
		for (int x = 0; x < jCounts.length; x++) {
			double share = (double) jCounts[x] * subsetTotal / total;
			ideal[x] = (int) share;
			rest[x] = share - ideal[x];
			left -= ideal[x];
		}
		for (; left > 0; left--) {
			int best = -1;
			for (int x = 0; x < jCounts.length; x++)
				if (ideal[x] < jCounts[x] && (best == -1 || rest[x] > rest[best])) best = x;
			ideal[best]++;
			rest[best] = -1;
		}

		double score = 0;
		for (int x = 0; x < jCounts.length; x++)
			score += logChoose(jCounts[x], ideal[x]) - logChoose(jCounts[x], subsetCounts[x]);
		return score;
	}

	/**
	 * ln C(n, r), from the binomial probability at p = 1/2, which is C(n, r) / 2^n.
	 */
	protected static double logChoose(int n, int r) {
		return n == 0 ? 0 : CommonStats.logBinom(n, r, .5) + n * Math.log(2);
	}
}
