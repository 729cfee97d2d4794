/*
 * Reads Newick text through NewickTreeTokenizer and NewickTreeReader. It then checks leaf order,
 * node removal, branch lengths, writing the tree back out, and the refusal of malformed trees.
 */
package org.telnofen.coevolution.core.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.List;

import org.junit.Test;
import org.telnofen.coevolution.core.data.DataFormatException;
import org.telnofen.coevolution.core.data.NewickTree;
import org.telnofen.coevolution.core.data.NewickTreeNode;

public class NewickTreeReaderTest {

	/**
	 * The reader is closed even when readTree throws, so each refused input in the loop below
	 * still releases its reader.
	 */
	static NewickTree read(String text) throws Exception {
		NewickTreeReader reader = new NewickTreeReader(new NewickTreeTokenizer(new StringReader(text)));
		try {
			return reader.readTree();
		} finally {
			reader.close();
		}
	}

	/**
	 * Joins leaf ids with single spaces in getLeafNodes order, which for these inputs follows the
	 * text.
	 */
	static String leafIds(NewickTree tree) {
		StringBuffer sb = new StringBuffer();
		List leaves = tree.getLeafNodes();
		for (int i = 0; i < leaves.size(); i++)
			sb.append(i > 0 ? " " : "").append(((NewickTreeNode) leaves.get(i)).getId());
		return sb.toString();
	}

	@Test
	public void treeReadPrunedAndWrittenReadsAgain() throws Exception {
		// The input mixes a line break and blanks, the internal labels ab and c, and a leaf D/3-4
		// with no length.
		NewickTree tree = read("((A/1-9:0.1, B/2-8:0.2)ab:0.3,\n (C/1-5:0.4)c:0.5,D/3-4);");
		assertEquals("A/1-9 B/2-8 C/1-5 D/3-4", leafIds(tree));
		tree.removeNode("C/1-5"); // its parent c is left empty and goes too
		tree.removeNode("Z/1-2"); // unknown: no change
		tree.removeNode("D/3-4");
		// Only ab is left under the root. toString writes no blanks and keeps every label and
		// length, so reading it back gives the same text.
		assertEquals("((A/1-9:0.1,B/2-8:0.2)ab:0.3);", tree.toString());
		NewickTree again = read(tree.toString());
		assertEquals(tree.toString(), again.toString());
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		new NewickTreeWriter(os).writeTree(again);
		assertEquals(again.toString(), os.toString());
		NewickTreeNode a = (NewickTreeNode) again.getLeafNodes().get(0);
		assertEquals(0.1, a.getLength(), 0);
		assertEquals("ab", a.getParent().getId());
		assertEquals(0.3, a.getParent().getLength(), 0);
		// end of input ends a tree without ';'
		assertEquals("(A,B);", read("(A,B)").toString());
	}

	@Test
	public void malformedTreesAreRefused() throws Exception {
		// In turn these are: empty input, an unclosed bracket, an empty leaf, a non-numeric
		// length, an empty length, a label with a blank, no brackets, and an extra ')'.
		String[] bad = { "", "(A,B;", "(A,,B);", "(A:x,B);", "(A:,B);", "(A,B)C D;", "A,B;", "(A,B));" };
		for (int i = 0; i < bad.length; i++) {
			try {
				read(bad[i]);
				fail("accepted [" + bad[i] + "]");
			} catch (DataFormatException expected) {
			}
		}
	}
}
