/*
 * Generates input files for the tests. write produces the raw inputs of DatasetsProducer under
 * uniprot, ppiIn, ddiIn and rriIn. writeSmallExperiment produces the object lists, gold pairs and
 * kernel matrices of each layer that ExperimentsRunner reads. Every value comes from a fixed
 * formula of the index, so each run writes identical files. All files pass through put.
 */
package org.telnofen.interaction;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.telnofen.interaction.kernel.GaussianRBFKernel;
import org.telnofen.interaction.kernel.KernelUtil;

/**
 * Writes small made-up inputs of DatasetsProducer (normally made by the data mains): ten proteins
 * U00..U09 (ORFs YP00..YP09) with Pfam domains PF00..PF04, nine iPfam protein pairs (MIPS/DIP lists one of them with the
 * larger ORF first), and 2500
 * iPfam residue pairs among proteins 0-3 (25 residues each), so 2000 positives and 2000
 * negatives can be sampled.
 */
class TestInputs {
	/**
	 * Pairs of protein indices. All eight give domain pairs, and the first four also give the
	 * residue pairs.
	 */
	static final int[][] IPFAM = {{0, 1}, {2, 3}, {0, 2}, {1, 3}, {4, 5}, {6, 7}, {5, 8}, {8, 9}};
	/**
	 * ORF index pairs; {3, 2} is the one written with the larger index first.
	 */
	static final int[][] MIPS = {{0, 4}, {1, 5}, {2, 6}, {3, 7}, {0, 9}, {5, 7}, {1, 8}, {2, 9}, {3, 2}};

	static void write(File root) throws IOException {
		StringBuilder uni = new StringBuilder(), pfam = new StringBuilder(), seq = new StringBuilder(),
				parent = new StringBuilder(), cog = new StringBuilder("gene\tc1\tc2\tc3\tc4\tc5\n"),
				gasch = new StringBuilder("gene\te1\te2\te3\te4\n"), spell = new StringBuilder("gene\ts1\ts2\ts3\n"),
				huh = new StringBuilder("gene\tl1\tl2\tl3\n");
		for (int i = 0; i < 10; i++) {
			String u = "U0" + i, orf = "YP0" + i;
			uni.append(u + "\t" + orf + "\n");
			// Each protein gets domain PF0(i % 4), and even proteins also get PF04. For example,
			// U06 gets PF02 and PF04.
			pfam.append(u + "\tPF0" + i % 4 + "\n");
			// Third column: 1 + i % 3 for the first domain and 2 + i % 4 for PF04. For i = 6 these
			// are 1 and 4.
			parent.append(u + "\tPF0" + i % 4 + "\t" + (1 + i % 3) + "\n");
			if (i % 2 == 0) {
				pfam.append(u + "\tPF04\n");
				parent.append(u + "\tPF04\t" + (2 + i % 4) + "\n");
			}
			seq.append(u + "\t" + "MKLVACDEFGHIKLMNPQRSTVWYACDEFGHIKLMNPQRS\n");
			cog.append(orf);
			// Integer division turns the remainder 0..3 into 0 or 1. For i = 1, j = 0: 7 % 4 = 3,
			// and 3 / 2 = 1.
			for (int j = 0; j < 5; j++) cog.append("\t" + (i * 7 + j * 3) % 4 / 2);
			// Protein 3 gets an empty first value, so the Gasch file has one missing field.
			gasch.append(orf + "\t" + (i == 3 ? "" : Math.sin(i)) + "\t" + Math.cos(i) + "\t0.5\t" + i % 3 + "\n");
			spell.append(orf + "\t" + Math.sin(2 * i) + "\t" + i % 4 + "\t-0.2\n");
			// i / 5 is 0 for proteins 0-4 and 1 for proteins 5-9.
			huh.append(orf + "\t" + i % 2 + "\t" + i / 5 + "\t" + (i % 3 == 0 ? 1 : 0) + "\n");
			cog.append("\n");
		}
		StringBuilder ddi = new StringBuilder("U04\tPF04\tU06\tPF04\n"), rri = new StringBuilder(), mips = new StringBuilder();
		// Domains follow index % 4. For example, {4, 5} gives U04 PF00 with U05 PF01.
		for (int[] p : IPFAM) ddi.append("U0" + p[0] + "\tPF0" + p[0] % 4 + "\tU0" + p[1] + "\tPF0" + p[1] % 4 + "\n");
		for (int k = 0; k < 4; k++) {
			int[] p = IPFAM[k];
			// Residues 10 to 34 on each side give 25 * 25 = 625 lines per pair, all inside the 40
			// residues of the feature files.
			for (int r1 = 10; r1 < 35; r1++) {
				for (int r2 = 10; r2 < 35; r2++) {
					rri.append("U0" + p[0] + "\tPF0" + p[0] + "\t" + r1 + "\tU0" + p[1] + "\tPF0" + p[1] + "\t" + r2 + "\n");
				}
			}
		}
		for (int[] p : MIPS) mips.append("YP0" + p[0] + "\tYP0" + p[1] + "\n");
		put(root, "uniprot/UniProtYeastGeneList_formatted.txt", uni);
		put(root, "ppiIn/MIPS_DIP_PPI_union.txt", mips);
		put(root, "ppiIn/COG_yeast_phy_prof.txt", cog);
		put(root, "ppiIn/Gasch2000_environment_response_expression_formatted.txt", gasch);
		put(root, "ppiIn/Spellman1998_cell_cycle_expression.txt", spell);
		put(root, "ppiIn/Huh2003_localization_formatted.txt", huh);
		put(root, "ppiIn/Ito2001_yeast_two_hybrid.txt", "YP00\tx\tYP01\nYP02\tx\tYP05\nYP05\tx\tYP09\n");
		put(root, "ppiIn/Uetz2000_yeast_two_hybrid.txt", "YP03\tx\tYP07\nYP01\tx\tYP08\n");
		put(root, "ppiIn/Gavin2006_tap_ms_formatted.txt", "YP00\tYP04\t0.9\nYP04\tYP06\t0.3\nYP02\tYP03\t0.1\n");
		put(root, "ppiIn/Krogan2006_tap_ms_formatted.txt", "YP01\tYP05\t0.8\nYP06\tYP07\t0.1\nYP08\tYP09\t0.5\n");
		put(root, "ddiIn/YeastPfamDomains.txt", pfam);
		put(root, "ddiIn/YeastPfamDDI.txt", ddi);
		put(root, "ddiIn/YeastPfamDomainCorrelations.txt",
				"PF00\tPF01\t0.6\t9\nPF00\tPF02\t-0.2\t7\nPF01\tPF03\t0.4\t3\nPF02\tPF04\t0.1\t12\nPF03\tPF04\t0.8\t5\n");
		put(root, "ddiIn/YeastPfamDomainsProteinOccurrences.txt", "PF00\t3\nPF01\t5\nPF02\t2\nPF03\t4\nPF04\t1\n");
		put(root, "ddiIn/YeastPfamDomainsWitnessProteinOccurrences.txt", "PF00\t2\nPF01\t1\nPF04\t3\n");
		put(root, "ddiIn/YeastPfamDomainsParentProteinsDomainCounts.txt", parent);
		put(root, "ddiIn/YeastPfamDomainsMediatingProteinInteractions.txt", "PF00\tPF01\t3\nPF02\tPF03\t1\nPF04\tPF04\t2\n");
		put(root, "ddiIn/YeastPfamDomainsContainedInInteractingProteins.txt", "PF00\tPF01\t4\nPF02\tPF03\t5\nPF04\tPF04\t2\n");
		put(root, "rriIn/YeastPfamProteinSequences.txt", seq);
		put(root, "rriIn/YeastPfamRRI.txt", rri);
		// Feature files exist only for proteins 0-3, the ones in the residue pairs. The rsa column
		// is (r * 7 + i) % 10, in 0..9; for r = 1, i = 0 it is 7. Twenty profile values in 0..4
		// follow it.
		for (int i = 0; i < 4; i++) {
			StringBuilder f = new StringBuilder("res\taa\th\te\tc\trsa\tprofile\n");
			for (int r = 1; r <= 40; r++) {
				f.append(r + "\tA\t" + (r + i) % 3 + "\t" + r % 2 + "\t0.5\t" + (r * 7 + i) % 10);
				for (int k = 0; k < 20; k++) f.append("\t" + (r + k * i) % 5);
				f.append("\n");
			}
			put(root, "rriIn/features/U0" + i + "_features.txt", f);
		}
	}

