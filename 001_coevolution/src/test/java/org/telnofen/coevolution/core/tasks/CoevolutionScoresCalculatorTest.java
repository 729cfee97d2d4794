/*
 * Checks that CoevolutionScoresCalculator writes well-formed score files when every score function
 * and option is switched on. It feeds the calculator every column pair of a small synthetic
 * alignment, then reads the results back. The MSA statistics and the tree and walk sequence
 * weights are derived once and shared by all computeScores calls. The files are read only after
 * close. They must have a header as wide as every row, a positive SCA score for the coupled pair,
 * MI-derived values within bounds, and an SCA side file with one row per column.
 */
package org.telnofen.coevolution.core.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnofen.coevolution.core.config.Config;
import org.telnofen.coevolution.core.data.FastaProteinSequence;
import org.telnofen.coevolution.core.data.MSA;
import org.telnofen.coevolution.core.data.NewickTree;
import org.telnofen.coevolution.core.data.NewickTreeNode;
import org.telnofen.coevolution.core.stat.MsaStats;
import org.telnofen.coevolution.core.stat.TreeSequenceWeighting;
import org.telnofen.coevolution.core.stat.WalkSequenceWeighting;

public class CoevolutionScoresCalculatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void scoreFileHeaderMatchesRows() throws Exception {
		// 60 sequences, enough for SCA's minimum subset of 50; columns 0 and 1 are coupled and
		// column 5 is conserved.
		MSA msa = new MSA();
		NewickTreeNode root = new NewickTreeNode(null, Double.NaN);
		for (int s = 0; s < 60; s++) {
			// For s = 0 this gives "AL" + 'C' (0 % 14 = 0) + 'W' (0 % 3 == 0) + '-' (0 % 7 == 0) +
			// "C" = "ALCW-C", so every row is 6 long. Columns 0 and 1 switch together from A/L to
			// K/E at s = 50, and column 2 cycles through 14 symbols including a gap.
			String seq = (s < 50 ? "AL" : "KE") + "CDEFGHIKLMNPQ-".charAt(s % 14) + (s % 3 == 0 ? "W" : "Y") + (s % 7 == 0 ? "-" : "V") + "C";
			msa.addSequence(new FastaProteinSequence("s" + s, seq));
			// Every leaf hangs straight from the root with branch length 1 to 4 (1 + s % 4),
			// giving a star tree whose leaf ids match the sequence ids.
			root.addChild(new NewickTreeNode("s" + s, 1 + s % 4));
		}
		// Comma-separated values select several variants of an option at once, and the header
		// width checked below depends on this exact set.
		Config config = new Config(new String[]{"resGroup=0", "seqWeight=none,tree,walk",
				"gapHandling=noise,signal", "scoreFunc=correlation,sca,elsc,mi,chiSquare,quartets",
				"changeMatrix=mcLachlan,control,volume,absVolume,pI,absPI,hydropathy,absHydropathy",
				"corrFunc=pearson,spearman,case,caseWithConsNorm", "scaNorm=dbMean,tmMean", "miNorm=0,1,2,3,4,5,6"});
		File scoreFile = tmp.newFile("t.scores");
		File scaFile = tmp.newFile("t.db.sca");
		CoevolutionScoresCalculator calculator = new CoevolutionScoresCalculator(scoreFile, scaFile, null, msa, config);
		MsaStats msaStats = new MsaStats(msa);
		double[] treeSeqWeights = TreeSequenceWeighting.getWeights(msa, new NewickTree(root));
		double[] walkSeqWeights = WalkSequenceWeighting.getWeights(msa, msaStats);
		int length = msa.getSequenceLength();
		// Only pairs with i < j are scored, so 6 columns give 6 * 5 / 2 = 15 calls.
		for (int i = 0; i < length; i++)
			for (int j = i + 1; j < length; j++)
				calculator.computeScores(i, -1, msa.getChars(i), j, -1, msa.getChars(j), Double.NaN,
						msaStats.getPEqGivenR1R2(), msaStats.getPEqGivenC(i), msaStats.getPEqGivenC(j),
						treeSeqWeights, walkSeqWeights);
		// Closing before reading lets the test see complete files.
		calculator.close();

		List rows = readLines(scoreFile);
		// 1 header line + 15 pair rows = 16 lines.
		assertEquals(1 + length * (length - 1) / 2, rows.size());
		// The -1 limit keeps trailing empty fields, so an empty last value still counts as a
		// column.
		String[] header = ((String) rows.get(0)).split("\t", -1);
		// 3 + 44 correlation + 2 SCA + 1 ELSC + 42 MI + 6 chi-square + 6 quartets columns.
		assertEquals(104, header.length);
		for (int r = 1; r < rows.size(); r++)
			assertEquals(header.length, ((String) rows.get(r)).split("\t", -1).length);
		// The coupled pair has a positive SCA score.
		int sca = Arrays.asList(header).indexOf("Modified SCA score (norm.: DB mean)");
		// Row 1 is the pair (0, 1), the first one scored, since the loops start at i = 0, j = 1.
		assertTrue(Double.parseDouble(((String) rows.get(1)).split("\t")[sca]) > 0);

		// Entropies of 0 that come out as about 1e-16 must not give ratios out of bounds.
		for (int c = 0; c < header.length; c++) {
			// A header ending in MI(X,Y) is raw MI and gets no real bound. One containing '|' is a
			// ratio to a conditional entropy, capped at 1e12. One containing '+' is a ratio to a
			// sum, capped at 0.5, and any other ratio is capped at 1.
			if (header[c].indexOf("MI(X,Y)") == -1) continue;
			// MI has no upper bound, a ratio to a conditional entropy is Infinity or finite, and
			// MI is at most min{H(X),H(Y)}, so at most half their sum.
			double bound = header[c].endsWith("MI(X,Y)") ? Double.MAX_VALUE
					: header[c].indexOf("|") != -1 ? 1e12 : header[c].indexOf("+") != -1 ? 0.5 : 1;
			for (int r = 1; r < rows.size(); r++) {
				double value = Double.parseDouble(((String) rows.get(r)).split("\t")[c]);
				// NaN and infinite values pass, and the 1e-9 slack absorbs rounding above the
				// bound.
				assertTrue(header[c] + " " + value, Double.isNaN(value) || Double.isInfinite(value)
						|| value >= 0 && value <= bound + 1e-9);
			}
		}

		List scaRows = readLines(scaFile);
		// 1 header + 6 columns = 7 lines; the header has 1 + 6 * 20 = 121 fields, 20 per alignment
		// column.
		assertEquals(1 + length, scaRows.size());
		assertEquals(1 + length * 20, ((String) scaRows.get(0)).split("\t").length);
	}

	private List readLines(File file) throws Exception {
		List lines = new ArrayList();
		BufferedReader in = new BufferedReader(new FileReader(file));
		for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
		in.close();
		return lines;
	}
}
