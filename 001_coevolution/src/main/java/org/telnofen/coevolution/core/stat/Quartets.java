package org.telnofen.coevolution.core.stat;

/**
 * A quartet-based coupling score on the joint distribution of two columns. A quartet is the 2x2
 * sub-matrix of two groups a and b at site i and two groups c and d at site j. It is coupled in
 * the orientation (a,c),(b,d) when both of those cells are well populated and the pairs across,
 * (a,d) and (b,c), are rare: a change from a to b at i then goes with a change from c to d at j.
 */
public class Quartets {

	/**
	 * Returns the quartets score: the sum, over the coupled quartets and orientations, of the
	 * smaller of the two coupled cells. A quartet is coupled in the orientation (a,c),(b,d) when
	 * both cells hold at least minProb and the odds ratio P(a,c) P(b,d) / (P(a,d) P(b,c)) is at
	 * least minOddsRatio (a zero denominator counts as infinite). Two independent columns score
	 * 0; two perfectly coupled columns with k equally frequent groups (each at least minProb) score
	 * (k - 1) / 2.
	 *
	 * @param jointDist		The normalised joint distribution of column i (rows) and j (columns)
	 * @param minProb		The least probability of each coupled cell
	 * @param minOddsRatio	The least odds ratio of a coupled quartet
	 * @return				The score, or NaN for an undefined (NaN) distribution
	 */
	public static double getScore(double[][] jointDist, double minProb, double minOddsRatio) {
		if (Double.isNaN(CommonStats.sum(jointDist))) return Double.NaN;

		double score = 0;
		for (int a = 0; a < jointDist.length; a++)
			for (int b = a + 1; b < jointDist.length; b++)
				for (int c = 0; c < jointDist[a].length; c++)
					for (int d = 0; d < jointDist[a].length; d++) {
						if (c == d) continue;
						double ac = jointDist[a][c], bd = jointDist[b][d];
						if (ac < minProb || bd < minProb) continue;
						if (ac * bd >= minOddsRatio * jointDist[a][d] * jointDist[b][c])
							score += Math.min(ac, bd);
					}
		return score;
	}
}