	/**
	 * Writes a tiny input of ExperimentsRunner: six proteins P0..P5 with one domain each and two
	 * residues per domain. Objects i and i+1 interact and i and i+3 do not, in folds 0-2.
	 */
	static void writeSmallExperiment(File root) throws IOException {
		String[] layers = {"ppi", "ddi", "rri"}, lists = {"proteins", "domains", "residues"};
		String[] pairs = {"ProteinPairs", "DomainPairs", "ResiduePairs"}, kernels = {"protein", "domain", "residue"};
		for (int l = 0; l < 3; l++) {
			// The residue layer has 12 objects, two per protein (p = i / 2); the other layers have
			// 6.
			int n = (l == 2 ? 12 : 6);
			StringBuilder list = new StringBuilder(), pos = new StringBuilder(), neg = new StringBuilder();
			String[] objs = new String[n];
			double[][] points = new double[n][];
			for (int i = 0; i < n; i++) {
				int p = (l == 2 ? i / 2 : i);
				// For example, l = 2, i = 5 gives p = 2 and the object "P2\tD0\t00011".
				objs[i] = "P" + p + (l > 0 ? "\tD" + p % 2 : "") + (l == 2 ? "\t0001" + i % 2 : "");
				list.append(objs[i] + "\n");
				points[i] = new double[] {i, Math.sin(i)};
			}
			// The third column is the fold. With n = 12 this gives 11 positives and 9 negatives;
			// with n = 6, 5 and 3.
			for (int i = 0; i + 1 < n; i++) pos.append(objs[i] + "\t" + objs[i + 1] + "\t" + i % 3 + "\n");
			for (int i = 0; i + 3 < n; i++) neg.append(objs[i] + "\t" + objs[i + 3] + "\t" + (i + 1) % 3 + "\n");
			put(root, layers[l] + "/" + lists[l] + ".txt", list);
			put(root, layers[l] + "/goldPos" + pairs[l] + ".txt", pos);
			put(root, layers[l] + "/goldNeg" + pairs[l] + ".txt", neg);
			FileWriter w = new FileWriter(new File(root, layers[l] + "/" + kernels[l] + "Kernel.txt"));
			// The kernel comes from the points (i, sin i) with argument 2; the ddi layer also gets
			// MediatingKernel.txt with argument 1.
			KernelUtil.writeMatrix(GaussianRBFKernel.getKernelMatrix(points, 2), w);
			w.close();
			if (l == 1) {
				w = new FileWriter(new File(root, "ddi/MediatingKernel.txt"));
				KernelUtil.writeMatrix(GaussianRBFKernel.getKernelMatrix(points, 1), w);
				w.close();
			}
		}
	}

	/**
	 * Creates any missing parent folders and overwrites an existing file.
	 */
	static void put(File root, String path, CharSequence text) throws IOException {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text.toString());
		w.close();
	}
}
