package org.telnofen.coevolution.core.stat;

import java.util.Map;

import org.telnofen.coevolution.core.data.MSA;

/**
 * Statistical coupling analysis (Lockless and Ranganathan, 1999). The statistical energy of a
 * site is the distance, in log binomial probabilities of its residue group counts, from a site
 * that holds every group at its mean background probability. The coupling energy of site i under
 * a perturbation at site j is the change of site i's statistical energy when only the sequences
 * selected by the perturbation are kept.
 * <p>
 * Frequencies are scaled to one histogram size before the binomial probabilities are taken, so a
 * subset whose group frequencies equal those of the whole alignment has a coupling energy of 0
 * whatever its size. With one size the reference probabilities of the mean background column
 * cancel, and the energy is
 * kT* sqrt(sum over groups x of (ln P(n f'x, px) - ln P(n fx, px))^2), where fx and f'x are the
 * frequencies over all sequences and over the subset, px the mean probability and n the size.
 */
public class SCA {

	/** The mean background probability of each group, in group order */
	protected double[] meanProbs;
	/** The scaling factor kT* (arbitrary energy units) */
	protected double scaleFactor;
	/** The fewest residues a perturbation subset must hold */
	protected int minSubsetSize;
	/** The smallest fraction of the residues at site i a perturbation subset must hold */
	protected double freqCutoff;
	/** The histogram size frequencies are scaled to */
	protected int histSize;
	/** lnFactorials[k] = ln k!, for k = 0 to histSize */
	protected double[] lnFactorials;
	/** ln px and ln (1 - px) per group */
	protected double[] lnProbs;
	protected double[] lnOneMinusProbs;

	/**
	 * Prepares the statistics shared by every coupling energy of one MSA.
	 *
	 * @param msa			The MSA
	 * @param meanProbs		The mean background probability of each group
	 * @param charGroups	The residue groups; one histogram bin each
	 * @param groupIndexMap	Maps each residue character to its group index
	 * @param gapIndexMap	Maps every gap character to 0; it counts the gaps of a column, and the
	 * 						histogram size is the most residues any column holds (the sequences
	 * 						minus that column's gaps)
	 * @param scaleFactor	The scaling factor kT*, multiplied into every energy
	 * @param minSubsetSize	The minimum perturbation subset size: a subset with fewer residues at
	 * 						site i gives NaN
	 * @param freqCutoff	The frequency cutoff: a subset holding less than this fraction of the
	 * 						residues at site i gives NaN
	 */
	public SCA(MSA msa, double[] meanProbs, String[] charGroups, Map groupIndexMap,
			Map gapIndexMap, double scaleFactor, int minSubsetSize, double freqCutoff) {
		this.meanProbs = meanProbs;
		this.scaleFactor = scaleFactor;
		this.minSubsetSize = minSubsetSize;
		this.freqCutoff = freqCutoff;

		// The fewest gaps in any column gives the largest column of residues.
		int minGaps = msa.size();
		for (int c = 0; c < msa.getSequenceLength(); c++) {
			int gaps = CommonStats.getHist(msa.getChars(c), gapIndexMap, 1)[0];
			if (gaps < minGaps) minGaps = gaps;
		}
		histSize = msa.size() - minGaps;

		lnFactorials = new double[histSize + 1];
		for (int k = 1; k <= histSize; k++)
			lnFactorials[k] = lnFactorials[k - 1] + Math.log(k);

		lnProbs = new double[charGroups.length];
		lnOneMinusProbs = new double[charGroups.length];
		for (int x = 0; x < charGroups.length; x++) {
			lnProbs[x] = Math.log(meanProbs[x]);
			lnOneMinusProbs[x] = Math.log(1 - meanProbs[x]);
		}
	}

	/**
	 * Returns the statistical coupling energy of site i under a perturbation at site j.
	 *
	 * @param iCounts		The group histogram of column i over all sequences
	 * @param subsetCounts	The group histogram of column i over the perturbation subset
	 * @return				The coupling energy, or NaN where it is undefined: an empty column
	 * 						or a subset below the minimum size or the frequency cutoff
	 */
	public double getDeltaDeltaGij(int[] iCounts, int[] subsetCounts) {
		int total = CommonStats.sum(iCounts);
		int subsetTotal = CommonStats.sum(subsetCounts);
		if (total == 0 || subsetTotal < minSubsetSize
				|| subsetTotal < freqCutoff * total) return Double.NaN;

		double sumSq = 0;
		for (int x = 0; x < iCounts.length; x++) {
			double diff = lnBinom((int) Math.round(histSize * (double) subsetCounts[x] / subsetTotal), x)
					- lnBinom((int) Math.round(histSize * (double) iCounts[x] / total), x);
			sumSq += diff * diff;
		}
		return scaleFactor * Math.sqrt(sumSq);
	}

	/**
	 * ln of the binomial probability of k members of group x among histSize residues.
	 */
	protected double lnBinom(int k, int x) {
		double result = lnFactorials[histSize] - lnFactorials[k] - lnFactorials[histSize - k];
		if (k > 0) result += k * lnProbs[x];
		if (k < histSize) result += (histSize - k) * lnOneMinusProbs[x];
		return result;
	}
}
