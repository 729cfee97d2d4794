/*
 * Exercises IntraMsaFilter on a five-sequence family with a tree. init reads the alignment and
 * tree for a named reference, filterSequences drops rows, and validateMSA checks the result. The
 * site checks then answer in terms of the reference row's residues. The same filter is
 * reinitialised on a second family without a tree, so init must replace all earlier state.
 */
package org.telnofen.coevolution.intra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnofen.coevolution.core.config.Config;
import org.telnofen.coevolution.core.data.MSA;
import org.telnofen.coevolution.core.data.NewickTreeNode;
import org.telnofen.coevolution.core.io.NewickTreeReader;
import org.telnofen.coevolution.core.io.NewickTreeTokenizer;
import org.telnofen.coevolution.core.io.PfamFastaProteinMsaReader;

public class IntraMsaFilterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File write(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
		return file;
	}

	@Test
	public void filteringKeepsReferenceAndDropsGappyAndSimilarSequences() throws Exception {
		// X_HUMAN has 4 gaps in 10 columns, 0.4 over the 0.3 limit, and C_YEAST has 7 in 10. D_FLY
		// matches A_MOUSE at 9 of 10 columns, 0.9 above maxSeqSim 0.8, and A_MOUSE is the one
		// kept.
		File msaFile = write("PF1.fasta", ">A_MOUSE/1-10\nACDEFGHIKL\n"
				+ ">X_HUMAN/1-6\nAC--F--IKL\n" // reference: too gappy, but kept
				+ ">B_YEAST/1-10\nMNPQRSTVWY\n"
				+ ">C_YEAST/1-3\nM-------WY\n" // too gappy
				+ ">D_FLY/1-10\nACDEFGHIKV\n"); // 9 of 10 like A_MOUSE
		File treeFile = write("PF1.tree", "((A_MOUSE/1-10:0.1,D_FLY/1-10:0.1):0.2,"
				+ "(X_HUMAN/1-6:0.3,(B_YEAST/1-10:0.1,C_YEAST/1-3:0.5):0.2):0.1);");
		IntraMsaFilter filter = new IntraMsaFilter(new Config(new String[] { "maxGapsPerSeq=0.3",
				"maxSeqSim=0.8", "minSiteSep=1", "maxConnGapsPerSitePair=0.5" }));

		filter.init("X_HUMAN", new PfamFastaProteinMsaReader(new FileReader(msaFile)),
				new NewickTreeReader(new NewickTreeTokenizer(new FileReader(treeFile))));
		filter.filterSequences();
		filter.validateMSA();
		MSA msa = filter.getMsa();
		// The remaining rows keep their input order.
		assertEquals(3, msa.size());
		assertEquals("A_MOUSE/1-10", msa.getSequence(0).getId());
		assertEquals("X_HUMAN/1-6", msa.getSequence(1).getId());
		assertEquals("B_YEAST/1-10", msa.getSequence(2).getId());
		// The tree is pruned to the same three sequences, and each leaf id names a row of the
		// filtered MSA.
		assertEquals(3, filter.getTree().getLeafNodes().size());
		for (int i = 0; i < 3; i++)
			assertNotNull(msa.getSequence(((NewickTreeNode) filter.getTree().getLeafNodes().get(i)).getId()));
		// sites are the reference's residues; columns 0 and 4 are its positions 0 and 2
		assertTrue(filter.isValidSitePair(0, 4));
		// Column 2 is a gap in the reference row, so it is not a site, and no pair with it is
		// valid.
		assertFalse(filter.isValidSite(2));
		assertFalse(filter.isValidSitePair(2, 4));

		// the filter is reused: a family without the reference and without a tree
		filter.init("X_HUMAN", new PfamFastaProteinMsaReader(new StringReader(">A_MOUSE/1-2\nAC\n")), null);
		assertNull(filter.getTree());
		try {
			// validateMSA throws a RuntimeException when the reference row is absent.
			filter.validateMSA();
			fail("no reference sequence");
		} catch (RuntimeException expected) {
		}
	}
}
