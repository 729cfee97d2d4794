/*
 * Adds intra-protein site-pair rules on top of the inherited site filter. The constructor reads a
 * minimum site separation and a maximum fraction of sequences with connected gaps, prints each to
 * standard output and checks its range. isValidSitePair then accepts a pair only if both sites
 * pass isValidSite, their ungapped positions are far enough apart, and few enough sequences share
 * a gap across the pair.
 */
package org.telnofen.coevolution.intra;

import org.telnofen.coevolution.core.config.Config;
import org.telnofen.coevolution.core.config.ConfigException;
import org.telnofen.coevolution.core.data.Sequence;
import org.telnofen.coevolution.core.tasks.MsaFilter;
import org.telnofen.coevolution.core.tasks.SitePairValidator;

public class IntraMsaFilter extends MsaFilter implements SitePairValidator {
	/**
	 * These starting values are replaced in the constructor, which either stores a value that
	 * passed its range check or throws.
	 */
	protected int minSiteSep = -1;
	protected double maxConnGapsPerSitePair = Double.NaN;
	
	public IntraMsaFilter(Config config) throws ConfigException {
		super(config, true);
		System.out.println("Site filtering options specific to intra-protein analysis");
		System.out.print("Minimum site separation: ");
		minSiteSep = Integer.parseInt(config.getProperty("minSiteSep"));
		System.out.println(minSiteSep);
		// Zero is allowed; with zero, only pairs at the same ungapped position are rejected.
		if(minSiteSep < 0) {
			throw new ConfigException("Invalid minimum site separation.");
		}
		System.out.print("Maximum fraction of sequences having connected gaps at a site pair: ");
		maxConnGapsPerSitePair =  Double.parseDouble(config.getProperty("maxConnGapsPerSitePair"));
		System.out.println(maxConnGapsPerSitePair);
		// The accepted range is 0 up to but not including 1. At 0, a single sequence with a
		// connected gap rejects the pair.
		if(maxConnGapsPerSitePair < 0 || maxConnGapsPerSitePair >= 1) {
			throw new ConfigException("Invalid maximum fraction of sequences having connected gaps at a site pair.");
		}
	}



	public boolean isValidSitePair(int site1, int site2) {
		if(!isValidSite(site1))
			return false;
		if(!isValidSite(site2))
			return false;
		// Separation must exceed minSiteSep. With minSiteSep 3, positions 10 and 13 are rejected
		// and 10 and 14 pass.
		if(Math.abs(ungappedPos[site1] - ungappedPos[site2]) <= minSiteSep) { // minimum site separation
			return false;
		}
		int connGapsSeqCount = 0;
		for(int i = 0; i < msa.size(); i++) {
			Sequence seq = msa.getSequence(i);
			int gapIndex1 = seq.getGapIndex(site1);
			int gapIndex2 = seq.getGapIndex(site2);
			// Both sites return the same gap index, and that index is not -1.
			if(gapIndex1 != -1 && gapIndex1 == gapIndex2) { // if site pair has connected gaps
				connGapsSeqCount++;  
			}
		}
		// For 100 sequences and a fraction of 0.2, up to 20 sequences with connected gaps still
		// pass and 21 reject the pair.
		if(connGapsSeqCount > msa.size() * maxConnGapsPerSitePair) {
				return false;
		}
		return true;
	}
}
