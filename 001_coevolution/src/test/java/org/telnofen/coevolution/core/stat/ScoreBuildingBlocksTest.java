/*
 * Checks the statistics that coupling scores are built from: entropies, joint histograms,
 * similarity and rank lists, correlations, exact counting, MSA agreement rates and two sequence
 * weighting schemes. readMsa goes through a temporary file and FastaProteinMsaReader. tree builds
 * a tree over s1, s2, s3 and x with chosen branch lengths.
 */
package org.telnofen.coevolution.core.stat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnofen.coevolution.core.data.MSA;
import org.telnofen.coevolution.core.data.NewickTree;
import org.telnofen.coevolution.core.data.NewickTreeNode;
import org.telnofen.coevolution.core.io.FastaProteinMsaReader;
import org.telnofen.coevolution.core.tasks.ResidueGrouper;

public class ScoreBuildingBlocksTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MSA readMsa(String fasta) throws Exception {
        File file = tmp.newFile();
        FileWriter w = new FileWriter(file);
        w.write(fasta);
        w.close();
        return new FastaProteinMsaReader(new FileReader(file)).readMsa();
    }

    @Test
    public void entropies() {
        // getEntropy takes its second argument as the log base. Four equal shares give ln4/ln4 = 1
        // in base 4 and ln4/ln2 = 2 in base 2.
        assertEquals(1.0, InformationTheory.getEntropy(new double[]{.25, .25, .25, .25}, 4), 1e-12);
        assertEquals(2.0, InformationTheory.getEntropy(new double[]{.25, .25, .25, .25}, 2), 1e-12);
        // A single certain outcome gives exactly 0.
        assertEquals(0.0, InformationTheory.getEntropy(new double[]{0, 1, 0, 0}, 4), 0);

        // A column with itself: the joint entropy equals the column's entropy, so MI = H.
        char[] column = "AAVVLG-".toCharArray();
        // Grouping 1 has six groups, and '-' and '.' map to index 6, hence groups + 1 histogram
        // bins.
        Map map = ResidueGrouper.getIndexMap(1, "-.");
        int groups = ResidueGrouper.getCharGroups(1).length;
        double[][] joint = CommonStats.getJointDist(CommonStats.getJointHist(column, column, map, groups + 1));
        // The base is the six residue groups, which is the log(6) divisor in the expected value,
        // even though the gap bin also adds a term.
        double h = InformationTheory.getEntropy(CommonStats.getMarginalDist0(joint), groups);
        assertEquals(h, InformationTheory.getJointEntropy(joint, groups), 1e-12);
        // AAVVL share group 0, G group 5, the gap the extra bin: -(5/7 log 5/7 + 2 * 1/7 log 1/7).
        double expected = -(5 / 7.0 * Math.log(5 / 7.0) + 2 / 7.0 * Math.log(1 / 7.0)) / Math.log(6);
        assertEquals(expected, h, 1e-12);
    }

    @Test
    public void correlations() {
        // This is a 256-entry table indexed by char. -1 marks characters without a row in the
        // similarity matrix, such as the gap.
        int[] index = new int[256];
        Arrays.fill(index, -1);
        index['A'] = 0;
        index['G'] = 1;
        double[][] identity = {{1, 0}, {0, 1}};
        // Pairs run (1,0), (2,0), (2,1), (3,0), (3,1), (3,2); the gap makes its pairs NaN.
        assertArrayEquals(new double[]{0, 1, 0, Double.NaN, Double.NaN, Double.NaN},
                CorrelationCoefficients.getSimList("AGA-".toCharArray(), identity, index), 0);
        // Ties share a rank and NaN gets -1: the two 3s both rank 2, above the 1 ranked 1.
        assertArrayEquals(new int[]{2, -1, 1, 2},
                CorrelationCoefficients.getRankList(new double[]{3, Double.NaN, 1, 3}));

        // AGAG gives a list of both 0s and 1s, so it has a spread, and a list compared with itself
        // scores 1.
        double[] list = CorrelationCoefficients.getSimList("AGAG".toCharArray(), identity, index);
        double[] stats = CorrelationCoefficients.getStats(list);
        // pEq is triangular like the pair order: row i holds one entry for each j < i.
        double[][] pEq = {{}, {.5}, {.5, .5}, {.5, .5, .5}};
        assertEquals(1.0, CorrelationCoefficients.getPearsonCorrelation(list, stats, list, stats, pEq), 1e-12);
        int[] ranks = CorrelationCoefficients.getRankList(list);
        double[] rankStats = CorrelationCoefficients.getStats(ranks);
        assertEquals(1.0, CorrelationCoefficients.getSpearmanCorrelation(ranks, rankStats, ranks, rankStats, pEq), 1e-12);
    }

    @Test
    public void countsStayExact() {
        // The product of the factors falls just below 462.
        assertEquals(462, CommonStats.choose(11, 5));
        // Row and column totals of 100000 multiply past the int range.
        assertEquals(0, ChiSquare.getChiSquare(new int[][]{{50000, 50000}, {50000, 50000}}), 1e-9);
    }

    @Test
    public void msaStatsAndWeights() throws Exception {
        MSA msa = readMsa(">s1\nACDE\n>s2\nACDE\n>s3\nAC-F\n>s4\nGGGG\n");
        MsaStats stats = new MsaStats(msa);
        // Column 0 holds A A A G, where 3 of the 6 sequence pairs agree, giving .5. Column 2 holds
        // D D - G, where one pair agrees, giving 1/6, so rows with a gap stay in the pair count.
        assertEquals(.5, stats.getPEqGivenC(0), 1e-12);
        assertEquals(1 / 6.0, stats.getPEqGivenC(2), 1e-12);
        // These are per sequence pair: s2 matches s1 at all 4 columns, and s3 matches s2 at 2 of 4
        // (ACDE against AC-F).
        assertEquals(1.0, stats.getPEqGivenR1R2()[1][0], 1e-12);
        assertEquals(.5, stats.getPEqGivenR1R2()[2][1], 1e-12);

        MSA conserved = readMsa(">a\nAC-\n>b\nAC-\n>c\nAD-\n");
        MsaStats conservedStats = new MsaStats(conserved);
        // Three gaps give 0 in the last column, so matching gaps do not count as agreement.
        assertEquals(1.0, conservedStats.getPEqGivenC(0), 0);
        assertEquals(0.0, conservedStats.getPEqGivenC(2), 0);

        // Identical sequences weigh the same in both schemes.
        MSA same = readMsa(">s1\nACDE\n>s2\nACDE\n>s3\nACDE\n");
        assertArrayEquals(new double[]{1, 1, 1}, WalkSequenceWeighting.getWeights(same, new MsaStats(same)), 0);
        assertArrayEquals(new double[]{1, 1, 1}, TreeSequenceWeighting.getWeights(same, tree(0, 0, 0)), 0);

        // Walk: summed distances 1.5, 1.5, 2, 3 scaled to average 1.
        assertArrayEquals(new double[]{.75, .75, 1, 1.5}, WalkSequenceWeighting.getWeights(msa, stats), 1e-12);
        // Tree ((s1:1,s2:1):1,s3:2,x:5): s1 and s2 get 1 + 1/2, s3 2; x has no row, s4 no leaf.
        assertArrayEquals(new double[]{.9, .9, 1.2, 1}, TreeSequenceWeighting.getWeights(msa, tree(1, 1, 2)), 1e-12);
    }

    /**
     * The root has length NaN and three children: the inner node over s1 and s2, s3, and x with
     * length 5. x has no row in any MSA used here.
     */
    private NewickTree tree(double leafLength, double innerLength, double s3Length) {
        NewickTreeNode inner = new NewickTreeNode(null, innerLength);
        inner.addChild(new NewickTreeNode("s1", leafLength));
        inner.addChild(new NewickTreeNode("s2", leafLength));
        NewickTreeNode root = new NewickTreeNode(null, Double.NaN);
        root.addChild(inner);
        root.addChild(new NewickTreeNode("s3", s3Length));
        root.addChild(new NewickTreeNode("x", 5));
        return new NewickTree(root);
    }
}
