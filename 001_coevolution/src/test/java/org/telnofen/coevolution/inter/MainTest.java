/*
 * Drives the inter-protein pipeline end to end through Main.start on one complex row, with every
 * stage switched on. Downloads go to a local HTTP server serving ../example/server. The test then
 * checks row counts of the distance, lookup and merged alignment files, and that the tree, score,
 * valid-pair, analysis and plot outputs exist. The download properties are set only around the run
 * and cleared in finally, so a failing run still stops the server.
 */
package org.telnofen.coevolution.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnofen.coevolution.core.config.Config;
import org.telnofen.stubs.fileserver.StaticFileServer;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs the inter-protein pipeline through start on the made-up two-chain complex of example/.
 */
public class MainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The file is asserted to exist first, so a missing output fails with its name rather than an
	 * I/O exception.
	 */
	static int rows(File file) throws Exception {
		assertTrue(file + " missing", file.isFile());
		return Files.readAllLines(file.toPath()).size();
	}

	@Test
	public void pipelineMergesScoresPlotsAndAnalysesAChainPair() throws Exception {
		FileWriter w = new FileWriter(new File(tmp.getRoot(), "proteins.txt"));
		// One header line, then one complex: PDB ID, two chains, two UniProt IDs and two Pfam
		// families.
		w.write("PDB ID\tChain 1\tChain 2\tUniProt 1\tUniProt 2\tPfam 1\tPfam 2\n"
				+ "1abc\tA\tB\tAAA1_HUMAN\tBBB1_HUMAN\tPF99901\tPF99902\n");
		w.close();
		new File(tmp.getRoot(), "data").mkdir();
		new File(tmp.getRoot(), "results").mkdir();
		// dataBase and resultBase are relative to the root folder passed to start.
		Config config = new Config(new String[] { "proteins=proteins.txt", "dataBase=data",
				"resultBase=results", "downloadMSAs=true", "downloadStructs=true",
				"computeResDists=true", "alignPDBnMSA=true", "computeScores=true", "mergeMSAs=true",
				"plotScores=true", "analyzeScores=true", "alignMethod=Pfam", "maxGapsPerSeq=0.3",
				"maxSeqSim=0.9", "resGroup=0", "seqWeight=none,tree,walk", "gapHandling=noise",
				"scoreFunc=correlation,elsc,mi,chiSquare,quartets", "changeMatrix=mcLachlan",
				"corrFunc=pearson", "scaNorm=", "miNorm=0", "plotROCCurves=true", "interactDist=8",
				"funcCombs=0,1", "alphas=5,10%" });

		// The relative path holds only when the working directory is the module folder.
		HttpServer server = StaticFileServer.start(new File("../example/server"), 0);
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("pdb.url", url);
		System.setProperty("pfam.url", url);
		try {
			Main.start(tmp.getRoot(), config);
		} finally {
			server.stop(0);
			System.clearProperty("pdb.url");
			System.clearProperty("pfam.url");
		}
		File data = new File(tmp.getRoot(), "data");
		// One line per residue pair across the chains: 30 residues of A times 26 of B = 780.
		assertEquals(30 * 26, rows(new File(data, "1abc-A_B.dist")));
		// One lookup row per residue of chain B, 26 in all.
		assertEquals(26, rows(new File(data, "1abc_B_lookup.txt")));
		assertEquals(160, rows(new File(data, "PF99901_refPF99902.fasta")));
		assertTrue(rows(new File(data, "refPF99901_PF99902.tree")) > 0);
		String prefix = "results/1abc-A_B-AAA1_HUMAN_BBB1_HUMAN-PF99901_PF99902.Pfam";
		// Every column of one family against every column of the other, after the header.
		assertEquals(30 * 26 + 1, rows(new File(tmp.getRoot(), prefix + ".scores")));
		assertTrue(rows(new File(tmp.getRoot(), prefix + "_validSitePairs.txt")) > 1);
		assertTrue(rows(new File(tmp.getRoot(), "results/analysis.txt")) > 1);
		assertTrue(new File(tmp.getRoot(), prefix + ".pdf").length() > 0);
		assertTrue(new File(tmp.getRoot(), prefix + "_ROC.pdf").length() > 0);
	}
}
