package org.telnofen.coevolution.inter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.telnofen.coevolution.core.data.DataFormatException;
import org.telnofen.coevolution.core.data.MSA;
import org.telnofen.coevolution.core.data.NewickTree;
import org.telnofen.coevolution.core.data.NewickTreeNode;
import org.telnofen.coevolution.core.data.Sequence;
import org.telnofen.coevolution.core.io.MsaReader;
import org.telnofen.coevolution.core.io.NewickTreeReader;

/**
 * Construct merged MSA and phylogenetic tree from the input MSAs and
 * phylogenetic trees for two proteins. Select one sequence (if any exist) from
 * the set of homologous sequences for each species in the two MSAs so that
 * merged MSAs and corresponding trees include the same set of species.
 *
 * Input MSA format:
 * 
 * <code>
 * >sp|XXXXX|YYYYY_AAA/XXX-XXX (the reference sequence)<br>
 * MADVPEP...<br>
 * >sp|XXXXX|YYYYY_BBB/XXX-XXX<br>
 * MADEEKL...<br>
 * >sp|XXXXX|YYYYY_CCC/XXX-XXX<br>
 * PMVEELP...<br>
 * ...
 * </code>
 * <p>
 * Output MSA format:
 * 
 * <code>
 * >sp|XXXXX|YYYYY_AAA/XXX-XXX (the reference sequence)<br>
 * QLECGDD...<br>
 * >sp|ZZZZZ|WWWWW_BBB/XXX-XXX<br>
 * MVLTGKA...<br>
 * >sp|ZZZZZ|WWWWW_CCC/XXX-XXX<br>
 * PMVEELP...<br>
 * ...
 * </code>
 * <p>
 * Reference sequence ids must start with the given UniProt IDs.
 * 
 */

