/*
 * Runs the pipeline's command-line mains on small generated inputs and checks the files they
 * write. The static temporary folder is shared by every test. runExperiment fills experimentDir
 * once, before any test, and three tests then read that one run's output folder: the log test, the
 * reversed-pair test and the analyzer test. The analyzer test also writes analysis.txt into that
 * folder. The datasets test and the reversed-pair test build their own inputs in separate
 * subfolders.
 */
package org.telnofen.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import libsvm.svm;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnofen.interaction.data.DatasetsProducer;
import org.telnofen.interaction.kernel.KernelUtil;

/**
 * DatasetsProducer, ExperimentsRunner, ResultsAnalyzer and SVMUtil through their mains.
 * ExperimentsRunner runs once, on a tiny hand-made input, and ResultsAnalyzer reads its results.
 */
public class JobsTest {
	/**
	 * JUnit requires a class rule to be public and static; the folder lives until the last test
	 * has run.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set once in runExperiment and read by several tests, so none of them may change its kernel
	 * or pair files.
	 */
	static File experimentDir;

	@BeforeClass
	public static void runExperiment() throws Exception {
		// Swaps libsvm's printer for one that drops every message, which keeps training chatter
		// out of the test log.
		svm.svm_set_print_string_function(s -> { });
		experimentDir = tmp.newFolder("experiment");
		TestInputs.writeSmallExperiment(experimentDir);
		// The output folder is created before the run; every result file checked below is written
		// here.
		new File(experimentDir, "out").mkdir();
		// The last argument is "0", and every result file inspected below has fold0 in its name.
		ExperimentsRunner.main(new String[] {experimentDir + "/ppi", experimentDir + "/ddi",
				experimentDir + "/rri", experimentDir + "/out", "0"});
	}

	static List<String> lines(File f) throws Exception {
		return Files.readAllLines(f.toPath());
	}

	/**
	 * readDoubleMatrix leaves the reader open, so it is closed here.
	 */
	static double[][] matrix(File f) throws Exception {
		FileReader r = new FileReader(f);
		double[][] m = KernelUtil.readDoubleMatrix(r);
		r.close();
		return m;
	}

	@Test
	public void datasetsProducerWritesAllThreeLayers() throws Exception {
		// A separate subfolder, so these inputs and outputs never mix with the shared experiment.
		File root = tmp.newFolder("datasets");
		TestInputs.write(root);
		String[] dirs = {"ppiOut", "ddiOut", "rriOut"};
		for (String d : dirs) new File(root, d).mkdir();
		DatasetsProducer.main(new String[] {root + "/uniprot", root + "/ppiIn", root + "/ppiOut", root + "/ddiIn",
				root + "/ddiOut", root + "/rriIn", root + "/rriOut", "1", "pdr"});
		assertEquals(2000, lines(new File(root, "rriOut/goldPosResiduePairs.txt")).size());
		assertEquals(2000, lines(new File(root, "rriOut/goldNegResiduePairs.txt")).size());
		String[] lists = {"ppiOut/proteins.txt", "ddiOut/domains.txt", "rriOut/residues.txt"};
		String[] kernels = {"ppiOut/proteinKernel.txt", "ddiOut/domainKernel.txt", "rriOut/residueKernel.txt"};
		// For each layer, the kernel must be square, as long as the object list, free of NaN, and
		// symmetric to within 1e-9.
		for (int l = 0; l < 3; l++) {
			double[][] k = matrix(new File(root, kernels[l]));
			assertEquals(lines(new File(root, lists[l])).size(), k.length);
			for (int i = 0; i < k.length; i++) {
				assertEquals(k.length, k[i].length);
				for (int j = 0; j < k.length; j++) {
					assertFalse(Double.isNaN(k[i][j]));
					assertEquals(k[i][j], k[j][i], 1e-9);
				}
			}
		}
		// YP03-YP02 is the iPfam pair YP02-YP03 listed the other way round: it is kept once.
		List<String> pos = lines(new File(root, "ppiOut/goldPosProteinPairs.txt"));
		assertEquals(17, pos.size());
		// The row is passed as the message, so a failure shows which pair was stored with its
		// names out of String order.
		for (String p : pos) assertTrue(p, p.split("\t")[0].compareTo(p.split("\t")[1]) < 0);
		// Ito's network has the edge YP00-YP01 alone in its component: exp(H) gives (1 + e^-2) / 2.
		assertEquals((1 + Math.exp(-2)) / 2, matrix(new File(root, "ppiOut/ItoKernel.txt"))[0][0], 1e-9);
	}

	@Test
	public void experimentsRunnerLogsEveryTestPair() throws Exception {
		// The name filter also keeps analysis.txt out of the count, whichever order the tests run
		// in.
		File[] files = new File(experimentDir, "out").listFiles((d, n) -> n.contains("_fold0_"));
		assertEquals(180, files.length);
		List<String> rri = lines(new File(experimentDir, "out/rriResults_fold0_pdm1_r_iter0.txt"));
		// residue test pairs of fold 0: positives i = 0, 3, 6, 9 and negatives i = 2, 5, 8
		assertEquals(8, rri.size());
		assertTrue(rri.get(0).startsWith("Object 1\tObject 2\tTrue Class"));
		for (int i = 1; i < 8; i++) {
			String[] cols = rri.get(i).split("\t");
			// Rows 1 to 4 hold the four positives and rows 5 to 7 the three negatives, so
			// positives come first.
			assertEquals(i <= 4 ? "1" : "-1", cols[6]);
			double p = Double.parseDouble(cols[7]);
			// A NaN probability is allowed; any other value must lie in [0, 1].
			assertTrue(Double.isNaN(p) || p >= 0 && p <= 1);
		}
		// Each residue takes three columns (protein, domain, residue), so a pair fills columns 0
		// to 5. Here objects i = 0 and i = 1 form the fold-0 positive pair, with class 1.
		assertTrue(rri.stream().anyMatch(x -> x.startsWith("P0\tD0\t00010\tP0\tD0\t00011\t1\t")));
	}

