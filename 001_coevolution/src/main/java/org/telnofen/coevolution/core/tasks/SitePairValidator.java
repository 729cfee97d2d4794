package org.telnofen.coevolution.core.tasks;

/**
 * Decides which site pairs of an MSA are scored, plotted and analysed.
 */
public interface SitePairValidator {
	public boolean isValidSitePair(int site1, int site2);
}
