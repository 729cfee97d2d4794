package org.telnofen.coevolution.intra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnofen.coevolution.core.config.Config;
import org.telnofen.stubs.fileserver.StaticFileServer;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs the intra-protein pipeline through start on the made-up families and complex of example/.
 */
public class MainTest {
	static final File SERVED = new File("../example/server");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Config config(String proteins, String... extra) throws Exception {
		FileWriter w = new FileWriter(new File(tmp.getRoot(), "proteins.txt"));
		w.write("PDB ID\tUniProt ID\tPfam IDs\n" + proteins);
		w.close();
		new File(tmp.getRoot(), "data").mkdir();
		new File(tmp.getRoot(), "results").mkdir();
		Config config = new Config(new String[] { "proteins=proteins.txt", "dataBase=data",
				"resultBase=results", "downloadMSAs=false", "downloadStructs=false",
				"computeResDists=false", "alignPDBnMSA=false", "computeScores=true",
				"computeShuffledScores=false", "plotScores=false", "analyzeScores=false",
				"terminateOnError=false", "alignMethod=Pfam", "maxGapsPerSeq=0.3", "maxSeqSim=0.9",
				"minSiteSep=2", "maxConnGapsPerSitePair=0.5", "resGroup=0", "seqWeight=none,walk",
				"gapHandling=noise", "scoreFunc=correlation,mi", "changeMatrix=mcLachlan",
				"corrFunc=pearson", "scaNorm=dbMean", "miNorm=0", "plotROCCurves=true",
				"interactDist=8", "funcCombs=0,1", "alphas=5,10%" });
		config.load(extra);
		return config;
	}

	static int rows(File file) throws Exception {
		assertTrue(file + " missing", file.isFile());
		List lines = Files.readAllLines(file.toPath());
		return lines.size();
	}

	/**
	 * Serves the example complex and family PF99901 with column 5 made fully conserved, a gap in
	 * the reference row at column 20 and connected gaps at columns 10 to 14 in three rows of five.
	 */
	File servedWithGaps() throws Exception {
		File served = tmp.newFolder("server");
		for (String name : new String[] { "1abc.pdb", "PF99901.tree" })
			Files.copy(new File(SERVED, name).toPath(), new File(served, name).toPath());
		List lines = Files.readAllLines(new File(SERVED, "PF99901.fasta").toPath());
		for (int k = 1; k < lines.size(); k += 2) {
			char[] seq = ((String) lines.get(k)).toCharArray();
			seq[5] = 'C';
			if (k == 1)
				seq[20] = '-';
			else if (k / 2 % 5 > 1)
				Arrays.fill(seq, 10, 15, '-');
			lines.set(k, new String(seq));
		}
		Files.write(new File(served, "PF99901.fasta").toPath(), lines);
		return served;
	}

	static List firstColumns(File file) throws Exception {
		List columns = new ArrayList();
		for (Object line : Files.readAllLines(file.toPath()))
			columns.add(Arrays.asList(((String) line).split("\t")).subList(0, 3));
		return columns;
	}