	@Test
	public void trainingPairsCountInEitherOrder() throws Exception {
		File reversed = tmp.newFolder("reversed");
		TestInputs.writeSmallExperiment(reversed);
		StringBuilder pos = new StringBuilder();
		for (String line : lines(new File(reversed, "ppi/goldPosProteinPairs.txt"))) {
			String[] cols = line.split("\t");
			// Only the two names are swapped; cols[2] is the fold number, which stays in place.
			pos.append(cols[1] + "\t" + cols[0] + "\t" + cols[2] + "\n");
		}
		TestInputs.put(reversed, "ppi/goldPosProteinPairs.txt", pos);
		new File(reversed, "out").mkdir();
		ExperimentsRunner.main(new String[] {reversed + "/ppi", reversed + "/ddi", reversed + "/rri",
				reversed + "/out", "0"});
		// the protein layer keeps known pairs fixed, the domain layer counts them in its kernel
		for (String f : new String[] {"out/ppiResults_fold0_pdm1_p_iter9.txt", "out/ddiResults_fold0_pdm2_pd_iter0.txt"})
			assertEquals(f, rowsInOrder(new File(experimentDir, f)), rowsInOrder(new File(reversed, f)));
	}

	/** The file's rows, sorted, each with its first two columns in name order. */
	static List<String> rowsInOrder(File f) throws Exception {
		// The limit of 3 keeps everything after the second column together in c[2]. For example,
		// "b\ta\tx\ty" becomes "a\tb\tx\ty", while the header "Object 1\tObject 2..." is already
		// in order and kept as it is.
		List<String> rows = new ArrayList<String>();
		for (String line : lines(f)) {
			String[] c = line.split("\t", 3);
			rows.add(c[0].compareTo(c[1]) < 0 ? line : c[1] + "\t" + c[0] + "\t" + c[2]);
		}
		// Sorting removes any difference in row order between the two runs.
		Collections.sort(rows);
		return rows;
	}

	@Test
	public void resultsAnalyzerSummarisesTheCompletedFold() throws Exception {
		File out = new File(experimentDir, "out");
		ResultsAnalyzer.main(new String[] {out.getPath()});
		List<String> rows = lines(new File(out, "analysis.txt"));
		assertEquals("Number of completed folds: 1", rows.get(0));
		assertEquals(182, rows.size());
		String[] rri = rows.get(2 + 50 + 60 + 9).split("\t"); // rri paradigm 1, iteration 9
		assertEquals("rri\t1\tr\t9", rri[0] + "\t" + rri[1] + "\t" + rri[2] + "\t" + rri[3]);
		int counted = 0;
		for (int c = 4; c <= 8; c++) counted += Integer.parseInt(rri[c]); // no pred., TP, TN, FP, FN
		// The five counts of that row must add up to the seven residue test pairs of fold 0.
		assertEquals(7, counted);
	}

	@Test
	public void svmUtilDemoSeparatesTheTrainingClasses() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// stdout is swapped for a buffer so the demo's printout can be parsed; the finally block
		// restores it even if main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			SVMUtil.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String out = buf.toString();
		// Carriage returns are removed first, so the check also holds where println writes \r\n.
		assertTrue(out.replace("\r", "").endsWith("Training set:\n7\n8\n9\n"));
		// The first whitespace-delimited token after a line starting "0: " or "2: " is parsed as
		// that object's value.
		double p0 = Double.parseDouble(out.split("\n0: ")[1].split("\\s")[0]);
		double p2 = Double.parseDouble(out.split("\n2: ")[1].split("\\s")[0]);
		assertTrue(p0 > 0.5 && p2 < 0.5);
		// soft labels in [-1, 1] are the targets 0.8 and 0.25 on the scale of the predictions
		assertEquals(1, SVMUtil.getTrainAcc(new double[] {0.8, 0.25}, new int[] {0, 1}, new double[] {0.6, -0.5}), 1e-12);
	}

	@Test
	public void predictionOrderIsDescendingWithNaNLast() {
		// NaN and 0.3 both appear twice, so ties and NaN against NaN are covered.
		double[] probs = {Double.NaN, 0.3, Double.NaN, 0.7, 0.3};
		List<ResultsAnalyzer.Prediction> ps = new ArrayList<ResultsAnalyzer.Prediction>();
		for (double p : probs) ps.add(new ResultsAnalyzer.Prediction("a", "b", 1, p, 1, true));
		// Every object is also compared with itself; signum(x) == -signum(x) then forces compareTo
		// to return 0.
		for (ResultsAnalyzer.Prediction a : ps) {
			for (ResultsAnalyzer.Prediction b : ps) {
				assertEquals(Integer.signum(a.compareTo(b)), -Integer.signum(b.compareTo(a)));
			}
		}
		Collections.sort(ps);
		assertEquals("[0.7, 0.3, 0.3, NaN, NaN]", Arrays.toString(ps.stream().mapToDouble(p -> p.predProb).toArray()));
	}
}