public class MsaMerger {
	public static void merge(String[] uniprotIDs, MsaReader[] msaReaders,
			NewickTreeReader[] treeReaders, File[] mergedMsaFiles,
			File[] mergedTreeFiles) throws DataFormatException, IOException {
		PrintStream[] mergedMsaStreams = null;
		PrintStream[] mergedTreeStreams = null;
		try {
			// Read MSAs and trees.
			MSA[] msas = new MSA[] { msaReaders[0].readMsa(),
					msaReaders[1].readMsa() };
			NewickTree[] trees = new NewickTree[] { treeReaders[0].readTree(),
					treeReaders[1].readTree() };

			// Search for the reference sequences by their ID prefixes.
			Sequence[] refSeqs = new Sequence[] { null, null };
			for (int c = 0; c < uniprotIDs.length; ++c) {
				for (int i = 0; i < msas[c].size(); ++i) {
					Sequence seq = msas[c].getSequence(i);
					// This is a prefix match, so the first sequence in MSA order whose ID starts
					// with the UniProt ID becomes the reference.
					if (seq.getId().startsWith(uniprotIDs[c])) {
						refSeqs[c] = seq;
						break;
					}
				}
				if (refSeqs[c] == null)
					throw new IllegalArgumentException(
							"The reference sequence [" + uniprotIDs[c]
									+ "] is not found in the MSA.");
			}

			// Assign the sequences into species groups.
			Map[] speciesSeqMaps = new Map[] { new HashMap(), new HashMap() };
			for (int c = 0; c < uniprotIDs.length; ++c) {
				for (int i = 0; i < msas[c].size(); ++i) {
					// Read sequence ID.
					// (entry_type|uniprot_id|species_id/start-end).
					Sequence seq = msas[c].getSequence(i);
					String seqID = seq.getId();
					// The species is the text between the first '_' and the first '/'. An ID
					// without '/' makes substring throw.
					String species = seqID.substring(seqID.indexOf("_") + 1,
							seqID.indexOf("/"));
					List speciesSeqs = (List) speciesSeqMaps[c].get(species);
					if (speciesSeqs == null) {
						speciesSeqs = new ArrayList();
						speciesSeqMaps[c].put(species, speciesSeqs);
					}
					speciesSeqs.add(seq);
				}
			}

			// Find candidate sequence groups from the second MSA for each
			// sequence group from the first MSA.
			MSA[] mergedMsas = new MSA[] { new MSA(), new MSA() };
			boolean[] refSeqsSelected = new boolean[] { false, false };
			// Both MSAs are handled for the same species in each pass, so row k of each merged MSA
			// is the same species. Row order follows HashMap iteration order.
			for (Iterator speciesIter = speciesSeqMaps[0].keySet().iterator(); speciesIter
					.hasNext();) {
				String species = (String) speciesIter.next();
				List[] speciesSeqs = new List[] {
						(List) speciesSeqMaps[0].get(species),
						(List) speciesSeqMaps[1].get(species) };
				// Species missing from the second MSA are dropped, so only species present in both
				// are merged.
				if (speciesSeqs[1] == null)
					continue;

				// In each MSA, select the reference sequence if it is in this
				// species group, otherwise the sequence most similar to it.
				Sequence[] selectedSeqs = new Sequence[uniprotIDs.length];
				for (int c = 0; c < uniprotIDs.length; ++c) {
					// Starting below any score ensures the first candidate is always selected,
					// even when gap penalties make every score negative.
					double maxSim = -Double.MAX_VALUE;
					for (int i = 0; i < speciesSeqs[c].size(); ++i) {
						Sequence seq = (Sequence) speciesSeqs[c].get(i);
						// The reference sequence overrides any candidate already picked earlier in
						// the list.
						if (seq == refSeqs[c]) {
							selectedSeqs[c] = refSeqs[c];
							refSeqsSelected[c] = true;
							break;
						}

						double sim = getSim(seq, refSeqs[c]);
						// Strict comparison keeps the first of tied candidates.
						if (sim > maxSim) {
							maxSim = sim;
							selectedSeqs[c] = seq;
						}
					}
					mergedMsas[c].addSequence(selectedSeqs[c]);
				}
			}
			for (int c = 0; c < uniprotIDs.length; ++c) {
				// This fails if the reference's species is absent from the other MSA, because that
				// species group is skipped.
				if (!refSeqsSelected[c])
					throw new RuntimeException(
							"The reference sequence ["
									+ uniprotIDs[c]
									+ "] has no corresponding sequences from the same species in the other MSA.");
			}

			// Write merged MSAs.
			mergedMsaStreams = new PrintStream[uniprotIDs.length];
			for (int c = 0; c < uniprotIDs.length; ++c) {
				mergedMsaStreams[c] = new PrintStream(
						new FileOutputStream(mergedMsaFiles[c]));
				for (int i = 0; i < mergedMsas[c].size(); ++i) {
					Sequence seq = mergedMsas[c].getSequence(i);
					mergedMsaStreams[c].println(">" + seq.getId());
					// Residues are written 60 per line; length 130 gives lines for 0-60, 60-120
					// and 120-130.
					for (int k = 0; k < seq.length(); k += 60) {
						int end = (k + 60) > seq.length() ? seq.length()
								: (k + 60);
						mergedMsaStreams[c].println(seq.getSequence().substring(
								k, end));
					}
				}
			}

			// Filter trees: drop leaves without a sequence in the merged MSA.
			for (int c = 0; c < uniprotIDs.length; ++c) {
				List leafNodes = trees[c].getLeafNodes();
				for (int i = 0; i < leafNodes.size(); ++i) {
					NewickTreeNode node = (NewickTreeNode) leafNodes.get(i);
					// Leaves are matched to merged sequences by ID. Leaves of unselected sequences
					// are removed so each tree matches its merged MSA.
					if (mergedMsas[c].getSequence(node.getId()) == null)
						trees[c].removeNode(node.getId());
				}
			}

			// Write filtered trees.
			mergedTreeStreams = new PrintStream[uniprotIDs.length];
			for (int c = 0; c < uniprotIDs.length; ++c) {
				mergedTreeStreams[c] = new PrintStream(new FileOutputStream(
						mergedTreeFiles[c]));
				mergedTreeStreams[c].println(trees[c].toString());
			}
		} finally {
			// Close failures are ignored, including the exception raised when an exception before
			// a stream array was created leaves it null.
			for (int c = 0; c < uniprotIDs.length; ++c) {
				try {
					mergedMsaStreams[c].close();
				} catch (Exception e) {
				}
				try {
					mergedTreeStreams[c].close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Scores seq2 against seq1 column by column over seq1's length, so seq2 must be at least as
	 * long. Columns gapped in both are skipped.
	 */
	protected static double getSim(Sequence seq1, Sequence seq2) {
		// indexList is used to rapidly find the index of an amino acid based on
		// the ASCII value of the amino acid. Lower and upper case share an
		// index, which follows the order of the BLOSUM62 matrix.
		int[] indexList = new int[256];
		// Characters outside the 20 mapped letters stay -1 and add nothing to the score.
		Arrays.fill(indexList, -1);
		int index = 0;
		indexList['a'] = index;
		indexList['A'] = index++;
		indexList['r'] = index;
		indexList['R'] = index++;
		indexList['n'] = index;
		indexList['N'] = index++;
		indexList['d'] = index;
		indexList['D'] = index++;
		indexList['c'] = index;
		indexList['C'] = index++;
		indexList['e'] = index;
		indexList['E'] = index++;
		indexList['q'] = index;
		indexList['Q'] = index++;
		indexList['g'] = index;
		indexList['G'] = index++;
		indexList['h'] = index;
		indexList['H'] = index++;
		indexList['i'] = index;
		indexList['I'] = index++;
		indexList['l'] = index;
		indexList['L'] = index++;
		indexList['k'] = index;
		indexList['K'] = index++;
		indexList['m'] = index;
		indexList['M'] = index++;
		indexList['f'] = index;
		indexList['F'] = index++;
		indexList['p'] = index;
		indexList['P'] = index++;
		indexList['s'] = index;
		indexList['S'] = index++;
		indexList['t'] = index;
		indexList['T'] = index++;
		indexList['w'] = index;
		indexList['W'] = index++;
		indexList['y'] = index;
		indexList['Y'] = index++;
		indexList['v'] = index;
		indexList['V'] = index++;

		// BLOSUM62 matrix.
		final double[][] blosum62Mat = { { 6, -2, -2, -3, -1, -1, -1, 0, -2,
				-2, -2, -1, -1, -3, -1, 2, 0, -4, -3, 0 },
				{ -2, 8, -1, -2, -5, 0, 1, -3, 0, -4, -3, 3, -2, -4, -3, -1,
						-2, -4, -3, -4 },
				{ -2, -1, 8, 2, -4, 0, 0, -1, 1, -5, -5, 0, -3, -4, -3, 1, 0,
						-6, -3, -4 },
				{ -3, -2, 2, 9, -5, 2, 0, -2, -2, -5, -5, -1, -5, -5, -2, 0,
						-2, -6, -5, -5 },
				{ -1, -5, -4, -5, 13, -5, -4, -4, -4, -2, -2, -5, -2, -4, -4,
						-1, -1, -3, -4, -1 },
				{ -1, 0, 0, 2, -5, 7, 3, -3, 0, -5, -4, 1, -3, -5, -2, 0, -1,
						-4, -3, -4 },
				{ -1, 1, 0, 0, -4, 3, 8, -3, 1, -4, -3, 2, -1, -5, -2, 0, -1,
						-3, -2, -3 },
				{ 0, -3, -1, -2, -4, -3, -3, 8, -3, -6, -5, -2, -4, -5, -3, 0,
						-2, -4, -5, -5 },
				{ -2, 0, 1, -2, -4, 0, 1, -3, 11, -5, -4, -1, -2, -2, -3, -1,
						-3, -4, 3, -5 },
				{ -2, -4, -5, -5, -2, -5, -4, -6, -5, 6, 2, -4, 2, 0, -4, -4, -1,
						-4, -2, 4 },
				{ -2, -3, -5, -5, -2, -4, -3, -5, -4, 2, 6, -4, 3, 1, -4, -4,
						-2, -2, -2, 1 },
				{ -1, 3, 0, -1, -5, 1, 2, -2, -1, -4, -4, 7, -2, -5, -2, 0, -1,
						-4, -3, -3 },
				{ -1, -2, -3, -5, -2, -3, -1, -4, -2, 2, 3, -2, 8, 0, -4, -2, -1,
						-2, -1, 1 },
				{ -3, -4, -4, -5, -4, -5, -5, -5, -2, 0, 1, -5, 0, 9, -5, -4,
						-3, 1, 4, -1 },
				{ -1, -3, -3, -2, -4, -2, -2, -3, -3, -4, -4, -2, -4, -5, 11,
						-1, -2, -5, -4, -4 },
				{ 2, -1, 1, 0, -1, 0, 0, 0, -1, -4, -4, 0, -2, -4, -1, 6, 2, -4,
						-3, -2 },
				{ 0, -2, 0, -2, -1, -1, -1, -2, -3, -1, -2, -1, -1, -3, -2, 2,
						7, -4, -2, 0 },
				{ -4, -4, -6, -6, -3, -4, -3, -4, -4, -4, -2, -4, -2, 1, -5, -4,
						-4, 16, 3, -4 },
				{ -3, -3, -3, -5, -4, -3, -2, -5, 3, -2, -2, -3, -1, 4, -4, -3,
						-2, 3, 10, -2 },
				{ 0, -4, -4, -5, -1, -4, -3, -5, -5, 4, 1, -3, 1, -1, -4, -2, 0,
						-4, -2, 6 } };

		// Calculate similarity.
		double sim = 0;
		// For seq1 "A--C" and seq2 "AGGC" the score is blosum62Mat[0][0] - 12 - 4 +
		// blosum62Mat[4][4].
		int gapState = 0; // 0: no gap open, 1: open gap in seq1, 2: open gap in seq2.
		for (int i = 0; i < seq1.length(); ++i) {
			if (seq1.isGap(i) && seq2.isGap(i))
				continue;

			// Opening a gap costs 12 and each further gap in the same sequence costs 4.
			if (seq1.isGap(i)) { // Gap penalty in seq 1.
				if (gapState == 1) // Increasing gaps.
					sim -= 4;
				else { // The first gap.
					gapState = 1;
					sim -= 12;
				}
			} else if (seq2.isGap(i)) // Gap penalty in seq2.
			{
				if (gapState == 2) // Increasing gaps.
					sim -= 4;
				else { // The first gap.
					gapState = 2;
					sim -= 12;
				}
			} else { // Match.
				gapState = 0;
				int index1 = indexList[seq1.charAt(i)];
				int index2 = indexList[seq2.charAt(i)];
				if (index1 != -1 && index2 != -1)
					sim += blosum62Mat[index1][index2];
			}
		}
		return sim;
	}
}