	@Test
	public void pipelineDownloadsScoresPlotsAndAnalyses() throws Exception {
		HttpServer server = StaticFileServer.start(servedWithGaps(), 0);
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("pdb.url", url);
		System.setProperty("pfam.url", url);
		try {
			Main.start(tmp.getRoot(), config("1ABC\tAAA1_HUMAN\tPF99901\n", "downloadMSAs=true",
					"downloadStructs=true", "computeResDists=true", "alignPDBnMSA=true",
					"computeShuffledScores=true", "shuffleCount=1", "plotScores=true",
					"analyzeScores=true", "seqWeight=none,tree,walk",
					"scoreFunc=correlation,sca,elsc,mi,chiSquare,quartets"));
		} finally {
			server.stop(0);
			System.clearProperty("pdb.url");
			System.clearProperty("pfam.url");
		}
		File data = new File(tmp.getRoot(), "data");
		// 30 residues of chain A and 26 of chain B, numbered apart, give 56 * 57 / 2 pairs.
		assertEquals(56 * 57 / 2, rows(new File(data, "1ABC.dist")));
		assertEquals(56, rows(new File(data, "1ABC_lookup.txt")));
		assertEquals(4, rows(new File(data, "1ABC-AAA1_HUMAN-PF99901.fasta")));
		String prefix = "results/1ABC-AAA1_HUMAN-PF99901-Pfam";
		// 29 columns without a gap in the reference row give 406 pairs, after the header.
		assertEquals(407, rows(new File(tmp.getRoot(), prefix + ".scores")));
		// The shuffle maps columns through the reference row as it was before: same site pairs,
		// PDB residue numbers and distances.
		assertEquals(firstColumns(new File(tmp.getRoot(), prefix + ".scores")),
				firstColumns(new File(tmp.getRoot(), prefix + ".shuffledScores")));
		assertEquals(31, rows(new File(tmp.getRoot(), prefix + ".db.sca")));
		assertTrue(rows(new File(tmp.getRoot(), prefix + "_validSitePairs.txt")) > 1);
		assertTrue(rows(new File(tmp.getRoot(), "results/analysis.txt")) > 1);
		// The p-value is the chance of at least the observed count, so a count of 0 gives 1.
		List analysis = Files.readAllLines(new File(tmp.getRoot(), "results/analysis.txt").toPath());
		String[] header = ((String) analysis.get(0)).split("\t");
		int zeroCounts = 0;
		for (int r = 1; r < analysis.size(); r++) {
			String[] cols = ((String) analysis.get(r)).split("\t");
			for (int c = 0; c < header.length; c++) {
				if (header[c].startsWith("Interact") && cols[c].equals("0")) {
					assertEquals(1.0, Double.parseDouble(cols[c + 1]), 0);
					zeroCounts++;
				}
			}
		}
		assertTrue(zeroCounts > 0);
		assertTrue(new File(tmp.getRoot(), prefix + ".pdf").length() > 0);
		assertTrue(new File(tmp.getRoot(), prefix + "_ROC.pdf").length() > 0);

		// The MSA rows are put back after the shuffles: an analysis without them finds the same
		// valid site pairs.
		File validSitePairs = new File(tmp.getRoot(), prefix + "_validSitePairs.txt");
		List afterShuffles = Files.readAllLines(validSitePairs.toPath());
		Main.start(tmp.getRoot(), config("1ABC\tAAA1_HUMAN\tPF99901\n", "computeScores=false",
				"analyzeScores=true"));
		assertEquals(afterShuffles, Files.readAllLines(validSitePairs.toPath()));
	}

	@Test
	public void entriesWithoutStructureReferenceOrTree() throws Exception {
		File data = new File(tmp.getRoot(), "data");
		Config config = config("NA\tZZZ9_HUMAN\tPF99901\nNA\tBBB1_HUMAN\tPF99902\n");
		Files.copy(new File(SERVED, "PF99901.fasta").toPath(), new File(data, "PF99901.fasta").toPath());
		Files.copy(new File(SERVED, "PF99902.fasta").toPath(), new File(data, "PF99902.fasta").toPath());

		// ZZZ9_HUMAN is in no family: its entry fails and the run goes on to the next entry,
		// which has no structure and no tree.
		Main.start(tmp.getRoot(), config);
		assertFalse(new File(tmp.getRoot(), "results/NA-ZZZ9_HUMAN-PF99901-Pfam.scores").exists());
		File scoreFile = new File(tmp.getRoot(), "results/NA-BBB1_HUMAN-PF99902-Pfam.scores");
		assertEquals(26 * 25 / 2 + 1, rows(scoreFile));
		assertTrue(Files.readAllLines(scoreFile.toPath()).get(1).startsWith("0(-1)\t1(-1)\tNaN\t"));

		config.setProperty("terminateOnError", "true");
		try {
			Main.start(tmp.getRoot(), config);
			fail("the missing reference ends the run");
		} catch (RuntimeException expected) {
		}
	}
}
