/*
 * Checks that StringTokenizer2 counts and iterates the same tokens, empty ones included.
 */
package org.telnofen.interaction.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringTokenizer2Test {

	/**
	 * Counts tokens by calling nextToken until hasMoreTokens is false.
	 */
	static int iterate(StringTokenizer2 t) {
		int n = 0;
		for (; t.hasMoreTokens(); n++) t.nextToken();
		return n;
	}

	@Test
	public void iterationYieldsTheCountedTokens() {
		// trailing delimiters and empty input end with an empty token; returnDelims adds the delimiter
		String[] inputs = {"A\t\t", "", "A", "A\t"};
		int[] counts = {3, 1, 1, 3};
		for (int i = 0; i < inputs.length; i++) {
			boolean returnDelims = i == 3;
			assertEquals(inputs[i], counts[i], iterate(new StringTokenizer2(inputs[i], "\t", returnDelims)));
			StringTokenizer2 t = new StringTokenizer2(inputs[i], "\t", returnDelims);
			// Counted twice and then iterated, so countTokens must not move the position.
			assertEquals(inputs[i], counts[i], t.countTokens());
			assertEquals(inputs[i], counts[i], t.countTokens());
			assertEquals(inputs[i], counts[i], iterate(t));
		}
	}
}
