package org.telnofen.coevolution.inter;

import java.io.IOException;

import org.telnofen.coevolution.core.config.Config;
import org.telnofen.coevolution.core.config.ConfigException;
import org.telnofen.coevolution.core.data.DataFormatException;
import org.telnofen.coevolution.core.data.MSA;
import org.telnofen.coevolution.core.data.NewickTree;
import org.telnofen.coevolution.core.data.PfamFastaSequence;
import org.telnofen.coevolution.core.data.Sequence;
import org.telnofen.coevolution.core.io.MsaReader;
import org.telnofen.coevolution.core.io.NewickTreeReader;
import org.telnofen.coevolution.core.tasks.MsaFilter;
import org.telnofen.coevolution.core.tasks.SitePairValidator;

/**
 * Check whether a site pair is valid for an inter-molecular co-evolution
 * analysis, using one MSA filter per protein.
 * 
 * Furthermore, this class identifies and removes homologous sequences from
 * MSAs.
 */

public class InterMsaFilter implements SitePairValidator {
	MsaFilter[] msaFilters = null;
	String[] uniprotIDs = null;
	protected double maxGapsPerSeq = Double.NaN;
	protected double maxSeqSim = Double.NaN;

	/**
	 * Construct an InterMsaFilter object.
	 */
	public InterMsaFilter(Config config) throws ConfigException {
		maxGapsPerSeq = Double.parseDouble(config.getProperty("maxGapsPerSeq"));
		// Accepted range is 0 to 1 inclusive; 0 rejects any sequence with a gap in this MSA.
		if (maxGapsPerSeq < 0 || maxGapsPerSeq > 1)
			throw new ConfigException(
					"Invalid maximum fraction of gaps per sequence.");

		maxSeqSim = Double.parseDouble(config.getProperty("maxSeqSim"));
		// Must be in (0, 1]; at 1, eq > tot never holds, so the similarity check removes nothing.
		if (maxSeqSim <= 0 || maxSeqSim > 1)
			throw new ConfigException("Invalid maximum sequence similarity.");

		this.msaFilters = new MsaFilter[] { new MsaFilter(config, true),
				new MsaFilter(config, false) };
	}

	/**
	 * Initialize.
	 *
	 * @param uniprotIDs
	 *            A two-element array of the UniProt IDs of two proteins.
	 *
	 * @param msaReaders
	 *            A two-element array of MSA readers.
	 *
	 * @param treeReaders
	 *            A two-element array of Newick tree readers.
	 *
	 * @throws DataFormatException
	 *             An exception to indicate an invalid MSA/tree file.
	 *
	 * @throws IOException
	 *             An exception to indicate an IO error.
	 */
	public void init(String[] uniprotIDs, MsaReader[] msaReaders,
			NewickTreeReader[] treeReaders) throws DataFormatException,
			IOException {
		// The IDs are copied into a new array, and only the first two entries are read.
		this.uniprotIDs = new String[2];
		for (int m = 0; m < 2; ++m) {
			msaFilters[m].init(uniprotIDs[m], msaReaders[m], treeReaders[m]);
			this.uniprotIDs[m] = uniprotIDs[m];
		}
	}

	/**
	 * Remove "unqualified" homologous sequences, such as gappy and overly
	 * similar sequences.
	 */
	public void filterSequences() {
		MSA[] msas = new MSA[] { msaFilters[0].getMsa(),
				msaFilters[1].getMsa() };

		// Get trees.
		NewickTree[] trees = new NewickTree[] { msaFilters[0].getTree(),
				msaFilters[1].getTree() };

		// Check sequences in both MSAs, from the last to the first. A sequence
		// rejected in either MSA is removed from both.
		for (int i = msas[0].size() - 1; i >= 0; --i) {
			boolean remove = false;
			for (int m = 0; m < 2; ++m) {
				PfamFastaSequence seq1 = (PfamFastaSequence) msas[m]
						.getSequence(i);
				// The reference sequence skips its own checks in this MSA. It can still be removed
				// if the other MSA rejects row i.
				if (seq1.getWholeSeqId().equals(this.uniprotIDs[m]))
					continue;

				// Exclude sequences with too many gaps.
				if (seq1.ungappedLength() < (1 - maxGapsPerSeq)
						* seq1.length()) {
					remove = true;
					break;
				}

				// Exclude sequences too similar to an earlier one.
				for (int j = i - 1; j >= 0; --j) {
					Sequence seq2 = msas[m].getSequence(j);
					int eq = 0, tot = 0;
					// Columns gapped in both are ignored. tot counts columns where either has a
					// residue; eq counts those where both have the same group.
					for (int s = 0; s < msas[m].getSequenceLength(); ++s) {
						if (seq1.isGap(s) && seq2.isGap(s))
							continue;

						++tot;
						if (!seq1.isGap(s) && !seq2.isGap(s)
								&& seq1.getGroup(s).equals(seq2.getGroup(s)))
							++eq;
					}

					// Matching proportion of two PfamFastaSequences.
					if (eq > tot * maxSeqSim) {
						remove = true;
						break;
					}
				}

				if (remove)
					break;
			}

			if (remove) {
				for (int m = 0; m < 2; ++m) {
					PfamFastaSequence seq1 = (PfamFastaSequence) msas[m]
							.getSequence(i);
					msas[m].removeSequence(i);
					// The matching tree leaf goes too, so each tree keeps the same leaves as its
					// MSA.
					trees[m].removeNode(seq1.getId());
				}
			}
		}

		// Reset cache.
		for (int m = 0; m < 2; ++m)
			msaFilters[m].resetCache();
	}

	/**
	 * Validate MSAs.
	 *
	 * @throws RuntimeException
	 *             An exception to indicate an invalid operation.
	 */
	public void validateMSAs() throws RuntimeException {
		msaFilters[0].validateMSA();
		msaFilters[1].validateMSA();
	}

	/**
	 * Get MSAs.
	 * 
	 * @return A two-element array of MSAs.
	 */
	public MSA[] getMsas() {
		return new MSA[] { msaFilters[0].getMsa(), msaFilters[1].getMsa() };
	}

	/**
	 * Get phylogenetic trees.
	 * 
	 * @return A two-element array of trees.
	 */
	public NewickTree[] getTrees() {
		return new NewickTree[] { msaFilters[0].getTree(),
				msaFilters[1].getTree() };
	}

	public boolean isValidSitePair(int site1, int site2) {
		// site1 indexes the first MSA and site2 the second.
		return msaFilters[0].isValidSite(site1)
				&& msaFilters[1].isValidSite(site2);
	}
}
