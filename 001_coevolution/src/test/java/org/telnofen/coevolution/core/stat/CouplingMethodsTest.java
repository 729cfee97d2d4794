package org.telnofen.coevolution.core.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.telnofen.coevolution.core.data.FastaProteinSequence;
import org.telnofen.coevolution.core.data.MSA;

public class CouplingMethodsTest {

	@Test
	public void scaIsZeroForAnUnchangedDistribution() throws Exception {
		// Eight sequences plus one all-gap row: the histogram size is 8, not 9.
		MSA msa = new MSA();
		String[] seqs = {"AC", "AC", "AC", "AC", "CA", "CA", "CA", "CA", "--"};
		for (int s = 0; s < seqs.length; s++) msa.addSequence(new FastaProteinSequence("s" + s, seqs[s]));
		Map groups = new HashMap();
		groups.put(new Character('A'), new Integer(0));
		groups.put(new Character('C'), new Integer(1));
		Map gaps = new HashMap();
		gaps.put(new Character('-'), new Integer(0));
		SCA sca = new SCA(msa, new double[]{.5, .5}, new String[]{"A", "C"}, groups, gaps, 1, 4, .5);

		int[] all = {4, 4};
		assertEquals(0, sca.getDeltaDeltaGij(all, new int[]{2, 2}), 1e-12);
		// All A: each group moves from 4 of 8 to 8 or 0 of 8, ln(70/256 / (1/256)) each.
		assertEquals(Math.sqrt(2) * Math.log(70), sca.getDeltaDeltaGij(all, new int[]{4, 0}), 1e-9);
		// Below the minimum subset size, and below the frequency cutoff.
		assertTrue(Double.isNaN(sca.getDeltaDeltaGij(all, new int[]{2, 1})));
		assertTrue(Double.isNaN(new SCA(msa, new double[]{.5, .5}, new String[]{"A", "C"}, groups, gaps, 1, 1, .6)
				.getDeltaDeltaGij(all, new int[]{2, 2})));
	}

	@Test
	public void elscIsZeroForAnUnchangedDistribution() {
		// Counts far beyond what int binomial coefficients can hold.
		assertEquals(0, ELSC.getCouplingScore(new int[]{600, 400, 0}, new int[]{300, 200, 0}), 1e-9);
		// Ideal {1,1,1}: shares 9/7, 9/7, 3/7 rounded down leave one for the largest fraction.
		assertEquals(0, ELSC.getCouplingScore(new int[]{3, 3, 1}, new int[]{1, 1, 1}), 1e-9);
		// Ideal {2,2}, observed {4,0}: ln(C(4,2)^2 / (C(4,4) C(4,0))).
		assertEquals(2 * Math.log(6), ELSC.getCouplingScore(new int[]{4, 4}, new int[]{4, 0}), 1e-9);
	}

	@Test
	public void quartetsOfCoupledAndIndependentPairs() {
		assertEquals(.5, Quartets.getScore(new double[][]{{.5, 0}, {0, .5}}, .1, 10.0), 1e-12);
		assertEquals(.5, Quartets.getScore(new double[][]{{0, .5}, {.5, 0}}, .1, 10.0), 1e-12);
		assertEquals(0, Quartets.getScore(new double[][]{{.25, .25}, {.25, .25}}, .1, 10.0), 1e-12);
		double nan = Double.NaN;
		assertTrue(Double.isNaN(Quartets.getScore(new double[][]{{nan, nan}, {nan, nan}}, .1, 10.0)));
	}

	@Test
	public void caseAnalysisWithAndWithoutConservationNorm() {
		// Pairs (1,0) (2,0) (2,1) (3,0) (3,1) (3,2) change at j, both, i, none, j, both.
		int[] groupsI = {0, 0, 1, 0};
		int[] groupsJ = {0, 1, 1, 0};
		double[] simI = {1, 2, -1, 100, 1, 2};
		double[] simJ = {1, 1, 1, 1, 1, 1};
		double[] stats = {6, 0, 1};
		double[][] pEq = {{}, {.5}, {.5, .5}, {.5, .5, .5}};
		// Pair (3,0) agrees at both sites and is left out.
		assertEquals(1.0, NewMethods.getCaseAnalysisScore(groupsI, simI, stats, groupsJ, simJ, stats,
				pEq, .5, .75, false), 1e-12);
		// Weights: change at j only 2, at i only 1, at both 4.
		assertEquals(19.0 / 13, NewMethods.getCaseAnalysisScore(groupsI, simI, stats, groupsJ, simJ, stats,
				pEq, .5, .75, true), 1e-12);
	}
}
