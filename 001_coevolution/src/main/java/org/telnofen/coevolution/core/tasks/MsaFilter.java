package org.telnofen.coevolution.core.tasks;

import java.io.IOException;

import org.telnofen.coevolution.core.config.Config;
import org.telnofen.coevolution.core.config.ConfigException;
import org.telnofen.coevolution.core.data.DataFormatException;
import org.telnofen.coevolution.core.data.MSA;
import org.telnofen.coevolution.core.data.NewickTree;
import org.telnofen.coevolution.core.data.Sequence;
import org.telnofen.coevolution.core.io.MsaReader;
import org.telnofen.coevolution.core.io.NewickTreeReader;

/**
 * Filters the sequences of one MSA and its tree, and checks sites against the reference sequence,
 * the first sequence whose id starts with the UniProt ID.
 */
public class MsaFilter {
	protected double maxGapsPerSeq = Double.NaN;
	protected double maxSeqSim = Double.NaN;
	protected String uniprotID = null;
	protected MSA msa = null;
	protected NewickTree tree = null;
	protected Sequence refSeq = null;
	/**
	 * Per MSA column, the ungapped position of the reference sequence there, -1 at its gaps; null
	 * when the MSA has no reference sequence.
	 */
	protected int[] ungappedPos = null;

	/**
	 * @param printOptions whether to print each option as it is read.
	 */
	public MsaFilter(Config config, boolean printOptions) throws ConfigException {
		if(printOptions) {
			System.out.println("Sequence filtering options");
			System.out.print("Maximum fraction of gaps per sequence: ");
		}
		maxGapsPerSeq = Double.parseDouble(config.getProperty("maxGapsPerSeq"));
		if(printOptions)
			System.out.println(maxGapsPerSeq);
		if(maxGapsPerSeq < 0 || maxGapsPerSeq > 1)
			throw new ConfigException("Invalid maximum fraction of gaps per sequence.");
		if(printOptions)
			System.out.print("Maximum sequence similarity: ");
		maxSeqSim = Double.parseDouble(config.getProperty("maxSeqSim"));
		if(printOptions)
			System.out.println(maxSeqSim);
		if(maxSeqSim <= 0 || maxSeqSim > 1)
			throw new ConfigException("Invalid maximum sequence similarity.");
	}

	/**
	 * Reads the MSA and the tree (none when treeReader is null) and drops the state of any earlier
	 * MSA.
	 */
	public void init(String uniprotID, MsaReader msaReader, NewickTreeReader treeReader) throws DataFormatException, IOException {
		this.uniprotID = uniprotID;
		msa = msaReader.readMsa();
		tree = (treeReader == null) ? null : treeReader.readTree();
		resetCache();
	}

	public MSA getMsa() {
		return msa;
	}

	public NewickTree getTree() {
		return tree;
	}

	/**
	 * Removes, from the last sequence to the first, each sequence other than the reference that
	 * has too many gaps or is too similar to an earlier sequence, from the MSA and the tree.
	 */
	public void filterSequences() {
		for(int i = msa.size() - 1; i >= 0; --i) {
			Sequence seq1 = msa.getSequence(i);
			if(seq1 == refSeq)
				continue;
			boolean remove = seq1.ungappedLength() < (1 - maxGapsPerSeq) * seq1.length();
			for(int j = i - 1; j >= 0 && !remove; --j) {
				Sequence seq2 = msa.getSequence(j);
				int eq = 0, tot = 0;
				for(int s = 0; s < msa.getSequenceLength(); ++s) {
					if(seq1.isGap(s) && seq2.isGap(s))
						continue;
					++tot;
					if(!seq1.isGap(s) && !seq2.isGap(s) && seq1.getGroup(s).equals(seq2.getGroup(s)))
						++eq;
				}
				remove = eq > tot * maxSeqSim;
			}
			if(remove) {
				msa.removeSequence(i);
				if(tree != null)
					tree.removeNode(seq1.getId());
			}
		}
		resetCache();
	}

	/**
	 * @throws RuntimeException when the MSA has no reference sequence.
	 */
	public void validateMSA() throws RuntimeException {
		if(refSeq == null)
			throw new RuntimeException("The reference sequence [" + uniprotID + "] is not found in the MSA.");
	}

	/**
	 * A site is valid when the reference sequence has a residue there.
	 */
	public boolean isValidSite(int site) {
		return ungappedPos != null && ungappedPos[site] != -1;
	}

	/**
	 * Finds the reference sequence again and rebuilds ungappedPos; to be called after sequences
	 * are removed from the MSA.
	 */
	public void resetCache() {
		refSeq = null;
		ungappedPos = null;
		for(int i = 0; i < msa.size() && refSeq == null; i++) {
			if(msa.getSequence(i).getId().startsWith(uniprotID))
				refSeq = msa.getSequence(i);
		}
		if(refSeq == null)
			return;
		ungappedPos = new int[msa.getSequenceLength()];
		for(int s = 0; s < ungappedPos.length; s++)
			ungappedPos[s] = refSeq.getUngappedIndex(s);
	}
}
