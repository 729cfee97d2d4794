/*
 * Tests MsaMerger on two in-memory families, each with a Newick tree. Merging must keep one row
 * per species present in both families and pair the rows by species in the same order. It must
 * also write alignments and trees whose leaves are exactly the kept rows. A second test checks how
 * getSim charges gap openings.
 */
package org.telnofen.coevolution.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnofen.coevolution.core.data.FastaProteinSequence;
import org.telnofen.coevolution.core.data.MSA;
import org.telnofen.coevolution.core.data.NewickTree;
import org.telnofen.coevolution.core.data.NewickTreeNode;
import org.telnofen.coevolution.core.io.MsaReader;
import org.telnofen.coevolution.core.io.NewickTreeReader;
import org.telnofen.coevolution.core.io.NewickTreeTokenizer;
import org.telnofen.coevolution.core.io.PfamFastaProteinMsaReader;

public class MsaMergerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static NewickTreeReader treeReader(java.io.Reader r) {
		return new NewickTreeReader(new NewickTreeTokenizer(r));
	}

	static String species(String id) {
		// Takes the text between the first '_' and the '/', e.g. "P1_HUMAN/1-5" gives "HUMAN".
		return id.substring(id.indexOf('_') + 1, id.indexOf('/'));
	}

	@Test
	public void mergePairsRowsBySpecies() throws Exception {
		// Family 1 has HUMAN, two MOUSE rows and YEAST, and family 2 has FLY, MOUSE and HUMAN.
		// Only HUMAN and MOUSE are shared, so each merged family should keep 2 rows.
		String msa1 = ">P1_HUMAN/1-5\nACDEF\n>Q1_MOUSE/1-5\nWWWWW\n>P1_MOUSE/1-5\nACDEG\n>P1_YEAST/1-5\nACDEF\n";
		String msa2 = ">P2_FLY/1-4\nKLMQ\n>P2_MOUSE/1-4\nKLMN\n>P2_HUMAN/1-4\nKLMN\n";
		String tree1 = "((P1_HUMAN/1-5:0.1,Q1_MOUSE/1-5:0.2):0.1,(P1_MOUSE/1-5:0.1,P1_YEAST/1-5:0.3):0.2);";
		String tree2 = "(P2_FLY/1-4:0.4,(P2_MOUSE/1-4:0.1,P2_HUMAN/1-4:0.1):0.2);";
		// Index 0 of each file array is for family 1 and index 1 for family 2, matching the
		// reference order below.
		File[] msaFiles = { tmp.newFile("PF1_refPF2.fasta"), tmp.newFile("refPF1_PF2.fasta") };
		File[] treeFiles = { tmp.newFile("PF1_refPF2.tree"), tmp.newFile("refPF1_PF2.tree") };

		MsaMerger.merge(new String[] { "P1_HUMAN", "P2_HUMAN" },
				new MsaReader[] { new PfamFastaProteinMsaReader(new StringReader(msa1)),
						new PfamFastaProteinMsaReader(new StringReader(msa2)) },
				new NewickTreeReader[] { treeReader(new StringReader(tree1)), treeReader(new StringReader(tree2)) },
				msaFiles, treeFiles);

		MSA[] merged = new MSA[2];
		for (int c = 0; c < 2; c++) {
			merged[c] = new PfamFastaProteinMsaReader(new FileReader(msaFiles[c])).readMsa();
			assertEquals(2, merged[c].size());
			NewickTree tree = treeReader(new FileReader(treeFiles[c])).readTree();
			List leaves = tree.getLeafNodes();
			assertEquals(2, leaves.size());
			for (int i = 0; i < 2; i++)
				assertNotNull(merged[c].getSequence(((NewickTreeNode) leaves.get(i)).getId()));
		}
		// the mouse paralog most like the reference is chosen
		assertNotNull(merged[0].getSequence("P1_MOUSE/1-5"));
		// Row r holds the same species in both merged families.
		for (int r = 0; r < 2; r++)
			assertEquals(species(merged[0].getSequence(r).getId()), species(merged[1].getSequence(r).getId()));
	}

	@Test
	public void everySeparateGapCostsAnOpening() throws Exception {
		FastaProteinSequence full = new FastaProteinSequence("f", "AAAAA");
		double oneGap = MsaMerger.getSim(new FastaProteinSequence("g", "AA--A"), full);
		// Both gapped sequences have two gap positions and three matching A's. "AA--A" has one gap
		// run and "A-A-A" two, so the extra opening must cost exactly 8, with no tolerance.
		assertEquals(oneGap - 8, MsaMerger.getSim(new FastaProteinSequence("h", "A-A-A"), full), 0);
	}
}
